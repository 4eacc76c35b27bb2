package com.aldaren.s2quotes.textonphoto.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's way into Glide: the request manager of a context (an activity's follows its lifecycle,
 * the application's lives as long as the app).
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        // The app's Glide module (com.bumptech.glide.GeneratedAppGlideModuleImpl) builds them.
        return (GlideRequests) Glide.with(context);
    }
}
