/*
 * Drives the supply bill screens under Robolectric against a stub server seeded once with three
 * sizes of AU1001 stock. Bills made on the handheld go through the add screen with an operator
 * pick, get goods from a scan and ticks on the size selection screen, and are then submitted. The
 * tests check both the local SupplyGoodsDto and detail rows and the server's supplyBills and
 * supplyDtls collections. Other bills are seeded straight into the server and followed through the
 * waiting tab into confirmation, batch printing, the finished tab or a refresh that empties it.
 * Local state is read through the shared DbManager, and asynchronous loads are awaited with
 * StoreRig.await.
 */
package com.mibedor.bellepos.activity.supplygoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.SelectOperatorUserActivity;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoods;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.supplygoods.SupplyGoodsCreateFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import standin.PrintSink;
import stubs.server.Server;

/** Supply (replenishment) bills: create, fill from stock and file, confirm as supplied, finished list. */
@RunWith(RobolectricTestRunner.class)
public class SupplyGoodsTest {

	/**
	 * Shared by every test in the class, so bills outlive the test that made them. Tests therefore
	 * use bill numbers built from nanoTime.
	 */
	private static Server server;
	private Context app;
	private File printer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
		// the shop's stock of AU1001 by size and storage place
		for (String size : new String[] {"36", "37", "38"}) {
			// Makes three stock rows, sizes 36, 37 and 38, each with storage A-<size> and four
			// available. fill() asserts that the size list has exactly these three rows.
			server.add("stock", StoreRig.json("{shopNo:'S0001',itemCode:'AU1001',brandNo:'AU01',sizeNo:'" + size + "',storage:'A-" + size
					+ "',availableQty:4,styleNo:'ST1',skuNo:'1001" + size + "',sizeKind:'SK1'}"));
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StoreRig.login(app, server);
		StoreRig.syncGoods(app);
		printer = File.createTempFile("printer", ".txt");
		// Print output goes to this test's temp file; the printing tests poll it for the bill
		// number.
		System.setProperty(PrintSink.FILE_PROPERTY, printer.getPath());
	}

	@After
	public void tearDown() throws Exception {
		StoreRig.settle();
		System.clearProperty(PrintSink.FILE_PROPERTY);
		printer.delete();
	}

