/*
 * Plays one song's video with adjustable key and speed, plus favorites, fullscreen and a banner
 * ad. onCreate reads the song id and loads two hidden web pages built from Config.LINK_URL: the
 * player page supplies the title, and the watch page's title gives the video file name, which
 * playVideo turns into a stream URL for initPlayer. The seek bars, step buttons and fullscreen
 * stay disabled until then. Speed and pitch are kept in fields so a rebuilt player gets them
 * again, and the lifecycle methods save the position, release the player and recreate it on
 * resume.
 */
package com.lantenex.chinhtonekaraoke;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lantenex.chinhtonekaraoke.ads.AdConfig;
import com.lantenex.chinhtonekaraoke.data.Config;
import com.lantenex.chinhtonekaraoke.data.ShareUtils;
import com.lantenex.chinhtonekaraoke.models.Song;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    ExoPlayer simpleExoPlayer;
    PlayerView playerView;
    TextView textViewTitle, textViewTone, textViewTocDo;
    SeekBar seekBarTone, seekBarTocDo;
    ImageButton imageButtonBack, imageButtonReload;
    ImageView imgFavorite;
    private ImageView imgUpTone, imgDownTone, imgUpTocdo, imgDownTocdo;
    private ImageView imgFullscreen;

    /**
     * currentTime and startItemIndex hold the position saved in onPause so onResume can seek back
     * to it after the player was released.
     */
    private long currentTime = 0;
    private String pageTitle = "";
    private String id = "";
    private String title = "";
    private String urlPlayVideo = "";
    private WebView wvGetVideo;
    private WebView wvGetVideo2;
    private boolean isFullscreen = false;
    /**
     * speed and pitchSong hold the last values set by the seek bars; 1 means normal speed and the
     * original key.
     */
    private float speed = 1;
    private float pitchSong = 1;
    private View viewBackgroundPlayer;
    private ProgressBar loadingVideo;
    private Toolbar toolbar;
    private int startItemIndex = 0;
    private ShareUtils shareUtils;
    /**
     * The player view's layout params as captured in initViews, put back when leaving fullscreen.
     */
    private ConstraintLayout.LayoutParams paramsVideoView;
    private LinearLayout layoutAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Keeps the screen on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        shareUtils = new ShareUtils(this);

        initViews();

        Intent data = getIntent();
        // The song id goes into both page URLs, the favorite check and the Song saved as a
        // favorite.
        id = data.getStringExtra("id");

        // This first player has no media item; the one that plays is built later by initPlayer
        // once the URL is known.
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();

        // The controls stay off until playVideo enables them.
        seekBarTone.setEnabled(false);
        seekBarTocDo.setEnabled(false);
        imgFullscreen.setEnabled(false);

        imgUpTone.setEnabled(false);
        imgDownTone.setEnabled(false);
        imgUpTocdo.setEnabled(false);
        imgDownTocdo.setEnabled(false);

        wvGetVideo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // Once the player page has loaded, its title becomes the song title shown and
                // saved with a favorite; both bars are reset to neutral, 6 for key and 10 for
                // speed.
                title = wvGetVideo.getTitle();
                textViewTitle.setText("LanteNex - " + title);
                textViewTitle.setSelected(true);
                seekBarTone.setProgress(6);
                seekBarTocDo.setProgress(10);
            }
        });
        wvGetVideo.loadUrl(Config.LINK_URL + "player?v=" + id);
        wvGetVideo.getSettings().setJavaScriptEnabled(true);

        seekBarTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 6 is the original key; the pitch ratio is 2^(steps / 12)
                float tone = progress;
                // _tone is only the displayed value, half the step count: progress 8 gives steps
                // 2, pitch 2^(2/12) ≈ 1.122 and text "+1.0"; progress 0 gives steps -6, pitch
                // 2^(-0.5) ≈ 0.707 and text "-3.0".
                float _tone = tone - 6;
                _tone = _tone / 2;
                tone = tone - 6;
                tone = tone * (float) Math.log(2);
                float pitch = (float) Math.exp(tone / 12);
                pitchSong = pitch;

                textViewTone.setText(_tone + "");
                if (_tone > 0)
                    textViewTone.setText("+" + _tone);
                // The current speed is passed along so a key change does not reset the speed.
                PlaybackParameters newParameters = new PlaybackParameters(speed, pitch);
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlaybackParameters(newParameters);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarTocDo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step is 2% of normal speed around the centre 10: progress 10 gives 1.0, 20
                // gives 1.2, 0 gives 0.8 and 13 gives 1.06.
                int progressValue = (progress - 10) * 2;
                float _speed = (float) (1 + progressValue * 0.01);
                // Stored so onResume can reapply it to a new player; setPlaybackSpeed changes only
                // the speed and leaves the pitch as set.
                speed = _speed;
                textViewTocDo.setText(_speed + "");
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlaybackSpeed(_speed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The stream URL comes from the second page load, while the title comes from the first.
        getYoutubeDownloadUrl(genLink("https://www.yintnbe.cim/watch?v=") + id);
        updateData();
    }

    private void initBannerAd() {
        // Clearing first keeps only one banner in the ad layout.
        layoutAds.removeAllViews();
        final MaxAdView maxAdView = new MaxAdView(AdConfig.APPLOVIN_BANNER_SONG, this);
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx));
        layoutAds.addView(maxAdView);
        maxAdView.loadAd();
    }

    // Reverses the letter substitution used to mask the link
    private String genLink(String link) {
        link = link.replace("i", "o");
        link = link.replace("n", "u");
        return link;
    }

    private void getYoutubeDownloadUrl(String youtubeLink) {
        // A new client is installed on each call, so a reload replaces the earlier callback.
        wvGetVideo2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                pageTitle = wvGetVideo2.getTitle();
                // Only the part of the page title before the first "?" is kept: a title "abc?x=1"
                // yields "abc", so the stream becomes Config.LINK_URL + "video/abc.mp4".
                String resultTitle = pageTitle.split("\\?")[0];
                textViewTitle.setSelected(true);
                seekBarTone.setProgress(6);
                seekBarTocDo.setProgress(10);
                final String urlPlay = Config.LINK_URL + "video/" + resultTitle + ".mp4";
                playVideo(urlPlay);
            }
        });
        // The page loaded is built from Config.LINK_URL and the song id.
        wvGetVideo2.loadUrl(Config.LINK_URL + "watch?v=" + id);
        wvGetVideo2.getSettings().setJavaScriptEnabled(true);
    }

    private void playVideo(final String url) {
        // The URL is stored first because initPlayer reads it from the field; then the spinner is
        // hidden and the controls unlocked.
        urlPlayVideo = url;
        initPlayer();
        loadingVideo.setVisibility(View.GONE);
        seekBarTone.setEnabled(true);
        seekBarTocDo.setEnabled(true);
        imgFullscreen.setEnabled(true);

        imgUpTone.setEnabled(true);
        imgDownTone.setEnabled(true);
        imgUpTocdo.setEnabled(true);
        imgDownTocdo.setEnabled(true);
    }

    /**
     * Binds every view and click listener; it must run before onCreate touches the seek bars and
     * web views, and it also starts the banner load.
     */
    public void initViews() {
        viewBackgroundPlayer = findViewById(R.id.bg_player_fullscreen);
        viewBackgroundPlayer.setVisibility(View.GONE);
        loadingVideo = findViewById(R.id.progress_video);
        loadingVideo.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        imageButtonBack = findViewById(R.id.ibtBack);
        imageButtonBack.setOnClickListener(this);
        imageButtonReload = findViewById(R.id.imageButtonReload);
        imageButtonReload.setOnClickListener(this);
        imgFavorite = findViewById(R.id.imageButtonHeart);
        imgFavorite.setOnClickListener(this);
        playerView = findViewById(R.id.playerView);
        textViewTitle = findViewById(R.id.tvTitle);
        textViewTone = findViewById(R.id.textViewTone);
        textViewTocDo = findViewById(R.id.textViewTocDo);
        seekBarTone = findViewById(R.id.seekBarTone);
        seekBarTone.setEnabled(false);
        seekBarTocDo = findViewById(R.id.seekBarTocDo);
        seekBarTocDo.setEnabled(false);
        wvGetVideo = findViewById(R.id.wvGetVideo);
        wvGetVideo2 = findViewById(R.id.wvGetVideo2);
        imgUpTone = findViewById(R.id.img_up_tone);
        imgUpTone.setOnClickListener(this);
        imgDownTone = findViewById(R.id.img_down_tone);
        imgDownTone.setOnClickListener(this);
        imgUpTocdo = findViewById(R.id.img_up_tocdo);
        imgUpTocdo.setOnClickListener(this);
        imgDownTocdo = findViewById(R.id.img_down_tocdo);
        imgDownTocdo.setOnClickListener(this);
        imgFullscreen = findViewById(R.id.img_fullscreen);
        imgFullscreen.setOnClickListener(this);
        imgFullscreen.setEnabled(false);
        layoutAds = findViewById(R.id.layout_ads);

        // Captured before any fullscreen change, for setFullScreen to restore.
        paramsVideoView = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        initBannerAd();
    }

    private void updateData() {

        // The heart icon shows whether shareUtils already holds this id.
        if (shareUtils.checkId(id)) {
            imgFavorite.setImageResource(R.drawable.ic_heart);

        } else {
            imgFavorite.setImageResource(R.drawable.ic_not_favorite);

        }
    }

    @Override
    public void onClick(View view) {
        if (view == imageButtonBack) {
            finish();
        } else if (view == imgFavorite) {
            // Toggling is skipped for an empty id; the stored Song carries the title from the
            // player page, which is still empty if that page has not finished.
            if (!id.isEmpty()) {
                Song song = new Song(id, title);
                if (shareUtils.checkId(song.getId())) {
                    shareUtils.removeSong(song);
                } else {
                    shareUtils.addSong(song);
                }
                updateData();
            }
        } else if (view == imageButtonReload) {
            // Reload resets key and speed to neutral, then loads both pages again, so playVideo
            // rebuilds the player from a fresh URL.
            seekBarTone.setProgress(6);
            seekBarTocDo.setProgress(10);
            wvGetVideo.loadUrl(Config.LINK_URL + "player?v=" + id);
            getYoutubeDownloadUrl(genLink("https://www.yintnbe.cim/watch?v=") + id);

        } else if (view == imgUpTone) {
            int currentProgress = seekBarTone.getProgress();
            // The step buttons move one notch and stop at 0 and 12 for key and 0 and 20 for speed;
            // setProgress fires the bar's listener, which applies the change.
            if (currentProgress < 12) {
                seekBarTone.setProgress(currentProgress + 1);
            }
        } else if (view == imgDownTone) {
            int currentProgress = seekBarTone.getProgress();
            if (currentProgress > 0) {
                seekBarTone.setProgress(currentProgress - 1);
            }
        } else if (view == imgUpTocdo) {
            int currentProgress = seekBarTocDo.getProgress();
            if (currentProgress < 20) {
                seekBarTocDo.setProgress(currentProgress + 1);
            }
        } else if (view == imgDownTocdo) {
            int currentProgress = seekBarTocDo.getProgress();
            if (currentProgress > 0) {
                seekBarTocDo.setProgress(currentProgress - 1);
            }
        } else if (view == imgFullscreen) {
            if (!isFullscreen) {
                // Only the orientation is requested here; the layout switch happens in
                // onConfigurationChanged when the new orientation arrives.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back returns to portrait instead of closing the screen.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape means fullscreen and any other orientation means the normal layout, so
        // isFullscreen follows the device orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        } else {
            setFullScreen(false);
        }
    }

    private void setFullScreen(Boolean fullscreen) {
        isFullscreen = fullscreen;
        if (isFullscreen) {
            viewBackgroundPlayer.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);

            // The player fills its parent, the toolbar is hidden and the window is set fullscreen.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
            params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            imgFullscreen.setImageResource(R.drawable.ic_exit_fullscreen);

        } else {
            toolbar.setVisibility(View.VISIBLE);
            viewBackgroundPlayer.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
            // MATCH_CONSTRAINT with a 16:9 ratio lets the constraints set the width and derive the
            // height from it; paramsVideoView from initViews is applied afterwards.
            params.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            params.leftMargin = 0;
            params.dimensionRatio = "16:9";
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            playerView.setLayoutParams(paramsVideoView);
            imgFullscreen.setImageResource(R.drawable.ic_fullscreen);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate finds the player built there and only plays and seeks;
        // after onPause has released it, the else branch rebuilds it, reapplies speed and pitch
        // and seeks to the saved position.
        if (playerView != null && simpleExoPlayer != null) {
            simpleExoPlayer.play();
            simpleExoPlayer.seekTo(startItemIndex, currentTime);
        } else {
            initPlayer();
            PlaybackParameters newParameters = new PlaybackParameters(speed, pitchSong);
            simpleExoPlayer.setPlaybackParameters(newParameters);
            simpleExoPlayer.seekTo(startItemIndex, currentTime);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerView != null && simpleExoPlayer != null) {
            // Position and item index are read before releasePlayer discards the player.
            currentTime = simpleExoPlayer.getContentPosition();
            startItemIndex = simpleExoPlayer.getCurrentMediaItemIndex();
            playerView.onPause();
        }
        releasePlayer();
    }

    @Override
    public void onStop() {
        // releasePlayer does nothing here if onPause already cleared the field.
        super.onStop();
        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player if onPause or onStop has not already cleared it.
        releasePlayer();
    }

    protected void initPlayer() {
        // Any existing player is released so only one exists at a time; the new one is bound to
        // the view, given the single item from urlPlayVideo, prepared and started. Speed and pitch
        // are not set here.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(simpleExoPlayer);
        MediaItem mediaItem = MediaItem.fromUri(urlPlayVideo);
        simpleExoPlayer.addMediaItem(mediaItem);
        simpleExoPlayer.prepare();
        simpleExoPlayer.play();

    }


    protected void releasePlayer() {
        // Nulling the field marks the player as gone, which onResume and onPause check before
        // using it.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }
}
