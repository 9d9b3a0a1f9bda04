/*
 * Stand-in for the Google Mobile Ads SDK, which this machine's registries do not serve: only the
 * members that the app calls, with plain behaviour and no network.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
