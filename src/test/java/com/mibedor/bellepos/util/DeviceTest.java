/*
 * Robolectric tests of device-facing paths: hardware scans delivered to the web screen, and the
 * camera permission on the scan screen. They also cover two UHF RFID helpers fed by the static
 * SensedInput.tags maps of their SDKs, and a Bluetooth RFID reader losing its link. The RFID
 * helpers report through the RXListener, which here records connect results and tag lists for the
 * assertions. Work posted to the main looper is run by idle. Tests whose results come from other
 * threads poll against a 5 s deadline instead.
 */
package com.mibedor.bellepos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.device.ScanManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.rfid_sdk_as.ReaderService;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.rfid.SHT.rfid.XbRFIDHelper;
import com.mibedor.bellepos.rfid.ali.BtAliRFIDUtil;
import com.mibedor.bellepos.rfid.rfid.EpcDataBean;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.RFIDHelper;
import com.mibedor.bellepos.rfid.scan.HycRFIDHelper;
import com.mibedor.bellepos.view.webview.WebActivity;
import com.mibedor.bellepos.zxing.core.CaptureActivity;
import com.rscja.deviceapi.RFIDWithUHFBLE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/** Item number 6900000000011 in bits 14..57 and brand code 0B1A in characters 24..27. */
	private static final String EPC = "000191A2032202C0000000000B1A0000";
	/**
	 * The first 24 characters of EPC, ending where the brand code starts; parseData gives an empty
	 * string for it.
	 */
	private static final String SHORT_EPC = "000191A2032202C000000000";

	@After
	public void clearTags() {
		com.supoin.rfidservice.sdk.SensedInput.tags.clear();
		com.example.rfid_sdk_as.SensedInput.tags.clear();
	}

	@Test
	public void scannedCodeReachesTheWebScreenOnlyWhileResumed() {
		// The shop number becomes the first argument of the JavaScript search call.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "shopNo", "S0001");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("web_url", "http://127.0.0.1/mpos/mobile_pos/sales/order")).setup();
		WebActivity activity = controller.get();
		ViewGroup root = activity.findViewById(R.id.rootview);
		// The WebView is expected as the last child of the root view.
		WebView webView = (WebView) root.getChildAt(root.getChildCount() - 1);

		// The code reaches the page as a loaded javascript: URL, so the looper is idled before the
		// last URL is read.
		assertTrue(ScanManager.pullTrigger(activity, "6900000000011"));
		idle();
		String searched = shadowOf(webView).getLastLoadedUrl();
		// An empty code is accepted but loads nothing, so the last URL stays the one from the
		// first scan.
		assertTrue(ScanManager.pullTrigger(activity, ""));
		idle();
		String afterEmpty = shadowOf(webView).getLastLoadedUrl();
		controller.pause();
		boolean readWhilePaused = ScanManager.pullTrigger(activity, "6900000000028");

		assertEquals("javascript:mobile_barcode_search('S0001','6900000000011')", searched);
		assertEquals(searched, afterEmpty);
		assertFalse("onPause closes the scanner it opened", readWhilePaused);
		controller.stop().destroy();
	}

	@Test
	public void deniedCameraPermissionClosesTheScanScreen() {
		// Setup triggers the camera request. It is read back so it can be answered as denied with
		// its own request code.
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("flag", 3)).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

		activity.onRequestPermissionsResult(request.requestCode, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_DENIED});

		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertTrue("a denied camera leaves the scan screen instead of asking again", activity.isFinishing());
	}

	@Test
	public void uhfTagsInRangeReachTheSupoinHelperAndParse() throws Exception {
		// The two tags get different readings, -50 and -60. Only EPC is expected in the last
		// reported list.
		com.supoin.rfidservice.sdk.SensedInput.tags.put(EPC, -50f);
		com.supoin.rfidservice.sdk.SensedInput.tags.put(SHORT_EPC, -60f);
		Listener listener = new Listener();
		XbRFIDHelper helper = XbRFIDHelper.getInstance();
		helper.setListener(listener);

		// idle runs what startRFID posted, including the connect report, before startScan.
		helper.startRFID(RuntimeEnvironment.getApplication());
		idle();
		helper.startScan();
		// Advancing the main looper by 300 ms lets the scan's delayed posts run and deliver tag
		// lists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		helper.stopRFID();

		assertEquals(Collections.singletonList(true), listener.connects);
		assertEquals(Collections.singletonList(EPC), listener.tags.get(listener.tags.size() - 1));
		// parseRfidData gives the item number followed by the brand code, 6900000000011 then 0B1A.
		// The helper's parseData keeps only the item number.
		assertEquals("69000000000110B1A", RFIDHelper.getInstance().parseRfidData(EPC));
		assertEquals("6900000000011", helper.parseData(EPC));
		assertEquals("", helper.parseData(SHORT_EPC));
	}

	@Test
	public void uhfTagsInRangeReachTheHycHelperThroughTheReaderService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// bindService for this intent is answered with a ReaderService created here, so the helper
		// reaches a reader with no installed service.
		Intent bind = new Intent("com.example.rfid_sdk_as.APPService").setPackage("com.example.rfid_sdk_as");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.example.rfid_sdk_as", "APPService"), new ReaderService());
		com.example.rfid_sdk_as.SensedInput.tags.put(EPC, -50f);
		Listener listener = new Listener();
		HycRFIDHelper helper = HycRFIDHelper.getInstance();
		helper.setListener(listener);

		helper.startRFID(app);
		idle();
		helper.startScan();
		// Polls up to 5 s for the first tag list, while the listener's synchronized lists can be
		// filled from another thread.
		long end = System.currentTimeMillis() + 5000;
		while (listener.tags.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		helper.stopScan();
		helper.stopRFID();

		assertEquals(Collections.singletonList(true), listener.connects);
		assertEquals(Collections.singletonList(EPC), listener.tags.get(0));
	}

	private static void idle() {
		// Runs every task queued on the main looper, including posted callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Records only connect results and tag lists; these tests use none of the other callbacks.
	 */
	private static class Listener implements IRFIDHelper.RXListener {
		/**
		 * Synchronized because helpers may call back on threads other than the test's.
		 */
		final List<Boolean> connects = Collections.synchronizedList(new ArrayList<Boolean>());
		final List<List<String>> tags = Collections.synchronizedList(new ArrayList<List<String>>());

		@Override
		public void onConnect(boolean isSuccess) {
			connects.add(isSuccess);
		}

		@Override
		public void onInventoryTagList(List<String> list) {
			// Copies the list, so later changes to the list the helper passed do not alter what
			// was recorded.
			tags.add(new ArrayList<String>(list));
		}

		@Override
		public void onInventoryTagSaarchList(List<EpcDataBean> tagDataList) {
		}

		@Override
		public void onInventoryTagEnd() {
		}

		@Override
		public void onGetParameters(int type, int value) {
		}

		@Override
		public void onInventoryTag(String tag) {
		}
	}

	@Test
	public void bleReaderThatDropsMidScanNoLongerReportsScanning() throws Exception {
		// The shadow Bluetooth adapter is enabled before the reader tries to connect.
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BtAliRFIDUtil reader = new BtAliRFIDUtil(RuntimeEnvironment.getApplication(), false);
		reader.connect("C8:D9:D4:55:1D:C4");
		idle();
		reader.startScan();
		long end = System.currentTimeMillis() + 5000;
		// Scanning becomes true only after startScan has taken effect, so the state is polled for
		// up to 5 s.
		while (!reader.getScanning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		boolean scanned = reader.getScanning();

		RFIDWithUHFBLE.getInstance().disconnect(); // the link drops
		// idle runs what the disconnect posted before the final scanning check.
		idle();

		assertTrue(scanned);
		assertFalse(reader.getScanning());
		reader.onDestroy();
	}
}
