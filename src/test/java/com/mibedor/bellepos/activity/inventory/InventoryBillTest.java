/*
 * Robolectric tests that drive the stock-take screens end to end against a local stub server and
 * the app's own database. The server is started once for the class, and each test first logs in
 * and reseeds through StockTestKit. A test then puts bills into server collections such as
 * "checks" and "checkDtls", or straight into local tables, builds an activity and clicks through
 * it. It uses await to poll until the asynchronous work shows, then asserts on list contents,
 * toasts, dialogs, started intents, server collections or DAO rows. The helpers at the bottom find
 * bills in list adapters and open the order-list screen only once its first tab is attached.
 */
package com.mibedor.bellepos.activity.inventory;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.LocalBarcode;
import com.mibedor.bellepos.bean.MenuBean;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.fragement.inventory.OrderListLeftFragment;
import com.mibedor.bellepos.fragement.inventory.OrderListMidFragment;
import com.mibedor.bellepos.fragement.inventory.OrderListRightFragment;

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

import java.util.ArrayList;
import java.util.Calendar;

/** The stock-take bills: the three lists, a new bill, the guided re-upload, unknown barcodes. */
@RunWith(RobolectricTestRunner.class)
public class InventoryBillTest {

	/**
	 * Shared by every test in the class; each pre-increment yields a fresh number, so bill numbers
	 * never repeat within a run even when two tests use the same prefix.
	 */
	private static int bills;

	/**
	 * Started once rather than per test; tests that check for a new server bill read the
	 * collection's size first and index from it, so they do not rely on it starting empty.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StockTestKit.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Runs before every test so each begins logged in with the kit's seeded data.
	 */
	@Before
	public void setUp() throws Exception {
		StockTestKit.loginAndSeed();
	}

	/**
	 * The server lists one fresh bill and one with status 99, while the device already holds the
	 * second with status 0; a pull-down sync must add the first and remove the second from both
	 * the list and the local table.
	 */
	@Test
	public void pullingThePendingListDownloadsNewBillsAndDropsCancelledOnes() throws Exception {
		String fresh = "PL" + ++bills, cancelled = "PL" + ++bills;
		server.add("checks", StockTestKit.bill(fresh, 0, "AU01"));
		server.add("checks", StockTestKit.bill(cancelled, 99, "AU01"));
		// The local copy still has status 0, so only the server's 99 can tell the app the bill is
		// cancelled.
		StockTestKit.storeBill(StockTestKit.bill(cancelled, 0, "AU01"));
		InventoryOrderListActivity screen = orderList();
		ListView list = OrderListLeftFragment.getInstance().getView().findViewById(R.id.lv);

		StockTestKit.pullDown(list);
		await("synced list", () -> shows(list, fresh) && !shows(list, cancelled));

		// Checks the database, not just the list, so a bill merely hidden from the adapter would
		// fail here.
		assertNull(orders().queryBuilder().where().eq("billNo", cancelled).queryForFirst());
	}

	/**
	 * Both bills are stored locally as open, so the list shows both; the server's status decides
	 * only when a row is tapped.
	 */
	@Test
	public void aBillIsOpenedOnlyWhileTheServerHasNotCancelledIt() throws Exception {
		String live = "PO" + ++bills, cancelled = "PO" + ++bills;
		server.add("checks", StockTestKit.bill(live, 0, "AU01"));
		server.add("checks", StockTestKit.bill(cancelled, 99, "AU01"));
		StockTestKit.storeBill(StockTestKit.bill(live, 0, "AU01"));
		StockTestKit.storeBill(StockTestKit.bill(cancelled, 0, "AU01"));
		InventoryOrderListActivity screen = orderList();
		ListView list = OrderListLeftFragment.getInstance().getView().findViewById(R.id.lv);
		await("pending list", () -> shows(list, live) && shows(list, cancelled));

		list.performItemClick(null, position(list, cancelled), 0);
		await("cancel notice", () -> screen.getString(R.string.billCancel).equals(ShadowToast.getTextOfLatestToast()));
		// getNextStartedActivity removes the intent it returns, so null here proves the cancelled
		// tap launched nothing before the live one is tapped.
		assertNull(shadowOf(screen).getNextStartedActivity());
		list.performItemClick(null, position(list, live), 0);
		// peek leaves the intent queued, so the get that follows still returns it.
		await("bill opened", () -> shadowOf(screen).peekNextStartedActivity() != null);

		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(InventoryRealityActivity.class.getName(), opened.getComponent().getClassName());
		// The opened screen receives the whole bill object under the "data" extra.
		assertEquals(live, ((BillCheckstkDto) opened.getSerializableExtra("data")).getBillNo());
	}

