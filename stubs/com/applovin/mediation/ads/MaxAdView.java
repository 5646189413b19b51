// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): an empty banner slot that loads no ad.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

public class MaxAdView extends View {

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void loadAd() {
    }
}
