package com.aldaren.s2quotes.textonphoto.activity;

import android.graphics.Bitmap;

import unnamed.ImageTransition;
import unnamed.ProgressDialogHelper;

/**
 * Receives the loaded photo for CropImageActivity. activity.super() ties this inner-class instance
 * to that activity.
 */
class CropBitmapTarget extends SuperActivity.ActivityImageTarget<Bitmap> {
    final CropImageActivity activity;

    CropBitmapTarget(CropImageActivity activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, ImageTransition<? super Bitmap> transition) {
        // The image goes in before the progress dialog is hidden.
        activity.cropImageView.setImageBitmap(bitmap);
        ProgressDialogHelper.getInstance(activity).dismiss();

        super.onResourceReady(bitmap, transition);
    }
}
