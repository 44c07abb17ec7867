package com.quarero.modules.livesale;

import com.quarero.supports.utilities.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TCP client of the live auction (AIM) server for one sale; BiddingServices runs one per sale on
 * its own thread. The connection carries UTF-8 text lines both ways.
 *
 * run() connects and sends the login line "LOGIN:&lt;dealerPwd&gt;", then reports
 * onConnectSuccess and hands every line read to messageComing, one line per call. While
 * connected it sends a "PING" line every PING_PERIOD_MS; the server answers with a line containing
 * bidder.pingreply. When the connection ends it reports onConnectClosed once. A connection that
 * cannot be made reports onConnectFailed, or reConnectAIM for a socket built with
 * saleNotValidated set (the server did not confirm the sale, so there is nothing to retry).
 */
public class AimSocket implements Runnable {

    private static final String LOG_TAG = "AimSocket";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final long PING_PERIOD_MS = 30000;

    private static final String LOGIN_PREFIX = "LOGIN:";
    private static final String PING = "PING";
    private static final String LOGOUT = "LOGOUT";

    /**
     * Where to connect and who logs in.
     */
    public static class AimServerInfo {
        private int saleId;
        private String ip;
        private int port;
        private String dealerPwd;

        public AimServerInfo(int saleId, String ip, int port, String dealerPwd) {
            this.saleId = saleId;
            this.ip = ip;
            this.port = port;
            this.dealerPwd = dealerPwd;
        }
    }

    /**
     * Called on the socket's own thread.
     */
    public interface AimSocketListener {
        void onConnectSuccess();

        void onConnectFailed();

        void messageComing(String msg);

        /**
         * @param isException   the connection broke on an error rather than by a close
         * @param needReconnect the close asked for a new connection
         */
        void onConnectClosed(boolean isException, boolean needReconnect);

        /**
         * The sale could not be joined again; the connection is given up.
         */
        void reConnectAIM();
    }

    private final AimServerInfo serverInfo;
    private final AimSocketListener listener;
    private final boolean saleNotValidated;

    private final Object lock = new Object();
    private Socket socket;
    private BufferedWriter writer;
    private Timer pingTimer;
    private volatile boolean closing = false;
    private volatile boolean needReconnect = false;
    /** Writes asked for from any thread (logout, close) run here, in order and off the caller. */
    private final ExecutorService closeExecutor = Executors.newSingleThreadExecutor();

    public AimSocket(AimServerInfo serverInfo, AimSocketListener listener) {
        this(serverInfo, listener, false);
    }

    public AimSocket(AimServerInfo serverInfo, AimSocketListener listener, boolean saleNotValidated) {
        this.serverInfo = serverInfo;
        this.listener = listener;
        this.saleNotValidated = saleNotValidated;
    }

    @Override
    public void run() {
        Socket connected = new Socket();
        try {
            connected.connect(new InetSocketAddress(serverInfo.ip, serverInfo.port), CONNECT_TIMEOUT_MS);
            synchronized (lock) {
                socket = connected;
                writer = new BufferedWriter(new OutputStreamWriter(connected.getOutputStream(), UTF_8));
            }
            writeLine(LOGIN_PREFIX + serverInfo.dealerPwd);
        } catch (Exception e) {
            Log.i(LOG_TAG, "Cannot connect to AIM " + serverInfo.ip + ":" + serverInfo.port + " for sale " + serverInfo.saleId + ": " + e);
            closeQuietly(connected);
            closeExecutor.shutdown();
            if (closing) {
                // Closed by the app while connecting: the close is what it asked for.
                listener.onConnectClosed(false, needReconnect);
            } else if (saleNotValidated) {
                listener.reConnectAIM();
            } else {
                listener.onConnectFailed();
            }
            return;
        }

        boolean isException = false;
        try {
            if (!closing) {
                Log.i(LOG_TAG, "Connected to AIM for sale " + serverInfo.saleId);
                listener.onConnectSuccess();
                startPing();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connected.getInputStream(), UTF_8));
            String line;
            while (!closing && (line = reader.readLine()) != null) {
                listener.messageComing(line);
            }
        } catch (IOException e) {
            // A close by the app also ends the read this way.
            isException = !closing;
            if (isException) {
                Log.i(LOG_TAG, "AIM connection of sale " + serverInfo.saleId + " broke: " + e);
            }
        } finally {
            stopPing();
            synchronized (lock) {
                writer = null;
                socket = null;
            }
            closeQuietly(connected);
            closeExecutor.shutdown();
        }
        listener.onConnectClosed(isException, needReconnect);
    }

    /**
     * Sends one line. Throws when there is no open connection or the write fails.
     */
    public void sendMessage(String msg) throws Exception {
        writeLine(msg);
    }

    /**
     * Sends the logout line if connected; it is written after anything already sent.
     */
    public void logout() {
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLine(LOGOUT);
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Logout not sent: " + e);
                }
            }
        });
    }

    /**
     * Closes the connection without asking for a new one.
     */
    public void closeConnection() {
        closeConnection(false);
    }

    /**
     * Closes the connection; run() then ends and reports onConnectClosed with needReconnect.
     */
    public void closeConnection(boolean needReconnect) {
        this.needReconnect = needReconnect;
        this.closing = true;
        submit(new Runnable() {
            @Override
            public void run() {
                Socket toClose;
                synchronized (lock) {
                    toClose = socket;
                }
                closeQuietly(toClose);
            }
        });
    }

    private void submit(Runnable task) {
        try {
            closeExecutor.execute(task);
        } catch (Exception e) {
            // The connection has already ended.
        }
    }

    private void writeLine(String line) throws IOException {
        synchronized (lock) {
            if (writer == null) {
                throw new IOException("AIM socket of sale " + serverInfo.saleId + " is not connected");
            }
            writer.write(line);
            writer.write("\n");
            writer.flush();
        }
    }

    private void startPing() {
        synchronized (lock) {
            pingTimer = new Timer("AimSocketPing-" + serverInfo.saleId, true);
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        writeLine(PING);
                    } catch (IOException e) {
                        // The reading loop sees the broken connection and ends it.
                    }
                }
            }, PING_PERIOD_MS, PING_PERIOD_MS);
        }
    }

    private void stopPing() {
        synchronized (lock) {
            if (pingTimer != null) {
                pingTimer.cancel();
                pingTimer = null;
            }
        }
    }

    private static void closeQuietly(Socket toClose) {
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
