package res;

import com.mellevia.do_it_now.main_cm.R;

/** The layouts that the code inflates. */
public final class LayoutIds {
    /**
     * The tests expect bannerAd inside this activity's window.
     */
    public static final int activityMain = R.layout.activity_main;
    public static final int adItem = R.layout.ad_item;
    public static final int trackItem = R.layout.track_item;
}
