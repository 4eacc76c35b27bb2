/*
 * Glide target for CropImageActivity that puts the loaded bitmap into the crop view and dismisses
 * the shared progress dialog. It then passes the bitmap on to the inherited ActivityImageTarget
 * handling.
 */
package com.aldaren.s2quotes.textonphoto.activity;

import android.graphics.Bitmap;

import com.bumptech.glide.request.transition.Transition;

import unnamed.ProgressDialogHelper;

class CropBitmapTarget extends SuperActivity.ActivityImageTarget<Bitmap> {
    final CropImageActivity activity;

    CropBitmapTarget(CropImageActivity activity) {
        // Qualified super call: ActivityImageTarget is an inner class of SuperActivity, so it
        // needs this activity as its enclosing instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        activity.cropImageView.setImageBitmap(bitmap);
        ProgressDialogHelper.getInstance(activity).dismiss();

        super.onResourceReady(bitmap, transition);
    }
}
