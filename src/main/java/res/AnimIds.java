package res;

import com.mellevia.do_it_now.main_cm.R;

/** The animations that the code loads. */
public final class AnimIds {
    /**
     * Renaming or deleting anim/click breaks the build here, not at runtime.
     */
    public static final int click = R.anim.click;
}
