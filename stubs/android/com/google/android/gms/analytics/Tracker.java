// Stand-in for Google Analytics' Tracker (the analytics service; the served SDK needs Play services internals this app lacks).
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends hits for one tracking id. Each hit carries the tracker's parameters ("&tid", and "&cd"
 * once setScreenName was called) plus the hit's own, and goes to its GoogleAnalytics' hit list.
 */
public class Tracker {

    private static final String LOG = "Tracker";

    private final GoogleAnalytics analytics;
    private final Context context;
    private final Map<String, String> params = new HashMap<String, String>();
    private volatile boolean autoActivityTracking;
    private boolean activityCallbacksRegistered;

    private static Tracker exceptionTracker;
    private static boolean exceptionHandlerInstalled;

    Tracker(GoogleAnalytics analytics, Context context, int configResId) {
        this.analytics = analytics;
        this.context = context;
        // Only ga_trackingId is read from the config. Other settings the SDK takes from the same
        // resource, such as ga_autoActivityTracking or ga_reportUncaughtExceptions, do nothing
        // here unless the matching enable method is called.
        String trackingId = readTrackingId(context, configResId);
        if (trackingId != null) {
            params.put("&tid", trackingId);
        }
    }

    /** Reads the text of {@code <string name="ga_trackingId">} from the XML resource. */
    private static String readTrackingId(Context context, int configResId) {
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.w(LOG, "cannot read tracker config: " + e);
        } finally {
            parser.close();
        }
        return null;
    }

    /** A parameter of this tracker, e.g. "&tid"; null if not set. */
    public String get(String key) {
        synchronized (params) {
            return params.get(key);
        }
    }

    /** The screen name sent with every later hit. */
    public void setScreenName(String screenName) {
        synchronized (params) {
            params.put("&cd", screenName);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent;
        synchronized (params) {
            sent = new HashMap<String, String>(params);
        }
        sent.putAll(hit);
        // The hit stays in memory in GoogleAnalytics' list and is never batched or sent over the
        // network, unlike the SDK, which queues hits and dispatches them to the analytics servers.
        analytics.addHit(sent);
    }

    /**
     * With true, a screen view named after each activity's class is sent as the activity starts.
     */
    public synchronized void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
        if (enabled && !activityCallbacksRegistered && context instanceof Application) {
            activityCallbacksRegistered = true;
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (autoActivityTracking) {
                        Map<String, String> hit = new HitBuilders.ScreenViewBuilder().build();
                        hit.put("&cd", activity.getClass().getName());
                        send(hit);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /**
     * With true, an uncaught exception sends an exception hit from this tracker before the
     * previous handler runs.
     */
    public void enableExceptionReporting(boolean enabled) {
        synchronized (Tracker.class) {
            if (enabled) {
                exceptionTracker = this;
                if (!exceptionHandlerInstalled) {
                    exceptionHandlerInstalled = true;
                    final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            Tracker tracker;
                            synchronized (Tracker.class) {
                                tracker = exceptionTracker;
                            }
                            if (tracker != null) {
                                Map<String, String> hit = new HashMap<String, String>();
                                hit.put("&t", "exception");
                                hit.put("&exd", e.getClass().getName() + " (" + t.getName() + ")");
                                hit.put("&exf", "1");
                                tracker.send(hit);
                            }
                            if (previous != null) {
                                previous.uncaughtException(t, e);
                            }
                        }
                    });
                }
            } else if (exceptionTracker == this) {
                exceptionTracker = null;
            }
        }
    }
}
