package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner over a string array, with the platform's drop-down rows.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
