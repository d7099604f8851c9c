/*
 * Robolectric tests that drive the out-of-factory return screens against a stub back end and check
 * what that back end stores. Each test clicks views, takes the intent the screen started, builds
 * the next activity from it, and hands its result back by hand with receiveResult. StoreRig
 * answers dialogs and waits for background work. The static server and its collections live for
 * the whole class, so bills pile up across tests; lookups therefore filter by bill number or apply
 * type instead of assuming an empty store. Printed output is routed to a per-test temp file
 * through a system property.
 */
package com.mibedor.bellepos.activity.outfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.outfactory.OutFactoryBillBean;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import standin.PrintSink;
import stubs.server.Server;

/** Out-of-factory return bills: new bill submitted, and the list's send / retry / void / print actions. */
@RunWith(RobolectricTestRunner.class)
public class OutFactoryTest {

	/**
	 * Shared by every test and never reset between them, so data one test adds is still visible to
	 * later tests.
	 */
	private static Server server;
	private Context app;
	private File printer;

	@BeforeClass
	public static void startServer() throws Exception {
		// Seeded once from the JSON file before any test runs; tests add their own rows on top.
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Login and goods sync must finish before any screen is built, because scans look up
		// synced goods.
		StoreRig.login(app, server);
		StoreRig.syncGoods(app);
		printer = File.createTempFile("printer", ".txt");
		// PrintSink reads this property, so print jobs in the test land in the temp file that
		// printer names.
		System.setProperty(PrintSink.FILE_PROPERTY, printer.getPath());
	}

	@After
	public void tearDown() throws Exception {
		// Settle first so queued jobs, printing included, finish while the property still points
		// at the temp file; only then is the file removed.
		StoreRig.settle();
		System.clearProperty(PrintSink.FILE_PROPERTY);
		printer.delete();
	}

