/*
 * Wraps AlertDialog.Builder in a Builder that offers only a title, a message and two buttons. Each
 * setter returns the same Builder so calls can be chained.
 */
package com.milerio.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Prompt dialog with a title, a message and up to two buttons. */
public class CustomDialog {

	public static class Builder {
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * The dialog is returned without being shown, so the caller must call show().
		 */
		public Dialog create() {
			return builder.create();
		}
	}
}
