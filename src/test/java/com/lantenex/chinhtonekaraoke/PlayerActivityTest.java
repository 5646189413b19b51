/*
 * Exercises PlayerActivity under Robolectric, opened with song id abc. start finishes its two
 * WebViews by hand. The player page gets the entry 'Hello song', which becomes the title, and the
 * watch page 'clip42?x=1', whose part before '?' names the video file. The tests then check the
 * player, the tone and speed controls, the heart, reload and fullscreen through the views and the
 * ExoPlayer the PlayerView holds.
 */
package com.lantenex.chinhtonekaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lantenex.chinhtonekaraoke.data.Config;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;

    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("id", "abc");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        finishLoading(R.id.wvGetVideo, "Hello song");
        finishLoading(R.id.wvGetVideo2, "clip42?x=1");
    }

    private void finishLoading(int id, String pageTitle) {
        WebView page = activity.findViewById(id);
        // The entry is pushed before onPageFinished is called, so the page already holds it when
        // the activity's client reacts; the URL passed is the one the activity itself loaded.
        shadowOf(page).pushEntryToHistory(pageTitle);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    }

    private Player player() {
        return ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private SeekBar seekBar(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int shownDrawable(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheVideoNamedByTheWatchPage() {
        assertEquals(Config.LINK_URL + "player?v=abc", shadowOf((WebView) activity.findViewById(R.id.wvGetVideo)).getLastLoadedUrl());
        assertEquals(Config.LINK_URL + "watch?v=abc", shadowOf((WebView) activity.findViewById(R.id.wvGetVideo2)).getLastLoadedUrl());
        // Worked case: the toolbar shows 'LanteNex - ' plus the player entry, and the video is
        // LINK_URL + 'video/' + 'clip42' + '.mp4', the watch entry cut before '?'.
        assertEquals("LanteNex - Hello song", text(R.id.tvTitle));
        assertEquals(Config.LINK_URL + "video/clip42.mp4", player().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_video).getVisibility());
        assertTrue(seekBar(R.id.seekBarTone).isEnabled());
        assertTrue(activity.findViewById(R.id.img_fullscreen).isEnabled());

        // Finishing the player page again while paused must keep the video and its position
        // instead of starting over.
        player().seekTo(5000);
        seekBar(R.id.seekBarTone).setProgress(8);
        controller.pause();
        finishLoading(R.id.wvGetVideo, "Hello song");
        controller.resume();
        assertEquals(5000, player().getContentPosition());
        assertEquals(Config.LINK_URL + "video/clip42.mp4", player().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void toneAndSpeedSetThePlayer() {
        // Speed is 0.8 plus 0.02 per bar step: 15 gives 1.1, and one step down, 14, gives 1.08.
        // Tone starts at 6; three steps up make 9, shown as (9 - 6) × 0.5 = +1.5, while the pitch
        // moves 3 semitones, 2^(3/12).
        seekBar(R.id.seekBarTocDo).setProgress(15);
        click(R.id.img_up_tone);
        click(R.id.img_up_tone);
        click(R.id.img_up_tone);
        assertEquals("+1.5", text(R.id.textViewTone));
        assertEquals(1.1f, player().getPlaybackParameters().speed, 1e-5);
        assertEquals((float) Math.pow(2, 3 / 12.0), player().getPlaybackParameters().pitch, 1e-5);

        click(R.id.img_down_tocdo);
        assertEquals(1.08f, player().getPlaybackParameters().speed, 1e-5);
        // Progress 2 is 4 steps below 6: shown as -2.0 and pitched 2^(-4/12).
        seekBar(R.id.seekBarTone).setProgress(2);
        assertEquals("-2.0", text(R.id.textViewTone));
        assertEquals((float) Math.pow(2, -4 / 12.0), player().getPlaybackParameters().pitch, 1e-5);
    }

    @Test
    public void toneAndSpeedButtonsStopAtTheirEnds() {
        // 12 is the tone bar's top and 0 the speed bar's bottom; the buttons must not pass them,
        // and speed 0 means 0.8.
        seekBar(R.id.seekBarTone).setProgress(12);
        seekBar(R.id.seekBarTocDo).setProgress(0);
        click(R.id.img_up_tone);
        click(R.id.img_down_tocdo);
        assertEquals(12, seekBar(R.id.seekBarTone).getProgress());
        assertEquals(0, seekBar(R.id.seekBarTocDo).getProgress());
        assertEquals(0.8f, player().getPlaybackParameters().speed, 1e-5);
    }

    @Test
    public void heartSavesAndRemovesTheSong() {
        ShareUtils shareUtils = new ShareUtils(activity);
        // The song is saved under the page title alone, without the toolbar's prefix.
        click(R.id.imageButtonHeart);
        assertEquals("Hello song", shareUtils.getListSong().get(0).getTitle());
        assertEquals(R.drawable.ic_heart, shownDrawable(R.id.imageButtonHeart));

        click(R.id.imageButtonHeart);
        assertTrue(shareUtils.getListSong().isEmpty());
        assertEquals(R.drawable.ic_not_favorite, shownDrawable(R.id.imageButtonHeart));
    }

    @Test
    public void reloadResetsAndLoadsBothPagesAgain() {
        seekBar(R.id.seekBarTone).setProgress(9);
        seekBar(R.id.seekBarTocDo).setProgress(3);
        WebView page = activity.findViewById(R.id.wvGetVideo);
        WebView watch = activity.findViewById(R.id.wvGetVideo2);
        // Blanking both pages first means the URLs asserted below can only come from the reload.
        page.loadUrl("about:blank");
        watch.loadUrl("about:blank");

        click(R.id.imageButtonReload);
        // Reload puts tone back to 6 and speed to 10, which is 1.0.
        assertEquals(6, seekBar(R.id.seekBarTone).getProgress());
        assertEquals(10, seekBar(R.id.seekBarTocDo).getProgress());
        assertEquals(Config.LINK_URL + "player?v=abc", shadowOf(page).getLastLoadedUrl());
        assertEquals(Config.LINK_URL + "watch?v=abc", shadowOf(watch).getLastLoadedUrl());
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBackReturns() {
        click(R.id.img_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // turn applies the landscape configuration that was requested, so the layout reacts as
        // after a real rotation.
        turn("+land");
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(R.id.playerView).getLayoutParams().height);
        assertEquals(R.drawable.ic_exit_fullscreen, shownDrawable(R.id.img_fullscreen));

        // In fullscreen, back leaves fullscreen and asks for portrait instead of closing; ibtBack
        // then closes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turn("+port");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(R.drawable.ic_fullscreen, shownDrawable(R.id.img_fullscreen));

        click(R.id.ibtBack);
        assertTrue(activity.isFinishing());
    }

    private void turn(String qualifiers) {
        // Changes the device qualifiers, then passes the resulting configuration to the activity
        // through the controller.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration configuration = activity.getResources().getConfiguration();
        controller.configurationChange(configuration);
    }
}
