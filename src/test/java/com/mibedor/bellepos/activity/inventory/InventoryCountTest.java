/*
 * Robolectric tests drive the stock-take counting screens end to end and check what they write to
 * the local database and send to the HTTP server. Scans are fed in through ScanManager, RFID
 * readers and the simulated HF reader, and the tests read the resulting detail rows and scan
 * records through ORMLite DAOs filtered by the current bill number. The server and the reader-key
 * server are started once for the class and shared by every test. Before each test, setUp logs in,
 * seeds master data, stores a fresh pending bill and empties the reader key table. Background work
 * is waited out with idle() or polled with await().
 */
package com.mibedor.bellepos.activity.inventory;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.HfReader;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncRfidRecordData;

import com.zenbeno.rfid.dbs.DatabaseAccess;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;

import stubs.server.KeyServer;

/** Counting a stock-take bill: the scan screen, the bill's count screen and its records. */
@RunWith(RobolectricTestRunner.class)
public class InventoryCountTest {

	/**
	 * Static because JUnit makes a new instance for each test, so incrementing it in setUp gives
	 * every test its own bill number. The first setUp gives "PC1"; a test that makes a second bill
	 * takes the next value, so a ranged test after "PC5" gets "PR6".
	 */
	private static int bills;
	/**
	 * The bill every helper query filters on; tests that build their own bill must reassign it so
	 * details(), records() and reality() follow the new bill.
	 */
	private BillCheckstkDto bill;

	/**
	 * The key server that the BLE reader tests fetch tag keys from.
	 */
	private static KeyServer keys;

	@BeforeClass
	public static void startServer() throws Exception {
		// Sets StockTestKit.server, which the static import `server` reads, so it must run before
		// anything touches that field.
		StockTestKit.start();
		// Port 0 lets the system pick a free port, which is then published below.
		keys = KeyServer.start(0, Paths.get("stubs/server/rfid-keys.json"));
		// The app finds the key server through this system property, so it must be set before any
		// BLE activity starts a key update.
		System.setProperty("rfid.key.host", "127.0.0.1:" + keys.port());
	}

	@AfterClass
	public static void stopServer() {
		// Both servers live for the whole class and are stopped only here.
		server.stop();
		keys.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts logged in with master data stored.
		StockTestKit.loginAndSeed();
		// a pending bill of Aurora goods as the download stores it
		bill = StockTestKit.storeBill(StockTestKit.bill("PC" + ++bills, 0, "AU01"));
		// a handheld that holds no reader keys yet (the key table outlives a test)
		DatabaseAccess.getInstance(StockTestKit.context()).delAllFromPSW();
	}

	/**
	 * Scans both a barcode and an item code (`AU1001BK36`), and all three map to sku 100136. Only
	 * 6900100137 maps to sku 100137.
	 */
	@Test
	public void scansCountPerLocationAndGroupWithOneRecordEach() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		counting.findViewById(R.id.groupText).performClick();
		// List item 2 of the group chooser stores group "3", as asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		scan(counting, "6900100136", "6900100136", "AU1001BK36", "6900100137");

