/*
 * Robolectric tests of return bills: making a bill through three pickers, scanning goods into
 * lines, confirming and uploading it, and listing it on the wait, done and online tabs, along with
 * printing and paging. One stub server is started for the class; before each test the app logs in
 * to it and ReceivingRig loads the goods that scans resolve. Local state is read through
 * BillDeliveryReturnDao and BillDeliveryReturnDtlDao, and uploads are read from the server's
 * returnUploads collection. newBill, pick and scanScreen drive the screens, scan feeds barcodes
 * one at a time, and lines and total read a bill's saved lines. The printing tests point PrintSink
 * at a temporary file through a system property and read what was printed from it.
 */
package com.mibedor.bellepos.activity.returngoods;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.takedelivery.ReceivingRig.json;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.activity.takedelivery.ReceivingRig;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodOnLineFragement;
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodsAlreayFragement;
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodsWaitFragement;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PrintSink;
import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class ReturnGoodsTest {

	/**
	 * Shared by every test, so bills added on the server stay for later tests unless a test
	 * removes them.
	 */
	private static Server server;
	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		StoreRig.login(context, server);
		// Goods are loaded before each test; the scanning tests resolve their barcodes against
		// them.
		ReceivingRig.goods(context);
	}

	@Test
	public void newReturnBillTakesTheWarehouseLogisticsAndGradePickedAndOpensItsLines() throws Exception {
		ReturnGoodsWaitActivity lines = newBill().get();
		// The bill arrives under billDeliveryReturn; the saved copy is then looked up locally by
		// its number, taking the first match.
		BillReturnListBean bill = (BillReturnListBean) lines.getIntent().getSerializableExtra("billDeliveryReturn");
		BillReturnListBean saved = BillDeliveryReturnDao.getInstance(context).queryByBillNo(bill.getBillNo()).get(0);

		assertTrue(lines.getIntent().getBooleanExtra("IS_FROM_CREATE", false));
		// billType 1324 and status 0 are what a freshly made, unconfirmed bill carries.
		assertEquals(1324, (int) saved.getBillType());
		assertEquals(0, (int) saved.getStatus());
		assertEquals("W002", saved.getStoreNo());
		assertEquals(2, (int) saved.getLogisticsMode()); // 仓库转运
		assertEquals(1, (int) saved.getGradeType()); // 库存 (kc)
		assertEquals("S0001", saved.getShopNoFrom());
		assertEquals("Demo Shop", saved.getShopNameFrom());
	}

	@Test
	public void scannedGoodsBecomeLinesAndTheConfirmedBillIsUploadedAndListedDoneAndOnline() throws Exception {
		// The controller is kept so the lines screen can be paused while the scan screen is in
		// front and resumed after.
		ActivityController<ReturnGoodsWaitActivity> screen = newBill();
		ReturnGoodsWaitActivity lines = screen.get();
		String billNo = lines.getIntent().getStringExtra("billNo");
		ReturnGoodBarcodeActivity scan = scanScreen(lines);
		screen.pause();
		// Two scans of one code and one of another give two lines; lines sorts by size, and the
		// line at index 0 is the one scanned twice, with quantity 2.
		scan(scan, billNo, "6900100136", "6900100136", "6900100137");
		assertEquals(2, lines(billNo).size());
		assertEquals(2, (int) lines(billNo).get(0).getSendOutQty());
		// realityBtn ends scanning; its result Intent is handed to the lines screen by hand with
		// code 11.
		scan.findViewById(R.id.realityBtn).performClick();
		shadowOf(lines).receiveResult(scan.getIntent(), 11, shadowOf(scan).getResultIntent());
		screen.resume();
		// Resuming reloads the lines, so the list shows both lines only after the result is
		// delivered.
		await(() -> ((ListView) lines.findViewById(R.id.lv)).getCount() == 2);

		// sureBtn confirms the bill; the test proceeds once the local copy is marked uploaded.
		lines.findViewById(R.id.sureBtn).performClick();
		await(() -> BillDeliveryReturnDao.getInstance(context).queryByBillNo(billNo).get(0).isUpLoad());

		BillReturnListBean saved = BillDeliveryReturnDao.getInstance(context).queryByBillNo(billNo).get(0);
		assertEquals(1, (int) saved.getStatus());
		// The confirmed total is 2 + 1 = 3 pieces.
		assertEquals(3, (int) saved.getSendOutTotalQty());
		assertEquals("OU01", saved.getOrderUnitNo());
		// The newest upload is the last record in returnUploads.
		JsonObject upload = server.coll("returnUploads").get(server.coll("returnUploads").size() - 1);
		// The bill and its lines are sent as JSON strings under returnDtoStr and returnDtlDtoStr.
		assertTrue(upload.get("returnDtoStr").getAsString().contains("\"billNo\":\"" + billNo + "\""));
		assertTrue(upload.get("returnDtlDtoStr").getAsString().contains("\"sendOutQty\":2"));
		// Confirming also finishes the lines screen.
		assertTrue(lines.isFinishing());

		ReturnGoodsListActivity list = Robolectric.buildActivity(ReturnGoodsListActivity.class).setup().get();
		ListView done = (ListView) ReturnGoodsAlreayFragement.getInstance().getView().findViewById(R.id.lv);
		await(() -> listed(done).contains(billNo));
		// The online tab shows the same total with the piece unit appended.
		assertEquals("3" + context.getString(R.string.piece), onlineTotal(list, billNo));
	}

	@Test
	public void aDownloadedBillEditedAndConfirmedShowsItsEditedTotalOnline() throws Exception {
		// A server-made bill with one line of quantity 2.
		serverReturn("TC-ED1");
		ReturnGoodsListActivity list = Robolectric.buildActivity(ReturnGoodsListActivity.class).setup().get();
		ListView wait = (ListView) ReturnGoodsWaitFragement.getInstance().getView().findViewById(R.id.lv);
		// total reads the local line table, so a total of 2 shows the download also stored the
		// bill's lines.
		await(() -> listed(wait).contains("TC-ED1") && total("TC-ED1") == 2);
		wait.performItemClick(null, StoreRig.row(wait, o -> o instanceof BillReturnListBean
				&& "TC-ED1".equals(((BillReturnListBean) o).getBillNo())), 0);
		ReturnGoodsWaitActivity lines = Robolectric.buildActivity(ReturnGoodsWaitActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) lines.findViewById(R.id.lv);
		await(() -> lv.getCount() == 1);
		lines.findViewById(R.id.title_btn_right).performClick(); // 编辑
		// Four clicks on addBtn of the single line raise it from 2 to 2 + 4 = 6.
		for (int i = 0; i < 4; i++) lv.getAdapter().getView(0, null, lv).findViewById(R.id.addBtn).performClick();
		assertEquals(6, total("TC-ED1"));

		lines.findViewById(R.id.sureBtn).performClick();
		await(() -> BillDeliveryReturnDao.getInstance(context).queryByBillNo("TC-ED1").get(0).isUpLoad());
		// The online tab must show the edited 6, not the downloaded 2.
		assertEquals("6" + context.getString(R.string.piece), onlineTotal(list, "TC-ED1"));
	}

	/** The total that the list's 在线查询 tab shows for the bill after 查询. */
	private String onlineTotal(ReturnGoodsListActivity list, String billNo) throws Exception {
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		idle();
		View online = ReturnGoodOnLineFragement.getInstance().getView();
		online.findViewById(R.id.serchBtn).performClick();
		await(() -> listed((ListView) online.findViewById(R.id.lv)).contains(billNo));
		ListView found = (ListView) online.findViewById(R.id.lv);
		// The row is found by bill number and rebuilt through getView to read goodsSumTv.
		View row = found.getAdapter().getView(StoreRig.row(found, o -> o instanceof BillReturnListBean
				&& billNo.equals(((BillReturnListBean) o).getBillNo())), null, found);
		return ((TextView) row.findViewById(R.id.goodsSumTv)).getText().toString();
	}

	@Test
	public void withHttpsChosenTheConfirmedBillIsUploadedOverHttps() throws Exception {
		// Switches the app to HTTPS against the same server before the bill is made.
		StoreRig.https(context, server);
		ActivityController<ReturnGoodsWaitActivity> screen = newBill();
		ReturnGoodsWaitActivity lines = screen.get();
		String billNo = lines.getIntent().getStringExtra("billNo");
		ReturnGoodBarcodeActivity scan = scanScreen(lines);
		screen.pause();
		// One scan gives a single line, so the list is awaited at a count of 1.
		scan(scan, billNo, "6900100136");
		scan.findViewById(R.id.realityBtn).performClick();
		shadowOf(lines).receiveResult(scan.getIntent(), 11, shadowOf(scan).getResultIntent());
		screen.resume();
		await(() -> ((ListView) lines.findViewById(R.id.lv)).getCount() == 1);

		lines.findViewById(R.id.sureBtn).performClick();
		await(() -> BillDeliveryReturnDao.getInstance(context).queryByBillNo(billNo).get(0).isUpLoad());
		assertEquals(1, (int) BillDeliveryReturnDao.getInstance(context).queryByBillNo(billNo).get(0).getStatus());
		assertTrue(server.coll("returnUploads").get(server.coll("returnUploads").size() - 1).get("returnDtoStr").getAsString()
				.contains("\"billNo\":\"" + billNo + "\""));
	}

	@Test
	public void scanRefusesGoodsTheWarehouseTakesNoOrderOfAndUnknownBarcodes() throws Exception {
		ReturnGoodsWaitActivity lines = newBill().get();
		ReturnGoodBarcodeActivity scan = scanScreen(lines);
		assertTrue(ScanManager.pullTrigger(scan, "6900200140")); // Brisk: W002 takes back Aurora only
		// The refusal toast is built from the string resource with the scanned barcode filled in.
		String refused = context.getString(R.string.transfer_orderUnitNo_diff2, "6900200140");
		await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// After negativeImgBtn, scanning a code that has no line on the bill gives the detailNull
		// toast instead of adding a line.
		scan.findViewById(R.id.negativeImgBtn).performClick();
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		String nothingToTakeOff = context.getString(R.string.detailNull, "6900100136");
		await(() -> nothingToTakeOff.equals(ShadowToast.getTextOfLatestToast()));
		// An unknown barcode raises an alert instead of a toast; the looper is idled so it is
		// showing before it is answered.
		assertTrue(ScanManager.pullTrigger(scan, "6999999999"));
		idle();
		ReceivingRig.positive(ShadowAlertDialog.getLatestAlertDialog());

		// Accepting the alert opens LocalBarcodeActivity from the scan screen.
		assertEquals(LocalBarcodeActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// None of the three scans left a line on the bill.
		assertTrue(lines(lines.getIntent().getStringExtra("billNo")).isEmpty());
	}

	@Test
	public void goodsGoIntoTheScannedBoxOrIntoTheBillNoWhenABoxIsRequired() throws Exception {
		// With is_must_boxbarcode set to 1, every line gets a box number.
		PreferenceUtils.setPrefString(context, "is_must_boxbarcode", "1");
		ReturnGoodsWaitActivity lines = newBill().get();
		String billNo = lines.getIntent().getStringExtra("billNo");
		ReturnGoodBarcodeActivity scan = scanScreen(lines);
		// Scanned before any box is given, this line takes the bill number as its box number.
		scan(scan, billNo, "6900100136");
		// With focus in the box field, the next scan fills in the box number BX7 rather than
		// adding goods.
		scan.findViewById(R.id.boxNobarcodeEdtTxt).requestFocus();
		assertTrue(ScanManager.pullTrigger(scan, "BX7"));
		scan(scan, billNo, "6900100137");

		assertEquals(billNo, lines(billNo).get(0).getBoxNo());
		// The line scanned after the box scan carries BX7.
		assertEquals("BX7", lines(billNo).get(1).getBoxNo());
	}

	@Test
	public void waitTabListsReturnsDownloadedFromTheServerAndBillsMarkedWaiting() throws Exception {
		ActivityController<ReturnGoodsWaitActivity> screen = newBill();
		ReturnGoodsWaitActivity lines = screen.get();
		String billNo = lines.getIntent().getStringExtra("billNo");
		lines.findViewById(R.id.wait_TransferBtn).performClick(); // 待调 needs lines
		assertEquals(context.getString(R.string.transfer_detail_null_add), ShadowToast.getTextOfLatestToast());
		ReturnGoodBarcodeActivity scan = scanScreen(lines);
		scan(scan, billNo, "6900100136");
		// Pausing and resuming the lines screen reloads the line just scanned.
		screen.pause().resume();
		await(() -> ((ListView) lines.findViewById(R.id.lv)).getCount() == 1);
		lines.findViewById(R.id.wait_TransferBtn).performClick();
		// Marking the bill waiting asks for confirmation; msg_dialog_ok gives it.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_ok).performClick();
		// A bill marked waiting gets status 999.
		assertEquals(999, BillDeliveryReturnDao.getInstance(context).queryByBillNo(billNo).get(0).getStatus());
		serverReturn("TC-PC1");

		Robolectric.buildActivity(ReturnGoodsListActivity.class).setup();
		ListView wait = (ListView) ReturnGoodsWaitFragement.getInstance().getView().findViewById(R.id.lv);
		// The wait tab must list both the downloaded server bill and the local bill marked
		// waiting; total 2 shows the downloaded lines were stored.
		await(() -> listed(wait).contains("TC-PC1") && listed(wait).contains(billNo) && total("TC-PC1") == 2);
	}

	@Test
	public void eachLineShowsItsSizeUnderTheSizeHeader() throws Exception {
		ActivityController<ReturnGoodsWaitActivity> screen = newBill();
		ReturnGoodsWaitActivity lines = screen.get();
		scan(scanScreen(lines), lines.getIntent().getStringExtra("billNo"), "6900100137");
		screen.pause().resume();
		ListView lv = (ListView) lines.findViewById(R.id.lv);
		// getChildCount must also be 1 so the row has been laid out and getChildAt(0) exists.
		await(() -> lv.getCount() == 1 && lv.getChildCount() == 1);

		// Header and value views sit at the same index in line1 and line2, so the value is read at
		// the header's index.
		ViewGroup headers = (ViewGroup) lv.getChildAt(0).findViewById(R.id.line1);
		ViewGroup values = (ViewGroup) lv.getChildAt(0).findViewById(R.id.line2);
		for (int i = 0; i < headers.getChildCount(); i++) {
			if ("尺码".equals(((TextView) headers.getChildAt(i)).getText().toString())) {
				assertEquals("37", ((TextView) values.getChildAt(i)).getText().toString());
				return;
			}
		}
		// Reached only if no header matched, which fails the test.
		throw new AssertionError("no 尺码 header");
	}

	@Test
	public void doneTabPrintsTheReturnBillsOnTheBillPrinterModel() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		// PrintSink writes printer output to the file named by this property, so the test can read
		// the printed text.
		System.setProperty(PrintSink.FILE_PROPERTY, printed.getPath());
		PreferenceUtils.setPrefString(context, "printA", "192.168.1.63");
		// printAModel 1 is the model this test prints on.
		PreferenceUtils.setPrefInt(context, "printAModel", 1);
		// A done bill (status 1) stored only locally, with no lines.
		BillReturnListBean bill = new BillReturnListBean();
		bill.setBillNo("TC-PR1");
		bill.setBillType(1324);
		bill.setStatus(1);
		bill.setShopNoFrom("S0001");
		bill.setStoreNo("W002");
		bill.setCreateTime(System.currentTimeMillis());
		BillDeliveryReturnDao.getInstance(context).createOrUpdate(bill);
		Robolectric.buildActivity(ReturnGoodsListActivity.class).setup();
		View done = ReturnGoodsAlreayFragement.getInstance().getView();
		ListView rows = (ListView) done.findViewById(R.id.lv);
		await(() -> listed(rows).contains("TC-PR1"));
		// listed skips non-bill rows, so + 1 turns its index into the adapter position past the
		// one row ahead of the bills.
		rows.getAdapter().getView(listed(rows).indexOf("TC-PR1") + 1, null, rows).findViewById(R.id.checkBox).performClick();
		done.findViewById(R.id.batch_print_bills_vertical).performClick();
		// Printing on model 1 asks a question first; the positive answer lets it go on.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		// (?s) lets the dots span line breaks, so the printer line only has to come somewhere
		// before the bill number.
		await(() -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).matches("(?s).*PTKSmartPrint DSLinkWifi 192.168.1.63.*TC-PR1.*"));
		// The property is cleared only after settle, so output still being written goes to the
		// file.
		StoreRig.settle();
		System.clearProperty(PrintSink.FILE_PROPERTY);
	}

	@Test
	public void aTickedDoneBillStaysTickedWhenItsRowIsDrawnAgain() throws Exception {
		BillReturnListBean bill = new BillReturnListBean();
		bill.setBillNo("TC-CK1");
		bill.setBillType(1324);
		bill.setStatus(1);
		bill.setShopNoFrom("S0001");
		bill.setStoreNo("W002");
		bill.setCreateTime(System.currentTimeMillis());
		BillDeliveryReturnDao.getInstance(context).createOrUpdate(bill);
		Robolectric.buildActivity(ReturnGoodsListActivity.class).setup();
		ListView rows = (ListView) ReturnGoodsAlreayFragement.getInstance().getView().findViewById(R.id.lv);
		await(() -> listed(rows).contains("TC-CK1"));
		int row = listed(rows).indexOf("TC-CK1") + 1;
		// The checkbox is clicked on a view built by getView; a second getView builds the row
		// anew, so its ticked state must come from the adapter.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.checkBox).performClick();

		assertTrue(((CheckBox) rows.getAdapter().getView(row, null, rows).findViewById(R.id.checkBox)).isChecked());
	}

	/** A new bill as the wait tab's 添加 makes it: consignee W002, 仓库转运, grade 库存, then 确定. */
	private ActivityController<ReturnGoodsWaitActivity> newBill() throws Exception {
		// The three picks choose, in order, the first item of code_listview behind rel2, the first
		// of listview behind rel4 and the second of listview behind rel0.
		SetAddReturnGoodsActivity add = Robolectric.buildActivity(SetAddReturnGoodsActivity.class).setup().get();
		pick(add, R.id.rel2, R.id.code_listview, 0);
		pick(add, R.id.rel4, R.id.listview, 0);
		pick(add, R.id.rel0, R.id.listview, 1);
		add.findViewById(R.id.sureBtn).performClick();
		Intent started = shadowOf(add).getNextStartedActivity();
		assertEquals(ReturnGoodsWaitActivity.class.getName(), started.getComponent().getClassName());
		// The bill number is copied into a plain string extra so tests can read it with
		// getStringExtra.
		started.putExtra("billNo", ((BillReturnListBean) started.getSerializableExtra("billDeliveryReturn")).getBillNo());
		ActivityController<ReturnGoodsWaitActivity> lines = Robolectric.buildActivity(ReturnGoodsWaitActivity.class, started).setup();
		// Idling lets the lines screen finish the work it posts while starting.
		idle();
		return lines;
	}

	/** Opens the picker behind {@code row}, picks its list item {@code position} and hands the result back. */
	@SuppressWarnings("unchecked")
	private static void pick(Activity caller, int row, int listId, int position) throws Exception {
		// The picker is built from the Intent the caller started, and its result code and Intent
		// are handed back by hand.
		caller.findViewById(row).performClick();
		Intent started = shadowOf(caller).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()),
				started).setup().get();
		ListView list = (ListView) picker.findViewById(listId);
		// The picker's list fills in after setup, so the click waits until the wanted position
		// exists.
		await(() -> list.getAdapter().getCount() > position);
		list.performItemClick(null, position, 0);
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The scan screen as 扫描 opens it on a bill without lines. */
	private static ReturnGoodBarcodeActivity scanScreen(ReturnGoodsWaitActivity lines) {
		// checkAgainBtn opens the scan screen; it is built from the Intent that click started.
		lines.findViewById(R.id.checkAgainBtn).performClick();
		return Robolectric.buildActivity(ReturnGoodBarcodeActivity.class, shadowOf(lines).getNextStartedActivity()).setup().get();
	}

	private static List<String> listed(ListView list) {
		List<String> billNos = new ArrayList<String>();
		// Bill numbers are collected in list order, skipping rows that are not bills.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof BillReturnListBean) {
				billNos.add(((BillReturnListBean) list.getItemAtPosition(i)).getBillNo());
			}
		}
		return billNos;
	}

	/** A return to W002 that the office made for shop S0001 (status 0, 库存, 仓库转运): Aurora Runner 38 × 2. */
	private static void serverReturn(String billNo) {
		// The json helper takes key-value pairs; createTime is now, so the bill sorts with the
		// newest.
		server.add("returns", json("id", billNo, "billNo", billNo, "billType", 1324, "status", 0, "shopNoFrom", "S0001",
				"storeNo", "W002", "storeName", "City Distribution Warehouse", "gradeType", 1, "logisticsMode", 2, "sendOutTotalQty", 2,
				"createTime", System.currentTimeMillis()));
		// One line of size 38 with quantity 2, so the bill's total is 2.
		server.add("returnDtls", json("id", billNo + "-1", "billNo", billNo, "itemNo", "I1001", "itemCode", "AU1001",
				"brandNo", "AU01", "sizeNo", "38", "sendOutQty", 2));
	}

	/** Scans the codes one after another, each once the previous one is on the bill. */
	private void scan(ReturnGoodBarcodeActivity scan, String billNo, String... codes) throws Exception {
		for (String code : codes) {
			// Read per code so the awaited condition asks for exactly one more piece; a repeated
			// code raises a line's quantity instead of adding a line.
			int before = total(billNo);
			assertTrue(ScanManager.pullTrigger(scan, code));
			await(() -> total(billNo) == before + 1);
		}
	}

	private int total(String billNo) {
		// Sums sendOutQty over the bill's lines; 0 when it has none.
		return lines(billNo).stream().mapToInt(BillDeliveryReturnDtl::getSendOutQty).sum();
	}

	private List<BillDeliveryReturnDtl> lines(String billNo) {
		List<BillDeliveryReturnDtl> lines = BillDeliveryReturnDtlDao.getInstance(context).queryByBillNo(billNo);
		// Sorting by size gives the lines a fixed order, so tests can address them by index.
		lines.sort((a, b) -> a.getSizeNo().compareTo(b.getSizeNo()));
		return lines;
	}

	@Test
	public void theWaitTabStopsOfferingMoreOnceItsLastPageIsIn() throws Exception {
		// 21 bills, TC-PG01 to TC-PG21, one more than the first page of 20.
		for (int i = 1; i <= 21; i++) {
			serverReturn(String.format("TC-PG%02d", i));
		}
		Robolectric.buildActivity(ReturnGoodsListActivity.class).setup();
		ListView wait = (ListView) ReturnGoodsWaitFragement.getInstance().getView().findViewById(R.id.lv);
		await(() -> listed(wait).size() == 20);
		// settle lets the first page's work finish before the footer is drawn.
		StoreRig.settle();
		// The last adapter position is the load-more footer.
		View footer = wait.getAdapter().getView(wait.getAdapter().getCount() - 1, null, wait);
		footer.performClick();
		try {
			// All 21 TC-PG bills have to be listed, so the second page has arrived.
			await(() -> listed(wait).size() > 20 && listed(wait).stream().filter(no -> no.startsWith("TC-PG")).count() == 21);

			// With the last page in, the footer's load_more view is hidden.
			assertEquals(View.GONE, footer.findViewById(R.id.load_more).getVisibility());
		} finally { // the 21 bills would fill the pages of the tests after this one
			server.coll("returns").removeIf(o -> o.get("billNo").getAsString().startsWith("TC-PG"));
			server.coll("returnDtls").removeIf(o -> o.get("billNo").getAsString().startsWith("TC-PG"));
			// Local copies are deleted too, since the wait tab lists stored bills.
			for (int i = 1; i <= 21; i++) {
				for (BillReturnListBean bill : BillDeliveryReturnDao.getInstance(context).queryByBillNo(String.format("TC-PG%02d", i))) {
					BillDeliveryReturnDao.getInstance(context).delete(bill);
				}
			}
		}
	}

	@Test
	public void returnBillOfNineteenLinesPrintsNineLinesAPageOnEachModel() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty(PrintSink.FILE_PROPERTY, printed.getPath());
		PreferenceUtils.setPrefString(context, "printA", "192.168.1.63");
		// The bonded device's name begins with this configured name.
		PreferenceUtils.setPrefString(context, "printBluetoothDeviceName", "DASPRT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice das = adapter.getRemoteDevice("00:19:0E:00:00:03");
		shadowOf(das).setName("DASPRT-1");
		shadowOf(adapter).setBondedDevices(Collections.singleton(das));
		BillReturnListBean bill = new BillReturnListBean();
		bill.setBillNo("TC-PR19");
		bill.setBillType(1324);
		bill.setStatus(1);
		bill.setShopNoFrom("S0001");
		bill.setStoreNo("W002");
		bill.setCreateTime(System.currentTimeMillis());
		bill.setSendOutDate(System.currentTimeMillis());
		// 19 lines of quantity 1 each, matching the bill's total of 19.
		bill.setSendOutTotalQty(19);
		BillDeliveryReturnDao.getInstance(context).createOrUpdate(bill);
		for (int n = 0; n < 19; n++) {
			BillDeliveryReturnDtl line = new BillDeliveryReturnDtl();
			line.setId("TC-PR19-" + n);
			line.setBillNo("TC-PR19");
			line.setItemCode(String.format("AU10%02d", n));
			line.setItemName("Aurora Runner");
			line.setBrandName("Aurora");
			line.setColorName("Black");
			line.setSizeNo("36");
			line.setSendOutQty(1);
			BillDeliveryReturnDtlDao.getInstance(context).createOrUpdate(line);
		}

		for (int model : new int[] {1, 3}) {
			// The file is emptied before each model so only that model's output is counted.
			Files.write(printed.toPath(), new byte[0]);
			PreferenceUtils.setPrefInt(context, "printAModel", model);
			Robolectric.buildActivity(ReturnGoodsListActivity.class).setup();
			View done = ReturnGoodsAlreayFragement.getInstance().getView();
			ListView rows = (ListView) done.findViewById(R.id.lv);
			await(() -> listed(rows).contains("TC-PR19"));
			rows.getAdapter().getView(listed(rows).indexOf("TC-PR19") + 1, null, rows).findViewById(R.id.checkBox).performClick();
			done.findViewById(R.id.batch_print_bills_vertical).performClick();
			// Only model 1 asks a question before printing.
			if (model == 1) {
				StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
			}

			// The output is awaited until the total line appears.
			await(() -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("合计"));
			StoreRig.settle();
			String out = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
			// split with -1 keeps a trailing empty part, so the part count minus one is the number
			// of page titles; 19 lines at nine a page make 9 + 9 + 1, three pages.
			assertEquals("pages of model " + model, 3, out.split("退残单", -1).length - 1);
		}
		System.clearProperty(PrintSink.FILE_PROPERTY);
	}

	@Test
	public void fetchingDefectiveGoodsWithTheServerUnreachableClosesTheProgressDialog() throws Exception {
		ReturnGoodsWaitActivity lines = newBill().get();
		// A port bound and then closed has nothing listening, so the request cannot connect.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		PreferenceUtils.setPrefString(context, "server_ip", "127.0.0.1:" + closed + "/mpos");

		lines.findViewById(R.id.defectiveBtn).performClick();
		idle();
		// The progress dialog is up as soon as the fetch starts; the test passes once the failed
		// fetch closes it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		await(() -> !progress.isShowing());
	}
}
