package com.mibedor.bellepos.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of an adapter item view in its tag, so each id is looked up once.
 */
public class ViewHolderUtils {

    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
