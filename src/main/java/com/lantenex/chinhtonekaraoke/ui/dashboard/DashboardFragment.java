/*
 * Loads a page under Config.LINK_URL into a WebView, and when a finished page has "result" and "="
 * in its URL, launches PlayerActivity with the song id taken from that URL. Each launch goes
 * through showAds, which uses the persisted counter in ShareUtils and its process-wide first-time
 * flag to decide whether an AppLovin MAX interstitial comes first. When an ad is shown, the
 * activity starts from the listener once the ad is hidden or fails to display. The interstitial is
 * created and starts loading when the view is first built, and it is replaced whenever it is not
 * ready at show time.
 */
package com.lantenex.chinhtonekaraoke.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lantenex.chinhtonekaraoke.PlayerActivity;
import com.lantenex.chinhtonekaraoke.R;
import com.lantenex.chinhtonekaraoke.ads.AdConfig;
import com.lantenex.chinhtonekaraoke.data.Config;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.safedk.android.utils.Logger;

import java.util.concurrent.TimeUnit;

public class DashboardFragment extends Fragment {


    /**
     * Cached so that later onCreateView calls return the same view with its loaded page and ad;
     * the setup runs only once per fragment instance.
     */
    private View rootView = null;

    private WebView webViewSearch;

    private ProgressBar loading;

    private ShareUtils shareUtils;

    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures; it sets the retry delay and is reset to zero when a load
     * succeeds.
     */
    private int retryAttempt;

    public static DashboardFragment newInstance() {
        Bundle args = new Bundle();


        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces any previous instance. The new one has no listener until showAds sets one, so load
     * callbacks that arrive before that are not handled here.
     */
    private void initInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(AdConfig.APPLOVIN_FULL_RECOMMEND, requireActivity());
        interstitialAd.loadAd();
    }

    private void showAds(final Intent intent) {
        // isShowAd sits to the left of ||, so the counter advances on every call, even while
        // isFirstTime already makes the condition true.
        if (shareUtils.isShowAd() || ShareUtils.isFirstTime) {
            ShareUtils.isFirstTime = false;
            if (interstitialAd != null) {
                interstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        // Interstitial ad is ready to be shown
                        retryAttempt = 0;
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        // Interstitial ad is hidden. Pre-load the next ad
                        interstitialAd.loadAd();

                        DashboardFragment.openActivity(DashboardFragment.this, intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        // Interstitial ad failed to load
                        // Retry with exponentially higher delays, capped at 64 seconds

                        retryAttempt++;
                        // The delay is 2^min(6, n) seconds: the first failure waits 2 s, the third
                        // waits 8 s, and the sixth and later wait 64 s.
                        final long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                interstitialAd.loadAd();
                            }
                        }, delayMillis);
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        // Interstitial ad failed to display. Load the next ad and open the song
                        interstitialAd.loadAd();

                        DashboardFragment.openActivity(DashboardFragment.this, intent);
                    }
                });

                // When no ad is loaded yet, a fresh ad starts loading and the song opens at once
                // instead of waiting.
                if (interstitialAd.isReady()) {
                    interstitialAd.showAd();
                } else {
                    initInterstitialAd();
                    DashboardFragment.openActivity(DashboardFragment.this, intent);
                }
            } else {
                initInterstitialAd();
                DashboardFragment.openActivity(DashboardFragment.this, intent);
            }
        } else {
            DashboardFragment.openActivity(DashboardFragment.this, intent);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
            shareUtils = new ShareUtils(getContext());

            webViewSearch = rootView.findViewById(R.id.webViewSearch);
            loading = rootView.findViewById(R.id.progressBar);
            webViewSearch.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loading.setVisibility(View.GONE);

                    // For "…result?id=abc&x=1", splitting on "=" gives "abc&x", and splitting that
                    // on "&" gives "abc"; the id is whatever follows the first "=".
                    if (url.contains("result") && url.contains("=")) {
                        String id = url.split("=")[1].split("&")[0];
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("id", id);

                        showAds(intent);
                    }
                }
            });
            String urlSearch = Config.LINK_URL + "trangchu";
            webViewSearch.loadUrl(urlSearch);

            loading.setVisibility(View.VISIBLE);

            webViewSearch.getSettings().setJavaScriptEnabled(true);

            initInterstitialAd();
        }
        return rootView;
    }


    /**
     * Static helper that logs the call, then starts the intent from the given fragment; a null
     * intent is ignored.
     */
    public static void openActivity(DashboardFragment context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lantenex/chinhtonekaraoke/ui/dashboard/DashboardFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
