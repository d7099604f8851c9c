package com.mibedor.bellepos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Single-line barcode field. The enter key of a scanner or keyboard, or the IME action, reports
 * the finished entry to the BarcodeEditActionListner.
 */
public class BarcodeEditText extends EditText {

	private BarcodeEditActionListner barcodeEditActionListner;

	public BarcodeEditText(Context context) {
		super(context);
		init();
	}

	public BarcodeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarcodeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine();
		setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware enter comes twice (down and up); only the down or the IME action counts.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (barcodeEditActionListner != null) {
					barcodeEditActionListner.result();
				}
				return true;
			}
		});
	}

	public void setBarcodeEditActionListner(BarcodeEditActionListner listner) {
		this.barcodeEditActionListner = listner;
	}

	public interface BarcodeEditActionListner {
		void result();
	}
}
