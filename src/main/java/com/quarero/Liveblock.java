package com.quarero;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.PictureDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.caverock.androidsvg.SVG;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quarero.datastructures.userinfo.User;
import com.quarero.regionservices.RegionServicesManager;
import com.quarero.supports.gcm.RegionAnnouncementListener;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.NotificationSetting;
import com.quarero.supports.utilities.AnalyticsUtil;
import com.quarero.supports.utilities.ConnectionChangeReceiver;
import com.quarero.supports.utilities.FunctionalityUtil;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.utilities.SvgDecoder;
import com.quarero.supports.utilities.SvgDrawableTranscoder;
import com.quarero.supports.web_socket.WebSocketConnection;

import java.io.InputStream;

/**
 * The application: reachable from anywhere through getLiveblock()/getContext(). Holds the app's
 * key-value store, the analytics tracker, the shared websocket connection and device facts.
 */
public class Liveblock extends Application {

    private static final String KEY_VALUE_STORE = "AppKeyValue";
    private static final String MARKETPLACE_PACKAGE = "com.adesa.marketplace";

    private static Liveblock liveblock;
    public static Context context;

    private AnalyticsUtil analyticsUtil;
    private WebSocketConnection webSocketConnection;
    private GenericRequestBuilder svgRequestBuilder;
    private boolean networkAvailable = true;

    public static Liveblock getLiveblock() {
        return liveblock;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        // Set first: other classes (VolleyUtil's static queue among them) reach the app from here.
        liveblock = this;
        context = getApplicationContext();
        super.onCreate();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        analyticsUtil = new AnalyticsUtil(this);

        registerReceiver(new ConnectionChangeReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // Key-value store

    /** The stored value, or null when the key was never stored (or was removed). */
    public String getKeyValue(String key) {
        SharedPreferences preferences = getSharedPreferences(KEY_VALUE_STORE, MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /** Stores the value; a null value removes the key. */
    public void putKeyValue(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(KEY_VALUE_STORE, MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    // Analytics

    public void trackingEvent(String action, String params) {
        analyticsUtil.trackingEvent(action, params);
    }

    public void trackingEvent(String category, String action, String params) {
        analyticsUtil.trackingEvent(category, action, params);
    }

    public void trackingScreen(String screenName) {
        analyticsUtil.trackingScreen(screenName);
    }

    public void sendTrackingEventCache() {
        analyticsUtil.sendTrackingEventCache();
    }

    public void sendTrackingScreenCache() {
        analyticsUtil.sendTrackingScreenCache();
    }

    // App information

    private PackageInfo getAppPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("Liveblock", e.toString());
            return null;
        }
    }

    public String getAppVersionName() {
        PackageInfo info = getAppPackageInfo();
        return (info == null || info.versionName == null) ? "" : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = getAppPackageInfo();
        return (info == null) ? 0 : info.versionCode;
    }

    public String getAppPackageName() {
        return getPackageName();
    }

    /**
     * A stable id for this installation: made once from the package name and stored, so every
     * later call returns the same id. It shares the store and key of the region services' copy.
     */
    public String generateAppUniqueId() {
        SharedPreferences setting = getSharedPreferences("regionservices_tag", MODE_PRIVATE);
        String key = "app_unique_id";
        String result = setting.getString(key, null);
        if (result == null) {
            result = getPackageName() + "_" + hashCode();
            SharedPreferences.Editor edit = setting.edit();
            edit.putString(key, result);
            edit.commit();
        }
        return result;
    }

    // Device state

    public boolean isMarketplaceInstall() {
        try {
            getPackageManager().getPackageInfo(MARKETPLACE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWIFI() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Set on every connectivity change (ListenerManager.connectionChanged). */
    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    // Shared services

    public synchronized WebSocketConnection getWebSocketConnection() {
        if (webSocketConnection == null) {
            webSocketConnection = new WebSocketConnection();
        }
        return webSocketConnection;
    }

    /**
     * Registers this device for push: the push service's token, sent with the signed-in user's id.
     * The region services (the announcements of auction sites) start or stop with it.
     */
    public void initPushNotifications() {
        initRegionServices();
        String token = FirebaseMessaging.getInstance().getToken();
        String user_id = User.getUser().getUser_id();
        Log.i("Liveblock", "initPushNotifications, user_id:" + user_id);
        if (token == null || user_id == null) {
            return;
        }
        ServiceUtil.registerNotification(token, user_id, new RestHandler() {
            @Override
            protected void onReturn(RestResult result) {
                Log.i("Liveblock", "registerNotification, success:" + result.isSuccess());
            }
        });
    }

    /**
     * Watches the auction sites when location services are on and the user wants their
     * announcements; the location service lives under the push server's url.
     */
    private void initRegionServices() {
        if (FunctionalityUtil.isFunctionalityEnabled(R.bool.functionality_locationservices)
                && NotificationSetting.notificationSetting != null
                && NotificationSetting.notificationSetting.getAnnouncementItem()) {
            RegionServicesManager.initialize(this, User.getUser().getUser_id(), User.getUser().getPush_server_url());
            RegionServicesManager.setRegionStateListener(new RegionAnnouncementListener(this));
            RegionServicesManager.start();
        } else {
            RegionServicesManager.stop();
        }
    }

    /**
     * Loads the raw SVG icons by resource Uri (android.resource://package/id): the stream is parsed
     * by SvgDecoder and rendered to a PictureDrawable by SvgDrawableTranscoder.
     */
    public synchronized GenericRequestBuilder getSvgRequestBuilder() {
        if (svgRequestBuilder == null) {
            svgRequestBuilder = Glide.with(this)
                    .using(new StreamUriLoader(this), InputStream.class)
                    .from(Uri.class)
                    .as(SVG.class)
                    .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                    .sourceEncoder(new StreamEncoder())
                    .cacheDecoder(new FileToStreamDecoder<SVG>(new SvgDecoder()))
                    .decoder(new SvgDecoder());
        }
        return svgRequestBuilder;
    }
}
