/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides or the stand-in
 * InterstitialAd calls. All do nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
