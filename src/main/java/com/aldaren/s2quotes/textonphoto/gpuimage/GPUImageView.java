package com.aldaren.s2quotes.textonphoto.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The library's GPUImageView with the capture that the filter tabs use.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The picture at its own size with the current filter applied. It waits for the GL thread, so
     * it is called off the UI thread.
     */
    public Bitmap getBitmapForFilters() {
        return getGPUImage().getBitmapWithFilterApplied();
    }
}
