/*
 * Stand-in for the ad SDK's house-ad model (com.android.internal.madsupport.model), which no registry
 * serves: the details of a native ad that MediaView shows. The stand-in SDK loads no ad.
 */
package com.android.internal.madsupport.model;

public class NativeMAdDetails {
    private final String videoUrl;

    public NativeMAdDetails(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean hasVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
