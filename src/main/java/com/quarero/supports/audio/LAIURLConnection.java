package com.quarero.supports.audio;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

/**
 * A raw socket connection to an ICY (SHOUTcast-style) audio stream, for URLs opened through
 * LAIURLStreamHandler. connect() opens a socket to the URL's host and port (8000 when the URL has
 * none) and sends "GET &lt;path&gt; HTTP/1.0" followed by an empty line. getInputStream returns the
 * socket's stream untouched, status line included: LAIStreamPlayer reads the "ICY 200 OK" line
 * and the line after it itself, because an HTTP connection cannot parse an ICY status line.
 */
public class LAIURLConnection extends URLConnection {

    private static final String LOG = "LAIURLConnection";
    private static final int DEFAULT_PORT = 8000;

    private Socket socket;

    public LAIURLConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        if (connected) {
            return;
        }
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        if (port == -1) {
            port = DEFAULT_PORT;
        }
        String path = url.getFile();
        if (path == null || path.length() == 0) {
            path = "/";
        }
        Log.v(LOG, "connect " + url.getHost() + ":" + port + path);

        Socket newSocket = new Socket();
        try {
            newSocket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            newSocket.setSoTimeout(getReadTimeout());
            OutputStream out = newSocket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
        } catch (IOException e) {
            newSocket.close();
            throw e;
        }
        socket = newSocket;
        connected = true;
    }

    /**
     * The socket's stream; closing it closes the connection.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        return socket.getInputStream();
    }
}