	/**
	 * Choosing a confirmed bill and pressing xp opens a copy marked checkAgain 4 and adds it to
	 * the pending list; deleting that copy must leave the confirmed original and its single detail
	 * row.
	 */
	@Test
	public void continuingAConfirmedBillCopiesItIntoThePendingListWhereTheCopyCanBeDeleted() throws Exception {
		String no = "PX" + ++bills;
		StockTestKit.countedBill(no, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryOrderListActivity screen = orderList();
		ListView done = OrderListMidFragment.getInstance().getView().findViewById(R.id.lv);
		await("confirmed list", () -> shows(done, no));

		// The row view is built through the adapter for the bill's position and its invCheck
		// clicked, which marks that bill as the one the buttons under the list act on.
		done.getAdapter().getView(position(done, no), null, done).findViewById(R.id.invCheck).performClick();
		OrderListMidFragment.getInstance().getView().findViewById(R.id.xp).performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		BillCheckstkDto copy = (BillCheckstkDto) opened.getSerializableExtra("data");
		assertEquals(4, copy.getCheckAgain());
		ListView pending = OrderListLeftFragment.getInstance().getView().findViewById(R.id.lv);
		// Called by hand so the pending tab reloads from the database and picks up the copy.
		OrderListLeftFragment.getInstance().onResume();
		await("copy pending", () -> shows(pending, no));
		pending.getOnItemLongClickListener().onItemLongClick(pending, null, position(pending, no), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// One row left with this number, still flagged as uploaded, means the long-press removed
		// the copy and not the original.
		assertEquals(1, orders().queryForEq("billNo", no).size());
		assertEquals(BillCheckstkDto.CONFIRM_YES_UPLOAD, orders().queryForEq("billNo", no).get(0).getConfirmFlag());
		assertEquals(1, DbManager.getInstance(StockTestKit.context()).getDao(BillCheckstkDtlDto.class).queryForEq("billNo", no).size());
	}

	/**
	 * With is_open_rfid at 1 the fp button must start nothing; at 0 it opens the re-check screen,
	 * where choosing the location way starts counting a copy marked checkAgain 2, saved as a
	 * second local row.
	 */
	@Test
	public void reCheckingAConfirmedBillSavesACopyToCountTheChosenWayUnlessRfidIsOn() throws Exception {
		String no = "PF" + ++bills;
		StockTestKit.countedBill(no, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryOrderListActivity screen = orderList();
		View mid = OrderListMidFragment.getInstance().getView();
		ListView done = mid.findViewById(R.id.lv);
		await("confirmed list", () -> shows(done, no));
		done.getAdapter().getView(position(done, no), null, done).findViewById(R.id.invCheck).performClick();

		// The setting is read when fp is clicked, so flipping it between the two clicks changes
		// the outcome without rebuilding the screen.
		PreferenceUtils.setPrefInt(screen, "is_open_rfid", 1);
		mid.findViewById(R.id.fp).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		PreferenceUtils.setPrefInt(screen, "is_open_rfid", 0);
		mid.findViewById(R.id.fp).performClick();
		InventoryCheckAgainActivity again = Robolectric.buildActivity(InventoryCheckAgainActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		again.findViewById(R.id.locationRb).performClick();
		again.findViewById(R.id.startBtn).performClick();

		assertEquals(2, ((BillCheckstkDto) shadowOf(again).getNextStartedActivity().getSerializableExtra("data")).getCheckAgain());
		assertEquals(2, orders().queryForEq("billNo", no).size());
	}

	/**
	 * Builds a bill for one chosen goods item and brand and submits it. The server must receive
	 * it, the app must show the new number, beginning with PD, in a dialog, and confirming that
	 * dialog ends the screen with RESULT_OK.
	 */
	@Test
	public void aNewBillForChosenGoodsIsCreatedOnTheServerAndItsNumberShown() throws Exception {
		InventoryAddActivity add = Robolectric.buildActivity(InventoryAddActivity.class).setup().get();
		// Waits for the dialog shown at start-up to close, so the later getLatestDialog call finds
		// the date picker instead.
		await("close date", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		pickDate(add, Calendar.getInstance());
		add.findViewById(R.id.re_inventory_type).performClick();
		// The third entry of the type list leads to a goods choice; the payload below records it
		// as checkType 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ArrayList<GoodsSku> goods = new ArrayList<>();
		goods.add(GoodsDao.getInstance(add).getSkuByBarcode("6900100136"));
		// Feeds a result back as if the goods screen returned, using the intent that the type
		// choice just started.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", goods));
		add.findViewById(R.id.re_inventory_brand).performClick();
		ArrayList<MenuBean> brands = new ArrayList<>();
		brands.add(new Gson().fromJson("{\"id\":\"AU01\",\"name\":\"Aurora\",\"type\":\"0\",\"level\":1}", MenuBean.class));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", brands));

		// The new bill is expected at index before, since the collection must grow past its
		// earlier size.
		int before = server.coll("checks").size();
		add.findViewById(R.id.sureBtn).performClick();
		await("bill number", () -> server.coll("checks").size() > before
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("PD"));

		JsonObject made = server.coll("checks").get(before);
		assertEquals("AU01", made.get("brandNo").getAsString());
		assertEquals(1, made.get("checkType").getAsInt());
		// itemDtlsStr is one string field; the test expects it to name item I1001, the item of the
		// picked barcode.
		assertTrue(made.get("itemGroupDto.itemDtlsStr").getAsString().contains("I1001"));
		assertEquals(made.get("billNo").getAsString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	/**
	 * The tree sent is Shoes (01) with children Sport (0101, itself holding Run 010101 and Walk
	 * 010102) and Boots (0102).
	 */
	@Test
	public void aNewBillForAChosenCategorySendsEveryCategoryUnderIt() throws Exception {
		InventoryAddActivity add = Robolectric.buildActivity(InventoryAddActivity.class).setup().get();
		await("close date", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		pickDate(add, Calendar.getInstance());
		add.findViewById(R.id.re_inventory_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ArrayList<MenuBean> categories = new ArrayList<>();
		categories.add(new Gson().fromJson("{\"id\":\"01\",\"name\":\"Shoes\",\"type\":\"1\",\"children\":[{\"id\":\"0101\",\"name\":\"Sport\",\"type\":\"1\","
				+ "\"children\":[{\"id\":\"010101\",\"name\":\"Run\",\"type\":\"1\"},{\"id\":\"010102\",\"name\":\"Walk\",\"type\":\"1\"}]},"
				+ "{\"id\":\"0102\",\"name\":\"Boots\",\"type\":\"1\"}]}", MenuBean.class));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", categories));
		add.findViewById(R.id.re_inventory_brand).performClick();
		ArrayList<MenuBean> brands = new ArrayList<>();
		brands.add(new Gson().fromJson("{\"id\":\"AU01\",\"name\":\"Aurora\",\"type\":\"0\",\"level\":1}", MenuBean.class));
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", brands));

		int before = server.coll("checks").size();
		add.findViewById(R.id.sureBtn).performClick();
		await("bill made", () -> server.coll("checks").size() > before);

		String strategies = server.coll("checks").get(before).get("itemGroupDto.strategysStr").getAsString();
		// Every descendant id of the chosen root, but not the root 01 itself, joined by | in
		// depth-first order: 0101, 010101, 010102, 0102.
		assertTrue(strategies, strategies.contains("\"0101|010101|010102|0102\""));
		// The names string gives each parent with its children after a colon: Shoes:Sport, then
		// Sport:Run,Walk, then the leaf Boots, closed by a semicolon.
		assertTrue(strategies, strategies.contains("\"Shoes:Sport,Sport:Run,Walk,Boots;\""));
	}

	/**
	 * The picked day is the limit itself, so this covers the "on" side of the rule: the refusal
	 * toast must end with that day in year-month-day form, and no bill reaches the server.
	 */
	@Test
	public void aBillDatedOnOrBeforeTheCloseDateIsRefused() throws Exception {
		int before = server.coll("checks").size();
		InventoryAddActivity add = Robolectric.buildActivity(InventoryAddActivity.class).setup().get();
		await("close date", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
		Calendar closed = Calendar.getInstance();
		closed.set(2024, Calendar.JANUARY, 31);

		pickDate(add, closed);
		add.findViewById(R.id.sureBtn).performClick();

		assertEquals(add.getText(R.string.inventoryTimeMax_accountdate) + "2024-01-31", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.coll("checks").size());
	}

	/**
	 * The server copy of one bill reports realTotalQtys 2, the other has no such field.
	 * Re-uploading the first is refused with inventorySumZeroHint, while the second is sent with
	 * its local counts and stays flagged as uploaded.
	 */
	@Test
	public void guidedReuploadResendsABillOnlyWhileTheServerHoldsNoCountsForIt() throws Exception {
		String lost = "PA" + ++bills, counted = "PA" + ++bills;
		server.add("checks", StockTestKit.bill(lost, 0, "AU01"));
		JsonObject held = StockTestKit.bill(counted, 0, "AU01");
		held.addProperty("realTotalQtys", 2);
		server.add("checks", held);
		StockTestKit.countedBill(lost, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		StockTestKit.countedBill(counted, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryAgainActivity again = Robolectric.buildActivity(InventoryAgainActivity.class).setup().get();
		ListView list = again.findViewById(R.id.lv);
		await("confirmed bills", () -> shows(list, lost) && shows(list, counted));

		list.performItemClick(null, position(list, counted), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal is only a toast; the null upload check further down confirms nothing was
		// sent for this bill.
		await("refusal", () -> again.getString(R.string.inventorySumZeroHint).equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(null, position(list, lost), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("re-upload", () -> StockTestKit.upload(lost) != null);

		assertNull(StockTestKit.upload(counted));
		// The detail list travels as a JSON string inside the request, so the check is a substring
		// match on the counted quantity the test expects, 7.
		assertTrue(StockTestKit.upload(lost).get("strLstBillCheckstkDtlParamsDto").getAsString().contains("\"realQty\":7"));
		await("bill marked sent", () -> BillCheckstkDto.CONFIRM_YES_UPLOAD.equals(orders().queryForEq("billNo", lost).get(0).getConfirmFlag()));
	}

	/**
	 * The bill to send must be fixed when its dialog is confirmed. A tap on another row while the
	 * status reply is still pending must not redirect the upload.
	 */
	@Test
	public void guidedReuploadSendsTheConfirmedBillThoughAnotherRowIsTappedMeanwhile() throws Exception {
		String confirmed = "PA" + ++bills, tapped = "PA" + ++bills;
		server.add("checks", StockTestKit.bill(confirmed, 0, "AU01"));
		server.add("checks", StockTestKit.bill(tapped, 0, "AU01"));
		StockTestKit.countedBill(confirmed, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		StockTestKit.countedBill(tapped, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryAgainActivity again = Robolectric.buildActivity(InventoryAgainActivity.class).setup().get();
		ListView list = again.findViewById(R.id.lv);
		await("confirmed bills", () -> shows(list, confirmed) && shows(list, tapped));

		list.performItemClick(null, position(list, confirmed), 0);
		AlertDialog upload = ShadowAlertDialog.getLatestAlertDialog();
		// The loop that follows steps the main looper one task at a time and stops as soon as the
		// dialog closes, so the reply is still unhandled when the second row is tapped.
		upload.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the confirm runs and the status request goes out; its reply is not handled yet
		while (upload.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
		list.performItemClick(null, position(list, tapped), 0);
		// Waits for either upload, so a wrong one also ends the wait and the asserts below tell
		// which was sent.
		await("re-upload", () -> StockTestKit.upload(confirmed) != null || StockTestKit.upload(tapped) != null);

		assertTrue(StockTestKit.upload(confirmed) != null);
		assertNull(StockTestKit.upload(tapped));
	}

	/**
	 * Real quantities are 4 and 1 and book quantities 3 and 2. The info screen must show real 5
	 * and difference 5 - 5 = 0, and tapping the real figure opens the counted lines.
	 */
	@Test
	public void onlineQueryListsServerBillsAndOpensTheirCountedDetails() throws Exception {
		String no = "PQ" + ++bills;
		JsonObject bill = StockTestKit.bill(no, 5, "AU01");
		bill.addProperty("statusName", "checked");
		server.add("checks", bill);
		server.add("checkDtls", StockTestKit.countedRow(no, "100136", 4, 3));
		server.add("checkDtls", StockTestKit.countedRow(no, "100137", 1, 2));
		InventoryOrderInfoActivity info = onlineBill(no);
		TextView real = info.findViewById(R.id.order_info_realQty);
		await("details", () -> real.getText().toString().equals(String.format(info.getString(R.string.order_realqty), 5)));
		real.performClick();
		InventoryDetailsActivity details = Robolectric.buildActivity(InventoryDetailsActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();

		assertEquals(String.format(info.getString(R.string.order_diffqty), 0), ((TextView) info.findViewById(R.id.order_info_diffQty)).getText().toString());
		// At least two counted lines must appear in the details list.
		await("real rows", () -> ((ListView) details.findViewById(R.id.lv)).getAdapter().getCount() >= 2);
	}

	/**
	 * The server knows the barcode the screen starts with but not the scanned one. After download
	 * only the unknown barcode stays listed, marked with status 1, and the known one is stored in
	 * the goods database.
	 */
	@Test
	public void unknownBarcodesAreFetchedIntoTheGoodsDatabaseAndUnmatchedOnesMarked() throws Exception {
		JsonObject goods = new Gson().fromJson("{\"id\":3001,\"itemNo\":\"I3001\",\"code\":\"CO3001\",\"name\":\"Comet Trail\","
				+ "\"brandNo\":\"AU01\",\"brandName\":\"Aurora\",\"categoryNo\":\"0101\",\"sizeKind\":\"SK1\",\"status\":1}", JsonObject.class);
		server.add("goods", goods);
		server.add("skus", new Gson().fromJson("{\"id\":\"300139\",\"itemNo\":\"I3001\",\"itemId\":\"3001\",\"sizeNo\":\"39\","
				+ "\"sizeKind\":\"SK1\",\"barcode\":\"6900300139\",\"status\":1}", JsonObject.class));
		LocalBarcodeActivity screen = Robolectric.buildActivity(LocalBarcodeActivity.class,
				new Intent().putExtra("barcode", "6900300139")).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		// A scan adds a second row, so the list holds the start-up barcode and this one.
		ScanManager.pullTrigger(screen, "6900999999");
		idle();
		assertEquals(2, list.getAdapter().getCount());

		screen.findViewById(R.id.downloadBtn).performClick();
		await("download", () -> list.getAdapter().getCount() == 1);

		assertEquals("6900999999", ((LocalBarcode) list.getAdapter().getItem(0)).getBarcode());
		assertEquals(1, ((LocalBarcode) list.getAdapter().getItem(0)).getStatus());
		// Reading the SKU back with its goods code proves the download wrote both the goods and
		// its SKU locally.
		assertEquals("CO3001", GoodsDao.getInstance(screen).getSkuByBarcode("6900300139").getGoods().getCode());
	}

	/**
	 * A line with real quantity 0 and book quantity 3 must still appear when the book figure is
	 * opened, so book lines are not limited to counted ones.
	 */
	@Test
	public void onlineBillsBookQuantityOpensEveryLineOfTheBill() throws Exception {
		String no = "PQ" + ++bills;
		server.add("checks", StockTestKit.bill(no, 5, "AU01"));
		server.add("checkDtls", StockTestKit.countedRow(no, "100136", 0, 3));
		InventoryOrderInfoActivity info = onlineBill(no);
		TextView book = info.findViewById(R.id.order_info_invQty);
		await("details", () -> book.getText().toString().equals(String.format(info.getString(R.string.order_invqty), 3)));
		book.performClick();
		InventoryDetailsActivity details = Robolectric.buildActivity(InventoryDetailsActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();

		// The list adapter wraps the rows with header views; the wrapped adapter's count is the
		// number of bill lines, here exactly one.
		assertEquals(1, ((HeaderViewListAdapter) ((ListView) details.findViewById(R.id.lv)).getAdapter()).getWrappedAdapter().getCount());
	}

	// ---- helpers ----

	/** The online tab's bill, found by the tab's search and opened on its info screen. */
	private static InventoryOrderInfoActivity onlineBill(String no) throws Exception {
		// Tab index 2 is the online tab. Its search must run before the bill appears, and the
		// tapped row's intent is used to build the info screen.
		InventoryOrderListActivity screen = orderList();
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
		idle();
		View right = OrderListRightFragment.getInstance().getView();
		ListView list = right.findViewById(R.id.lv);
		right.findViewById(R.id.serchBtn).performClick();
		await("online bills", () -> shows(list, no));
		list.performItemClick(null, position(list, no), 0);
		return Robolectric.buildActivity(InventoryOrderInfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
	}

	private static InventoryOrderListActivity orderList() throws Exception {
		InventoryOrderListActivity screen = Robolectric.buildActivity(InventoryOrderListActivity.class).setup().get();
		// getInstance is static, so the wait also checks that the fragment belongs to this screen
		// and has a view before callers search it.
		await("tabs", () -> OrderListLeftFragment.getInstance() != null && OrderListLeftFragment.getInstance().getActivity() == screen
				&& OrderListLeftFragment.getInstance().getView() != null);
		return screen;
	}

	/**
	 * Opens the date picker, sets the given day and confirms it, then idles so the screen handles
	 * the choice.
	 */
	private static void pickDate(Activity add, Calendar day) {
		add.findViewById(R.id.re_inventory_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		// Dropping the minimum to the epoch lets updateDate set past days without being clamped.
		picker.getDatePicker().setMinDate(0);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** List position (after the pull-to-refresh header) of the bill, or -1. */
	private static int position(ListView list, String billNo) {
		// Scans the whole adapter, including header entries, which are skipped because they are
		// not bills.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof BillCheckstkDto && billNo.equals(((BillCheckstkDto) item).getBillNo())) return i;
		}
		return -1;
	}

	private static boolean shows(ListView list, String billNo) {
		// Position 0 is the pull-to-refresh header, so a bill counts as shown only from position
		// 1; -1 means absent.
		return position(list, billNo) > 0;
	}

	@SuppressWarnings("unchecked")
	private static Dao<BillCheckstkDto, String> orders() {
		return DbManager.getInstance(StockTestKit.context()).getDao(BillCheckstkDto.class);
	}

	/**
	 * A bill flagged uploaded whose status is STATUS_YES must be left out of the confirmed list,
	 * while an unfinished uploaded bill is still shown.
	 */
	@Test
	public void confirmedListLeavesOutAnUploadedBillTheServerHasFinished() throws Exception {
		String open = "PF" + ++bills, finished = "PF" + ++bills;
		StockTestKit.countedBill(open, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		JsonObject done = StockTestKit.bill(finished, BillCheckstkDto.STATUS_YES, "AU01");
		done.addProperty("confirmFlag", BillCheckstkDto.CONFIRM_YES_UPLOAD);
		StockTestKit.storeBill(done);
		orderList();
		ListView list = OrderListMidFragment.getInstance().getView().findViewById(R.id.lv);
		// Waiting on the open bill first ensures the list has loaded, so the absence asserted next
		// is not just an empty list.
		await("confirmed list", () -> shows(list, open));

		assertFalse(shows(list, finished));
	}

	/**
	 * Three confirmed bills are taken in list order; the middle one is chosen and the top one
	 * deleted. xp must then open the middle bill, so the choice follows the bill rather than its
	 * row index.
	 */
	@Test
	public void deletingAConfirmedBillListedAboveTheChosenOneLeavesTheChoiceOnItsBill() throws Exception {
		String[] nos = {"PS" + ++bills, "PS" + ++bills, "PS" + ++bills};
		for (String no : nos) StockTestKit.countedBill(no, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryOrderListActivity screen = orderList();
		View mid = OrderListMidFragment.getInstance().getView();
		ListView done = mid.findViewById(R.id.lv);
		await("confirmed list", () -> shows(done, nos[0]) && shows(done, nos[1]) && shows(done, nos[2]));
		// Reorders the array to match display order; positions are small, so subtracting them
		// cannot overflow.
		java.util.Arrays.sort(nos, (x, y) -> position(done, x) - position(done, y));

		done.getAdapter().getView(position(done, nos[1]), null, done).findViewById(R.id.invCheck).performClick();
		done.getOnItemLongClickListener().onItemLongClick(done, null, position(done, nos[0]), 0);
		// The delete dialog is confirmed through its button1 view.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		idle();
		mid.findViewById(R.id.xp).performClick();

		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertTrue(opened != null);
		assertEquals(nos[1], ((BillCheckstkDto) opened.getSerializableExtra("data")).getBillNo());
	}

	/**
	 * The chosen row is the lower of the two others. A search for the kept bill hides it, and fp
	 * must then start nothing, so a choice that is no longer shown opens no screen.
	 */
	@Test
	public void reCheckAfterASearchHidesTheChosenRowOpensNothing() throws Exception {
		String kept = "PK" + ++bills;
		String[] others = {"PJ" + ++bills, "PJ" + ++bills};
		StockTestKit.countedBill(kept, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		for (String no : others) StockTestKit.countedBill(no, BillCheckstkDto.CONFIRM_YES_UPLOAD, 1);
		InventoryOrderListActivity screen = orderList();
		View mid = OrderListMidFragment.getInstance().getView();
		ListView done = mid.findViewById(R.id.lv);
		await("confirmed list", () -> shows(done, kept) && shows(done, others[0]) && shows(done, others[1]));
		// Picks whichever of the two others sits lower in the list.
		String last = position(done, others[0]) > position(done, others[1]) ? others[0] : others[1];
		done.getAdapter().getView(position(done, last), null, done).findViewById(R.id.invCheck).performClick();

		OrderListMidFragment.getInstance().search(kept);
		await("searched list", () -> shows(done, kept) && !shows(done, last));
		mid.findViewById(R.id.fp).performClick();

		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Two local rows share one barcode the server does not know; one download must mark both with
	 * status 1 and leave none at 0.
	 */
	@Test
	public void twoPendingRowsOfTheSameUnknownBarcodeAreBothMarkedAsUnmatched() throws Exception {
		Dao<LocalBarcode, Integer> local = DbManager.getInstance(StockTestKit.context()).getDao(LocalBarcode.class);
		for (int i = 0; i < 2; i++) {
			LocalBarcode row = new LocalBarcode();
			row.setBarcode("6900888888");
			local.create(row);
		}
		LocalBarcodeActivity screen = Robolectric.buildActivity(LocalBarcodeActivity.class, new Intent()).setup().get();

		screen.findViewById(R.id.downloadBtn).performClick();

		// The count of rows still at 0 reaches zero only after both are updated, not just the
		// first match.
		await("both rows marked", () -> local.queryBuilder().where().eq("barcode", "6900888888").and().eq("status", 0).countOf() == 0);
		assertEquals(2, local.queryBuilder().where().eq("barcode", "6900888888").and().eq("status", 1).countOf());
	}
}
