package com.mibedor.bellepos.view.swipemenulistview;

/**
 * Callback that fills the given SwipeMenu with its items.
 */
public interface SwipeMenuCreator {

    /**
     * Create the menu.
     *
     * @param menu Menu
     */
    void create(SwipeMenu menu);
}
