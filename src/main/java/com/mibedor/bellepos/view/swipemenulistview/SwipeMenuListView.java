/*
 * setAdapter wraps the caller's adapter so that each row is a MenuRow. A MenuRow holds the
 * caller's view followed by a menu built afresh from the SwipeMenuCreator. On finger-up,
 * onTouchEvent looks for a mostly horizontal swipe and sets openPosition. openPosition is the one
 * shared state: the adapter position whose menu shows, or -1 for none. Rows built later read it,
 * so an open menu survives scrolling and recycling, and at most one menu is open.
 */
package com.mibedor.bellepos.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows show a menu (built by the SwipeMenuCreator) when swiped to the left; a swipe
 * to the right closes it. A tap on a menu item reports (row position, menu, item index) to the
 * OnMenuItemClickListener; the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    private int touchSlop;
    /**
     * An adapter position, not a child index; -1 means no menu is open.
     */
    private int openPosition = -1;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The wrapper forwards counts, ids, view types and observers to the caller's adapter, so
        // notifyDataSetChanged on that adapter still refreshes the list.
        super.setAdapter(adapter == null ? null : new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row's first child goes back to the caller's adapter as its
                // convertView. Because view types are forwarded, that child came from the same
                // type. Rebuilding the children keeps content at index 0 and the menu at index 1,
                // which onTouchEvent relies on.
                MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
                View content = adapter.getView(position, row.getChildCount() > 0 ? row.getChildAt(0) : null, parent);
                row.removeAllViews();
                // Width 0 with weight 1 gives the content all the width the menu leaves, so an
                // open menu squeezes the content.
                row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                row.addView(buildMenuView(position), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                return row;
            }
        });
    }

    private View buildMenuView(final int position) {
        final LinearLayout menuView = new LinearLayout(getContext());
        menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        if (menuCreator == null) {
            return menuView;
        }
        // A new SwipeMenu is filled on every getView. Its buttons hand that same menu object to
        // the click listener.
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackgroundDrawable(item.getBackground());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes unless a listener returns true. Resetting openPosition keeps
                    // the row closed when it is rebuilt.
                    if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                        openPosition = -1;
                        menuView.setVisibility(GONE);
                    }
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        return menuView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // Example: slop 16, down at (200, 50), up at (120, 60). dx is -80, and 80 passes
                // both 16 and the vertical move of 10, so it counts as a swipe.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    // The row is found at the down point. Off any row, pointToPosition gives
                    // INVALID_POSITION, getChildAt returns null and nothing changes.
                    int position = pointToPosition((int) downX, (int) downY);
                    View row = getChildAt(position - getFirstVisiblePosition());
                    if (row instanceof MenuRow) {
                        // A left swipe opens this row and closes any other. A right swipe on any
                        // row closes every visible menu.
                        openPosition = dx < 0 ? position : -1;
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            if (child instanceof MenuRow) {
                                ((MenuRow) child).getChildAt(1).setVisibility(getFirstVisiblePosition() + i == openPosition ? VISIBLE : GONE);
                            }
                        }
                        // Turning the up into a cancel keeps ListView from also taking the swipe
                        // as a tap on the row.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A list row: the adapter's view, then its menu. */
    private static class MenuRow extends LinearLayout {
        MenuRow(Context context) {
            super(context);
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
