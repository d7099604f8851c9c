/*
 * Drives the goods-location screens under Robolectric against a local test server and checks the
 * stock rows the server holds afterwards. The class setup registers goods and their sizes on the
 * server. Each test seeds stock rows with places, opens a screen, scans codes through
 * ScanManager.pullTrigger or types into fields, and confirms dialogs. It then polls the server's
 * stock collection through storage. Printing goes to a temporary file whose path is published in a
 * system property before each test and cleared after, so printed can read what a tag print
 * produced. Each test uses its own goods codes, so one test's stock rows never match another
 * test's lookups.
 */
package com.mibedor.bellepos.activity.location;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.device.ScanManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.inventory.StockTestKit;
import com.mibedor.bellepos.bean.location.LocationBean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.PrintSink;

/** Goods locations: the query and tag print, maintenance per goods and per place, shelving and moving. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Temporary file that receives the current test's print output; created in setUp and deleted
	 * in tearDown.
	 */
	private File printer;

	@BeforeClass
	public static void startServer() throws Exception {
		// Must run before the goods calls below, because goods adds rows to the server that start
		// sets up.
		StockTestKit.start();
		// goods of their own for each test, as the goods sync brings them
		goods("LQ01", "36", "37");
		goods("LP01", "38");
		goods("LP02", "40");
		goods("LM01", "40", "41");
		goods("LK01", "36", "37");
		goods("LR01", "36");
		// LR02 has one size, F, so storage("LR02", "F") in the rename test reads that single row.
		goods("LR02", "F");
		goods("LS01", "40", "41");
		goods("LT01", "37");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Login and seed data are redone for every test, so each screen built in a test starts
		// from that state.
		StockTestKit.loginAndSeed();
		printer = File.createTempFile("printer", ".txt");
		// Points PrintSink at this test's temp file through the property, so a tag print lands
		// where printed() reads.
		System.setProperty(PrintSink.FILE_PROPERTY, printer.getPath());
	}

	@After
	public void tearDown() throws Exception {
		// Settled before the property and file go, so work still running from the test finishes
		// while both exist.
		StoreRig.settle();
		System.clearProperty(PrintSink.FILE_PROPERTY);
		printer.delete();
	}

	@Test
	public void queryByBarcodeShowsTheSizesStockAndPlaceAndPrintsCheckedSizesAsTags() throws Exception {
		// Two sizes are stocked at different places, but the scan below names only size 36.
		stock("LQ01", "36", "B-01", 3);
		stock("LQ01", "37", "B-02", 1);
		PreferenceUtils.setPrefString(StockTestKit.context(), "printB", "192.168.1.61");
		LocationQueryActivity query = Robolectric.buildActivity(LocationQueryActivity.class).setup().get();
		ListView sizes = query.findViewById(R.id.lv);

		// LQ0136 is goods LQ01 plus size 36, as goods builds barcodes, so the list starts with
		// that one size.
		ScanManager.pullTrigger(query, "LQ0136");
		await("the scanned size", () -> sizes.getAdapter() != null && sizes.getAdapter().getCount() == 1);
		LocationBean.ItemsBean size = (LocationBean.ItemsBean) sizes.getAdapter().getItem(0);
		assertEquals("36", size.getSizeNo());
		assertEquals(3, size.getAvailableQty());
		assertEquals("B-01", size.getStorage());
		// Checking all sizes widens the list from the scanned size to both sizes of the goods: 2
		// rows.
		query.findViewById(R.id.location_cb_all_sizeNo).performClick();
		assertEquals(2, sizes.getAdapter().getCount());
		query.findViewById(R.id.All_CheckBox).performClick();
		// The print button is clicked inside the poll, so it is retried until the confirmation
		// dialog actually shows.
		await("barcodes of the sizes", () -> {
			query.findViewById(R.id.print_btn).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The tag print counts as done once the temp file holds the goods code.
		await("printed tag", () -> printed().contains("LQ01"));
	}

	@Test
	public void queryByPlaceListsTheGoodsKeptThere() throws Exception {
		stock("LP01", "38", "P-09", 2);
		stock("LP02", "40", "P-09", 5);
		LocationQueryActivity query = Robolectric.buildActivity(LocationQueryActivity.class).setup().get();
		ListView goods = query.findViewById(R.id.top_lv);

		// Switches the query from barcode to place before the search text is entered.
		query.findViewById(R.id.query_type_btn).performClick();
		((EditText) query.findViewById(R.id.search_text)).setText("P-09");
		query.findViewById(R.id.title_right).performClick();

		// Polls until the top list's adapter holds 4 entries for the two goods stocked at P-09.
		await("goods at the place", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2 + 2);
	}

	@Test
	public void maintenanceGivesEverySizeOfTheGoodsThePlaceEnteredAndUploadsIt() throws Exception {
		LocationMaintainActivity maintain = maintain();

		// LM0140 is size 40 of LM01, and no stock is seeded, yet the entered place is expected on
		// both sizes 40 and 41.
		ScanManager.pullTrigger(maintain, "LM0140");
		enterPlaces("M-01");

		await("places uploaded", () -> "M-01".equals(storage("LM01", "40")) && "M-01".equals(storage("LM01", "41")));
	}

	@Test
	public void addingPlacesKeepsEachPlaceOfASizeOnce() throws Exception {
		stock("LK01", "36", "K-01", 1);
		LocationMaintainActivity maintain = maintain();
		ScanManager.pullTrigger(maintain, "LK0136");
		// The add button is pressed only once the scanned goods' sizes are listed.
		await("sizes", () -> ((ListView) maintain.findViewById(R.id.lv)).getAdapter() != null);

		maintain.findViewById(R.id.add_btn).performClick();
		// Size 36 already has K-01, so entering K-01,K-02 must not give it K-01 twice.
		enterPlaces("K-01,K-02");

		// Size 37 had no place and gets both; size 36 keeps K-01 once and gains K-02.
		await("places uploaded", () -> "K-01,K-02".equals(storage("LK01", "37")));
		assertEquals("K-01,K-02", storage("LK01", "36"));
	}

	@Test
	public void aPlaceIsRenamedForAllGoodsKeptThere() throws Exception {
		// LR01 size 36 holds R-01 among two places, while LR02 size F holds only R-01.
		stock("LR01", "36", "R-01,R-05", 1);
		stock("LR02", "F", "R-01", 1);
		StorageMaintainActivity move = Robolectric.buildActivity(StorageMaintainActivity.class).setup().get();
		((EditText) move.findViewById(R.id.storageEdtTxt)).setText("R-01");
		EditText target = move.findViewById(R.id.tarage_storageEdtTxt);
		target.setText("R-02");

		// Done on the target field starts the rename; it asks first in a custom dialog whose
		// ui_alert_action view confirms.
		target.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick();

		await("place renamed", () -> "R-02".equals(storage("LR02", "F")));
		// In a list only R-01 is replaced, and the new place goes to the end: R-01,R-05 becomes
		// R-05,R-02.
		assertEquals("R-05,R-02", storage("LR01", "36"));
	}

	@Test
	public void shelvingPutsTheScannedSizesOnThePlace() throws Exception {
		stock("LS01", "41", "S-01", 1);
		LocationManagerActivity shelves = Robolectric.buildActivity(LocationManagerActivity.class).setup().get();
		// Lets the pager build its pages before page() searches them.
		idle();
		View left = page(shelves, R.id.location_upload_no_et);
		TextView total = left.findViewById(R.id.location_left_frag_total);

		// The first code is the place S-02 and the second is size 40, which has no stock row; the
		// total then shows 1.
		scan(shelves, "S-02", "LS0140");
		await("first size", () -> total.getText().toString().contains("1"));
		// A second scan of the same size raises the total to 2.
		scan(shelves, "LS0140");
		await("counted again", () -> total.getText().toString().contains("2"));
		// Size 41 is already kept at S-01, so the screen asks before adding the new place, naming
		// S-01 in the message.
		scan(shelves, "LS0141");
		await("asked to add the place", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("S-01"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		left.findViewById(R.id.location_left_frag_sure_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Size 40 gets only S-02, while size 41 keeps S-01 and gains S-02.
		await("shelved", () -> "S-02".equals(storage("LS01", "40")));
		assertEquals("S-01,S-02", storage("LS01", "41"));
	}

	@Test
	public void movingTakesTheScannedSizesFromTheOldPlaceToTheNew() throws Exception {
		stock("LT01", "37", "T-01,T-03", 1);
		LocationManagerActivity shelves = Robolectric.buildActivity(LocationManagerActivity.class).setup().get();
		((ViewPager) shelves.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		View right = page(shelves, R.id.location_right_old);

		// Focus decides which field a scan fills: T-01 goes to the old place, T-02 to the new
		// place, then the size barcode.
		scan(shelves, "T-01");
		right.findViewById(R.id.location_right_new).requestFocus();
		scan(shelves, "T-02");
		right.findViewById(R.id.location_upload_barcode_et).requestFocus();
		scan(shelves, "LT0137");
		await("scanned size", () -> right.findViewById(R.id.location_right_frag_sure_btn).isEnabled());
		right.findViewById(R.id.location_right_frag_sure_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// T-01 in T-01,T-03 is replaced by T-02, and the result reads T-02,T-03.
		await("moved", () -> "T-02,T-03".equals(storage("LT01", "37")));
	}

	// ---- helpers ----

	private static int goodsIds = 7700;

	/** Aurora goods with the given sizes; a size's barcode is the code and the size. */
	private static void goods(String code, String... sizes) {
		int id = ++goodsIds;
		// The item number is the code prefixed with I, and each size's SKU id equals its barcode,
		// e.g. LQ01 size 36 gives LQ0136.
		server.add("goods", json("{id:" + id + ",itemNo:'I" + code + "',code:'" + code + "',name:'Goods " + code
				+ "',brandNo:'AU01',brandName:'Aurora',categoryNo:'0101',sizeKind:'SK1',colorNo:'BK',colorName:'Black',status:1}"));
		for (String size : sizes) {
			server.add("skus", json("{id:'" + code + size + "',itemNo:'I" + code + "',itemId:'" + id + "',sizeNo:'" + size
					+ "',sizeKind:'SK1',barcode:'" + code + size + "',status:1}"));
		}
	}

	/** The shop's stock of a size and the place it is kept. */
	private static void stock(String itemCode, String sizeNo, String storage, int qty) {
		// All stock rows belong to shop S0001, the one shop storage() looks at.
		server.add("stock", json("{shopNo:'S0001',itemCode:'" + itemCode + "',brandNo:'AU01',sizeNo:'" + sizeNo + "',storage:'"
				+ storage + "',availableQty:" + qty + "}"));
	}

	private static JsonObject json(String text) {
		// Gson's fromJson is lenient, so the single quotes and unquoted keys these helpers write
		// are accepted.
		return new Gson().fromJson(text, JsonObject.class);
	}

	/** The stand-in's storage of a size of the shop's goods, or null. */
	private static String storage(String itemCode, String sizeNo) {
		// Linear scan in which the first row matching shop, goods code and size wins, so any later
		// duplicate is never read.
		for (JsonObject s : server.coll("stock")) {
			if ("S0001".equals(s.get("shopNo").getAsString()) && itemCode.equals(s.get("itemCode").getAsString())
					&& sizeNo.equals(s.get("sizeNo").getAsString())) return s.get("storage").getAsString();
		}
		return null;
	}

	private String printed() throws Exception {
		// Reads the whole print file as UTF-8; the text is empty until something has been printed.
		return new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
	}

	/** The goods maintenance screen as the location maintenance menu opens it. */
	private static LocationMaintainActivity maintain() {
		LocationTabActivity tab = Robolectric.buildActivity(LocationTabActivity.class).setup().get();
		tab.findViewById(R.id.btn_good).performClick();
		// Robolectric only records the intent the tab's goods button starts, so that intent is
		// used to build the maintenance screen with the menu's extras.
		return Robolectric.buildActivity(LocationMaintainActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
	}

	/** Types places into the open location dialog and confirms them. */
	private static void enterPlaces(String places) throws Exception {
		// Waits for a dialog that has the location field, because the latest dialog may still be a
		// different one.
		await("location dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.locationNo_editText) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.locationNo_editText)).setText(places);
		// The sure button opens a confirmation alert whose positive button starts the upload; idle
		// then runs the queued main-thread work.
		dialog.findViewById(R.id.sureBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The pager page holding the view. */
	private static View page(Activity shelves, int id) {
		ViewGroup pager = shelves.findViewById(R.id.viewpager);
		// Only the pager's attached children are searched, so a page not yet created is not found
		// and the test fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
		}
		throw new AssertionError("no page with the view");
	}

	private static void scan(Activity screen, String... codes) throws Exception {
		for (String code : codes) {
			// Each code must be accepted by the trigger; idling, a 300 ms sleep and idling again
			// let background work finish and post its results.
			assertTrue(ScanManager.pullTrigger(screen, code));
			idle();
			Thread.sleep(300);
			idle();
		}
	}

	@Test
	public void movingToAPlaceTheSizeIsAlsoKeptOnUploadsThatPlaceOnce() throws Exception {
		goods("LU01", "37");
		// Repeated because goods added LU01 after setUp had already logged in and seeded.
		StockTestKit.loginAndSeed();
		// The stored places have spaces after the commas, so the move must still match U-01 and
		// U-02.
		stock("LU01", "37", "U-03, U-02, U-01", 1);
		LocationManagerActivity shelves = Robolectric.buildActivity(LocationManagerActivity.class).setup().get();
		((ViewPager) shelves.findViewById(R.id.viewpager)).setCurrentItem(1);
		idle();
		View right = page(shelves, R.id.location_right_old);

		scan(shelves, "U-01");
		right.findViewById(R.id.location_right_new).requestFocus();
		scan(shelves, "U-02");
		right.findViewById(R.id.location_upload_barcode_et).requestFocus();
		scan(shelves, "LU0137");
		await("scanned size", () -> right.findViewById(R.id.location_right_frag_sure_btn).isEnabled());
		right.findViewById(R.id.location_right_frag_sure_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits for any change, then expects U-01 gone and U-02, already present, kept once, with
		// the spaces dropped: U-03,U-02.
		await("moved", () -> !"U-03, U-02, U-01".equals(storage("LU01", "37")));
		assertEquals("U-03,U-02", storage("LU01", "37"));
	}
}
