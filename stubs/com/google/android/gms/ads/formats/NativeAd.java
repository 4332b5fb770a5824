/*
 * Stand-in for Google Mobile Ads' NativeAd: only its Image type is used (the stand-in ads have
 * no images).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
