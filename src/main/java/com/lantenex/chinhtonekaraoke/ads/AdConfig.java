/*
 * Holds the AppLovin ad unit identifiers as static strings; the fragments pass the full-screen
 * recommend and search ids to MaxInterstitialAd.
 */
package com.lantenex.chinhtonekaraoke.ads;

public class AdConfig {
    public static String APPLOVIN_BANNER_RECOMMEND = "YOUR_APPLOVIN_BANNER_RECOMMEND_ID";
    public static String APPLOVIN_FULL_RECOMMEND = "YOUR_APPLOVIN_FULL_RECOMMEND_ID";

    public static String APPLOVIN_FULL_SEARCH = "YOUR_APPLOVIN_FULL_SEARCH_ID";

    public static String APPLOVIN_FULL_FAVORITE = "YOUR_APPLOVIN_FULL_FAVORITE_ID";

    public static String APPLOVIN_BANNER_SONG = "YOUR_APPLOVIN_BANNER_SONG_ID";
}
