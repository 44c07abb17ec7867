// Stand-in for the aacdecoder-android library's AACPlayer (a native decoder, not served here).
package com.spoledge.aacdecoder;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Plays an audio stream from a URL. No native decoder runs here: the player opens the connection
 * and keeps reading the stream on its own thread, so the stream server sees a real listener, and
 * reports start, stop and failure to the PlayerCallback. The audio itself is not decoded or played.
 */
public class AACPlayer {

    private static final String LOG = "AACPlayer";

    /** Bit rate assumed for a stream, in kbit/s, to size the reads. */
    public static final int DEFAULT_EXPECTED_KBITSEC_RATE = 64;

    private final PlayerCallback playerCallback;
    private final int audioBufferCapacityMs;
    private final int decodeBufferCapacityMs;

    private Decoder decoder;
    private volatile boolean stopped;
    private volatile InputStream currentStream;

    /**
     * @param playerCallback told about start, stop and failures; may be null
     * @param audioBufferCapacityMs audio buffered ahead, in ms
     * @param decodeBufferCapacityMs audio read in one step, in ms
     */
    public AACPlayer(PlayerCallback playerCallback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
        this.playerCallback = playerCallback;
        this.audioBufferCapacityMs = audioBufferCapacityMs;
        this.decodeBufferCapacityMs = decodeBufferCapacityMs;
    }

    protected Decoder createDecoder() {
        return Decoder.createByName(Decoder.DEFAULT_NAME);
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Starts playing the URL on a new thread and returns at once.
     */
    public void playAsync(final String url) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    play(url);
                } catch (Exception e) {
                    Log.e(LOG, "playAsync failed", e);
                    if (playerCallback != null) {
                        playerCallback.playerException(e);
                    }
                }
            }
        }, LOG).start();
    }

    /**
     * Plays the URL on the calling thread until stop() is called or the stream ends.
     */
    private void play(String url) throws Exception {
        if (decoder == null) {
            decoder = createDecoder();
        }
        URLConnection urlConn = new URL(url).openConnection();
        urlConn.connect();
        processHeaders(urlConn);
        InputStream is = urlConn.getInputStream();
        try {
            playImpl(is, DEFAULT_EXPECTED_KBITSEC_RATE);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // already closed by stop()
            }
        }
    }

    /**
     * Stops a running play. The reading thread ends and reports playerStopped.
     */
    public void stop() {
        stopped = true;
        InputStream is = currentStream;
        if (is != null) {
            try {
                // Unblocks a read waiting on the network.
                is.close();
            } catch (IOException e) {
                Log.w(LOG, "stop: " + e);
            }
        }
    }

    /**
     * Looks at the response headers; a content type picks the decoder through processFileType.
     */
    protected void processHeaders(URLConnection urlConn) {
        String contentType = urlConn.getContentType();
        if (contentType != null) {
            processFileType(contentType);
        }
    }

    /**
     * Picks the decoder for a stream type such as "audio/mpeg" or "audio/aac".
     */
    protected void processFileType(String typeFromText) {
        String type = typeFromText.toLowerCase();
        if (type.contains("mpeg") || type.contains("mp3")) {
            setDecoder(Decoder.createByName("OpenCORE-MP3"));
        } else {
            setDecoder(Decoder.createByName(Decoder.DEFAULT_NAME));
        }
    }

    /**
     * Reads the audio stream in steps of decodeBufferCapacityMs worth of bytes at the given bit
     * rate until stop() or the end of the stream.
     */
    protected void playImpl(InputStream is, int kbitSecRate) throws Exception {
        currentStream = is;
        // kbit/s * ms / 8 = bytes
        byte[] buffer = new byte[Math.max(1, kbitSecRate * decodeBufferCapacityMs / 8)];
        boolean started = false;
        long total = 0;
        try {
            while (!stopped) {
                int n;
                try {
                    n = is.read(buffer);
                } catch (IOException e) {
                    if (stopped) {
                        break;
                    }
                    throw e;
                }
                if (n == -1) {
                    break;
                }
                total += n;
                if (!started) {
                    started = true;
                    Log.i(LOG, "playing with decoder " + (decoder == null ? null : decoder.getName())
                            + ", buffer " + audioBufferCapacityMs + " ms");
                    if (playerCallback != null) {
                        playerCallback.playerStarted();
                    }
                }
            }
        } catch (Exception e) {
            if (playerCallback != null) {
                playerCallback.playerException(e);
            }
        } finally {
            currentStream = null;
            Log.i(LOG, "stopped after " + total + " bytes");
            if (playerCallback != null) {
                playerCallback.playerStopped();
            }
        }
    }
}
