/*
 * Stand-in for Google Mobile Ads' UnifiedNativeAd: one plain text-only ad (no icon, no images,
 * no video).
 */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters return fixed text and destroy does nothing, whereas a real loaded ad carries served
 * content and frees its resources on destroy.
 */
public class UnifiedNativeAd {
    private final VideoController videoController = new VideoController();

    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Sample ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public List<NativeAd.Image> getImages() {
        return new ArrayList<NativeAd.Image>();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
