package com.quarero.supports.web_socket;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.base.RestAuthGetCurrentTime;
import com.quarero.supports.rest_client.base.RestAuthGetToken;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestRequest;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.DateTimeUtil;
import com.quarero.supports.utilities.Log;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * It is a web socket client to connect with the server.
 *
 */
public class WebSocketConnection
{
    protected static final String LOG_TAG = "WebSocket";
    public static final int NORMAL_CLOSURE_STATUS = 1000;
    public static final String NORMAL_CLOSURE_REASON = "App going to background";
    public static final String SWITCH_ORG_CLOSURE_REASON = "ORG switching";
    /**
     * Delays in milliseconds for startActivityStopTimer; 0 runs the stop as soon as the timer
     * thread is free.
     */
    public static final int STOP_WEBSOCKET_IMMEDIATELY = 0;
    public static final int STOP_WEBSOCKET_DELAY_TIME = 2000;

    protected static final String MSG_TYPE_NOTES = "VEH_NOTE";
    public static final String MSG_TYPE_WATCHLIST = "WATCHLIST_LOB";
    public static final String MSG_TYPE_RUNLIST = "RUN_UPDATE";
    public static final String MSG_TYPE_SALESCHEDULELIST = "SALE_UPDATE";

    /**
     * The start task repeats every 5000 ms, so while it is scheduled a dropped or failed
     * connection is retried within about 5 s.
     */
    private static final int WEBSOCKET_MONITORING_INTERVAL = 5000;
    private OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    private MyWebSocketListener listener = new MyWebSocketListener(this);
    /**
     * One Timer means one background thread, so start and stop tasks never overlap and run in
     * order of their due times.
     */
    private Timer activityTimer = new Timer();
    private ActivityStartTimerTask activityStartTimerTask;
    private ActivityStopTimerTask activityStopTimerTask;

    private boolean connecting = false;

    public WebSocketConnection()
    {
    }

    protected synchronized void setConnecting(boolean _connecting)
    {
        connecting = _connecting;
    }

    /**
     * Connect to the server via web socket.
     */
    private void connectWebSocket()
    {
        // The token is appended directly to this URL, so the resource format must end where the
        // token belongs. The values are read from the current user on every call.
        String socketUrl = String.format(Liveblock.getLiveblock().getString(R.string.url_web_socket),
                User.getUser().getLms_url(),
                User.getUser().orgId,
                User.getUser().getUser_id());

        connectWebSocket(socketUrl);
    }

