/*
 * ListView with a pull-to-refresh header and a load-more footer. Touch moves in onTouchEvent drive
 * a small state machine, and changeHeadView sets the header's padding, arrow and text to match the
 * state. Releasing past the header's height calls OnRefreshListener, and the caller must call
 * onRefreshComplete afterwards. The footer loads more when tapped or when scrolling stops at the
 * bottom, but only while showFooterView has shown it; the caller ends the load with
 * onLoadMoreComplete. The two block each other: no pull is tracked while loading more, and no load
 * starts while refreshing.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibedor.base.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-down header that asks for a refresh and a footer that asks for more rows.
 * The header is the list's first row, so item positions in click listeners are one ahead of the
 * adapter's indexes.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states: DONE hides the header, the two pull states follow the finger, and REFRESHING
	 * shows the header in full with a spinner.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger movement is divided by this, so the header follows at a third of the pull. */
	private static final int RATIO = 3;

	private View headView, footView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar, footProgressBar;
	private TextView tipsTextView, lastUpdatedTextView, loadMoreView;
	private int headHeight;
	private int state = DONE;
	/**
	 * isRecored is set once a drag that began with the top row visible is being tracked; startY is
	 * the touch y at that moment.
	 */
	private boolean isRecored;
	private int startY;
	/**
	 * Kept current by onScroll. It is 0 only when the header row is at the top, which is the only
	 * case where a pull can start.
	 */
	private int firstItemIndex;
	/**
	 * True from loadMore until onLoadMoreComplete.
	 */
	private boolean isLoadingMore;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the header's natural height before any layout
		// pass; a top padding of minus that height then hides the header above the list.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Passing false makes the header row unselectable, so it does not act as a list item.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.refresh_footer, null);
		loadMoreView = (TextView) footView.findViewById(R.id.load_more);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// The footer stays in the list as a row even when hidden; hideFooterView hides only its
		// contents.
		addFooterView(footView, null, false);
		hideFooterView();
		setOnScrollListener(this);
		// Starts the header in its DONE look.
		changeHeadView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the footer while it is shown loads the next page, as a tap on it does.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer rows, so the last position is the footer
			// itself; loadMore checks on its own that the footer is shown.
			loadMore();
		}
	}

	private void loadMore() {
		// Returns without loading when there is no listener, a load is already running, the footer
		// is hidden or a refresh is in progress, so repeated taps or scroll stops start only one
		// load.
		if (loadMoreListener == null || isLoadingMore || loadMoreView.getVisibility() != View.VISIBLE
				|| state == REFRESHING) {
			return;
		}
		// The flag is set before the listener is called, so a nested call comes back through the
		// guard above.
		isLoadingMore = true;
		loadMoreView.setText(R.string.p2refresh_doing_end_refresh);
		footProgressBar.setVisibility(View.VISIBLE);
		loadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull tracking is off when there is no refresh listener or a load is running; every event
		// still reaches ListView afterwards for normal scrolling.
		if (refreshListener != null && !isLoadingMore) {
			int y = (int) event.getY();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (firstItemIndex == 0) {
						isRecored = true;
						startY = y;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// A drag that began with the list scrolled down starts tracking once the top
					// is reached, from the current y, so its offset starts at zero there.
					if (!isRecored && firstItemIndex == 0) {
						isRecored = true;
						startY = y;
					}
					// While refreshing, further pulls are ignored so the header stays fully shown.
					if (isRecored && state != REFRESHING) {
						// For example, a 240 px drag gives an offset of 80; with a 100 px header
						// that is PULL_TO_REFRESH and padding -20, so 80 px of header shows. A
						// drag of 300 px or more reaches RELEASE_TO_REFRESH.
						int offset = (y - startY) / RATIO;
						if (offset <= 0) {
							state = DONE;
						} else {
							state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
							// Keeps the list pinned at the top while the header is being pulled.
							setSelection(0);
						}
						// The offset is clamped at zero, so dragging upward never pushes the
						// header above its hidden rest position.
						headView.setPadding(0, Math.max(offset, 0) - headHeight, 0, 0);
						changeHeadView();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Releasing past the threshold starts a refresh, while releasing short of it
					// hides the header again; REFRESHING and DONE are left as they are.
					if (state == RELEASE_TO_REFRESH) {
						setStateIsRefreshing();
						refreshListener.onRefresh();
					} else if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeadView();
					}
					// Tracking ends with each gesture, so the next pull again needs the top row to
					// be visible.
					isRecored = false;
					break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the header as refreshing without asking the listener, for reloads the caller starts.
	 */
	public void setStateIsRefreshing() {
		state = REFRESHING;
		changeHeadView();
	}

	public void onRefreshComplete() {
		// The last-updated text changes only here, once a refresh has ended.
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeadView();
	}

	public void onLoadMoreComplete() {
		isLoadingMore = false;
		loadMoreView.setText(R.string.p2refresh_end_click_load_more);
		footProgressBar.setVisibility(View.GONE);
	}

	public void showFooterView() {
		loadMoreView.setVisibility(View.VISIBLE);
		// If a load is still running when the footer is shown again, its spinner and loading text
		// are kept.
		footProgressBar.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
		if (!isLoadingMore) {
			loadMoreView.setText(R.string.p2refresh_end_click_load_more);
		}
	}

	public void hideFooterView() {
		loadMoreView.setVisibility(View.GONE);
		footProgressBar.setVisibility(View.GONE);
	}

	private void changeHeadView() {
		switch (state) {
			case RELEASE_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				// A rotation of 180 turns the arrow over to signal that releasing now will
				// refresh.
				arrowImageView.setRotation(180);
				headProgressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.p2refresh_release_refresh);
				break;
			case PULL_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(0);
				headProgressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
				break;
			case REFRESHING:
				// Zero padding shows the whole header while refreshing, however far it was pulled.
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.setVisibility(View.GONE);
				headProgressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText(R.string.p2refresh_doing_head_refresh);
				break;
			default:
				// DONE always hides the header again by its full measured height.
				headView.setPadding(0, -headHeight, 0, 0);
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(0);
				headProgressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.p2refresh_pull_to_refresh);
				break;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
