// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): an ad error, of which none is ever reported.
package com.applovin.mediation;

public interface MaxError {
}