	@Test
	public void newBillNeedsAnOperatorAndOpensGoodsEntry() throws Exception {
		SupplyGoodsListActivity list = Robolectric.buildActivity(SupplyGoodsListActivity.class).setup().get();
		// more_btn on the create tab starts AddSupplyGoodsActivity, which is built from that
		// started intent.
		SupplyGoodsCreateFragment.getInstance().getView().findViewById(R.id.more_btn).performClick();
		AddSupplyGoodsActivity add = Robolectric.buildActivity(AddSupplyGoodsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		String billNo = ((TextView) add.findViewById(R.id.supply_no_tv)).getText().toString();
		// The expected number is BHS, the shop number S0001, today's date as yyMMdd, two digits,
		// then two capital letters. The number itself is the failure message.
		assertTrue(billNo, billNo.matches("BHS0001" + new java.text.SimpleDateFormat("yyMMdd").format(new Date()) + "\\d\\d[A-Z]{2}"));

		// Without an operator, confirm only shows Choice_OperateUser and saves nothing, so bill()
		// still returns null.
		add.findViewById(R.id.confirm_btn).performClick();
		assertEquals(add.getString(R.string.Choice_OperateUser), ShadowToast.getTextOfLatestToast());
		assertEquals(null, bill(billNo));

		add.findViewById(R.id.operator_user_rl).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		SelectOperatorUserActivity users = Robolectric.buildActivity(SelectOperatorUserActivity.class, pick).setup().get();
		ListView names = users.findViewById(R.id.selectuser_listView);
		// Row 1 of the user list is the operator whose name and number A002 are asserted.
		names.performItemClick(null, 1, 0);
		// The picker's result is handed back by hand, because Robolectric does not pass results
		// between activities built separately.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
		((TextView) add.findViewById(R.id.remark_tv)).setText("window display");
		add.findViewById(R.id.confirm_btn).performClick();

		SupplyGoodsDto dto = bill(billNo);
		// Status 0 is a new, unfiled bill. Later tests see 1 once it is filed and 2 once supplied.
		assertEquals(0, dto.getStatus());
		assertEquals("Wang Fang", dto.getOperatorUser());
		assertEquals("A002", dto.getOperatorUserNo());
		assertEquals("window display", dto.getRemark());
		// After saving, confirm opens UploadSupplyGoodsActivity with the bill number under
		// supplyGoodsNo.
		Intent next = shadowOf(add).getNextStartedActivity();
		assertEquals(UploadSupplyGoodsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(billNo, next.getStringExtra("supplyGoodsNo"));
	}

	@Test
	public void billIsFilledFromStockFiledAndPrinted() throws Exception {
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		String billNo = newBill();
		// Ticking rows 0 and 2 picks sizes 36 and 38, which gives the notice count of 2 pieces and
		// the storages A-36 and A-38 filed below.
		UploadSupplyGoodsActivity upload = fill(billNo, 0, 2);
		assertEquals(upload.getString(R.string.SupplyGoodsNotify) + 2 + upload.getString(R.string.piece),
				((TextView) upload.findViewById(R.id.notify_amount_tv)).getText().toString());

		upload.findViewById(R.id.confirm_btn).performClick();

		// Filing sets status 1; uploadStatus stays 0 here, while a refused upload sets it to 1.
		StoreRig.await(() -> bill(billNo).getStatus() == 1);
		assertEquals(0, bill(billNo).getUploadStatus());
		JsonObject filed = server.coll("supplyBills").stream().filter(o -> billNo.equals(o.get("billNo").getAsString())).findFirst().get();
		assertEquals(1, filed.get("status").getAsInt());
		assertEquals(2, filed.get("qtys").getAsInt());
		// newBill picks user row 0, whose number is filed as the assistant number.
		assertEquals("A001", filed.get("assistantNo").getAsString());
		// The storages are sorted so the check does not depend on the order in which the server
		// stored the lines.
		assertEquals("[A-36, A-38]", server.coll("supplyDtls").stream().filter(o -> billNo.equals(o.get("billNo").getAsString()))
				.map(o -> o.get("storage").getAsString()).sorted().collect(java.util.stream.Collectors.toList()).toString());
		// After filing, a dialog offers printing. Answering yes prints the bill and finishes the
		// screen.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		StoreRig.await(() -> new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8).contains(billNo));
		assertTrue(upload.isFinishing());
	}

	@Test
	public void reconfirmingASizeKeepsThatSizeOfTheSameCodeUnderAnotherBrand() throws Exception {
		String billNo = newBill();
		// Row 0 stores size 36 under brand AU01. A second detail with the same code and size under
		// brand BR02 is then written directly.
		fill(billNo, 0);
		SupplyGoodsDetailDto other = new SupplyGoodsDetailDto();
		other.setSupplyGoodsNo(billNo);
		other.setGoodsItemCode("AU1001");
		other.setGoodsBrandNo("BR02");
		other.setGoodsBrandName("Brisk");
		other.setSizeNo("36");
		other.setUuid("other-brand-36");
		DbManager.getInstance(app).getDao(SupplyGoodsDetailDto.class).create(other);

		UploadSupplyGoodsActivity upload = Robolectric.buildActivity(UploadSupplyGoodsActivity.class,
				new Intent().putExtra("supplyGoodsNo", billNo)).setup().get();
		assertTrue(ScanManager.pullTrigger(upload, "6900100136"));
		Intent[] select = new Intent[1];
		// The started intent is kept in an array so the lambda can set it, and the wait lasts
		// until the scan handler starts the size selection screen.
		StoreRig.await(() -> (select[0] = shadowOf(upload).getNextStartedActivity()) != null);
		SupplyGoodsSelectActivity sizes = Robolectric.buildActivity(SupplyGoodsSelectActivity.class, select[0]).setup().get();
		ListView lv = sizes.findViewById(R.id.lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.select_cb).performClick();
		sizes.findViewById(R.id.confirm_btn).performClick();

		// Confirming size 36 again leaves two details, and the BR02 line is still there.
		assertEquals(2, details(billNo).size());
		assertTrue(details(billNo).stream().anyMatch(d -> "BR02".equals(d.getGoodsBrandNo())));
	}

	@Test
	public void emptyBillIsNotSubmitted() throws Exception {
		String billNo = newBill();
		UploadSupplyGoodsActivity upload = Robolectric.buildActivity(UploadSupplyGoodsActivity.class,
				new Intent().putExtra("supplyGoodsNo", billNo)).setup().get();

		upload.findViewById(R.id.confirm_btn).performClick();

		// With no detail lines, confirm only shows PleaseAddSupplyGoodsDetail, and the bill stays
		// at status 0.
		assertEquals(upload.getString(R.string.PleaseAddSupplyGoodsDetail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, bill(billNo).getStatus());
	}

	@Test
	public void refusedUploadKeepsTheReasonAndReopensReadOnly() throws Exception {
		String billNo = newBill();
		UploadSupplyGoodsActivity upload = fill(billNo, 1);
		AsyncHttpUtil.setHeader("Authorization", "Bearer_expired");

		upload.findViewById(R.id.confirm_btn).performClick();

		// The refused upload still moves the bill to status 1 but sets uploadStatus 1 and stores
		// the server's reason. When reopened, the bill hides its confirm button.
		StoreRig.await(() -> bill(billNo).getUploadStatus() == 1);
		assertEquals(1, bill(billNo).getStatus());
		assertEquals("登录已失效，请重新登录", bill(billNo).getUploadFailReason());
		UploadSupplyGoodsActivity again = Robolectric.buildActivity(UploadSupplyGoodsActivity.class,
				new Intent().putExtra("supplyGoodsNo", billNo)).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.confirm_btn).getVisibility());
	}

	@Test
	public void filedBillFromTheServerIsCountedAndConfirmedAsSupplied() throws Exception {
		String billNo = "BHS0001" + System.nanoTime() % 100000;
		fileAtServer(billNo);
		SupplyGoodsListActivity list = Robolectric.buildActivity(SupplyGoodsListActivity.class).setup().get();
		// Page 1 is the waiting tab. The wait needs both the bill row and its two lines copied
		// into the local database.
		ListView waiting = page(list, 1).getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(waiting, billNo) > 0 && details(billNo).size() == 2);

		waiting.performItemClick(null, row(waiting, billNo), 0);
		ConfirmSupplyGoodsActivity confirm = Robolectric.buildActivity(ConfirmSupplyGoodsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		confirm.findViewById(R.id.confirm_btn).performClick();
		// Confirming before a supplier user is chosen only shows Choice_SupplyGoodsUser.
		assertEquals(confirm.getString(R.string.Choice_SupplyGoodsUser), ShadowToast.getTextOfLatestToast());
		confirm.findViewById(R.id.title_right).performClick();
		ListView users = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popList);
		// title_right opens a popup of users; row 2 is the one later filed as auditor.
		users.getAdapter().getView(2, null, users).findViewById(R.id.names).performClick();
		// The scan raises size 37 from 1 to 2, so the supplied bill totals 1 + 2 = 3 pieces.
		assertTrue(ScanManager.pullTrigger(confirm, "6900100137"));
		StoreRig.await(() -> qty(billNo, "37") == 2);
		confirm.findViewById(R.id.confirm_btn).performClick();

		StoreRig.await(() -> bill(billNo).getStatus() == 2);
		JsonObject supplied = server.coll("supplyBills").stream().filter(o -> billNo.equals(o.get("billNo").getAsString())).findFirst().get();
		assertEquals(2, supplied.get("status").getAsInt());
		assertEquals("Zhao Lei", supplied.get("auditorName").getAsString());
		assertEquals(3, supplied.get("qtys").getAsInt());

		// finished bills are listed from the server and open read-only with their lines
		ListView done = page(list, 2).getView().findViewById(R.id.lv);
		// The finished tab is filled only when its search button asks the server.
		page(list, 2).getView().findViewById(R.id.serchBtn).performClick();
		StoreRig.await(() -> rowOnline(done, billNo) > 0);
		done.performItemClick(null, rowOnline(done, billNo), 0);
		SupplyGoodsDetailOnlineActivity online = Robolectric.buildActivity(SupplyGoodsDetailOnlineActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView lines = online.findViewById(R.id.lv);
		// The online detail screen loads its two lines from the server.
		StoreRig.await(() -> lines.getAdapter().getCount() == 2);
	}

	@Test
	public void waitingBillsArePrintedInABatch() throws Exception {
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		String billNo = "BHS0001" + System.nanoTime() % 100000;
		fileAtServer(billNo);
		SupplyGoodsListActivity list = Robolectric.buildActivity(SupplyGoodsListActivity.class).setup().get();
		Fragment waiting = page(list, 1);
		ListView rows = waiting.getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(rows, billNo) > 0 && details(billNo).size() == 2);

		// Ticks the bill's select_iv in its row. more_btn on the waiting tab then prints the
		// ticked bills after the dialog is confirmed.
		rows.getAdapter().getView(row(rows, billNo), null, rows).findViewById(R.id.select_iv).performClick();
		waiting.getView().findViewById(R.id.more_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		StoreRig.await(() -> new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8).contains(billNo));
	}

