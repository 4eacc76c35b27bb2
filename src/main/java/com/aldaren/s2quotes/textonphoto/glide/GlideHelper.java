package com.aldaren.s2quotes.textonphoto.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * Keeps one set of the default options for the screens' pictures until the main menu releases it.
 */
public final class GlideHelper {
    private static RequestOptions defaultOptions;

    private GlideHelper() {
    }

    public static synchronized RequestOptions defaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = GlideOptions.defaultOptions().autoClone();
        }
        return defaultOptions;
    }

    public static synchronized void release() {
        defaultOptions = null;
    }
}