    private synchronized void connectWebSocket(final String websocketUrl)
    {
        //Only start it if there is no connection have been established.
        if (null == webSocket && false == connecting)
        {
            Log.i(LOG_TAG, "Starting web socket." + this);

            setConnecting(true);

            //Get the server time, then the JWT token.
            final RestRequest tokenRequest = new RestRequest(true);
            (new RestAuthGetCurrentTime()).call(null, tokenRequest, new RestHandler<String>()
            {
                @Override
                protected void onReturn(RestResult<String> restResult)
                {
                    Boolean bSuccess = restResult.isSuccess();
                    // If the server time cannot be fetched, local time is used so the token
                    // request still goes ahead.
                    String servertime = !bSuccess ?
                            DateTimeUtil.getLocalTime() :
                            restResult.getResultObject();

                    // The same request object carries servertime into the token call.
                    tokenRequest.setParams("servertime", servertime);

                    //Try to get the token and then construct the web socket url.
                    (new RestAuthGetToken()).call(null, tokenRequest, new RestHandler<String>()
                    {
                        @Override
                        protected void onReturn(RestResult<String> restResult)
                        {
                            boolean bSuccess = restResult.isSuccess();

                            if (false == bSuccess)
                            {
                                // Clearing the flag lets the next tick retry.
                                WebSocketConnection.this.setConnecting(false);
                            }
                            else if (false == ListenerManager.isAppLoggedInAndForeground())
                            {
                                // The app may have gone to the background during the two requests,
                                // so the socket is not opened.
                                Log.i(LOG_TAG, "Stop starting the web socket due to the app not in foreground.");
                                WebSocketConnection.this.setConnecting(false);
                            }
                            else
                            {
                                String token = restResult.getResultObject();
                                String socketUrl = websocketUrl + token;
                                // The token is left out of the log.
                                Log.i(LOG_TAG, "The web socket url is:" + websocketUrl);

                                try
                                {
                                    Request request = new Request.Builder()
                                            .url(socketUrl)
                                            .build();

                                    // The outcome is reported later to the listener, which clears
                                    // connecting; until then it stays true.
                                    WebSocketConnection.this.client.newWebSocket(request, WebSocketConnection.this.listener);
                                } catch (Exception e)
                                {
                                    // A malformed URL makes the builder throw; the flag is reset
                                    // so the next tick can try again.
                                    WebSocketConnection.this.setConnecting(false);
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    protected synchronized void setWebSocket(WebSocket webSocket)
    {
        this.webSocket = webSocket;
    }

    /**
     * Disconnect websocket.
     *
     * @param stopReason
     */
    private void closeWebSocket( final String stopReason)
    {
        // The field is not cleared here; the listener's callbacks clear it once the close goes
        // through.
        if (null != webSocket)
        {
            try
            {
                webSocket.close(NORMAL_CLOSURE_STATUS, stopReason);
            }
            catch (Exception e)
            {
                Log.i(LOG_TAG, "Getting error while closing web socket connection");
                e.printStackTrace();
            }
        }
    }

    /**
     * Send a message to the server.
     *
     * @param message Message to send.
     */
    public synchronized void sendMessage(String message)
    {
        // A message sent while no socket is open is dropped silently.
        if (null != webSocket)
        {
            webSocket.send(message);
        }
    }

    /**
     * Schedule a new timer task to connect the websocket immediately.
     *
     * Use socket url built from User.getUser().getLms_url()
     */
    public void startActivityStartTimer()
    {
        startActivityStartTimer(null);
    }

    /**
     * Schedule a new timer task to connect the websocket immediately.
     *
     * Use the specific socket URL passed to this method.
     *
     * @param socketUrl
     */
    public void startActivityStartTimer(String socketUrl)
    {
        // Nothing is scheduled unless the User check passes; the stop side uses the same check.
        if (User.getUser().isAdesa())
        {
            //Cancel any pending stop task which may be scheduled previously, otherwise
            // the websocket connection could be unexpectedly closed.
            cancelActivityStopTimer();

            //Start a new activity monitoring task immediately.
            activityStartTimerTask = (null == socketUrl) ?
                    new ActivityStartTimerTask() :
                    new ActivityStartTimerTask(socketUrl);

            // Delay 0, then every 5000 ms until cancelled: the same task both connects and
            // reconnects.
            activityTimer.scheduleAtFixedRate(activityStartTimerTask, 0, WEBSOCKET_MONITORING_INTERVAL);
        }
    }

    /**
     * Cancel the current start task.
     */
    private void cancelActivityStartTimer()
    {
        if ( null != activityStartTimerTask)
        {
            try
            {
                activityStartTimerTask.cancel();
                // purge removes cancelled tasks from the timer queue instead of keeping them until
                // their due time.
                activityTimer.purge();
                activityStartTimerTask = null;
            }
            catch (Exception e)
            {
                Log.i(LOG_TAG, "There is an error while canceling activity monitoring timer task.");
                e.printStackTrace();
            }
        }
    }

    public void startActivityStopTimer()
    {
        // Defaults: stop reconnecting and close after 2000 ms with NORMAL_CLOSURE_REASON. If
        // startActivityStartTimer runs within those 2 s, the stop task is cancelled and the socket
        // stays open.
        startActivityStopTimer(true, STOP_WEBSOCKET_DELAY_TIME, null);
    }

    /**
     * Schedule a new timer task to disconnect the websocket with a delay.
     *
     * @param cancelStartTimer   true to cancel the start timer.
     * @param delay_time the interval time the disconnect should wait
     * @param stopReason the descriptive string to close the web socket.
     */
    public void startActivityStopTimer(boolean cancelStartTimer, int delay_time, String stopReason)
    {
        if ( User.getUser().isAdesa())
        {
            //A negative delay falls back to the default delay.
            if (delay_time < 0)
            {
                delay_time = STOP_WEBSOCKET_DELAY_TIME;
            }

            if (null == stopReason)
            {
                stopReason = NORMAL_CLOSURE_REASON;
            }

            //Cancel the current start task firstly if needed.
            if (cancelStartTimer)
            {
                // Without this, the start task would reconnect within 5 s of the close. With false
                // it keeps running and reopens the socket on a later tick, once the listener has
                // cleared it.
                cancelActivityStartTimer();
            }

            // A stop task scheduled earlier is cancelled and replaced by this one.
            cancelActivityStopTimer();
            activityStopTimerTask = new ActivityStopTimerTask(stopReason);
            activityTimer.schedule(activityStopTimerTask, delay_time);
        }
    }

    /**
     * Cancel the current stop task.
     */
    private void cancelActivityStopTimer()
    {
        if ( null != activityStopTimerTask)
        {
            try
            {
                activityStopTimerTask.cancel();
                activityTimer.purge();
                activityStopTimerTask = null;
            }
            catch (Exception e)
            {
                Log.i(LOG_TAG, "There is an error when canceling activity timer task.");
                e.printStackTrace();
            }
        }
    }


    /**
     * This timer task connects the web socket.
     */
    private class ActivityStartTimerTask extends TimerTask
    {
        private String socketUrl;

        public ActivityStartTimerTask()
        {
            this.socketUrl = null;
        }

        public ActivityStartTimerTask(String _socketUrl)
        {
            this.socketUrl = _socketUrl;
        }

        @Override
        public void run()
        {
            // Without a URL, it is rebuilt from the current user on every tick.
            if (null == socketUrl)
            {
                connectWebSocket();
            }
            else
            {
                connectWebSocket(socketUrl);
            }
        }
    }

    /**
     * This timer will set a delay to disconnect the web socket.
     */
    private class ActivityStopTimerTask extends TimerTask
    {
        private String stopReason;


        public ActivityStopTimerTask(String _stopReason)
        {
            stopReason = _stopReason;
        }

        @Override
        public void run()
        {
            // Runs on the timer thread.
            Log.i(LOG_TAG, stopReason + ", disconnecting web socket.");
            closeWebSocket(stopReason);
        }
    }
}
