/*
 * Shows a mixed list of tracks and native ads in a RecyclerView. getItemViewType marks each entry
 * as an ad or a track, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * passes the holder to bindNativeAd or bindMediaItem. Clicking a track row flips its selected
 * flag, stores the position and track in PlayerController's static fields, tells the listener,
 * then asks for a rebind so the row's icon and colors follow the flag. The list is held by
 * reference, so changes the caller makes show after the next notify.
 */
package com.mellevia.do_it_now.main_cm;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ItemActionListener listener;
    /**
     * Starts false; the first click on a row container sets it, and from then on each track bind
     * logs PlayerController.lastPosition.
     */
    boolean debugLogging;
    /**
     * Entries must be NativeAd or Track; anything else gets track view type 1 and fails the Track
     * cast in bindMediaItem.
     */
    private ArrayList<Object> items;

    public PlaylistAdapter(ArrayList<Object> data, Context c, ItemActionListener listener) {
        context = c;
        this.listener = listener;
        items = data;
    }

    /**
     * Headline, body and call to action are set without null checks; the optional fields below are
     * hidden when the ad lacks them.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView, CardView cardView) {
        // Set the headline, body and call to action texts.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Set the icon, price, store, rating and advertiser fields, hiding the missing ones.
        NativeAd.Image icon = nativeAd.getIcon();

        // INVISIBLE rather than GONE keeps the empty slot's space, so the card layout does not
        // shift between ads with and without an icon.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // getStarRating is boxed, so this null check guards the unboxing in floatValue.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads map to view type 10 and every other entry to 1; onCreateViewHolder and
        // onBindViewHolder switch on these same two values.
        if (items.get(position) instanceof NativeAd) {
            return 10;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A non-recyclable holder is not returned to the view pool, so rows that scroll in get
        // newly created holders.
        holder.setIsRecyclable(false);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                bindMediaItem((ItemViewHolder) holder, position);
                break;
            case 10:
                NativeAd nativeAd = (NativeAd) items.get(position);
                AdViewHolder adHolder = (AdViewHolder) holder;
                bindNativeAd(nativeAd, adHolder.getAdView(), adHolder.getCardView());
                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Choose the layout based on the view type.
        switch (viewType) {
            case 10:
                return new AdViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(LayoutIds.adItem, parent, false));
            // Any view type other than 10 falls through to the track layout.
            case 1:
            default: {
                return new ItemViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(LayoutIds.trackItem, parent, false));
            }
        }
    }

    /**
     * Sets two click listeners, styles the row from the track's selected flag, then fills title,
     * duration and icon. The listeners capture position, so they always act on the index bound
     * here.
     */
    void bindMediaItem(final ItemViewHolder holder, final int position) {
        holder.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLogging = true;

                Animation clickAnimation = PlayerController.getClickAnimation(context);
                clickAnimation.setInterpolator(PlayerController.clickInterpolator);

                v.startAnimation(clickAnimation);

                // lastPosition and currentItem are both set before the listener is called, so
                // listener code can read them.
                PlayerController.lastPosition = position;

                // holder.mediaItem is assigned later in this bind, so by click time it is this
                // row's track; a selected row is cleared and an unselected one selected.
                if (holder.mediaItem.isSelected()) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemDeselected));
                    ((Track) items.get(position)).setSelected(false);
                    PlayerController.currentItem = (Track) items.get(position);

                    listener.onItemCleared(position);
                } else {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemSelected));
                    ((Track) items.get(position)).setSelected(true);
                    PlayerController.currentItem = (Track) items.get(position);
                    listener.onItemToggled(position, true);
                }
                // Rebinds every row, reapplying each icon and color from its track's flag.
                notifyDataSetChanged();
            }
        });

        // Selected rows get the selected card background and a fixed title color; unselected rows
        // change only the title color and icon, not the card background.
        if (((Track) items.get(position)).isSelected()) {
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemSelected));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(ColorIds.selectedCard));
            holder.titleText.setTextColor(Color.parseColor("#FDD31A"));
        } else if (!((Track) items.get(position)).isSelected()) {
            holder.titleText.setTextColor(Color.parseColor("#f1f5f8"));
            holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemUnselected));
        }

        holder.mediaItem = (Track) items.get(position); //holds data of the single row
        // Strips every digit, then the last dot and what follows it. For "01 Song.mp3", removing
        // digits gives " Song.mp" and removing the extension gives " Song", leading space kept.
        holder.titleText.setText(holder.mediaItem.getName().replaceAll("[0-9]", "").replaceFirst("[.][^.]+$", ""));

        // formatElapsedTime treats the value as seconds: 125 is shown as 02:05.
        holder.durationText.setText(DateUtils.formatElapsedTime(holder.mediaItem.getDuration()));
        // Sets the icon again from the same flag, so it agrees with the branch above.
        holder.statusIcon.setImageDrawable((holder.mediaItem.isSelected()) ? context.getResources().getDrawable(DrawableIds.itemSelected) : context.getResources().getDrawable(DrawableIds.itemUnselected));
        // Returning true consumes the long press, so the release does not also fire a click.
        holder.rowContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        // Taps inside the row container go to that container's own listener; this one takes taps
        // elsewhere on the row. Same toggle, but it rebinds only this position and leaves
        // debugLogging alone.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation clickAnimation = PlayerController.getClickAnimation(context);
                clickAnimation.setInterpolator(PlayerController.clickInterpolator);
                v.startAnimation(clickAnimation);
                PlayerController.lastPosition = position;
                if (holder.mediaItem.isSelected()) {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemUnselected));
                    ((Track) items.get(position)).setSelected(false);
                    notifyItemChanged(position);
                    PlayerController.currentItem = (Track) items.get(position);
                    listener.onItemCleared(position);
                } else {
                    holder.statusIcon.setImageDrawable(context.getResources().getDrawable(DrawableIds.itemSelected));
                    ((Track) items.get(position)).setSelected(true);
                    notifyItemChanged(position);
                    PlayerController.currentItem = (Track) items.get(position);
                    listener.onItemToggled(position, true);
                }
            }
        });

        if (debugLogging) Log.e("final_lastpos=", String.valueOf(PlayerController.lastPosition));
    }



    /**
     * Caches the track row's child views; mediaItem is replaced on each bind and read by the click
     * listeners.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleText;
        public final TextView durationText;
        public Track mediaItem;
        public LinearLayout rowContainer;
        public ImageView statusIcon;
        CardView cardView;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;

            cardView = itemView.findViewById(ViewIds.itemCard);
            ImageButton imageButton = itemView.findViewById(ViewIds.itemButton);
            rowContainer = itemView.findViewById(ViewIds.itemRow);
            titleText = itemView.findViewById(ViewIds.itemTitle);
            durationText = itemView.findViewById(ViewIds.itemDuration);
            statusIcon = itemView.findViewById(ViewIds.itemStatus);
        }

    }
}
