/*
 * Stand-in for the Google Mobile Ads SDK, which this machine's registries do not serve: only the
 * members that the app calls, with plain behaviour and no network.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