	@Test
	public void scanOfASizeNotOnTheBillIsRefused() throws Exception {
		String billNo = "BHS0001" + System.nanoTime() % 100000;
		fileAtServer(billNo);
		Robolectric.buildActivity(SupplyGoodsListActivity.class).setup();
		StoreRig.await(() -> details(billNo).size() == 2);
		ConfirmSupplyGoodsActivity confirm = Robolectric.buildActivity(ConfirmSupplyGoodsActivity.class,
				new Intent().putExtra("supplyGoodsNo", billNo)).setup().get();

		assertTrue(ScanManager.pullTrigger(confirm, "6900100138"));

		StoreRig.await(() -> confirm.getString(R.string.NotSize).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, qty(billNo, "36"));
		assertEquals(1, qty(billNo, "37"));
	}

	/** A new bill made on the add screen with Li Na as operator. */
	private String newBill() throws Exception {
		// Builds the add screen, picks user row 0 as operator and confirms.
		AddSupplyGoodsActivity add = Robolectric.buildActivity(AddSupplyGoodsActivity.class).setup().get();
		add.findViewById(R.id.operator_user_rl).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		SelectOperatorUserActivity users = Robolectric.buildActivity(SelectOperatorUserActivity.class, pick).setup().get();
		((ListView) users.findViewById(R.id.selectuser_listView)).performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
		add.findViewById(R.id.confirm_btn).performClick();
		// The new bill's number is read from the intent that opens the goods screen.
		return shadowOf(add).getNextStartedActivity().getStringExtra("supplyGoodsNo");
	}

