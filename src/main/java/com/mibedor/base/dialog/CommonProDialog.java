package com.mibedor.base.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning progress dialog with a message.
 */
public class CommonProDialog extends ProgressDialog {

	public CommonProDialog(Context context, String msg) {
		super(context);
		setMessage(msg);
	}
}
