// Stand-in for Google Mobile Ads' banner view, which no registry here serves. It reaches no ad
// service: loadAd only keeps the request, pause and resume only mark the banner, destroy drops the
// request, and the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest lastRequest;
    private boolean paused;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        lastRequest = null;
    }

    /** The request of the last loadAd call, or null before any and after destroy. */
    public AdRequest getLastRequest() {
        return lastRequest;
    }

    /** True between pause and the next resume. */
    public boolean isPaused() {
        return paused;
    }
}
