/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad service is not rebuilt. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The banner: a loaded request shows the plain word "Ad". */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        // The layout names no ad unit.
        return null;
    }

    /**
     * Sets text at once; the SDK loads ads asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
