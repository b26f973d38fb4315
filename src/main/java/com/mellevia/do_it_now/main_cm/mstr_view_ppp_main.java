package com.mellevia.do_it_now.main_cm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Date;

import res.StringIds;

/**
 * Application class that initializes ads and shows app open ads when the app moves to foreground.
 */
public class mstr_view_ppp_main extends Application
    implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

  private AppOpenAdManager adManager;

  private Activity currentActivity;

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivityResumed(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  /**
   * While an ad is up its own activity starts; skipping it keeps the ad from being shown over
   * itself later.
   */
  @Override
  public void onActivityStarted(Activity activity) {
    // Only track the started activity while no ad is showing.
    if (!adManager.isShowing) {
      currentActivity = activity;
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onCreate() {
    super.onCreate();

    // Runs before initialize so both take place ahead of any ad load.
    MobileAds.a(this);

    registerActivityLifecycleCallbacks(this);

    MobileAds.initialize(
        this,
        new OnInitializationCompleteListener() {
          @Override
          public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
    // ON_START of the whole process, not one activity, drives the ad, so it fires once per return
    // to the foreground.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    // Created last, but onActivityStarted reads it; no activity starts before onCreate returns, so
    // it is set in time.
    adManager = new AppOpenAdManager();
  }

  /** LifecycleObserver method that shows the app open ad when the app moves to foreground. */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  protected void onMoveToForeground() {
    // Show the ad (if available) when the app moves to foreground.
    adManager.showAdIfAvailable(currentActivity);
  }

  /** Inner class that loads and shows app open ads. */
  private class AppOpenAdManager {

    public AppOpenAdManager() {}

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadedWithinHours(long numHours) {
      // Zero loadTimeMillis gives a huge difference, so an ad never loaded counts as stale.
      long dateDifference = (new Date()).getTime() - this.loadTimeMillis;
      long numMilliSecondsPerHour = 3600000;
      // For 4 hours the limit is 14,400,000 ms.
      return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    /** Time the app open ad was loaded, used to skip expired ads. */
    private long loadTimeMillis = 0;

    // Hold a reference to the currently loaded app open ad.
    private AppOpenAd appOpenAd = null;

    /** Whether an ad is currently being shown. */
    private boolean isShowing = false;

    /** Keeps track of if an ad is loading to prevent duplicate ad requests. */
    private boolean isLoading = false;

    //
    // Load ad.
    //
    /** Request an ad. */
    private void loadAd(Context context) {

      // Do not load ad if there is an unused ad or one is already loading.
      if (isLoading || isAdAvailable()) {
        return;
      }

      // Set before the request so a second foreground event during loading returns early.
      isLoading = true;
      AdRequest request = new AdRequest.Builder().build();
      // Load the ad with the ad unit ID from the resources.
      AppOpenAd.load(
          context,
          context.getString(StringIds.appOpenAdUnitId),
          request,
          1, // orientation
          new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
              // Called when an app open ad has loaded.
              appOpenAd = ad;
              isLoading = false;
              loadTimeMillis = (new Date()).getTime();

              Log.d("AppOpenAdManager", "onAdLoaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
              // Called when an app open ad has failed to load.
              isLoading = false;
              Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
            }
          });
    }

    /** Check if ad exists and can be shown. */
    private boolean isAdAvailable() {
      // An ad older than 4 hours is treated as unavailable and replaced on the next load.
      return appOpenAd != null && wasLoadedWithinHours(4);
    }

    //
    // Show ad.
    //
    /** Shows the ad if one isn't already showing. */
    private void showAdIfAvailable(final Activity activity) {
      // Show the ad if one isn't already showing.
      showAdWithListener(activity, new OnShowAdCompleteListener() {
        @Override
        public void onShowAdComplete() {
        }
      });
    }

    /** Shows the ad if one isn't already showing. */
    private void showAdWithListener(final Activity activity,
        final OnShowAdCompleteListener listener) {
      // If the app open ad is already showing, do not show the ad again.
      if (isShowing) {
        Log.d("AppOpenAdManager", "The app open ad is already showing.");
        return;
      }

      // If the app open ad is not available yet, invoke the callback then load the ad.
      if (!isAdAvailable()) {
        Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
        // The listener runs even when nothing is shown, so callers can always continue.
        listener.onShowAdComplete();
        loadAd(activity);
        return;
      }

      Log.d("AppOpenAdManager", "Will show ad.");
      appOpenAd.setFullScreenContentCallback(
          new FullScreenContentCallback() {

            /** Called when fullscreen content is dismissed. */
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              appOpenAd = null;
              isShowing = false;

              Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
              listener.onShowAdComplete();
              loadAd(activity);
            }

            /** Called when fullscreen content failed to show. */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // Set the reference to null so isAdAvailable() returns false.
              appOpenAd = null;
              isShowing = false;

              listener.onShowAdComplete();
              loadAd(activity);
            }

            @Override
            public void onAdShowedFullScreenContent() {}
          });
      // Set before show so onActivityStarted for the ad's activity sees it and keeps the previous
      // activity.
      isShowing = true;
      appOpenAd.show(activity);
    }
  }

  /**
   * Interface definition for a callback to be invoked when an app open ad is complete.
   */
  public interface OnShowAdCompleteListener {

    public void onShowAdComplete();
  }
}
