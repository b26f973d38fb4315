/*
 * Callbacks fired when a track row at a position becomes selected or cleared.
 */
package com.mellevia.do_it_now.main_cm;

public interface ItemActionListener {
    void onItemToggled(int position, boolean triggeredByUser);

    void onItemCleared(int position);
}
