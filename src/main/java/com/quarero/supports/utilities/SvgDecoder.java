/*
 * Glide decoder that reads the whole source stream into an androidsvg SVG and wraps it in a
 * SimpleResource. The requested width and height are ignored. A parse error is rethrown as an
 * IOException, which Glide treats as a failed load.
 */
package com.quarero.supports.utilities;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide decoder that parses an SVG document from the source stream.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<SVG>(svg);
        } catch (SVGParseException e) {
            throw new IOException("Cannot load SVG from stream", e);
        }
    }

    @Override
    public String getId() {
        // Glide puts this id into its cache keys, so changing it stops earlier cached results from
        // matching.
        return "SvgDecoder.com.quarero.supports.utilities";
    }
}
