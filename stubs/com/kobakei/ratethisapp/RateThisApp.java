/*
 * A small working replacement for the RateThisApp library, which no registry here serves: it keeps
 * the install date and the launch count, and asks for a rating once both reach the Config's numbers.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * No default Config is set here, so init must run before showRateDialogIfNeeded, which reads
     * config unchecked; the RateThisApp library starts from a default Config instead.
     */
    private static Config config;
    private static Callback callback;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    /** Keeps the date of the first launch and counts every launch. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    /** Shows the rate dialog when enough days and launches have passed and the user has not chosen. */
    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        if (prefs.getBoolean(OPT_OUT, false)
                || now - prefs.getLong(INSTALL_DATE, now) < config.installDays * DAY_MILLIS
                || prefs.getInt(LAUNCH_TIMES, 0) < config.launchTimes) {
            return;
        }
        // The texts are fixed English strings in this stub, whereas the library takes them from
        // its string resources.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    if (callback != null) callback.onYesClicked();
                    String details = "details?id=" + context.getPackageName();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + details)));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/" + details)));
                    }
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                })
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    if (callback != null) callback.onNoClicked();
                    prefs.edit().putBoolean(OPT_OUT, true).apply();
                })
                .setNeutralButton("Later", (dialog, which) -> {
                    if (callback != null) callback.onCancelClicked();
                    // Counting starts again, so the thresholds must pass once more.
                    prefs.edit().putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCH_TIMES, 0).apply();
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Config {
        private final int installDays;
        private final int launchTimes;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
