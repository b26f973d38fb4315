/*
 * Drives the app's activity under Robolectric and checks what a user would see and hear: list
 * rows, the media player's state, icons, dialogs, started intents and ad log lines. Before each
 * test, the asset tracks' lengths are registered and one activity is launched. After each test,
 * the static player is released and every launched activity is wound down. Helpers scroll to a row
 * before they read or tap it, and they run the main looper after each action so that posted work
 * lands. A track is told apart by its length, 3000, 4000 or 6000 ms, because the player reports
 * only that.
 */
package com.mellevia.do_it_now.main_cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import res.ColorIds;
import res.DrawableIds;
import res.ViewIds;

/** Each job of the app, run as its user runs it, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The page the share text ends with and the page that rate falls back to.
     */
    private static final String STORE_PAGE =
            "https://play.google.com/store/apps/details?id=com.mellevia.do_it_now.main_cm";

    /**
     * Every controller that launch() builds, including the extra launches of the rate-prompt test,
     * so that tearDown can wind each of them down.
     */
    private final List<ActivityController<smara_techno_main_project_app>> launched = new ArrayList<>();
    /**
     * The activity from setUp's launch. Later launch() calls do not replace it.
     */
    private smara_techno_main_project_app activity;

    @Before
    public void setUp() throws Exception {
        // This must run before the launch, so that row durations and player lengths come from the
        // real WAV files.
        AssetMedia.register();
        // Sets up ProcessLifecycleOwner, which the application observes and whose foreground
        // changes drive the app open ad.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        activity = launch();
    }

    @After
    public void tearDown() {
        // PlayerController's fields are static and outlive each test's activity, so its player is
        // released before the activities go.
        PlayerController.releasePlayer();
        // One process has one Application; each test makes a new one.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) activity.getApplication());
        // Each controller goes through pause, stop and destroy in that order, so the process sees
        // its last activity stop.
        for (ActivityController<smara_techno_main_project_app> controller : launched) {
            controller.pause().stop().destroy();
        }
        // The process's ON_STOP comes 700 ms after the last activity stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs create, start and resume, records the controller for teardown, and then drains posted
     * tasks such as ad initialisation and loads before handing back the activity.
     */
    private smara_techno_main_project_app launch() {
        ActivityController<smara_techno_main_project_app> controller =
                Robolectric.buildActivity(smara_techno_main_project_app.class).setup();
        launched.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Runs every main-looper task that is due now, without moving the looper clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays on for the given time, then lets the progress thread post what it saw. */
    private static void playFor(int millis) throws InterruptedException {
        // Advancing the looper clock moves the shadow player's position and fires its completion
        // when a track's length is passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // The progress loop runs on a real thread, so it needs real time. Advancing the looper
        // clock does not move it.
        Thread.sleep(500);
        idle();
    }

    /**
     * RecyclerView binds holders only near the visible range, and findViewHolderForAdapterPosition
     * returns null for unbound positions, so the list is scrolled first.
     */
    private RecyclerView.ViewHolder holder(int position) {
        activity.playlistView.scrollToPosition(position);
        idle();
        return activity.playlistView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Clicks the row view and not the card root, then runs whatever the click posted.
     */
    private void tap(int position) {
        holder(position).itemView.findViewById(ViewIds.itemRow).performClick();
        idle();
    }

    /**
     * The queue mixes tracks and native ads, so this cast fails if the position holds an ad.
     */
    private static Track track(int position) {
        return (Track) PlayerController.queue.get(position);
    }

    /** The length of the track playing, in ms: 3000, 4000 and 6000 tell the three tracks apart. */
    private static int playing() {
        MediaPlayer player = PlayerController.mediaPlayer;
        // Fails instead of returning a length when the player is paused, stopped or released.
        assertTrue("a track plays", player != null && player.isPlaying());
        // This is the length that AssetMedia registered for the file, for example 4000 for the
        // second track.
        return player.getDuration();
    }

    /** Threads running the activity's progress loop, after they have had time to see a change. */
    private static int progressThreads() throws InterruptedException {
        Thread.sleep(300);
        int count = 0;
        // Counts each thread at most once, using the break below, when any frame is the activity
        // class's run method. For example, two leftover loops would give 2.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(smara_techno_main_project_app.class.getName())
                        && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Compares images by the resource they were created from, not by pixels.
     */
    private static int drawn(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The banner is read through this helper too, because its view is a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsTheAssetTracksAndRequestsAds() {
        assertTrue(activity.getApplication() instanceof mstr_view_ppp_main);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertEquals(DrawableIds.windowBackground,
                shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        // Titles keep the leading space that the rows show.
        String[] titles = {" Morning", " Noon", " Night"};
        // Row lengths in minutes and seconds: 6000 ms shows as 00:06.
        String[] durations = {"00:03", "00:04", "00:06"};
        assertEquals(3, activity.playlistAdapter.getItemCount());
        for (int i = 0; i < 3; i++) {
            View row = holder(i).itemView;
            assertEquals(titles[i], text(row, ViewIds.itemTitle));
            assertEquals(durations[i], text(row, ViewIds.itemDuration));
        }
        View banner = activity.findViewById(ViewIds.bannerAd);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's text becomes "Ad" once its loadAd has run.
        assertEquals("Ad", text(banner, ViewIds.bannerAd));
        // Set by the interstitial load callback, which ran during launch's idle.
        assertNotNull(activity.interstitialAd);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingATrackSelectsAndPlaysItAndTappingItAgainStops() {
        tap(1);
        // A length of 4000 identifies the track at position 1.
        assertEquals(4000, playing());
        PlaylistAdapter.ItemViewHolder row = (PlaylistAdapter.ItemViewHolder) holder(1);
        assertEquals(Color.parseColor("#FDD31A"), row.titleText.getCurrentTextColor());
        assertEquals(activity.getColor(ColorIds.selectedCard), row.cardView.getCardBackgroundColor().getDefaultColor());
        assertEquals(DrawableIds.itemSelected, drawn(row.statusIcon));
        // An unselected row keeps the other title colour.
        assertEquals(Color.parseColor("#f1f5f8"), ((PlaylistAdapter.ItemViewHolder) holder(0)).titleText.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.playerCard.getVisibility());
        assertEquals(View.VISIBLE, activity.controlPanel.getVisibility());

        // Its card is a tap target too.
        holder(1).itemView.performClick();
        idle();
        // The second tap toggles the track off, so no player is left.
        assertNull(PlayerController.mediaPlayer);
        assertFalse(track(1).isSelected());
        assertEquals(DrawableIds.itemUnselected, drawn(((PlaylistAdapter.ItemViewHolder) holder(1)).statusIcon));
    }

    @Test
    public void playButtonPausesAndRestartsTheTrack() throws Exception {
        tap(2);
        // Track 2 is 6000 ms long and is stopped 2 s in.
        playFor(2000);
        // The first click pauses, and the button then shows the play icon.
        activity.playButton.performClick();
        assertFalse(PlayerController.mediaPlayer.isPlaying());
        assertEquals(DrawableIds.playIcon, drawn(activity.playButton));

        activity.playButton.performClick();
        idle();
        assertEquals(6000, playing());
        // Integer seconds: 0 means under 1000 ms, so playback did not resume at the 2000 ms where
        // it paused.
        assertEquals("from the start", 0, PlayerController.mediaPlayer.getCurrentPosition() / 1000);
        assertEquals(DrawableIds.pauseIcon, drawn(activity.playButton));
        assertTrue(track(2).isSelected());
    }

    @Test
    public void nextAndPreviousStepAndWrapAtBothEnds() throws Exception {
        tap(2);
        // Next from the last index, 2, wraps to 0, whose track is 3000 ms long.
        activity.nextButton.performClick();
        idle();
        assertEquals(0, PlayerController.lastPosition);
        assertEquals(3000, playing());
        assertTrue(track(0).isSelected());
        assertFalse(track(2).isSelected());

        // Previous from index 0 wraps to index 2, the last.
        activity.previousButton.performClick();
        idle();
        assertEquals(2, PlayerController.lastPosition);
        assertEquals(6000, playing());

        activity.previousButton.performClick();
        idle();
        assertEquals(1, PlayerController.lastPosition);
        assertEquals(4000, playing());
        assertSame(track(1), PlayerController.currentItem);
        // Three skips were made, and each could have started a loop.
        assertEquals("one progress thread polls, not one per skip", 1, progressThreads());
    }

    @Test
    public void anEndedTrackPlaysAgainWithRepeatOnElseTheNextOneWrapping() throws Exception {
        // Repeat is switched on before any track plays.
        activity.repeatButton.performClick();
        assertEquals(DrawableIds.repeatOnIcon, drawn(activity.repeatButton));
        tap(0);
        // 3500 ms passes the track's 3000 ms end, so completion fires, and with repeat on index 0
        // starts again.
        playFor(3500);
        assertEquals(0, PlayerController.lastPosition);
        assertEquals(3000, playing());

        activity.repeatButton.performClick();
        assertEquals(DrawableIds.repeatOffIcon, drawn(activity.repeatButton));
        // The restarted track ends after another 3000 ms. With repeat now off, completion moves on
        // to index 1.
        playFor(3000);
        assertEquals(1, PlayerController.lastPosition);
        assertEquals(4000, playing());
        // After 4000 ms index 1 ends and index 2 starts. After 6000 more ms index 2 ends and
        // playback wraps to index 0.
        playFor(4000);
        assertEquals(6000, playing());
        playFor(6000);
        assertEquals(0, PlayerController.lastPosition);
        assertEquals(3000, playing());
        assertTrue(track(0).isSelected());
    }

    @Test
    public void seekBarFollowsThePlayingTrackAndSeeksIt() throws Exception {
        tap(2);
        playFor(2000);
        // The seek bar counts whole seconds: 6000 ms gives a max of 6.
        assertEquals(6, activity.progressBar.getMax());
        assertEquals("00:06", text(activity.playerCard, ViewIds.durationText));
        assertEquals(2, activity.progressBar.getProgress());
        assertEquals("00:02", activity.positionText.getText().toString());

        SeekBar bar = activity.progressBar;
        // With fromUser true, as from a drag, moving to 4 seeks the player to about 4000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4, true);
        idle();
        assertEquals(4, PlayerController.mediaPlayer.getCurrentPosition() / 1000);
    }

    @Test
    public void shareOffersTheAppNameAndStoreLink() {
        activity.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent message = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("text/plain", message.getType());
        // The text joins the quoted name, two spaces and the store page.
        assertEquals("Music Player  " + STORE_PAGE, message.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreAppElseTheStorePage() {
        activity.rateButton.performClick();
        assertEquals(Uri.parse("market://details?id=com.mellevia.do_it_now.main_cm"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Where nothing handles market links, only a browser opens the page.
        shadowOf(activity.getApplication()).checkActivities(true);
        // A browser that resolves only the page intent built below.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        activity.rateButton.performClick();
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void ratePromptShowsOnceTwoDaysAndTwoLaunchesHavePassed() {
        // The second launch, counting setUp's launch, still on the install day.
        launch();
        assertNull("two launches, on the day of install", ShadowAlertDialog.getLatestAlertDialog());

        // Dates the install two days back and restarts the launch count at 0. commit writes
        // synchronously, so the next launch reads these values.
        activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("install_date", System.currentTimeMillis() - Duration.ofDays(2).toMillis())
                .putInt("launch_times", 0).commit();
        // This launch makes the count 1, which is not yet enough.
        launch();
        assertNull("one launch, two days on", ShadowAlertDialog.getLatestAlertDialog());
        // This launch makes the count 2 with two days passed, so the prompt shows.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void interstitialStopsPlaybackWhileShownAndReplaysWhenDismissed() {
        InterstitialAd ad = activity.interstitialAd;
        // No idle follows the click, so the ad's posted callbacks stay queued.
        holder(0).itemView.findViewById(ViewIds.itemRow).performClick();
        MediaPlayer beforeAd = PlayerController.mediaPlayer;
        assertTrue(beforeAd.isPlaying());
        // show posts the showed and dismissed callbacks as two separate tasks, so running one task
        // at a time stops between them. The limit of 50 bounds the loop if the player never
        // changes.
        for (int task = 0; task < 50 && PlayerController.mediaPlayer == beforeAd; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNull("stopped while the ad shows", PlayerController.mediaPlayer);
        assertFalse("selection cleared while the ad shows", track(0).isSelected());

        // Running the dismissed callback starts the track again.
        idle();
        assertEquals(3000, playing());
        assertTrue(track(0).isSelected());
        assertNotNull("the next ad is requested", activity.interstitialAd);
        // A fresh ad object is loaded, so the shown ad is not reused.
        assertNotSame(ad, activity.interstitialAd);
        assertFalse(activity.skipPending);
    }

    @Test
    public void appOpenAdShowsOnEachReturnToTheForeground() {
        assertEquals(List.of("The app open ad is not ready yet.", "onAdLoaded."), appOpenLog());
        ActivityController<smara_techno_main_project_app> controller = launched.get(0);
        // Sends the app to the background.
        controller.pause().stop();
        // Idling past that delay lets the process reach the background before the restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The return to the foreground is what shows the loaded app open ad. Here it is dismissed
        // at once and a new one loads.
        controller.restart().resume();
        idle();
        assertEquals(List.of("The app open ad is not ready yet.", "onAdLoaded.", "Will show ad.",
                "onAdDismissedFullScreenContent.", "onAdLoaded."), appOpenLog());
    }

    /**
     * The messages logged under the AppOpenAdManager tag, in the order they were logged.
     */
    private static List<String> appOpenLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenAdManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void nativeAdCardsShowTheirAssetsAndHideTheMissingOnes() {
        // An ad with every asset, inserted at position 0.
        PlayerController.queue.add(0, new TestAd("Headline", "Body", "Install", new ColorDrawable(Color.RED),
                "Free", "Store", 4.5, "Advertiser"));
        // After this insert the queue reads: full ad, Morning, bare ad, Noon, Night. The bare ad
        // lacks its icon, price, store, rating and advertiser.
        PlayerController.queue.add(2, new TestAd("Bare", "Only text", "Open", null, null, null, null, null));
        // Without this call the adapter would keep its old rows.
        activity.playlistAdapter.notifyDataSetChanged();

        View full = holder(0).itemView;
        assertEquals("Headline", text(full, ViewIds.adHeadline));
        assertEquals("Body", text(full, ViewIds.adBody));
        assertEquals("Install", text(full, ViewIds.adCallToAction));
        assertEquals("Free", text(full, ViewIds.adPrice));
        assertEquals("Store", text(full, ViewIds.adStore));
        assertEquals("Advertiser", text(full, ViewIds.adAdvertiser));
        // The ad's Double rating of 4.5 shows as the RatingBar's float rating.
        assertEquals(4.5f, ((android.widget.RatingBar) full.findViewById(ViewIds.adStars)).getRating(), 0.01);
        for (int id : new int[]{ViewIds.adIcon, ViewIds.adPrice, ViewIds.adStore, ViewIds.adStars, ViewIds.adAdvertiser}) {
            assertEquals(View.VISIBLE, full.findViewById(id).getVisibility());
        }

        View bare = holder(2).itemView;
        assertEquals("Bare", text(bare, ViewIds.adHeadline));
        for (int id : new int[]{ViewIds.adIcon, ViewIds.adPrice, ViewIds.adStore, ViewIds.adStars, ViewIds.adAdvertiser}) {
            // Missing assets are INVISIBLE, not GONE, so they still hold their space.
            assertEquals(View.INVISIBLE, bare.findViewById(id).getVisibility());
        }
        // The first track has shifted to position 1, behind the inserted ad.
        assertEquals(" Morning", text(holder(1).itemView, ViewIds.itemTitle));
    }

    @Test
    public void backReleasesThePlayerAndCloses() {
        tap(0);
        // Back releases the player before the activity finishes.
        activity.onBackPressed();
        assertNull(PlayerController.mediaPlayer);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectionMarksEveryTrackOfTheSameNameAndSkipsAds() {
        // The ad shifts every track down by one.
        PlayerController.queue.add(0, new TestAd("Ad", "", "", null, null, null, null, null));
        // Appended at position 4. The assertions below expect it to be selected together with the
        // track at position 2.
        PlayerController.queue.add(new Track(3, DrawableIds.trackIcon, "02 NOON.WAV", "", 4));
        activity.playlistAdapter.notifyDataSetChanged();
        // Position 2 now holds the track that was at position 1 before the ad went in.
        tap(2);
        assertTrue(track(2).isSelected());
        assertTrue(track(4).isSelected());
        assertFalse(track(1).isSelected());

        // Picking another track clears both matching tracks.
        tap(1);
        assertTrue(track(1).isSelected());
        assertFalse(track(2).isSelected());
        assertFalse(track(4).isSelected());
    }

    @Test
    public void blockCountHoldsPlaybackAndSelection() {
        tap(1);
        // With blockCount set and no interstitial to show, next moves lastPosition to 2. The
        // player keeps track 1, and the selection stays on it.
        activity.blockCount = 1;
        activity.interstitialAd = null;
        activity.nextButton.performClick();
        idle();
        assertEquals(2, PlayerController.lastPosition);
        assertEquals(4000, playing());
        assertTrue(track(1).isSelected());
        assertFalse(track(2).isSelected());
    }

    @Test
    public void clickSpringOvershootsThenSettles() {
        // At t = 0.3 the value exceeds 1 by about 0.22, and at t = 1 it is back to about 1.0057.
        assertEquals(0f, PlayerController.clickInterpolator.getInterpolation(0f), 1e-4);
        assertEquals(1.2209f, PlayerController.clickInterpolator.getInterpolation(0.3f), 1e-3);
        assertEquals(1.0057f, PlayerController.clickInterpolator.getInterpolation(1f), 1e-3);
    }

    /** A native ad as the network would deliver it; null marks an asset it lacks. */
    private static class TestAd extends NativeAd {
        private final String headline, body, callToAction, price, store, advertiser;
        private final Image icon;
        private final Double rating;

        TestAd(String headline, String body, String callToAction, ColorDrawable icon, String price,
                String store, Double rating, String advertiser) {
            this.headline = headline;
            this.body = body;
            this.callToAction = callToAction;
            // The drawable is wrapped only when one is given. A null icon stays null, and the card
            // treats the icon as missing.
            this.icon = icon == null ? null : new Image() {
                @Override
                public android.graphics.drawable.Drawable getDrawable() {
                    return icon;
                }
            };
            this.price = price;
            this.store = store;
            this.rating = rating;
            this.advertiser = advertiser;
        }

        @Override public String getHeadline() { return headline; }
        @Override public String getBody() { return body; }
        @Override public String getCallToAction() { return callToAction; }
        @Override public Image getIcon() { return icon; }
        @Override public String getPrice() { return price; }
        @Override public String getStore() { return store; }
        /**
         * The rating is a boxed Double, so null can mean that the ad has no rating.
         */
        @Override public Double getStarRating() { return rating; }
        @Override public String getAdvertiser() { return advertiser; }
    }
}
