package com.mibedor.bellepos.viewpagerindicator;

/**
 * A PagerAdapter that exposes the icon used to represent each page to a
 * {@link android.support.v4.view.ViewPager} parent.
 */
public interface IconPagerAdapter {

    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter

    /**
     * Return the number of pages in the adapter.
     */
    int getCount();
}