	/** Scans AU1001 on the bill's goods screen and ticks the given rows of its stock by size. */
	private UploadSupplyGoodsActivity fill(String billNo, int... rows) throws Exception {
		UploadSupplyGoodsActivity upload = Robolectric.buildActivity(UploadSupplyGoodsActivity.class,
				new Intent().putExtra("supplyGoodsNo", billNo)).setup().get();
		// Scanning AU1001's barcode starts the size selection screen, which is awaited because the
		// scan is handled asynchronously.
		assertTrue(ScanManager.pullTrigger(upload, "6900100136"));
		Intent[] select = new Intent[1];
		StoreRig.await(() -> (select[0] = shadowOf(upload).getNextStartedActivity()) != null);
		SupplyGoodsSelectActivity sizes = Robolectric.buildActivity(SupplyGoodsSelectActivity.class, select[0]).setup().get();
		ListView lv = sizes.findViewById(R.id.lv);
		// The selection screen lists one row per seeded stock size, so it must show three.
		assertEquals(3, lv.getAdapter().getCount());
		for (int row : rows) {
			lv.getAdapter().getView(row, null, lv).findViewById(R.id.select_cb).performClick();
		}
		sizes.findViewById(R.id.confirm_btn).performClick();
		// The selection result is handed back by hand, as in newBill.
		shadowOf(upload).receiveResult(select[0], Activity.RESULT_OK, null);
		// Each ticked row must become one detail line; called with no rows, the bill must have
		// none.
		assertEquals(rows.length, details(billNo).size());
		return upload;
	}

