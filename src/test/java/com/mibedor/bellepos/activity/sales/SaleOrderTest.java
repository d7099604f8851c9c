/*
 * Drives the offline sale screens under Robolectric and checks both what they show and the order
 * rows they store in the local database. Goods are scanned into SaleOrderActivity, lines are
 * edited in SaleDetailActivity, a member card is applied, and checkout goes through
 * CollectMoneyActivity. One stub Server, seeded once with master data, serves the whole class.
 * Each test logs in and downloads again, so tests share the server but not screen state. Screens
 * are built separately, so a result from one screen is passed back to another with receiveResult.
 * Some tests empty or drop local tables to reach the download prompt and storage failures.
 */
package com.mibedor.bellepos.activity.sales;

import static com.mibedor.bellepos.activity.sales.SaleSteps.count;
import static com.mibedor.bellepos.activity.sales.SaleSteps.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.sync.SyncInventoryPriceData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import stubs.server.Server;

/** Offline sale order: scanning goods, line edits and member discount, checkout, and the master data it needs. */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderTest {

	/**
	 * Shared by every test and started only once, so tests must not rely on state that another
	 * test leaves on the server.
	 */
	private static Server server;
	private Context app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Seeds the stub server before any test runs, and then registers the master data that the
		// sales steps need.
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
		SaleSteps.masterData(server);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Runs before every test, so each one starts from a new StoreRig.login against the shared
	 * server and a new SaleSteps.download into the local database.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StoreRig.login(app, server);
		SaleSteps.download(app);
	}

	@Test
	public void scannedGoodsArePaidAndStoredAsConfirmedOrder() throws Exception {
		// Two scans of the same barcode are expected to merge into one line with quantity 2, not
		// into two lines.
		String orderNo = SaleSteps.sellAndPay("6900100136", "6900100136", "6900200140");

		OcOrderMainDto main = SaleSteps.main(app, orderNo);
		assertEquals(OcOrderMainDto.CONFIRM_YES.intValue(), main.getConfirmFlag());
		assertEquals(3, (int) main.getQty());
		// 757.00 is 2 x 199.00 plus 359.00, where 359.00 is the 6900200140 price shown by the
		// other tests.
		assertEquals(0, new BigDecimal("757.00").compareTo(main.getAllAmount()));
		assertNotNull(main.getPayTime());
		List<OcOrderDtlDto> lines = DbManager.getInstance(app).getDao(OcOrderDtlDto.class).queryForEq("orderNo", orderNo);
		assertEquals(2, lines.size());
		for (OcOrderDtlDto line : lines) {
			// The line for sku 100136 holds both scans, and every other line holds one.
			assertEquals(line.getSkuNo().equals("100136") ? 2 : 1, line.getQty().intValue());
			assertEquals("A001", line.getAssistantNo());
		}
		List<OcOrderPaywayDto> pays = DbManager.getInstance(app).getDao(OcOrderPaywayDto.class).queryForEq("orderNo", orderNo);
		assertEquals(1, pays.size());
		assertEquals("现金", pays.get(0).getPayName());
		assertEquals(0, new BigDecimal("757.00").compareTo(pays.get(0).getAmount()));
	}

	@Test
	public void unknownBarcodeAddsNoLine() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		// Simulates a scan of a barcode that matches no goods, and then waits for the toast that
		// says no goods have that barcode.
		ScanManager.pullTrigger(order, "0000000000");
		StoreRig.await(() -> "无对应条码货品".equals(ShadowToast.getTextOfLatestToast()));

		// With no lines, checkout is refused with the "select goods first" toast and no payment
		// screen is started.
		order.findViewById(R.id.syBtn).performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void memberDiscountSparesHandEditedPrices() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900100136");
		scan(order, "6900100136");
		scan(order, "6900200140");
		((ListView) order.findViewById(R.id.saleList)).performItemClick(null, 0, 0);
		Intent edit = shadowOf(order).getNextStartedActivity();
		SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class, edit).setup().get();
		((EditText) detail.findViewById(R.id.qty)).setText("0");
		// A quantity of 0 is refused with the "quantity cannot be less than 1" toast, and the
		// screen stays open for another try.
		detail.findViewById(R.id.confirmBtn).performClick();
		assertEquals("数量不能小于1", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.qty)).setText("3");
		((EditText) detail.findViewById(R.id.settlePrice)).setText("150.00");
		detail.findViewById(R.id.confirmBtn).performClick();
		// The two screens are built separately, so the edit's OK result is passed back to the
		// order screen by hand. The total is then 3 x 150.00 + 359.00 = 809.00.
		shadowOf(order).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("￥809.00", ((TextView) order.findViewById(R.id.money)).getText().toString());

		order.findViewById(R.id.title_btn_right_more).performClick();
		Intent member = shadowOf(order).getNextStartedActivity();
		SaleWildcardDto wildcard = new SaleWildcardDto();
		wildcard.setWildcardNo("W85");
		wildcard.setNormalDiscount(new BigDecimal("85"));
		// The discount card goes through FlashIntentUtils, not the result Intent. Its normal
		// discount of 85 becomes the factor 0.85 in the totals below.
		FlashIntentUtils.getInstance().putExtra(wildcard);
		shadowOf(order).receiveResult(member, Activity.RESULT_OK, new Intent().putExtra("VIP_CARD", "V0001"));

		// 3 x 150.00 kept as edited, 359.00 x 0.85 = 305.15
		assertEquals("￥755.15", ((TextView) order.findViewById(R.id.money)).getText().toString());
		assertEquals("V0001", ((TextView) order.findViewById(R.id.vip)).getText().toString());
		// Suspends the order, which stores it so that its main row can be read back as the newest
		// order.
		order.findViewById(R.id.gqBtn).performClick();
		OcOrderMainDto main = SaleSteps.main(app, SaleSteps.newestOrderNo(app));
		assertEquals("W85", main.getWildcardNo());
		assertEquals(0, new BigDecimal("755.15").compareTo(main.getSettleAmount()));
		// The settle amount of 755.15 gives a base score of 755.
		assertEquals(755, (int) main.getBaseScore());
	}

	@Test
	public void anOrderWhoseLinesCannotBeStoredIsNotReportedSuspendedAndStaysOnScreen() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900200140");
		// Drops the order line table so that storing the suspended order fails. The finally block
		// creates the table again so that later tests still have it.
		Dao<?, ?> lines = DbManager.getInstance(app).getDao(OcOrderDtlDto.class);
		TableUtils.dropTable(lines.getConnectionSource(), OcOrderDtlDto.class, false);
		try {
			order.findViewById(R.id.gqBtn).performClick();
		} finally {
			TableUtils.createTable(lines.getConnectionSource(), OcOrderDtlDto.class);
		}

		// String.valueOf keeps the check working when no toast has been shown. The "suspended"
		// success toast must not appear, and the line must still be on screen with its 359.00
		// total.
		assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("挂起成功"));
		assertEquals("￥359.00", ((TextView) order.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void checkoutRefusesTooLittleMoneyAndKeepsTheChange() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900200140");
		order.findViewById(R.id.syBtn).performClick();
		Intent collect = shadowOf(order).getNextStartedActivity();
		// The order number from the payment Intent is used later to read the order's stored state.
		String orderNo = collect.getStringExtra(CollectMoneyActivity.ORDER_NO);
		CollectMoneyActivity pay = Robolectric.buildActivity(CollectMoneyActivity.class, collect).setup().get();
		ListView ways = pay.findViewById(R.id.payWayList);
		// Waits until the pay ways have loaded before row 0, the cash row, is read.
		StoreRig.await(() -> ways.getAdapter().getCount() > 2);
		EditText cash = ways.getAdapter().getView(0, null, ways).findViewById(R.id.money);

		cash.setText("300");
		pay.findViewById(R.id.confirmBtn).performClick();
		// Accepts the confirmation dialog. Paying 300 against 359.00 is refused with the "amount
		// received is not enough" toast, and the order stays unconfirmed.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("实收金额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(OcOrderMainDto.CONFIRM_NOT.intValue(), SaleSteps.main(app, orderNo).getConfirmFlag());

		cash.setText("400");
		// Change is 400 - 359.00 = 41.00. After payment it is stored as the order's remain amount.
		assertEquals("￥41.00", ((TextView) pay.findViewById(R.id.remain)).getText().toString());
		pay.findViewById(R.id.confirmBtn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		OcOrderMainDto main = SaleSteps.main(app, orderNo);
		assertEquals(OcOrderMainDto.CONFIRM_YES.intValue(), main.getConfirmFlag());
		assertEquals(0, new BigDecimal("41").compareTo(main.getRemainAmount()));
	}

	@Test
	public void cashPaidAsPrefilledIsStoredWithNoChange() throws Exception {
		// The cash field is paid as prefilled with the amount due, so no change is left.
		String orderNo = SaleSteps.sellAndPay("6900200140");

		assertEquals(0, BigDecimal.ZERO.compareTo(SaleSteps.main(app, orderNo).getRemainAmount()));
	}

	@Test
	public void lineEditRefusesAnOverlongQuantityAndALoneDecimalPoint() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900100136");
		((ListView) order.findViewById(R.id.saleList)).performItemClick(null, 0, 0);
		SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();

		((EditText) detail.findViewById(R.id.qty)).setText("99999999999");
		detail.findViewById(R.id.confirmBtn).performClick();
		assertEquals("数量不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.qty)).setText("2");
		((EditText) detail.findViewById(R.id.settlePrice)).setText(".");
		detail.findViewById(R.id.confirmBtn).performClick();
		assertEquals("结算价不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void emptyMasterDataIsDownloadedBeforeSelling() throws Exception {
		// Empties both master data tables so that opening the order screen asks whether to
		// download them.
		DbManager.getInstance(app).getDao(InventoryPriceDto.class).deleteBuilder().delete();
		DbManager.getInstance(app).getDao(SalePayWayDto.class).deleteBuilder().delete();
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();

		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		// Waits until the download has filled both tables with two rows each. After that a scan
		// finds the goods and shows their 359.00 price.
		StoreRig.await(() -> count(app, InventoryPriceDto.class) == 2 && count(app, SalePayWayDto.class) == 2);
		scan(order, "6900200140");
		assertEquals("￥359.00", ((TextView) order.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void refusingTheMasterDataDownloadLeavesTheScreen() throws Exception {
		DbManager.getInstance(app).getDao(SalePayWayDto.class).deleteBuilder().delete();
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();

		// Declining the download prompt closes the order screen, because it cannot sell without
		// pay ways.
		StoreRig.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(order.isFinishing());
	}

	@Test
	public void aFailedPriceDownloadClosesTheLoadingDialog() throws Exception {
		DbManager.getInstance(app).getDao(InventoryPriceDto.class).deleteBuilder().delete();
		// Binds a free port and closes it at once, so the stored server address points at a port
		// where connections are refused.
		try (ServerSocket gone = new ServerSocket(0)) { // the server cannot be reached
			PreferenceUtils.setPrefString(app, "server_ip", "127.0.0.1:" + gone.getLocalPort() + "/mpos");
		}
		Robolectric.buildActivity(SaleOrderActivity.class).setup();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		// Waits until the price sync stops loading, then runs pending main-thread work so that the
		// dialog's dismissal takes effect before the check.
		StoreRig.await(() -> !SyncInventoryPriceData.getInstance(app).isloading);
		StoreRig.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theClockThreadEndsWhenTheScreenIsDestroyed() throws Exception {
		// Threads that already exist are taken away, so only clock threads started by this screen
		// are counted. Exactly one is expected.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<SaleOrderActivity> screen = Robolectric.buildActivity(SaleOrderActivity.class).setup();
		List<Thread> clocks = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
		clocks.removeIf(t -> before.contains(t) || !(t instanceof SaleOrderActivity.TimeThread));
		assertEquals(1, clocks.size());

		screen.pause().stop().destroy();
		// Waits up to 3 seconds for the clock thread to end after the screen is destroyed.
		clocks.get(0).join(3000);
		assertFalse(clocks.get(0).isAlive());
	}

	@Test
	public void scannedGoodsShowAsLinesOfTheList() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900100136");
		scan(order, "6900200140");
		StoreRig.idle();

		assertEquals(Arrays.asList("AU1001", "BR2001"), shownLines(order.findViewById(R.id.saleList)));
	}

	@Test
	public void aLineSwipedLeftKeepsItsDeleteOpenWhileTheListRefreshesAndDeleteRemovesIt() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		scan(order, "6900100136");
		scan(order, "6900200140");
		StoreRig.idle();
		ListView list = order.findViewById(R.id.saleList);
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		// A press near the row's right edge and a release near its left edge 50 ms later make a
		// leftward swipe across the first row.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
		// A rescan makes the list refresh its rows. The delete button on the swiped row must stay
		// visible through the refresh.
		scan(order, "6900200140"); // the list refreshes its rows
		StoreRig.idle();

		View delete = shown(list.getChildAt(0), "删除");
		assertNotNull(delete);
		delete.performClick();
		StoreRig.idle();
		// Deleting the AU1001 line leaves two of 6900200140, so the total is 2 x 359.00 = 718.00.
		assertEquals(Arrays.asList("BR2001"), shownLines(list));
		assertEquals("￥718.00", ((TextView) order.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void goodsPickerRefusesToConfirmWithNoGoodsTicked() throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		// Opens the goods picker, then waits until its list has loaded before confirming with
		// nothing ticked.
		order.findViewById(R.id.title_btn_right).performClick();
		AddSaleGoodsActivity picker = Robolectric.buildActivity(AddSaleGoodsActivity.class,
				shadowOf(order).getNextStartedActivity()).setup().get();
		ListView goods = picker.findViewById(R.id.listview);
		StoreRig.await(() -> goods.getAdapter().getCount() > 2);

		picker.findViewById(R.id.sureBtn).performClick();
		assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	/** The visible view under {@code root} that shows {@code text}, or null. */
	private static View shown(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns null when the text matches no view or more than one, or when the single match is
		// not visible.
		return found.size() == 1 && found.get(0).isShown() ? found.get(0) : null;
	}

	/** The item codes of the lines the list shows, top to bottom. */
	private static List<String> shownLines(ListView list) {
		List<String> codes = new ArrayList<String>();
		// Reads only the rows attached as list children, so rows off screen are not listed. A row
		// without a visible itemCode view adds nothing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView code = list.getChildAt(i).findViewById(R.id.itemCode);
			if (code != null && code.isShown()) {
				codes.add(code.getText().toString());
			}
		}
		return codes;
	}
}
