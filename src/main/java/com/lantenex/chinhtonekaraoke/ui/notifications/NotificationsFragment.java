/*
 * Lists the saved favourite songs by title and opens the player for the tapped one. onCreateView
 * builds the list and adapter, preloads an interstitial and fills the list through getData, which
 * can be called again to refresh it. A tap puts the song id into a PlayerActivity intent and hands
 * it to showAds. showAds starts that intent either at once or after a shown interstitial closes.
 */
package com.lantenex.chinhtonekaraoke.ui.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lantenex.chinhtonekaraoke.PlayerActivity;
import com.lantenex.chinhtonekaraoke.ads.AdConfig;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.lantenex.chinhtonekaraoke.models.Song;

import java.util.ArrayList;

public class NotificationsFragment extends Fragment {

    /**
     * Holds songs in the same order as the adapter's titles, so a list position indexes straight
     * into it; getData replaces it as a whole.
     */
    private ArrayList<Song> listSong = new ArrayList<>();

    private ArrayAdapter<String> adapter;

    private ShareUtils shareUtils;

    private MaxInterstitialAd interstitialAd;

    public static NotificationsFragment newInstance() {
        Bundle args = new Bundle();
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fresh interstitial and starts loading it; any previous instance is dropped.
     */
    private void initInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(AdConfig.APPLOVIN_FULL_FAVORITE, requireActivity());
        interstitialAd.loadAd();
    }

    private void showAds(final Intent intent) {
        // isShowAd() sits left of ||, so it runs on every tap and advances its count even when the
        // first-time flag alone would pass.
        if (shareUtils.isShowAd() || ShareUtils.isFirstTime) {
            ShareUtils.isFirstTime = false;
            // An ad that is not ready is not waited for: a new one is loaded for next time and the
            // player opens right away.
            if (interstitialAd.isReady()) {
                interstitialAd.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        interstitialAd.loadAd();
                        startActivity(intent);
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        interstitialAd.loadAd();
                        startActivity(intent);
                    }
                });
                interstitialAd.showAd();
                // Returning here leaves startActivity to the listener, so the player opens only
                // after the ad is hidden or fails to display.
                return;
            }
            initInterstitialAd();
        }
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shareUtils = new ShareUtils(getContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("id", listSong.get(position).getId());
                showAds(intent);
            }
        });
        initInterstitialAd();
        getData();
        return listView;
    }

    public void getData() {
        // Before onCreateView has built the adapter there is nothing to fill, so an early call
        // does nothing.
        if (adapter == null) {
            return;
        }
        listSong = shareUtils.getListSong();
        adapter.clear();
        for (Song song : listSong) {
            adapter.add(song.getTitle());
        }
    }
}
