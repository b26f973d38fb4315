/*
 * Copies view ids from the app's generated R class, so that tests can look up views by one shared
 * name. In the shown tests, the ad* ids are read inside native ad cards, the item* ids inside
 * playlist rows, and the rest on the player screen and its banner.
 */
package res;

import com.mellevia.do_it_now.main_cm.R;

/** The ids of the views that the code looks up. */
public final class ViewIds {
    public static final int adAdvertiser = R.id.adAdvertiser;
    public static final int adBody = R.id.adBody;
    public static final int adCallToAction = R.id.adCallToAction;
    public static final int adCard = R.id.adCard;
    public static final int adHeadline = R.id.adHeadline;
    public static final int adIcon = R.id.adIcon;
    public static final int adMedia = R.id.adMedia;
    public static final int adPrice = R.id.adPrice;
    public static final int adStars = R.id.adStars;
    public static final int adStore = R.id.adStore;
    public static final int adView = R.id.adView;
    /**
     * The banner's view; the tests read both its visibility and its text through this id.
     */
    public static final int bannerAd = R.id.bannerAd;
    public static final int controlPanel = R.id.controlPanel;
    public static final int durationText = R.id.durationText;
    public static final int itemButton = R.id.itemButton;
    public static final int itemCard = R.id.itemCard;
    public static final int itemDuration = R.id.itemDuration;
    /**
     * The tests tap a playlist row through this view. A click on the row's root card also reaches
     * the same toggle.
     */
    public static final int itemRow = R.id.itemRow;
    public static final int itemStatus = R.id.itemStatus;
    public static final int itemTitle = R.id.itemTitle;
    public static final int nextButton = R.id.nextButton;
    public static final int playButton = R.id.playButton;
    public static final int playerCard = R.id.playerCard;
    public static final int playlistView = R.id.playlistView;
    public static final int positionText = R.id.positionText;
    public static final int previousButton = R.id.previousButton;
    /**
     * The seek bar, whose max and progress the tests read in whole seconds.
     */
    public static final int progressBar = R.id.progressBar;
    public static final int progressLayout = R.id.progressLayout;
    public static final int rateButton = R.id.rateButton;
    public static final int repeatButton = R.id.repeatButton;
    public static final int shareButton = R.id.shareButton;
}
