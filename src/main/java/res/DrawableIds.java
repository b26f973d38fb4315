/*
 * Copies drawable resource ids from the app's generated R class. Tests compare the resource id
 * that a view's drawable was created from against these constants, for player icons, row status
 * marks and the window background.
 */
package res;

import com.mellevia.do_it_now.main_cm.R;

/** The drawables that the code sets. */
public final class DrawableIds {
    public static final int itemDeselected = R.drawable.item_deselected;
    public static final int itemSelected = R.drawable.item_selected;
    public static final int itemUnselected = R.drawable.item_unselected;
    public static final int pauseIcon = R.drawable.ic_pause;
    public static final int playIcon = R.drawable.ic_play;
    public static final int repeatOffIcon = R.drawable.ic_repeat_off;
    public static final int repeatOnIcon = R.drawable.ic_repeat_on;
    public static final int trackIcon = R.drawable.ic_track;
    public static final int windowBackground = R.drawable.window_background;
}
