/*
 * Runs the activity the manifest marks as launcher and prints its title, each bottom tab with the
 * shown one marked, and the search page's last URL.
 */
package com.lantenex.chinhtonekaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher activity under Robolectric and prints its screen as text; asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; its activity class is then
        // loaded by name and must extend Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling the main looper runs posted work, so the printed views show their settled state.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            // The checked menu item is the tab currently selected.
            System.out.println("Tab: " + tabs.getItem(i).getTitle() + (tabs.getItem(i).isChecked() ? " (shown)" : ""));
        }
        WebView page = activity.findViewById(R.id.webViewSearch);
        System.out.println("Page: " + shadowOf(page).getLastLoadedUrl());
    }
}
