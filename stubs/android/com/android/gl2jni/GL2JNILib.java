// Stand-in for the native gl2jni video renderer's GL2JNILib (a JNI/OpenGL player, not served here).
package com.android.gl2jni;

/**
 * Starts and stops the video in the most recently initialized VideoPlayerView. Nothing is
 * decoded or drawn; the view's listener is told the new state.
 */
public class GL2JNILib {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;

    private static VideoPlayerView view;
    private static String videoUrl;

    static synchronized void setView(VideoPlayerView playerView) {
        view = playerView;
    }

    public static synchronized void startVideo(String url) {
        videoUrl = url;
        if (view != null) {
            view.reportState(STATE_PLAYING);
        }
    }

    public static synchronized void stopVideo() {
        videoUrl = null;
        if (view != null) {
            view.reportState(STATE_STOPPED);
        }
    }

    /** The URL of the running video, or null when stopped. */
    public static synchronized String getVideoUrl() {
        return videoUrl;
    }
}
