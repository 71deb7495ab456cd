// Stand-in for Play services' banner AdView (com.google.android.gms.ads), which is not served here: an empty FrameLayout
// that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdRequest;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no ad server, so nothing is loaded. */
    public void loadAd(AdRequest request) {
    }
}
