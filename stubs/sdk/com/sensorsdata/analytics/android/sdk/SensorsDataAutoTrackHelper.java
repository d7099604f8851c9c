/*
 * Stand-in for the SensorsData analytics SDK auto-track helper: every call is a no-op.
 * loadUrl2 does not load the page: the callers have already called loadUrl themselves.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import java.util.Map;

public class SensorsDataAutoTrackHelper {

	public static void trackDialog(DialogInterface dialog, int which) {
	}

	public static void trackViewOnClick(View view) {
	}

	public static void trackListView(AdapterView<?> parent, View view, int position) {
	}

	public static void trackRadioGroup(RadioGroup group, int checkedId) {
	}

	public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
	}

	public static void trackFragmentResume(Object fragment) {
	}

	public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
	}

	public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
	}

	public static void loadUrl2(View webView, String url) {
	}

	public static void loadUrl2(View webView, String url, Map<String, String> headers) {
	}
}
