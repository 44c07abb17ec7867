// Stand-in for the aacdecoder-android library's PlayerCallback (a native decoder, not served here).
package com.spoledge.aacdecoder;

/**
 * Told by AACPlayer when playback of a stream starts, stops or fails. The calls come from the
 * player's own thread.
 */
public interface PlayerCallback {

    /** The stream answered and its first audio bytes arrived. */
    void playerStarted();

    /** Playback ended: stop() was called or the stream ended. */
    void playerStopped();

    /** Playback failed; when the stream had been opened, playerStopped follows. */
    void playerException(Throwable t);
}
