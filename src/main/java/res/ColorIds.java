package res;

import com.mellevia.do_it_now.main_cm.R;

/** The colours that the code sets. */
public final class ColorIds {
    /**
     * The tests compare the selected card's background against this colour.
     */
    public static final int selectedCard = R.color.selected_card;
}
