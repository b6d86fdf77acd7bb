/*
 * Stand-in for Google Mobile Ads' interstitial listener, an ad service that is not rebuilt here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
