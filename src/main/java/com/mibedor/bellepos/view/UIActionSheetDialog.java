/*
 * Builds a sheet pinned to the bottom of the screen. The constructor keeps the title view and the
 * item container, addSheetItem appends one tappable text row, and show(String) shades the current
 * choice before showing. Items are matched by their text both when shading and when reporting a
 * tap, so two items with equal text can't be told apart.
 */
package com.mibedor.bellepos.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;

/**
 * Sheet of text items; a tap reports the item's text to the listener and closes the sheet.
 */
public class UIActionSheetDialog extends Dialog {

	private LinearLayout itemsLayout;
	private TextView titleTv;
	private OnActionSheetClickListener listener;

	public UIActionSheetDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.ui_action_sheet_dialog);
		titleTv = (TextView) findViewById(R.id.ui_sheet_title);
		itemsLayout = (LinearLayout) findViewById(R.id.ui_sheet_items);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
		// The title is made visible only here, so a sheet whose title is never set keeps the
		// layout's own visibility for it.
		titleTv.setVisibility(View.VISIBLE);
	}

	public void addSheetItem(final String text, int color) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setTextColor(color);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet closes first, and only then does the listener get the item's text (not
				// its position).
				dismiss();
				if (listener != null) {
					listener.onClick(text);
				}
			}
		});
		itemsLayout.addView(item);
	}

	public void setOnActionSheetClickListener(OnActionSheetClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the sheet with the item whose text equals selected highlighted.
	 */
	public void show(String selected) {
		// Each child is cast to TextView, so only addSheetItem should add to this container.
		// Non-matching items are made transparent, which clears a shade left from an earlier
		// showing.
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			TextView item = (TextView) itemsLayout.getChildAt(i);
			item.setBackgroundColor(item.getText().toString().equals(selected) ? Color.LTGRAY : Color.TRANSPARENT);
		}
		show();
	}

	public interface OnActionSheetClickListener {
		void onClick(String string);
	}
}
