// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): an interstitial that is never ready, so none is shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void loadAd() {
    }

    public void setListener(MaxAdListener listener) {
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
