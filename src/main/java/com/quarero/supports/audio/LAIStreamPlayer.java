package com.quarero.supports.audio;

import android.util.Log;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.Decoder;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class LAIStreamPlayer extends AACPlayer{

    /**
 	 * For logging display
 	 */
 	private static final String LOG = "LAIStreamPlayer";

    private Decoder mp3Decoder;

    public LAIStreamPlayer() {
        // No callback, with a buffer size of 1500 and a decode size of 700.
        this(null, 1500, 700);
    }

    public LAIStreamPlayer(PlayerCallback cb, int bufferSize, int decodeSize) {
        super(cb, bufferSize, decodeSize);
    }

    @Override
    protected Decoder createDecoder() {
        String name = "OpenCORE-MP3";
        // The decoder is kept so that processHeaders and processFileType can install this same
        // instance.
        mp3Decoder = Decoder.createByName(name);
        if (mp3Decoder == null) {
            Log.v(LOG, "Cannot find decoder by name '" + name + "'");
            // Playback cannot start without this decoder, so a missing one fails at once instead
            // of falling back.
            throw new RuntimeException("MP3 Decoder not found");
        } else {
            return mp3Decoder;
        }
    }

    //Reads only the first line of the stream as the response line.
    //Any line containing "OK" is treated as an HTTP 200 response.
    protected String readResponseLine(InputStream is) throws IOException {

    	String responseLine = readLine(is);

        Log.i("readResponseLine", "Line is: " + responseLine);

        if (responseLine != null) {
        	if (responseLine.contains("OK"))
            	responseLine = "HTTP/1.0 200";
        }

        return responseLine;
    }

    //Reads a single line up to '\n' or end of stream, skipping '\r',
    //without closing the stream so the remaining data can still be read.
    public String readLine(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (;;) {
            int ch = is.read();
            // At end of stream, returns what was read so far: an empty string if nothing was read,
            // never null.
            if (ch == -1 || ch == '\n') break;
            if (ch == '\r') continue;
            sb.append((char)ch);
        }
        return sb.toString();
    }

    @Override
    protected void playImpl(InputStream is, int kbitSecRate) throws Exception {
        // first read the response message
        String line = readResponseLine(is);

        // HTTP response code
        if (line == null || !line.equals("HTTP/1.0 200")) {
        	// Any other status line ends playback silently, with no error raised.
        	return;

        }

        Log.i("PlayIMPL: ", "Start play impl");

    	// Drops one more line after the status line so that it is not fed to the decoder.
    	readLine(is);

        super.playImpl(is, kbitSecRate);
    }

    @Override
    protected void processHeaders(URLConnection urlConn){
        super.processHeaders(urlConn);
        // Forces the MP3 decoder whatever the headers say.
        setDecoder(mp3Decoder);
    }

    @Override
    protected void processFileType(String typeFromText){
        // The reported file type is ignored, and MP3 is always used.
        setDecoder(mp3Decoder);

    }
}
