/*
 * Plays audio files bundled in the app's assets folder as a playlist, with play, pause, next,
 * previous, repeat-one and seeking, and shows banner and interstitial ads and a rating prompt.
 * onCreate binds the views and buttons, builds Track objects from the assets into the shared
 * PlayerController queue, and hands that queue to a PlaylistAdapter that calls back through
 * onItemToggled and onItemCleared. Each playTrack call attaches a fresh MediaPlayer in
 * PlayerController and starts a worker thread that runs this activity's run method to push the
 * position to the seek bar. The playlist position, the player and the queue live in static
 * PlayerController fields that the UI thread, the completion listener and the progress thread all
 * share. A pending skip may first show an interstitial; when it is dismissed,
 * PlayerController.lastPosition is played.
 */
package com.mellevia.do_it_now.main_cm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.IOException;
import java.util.List;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Activity that owns all the player views; it is its own ItemActionListener for the playlist
 * adapter and its own Runnable for the progress thread that playTrack starts.
 */
public class smara_techno_main_project_app extends AppCompatActivity implements ItemActionListener, Runnable {

    ImageView playButton, nextButton, previousButton,
            shareButton, repeatButton, rateButton;
    /**
     * While above zero, playTrack returns right after showing the panels and setTrackSelected
     * changes nothing.
     */
    int blockCount = 0;
    RecyclerView playlistView;
    PlaylistAdapter playlistAdapter;
    TextView positionText;
    SeekBar progressBar;
    LinearLayout progressLayout;
    /**
     * Flags toggled by taps on the playlist view itself, keyed by PlayerController.lastPosition
     * rather than by any tapped row.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    CardView playerCard;
    /**
     * Toggled by the repeat button; when true, the completion listener plays the same position
     * again instead of advancing.
     */
    private boolean repeatOne = false;
    private AdView bannerAd;
    /**
     * Holds the loaded ad; it is cleared when the ad is dismissed, fails to show or fails to load,
     * and loadInterstitialAd does nothing while it is set.
     */
    InterstitialAd interstitialAd;
    PhoneStateListener phoneListener;
    private TextView durationText;
    private boolean manualStop;
    /**
     * Set by next, previous and user-triggered item toggles; showInterstitialIfReady shows a
     * loaded ad only while this is true and clears it after showing, so one request shows at most
     * one ad.
     */
    boolean skipPending;
    LinearLayout controlPanel;
    boolean pausedByUser;

