package com.aldaren.s2quotes.textonphoto.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options over Glide's, whose own static options (centerCropTransform(), ...) it
 * carries too.
 */
public final class GlideOptions extends RequestOptions {
    /**
     * Thumbnails fill their cell, cropped at the sides.
     */
    public static RequestOptions thumbOptions() {
        return new GlideOptions().centerCrop();
    }

    /**
     * Pictures of the content server stay on disk both as downloaded and as decoded.
     */
    public static RequestOptions defaultOptions() {
        return new GlideOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }
}
