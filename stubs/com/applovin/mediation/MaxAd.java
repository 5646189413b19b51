// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): an ad, of which none is ever loaded.
package com.applovin.mediation;

public interface MaxAd {
}
