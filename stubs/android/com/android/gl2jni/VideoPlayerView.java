// Stand-in for the native gl2jni video renderer's VideoPlayerView (a JNI/OpenGL player, not served here).
package com.android.gl2jni;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The surface the live video would be drawn on. The native renderer cannot run here, so the view
 * stays black and only reports the player's state changes (GL2JNILib.STATE_*) to its listener.
 */
public class VideoPlayerView extends View {

    public interface VideoStateChangedListener {
        void stateChanged(int state);
    }

    private VideoStateChangedListener videoStateChangedListener;

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Makes this view the target of GL2JNILib.startVideo/stopVideo.
     *
     * @param renderType renderer variant configured for the device model; there is only one
     *                   (non-)renderer here
     */
    public void initialize(Context context, int renderType) {
        GL2JNILib.setView(this);
    }

    public void setVideoStateChangedListener(VideoStateChangedListener listener) {
        videoStateChangedListener = listener;
    }

    void reportState(int state) {
        if (videoStateChangedListener != null) {
            videoStateChangedListener.stateChanged(state);
        }
    }
}
