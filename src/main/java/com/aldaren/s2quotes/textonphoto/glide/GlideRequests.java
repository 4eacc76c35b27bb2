/*
 * Subclasses Glide's RequestManager without adding anything, giving GlideApp.with a type of the
 * app's own to return.
 */
package com.aldaren.s2quotes.textonphoto.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Glide's request manager as GlideApp hands it out.
 */
public class GlideRequests extends RequestManager {
    /**
     * Passes every argument to RequestManager unchanged.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
