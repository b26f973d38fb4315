/*
 * Copies string resource ids from the app's generated R class, including the app name and two ad
 * unit ids.
 */
package res;

import com.mellevia.do_it_now.main_cm.R;

/** The strings that the code reads. */
public final class StringIds {
    public static final int appName = R.string.app_name;
    public static final int appOpenAdUnitId = R.string.app_open_ad_unit_id;
    public static final int interstitialAdUnitId = R.string.interstitial_ad_unit_id;
    public static final int trackArtist = R.string.track_artist;
}
