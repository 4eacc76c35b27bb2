package com.aldaren.s2quotes.textonphoto.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Stand-in for the device's GL rendering, which Robolectric lacks: a shadow of the real GPUImage
 * (registered with its package in src/test/resources/robolectric.properties, for the start runner
 * and the tests). The device reports OpenGL ES 2, and a capture hands back the picture unfiltered
 * instead of waiting for a GL thread that never draws. What a filter does is seen on the view.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
