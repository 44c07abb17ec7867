/*
 * Connects OkHttp WebSocket callbacks to the owning WebSocketConnection and to the rest of the
 * app. The open, closing and failure callbacks reset the connection's stored socket and connecting
 * flag; once both are clear, a later connect attempt can go ahead. Each text frame is broadcast
 * unparsed as an Intent. The static parseMessage decodes such text into typed objects and passes
 * them to ListenerManager. Binary frames are only logged.
 */
package com.quarero.supports.web_socket;

import android.content.Intent;

import com.google.gson.Gson;
import com.quarero.Liveblock;
import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.rest_client.base.VolleyService;
import com.quarero.supports.utilities.Log;
import com.quarero.supports.web_socket.json_obj.MessageDataPatch;
import com.quarero.supports.web_socket.json_obj.MessageNotification;
import com.quarero.supports.web_socket.json_obj.VehicleNotesUpdateNotification;

import java.net.ProtocolException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class MyWebSocketListener extends WebSocketListener
{
    /**
     * Action of the Intent broadcast for every received text frame; receivers must register for
     * this exact string.
     */
    public final static String           WEBSOCKET_MESSAGE_ACTION = "com.quarero.websocket.message_action";
    /**
     * Intent extra key that holds the raw frame text, exactly as received.
     */
    public final static String           WEBSOCKET_MESSAGE_KEY = "websocket_message";
    /**
     * One Gson instance, shared by every parseMessage call, decodes both the base message and the
     * typed subclasses.
     */
    private static Gson                 gson = new Gson();

    /**
     * Owner whose socket and connecting flag these callbacks reset; each callback checks it for
     * null before use.
     */
    private WebSocketConnection webSocketConnection;

    public MyWebSocketListener(WebSocketConnection _webSocketConnection)
    {
        webSocketConnection = _webSocketConnection;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response)
    {
        Log.i(WebSocketConnection.LOG_TAG, "onOpen");
        if (webSocketConnection != null)
        {
            // Storing the socket gives WebSocketConnection.sendMessage a target, and makes further
            // connectWebSocket calls no-ops while it stays set.
            webSocketConnection.setWebSocket(webSocket);
            webSocketConnection.setConnecting(false);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text)
    {
        Log.i(WebSocketConnection.LOG_TAG, "onMessage:" + text);

        // The text is not parsed here; parseMessage is a separate static method that this callback
        // does not call.
        Intent intentMessage = new Intent(WEBSOCKET_MESSAGE_ACTION);
        intentMessage.putExtra(WEBSOCKET_MESSAGE_KEY, text);
        Liveblock.getLiveblock().sendBroadcast(intentMessage);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes)
    {
        Log.i(WebSocketConnection.LOG_TAG, "onMessage:" + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason)
    {
        // Answers the peer's close frame with status 1000 and no reason, so the closing handshake
        // can finish.
        webSocket.close(WebSocketConnection.NORMAL_CLOSURE_STATUS, null);
        Log.i(WebSocketConnection.LOG_TAG, "onClosing,code:" + code + ",reason:" + reason);
        if (webSocketConnection != null)
        {
            // With the socket null and connecting false, the next start-timer tick (every 5000 ms
            // while that task runs) can open a new connection.
            webSocketConnection.setWebSocket(null);
            webSocketConnection.setConnecting(false);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response)
    {
        Log.i(WebSocketConnection.LOG_TAG, "onFailure" + webSocketConnection);
        t.printStackTrace();

        // Only these two exception types clear the stored JWT token; other failures keep it.
        if (t instanceof ProtocolException ||
                t instanceof SSLHandshakeException)
        {
            t.printStackTrace();

            Log.i(WebSocketConnection.LOG_TAG, "JWT token expired and will be deleted.");
            VolleyService.clearJWTToken();
        }

        if (webSocketConnection != null)
        {
            // Same reset as in onClosing, so a failed or dropped connection can be retried.
            webSocketConnection.setWebSocket(null);
            webSocketConnection.setConnecting(false);
        }
    }

    /**
     * Decodes the text once into WebSocketMessageBase and makes two independent checks, msg_type
     * and then type, so a message carrying both can trigger two actions. Any exception, from
     * malformed JSON or a null result, is printed and swallowed.
     */
    public static void parseMessage(String message)
    {
        try
        {
            WebSocketMessageBase wsMessageBase = gson.fromJson(message, WebSocketMessageBase.class);

            if (wsMessageBase.getMsg_type() != null)
            {
                // WATCHLIST_LOB and VEH_NOTE messages are decoded again from the full text into
                // their own classes; RUN_UPDATE, SALE_UPDATE and unknown types do nothing.
                switch (wsMessageBase.getMsg_type())
                {
                    case WebSocketConnection.MSG_TYPE_WATCHLIST:
                        MessageNotification messageNotification = gson.fromJson(message, MessageNotification.class);
                        ListenerManager.notificationComing(messageNotification);
                        break;
                    case WebSocketConnection.MSG_TYPE_RUNLIST:
                        break;
                    case WebSocketConnection.MSG_TYPE_SALESCHEDULELIST:
                        break;
                    case WebSocketConnection.MSG_TYPE_NOTES:
                        VehicleNotesUpdateNotification notesUpdateNotification = gson.fromJson(message, VehicleNotesUpdateNotification.class);
                        ListenerManager.notesUpdateComing(notesUpdateNotification);
                        break;

                }
            }

            if (wsMessageBase.getType() != null)
            {
                // A type of EXPIRED_TOKEN clears the token and notifies ListenerManager; any other
                // type is handled only when kind is also non-null.
                if (wsMessageBase.getType().equals("EXPIRED_TOKEN"))
                {
                    VolleyService.clearJWTToken();
                    ListenerManager.onJwtExpire();
                }
                //The data patch message.
                else if (wsMessageBase.getKind() != null)
                {
                    // The patch is passed on without parseValue being called, so its auction
                    // arrays are whatever Gson alone produced.
                    MessageDataPatch dataPatch = gson.fromJson(message, MessageDataPatch.class);

                    ListenerManager.dataPatchMessage(dataPatch);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