    public smara_techno_main_project_app() {
        new Runnable() {
            @Override
            public void run() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetPlayIcon();
                        }
                    });
                } else {
                    resetPlayIcon();
                }
            }
        };
    }

    /**
     * Switches the play button to the pause icon and asks for a banner ad through
     * tryShowAdBeforePlay.
     */
    private void resetPlayIcon() {
            playButton.setImageResource(DrawableIds.pauseIcon);
            tryShowAdBeforePlay(bannerAd);

    }

    /**
     * The flag is cleared right after show, so a second call for the same skip finds nothing
     * pending.
     */
    private void showInterstitialIfReady() {
        if (interstitialAd != null) {
            if (skipPending) {
                interstitialAd.show(this);
                skipPending = false;
            }
        } else if (PlayerController.canPlay(getString(StringIds.interstitialAdUnitId))) {
           // With no ad in hand this starts a load, under the same gate as onCreate; the current
           // request gets no ad, and a later skip may show one.
           loadInterstitialAd();
        }
    }
    /**
     * Marks every audio item whose name matches, ignoring case, the name at position as selected
     * (or unselected when selected is false), unselects every other audio item, then redraws the
     * whole list. For example, with names a.mp3, B.mp3, b.mp3 and position 1 set true, items 1 and
     * 2 become selected and item 0 unselected. NativeAd entries are skipped, and any exception,
     * such as a bad position or an ad at position, leaves the items as far as the loop got, with
     * no redraw.
     */
    private void setTrackSelected(int position, boolean selected) {
        try {
            if (blockCount > 0) return;
            for (int i = 0; i < PlayerController.queue.size(); i++) {
                if (isAudioItem(i)) {
                    if (((Track) PlayerController.queue.get(i)).getName().equalsIgnoreCase(((Track) PlayerController.queue.get(position)).getName())) {
                        if (selected) ((Track) PlayerController.queue.get(i)).setSelected(true);
                        else ((Track) PlayerController.queue.get(i)).setSelected(false);
                    } else {
                        ((Track) PlayerController.queue.get(i)).setSelected(false);
                    }
                }
            }
            playlistAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {}
    }

    /**
     * On API 21 and later, lets the window draw under the status bar, makes the status and
     * navigation bars transparent and sets the window background drawable; on older versions it
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(DrawableIds.windowBackground);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Only forwards to requestBannerAd, so a banner is requested from onCreate and from
     * resetPlayIcon.
     */
    private void tryShowAdBeforePlay(AdView bannerAd) {
        requestBannerAd(bannerAd);
    }

    /**
     * The interstitial check runs first, so an ad can open before the new track; once shown, its
     * callback stops playback, and its dismissal calls playTrack with
     * PlayerController.lastPosition. The panels are made visible before the blockCount check, so
     * they appear even when playback is held back.
     */
    public void playTrack(int position) {
        showInterstitialIfReadyOrSkip();
        String playerTitle = ((Track) PlayerController.queue.get(position)).getName().replaceAll("[0-9]", "").replaceFirst("[.][^.]+$", "");
        controlPanel.setVisibility(View.VISIBLE);
        playerCard.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        if (blockCount > 0) return;
        setTrackSelected(position, true);
        playerCard.setVisibility(View.VISIBLE);
        controlPanel.setVisibility(View.VISIBLE);
        // The current player is released before the new track is set up, and a new player is
        // created only when the field is null after that release.
        PlayerController.releasePlayer();
        if (PlayerController.mediaPlayer == null) PlayerController.mediaPlayer = new MediaPlayer();
        // Registered on each player this method sets up, so finishing a track starts the next one
        // through playTrack itself.
        PlayerController.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // Stays on the same index in repeat-one mode, otherwise advances and wraps:
                    // with five items, index 4 becomes 0 and index 2 becomes 3.
                    PlayerController.lastPosition = repeatOne ? PlayerController.lastPosition :
                            PlayerController.lastPosition + 1 <= PlayerController.queue.size() - 1
                                    ? PlayerController.lastPosition + 1 : 0;
                    PlayerController.currentItem = (Track) PlayerController.queue.get(PlayerController.lastPosition);
                    playTrack(PlayerController.lastPosition);
                } catch (IndexOutOfBoundsException ignored) {
                    PlayerController.lastPosition = 0;
                    PlayerController.currentItem = (Track) PlayerController.queue.get(PlayerController.lastPosition);
                    playTrack(0);
                } catch (Exception ignored) {}
            }
        });

        try {
            // Tracks are opened by file name from the stor_media_tools asset folder, the same
            // folder loadTrackList lists, so queue names must be asset file names. Offset and
            // length locate the file inside the package file that all such assets share.
            AssetFileDescriptor fd = getAssets().openFd("stor_media_tools/" + ((Track) PlayerController.queue.get(position)).getName());
            long startOffset = fd.getStartOffset();
            // endOffset holds the asset's length, which setDataSource takes as its third argument.
            long endOffset = fd.getLength();
            try {
                if (PlayerController.mediaPlayer == null) {
                    PlayerController.mediaPlayer = new MediaPlayer();
                }
                // Audio attributes need API 21; older devices use the music stream type, so both
                // routes play as media audio.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
                    PlayerController.mediaPlayer.setAudioAttributes(aa);
                } else {
                    PlayerController.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                PlayerController.mediaPlayer.setDataSource(fd.getFileDescriptor(), startOffset, endOffset);
                // prepare is synchronous and blocks the calling thread while the file is parsed; a
                // failure anywhere from setDataSource to start is only logged and leaves the
                // player unstarted, so the progress thread exits at once.
                PlayerController.mediaPlayer.prepare();
                PlayerController.mediaPlayer.start();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            } finally {
                // The player keeps its own copy of the descriptor once setDataSource returns.
                fd.close();
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }

        // Each call starts a new progress thread; an earlier thread ends once its player stops
        // playing, is released or is replaced.
        new Thread(this).start();

    }
    /**
     * The queue may hold NativeAd entries between Track entries; only non-ad entries count as
     * tracks.
     */
    boolean isAudioItem(int index) {
        Object item = PlayerController.queue.get(index);
        return !(item instanceof NativeAd);
    }
    /**
     * Any exception from the ad call is swallowed, so a failed ad never stops playTrack from
     * playing.
     */
    public void showInterstitialIfReadyOrSkip(){
        try {
            showInterstitialIfReady();
        }catch (Exception ignored){
        }

    }
    /**
     * Rebuilds PlayerController.mediaItems from the asset folder, giving each file a sequential
     * key from 0, the shared track icon and artist string, and its duration in whole seconds. When
     * the folder has files, the queue is replaced by these tracks; with an empty folder the queue
     * is left as it was. An IOException ends the scan, returns the items built so far and leaves
     * the queue unchanged.
     */
    public List<Track> loadTrackList() {
        PlayerController.mediaItems.clear();
        try {
            int key = 0;
            String[] fileList = getAssets().list("stor_media_tools");
            if (fileList.length > 0) {
                for (String fileName : fileList) {
                    String filePath = "stor_media_tools/" + fileName;
                    AssetFileDescriptor fd = getAssets().openFd(filePath);
                    long startOffset = fd.getStartOffset();
                    long endOffset = fd.getLength();

                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    int durationInSeconds;
                    try {
                        mmr.setDataSource(fd.getFileDescriptor(), startOffset, endOffset);

                        // Metadata duration is in milliseconds and integer division drops the
                        // remainder: 185400 ms gives 185.
                        durationInSeconds = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                    } finally {
                        mmr.release();
                        fd.close();
                    }
                    Track mediaItem = new Track(key++,
                            DrawableIds.trackIcon,
                            fileName,
                            getString(StringIds.trackArtist),
                            durationInSeconds);
                    PlayerController.mediaItems.add(mediaItem);
                }
                if (PlayerController.mediaItems.size() > 0) {
                    PlayerController.queue.clear();
                }
                PlayerController.queue.clear();
                PlayerController.queue.addAll(PlayerController.mediaItems);
            }
        } catch (IOException ignored) {}
        return PlayerController.mediaItems;
    }


    /**
     * Returns at once while an ad is held; otherwise requests one through the Mobile Ads SDK and,
     * on success, stores it and attaches the callbacks that drive playback around it.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(StringIds.interstitialAdUnitId), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }


                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // An interstitial is single use, so the field is cleared and a new load
                        // starts before playback resumes at lastPosition.
                        interstitialAd = null;
                        loadInterstitialAd();
                        playTrack(PlayerController.lastPosition);
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // No reload happens here; the next showInterstitialIfReady call with no ad
                        // starts one.
                        interstitialAd = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Stops playback and unselects the current item while the ad covers the
                        // screen.
                        onItemCleared(PlayerController.lastPosition);

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the field lets the next showInterstitialIfReady call try a new load.
                interstitialAd = null;
            }
        });
    }

    /**
     * The banner is shown and loaded only when PlayerController.canPlay accepts its ad unit id;
     * otherwise its visibility is left as it is.
     */
    void requestBannerAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (PlayerController.canPlay(adView.getAdUnitId())) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(adRequest);
        }
    }

    /**
     * Passes two thresholds to RateThisApp, records this launch with onCreate before asking, so
     * this launch counts, then shows the rating dialog if the library's conditions are met. The
     * callbacks do nothing, leaving each choice to the library.
     */
    void initRatePrompt() {
        RateThisApp.init(new RateThisApp.Config(2, 2));
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
            }

            @Override
            public void onNoClicked() {

            }

            @Override
            public void onCancelClicked() {
            }
        });
    }


    /**
     * Called by the adapter when a row is chosen; only user-triggered calls can set up an
     * interstitial, and the row's stored seconds are shown before the player reports its own
     * length, for example 185 shows as 03:05.
     */
    @Override
    public void onItemToggled(int position, boolean triggeredByUser) {
        this.skipPending = triggeredByUser;
        durationText.setText(DateUtils.formatElapsedTime(((Track) PlayerController.queue.get(position)).getDuration()));
        playTrack(position);
    }

    /**
     * Unselects the matching items and stops playback; onAdShowedFullScreenContent reuses it to
     * silence the track under an ad.
     */
    @Override
    public void onItemCleared(int clearedPosition) {
        setTrackSelected(clearedPosition, false);
        PlayerController.releasePlayer();

    }

    /**
     * Releases the player so audio stops with the activity, then finishAffinity also closes the
     * activities below it in this task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PlayerController.releasePlayer();
        finishAffinity();
        finish();

    }




    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be found after the layout is set, so every findViewById call comes after
        // this line.
        setContentView(LayoutIds.activityMain);
        setTransparentStatusBar(this);
        initRatePrompt();
        playerCard = findViewById(ViewIds.playerCard);
        bannerAd = findViewById(ViewIds.bannerAd);
        shareButton = findViewById(ViewIds.shareButton);
        repeatButton = findViewById(ViewIds.repeatButton);
        rateButton = findViewById(ViewIds.rateButton);



        // Plays the click animation on the button, then shares the app name and its store page as
        // plain text through a chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerController.getClickAnimation(smara_techno_main_project_app.this).setInterpolator(PlayerController.clickInterpolator);
                v.startAnimation(PlayerController.getClickAnimation(smara_techno_main_project_app.this));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody =  getString(StringIds.appName) + "  " +
                         "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.appName));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "مشاركه عبر"));
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips the flag and icon; the mode takes effect at the next track
                // completion.
                repeatOne = !repeatOne;
                repeatButton.setImageResource(repeatOne ? DrawableIds.repeatOnIcon : DrawableIds.repeatOffIcon);
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the store app first through a market URI and falls back to the web page
                // when no activity handles it.
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException ignored) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        playButton = findViewById(ViewIds.playButton);
        nextButton = findViewById(ViewIds.nextButton);
        previousButton = findViewById(ViewIds.previousButton);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                manualStop = false;
                PlayerController.getClickAnimation(smara_techno_main_project_app.this).setInterpolator(PlayerController.clickInterpolator);
                view.startAnimation(PlayerController.getClickAnimation(smara_techno_main_project_app.this));
                // Pausing keeps the player but makes isPlaying false, so the progress thread ends;
                // pressing again does not resume but releases the player and plays lastPosition
                // from its start.
                if (PlayerController.mediaPlayer != null && PlayerController.mediaPlayer.isPlaying()) {
                    progressLayout.setVisibility(View.GONE);
                    PlayerController.mediaPlayer.pause();
                    playButton.setImageResource(DrawableIds.playIcon);
                    pausedByUser = true;
                } else {
                    progressLayout.setVisibility(View.GONE);
                    try {
                        playButton.setImageResource(DrawableIds.pauseIcon);
                        PlayerController.releasePlayer();
                        // Position 0 with false unselects items named like item 0 and every other
                        // audio item, so nothing stays highlighted before playTrack reselects.
                        setTrackSelected(0, false);
                        playTrack(PlayerController.lastPosition);
                    }catch (Exception ignored){}
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks a skip so a loaded interstitial can appear before the next track.
                skipPending = true;
                PlayerController.getClickAnimation(smara_techno_main_project_app.this).setInterpolator(PlayerController.clickInterpolator);
                view.startAnimation(PlayerController.getClickAnimation(smara_techno_main_project_app.this));
                // Advances with wrap-around: with five items, 4 becomes 0 and 1 becomes 2.
                PlayerController.lastPosition = PlayerController.lastPosition + 1 <= PlayerController.queue.size() - 1 ? PlayerController.lastPosition + 1 : 0;
                PlayerController.currentItem = (Track) PlayerController.queue.get(PlayerController.lastPosition);
                playTrack(PlayerController.lastPosition);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipPending = true;
                PlayerController.getClickAnimation(smara_techno_main_project_app.this).setInterpolator(PlayerController.clickInterpolator);
                view.startAnimation(PlayerController.getClickAnimation(smara_techno_main_project_app.this));
                // Wraps before stepping back: with five items, 0 becomes 5 and then 4, while 3
                // stays 3 and then becomes 2.
                PlayerController.lastPosition = PlayerController.lastPosition - 1 < 0 ? PlayerController.queue.size() : PlayerController.lastPosition;
                PlayerController.lastPosition = PlayerController.lastPosition - 1;
                PlayerController.currentItem = (Track) PlayerController.queue.get(PlayerController.lastPosition);
                playTrack(PlayerController.lastPosition);
            }
        });
        // The first interstitial load is gated on PlayerController.canPlay with the interstitial
        // unit id, the same check showInterstitialIfReady uses.
        if (PlayerController.canPlay(getString(StringIds.interstitialAdUnitId))) {
            loadInterstitialAd();
        }

        tryShowAdBeforePlay(bannerAd);
        controlPanel = findViewById(ViewIds.controlPanel);
        progressLayout = findViewById(ViewIds.progressLayout);
        positionText = findViewById(ViewIds.positionText);
        progressBar = findViewById(ViewIds.progressBar);
        durationText = findViewById(ViewIds.durationText);

        // Progress is in whole seconds, so 42 seeks to 42000 ms; the fromUser check keeps the
        // progress thread's own setProgress calls from seeking.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (PlayerController.mediaPlayer != null && fromUser) {
                    PlayerController.mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The queue must be filled before the adapter is built on it.
        loadTrackList();

        // The adapter receives PlayerController.queue and this activity as its listener for row
        // callbacks.
        playlistAdapter = new PlaylistAdapter(PlayerController.queue, getBaseContext(), this);
        playlistView = findViewById(ViewIds.playlistView);
        playlistView.setNestedScrollingEnabled(false);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistView.setAdapter(playlistAdapter);
        // Each tap on the list view itself toggles the flag for lastPosition and mirrors it in the
        // view's selected state.
        playlistView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.get(PlayerController.lastPosition, false)) {
                    selectedItems.delete(PlayerController.lastPosition);
                } else {
                    selectedItems.put(PlayerController.lastPosition, true);
                }
                v.setSelected(selectedItems.get(PlayerController.lastPosition, false));
            }
        });

    }

    /**
     * Stops telephony callbacks for phoneListener with LISTEN_NONE; a null or unusable service is
     * ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (NullPointerException | IllegalStateException ignored) {
        }
    }


    /**
     * Every menu item is reported as handled without any action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }

    // Keeps the seek bar and position text in step with the playing track.
    @Override
    public void run() {
        int currentPosition = 0;
        int total;
        // Polls only the player that is current when this thread starts; once releasePlayer or
        // playTrack replaces it, the loop ends.
        final MediaPlayer player = PlayerController.mediaPlayer;
        try {
            // Duration is read once here; the early return covers a player that failed to start or
            // was already replaced.
            synchronized (PlayerController.class) {
                if (!isStillPlaying(player))
                    return;
                currentPosition = player.getCurrentPosition();
                total = player.getDuration();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Max and label use whole seconds: a duration of 185400 ms sets max 185 and
                    // shows 03:05.
                    progressBar.setMax(total / 1000);
                    durationText.setText(DateUtils.formatElapsedTime(total / 1000));
                }
            });
            // Runs on the worker thread started by playTrack and polls every 100 ms, posting one UI
            // update per pass until playback stops or reaches the duration.
            while (currentPosition < total) {
                try {
                    synchronized (PlayerController.class) {
                        if (!isStillPlaying(player)) break;
                        currentPosition = player.getCurrentPosition();
                    }
                    final int position = currentPosition;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar.setProgress(position / 1000);
                                positionText.setText(DateUtils.formatElapsedTime(position / 1000));
                                if (position < -10) {
                                    playTrack(PlayerController.lastPosition);
                                }
                            } catch (Exception ignored) {
                                // A UI update that throws releases the player, which ends this
                                // thread at its next check.
                                PlayerController.releasePlayer();
                            }
                        }
                    });
                    Thread.sleep(100);
                } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                    PlayerController.releasePlayer();
                } catch (Exception ignored) {
                    playTrackOnUiThread(0);
                }
            }
        } catch (IllegalStateException ignored) {
            // An IllegalStateException from the first reads replays the current position; any
            // other failure there restarts at item 0.
            playTrackOnUiThread(PlayerController.lastPosition);
        } catch (Exception ignored) {
            playTrackOnUiThread(0);
        }
    }

    /**
     * True while the given player is still the current one and playing. Callers hold the
     * PlayerController lock, as releasePlayer does, so the progress thread never reads a player
     * that is being released.
     */
    private static boolean isStillPlaying(MediaPlayer player) {
        return player != null && player == PlayerController.mediaPlayer && player.isPlaying();
    }

    // The progress thread may not touch views, so its restarts of playback run on the UI thread.
    private void playTrackOnUiThread(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playTrack(position);
            }
        });
    }

}
