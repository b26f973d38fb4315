/*
 * Holds the views of one native ad row: the constructor finds the card and the ad view, then
 * registers each asset child with the ad view so the adapter can fetch them by role through its
 * getters.
 */
package com.mellevia.do_it_now.main_cm;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

import res.ViewIds;

/**
 * ViewHolder for a native ad view.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
  private NativeAdView adView;

  private CardView cardView;

  /**
   * The inflated layout must contain every id looked up here; a missing ad view id leaves adView
   * null and the next line throws.
   */
  public AdViewHolder(View view) {
    super(view);
    cardView = view.findViewById(ViewIds.adCard);
    adView = view.findViewById(ViewIds.adView);
    adView.setMediaView(adView.findViewById(ViewIds.adMedia));
    adView.setCallToActionView(adView.findViewById(ViewIds.adCallToAction));
    adView.setIconView(adView.findViewById(ViewIds.adIcon));
    adView.setPriceView(adView.findViewById(ViewIds.adPrice));
    adView.setStarRatingView(adView.findViewById(ViewIds.adStars));
    adView.setHeadlineView(adView.findViewById(ViewIds.adHeadline));
    adView.setBodyView(adView.findViewById(ViewIds.adBody));
    adView.setStoreView(adView.findViewById(ViewIds.adStore));
    adView.setAdvertiserView(adView.findViewById(ViewIds.adAdvertiser));
  }

  public CardView getCardView() {
    return cardView;
  }

  public NativeAdView getAdView() {
    return adView;
  }
}
