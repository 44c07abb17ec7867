package com.quarero.modules.livesale;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app's own services as Android would, which Robolectric leaves out: a start or bind
 * creates the service, a start delivers onStartCommand, a bind hands onBind's binder to the
 * connection on the main thread, and the last unbind of a service that was not started destroys it.
 * Use with {@code @Config(shadows = AppServices.class)}.
 */
@Implements(className = "android.app.ContextImpl")
public class AppServices extends ShadowContextImpl {

    private static final Map<ComponentName, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    private static final Map<ServiceConnection, ComponentName> BINDINGS = new HashMap<>();
    private static final Set<ComponentName> STARTED = new HashSet<>();
    private static int startId;

    /** The running instance of a service class, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends Service> T running(Class<T> type) {
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            if (type.isInstance(controller.get())) {
                return (T) controller.get();
            }
        }
        return null;
    }

    /** Destroys every running service, as the end of the app's process would. */
    public static synchronized void stopAll() {
        java.util.List<ServiceController<? extends Service>> running = new java.util.ArrayList<>(RUNNING.values());
        RUNNING.clear();
        BINDINGS.clear();
        STARTED.clear();
        for (ServiceController<? extends Service> controller : running) {
            controller.destroy();
        }
    }

    private static Service service(Intent intent) {
        ComponentName name = intent.getComponent();
        ServiceController<? extends Service> controller = RUNNING.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // known before onCreate runs, since the controller may run other queued tasks meanwhile
            RUNNING.put(name, controller);
            controller.create();
        }
        return controller.get();
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        Intent copy = new Intent(intent);
        onMain(() -> {
            synchronized (AppServices.class) {
                STARTED.add(copy.getComponent());
                service(copy).onStartCommand(copy, 0, ++startId);
            }
        });
        return intent.getComponent();
    }

    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Intent copy = new Intent(intent);
        onMain(() -> {
            synchronized (AppServices.class) {
                BINDINGS.put(connection, copy.getComponent());
                connection.onServiceConnected(copy.getComponent(), service(copy).onBind(copy));
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        onMain(() -> {
            synchronized (AppServices.class) {
                ComponentName name = BINDINGS.remove(connection);
                if (name != null && !STARTED.contains(name) && !BINDINGS.containsValue(name) && RUNNING.containsKey(name)) {
                    RUNNING.remove(name).destroy();
                }
            }
        });
    }
}
