package com.quarero.modules.livesale;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quarero.supports.audio.LAIStreamPlayer;
import com.quarero.supports.audio.LAIURLStreamHandler;
import com.quarero.supports.utilities.Log;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Plays the lane audio of a live sale. The bidding screen starts and binds it with the extra
 * "audio_url" and switches playback with turnOnPlayer/turnOffPlayer.
 *
 * The stream is an ICY stream played by LAIStreamPlayer. A URL with the scheme "icy" (for example
 * icy://host:8000/live) is opened through LAIURLStreamHandler, a raw socket that hands the ICY
 * status line to the player; the service registers that scheme once per process.
 */
public class BiddingAudioService extends Service {

    public static final String AUDIO_URL_KEY = "audio_url";
    public static final String ICY_PROTOCOL = "icy";

    private static final int BUFFER_CAPACITY_MS = 1500;
    private static final int DECODE_CAPACITY_MS = 700;

    private static boolean icyProtocolRegistered = false;

    private final IBinder mBinder = new BiddingAudioServiceBinder();

    private String audioUrl;
    private volatile LAIStreamPlayer player;
    private volatile boolean audioOn = false;

    public class BiddingAudioServiceBinder extends Binder {
        public BiddingAudioService getService() {
            return BiddingAudioService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerIcyProtocol();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readAudioUrl(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readAudioUrl(intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        turnOffPlayer();
    }

    /**
     * True from a successful turnOnPlayer until turnOffPlayer, or until the stream stops or fails
     * by itself.
     */
    public boolean isAudioOn() {
        return audioOn;
    }

    /**
     * Starts playing the audio URL. The stream is opened on the player's own thread, so true means
     * the start was issued; it is false without a URL or while already playing.
     */
    public boolean turnOnPlayer() {
        if (audioUrl == null || audioUrl.length() == 0 || audioOn) {
            return false;
        }
        AudioCallback callback = new AudioCallback();
        player = new LAIStreamPlayer(callback, BUFFER_CAPACITY_MS, DECODE_CAPACITY_MS);
        callback.owner = player;
        audioOn = true;
        player.playAsync(audioUrl);
        return true;
    }

    /**
     * Stops the player; false when there was none.
     */
    public boolean turnOffPlayer() {
        LAIStreamPlayer current = player;
        player = null;
        audioOn = false;
        if (current == null) {
            return false;
        }
        current.stop();
        return true;
    }

    /**
     * Follows one player; a player that was already replaced or turned off changes nothing.
     */
    private class AudioCallback implements PlayerCallback {
        private LAIStreamPlayer owner;

        @Override
        public void playerStarted() {
            Log.i(BiddingAudioService.class.getName(), "Audio started: " + audioUrl);
        }

        @Override
        public void playerStopped() {
            streamEnded();
        }

        @Override
        public void playerException(Throwable t) {
            Log.i(BiddingAudioService.class.getName(), "Audio failed: " + t);
            streamEnded();
        }

        private void streamEnded() {
            if (player != null && player == owner) {
                audioOn = false;
            }
        }
    }

    private void readAudioUrl(Intent intent) {
        if (intent != null && intent.getStringExtra(AUDIO_URL_KEY) != null) {
            audioUrl = intent.getStringExtra(AUDIO_URL_KEY);
        }
    }

    /**
     * The URL handler factory can be set only once per process; other schemes keep their
     * default handlers.
     */
    private static synchronized void registerIcyProtocol() {
        if (icyProtocolRegistered) {
            return;
        }
        icyProtocolRegistered = true;
        try {
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return ICY_PROTOCOL.equals(protocol) ? new LAIURLStreamHandler() : null;
                }
            });
        } catch (Error e) {
            Log.i(BiddingAudioService.class.getName(), "URL handler factory already set: " + e);
        }
    }
}
