/*
 * Lets the user search songs: text typed in the search box is encoded into a "timkiem" URL under
 * Config.LINK_URL and loaded into a WebView that starts on a fixed page. When a finished page's
 * URL contains "result" and "=" but is not a search URL, the value after the first "=" is taken as
 * a song id, and a PlayerActivity intent for it goes to showAds. showAds uses the ShareUtils
 * counter and the shared first-time flag to decide whether an AppLovin MAX interstitial is shown
 * before the player starts. The close button clears the box and is visible only while the box has
 * focus.
 */
package com.lantenex.chinhtonekaraoke.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class HomeFragment extends Fragment implements View.OnClickListener {


    /**
     * Kept after the first onCreateView so the page, search box and ad survive view recreation;
     * all setup below runs once per fragment instance.
     */
    private View rootView = null;

    private WebView webViewSearch;

    private ProgressBar loading;

    private EditText editTextSearch;

    private ImageButton ibtnCloseEdit;

    private ShareUtils shareUtils;

    private MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive interstitial load failures; it sets the retry delay and is reset when a
     * load succeeds.
     */
    private int retryAttempt;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fresh interstitial, replacing any earlier one, and starts loading it; a listener
     * is attached only in showAds.
     */
    private void initInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(AdConfig.APPLOVIN_FULL_SEARCH, requireActivity());
        interstitialAd.loadAd();
    }

    private void showAds(final Intent intent) {
        // isShowAd is evaluated first, so the counter advances on every call. Starting from a
        // stored 0, with the first-time flag already cleared, calls one to three open the player
        // directly and the fourth tries an ad.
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

                        HomeFragment.openActivity(HomeFragment.this, intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        // Interstitial ad failed to load
                        // Retry with exponentially higher delays, capped at 64 seconds

                        retryAttempt++;
                        // After one failure the wait is 2 s, after two it is 4 s, and after five
                        // it is 32 s.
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

                        HomeFragment.openActivity(HomeFragment.this, intent);
                    }
                });

                // If no ad is loaded, a new one starts loading for next time and the player opens
                // without waiting.
                if (interstitialAd.isReady()) {
                    interstitialAd.showAd();
                } else {
                    initInterstitialAd();
                    HomeFragment.openActivity(HomeFragment.this, intent);
                }
            }

        } else {
            HomeFragment.openActivity(HomeFragment.this, intent);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            shareUtils = new ShareUtils(getContext());

            editTextSearch = rootView.findViewById(R.id.editTextSearch);
            loading = rootView.findViewById(R.id.loading);
            // The spinner is shown only while a typed search loads, not for the first page.
            loading.setVisibility(View.GONE);
            ibtnCloseEdit = rootView.findViewById(R.id.ibtnCloseEdit);
            ibtnCloseEdit.setOnClickListener(this);
            ibtnCloseEdit.setVisibility(View.GONE);
            webViewSearch = rootView.findViewById(R.id.webViewSearch);
            webViewSearch.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning the default lets the WebView follow links itself instead of
                    // handing them to another app.
                    return super.shouldOverrideUrlLoading(view, request);
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    loading.setVisibility(View.GONE);

                    // Pages under the timkiem path never open the player. Elsewhere, for
                    // "…result?id=abc&x=1" the id is "abc", the text between the first "=" and the
                    // next "&".
                    if (url.contains("result") && url.contains("=") && !url.startsWith(Config.LINK_URL + "timkiem")) {
                        String id = url.split("=")[1].split("&")[0];
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("id", id);

                        showAds(intent);
                    }
                }


            });

            webViewSearch.getSettings().setJavaScriptEnabled(true);
            String urlSearch = Config.LINK_URL + "search-lantenex.html";
            webViewSearch.loadUrl(urlSearch);

            editTextSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Non-empty text runs the search and consumes the action; empty text only
                    // dismisses the keyboard and returns false, so the action is not consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!editTextSearch.getText().toString().trim().isEmpty()) {
                            searchSong();
                            return true;
                        } else {
                            hideKeyboard();
                            editTextSearch.clearFocus();
                        }
                    }
                    return false;
                }
            });

            // The close button follows focus, so clearing focus anywhere also hides it.
            editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ibtnCloseEdit.setVisibility(View.VISIBLE);
                    } else {
                        ibtnCloseEdit.setVisibility(View.GONE);
                    }
                }
            });

            initInterstitialAd();
        }
        return rootView;
    }

    private void searchSong() {
        String s = editTextSearch.getText().toString().trim();
        // Spaces are left out of the encoding and then turned into +, so "a b&c" becomes
        // "a+b%26c"; the replace on the next line then finds no spaces.
        s = Uri.encode(s, " ").replace(" ", "+");
        String urlSearch = Config.LINK_URL + "timkiem?search_query=" + s.replace(" ", "+");
        webViewSearch.loadUrl(urlSearch);

        // onPageFinished hides the spinner again.
        loading.setVisibility(View.VISIBLE);
        hideKeyboard();
        editTextSearch.clearFocus();
    }

    private void hideKeyboard() {
        // Uses getActivity(), so it must run only while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener.
        if (v == ibtnCloseEdit) {
            editTextSearch.setText("");
            editTextSearch.clearFocus();
            hideKeyboard();
        }
    }

    /**
     * Logs the call, then starts the intent from the given fragment; a null intent is skipped.
     */
    public static void openActivity(HomeFragment context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lantenex/chinhtonekaraoke/ui/home/HomeFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
