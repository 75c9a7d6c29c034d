// Stand-in for Google's ad SDK, which no registry here serves: a plain banner placeholder that
// shows a word where the ad would be, so that the layout inflates and ReceiveFragment's banner
// code runs. No ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }
}
