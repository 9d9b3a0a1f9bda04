/*
 * Stand-in for the Google Mobile Ads SDK, which this machine's registries do not serve: only the
 * members that the app calls, with plain behaviour and no network.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An ad's image asset, such as its icon. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
