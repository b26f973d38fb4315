package com.mellevia.do_it_now.main_cm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import res.AnimIds;

/**
 * Shared static state between the playlist screen and playback; every member is global to the
 * process.
 */
public class PlayerController {
    public static MediaPlayer mediaPlayer;
    public static Track currentItem;
    /**
     * Holds Track rows and native ads alike, so positions count ads and a cast to Track holds only
     * at a track's index.
     */
    public static ArrayList<Object> queue = new ArrayList<Object>();
    public static ArrayList<Track> mediaItems = new ArrayList<>();
    /**
     * Index into queue, ads included, of the item last played; the tests expect next and previous
     * to wrap it at both ends.
     */
    public static int lastPosition = 0;

    /**
     * Shared by every click animation, so a change here alters all row taps.
     */
    public static DampedCosineInterpolator clickInterpolator = new DampedCosineInterpolator(0.2, 10);

    static {
        // The player is built once when the class first loads; after releasePlayer it stays null.
        mediaPlayer = new MediaPlayer();
    }

    public static synchronized void releasePlayer() {
        // pause and stop throw on a player that is idle or already stopped; that is swallowed and
        // reset and release still run, so the player is freed and the field cleared.
        try {
            mediaPlayer.pause();
            mediaPlayer.stop();
        } catch (Exception e) {
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
        }
    }

    public static boolean canPlay(String string) {
        return true;
    }

    @SuppressLint("ResourceType")
    public static Animation getClickAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, AnimIds.click);
    }
}
