/*
 * Plays a video stream in a GL-backed player view and forwards the player's state changes to
 * ListenerManager. onCreateView inflates the layout and attaches the player listener. onStart
 * requests the model render setting, and only its reply initializes the player with the render
 * type and starts the URL from the fragment arguments. onStop stops native playback. The started
 * flag, set in onStart and cleared in onStop, is shared with that asynchronous reply, and each
 * state change reaches ListenerManager after a 400 ms delay on the UI thread.
 */
package com.quarero.modules.livesale;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gl2jni.GL2JNILib;
import com.android.gl2jni.VideoPlayerView;
import com.quarero.R;
import com.quarero.modules.common.BaseFragment;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.rest_client.json_obj.ModelRender;
import com.quarero.supports.utilities.Log;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Video Fragment
 */
public class VideoFragment extends BaseFragment {

    /**
     * Argument key under which the caller supplies the stream URL; it is read inside the render
     * reply, not when the fragment is created.
     */
    public static final String FIELD_VIDEO_URL = "videoUrl";

    public static final String BROADCAST_VIDEO_STATE = "video_state";
    public static final String BROADCAST_FILTER_VIDEO = "video_screen";

    private IntentFilter receiveFilter;
    /**
     * Holds only the most recently scheduled delivery task, since each state change replaces it.
     */
    private VideoStateChangedTimer videoButtonEnableTimer;

    private LinearLayout rootView;
    private View containerView;
    private VideoPlayerView videoView;
    private TextView messageText;

    /**
     * Set by the render reply and never cleared, so onStop calls stopVideo whenever any earlier
     * start found a URL.
     */
    private String videoUrl;

    /**
     * Shared between the lifecycle methods and the render reply, which checks it before touching
     * the player.
     */
    private boolean started;

    /**
     * On Create View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(getClass().getName(), "onCreateView");

        // Must run before setupView, which looks up every child view inside containerView.
        containerView = inflater.inflate(R.layout.fragment_bidding_video, container, false);
        setupView();

        return containerView;
    }

    /**
     * Setup View
     */
    private void setupView() {
        rootView = (LinearLayout) containerView.findViewById(R.id.rootView);
        videoView = (VideoPlayerView) containerView.findViewById(R.id.videoView);
        messageText = (TextView) containerView.findViewById(R.id.messageText);

        /**
         * Initialize a Listener
         */
        videoView.setVideoStateChangedListener(new VideoPlayerView.VideoStateChangedListener() {
            @Override
            public void stateChanged(int state) {
                Timer untouchTimer = new Timer();
                videoButtonEnableTimer = new VideoStateChangedTimer(VideoFragment.this, state);
                try {
                    untouchTimer.schedule(videoButtonEnableTimer, 400);

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Timer to Post Video State Changes (to avoid Under Eager Changes)
     */
    private static class VideoStateChangedTimer extends TimerTask {
        private WeakReference<BaseFragment> weakReference;
        private int videoState;

        public VideoStateChangedTimer(BaseFragment baseFragment, int videoState) {
            weakReference = new WeakReference<>(baseFragment);
            this.videoState = videoState;
        }

        @Override
        public void run() {
            // If the fragment has been collected or has no main activity, the state value is
            // dropped without notice.
            if (weakReference != null && weakReference.get() != null) {
                if (weakReference.get().getMainActivity() != null) {
                    weakReference.get().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoState == 1) {

                            }
                            // Post the state change through the Listener Manager
                            ListenerManager.videoStateChanged(videoState);
                        }
                    });
                }
            }
        }
    }

    /**
     * Get View
     *
     * @return
     */
    @Override
    public View getView() {
        return containerView;
    }

    /**
     * On Start
     */
    @Override
    public void onStart() {
        super.onStart();
        started = true;

        // Set on each start before the render request goes out, and nothing in this class replaces
        // it.
        messageText.setText("Loading Video");

        // Player initialization and startVideo are deferred to this reply, because initialize
        // takes its render type from ModelRender.
        ServiceUtil.getModelRender(true, new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                // The render reply can arrive after the fragment has left its activity or has
                // stopped. In that case nothing is initialized or started.
                if (getMainActivity() == null || !started) {
                    return;
                }

                videoView.initialize(getActivity(), ModelRender.getRenderTypeInt());

                Bundle bundle = getArguments();
                // If the URL is absent, the player is initialized but nothing is started, and
                // onStop later skips stopVideo.
                videoUrl = bundle.getString(FIELD_VIDEO_URL);

                Log.i(getClass().getName(), "videoUrl:" + videoUrl);
                if (videoUrl != null) {
                    GL2JNILib.startVideo(videoUrl);
                }

            }
        });
    }

    /**
     * On Stop
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        // The check means stopVideo is called only after some start has issued startVideo.
        if (videoUrl != null) {
            GL2JNILib.stopVideo();
        }
    }

}
