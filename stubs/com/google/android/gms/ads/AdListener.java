/*
 * Stand-in for the ads SDK, which is not served in the form ResultActivity uses: the interstitial
 * listener with the callbacks the app overrides. Nothing is ever shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** errorCode is InterstitialAd.ERROR_CODE_NO_FILL: the stand-in never has an ad. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
