/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not rebuilt. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's full-screen ads share: results come later on the main thread, and show acts
 * as if the viewer closed the ad at once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores activity; the SDK shows the ad over it.
     */
    public void show(Activity activity) {
        post(callback::onAdShowedFullScreenContent);
        post(callback::onAdDismissedFullScreenContent);
    }
}
