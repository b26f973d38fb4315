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
    public static ArrayList<Object> queue = new ArrayList<Object>();
    public static ArrayList<Track> mediaItems = new ArrayList<>();
    public static int lastPosition = 0;

    /**
     * Shared by every click animation, so a change here alters all row taps.
     */
    public static DampedCosineInterpolator clickInterpolator = new DampedCosineInterpolator(0.2, 10);

    static {
        // The player is built once when the class first loads; after releasePlayer it stays null.
        new Track();
        mediaPlayer = new MediaPlayer();
    }

    public static void releasePlayer() {
        // Any state exception from pause or stop on an idle player is swallowed, so reset and
        // release are skipped in that case and the field is left non-null.
        try {
            mediaPlayer.pause();
            mediaPlayer.stop();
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
