// Stand-in for Google Mobile Ads' banner view, which no registry here serves. It reaches no ad
// service: loadAd only keeps the request, and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    /** The request of the last loadAd call, or null before any. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