	/** A bill filed by another handheld: AU1001 sizes 36 and 37, one each. */
	private void fileAtServer(String billNo) {
		// Status 1 and qtys 2 make this a filed bill waiting for supply. The creation time is the
		// current time.
		server.add("supplyBills", StoreRig.json("{id:'X" + billNo + "',billNo:'" + billNo + "',shopNo:'S0001',status:1,qtys:2,assistantName:'Wang Fang',"
				+ "assistantNo:'A002',assistantId:'2',createTime:'" + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()) + "'}"));
		for (String size : new String[] {"36", "37"}) {
			// Each line's id joins the bill number and the size, so the two lines differ.
			server.add("supplyDtls", StoreRig.json("{id:'" + billNo + size + "',billNo:'" + billNo + "',itemCode:'AU1001',itemName:'Aurora Runner',"
					+ "itemNo:'I1001',brandNo:'AU01',brandName:'Aurora',sizeNo:'" + size + "',qty:1,noticeQty:1,storage:'A-" + size + "'}"));
		}
	}

	private static Fragment page(SupplyGoodsListActivity list, int index) {
		ViewPager pager = list.findViewById(R.id.viewpager);
		pager.setCurrentItem(index);
		// Idling lets the pager attach the chosen page before the caller uses its view.
		shadowOf(Looper.getMainLooper()).idle();
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
	}

	private SupplyGoodsDto bill(String billNo) throws Exception {
		// Returns the first local bill with that number, or null when none exists.
		return (SupplyGoodsDto) DbManager.getInstance(app).getDao(SupplyGoodsDto.class).queryBuilder().where().eq("supplyGoodsNo", billNo).queryForFirst();
	}

	@SuppressWarnings("unchecked")
	private List<SupplyGoodsDetailDto> details(String billNo) throws Exception {
		return DbManager.getInstance(app).getDao(SupplyGoodsDetailDto.class).queryForEq("supplyGoodsNo", billNo);
	}

	private int qty(String billNo, String size) throws Exception {
		for (SupplyGoodsDetailDto d : details(billNo)) {
			if (size.equals(d.getSizeNo())) {
				return d.getSupplyGoodsCount();
			}
		}
		// Returns -1 when the bill has no line of that size.
		return -1;
	}

	private static int row(ListView list, String billNo) {
		return StoreRig.row(list, o -> o instanceof SupplyGoodsDto && billNo.equals(((SupplyGoodsDto) o).getSupplyGoodsNo()));
	}

	private static int rowOnline(ListView list, String billNo) {
		// The finished tab lists SupplyGoods items from the server, not local SupplyGoodsDto rows.
		return StoreRig.row(list, o -> o instanceof SupplyGoods && billNo.equals(((SupplyGoods) o).getBillNo()));
	}

	@Test
	public void theBillTabOpensAgainAfterTheFinishedTab() throws Exception {
		SupplyGoodsListActivity list = Robolectric.buildActivity(SupplyGoodsListActivity.class).setup().get();
		for (int tab : new int[] {1, 2, 1, 0}) {
			page(list, tab); // across to the finished tab, which drops the bill tab, and back
		}

		// After returning to tab 0, the create fragment must be attached again.
		assertTrue(SupplyGoodsCreateFragment.getInstance().isAdded());
	}

	@Test
	public void pullingTheFinishedListDropsBillsTheServerNoLongerReturns() throws Exception {
		String billNo = "BHS0001" + System.nanoTime() % 100000;
		// Status 2 puts this bill in the finished list.
		server.add("supplyBills", StoreRig.json("{id:'X" + billNo + "',billNo:'" + billNo + "',shopNo:'S0001',status:2,qtys:1,assistantName:'Wang Fang',"
				+ "createTime:'" + DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()) + "'}"));
		SupplyGoodsListActivity list = Robolectric.buildActivity(SupplyGoodsListActivity.class).setup().get();
		ListView done = page(list, 2).getView().findViewById(R.id.lv);
		page(list, 2).getView().findViewById(R.id.serchBtn).performClick();
		// The wait also needs StoreRig.httpQuiet, so the first fetch is over before the route is
		// swapped.
		StoreRig.await(() -> rowOnline(done, billNo) > 0 && StoreRig.httpQuiet());
		// Keeps the real handler so the finally block can restore it for later tests. In the
		// meantime the route answers with an empty list.
		Server.Handler bills = server.route("mobile_pos/sell_repair_goods/list");
		server.route("mobile_pos/sell_repair_goods/list", r -> StoreRig.json("{total:0,result:[]}"));
		try {
			long t = android.os.SystemClock.uptimeMillis();
			// A touch at x 10 moves down from y 0 to 2000 and lifts. This pull on the list makes
			// it fetch again, and the fetch now returns no bills.
			done.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 0, 0));
			done.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 2000, 0));
			done.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 2000, 0));

			StoreRig.await("emptied", () -> rowOnline(done, billNo) < 0);
		} finally {
			server.route("mobile_pos/sell_repair_goods/list", bills);
		}
	}
}