		// Three scans of 100136 collapse into one detail row with realQty 3, but each of the four
		// scans keeps its own record.
		assertEquals(3, detail("100136").getRealQty().intValue());
		assertEquals("A1", detail("100136").getLocationNo());
		assertEquals("3", detail("100136").getGroupNo());
		assertEquals("OU01", detail("100136").getOrderUnitNo());
		assertEquals(1, detail("100137").getRealQty().intValue());
		assertEquals(4, records().size());
	}

	@Test
	public void unknownBarcodeCountsNothingAndOffersTheLocalBarcodeScreen() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");

		scan(counting, "1234567890");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click only queues work on the main looper, and idle() runs it before the started
		// intent is read.
		idle();

		assertEquals(0, details().size());
		Intent next = shadowOf(counting).getNextStartedActivity();
		assertEquals(LocalBarcodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1234567890", next.getStringExtra("barcode"));
	}

	@Test
	public void goodsOfABrandOffTheBillOrWithoutALocationAreNotCounted() throws Exception {
		InventoryCountingActivity counting = counting();

		// No location is set yet, so this scan is refused. The next scan has a location but
		// belongs to a brand the bill does not cover.
		scan(counting, "6900100136");
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		scan(counting, "6900200140");

		assertEquals(0, details().size());
		// The toast text is the barcodeNotRange string formatted with the refused barcode.
		assertEquals(String.format(counting.getString(R.string.barcodeNotRange), "6900200140"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void minusModeTakesScansBackButNeverBelowZero() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		// The count is 1 before minus mode. The first minus scan brings it to 0, and the second
		// finds nothing left to take back.
		scan(counting, "6900100136");

		counting.findViewById(R.id.negativeImgBtn).performClick();
		scan(counting, "6900100136", "6900100136");

		assertEquals(0, detail("100136").getRealQty().intValue());
		// Two records remain: the plus scan and the one effective minus scan. The refused minus
		// scan adds none, and exactly one record carries the deleted flag.
		assertEquals(2, records().size());
		assertEquals(1, records().stream().filter(InventoryRecordDto::isDel).count());
	}

	@Test
	public void rangedBillRefusesGoodsTheServerLeavesOut() throws Exception {
		JsonObject ranged = StockTestKit.bill("PR" + ++bills, 0, "AU01");
		// checkType 1 together with the item list below marks the bill as ranged. The list names
		// only item I1001 with code AU1001.
		ranged.addProperty("checkType", 1);
		ranged.addProperty("itemGroupDto.itemDtlsStr", "[{\"itemNo\":\"I1001\",\"itemCode\":\"AU1001\"}]");
		// The bill is added on the server too, because the range check is settled by the server.
		server.add("checks", ranged);
		bill = StockTestKit.storeBill(ranged);
		// This preference turns the range check on. Without it both scans would be counted.
		PreferenceUtils.setPrefString(StockTestKit.context(), "open_check_inventory_range", "1");
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");

		scan(counting, "6900100236");
		// The refusal arrives asynchronously, so the test waits for the toast before making the
		// next scan.
		await("range refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		scan(counting, "6900100136");
		// Only the in-range scan of 100136 ends up as a detail row.
		await("range check", () -> details().size() == 1);

		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("item not on this bill"));
		assertEquals("100136", details().get(0).getSkuNo());
	}

	@Test
	public void billScreenTotalsFiltersByLocationAndUploadsTheCountsOnFinish() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		// Leaves 100136 and 100137 at A1, then 100136 at B2, for a total of 3.
		scan(counting, "6900100136", "6900100137");
		((EditText) counting.findViewById(R.id.locationText)).setText("B2");
		scan(counting, "6900100136");
		InventoryRealityActivity reality = reality();
		TextView total = reality.findViewById(R.id.realText);

		reality.findViewById(R.id.locationNo).performClick();
		// Item 2 of the location chooser shows the single row at B2 (total 1). Item 0 below
		// restores the unfiltered total of 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		await("filtered list", () -> "1".equals(total.getText().toString()));
		reality.findViewById(R.id.locationNo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await("whole list", () -> "3".equals(total.getText().toString()));
		reality.findViewById(R.id.finishBtn).performClick();
		// The finish confirmation is a custom dialog, so its OK view is clicked directly instead
		// of an AlertDialog button.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_ok).performClick();
		// The upload and the screen closing happen in the background, so both are polled.
		await("upload", () -> StockTestKit.upload(bill.getBillNo()) != null && reality.isFinishing());

		JsonObject upload = StockTestKit.upload(bill.getBillNo());
		// The counts travel as a JSON string inside the upload record, so they are parsed a second
		// time.
		JsonArray rows = JsonParser.parseString(upload.get("strLstBillCheckstkDtlParamsDto").getAsString()).getAsJsonArray();
		// Each location and sku pair is sent as its own row: 100136@A1, 100137@A1 and 100136@B2
		// give three rows with quantities summing to 3.
		assertEquals(3, rows.size());
		int sum = 0;
		for (int i = 0; i < rows.size(); i++) sum += rows.get(i).getAsJsonObject().get("realQty").getAsInt();
		assertEquals(3, sum);
		// Setting the sent flag may complete after the screen finishes, so it is awaited on its
		// own.
		await("bill marked sent", () -> BillCheckstkDto.CONFIRM_YES_UPLOAD.equals(orders().queryForId(bill.getId()).getConfirmFlag()));
	}

	@Test
	public void withHttpsChosenTheCountsAreUploadedOverHttpsOnFinish() throws Exception {
		// Switches the app's server address to HTTPS before any screen reads it.
		StoreRig.https(StockTestKit.context(), server);
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		scan(counting, "6900100136");
		InventoryRealityActivity reality = reality();
		reality.findViewById(R.id.finishBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_ok).performClick();
		await("upload", () -> StockTestKit.upload(bill.getBillNo()) != null && reality.isFinishing());

		assertTrue(StockTestKit.upload(bill.getBillNo()).get("strLstBillCheckstkDtlParamsDto").getAsString().contains("\"realQty\":1"));
		await("bill marked sent", () -> BillCheckstkDto.CONFIRM_YES_UPLOAD.equals(orders().queryForId(bill.getId()).getConfirmFlag()));
	}

	@Test
	public void aConfirmedBillWhoseUploadFailedIsSentAgainFromItsScreen() throws Exception {
		// A bill already confirmed with CONFIRM_YES whose single row of 7 is marked not uploaded
		// (isUpload 0). This is the state the resend button acts on.
		bill = StockTestKit.countedBill("PS" + ++bills, BillCheckstkDto.CONFIRM_YES, 0);
		InventoryRealityActivity reality = Robolectric.buildActivity(InventoryRealityActivity.class,
				new Intent().putExtra("data", bill)).setup().get();
		await("count list", () -> ((ListView) reality.findViewById(R.id.lv)).getAdapter().getCount() > 2);

		reality.findViewById(R.id.syncbutton).performClick();
		// Accepting the resend dialog starts the upload, and the row of 7 must reach the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await("sent again", () -> StockTestKit.upload(bill.getBillNo()) != null && reality.isFinishing());
		assertTrue(StockTestKit.upload(bill.getBillNo()).get("strLstBillCheckstkDtlParamsDto").getAsString().contains("\"realQty\":7"));
	}

	@Test
	public void tagsTheRfidReaderStoredAreCountedAtTheLocationAndTagsOffTheBillListed() throws Exception {
		// The RFID button works only when this preference is 1.
		PreferenceUtils.setPrefInt(StockTestKit.context(), "is_open_rfid", 1);
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("R1");
		counting.findViewById(R.id.rfidBtn).performClick();
		Intent reader = shadowOf(counting).getNextStartedActivity();
		assertEquals(bill.getBillNo(), reader.getStringExtra("orderNo"));
		// The reader screen must get the bill number as "orderNo" and handleType 3.
		assertEquals(3, reader.getIntExtra("handleType", 0));
		// E1 and E2 carry a barcode of the bill's brand. E3 carries a brand the bill does not
		// cover.
		for (String[] tag : new String[][] {{"E1", "6900100136", "AU01"}, {"E2", "6900100136", "AU01"}, {"E3", "6900200140", "BR02"}}) {
			RfidRecordDto dto = new RfidRecordDto();
			dto.setOrderNo(bill.getBillNo());
			dto.setEpc(tag[0]);
			dto.setParsedDetail(tag[1]);
			dto.setBrandNo(tag[2]);
			// Tags are written under the bill number, just as the reader screen would store them.
			RecordRfidDbManager.getInstance(counting).insertData(dto);
		}

		// Hands back RESULT_OK as if the reader screen had closed, and the counting screen then
		// imports the stored tags.
		shadowOf(counting).receiveResult(reader, Activity.RESULT_OK, new Intent());
		// The import ends by showing a dialog that lists the tags it rejected, so the test waits
		// for that list.
		await("tags counted", () -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals(2, detail("100136").getRealQty().intValue());
		// E1 and E2 make one row of quantity 2 at the location typed above. E3 makes no row and
		// appears in the rejected list instead.
		assertEquals(1, details().size());

		assertEquals("R1", detail("100136").getLocationNo());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString().contains("6900200140"));
	}

	@Test
	public void reopeningABillWithCountsCanStartItOver() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		scan(counting, "6900100136");
		reality();

		// Reopening a bill that has counts asks whether to start over. The negative button deletes
		// both its detail rows and its records.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		await("counts deleted", () -> details().isEmpty() && records().isEmpty());
	}

	@Test
	public void countsAreEditedAndDeletedOnTheBillScreen() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		scan(counting, "6900100136", "6900100137");
		InventoryRealityActivity reality = reality();
		ListView list = reality.findViewById(R.id.lv);
		// reopening a bill that has counts offers to start over: keep them
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Position 1 is the first count row. Setting it to 5 raises the total from 2 (1 + 1) to 6
		// (5 + 1).
		list.performItemClick(null, 1, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et)).setText("5");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("edited total", () -> "6".equals(((TextView) reality.findViewById(R.id.realText)).getText().toString()));
		// A long press on position 2 offers to delete the other row. Afterwards only the edited
		// row of 5 remains.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("one row left", () -> details().size() == 1);

		assertEquals(5, details().get(0).getRealQty().intValue());
	}

	@Test
	public void recordScreenListsEveryScanOfTheBill() throws Exception {
		InventoryCountingActivity counting = counting();
		((EditText) counting.findViewById(R.id.locationText)).setText("A1");
		scan(counting, "6900100136", "6900100137", "6900100138");

		// The button starts InventoryRecordActivity, which is then built from the intent that was
		// captured.
		counting.findViewById(R.id.more).performClick();
		InventoryRecordActivity records = Robolectric.buildActivity(InventoryRecordActivity.class,
				shadowOf(counting).getNextStartedActivity()).setup().get();
		ListView list = records.findViewById(R.id.listview);

		// Each of the three scans shows up as its own entry in the list.
		await("records", () -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void tagsTheBleReaderReadsWithFetchedKeysAreImportedAsCountsOfGroupAndLocationOne() throws Exception {
		// Switches on the simulated reader before the screen starts, so its connection attempt
		// finds a reader.
		HfReader.switchOn();
		// The extras FENZU, FZ_TAG and CHUWEI are passed empty.
		InventoryBLECountingActivity ble = Robolectric.buildActivity(InventoryBLECountingActivity.class, new Intent()
				.putExtra("data", bill).putExtra("FENZU", "").putExtra("FZ_TAG", "").putExtra("CHUWEI", "")).setup().get();
		// On start the screen fetches tag keys from the key server. The success toast shows the
		// keys are stored before any tag is read.
		await("key update", () -> ble.getString(R.string.keySuccess).equals(ShadowToast.getTextOfLatestToast()));
		HfReader reader = HfReader.found("HYCBTDV-01", "00:15:83:00:4A:02");
		reader.ready();
		// Tags are written under two different key ids. With the fetched keys, all three can be
		// read.
		reader.tag("E004015000C3D501", HfReader.written("2407", HfReader.seedKey(2407), "6900100136"));
		reader.tag("E004015000C3D502", HfReader.written("2501", HfReader.seedKey(2501), "6900100136"));
		reader.tag("E004015000C3D503", HfReader.written("2407", HfReader.seedKey(2407), "6900100137"));

		ble.findViewById(R.id.importData).performClick();
		// Confirming the import dialog turns the read tags into detail rows for the bill.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(2, detail("100136").getRealQty().intValue());
		assertEquals("1", detail("100136").getGroupNo());
		assertEquals("1", detail("100137").getLocationNo());
		// After the import the reader's own table holds no tags for the bill.
		assertEquals(0, DatabaseAccess.getInstance(ble).getDataNumWithInventoryNum(bill.getBillNo()));
	}

	@Test
	public void aTagWhoseKeyIsMissingIsCountedAfterTheKeyUpdateWithoutReconnecting() throws Exception {
		HfReader.switchOn();
		ConnectivityManager network = (ConnectivityManager) StockTestKit.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the current network so it can be restored after the offline start.
		NetworkInfo online = network.getActiveNetworkInfo();
		// opened offline, so the reader connects with no key stored
		shadowOf(network).setActiveNetworkInfo(null);
		InventoryBLECountingActivity ble = Robolectric.buildActivity(InventoryBLECountingActivity.class, new Intent()
				.putExtra("data", bill).putExtra("FENZU", "").putExtra("FZ_TAG", "").putExtra("CHUWEI", "")).setup().get();
		HfReader reader = HfReader.found("HYCBTDV-01", "00:15:83:00:4A:02");
		reader.ready();
		byte[] blocks = HfReader.written("2501", HfReader.seedKey(2501), "6900100136");
		reader.tag("E004015000C3D511", blocks);
		// Reading a tag whose key is missing raises the key-lost dialog instead of counting it.
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ble.getString(R.string.luetoothLeKeyLoseHint), shadowOf(lost).getMessage().toString());

		shadowOf(network).setActiveNetworkInfo(online);
		// Back online, the positive button runs the key update while the reader stays connected.
		lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("key update", () -> ble.getString(R.string.keySuccess).equals(ShadowToast.getTextOfLatestToast()));
		// The same tag is read again on the existing connection, with no new found() or ready()
		// call.
		reader.tag("E004015000C3D511", blocks);

		assertEquals("1", ((TextView) ble.findViewById(R.id.count)).getText().toString());
	}

	// ---- helpers ----

	private InventoryCountingActivity counting() throws Exception {
		InventoryCountingActivity counting = Robolectric.buildActivity(InventoryCountingActivity.class, new Intent()
				.putExtra("data", bill).putExtra("FENZU", "").putExtra("FZ_TAG", "").putExtra("CHUWEI", "")).setup().get();
		// Opening the screen shows a progress dialog while the bill totals load. The test waits
		// for it to close so later scans are not lost.
		await("bill totals", () -> !ShadowDialog.getLatestDialog().isShowing());
		// A showing alert here would mean the bill was refused for its order unit, and no scan
		// would count.
		assertFalse("no order unit refusal", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return counting;
	}

	/** The count screen as the pending list opens it, once its rows are loaded. */
	private InventoryRealityActivity reality() throws Exception {
		InventoryRealityActivity reality = Robolectric.buildActivity(InventoryRealityActivity.class,
				new Intent().putExtra("data", orders().queryForId(bill.getId()))).setup().get();
		await("count list", () -> ((ListView) reality.findViewById(R.id.lv)).getAdapter().getCount() > 2);
		return reality;
	}

	private static void scan(InventoryCountingActivity counting, String... codes) {
		for (String code : codes) {
			// pullTrigger returns false if no scan receiver took the code. Running idle() after
			// each code lets every scan finish before the next one arrives.
			assertTrue(ScanManager.pullTrigger(counting, code));
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	private static Dao<BillCheckstkDto, String> orders() {
		return DbManager.getInstance(StockTestKit.context()).getDao(BillCheckstkDto.class);
	}

	@SuppressWarnings("unchecked")
	private List<BillCheckstkDtlDto> details() throws Exception {
		Dao<BillCheckstkDtlDto, String> dao = DbManager.getInstance(StockTestKit.context()).getDao(BillCheckstkDtlDto.class);
		return dao.queryForEq("billNo", bill.getBillNo());
	}

	private BillCheckstkDtlDto detail(String skuNo) throws Exception {
		// Throws an AssertionError naming the sku when no row exists, so a missing row fails the
		// test with a clear message instead of a null pointer error.
		for (BillCheckstkDtlDto d : details()) if (skuNo.equals(d.getSkuNo())) return d;
		throw new AssertionError("no row of " + skuNo);
	}

	@SuppressWarnings("unchecked")
	private List<InventoryRecordDto> records() throws Exception {
		Dao<InventoryRecordDto, String> dao = DbManager.getInstance(StockTestKit.context()).getDao(InventoryRecordDto.class);
		return dao.queryForEq("billNo", bill.getBillNo());
	}

	@Test
	public void anUploadedPageOfRfidRecordsKeepsTheStockCountRecordsAndDropsTheOthers() throws Exception {
		// The RFID record sync runs only when this preference is 1.
		PreferenceUtils.setPrefInt(StockTestKit.context(), "is_open_rfid", 1);
		RecordRfidDbManager records = RecordRfidDbManager.getInstance(StockTestKit.context());
		// Both records share the same barcode and import status 3 and differ only in their bill
		// type.
		for (String[] tag : new String[][] {{"E21", "1317"}, {"E22", "1347"}}) {
			RfidRecordDto dto = new RfidRecordDto();
			dto.setOrderNo("PX" + tag[1]);
			dto.setEpc(tag[0]);
			dto.setParsedDetail("6900100136");
			dto.setBillType(tag[1]);
			dto.setImportStatus(3);
			records.insertData(dto);
		}
		// An array, because the anonymous callback can only change the contents of an effectively
		// final local variable.
		boolean[] done = {false};
		new SyncRfidRecordData(StockTestKit.context(), new SyncDataCallback() {
			@Override
			public void SyncSuccess(int moduleCode, String msg) {
				done[0] = true;
			}
		}).sync();
		await("records uploaded", () -> done[0]);

		// After the sync the record of bill type 1317 is deleted, while the one of bill type 1347
		// stays and is marked uploadStatus 1.
		assertTrue(records.getDao().queryForEq("epc", "E21").isEmpty());
		List<RfidRecordDto> kept = records.getDao().queryForEq("epc", "E22");
		assertEquals(1, kept.size());
		assertEquals(1, kept.get(0).getUploadStatus());
	}
}