	@Test
	public void outsideFactoryRepairBillIsSubmittedAndListed() throws Exception {
		// The controller is kept so the main screen's pause and resume can be driven around the
		// child screen.
		ActivityController<OutFactoryMainActivity> screen = Robolectric.buildActivity(OutFactoryMainActivity.class).setup();
		OutFactoryMainActivity main = screen.get();
		main.findViewById(R.id.of_main_create_btn).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		// Pausing main while the add screen is on top matches the lifecycle of a real screen
		// switch; resume below refreshes the list.
		screen.pause();
		OutFactoryAddActivity add = Robolectric.buildActivity(OutFactoryAddActivity.class, create).setup().get();
		// The first press raises a confirmation that is accepted; together with the second press
		// the bill ends up with applyType "2" and returnFactoryType "1", as asserted below.
		press(add, R.id.of_add_check_twc);
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		press(add, R.id.of_add_check_fxtc);
		orderUnit(add, "OU02");

		// The same barcode twice: the total goes 1 then 2, and the server holds one line with qty
		// 2, so repeat scans merge into one line.
		scan(add, "6900200140", 1);
		scan(add, "6900200140", 2);
		add.findViewById(R.id.of_add_ok_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		confirm("提交成功");

		JsonObject bill = server.coll("outFactoryBills").stream().filter(b -> b.has("orderUnitNo")).findFirst().get();
		assertEquals("2", bill.get("applyType").getAsString());
		assertEquals("1", bill.get("returnFactoryType").getAsString());
		assertEquals("OU02", bill.get("orderUnitNo").getAsString());
		assertEquals("S0001", bill.get("storeNoFrom").getAsString());
		assertEquals(2, bill.get("qtyTotal").getAsInt());
		JsonObject line = server.coll("outFactoryDtls").stream().filter(d -> bill.get("billNo").equals(d.get("billNo"))).findFirst().get();
		assertEquals("BR2001", line.get("itemCode").getAsString());
		assertEquals("40", line.get("sizeNo").getAsString());
		assertEquals(2, line.get("qty").getAsInt());
		// The add screen finishes with code 1638; main is handed that same code below, which leads
		// to a refreshed list.
		assertEquals(1638, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());

		shadowOf(main).receiveResult(create, 1638, null);
		screen.resume();
		ListView list = main.findViewById(R.id.of_main_lv);
		// row returns a negative number when the bill is absent, and position 0 is never a bill,
		// so a value above 0 means the bill is listed.
		StoreRig.await(() -> row(list, bill.get("billNo").getAsString()) > 0);
	}

	@Test
	public void ownFactoryBillNeedsAReturnReasonPerLine() throws Exception {
		// Two reasons are seeded so the picker shows a count of 2; tapping position 1 picks R02,
		// which the saved line must carry.
		server.add("returnReasons", StoreRig.json("{reasonNo:'R01',qualityReasons:'开胶',qualityCategory:'质量'}"));
		server.add("returnReasons", StoreRig.json("{reasonNo:'R02',qualityReasons:'断底',qualityCategory:'质量'}"));
		OutFactoryAddActivity add = Robolectric.buildActivity(OutFactoryAddActivity.class).setup().get();
		orderUnit(add, "OU01");
		scan(add, "6900100136", 1);

		// Submitting before any line has a reason is refused with a toast and no dialog.
		add.findViewById(R.id.of_add_ok_btn).performClick();
		assertEquals("存在未选择退残原因的明细！", ShadowToast.getTextOfLatestToast());

		ListView lines = add.findViewById(R.id.of_add_listView);
		// Position 1 is the first scanned line; position 0 of this list is taken by another entry.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.of_main_add_lv_reason).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		OutFactorySelectReasonActivity reasons = Robolectric.buildActivity(OutFactorySelectReasonActivity.class, pick).setup().get();
		ListView list = reasons.findViewById(R.id.listview);
		StoreRig.await(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox).performClick();
		reasons.findViewById(R.id.of_select_ok_btn).performClick();
		// The picker runs as a separately built activity, so its code and intent are passed back
		// by hand.
		shadowOf(add).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
		add.findViewById(R.id.of_add_ok_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		confirm("提交成功");

		JsonObject bill = server.coll("outFactoryBills").stream().filter(b -> "1".equals(b.get("applyType").getAsString())).findFirst().get();
		assertEquals("Z7554", bill.get("storeNo").getAsString());
		JsonObject line = server.coll("outFactoryDtls").stream().filter(d -> bill.get("billNo").equals(d.get("billNo"))).findFirst().get();
		assertEquals("AU1001", line.get("itemCode").getAsString());
		assertEquals("R02", line.get("returnReason").getAsString());
	}

	@Test
	public void ownFactoryBillChosenAfterAnOutsideReturnTypeCarriesNoReturnType() throws Exception {
		// Only one reason is added here, but earlier tests may have left more on the shared
		// server, so the wait below is for any row.
		server.add("returnReasons", StoreRig.json("{reasonNo:'R01',qualityReasons:'开胶',qualityCategory:'质量'}"));
		OutFactoryAddActivity add = Robolectric.buildActivity(OutFactoryAddActivity.class).setup().get();
		// A press, a confirmation, a second press, then a third press with its own confirmation:
		// the final choice is the own-factory kind, which must drop the return type picked
		// earlier.
		press(add, R.id.of_add_check_twc);
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		press(add, R.id.of_add_check_fxtc);
		press(add, R.id.of_add_check_tbc);
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		orderUnit(add, "OU01");
		scan(add, "6900100136", 1);

		ListView lines = add.findViewById(R.id.of_add_listView);
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.of_main_add_lv_reason).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		OutFactorySelectReasonActivity reasons = Robolectric.buildActivity(OutFactorySelectReasonActivity.class, pick).setup().get();
		ListView list = reasons.findViewById(R.id.listview);
		StoreRig.await(() -> list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox).performClick();
		reasons.findViewById(R.id.of_select_ok_btn).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
		add.findViewById(R.id.of_add_ok_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		confirm("提交成功");

		// reduce keeps the last matching bill, so an applyType "1" bill left by an earlier test is
		// not picked instead of this one.
		JsonObject bill = server.coll("outFactoryBills").stream().filter(b -> "1".equals(b.get("applyType").getAsString())).reduce((a, b) -> b).get();
		assertFalse(bill.has("returnFactoryType"));
	}

	@Test
	public void goodsOfTheOtherFactoryKindAreRefused() throws Exception {
		OutFactoryAddActivity add = Robolectric.buildActivity(OutFactoryAddActivity.class).setup().get();
		orderUnit(add, "OU02");

		// Without pressing any kind button, OU02 plus this barcode, accepted in the
		// outside-factory test, is refused by the default kind.
		assertTrue(ScanManager.pullTrigger(add, "6900200140"));

		StoreRig.await(() -> "查询的条码非【本厂】货品！".equals(ShadowToast.getTextOfLatestToast()));
		// A count of 1 means no line was added; the list holds one entry even when empty.
		assertEquals(1, ((ListView) add.findViewById(R.id.of_add_listView)).getAdapter().getCount());
	}

	@Test
	public void approvedBillIsSentWithItsExpressNumberAndLabelsPrinted() throws Exception {
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.62");
		// Status 3 gives a row that offers sending but hides the void button.
		String billNo = bill(3, "");
		OutFactoryMainActivity main = Robolectric.buildActivity(OutFactoryMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.of_main_lv);
		StoreRig.await(() -> row(list, billNo) > 0);
		View row = list.getAdapter().getView(row(list, billNo), null, list);
		assertEquals(View.GONE, row.findViewById(R.id.of_main_invalid_btn).getVisibility());

		row.findViewById(R.id.of_main_send_btn).performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		OutFactoryDeliveryDialog delivery = Robolectric.buildActivity(OutFactoryDeliveryDialog.class, send).setup().get();
		((EditText) delivery.findViewById(R.id.of_delivery_dialog_kddh)).setText("SF1234567");
		delivery.findViewById(R.id.of_delivery_dialog_ok_btn).performClick();
		// The dialog's own result intent is passed to main with RESULT_OK, which starts the send
		// request.
		shadowOf(main).receiveResult(send, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());

		// Accepting the label prompt follows the send; by then the bill's status has moved from 3
		// to 42.
		confirm("是否打印退厂标贴");
		assertEquals(42, status(billNo));
		assertEquals("SF1234567", find(billNo).get("expressCode").getAsString());
		confirm("是否打印");
		// The first wait only proves the bill number and item code were written; settle then lets
		// the job finish before the full text is read.
		StoreRig.await(() -> {
			String text = new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
			return text.contains(billNo) && text.contains("BR2001");
		});
		StoreRig.settle(); // the print job is done
		String label = new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
		// A label line is billNo, item code and size joined by commas, e.g.
		// TCS0001789012,BR2001,40.
		assertTrue(label, label.contains(billNo + ",BR2001,40") && label.contains("供应商：Brisk Order Unit")
				&& label.contains("发货地：Demo Shop") && label.contains("1 River Road"));
	}

	@Test
	public void moreFiltersListOnlyBillsOfTheChosenStatus() throws Exception {
		// Status 3 and status 4 bills are both listed before filtering; the chosen radio button
		// must keep only the status 3 one.
		String approved = bill(3, "");
		String audited = bill(4, "");
		ActivityController<OutFactoryMainActivity> screen = Robolectric.buildActivity(OutFactoryMainActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.of_main_lv);
		StoreRig.await(() -> row(list, approved) > 0 && row(list, audited) > 0);

		screen.get().findViewById(R.id.of_main_more_btn).performClick();
		Intent more = shadowOf(screen.get()).getNextStartedActivity();
		screen.pause();
		OutFactoryMoreActivity filters = Robolectric.buildActivity(OutFactoryMoreActivity.class, more).setup().get();
		((RadioButton) filters.findViewById(R.id.of_search_check_ysh)).setChecked(true);
		filters.findViewById(R.id.of_search_ok_btn).performClick();
		// The filter screen's intent carries the choice back; resume makes main reload with it.
		shadowOf(screen.get()).receiveResult(more, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
		screen.resume();

		StoreRig.await(() -> row(list, approved) > 0 && row(list, audited) < 0);
	}

	@Test
	public void rejectedBillIsSubmittedAgain() throws Exception {
		// Status 0 with a submit time is the rejected case: the commit button is hidden and the
		// retry button shown; a retry moves the status to 4.
		String rejected = bill(0, "2024-05-01 10:00:00");
		OutFactoryMainActivity main = Robolectric.buildActivity(OutFactoryMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.of_main_lv);
		StoreRig.await(() -> row(list, rejected) > 0);
		View rejectedRow = list.getAdapter().getView(row(list, rejected), null, list);
		assertEquals(View.GONE, rejectedRow.findViewById(R.id.of_main_commit_btn).getVisibility());

		rejectedRow.findViewById(R.id.of_main_try_commit_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		confirm("提交成功");
		assertEquals(4, status(rejected));
	}

	@Test
	public void pendingBillIsVoided() throws Exception {
		// Status 0 with an empty submit time is the pending case that offers voiding; after it the
		// bill is gone from the server and from the list.
		String pending = bill(0, "");
		OutFactoryMainActivity main = Robolectric.buildActivity(OutFactoryMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.of_main_lv);
		StoreRig.await(() -> row(list, pending) > 0);

		list.getAdapter().getView(row(list, pending), null, list).findViewById(R.id.of_main_invalid_btn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		confirm("删除成功");
		assertNull(find(pending));
		StoreRig.await(() -> row(list, pending) < 0);
	}

	/** A bill of the shop at the back end in the given status, with one BR2001 line; its number. */
	private static String bill(int status, String submitTime) {
		// The suffix is nanoTime mod 1000000; for nanoTime 123456789012 the number is
		// TCS0001789012.
		String billNo = "TCS0001" + System.nanoTime() % 1000000;
		// Status is written unquoted so the server stores a number, which status() reads with
		// getAsInt.
		server.add("outFactoryBills", StoreRig.json("{billNo:'" + billNo + "',storeNoFrom:'S0001',status:" + status + ",applyType:2,returnFactoryType:1,"
				+ "qtyTotal:1,applyDate:'" + LocalDate.now() + "',submitTime:'" + submitTime + "',storeName:'Brisk Factory',orderUnitNo:'OU02'}"));
		server.add("outFactoryDtls", StoreRig.json("{billNo:'" + billNo + "',itemNo:'I2001',itemCode:'BR2001',itemName:'Brisk Sprint',brandNo:'BR02',"
				+ "brandName:'Brisk',sizeNo:'40',qty:1}"));
		return billNo;
	}

	private static JsonObject find(String billNo) {
		// Null when no bill matches, which the void test asserts; status() on a missing bill fails
		// with a NullPointerException.
		return server.coll("outFactoryBills").stream().filter(b -> billNo.equals(b.get("billNo").getAsString())).findFirst().orElse(null);
	}

	private static int status(String billNo) {
		return find(billNo).get("status").getAsInt();
	}

	/** Picks the order unit on its screen as the add screen starts it. */
	private static void orderUnit(OutFactoryAddActivity add, String orderUnitNo) throws Exception {
		add.findViewById(R.id.of_add_hgdw_rl).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		OutFactorySelectOrderUnitActivity units = Robolectric.buildActivity(OutFactorySelectOrderUnitActivity.class, pick).setup().get();
		ListView list = units.findViewById(R.id.listview);
		// The row is found by matching each adapter item's code to orderUnitNo, and that position
		// is clicked like a tap.
		list.performItemClick(null, StoreRig.row(list, o -> orderUnitNo.equals(((GoodsDiliverMethod) o).getCode())), 0);
		shadowOf(add).receiveResult(pick, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
	}

	/** Scans a barcode and waits until the bill's total shows the given count. */
	private static void scan(OutFactoryAddActivity add, String code, int total) throws Exception {
		assertTrue(ScanManager.pullTrigger(add, code));
		// Spaces on both sides stop a total of 2 from matching a shown 12 or 20.
		StoreRig.await(() -> ((TextView) add.findViewById(R.id.of_add_total)).getText().toString().contains(" " + total + " "));
	}

	/** Waits for a dialog whose message holds the text and presses its positive button. */
	private static void confirm(String text) throws Exception {
		// String.valueOf turns a missing message into the text "null", so the check fails quietly
		// and the wait retries.
		StoreRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Taps a radio button the way a finger does (the screen acts only on pressed buttons). */
	private static void press(Activity screen, int id) {
		View button = screen.findViewById(id);
		// The press state is set around the click because the screen ignores clicks on buttons
		// that are not pressed; it is cleared after so later taps start from the same state.
		button.setPressed(true);
		button.performClick();
		button.setPressed(false);
	}

	private static int row(ListView list, String billNo) {
		// The instanceof check skips entries that are not bills, such as the one at position 0.
		return StoreRig.row(list, o -> o instanceof OutFactoryBillBean && billNo.equals(((OutFactoryBillBean) o).getBillNo()));
	}
}
