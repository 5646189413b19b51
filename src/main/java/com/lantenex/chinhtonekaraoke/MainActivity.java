/*
 * Hosts the app's three bottom-navigation tabs and a banner ad. onCreate starts the ad SDK, then
 * initViews binds the views, creates one instance of each tab fragment and selects the home tab,
 * which runs onNavigationItemSelected to set the title and swap that fragment into the container.
 * The same fragment instances are reused on every tap, and onResume asks the notifications
 * fragment to reload its data when that tab is the one showing.
 */
package com.lantenex.chinhtonekaraoke;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenex.chinhtonekaraoke.ads.AdConfig;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.lantenex.chinhtonekaraoke.ui.dashboard.DashboardFragment;
import com.lantenex.chinhtonekaraoke.ui.home.HomeFragment;
import com.lantenex.chinhtonekaraoke.ui.notifications.NotificationsFragment;

/**
 * Listens to its own navigation bar; the listener is registered in initViews before the first item
 * is selected.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private TextView tvTitle;
    /**
     * Each tab fragment is created once in initViews and kept, so switching tabs reuses the same
     * instance instead of building a new one each time.
     */
    private HomeFragment homeFragment;
    private DashboardFragment dashboardFragment;
    private NotificationsFragment notificationsFragment;
    private BottomNavigationView navView;
    private ShareUtils shareUtils;
    private FrameLayout frameContainer;
    private LinearLayout layoutAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The mediation provider is set on the SDK instance before initialization; the completion
        // callback is empty, so nothing here waits for the SDK before the banner is requested in
        // initViews.
        AppLovinSdk.getInstance(MainActivity.this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(MainActivity.this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {}
        });
        shareUtils = new ShareUtils(this);
        initViews();
    }

    private void initViews() {
        navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(this);
        frameContainer = findViewById(R.id.nav_host_fragment);
        tvTitle = findViewById(R.id.tvTitle);
        homeFragment = HomeFragment.newInstance();
        dashboardFragment = DashboardFragment.newInstance();
        notificationsFragment = NotificationsFragment.newInstance();
        // Selecting the home item fires onNavigationItemSelected, so tvTitle and the fragments
        // must already be assigned above; this call is what shows the first tab.
        navView.setSelectedItemId(R.id.navigation_home);
        layoutAd = findViewById(R.id.layout_ads);
        initBannerAd();
    }

    private void initBannerAd() {
        // Clearing the container first keeps a single banner if this runs again.
        layoutAd.removeAllViews();
        final MaxAdView maxAdView = new MaxAdView(AdConfig.APPLOVIN_BANNER_RECOMMEND, this);
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx));
        layoutAd.addView(maxAdView);
        maxAdView.loadAd();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The title follows the tapped menu item's title, and is set even for an id not handled
        // below.
        tvTitle.setText(item.getTitle());

        switch (item.getItemId()) {
            case R.id.navigation_home:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                loadFragment(homeFragment);
                return true;
            case R.id.navigation_dashboard:
                if (dashboardFragment == null) {
                    dashboardFragment = DashboardFragment.newInstance();
                }
                loadFragment(dashboardFragment);
                return true;
            case R.id.navigation_notifications:
                if (notificationsFragment == null) {
                    notificationsFragment = NotificationsFragment.newInstance();
                }
                loadFragment(notificationsFragment);
                return true;
        }
        // An id not matched above falls back to the home tab; returning false tells the navigation
        // view not to mark that item as selected.
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
        }
        loadFragment(homeFragment);
        return false;
    }

    private void loadFragment(Fragment fragment) {
        // replace removes whatever fragment sits in the container and adds this one; commit
        // schedules the swap rather than running it at once.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_host_fragment, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the notifications tab refreshes on resume, and only if its fragment exists; the
        // other tabs are left as they were.
        if (navView.getSelectedItemId() == R.id.navigation_notifications && notificationsFragment != null) {
            notificationsFragment.getData();
        }
    }
}
