package com.mibedor.bellepos.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibedor.bellepos.R;

/**
 * Message dialog with an action button and an optional cancel button. A button given a listener
 * leaves closing the dialog to that listener; a button without one just closes it.
 */
public class UIAlertDialog extends Dialog {

	private TextView titleTv;
	private Button actionBtn, cancelBtn;

	public UIAlertDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.ui_alert_dialog);
		titleTv = (TextView) findViewById(R.id.ui_alert_title);
		actionBtn = (Button) findViewById(R.id.ui_alert_action);
		cancelBtn = (Button) findViewById(R.id.ui_alert_cancel);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTv.setText(title);
	}

	public void setActionButton(String text, View.OnClickListener listener) {
		setButton(actionBtn, text, listener);
	}

	public void setCancelButton(String text, View.OnClickListener listener) {
		setButton(cancelBtn, text, listener);
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Shows the dialog; false hides the cancel button for this showing.
	 */
	public void show(boolean showCancel) {
		cancelBtn.setVisibility(showCancel && cancelBtn.hasOnClickListeners() ? View.VISIBLE : View.GONE);
		show();
	}
}
