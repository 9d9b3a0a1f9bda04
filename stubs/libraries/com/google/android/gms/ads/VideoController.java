/*
 * Stand-in for the Google Mobile Ads SDK, which this machine's registries do not serve: only the
 * members that the app calls, with plain behaviour and no network.
 */
package com.google.android.gms.ads;

/** The plain ads carry no video. */
public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
