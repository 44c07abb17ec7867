// Stand-in for the aacdecoder-android library's Decoder (a native decoder, not served here).
package com.spoledge.aacdecoder;

/**
 * A named audio decoder. The native decoders cannot run here, so a Decoder only carries its name;
 * AACPlayer reads the stream without decoding it.
 */
public class Decoder {

    /** The decoder AACPlayer uses unless told otherwise. */
    static final String DEFAULT_NAME = "OpenCORE";

    private static final String[] NAMES = { DEFAULT_NAME, "OpenCORE-MP3" };

    private final String name;

    private Decoder(String name) {
        this.name = name;
    }

    /**
     * Returns the decoder with this name, or null if there is none.
     */
    public static Decoder createByName(String name) {
        for (String known : NAMES) {
            if (known.equals(name)) {
                return new Decoder(known);
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }
}
