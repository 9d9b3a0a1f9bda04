/*
 * Stand-in for the Google Mobile Ads SDK, which this machine's registries do not serve: only the
 * members that the app calls, with plain behaviour and no network.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The area that shows an ad's media content. */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
