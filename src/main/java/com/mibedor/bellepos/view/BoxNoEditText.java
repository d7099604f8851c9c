/*
 * EditText for box and location numbers that calls setSingleLine in every constructor, so pressing
 * enter does not add a line break.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Single-line field for box and location numbers.
 */
public class BoxNoEditText extends EditText {

	public BoxNoEditText(Context context) {
		super(context);
		// Each constructor calls it directly, because the constructors do not chain to one
		// another.
		setSingleLine();
	}

	public BoxNoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
	}

	public BoxNoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine();
	}
}
