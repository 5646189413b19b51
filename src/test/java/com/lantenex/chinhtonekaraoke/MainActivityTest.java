/*
 * Drives MainActivity under Robolectric and checks its tabs, search field, result pages and
 * favourites list. Each test starts from a freshly set-up activity. showTab selects a
 * bottom-navigation item and idles the main looper so the fragment change has run before the
 * assertions. Web tabs are checked by the last URL their WebView loaded, and song openings by the
 * next intent Robolectric recorded.
 */
package com.lantenex.chinhtonekaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lantenex.chinhtonekaraoke.data.Config;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.lantenex.chinhtonekaraoke.models.Song;
import com.lantenex.chinhtonekaraoke.ui.dashboard.DashboardFragment;
import com.lantenex.chinhtonekaraoke.ui.home.HomeFragment;
import com.lantenex.chinhtonekaraoke.ui.notifications.NotificationsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its views and first page
        // load exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void showTab(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        shadowOf(activity.getMainLooper()).idle();
    }

    private Object shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private WebView page() {
        return activity.findViewById(R.id.webViewSearch);
    }

    private void assertOpensSong(String id) {
        // getNextStartedActivity hands out each recorded intent once, so two calls in one test
        // check two separate launches in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }

    @Test
    public void startsOnSearchTabAndSwitchesTabs() {
        assertEquals("Search", title());
        assertTrue(shownFragment() instanceof HomeFragment);
        assertEquals(Config.LINK_URL + "search-lantenex.html", shadowOf(page()).getLastLoadedUrl());
        assertTrue(((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildAt(0) instanceof MaxAdView);

        showTab(R.id.navigation_dashboard);
        assertEquals("Recommended", title());
        assertTrue(shownFragment() instanceof DashboardFragment);
        // Both web tabs use a WebView with the same id, so page() finds the one on the tab now
        // shown.
        assertEquals(Config.LINK_URL + "trangchu", shadowOf(page()).getLastLoadedUrl());

        showTab(R.id.navigation_notifications);
        assertEquals("Favourites", title());
        assertTrue(shownFragment() instanceof NotificationsFragment);
    }

    @Test
    public void searchLoadsQueryOnlyWhenNotEmpty() {
        EditText field = activity.findViewById(R.id.editTextSearch);
        // A blank query is ignored: the search page from start-up stays the last URL loaded.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Config.LINK_URL + "search-lantenex.html", shadowOf(page()).getLastLoadedUrl());

        field.setText("con mua ngang qua");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query follows search_query= with its spaces as '+', and the loading indicator is
        // expected to show while results load.
        assertEquals(Config.LINK_URL + "timkiem?search_query=con+mua+ngang+qua", shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void closeButtonShowsWithFocusAndClearsField() {
        EditText field = activity.findViewById(R.id.editTextSearch);
        View close = activity.findViewById(R.id.ibtnCloseEdit);
        field.getViewRootImpl().touchModeChanged(true); // the user touches the screen
        shadowOf(activity.getMainLooper()).idle();
        field.setText("abc");
        field.requestFocus();
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void resultPageOpensSongFromEitherWebTab() {
        // isFirstTime is static and outlives a single test, so it is set here; opening a song is
        // expected to pass the first-time check and clear it.
        ShareUtils.isFirstTime = true;
        // The page's client is called directly with a result URL; the value of its v parameter is
        // the song id to open.
        shadowOf(page()).getWebViewClient().onPageFinished(page(), Config.LINK_URL + "result?v=abc123");
        assertOpensSong("abc123");
        assertFalse(ShareUtils.isFirstTime);

        showTab(R.id.navigation_dashboard);
        shadowOf(page()).getWebViewClient().onPageFinished(page(), Config.LINK_URL + "result?v=xyz");
        assertOpensSong("xyz");
    }

    @Test
    public void favouritesListSavedSongsAndOpenOne() {
        // A ShareUtils on the activity's context writes to the storage the favourites tab reads.
        ShareUtils shareUtils = new ShareUtils(activity);
        shareUtils.addSong(new Song("id1", "First song"));
        showTab(R.id.navigation_notifications);
        // The fragment's view is the ListView it built itself in onCreateView.
        ListView list = (ListView) ((NotificationsFragment) shownFragment()).getView();
        assertEquals(1, list.getCount());

        shareUtils.addSong(new Song("id2", "Second song"));
        // Pausing and resuming is expected to refresh the list with the song added meanwhile.
        controller.pause().resume();
        assertEquals(2, list.getCount());
        assertEquals("Second song", list.getItemAtPosition(1));

        // A click at position 1 with no child view reaches the item listener, which should start
        // the player at once.
        list.performItemClick(null, 1, 0);
        assertOpensSong("id2");
    }
}
