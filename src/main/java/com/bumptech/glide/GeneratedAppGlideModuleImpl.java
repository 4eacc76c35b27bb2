package com.bumptech.glide;

import android.content.Context;

import com.aldaren.s2quotes.textonphoto.glide.GlideRequests;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import unnamed.ProgressTarget;

/**
 * The app's Glide module, under the name by which Glide looks it up (what Glide's annotation
 * processor writes for an app): request managers are GlideRequests, and downloads report their
 * progress to ProgressTarget.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new ProgressTarget.LoaderFactory());
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequests::new;
    }
}
