// Stand-in for Google's ad SDK, which no registry here serves: a plain banner placeholder that
// shows a word where the ad would be, so that the layout inflates and ReceiveFragment's banner
// code runs. No ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    public void setAdListener(AdListener adListener) {
        // No ad is fetched, so there is nothing to tell the listener.
    }
}
