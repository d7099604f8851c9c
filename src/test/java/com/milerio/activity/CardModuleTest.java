/*
 * Runs the app's screens end to end under Robolectric against a local CardServer, started once for
 * the whole class, whose port is given to the app through system properties. Each test drives
 * activities by hand: start() builds the start screen, and follow() and awaitNext() open whatever
 * intent the current screen started, while keeping the shared controller field current. Assertions
 * read what the server stored, so tests take the size of a stored list first and then inspect only
 * later entries. await() polls a condition while advancing the main looper, which lets HTTP
 * replies from background threads and delayed tasks on the main thread both run.
 */
package com.milerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.device.ScanManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.SensedInput;
import com.google.gson.JsonObject;
import com.mibedor.bellepos.R;
import com.milerio.application.MyApplication;
import com.milerio.classes.LocationInfo;
import com.milerio.db.DatabaseAccess;
import com.milerio.util.BluetoothLeClass;
import com.milerio.util.HttpClientHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.server.CardServer;
import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class CardModuleTest {

	/** A tag the stand-in's seed knows, with its product, and one it does not know. */
	private static final byte[] KNOWN_UID = { (byte) 0xE0, 0x04, 0x01, 0x50, (byte) 0xC7, (byte) 0xA3, (byte) 0xB2, 0x14 };
	private static final byte[] UNKNOWN_UID = { (byte) 0xE0, 0x04, 0x01, 0x50, 0x00, 0x00, 0x00, 0x01 };
	/**
	 * The exact text the result screen's product-info view must show for KNOWN_UID; both the NFC
	 * and the Bluetooth tests compare it in full, including the newline between its two lines.
	 */
	private static final String PRODUCT_SHOWN = "产品名称：HY2301DD1BM1235\n产品尺码：235";
	/**
	 * Address used for getRemoteDevice in the helpers and tests, and compared with the address the
	 * choice screen puts in its broadcast.
	 */
	private static final String READER = "00:11:22:33:44:55";

	/**
	 * Shared by every test and never reset here, so records from earlier tests stay in its stored
	 * lists.
	 */
	private static CardServer server;
	/**
	 * Controller of the screen the test is driving: start() replaces it and follow() moves it to
	 * the newly opened screen. awaitNext() reads it, so a test must have called start() or
	 * follow() first.
	 */
	private ActivityController<? extends Activity> current;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed and the actual port is read back with port(). The seed path is relative
		// to the working directory.
		server = CardServer.start(0, Paths.get("stubs/server/card-seed.json"));
		// Both hosts point at the local server before any activity is built;
		// withCardCallsAnswered404 instead swaps MyApplication.host for a few steps.
		System.setProperty("milerio.host", "127.0.0.1:" + server.port());
		System.setProperty("milerio.verify.host", "127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void device() {
		// A fixed ANDROID_ID, which the registration, share and user-centre tests expect back as
		// device_id in the server's records.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// Default fix for each test: 22.54 and 113.95 are the coordinates the registration and
		// unverifiable-tag tests find stored. One test overrides it with null.
		SensedInput.fix = new BDLocation(22.54, 113.95, "广东省深圳市南山区", "广东省", "深圳市", "340");
	}

	@Test
	public void startScreenOpensTheMethodChoiceOnABluetoothPhone() {
		// With BLE present, the start screen's delayed move, run by idling 1500 ms, must open the
		// method choice and finish the start screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertEquals(SelectMethodActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void startScreenOffersOnlyExitWithoutNfcAndBluetooth() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Without NFC or BLE a dialog appears. Its positive button is expected to finish the
		// screen without starting another, and idling runs that click's work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(start.isFinishing());
	}

	@Test
	public void startRegistersTheDeviceWhereItIsLocated() throws Exception {
		// Earlier tests' registrations remain on the shared server, so the new one is the entry at
		// index before.
		int before = server.stored("registrations").size();
		Activity start = start();

		await(() -> server.stored("registrations").size() > before);
		JsonObject registration = server.stored("registrations").get(before);
		assertEquals("a1b2c3d4e5f60718", registration.get("device_id").getAsString());
		assertEquals("22.54", registration.get("location_latitude").getAsString());
		assertEquals("113.95", registration.get("location_longitude").getAsString());
		// The first-registration flag is awaited separately from the server record, because it
		// changes only once the app has handled the reply.
		await(() -> !start.getSharedPreferences("first_location", 0).getBoolean("is_first_register", true));
	}

	@Test
	public void nfcTagIsVerifiedAndItsProductShown() throws Exception {
		Activity result = readByNfc(KNOWN_UID);

		assertEquals(PRODUCT_SHOWN, ((TextView) result.findViewById(R.id.result_success_tv_product_info)).getText().toString());
	}

	@Test
	public void bluetoothReaderTagIsVerifiedAndItsProductShown() throws Exception {
		Activity choice = readerFoundBySearch();
		BluetoothDevice reader = bluetoothOn().getRemoteDevice(READER);
		follow(choice, BluetoothScanActivity.class);
		// The connection is opened asynchronously, so the test polls the screen's private GATT
		// field by reflection until it is set. Only then does the shadowed device hold the GATT
		// taken below.
		Field connection = BluetoothScanActivity.class.getDeclaredField("mBluetoothGatt");
		connection.setAccessible(true);
		await(() -> connection.get(current.get()) != null);
		BluetoothGatt gatt = shadowOf(reader).getBluetoothGatts().get(0);
		// The service the app must discover: a primary service holding one characteristic that can
		// be read, written and notified. Its UUIDs must be the ones the screen looks up.
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(service);
		// Reports the connection to the app, after which it can discover the service added above.
		shadowOf(gatt).notifyConnection(READER);
		// the reader's reply to the read-UID command: header, the 8-byte UID, check bytes
		data.setValue(new byte[] { 0x0E, (byte) 0xFF, 0x01, 0x00, (byte) 0xE0, 0x04, 0x01, 0x50, (byte) 0xC7, (byte) 0xA3,
				(byte) 0xB2, 0x14, 0x3C, 0x5A });
		// The reply reaches the app only through this change callback; setValue alone does not
		// notify it.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		// Not asserted on, but awaitNext moves current to the verify screen, and the next
		// awaitNext needs that to wait for the verify screen's own start.
		Activity verify = awaitNext(VerifyActivity.class);

		Activity result = awaitNext(ResultActivity.class);
		assertEquals(PRODUCT_SHOWN, ((TextView) result.findViewById(R.id.result_success_tv_product_info)).getText().toString());
	}

	@Test
	public void readerFoundIsBroadcastOnlyToThisApp() throws Exception {
		Activity choice = readerFoundBySearch();

		Intent found = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "cn.abel.action.broadcast".equals(i.getAction())).findFirst().get();
		// The intent must carry this app's package, which limits delivery to it.
		assertEquals(choice.getPackageName(), found.getPackage());
		assertEquals(READER, found.getStringExtra("matchDevice_address"));
		assertEquals(BluetoothScanActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
	}

	/** A device with BLE, its Bluetooth on. */
	private static BluetoothAdapter bluetoothOn() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	/** The method choice screen, once its BLE search has heard the reader. */
	private Activity readerFoundBySearch() throws Exception {
		BluetoothAdapter adapter = bluetoothOn();
		BluetoothDevice reader = adapter.getRemoteDevice(READER);
		// The name is set before any scan callback fires, so the choice screen can recognise the
		// reader by it.
		shadowOf(reader).setName("HYCBTDV-01");
		Activity choice = follow(start(), SelectMethodActivity.class);

		choice.findViewById(R.id.selectmethod_bt_BLE).performClick();
		// Every registered LE scan callback hears the reader at -50 dBm with an empty scan record;
		// idle then runs what the screen posts in response.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(reader, -50, new byte[0]);
		}
		idle();
		return choice;
	}

	@Test
	public void bluetoothHelperConnectsToTheReaderOnceBuilt() {
		BluetoothAdapter adapter = bluetoothOn();

		// A freshly built helper must connect and open exactly one GATT to the reader's address.
		assertTrue(new BluetoothLeClass(RuntimeEnvironment.getApplication()).connect(READER));
		assertEquals(1, shadowOf(adapter.getRemoteDevice(READER)).getBluetoothGatts().size());
	}

	@Test
	public void searchLeftBeforeItsTimeoutShowsNoDialogOnTheClosedScreen() throws Exception {
		bluetoothOn();
		Activity choice = follow(start(), SelectMethodActivity.class);

		choice.findViewById(R.id.selectmethod_bt_BLE).performClick();
		// The searching dialog is cancelled and the screen is left through back and a full pause,
		// stop and destroy. Idling 5000 ms then lets the search's 5 s timeout come due after the
		// screen is gone.
		ShadowAlertDialog.getLatestDialog().cancel();
		choice.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		current.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deviceHeardAfterTheReaderAsTheSearchEndsLeavesItFound() throws Exception {
		BluetoothAdapter adapter = bluetoothOn();
		BluetoothDevice reader = adapter.getRemoteDevice(READER), other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(reader).setName("HYCBTDV-01");
		shadowOf(other).setName("Headset");
		follow(start(), SelectMethodActivity.class).findViewById(R.id.selectmethod_bt_BLE).performClick();
		BluetoothAdapter.LeScanCallback search = shadowOf(adapter).getLeScanCallbacks().iterator().next();

		// the reader, then a headset, are heard as the search's 5 s run out, before its Found broadcast arrives
		ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
		search.onLeScan(reader, -50, new byte[0]);
		search.onLeScan(other, -60, new byte[0]);
		idle();

		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tagReadWithoutItsKeyGivesItsUid() {
		byte[] block = new byte[112];
		block[20] = 0x41;

		// The UID string passed as the third argument must come back from getUid.
		assertEquals("E004015000000001", HttpClientHelper.decryptTagInfo(block, "", "E004015000000001").getUid());
	}

	@Test
	public void verifiedProductIsSharedToWeChatOnceInstalled() throws Exception {
		int before = server.stored("shares").size();
		Activity result = readByNfc(KNOWN_UID);

		result.findViewById(R.id.result_bt_share).performClick();

		await(() -> server.stored("shares").size() > before);
		JsonObject share = server.stored("shares").get(before);
		assertEquals("a1b2c3d4e5f60718", share.get("device_id").getAsString());
		assertEquals("HY2301DD1BM1235", share.get("sku").getAsString());
		// With no com.tencent.mm package installed, the share is still posted to the server, but
		// only a toast appears and no activity starts.
		assertEquals("没有安装微信,请下载安装微信后重试！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(result).getNextStartedActivity());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Once a package with that name is installed, the second click must start an intent
		// addressed to it, carrying the server's download link as its text.
		shadowOf(result.getPackageManager()).installPackage(wechat);
		result.findViewById(R.id.result_bt_share).performClick();

		Intent sent = shadowOf(result).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("http://127.0.0.1:" + server.port() + "/downloadapp/", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void unverifiableTagIsReportedWithFeedback() throws Exception {
		int reports = server.stored("unverifiable").size();
		int feedback = server.stored("feedback").size();
		Activity error = readByNfc(UNKNOWN_UID);
		// readByNfc accepts any final screen, so the error screen's class is checked here.
		assertEquals(ErrorActivity.class, error.getClass());

		error.findViewById(R.id.result_error_bt_feedback).performClick();
		await(() -> server.stored("unverifiable").size() > reports);
		assertEquals("22.54", server.stored("unverifiable").get(reports).get("location_latitude").getAsString());
		// The feedback button leads to the barcode screen. pullTrigger returns true only if that
		// screen left the scanner open, the trigger unlocked and the output mode at 0, and only
		// then broadcasts the code.
		Activity scan = follow(error, ScanBarCodeActivity.class);
		assertTrue(ScanManager.pullTrigger(scan, "6900000000011"));
		Activity form = awaitNext(FeedBackActivity.class);
		((RadioButton) form.findViewById(R.id.radio2)).setChecked(true);
		form.findViewById(R.id.feedback_bt_submit).performClick();

		await(() -> server.stored("feedback").size() > feedback);
		JsonObject sent = server.stored("feedback").get(feedback);
		assertEquals("6900000000011", sent.get("barcode").getAsString());
		assertEquals("3", sent.get("channel").getAsString());
	}

	@Test
	public void userCentreIsSaved() throws Exception {
		Activity centre = userCentre();

		((RadioButton) centre.findViewById(R.id.fragment_person_radio_woman)).setChecked(true);
		((EditText) centre.findViewById(R.id.fragment_person_et_phoneNum)).setText("13800138000");
		((CheckBox) centre.findViewById(R.id.fragment_person_checkbox0)).setChecked(true);
		((CheckBox) centre.findViewById(R.id.fragment_person_checkbox2)).setChecked(true);
		// Expected mapping, traced from the asserts: woman becomes sex "0", and checkboxes 0 and 2
		// become personalLove "AC".
		centre.findViewById(R.id.fragment_person_bt_save).performClick();

		await(() -> userInfo("device_id", "a1b2c3d4e5f60718") != null);
		JsonObject saved = userInfo("device_id", "a1b2c3d4e5f60718");
		assertEquals("0", saved.get("sex").getAsString());
		assertEquals("13800138000", saved.get("phoneNum").getAsString());
		assertEquals("AC", saved.get("personalLove").getAsString());
	}

	@Test
	public void savedPhoneNumberIsNotLogged() throws Exception {
		Activity centre = userCentre();

		((EditText) centre.findViewById(R.id.fragment_person_et_phoneNum)).setText("13900139000");
		centre.findViewById(R.id.fragment_person_bt_save).performClick();

		await(() -> userInfo("phoneNum", "13900139000") != null);
		// ShadowLog keeps every log line of the run, and none of them may contain the saved
		// number.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("13900139000")));
	}

	@Test
	public void unverifiableTagIsReportedFromAPhoneWithoutALocationFix() throws Exception {
		// The sensor fix, the application's location info and the database are all cleared, and
		// the report must then carry the literal "failed to get" as its latitude.
		SensedInput.fix = null;
		MyApplication.locationInfo = new LocationInfo();
		DatabaseAccess.getInstance(RuntimeEnvironment.getApplication()).delAll();
		int reports = server.stored("unverifiable").size();
		Activity error = readByNfc(UNKNOWN_UID);

		error.findViewById(R.id.result_error_bt_feedback).performClick();

		await(() -> server.stored("unverifiable").size() > reports);
		assertEquals("failed to get", server.stored("unverifiable").get(reports).get("location_latitude").getAsString());
	}

	@Test
	public void registrationAnsweredWithAnErrorIsNotRecordedAsDone() throws Exception {
		// start() runs inside, so the registration call goes to the server that answers 404.
		withCardCallsAnswered404(() -> {
			Activity start = start();
			// Waits for either the error log under that tag or the flag changing, so the assert
			// below cannot pass merely because nothing has happened yet.
			await(() -> !ShadowLog.getLogsForTag("用户注册").isEmpty()
					|| !start.getSharedPreferences("first_location", 0).getBoolean("is_first_register", true));
			assertTrue(start.getSharedPreferences("first_location", 0).getBoolean("is_first_register", true));
		});
	}

	@Test
	public void couponUseAnsweredWithAnErrorKeepsTheCoupon() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// The choice screen opens before the host swap, so only the clicks inside go to the 404
		// server.
		Activity choice = follow(start(), SelectMethodActivity.class);
		withCardCallsAnswered404(() -> {
			choice.findViewById(R.id.selectmethod_bt_user).performClick();
			Activity centre = follow(choice, UserCenterActivity.class);
			centre.findViewById(R.id.usercenter_menu_item_rl_coupon).performClick();
			idle();
			centre.findViewById(R.id.coupon_bt_use_coupon).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			// A different dialog appearing after the confirm click marks the failed answer as
			// handled; the count must still read one coupon.
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
			assertEquals("1 张", ((TextView) centre.findViewById(R.id.coupon_tv_coupon_num)).getText().toString());
		});
	}

	@Test
	public void brandTabBearsAnErrorAnswer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Activity choice = follow(start(), SelectMethodActivity.class);
		withCardCallsAnswered404(() -> {
			choice.findViewById(R.id.selectmethod_bt_user).performClick();
			Activity centre = follow(choice, UserCenterActivity.class);
			centre.findViewById(R.id.usercenter_menu_item_rl_brand).performClick();

			// The log under that tag shows the ad request was answered; idle then lets the list
			// settle before checking it stayed empty.
			await(() -> !ShadowLog.getLogsForTag("获取广告信息").isEmpty());
			idle();
			assertEquals(0, ((ListView) centre.findViewById(R.id.brand_lv_show_ad)).getCount());
		});
	}

	/** Runs the steps with the card host pointed at the store's back-end, which serves no card calls: it answers them 404. */
	private static void withCardCallsAnswered404(Steps steps) throws Exception {
		// A second server on its own port, seeded from seed.json; the old host is restored and the
		// server stopped in finally even if a step fails.
		Server other = Server.start(0, Paths.get("stubs/server/seed.json"));
		String host = MyApplication.host;
		MyApplication.host = "127.0.0.1:" + other.port();
		try {
			steps.run();
		} finally {
			MyApplication.host = host;
			other.stop();
		}
	}

	/**
	 * Like Runnable, but able to throw checked exceptions, so steps can call await and follow.
	 */
	private interface Steps {
		void run() throws Exception;
	}

	/** An NFC phone from the start screen to the screen that verifying the tag with this UID leads to. */
	private Activity readByNfc(byte[] uid) throws Exception {
		// NFC present and enabled with BLE off, so the start screen must lead to the NFC choice.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		Activity choice = follow(start(), SelectNFCActivity.class);
		choice.findViewById(R.id.selectmethod_bt_NFC).performClick();
		follow(choice, NFCScanActivity.class);

		// A mock tag with the given UID and one technology, 5 as marked, with empty extras. It
		// reaches the scan screen as a TECH_DISCOVERED intent through newIntent.
		Tag tag = Tag.createMockTag(uid, new int[] { 5 /* NfcV */ }, new Bundle[] { new Bundle() }, 0);
		current.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
		follow(current.get(), VerifyActivity.class);
		// Verification involves a server call, so the next screen is awaited, and null accepts any
		// class.
		return awaitNext(null);
	}

	/** The user centre as the method choice screen opens it on a BLE phone, once its page is in. */
	private Activity userCentre() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Activity choice = follow(start(), SelectMethodActivity.class);
		choice.findViewById(R.id.selectmethod_bt_user).performClick();
		Activity centre = follow(choice, UserCenterActivity.class);
		idle();
		return centre;
	}

	/** The stand-in's first user record whose field holds that value, or null, read under its lock as it adds records while a test polls. */
	private static JsonObject userInfo(String field, String value) {
		synchronized (server) {
			return server.stored("userInfo").stream().filter(o -> value.equals(o.get(field).getAsString())).findFirst().orElse(null);
		}
	}

	/** The start screen, left after its delay for the method choice. */
	private Activity start() {
		// setup creates, starts and resumes the screen; idling 1500 ms lets its delayed move run,
		// leaving the next intent ready for follow.
		current = Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return current.get();
	}

	/** Waits until the current screen starts the next one, then opens it. */
	private Activity awaitNext(Class<? extends Activity> expected) throws Exception {
		Activity activity = current.get();
		// peek leaves the intent in place, so follow's getNextStartedActivity can still consume
		// it.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return follow(activity, expected);
	}

	/** Opens the screen that {@code from} started, pausing (and, if it finished, destroying) {@code from}, as Android does. */
	@SuppressWarnings("unchecked")
	private Activity follow(Activity from, Class<? extends Activity> expected) throws Exception {
		// This call consumes the intent, so a second follow from the same screen needs another
		// start.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (expected != null) {
			assertEquals(expected.getName(), next.getComponent().getClassName());
		}
		ActivityController<? extends Activity> previous = current;
		// Pauses from only when it is the screen the controller drives. The new screen is set up
		// before from is stopped, which matches Android's order: pause, new screen resumed, then
		// stop.
		if (previous != null && previous.get() == from) {
			previous.pause();
		}
		// The class comes from the intent's component, and the intent itself is passed so the new
		// screen sees its extras.
		current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		if (previous != null && previous.get() == from) {
			previous.stop();
			if (from.isFinishing()) {
				previous.destroy();
			}
		}
		return current.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper on, its clock keeping pace, until the condition holds (at most 20 s). */
	private static void await(Callable<Boolean> done) throws Exception {
		// The wait is bounded by real time, at most 20 s. Each round sleeps 20 ms for background
		// threads such as HTTP calls, then advances the looper 20 ms. A reply posted 100 ms later
		// is therefore seen after about five rounds.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			// Fails with "timed out" once the deadline has passed.
			assertFalse("timed out", System.currentTimeMillis() > end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
