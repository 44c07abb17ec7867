/*
 * Glide's second step after SvgDecoder: it takes the decoded SVG, renders it into a Picture and
 * wraps that in a PictureDrawable for display. No size is passed to the rendering, so the SVG
 * document decides the drawing's size.
 */
package com.quarero.supports.utilities;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

/**
 * Glide transcoder that renders a parsed SVG into a PictureDrawable.
 */
public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

    @Override
    public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
        SVG svg = toTranscode.get();
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new SimpleResource<PictureDrawable>(drawable);
    }

    @Override
    public String getId() {
        // Like the decoder's id, this string is part of Glide's cache keys.
        return "SvgDrawableTranscoder.com.quarero.supports.utilities";
    }
}
