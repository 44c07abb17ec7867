/*
 * Creates a LAIURLConnection for each URL opened through it, logging the URL first.
 */
package com.quarero.supports.audio;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class  LAIURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        Log.v("LAIStreamHandler openConnection", u.toString());
        return new LAIURLConnection(u);
    }

    @Override
    protected int getDefaultPort() {
        // URL.getDefaultPort reports this value for URLs that use this handler.
        return 8000;
    }
}
