// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt): the configuration it hands on holds nothing.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
