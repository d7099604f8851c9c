/*
 * Robolectric tests that drive the shop's delivery receiving screens end to end against a local
 * Server loaded from a seed file. Each test puts a bill on the server with serverDelivery, lets
 * SyncDeliveryData or the list screen download it into the local tables, then clicks through the
 * list, check, counting, box and batch screens. It asserts on the stored bills and lines, the
 * dialogs and toasts shown, and the records the server received. The server starts once per class
 * while setUp logs in and writes the goods data before every test, so server records added by one
 * test stay for later tests unless that test removes them. Clicks that post work are followed by
 * idle to drain the main looper, and background downloads or uploads are waited for with await
 * before asserting.
 */
package com.mibedor.bellepos.activity.takedelivery;

import static com.mibedor.bellepos.activity.takedelivery.ReceivingRig.dialogAfter;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.takedelivery.ReceivingRig.json;
import static com.mibedor.bellepos.activity.takedelivery.ReceivingRig.positive;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.SyncDataActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.adapter.takedelivery.DeliveryNoCheckAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryOnLineFragement;
import com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryWaitFragment;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.sync.SyncRFIDData;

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

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class TakeDeliveryTest {

	/** A box of warehouse W002: 17 characters, the warehouse number, C at index 5. */
	private static final String BOX = "W0021C00000000001";

	private static Server server;
	private Context context;

	@BeforeClass
	public static void startServer() throws Exception {
		// The seed path is relative, so the tests must run with the module directory as the
		// working directory; every test of the class shares this one server and its collections.
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Login has to come first: ReceivingRig.goods writes the goods, brands and warehouses for
		// shop S0001, which the logged-in shop then reads.
		context = RuntimeEnvironment.getApplication();
		StoreRig.login(context, server);
		ReceivingRig.goods(context);
	}

	@Test
	public void waitTabListsTheDeliveryDownloadedFromTheServer() throws Exception {
		// Only the server gets the bill here; the list screen built next downloads it itself, so
		// nothing local exists until the await below succeeds.
		serverDelivery("PD-DL1", 1);
		ActivityController<TakeDeliveryListActivity> list = Robolectric.buildActivity(TakeDeliveryListActivity.class).setup();
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		// Both checks are needed because the bill row and its two lines are stored separately, and
		// the tab is only checked after both are in.
		await(() -> dao.queryByBillNoAndStatus("PD-DL1") != null
				&& BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode("PD-DL1").size() == 2);
		// The pause and resume cycle runs after the bill is stored, so the wait tab's list is read
		// again from the database that now holds it.
		list.pause().resume();
		ListView lv = (ListView) TakeDeliveryWaitFragment.getInstance().getView().findViewById(R.id.lv);
		await(() -> waitAdapter(lv).getCount() > 0);

		assertEquals("PD-DL1", waitAdapter(lv).getItem(0).getBillNo());
		// Status 1 is the value serverDelivery sends, so the wait tab shows the bill as the server
		// sent it.
		assertEquals(1, (int) waitAdapter(lv).getItem(0).getStatus());
	}

	@Test
	public void countedLinesShowOnTheCheckScreenAndEachTemporarySaveKeepsThem() throws Exception {
		TakeDeliveryWaitActivity wait = checkScreen(download("PD-SC1", 1));
		// Clearing starts the count at 0, so scanning sizes 36 and 37 once each gives 2 checked
		// out of the 3 sent.
		count(wait, true, "6900100136", "6900100137"); // 清除: count again from 0

		assertEquals("2", ((TextView) wait.findViewById(R.id.examine_num)).getText().toString());
		// The difference is sent minus checked: 3 − 2 = 1.
		assertEquals("1", ((TextView) wait.findViewById(R.id.difference_num)).getText().toString());
		wait.findViewById(R.id.wait_TransferBtn).performClick(); // 暂存
		// The temporary save writes the counts to the line table; their sum is 1 + 1 = 2.
		await(() -> checked("PD-SC1") == 2);
		// Without clearing, the counting screen starts from the stored counts, so one more 36
		// makes 2 + 1 = 3 in total.
		count(wait, false, "6900100136"); // 不清除: 36 now 2 of 2
		wait.findViewById(R.id.wait_TransferBtn).performClick();
		await(() -> checked("PD-SC1") == 3);
		// Status stays 1 after two temporary saves, so saving never confirms the bill.
		assertEquals(1, (int) BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-SC1").getStatus());
	}

	@Test
	public void boxModeShopOpensTheBoxCheckScreenAndCountsGoodsOfTheScannedBox() throws Exception {
		// The string "1" in this preference puts the shop in box mode, which makes the wait tab
		// open the box check screen.
		PreferenceUtils.setPrefString(context, "is_open_boxbarcode_mode", "1");
		download("PD-BOX", 1);
		TakeDeliveryListActivity list = Robolectric.buildActivity(TakeDeliveryListActivity.class).setup().get();
		ListView lv = (ListView) TakeDeliveryWaitFragment.getInstance().getView().findViewById(R.id.lv);
		await(() -> waitAdapter(lv).getCount() > 0 && "PD-BOX".equals(waitAdapter(lv).getItem(0).getBillNo()));
		// Position 1, not 0, because the list is wrapped in a HeaderViewListAdapter and its header
		// takes position 0.
		lv.performItemClick(null, 1, 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(TakeDeliveryWaitBoxActivity.class.getName(), opened.getComponent().getClassName());
		TakeDeliveryWaitBoxActivity wait = Robolectric.buildActivity(TakeDeliveryWaitBoxActivity.class, opened).setup().get();
		await(() -> ((ListView) wait.findViewById(R.id.lv)).getCount() > 0);
		wait.findViewById(R.id.checkAgainBtn).performClick();
		// The action button of the custom dialog picks the clearing choice, which opens the box
		// counting screen as the next started activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick(); // 清除
		TakeDeliveryBoxBarcodeActivity scan = Robolectric.buildActivity(TakeDeliveryBoxBarcodeActivity.class,
				shadowOf(wait).getNextStartedActivity()).setup().get();

		// The box is scanned before the goods, so the goods scan is counted against that box.
		assertTrue(ScanManager.pullTrigger(scan, BOX));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();
		scan.findViewById(R.id.realityBtn).performClick();

		// Only lines of the scanned box are summed; one scan of size 36 gives a checked total of
		// 1.
		await(() -> BillDeliveryDtlDao.getInstance(context).queryByBillNoAndBoxNo("PD-BOX", BOX).stream()
				.mapToInt(BillDeliveryDtl::getCheckQty).sum() == 1);
	}

	@Test
	public void aBoxClearedOnTheBoxCheckScreenIsConfirmedWithoutItsCount() throws Exception {
		PreferenceUtils.setPrefString(context, "is_open_boxbarcode_mode", "1");
		// The box check screen is built straight from the bill intent instead of through the list,
		// which the previous test already covers.
		TakeDeliveryWaitBoxActivity wait = Robolectric.buildActivity(TakeDeliveryWaitBoxActivity.class,
				waitIntent(download("PD-BXC", 1))).setup().get();
		ListView lv = (ListView) wait.findViewById(R.id.lv);
		await(() -> lv.getCount() > 0);
		wait.findViewById(R.id.checkAgainBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick(); // 清除
		TakeDeliveryBoxBarcodeActivity scan = Robolectric.buildActivity(TakeDeliveryBoxBarcodeActivity.class,
				shadowOf(wait).getNextStartedActivity()).setup().get();
		assertTrue(ScanManager.pullTrigger(scan, BOX));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();
		scan.findViewById(R.id.realityBtn).performClick();
		// Result code 11 and the counting screen's own intent are handed back the way count does
		// it, so the check screen takes up the counted lines.
		shadowOf(wait).receiveResult(scan.getIntent(), 11, null);
		assertEquals("1", ((TextView) wait.findViewById(R.id.examine_num)).getText().toString());

		// The title button switches the list to boxes, so position 0 of the long click is the box
		// BOX.
		wait.findViewById(R.id.title_btn_right_more).performClick(); // 箱列表
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// Passing null accepts any new alert dialog; each later dialogAfter passes the previous
		// dialog because getLatestAlertDialog still returns it until a newer one shows.
		AlertDialog clear = dialogAfter(null);
		positive(clear);
		wait.findViewById(R.id.sureBtn).performClick();
		// Confirming with a box now counted as 0 raises a dialog about the empty box before the
		// stock-in date dialog.
		AlertDialog emptyBox = dialogAfter(clear);
		positive(emptyBox); // 确定: receive with the empty box
		positive(dialogAfter(emptyBox));
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		await(() -> dao.queryByBillNoAndStatus("PD-BXC").isIsupLoad());

		// The scanned pair was cleared with the box, so the bill is uploaded with a checked total
		// of 0 instead of 1.
		assertEquals(0, (int) dao.queryByBillNoAndStatus("PD-BXC").getCheckTotalQty());
	}

	@Test
	public void confirmingUploadsTheBillAndMarksItReceived() throws Exception {
		// No counting round is run before confirming in this test.
		BillDeliveryWaitList bill = download("PD-CF1", 1);
		TakeDeliveryWaitActivity wait = checkScreen(bill);
		((TextView) wait.findViewById(R.id.take_remark)).setText("box dented");

		wait.findViewById(R.id.sureBtn).performClick();
		// Accepting the date dialog unchanged takes today as the stock-in date.
		positive(dialogAfter(null)); // stock-in date: today
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		await(() -> dao.queryByBillNoAndStatus("PD-CF1").isIsupLoad());

		BillDeliveryWaitList saved = dao.queryByBillNoAndStatus("PD-CF1");
		assertEquals(9, (int) saved.getStatus());
		// With no count taken, the bill is confirmed with 3 checked, the sent quantities 2 + 1.
		assertEquals(3, (int) saved.getCheckTotalQty());
		JsonObject upload = upload("PD-CF1");
		assertEquals("box dented", upload.get("stockInRemark").getAsString());
		// The auditor is the name of the user StoreRig.login signs in.
		assertEquals("Li Na", upload.get("inAuditor").getAsString());
		// The line details are sent as one JSON string, so the check looks for the size 36 line's
		// quantity inside that text.
		assertTrue(upload.get("strListBillDeliveryDtlParamsDto").getAsString().contains("\"checkQty\":2"));
		// The check screen closes itself once the upload finishes.
		assertTrue(wait.isFinishing());
	}

	@Test
	public void theSendOutDayCanBePickedAsTheStockInDate() throws Exception {
		BillDeliveryWaitList bill = download("PD-SOD", 1);
		TakeDeliveryWaitActivity wait = checkScreen(bill);
		wait.findViewById(R.id.sureBtn).performClick();
		// The datePicker_lay row of the stock-in date dialog opens a DatePickerDialog, which
		// becomes the latest dialog.
		AlertDialog date = dialogAfter(null);
		date.findViewById(R.id.datePicker_lay).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// sendOutDate is one hour before the bill was built, which can fall on the previous day,
		// so the test picks that day rather than today.
		day.setTimeInMillis(bill.getSendOutDate());
		// Calendar.MONTH is zero based and DatePickerDialog.updateDate takes a zero based month
		// too, so the value passes unchanged.
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The picked day only takes effect once the outer date dialog is accepted.
		positive(date);
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		await(() -> dao.queryByBillNoAndStatus("PD-SOD").isIsupLoad());

		// The stored stock-in date is the start of the picked day in local time, so the expected
		// value drops hour, minute, second and millisecond.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(day.getTimeInMillis(), (long) dao.queryByBillNoAndStatus("PD-SOD").getStockInDate());
	}

	@Test
	public void withHttpsChosenTheConfirmedBillIsUploadedOverHttps() throws Exception {
		// StoreRig.https switches the app's server address to HTTPS for the rest of this test.
		StoreRig.https(context, server);
		TakeDeliveryWaitActivity wait = checkScreen(download("PD-CFS", 1));
		wait.findViewById(R.id.sureBtn).performClick();
		positive(dialogAfter(null));
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		await(() -> dao.queryByBillNoAndStatus("PD-CFS").isIsupLoad());

		assertEquals(9, (int) dao.queryByBillNoAndStatus("PD-CFS").getStatus());
		assertTrue(upload("PD-CFS").get("strListBillDeliveryDtlParamsDto").getAsString().contains("\"checkQty\":2"));
	}

	@Test
	public void batchReceivingJoinsScannedBillsCountsTheirGoodsAndConfirmsEach() throws Exception {
		download("PD-BA1", 1);
		download("PD-BA2", 1);
		ActivityController<BatchDeliveryActivty> batch = Robolectric.buildActivity(BatchDeliveryActivty.class).setup();
		batch.get().findViewById(R.id.goon_takedeliveryBtn).performClick();
		BatchDeliveryBarcodeActivity scan = Robolectric.buildActivity(BatchDeliveryBarcodeActivity.class,
				shadowOf(batch.get()).getNextStartedActivity()).setup().get();
		// Each bill number scanned raises a join dialog; goods scanned after it are counted to the
		// last bill joined, so PD-BA1 gets one 36 and PD-BA2 gets one 36 and one 37.
		for (String code : new String[] {"PD-BA1", "6900100136", "PD-BA2", "6900100136", "6900100137"}) {
			assertTrue(ScanManager.pullTrigger(scan, code));
			idle();
			if (code.startsWith("PD")) {
				positive(ShadowAlertDialog.getLatestAlertDialog()); // 加入
			}
		}
		// Going through stop and restart brings the batch list back in front, so its rows include
		// the bills joined on the counting screen.
		batch.pause().stop().restart().start().resume();
		// every bill on the batch list (this class's earlier batch bills too) is confirmed, and each bill's own reply ends
		// with its toast; waiting for them all keeps a late reply out of the next test
		int toasts = ShadowToast.shownToastCount() + ((ListView) batch.get().findViewById(R.id.listView)).getCount();
		batch.get().findViewById(R.id.stop_takedeliveryBtn).performClick();
		// The stop button asks for confirmation before the batch is received.
		positive(ShadowAlertDialog.getLatestAlertDialog());
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		// Both uploads and the expected number of toasts must be seen before asserting, or a late
		// reply would land in the next test.
		await(() -> dao.queryByBillNoAndStatus("PD-BA1").isIsupLoad() && dao.queryByBillNoAndStatus("PD-BA2").isIsupLoad()
				&& ShadowToast.shownToastCount() == toasts);

		// PD-BA1 got 1 piece and PD-BA2 2, the scans made for each.
		assertEquals(1, (int) dao.queryByBillNoAndStatus("PD-BA1").getCheckTotalQty());
		assertEquals(2, (int) dao.queryByBillNoAndStatus("PD-BA2").getCheckTotalQty());
		assertEquals(9, (int) dao.queryByBillNoAndStatus("PD-BA2").getStatus());
		// Size 37 of PD-BA1 was never scanned, so its uploaded line has checkQty 0.
		assertTrue(upload("PD-BA1").get("strListBillDeliveryDtlParamsDto").getAsString().contains("\"checkQty\":0"));
		assertTrue(batch.get().isFinishing());
	}

	@Test
	public void goodsOffTheBillScannedAfterACancelledJoinAreAddedToTheOpenBill() throws Exception {
		// createType 0 bills accept goods that are not on the bill, as the PD-NB2 test also shows.
		download("PD-BC1", 0);
		download("PD-BC2", 0);
		BatchDeliveryBarcodeActivity scan = batchScanScreen();
		assertTrue(ScanManager.pullTrigger(scan, "PD-BC1"));
		idle();
		positive(ShadowAlertDialog.getLatestAlertDialog()); // 加入
		assertTrue(ScanManager.pullTrigger(scan, "PD-BC2"));
		idle();
		// Cancelling the second join leaves PD-BC1 as the bill that later scans go to.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消
		idle();
		assertTrue(ScanManager.pullTrigger(scan, "6900100138"));
		idle();
		positive(ShadowAlertDialog.getLatestAlertDialog()); // 添加

		BillDeliveryDtlDao lines = BillDeliveryDtlDao.getInstance(context);
		// Size 38 is added to PD-BC1 as a third line while the cancelled PD-BC2 keeps only its two
		// sent lines.
		assertEquals(3, lines.queryByBillNoSortByItemCode("PD-BC1").size());
		assertEquals(2, lines.queryByBillNoSortByItemCode("PD-BC2").size());
	}

	@Test
	public void switchingToAnotherBatchBillShowsItsOwnCountOnTheRing() throws Exception {
		download("PD-RG1", 1);
		download("PD-RG2", 1);
		BatchDeliveryBarcodeActivity scan = batchScanScreen();
		// PD-RG1 gets sizes 36 and 37; scanning PD-RG2 then makes it the open bill without
		// counting anything for it.
		for (String code : new String[] {"PD-RG1", "6900100136", "6900100137", "PD-RG2"}) {
			assertTrue(ScanManager.pullTrigger(scan, code));
			idle();
			if (code.startsWith("PD")) {
				positive(ShadowAlertDialog.getLatestAlertDialog()); // 加入
			}
		}

		// The ring shows the open bill, so it draws 0 counted of 3 sent, not PD-RG1's 2.
		assertEquals(Arrays.asList(context.getString(R.string.realreceive), "0", "/3"),
				ReceivingRig.drawnTexts(scan.findViewById(R.id.roundProBar)));
	}

	@Test
	public void billConfirmedOfflineIsUploadedWhenTheReceivedTabOpens() throws Exception {
		BillDeliveryWaitList bill = download("PD-OFF", 1);
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be given back after the offline part.
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		TakeDeliveryWaitActivity wait = checkScreen(bill);
		wait.findViewById(R.id.sureBtn).performClick();
		positive(dialogAfter(null));
		// Offline confirmation still closes the screen and marks the bill received with status 9;
		// the upload waits for later.
		assertTrue(wait.isFinishing());
		assertEquals(9, (int) BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-OFF").getStatus());

		shadowOf(network).setActiveNetworkInfo(online);
		// Opening the list screen with the network back sends the bill confirmed offline.
		Robolectric.buildActivity(TakeDeliveryListActivity.class).setup();
		await(() -> BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-OFF").isIsupLoad());
		assertEquals("Li Na", upload("PD-OFF").get("inAuditor").getAsString());
	}

	@Test
	public void goodsOffTheBillAreAddedAsANewLineOnlyAfterConfirmation() throws Exception {
		// With createType 0 and no clearing, the counting screen starts with the two sent lines.
		TakeDeliveryBarcodeActivity scan = scanScreen(checkScreen(download("PD-NB2", 0)), false);
		assertTrue(ScanManager.pullTrigger(scan, "6900100138"));
		idle();
		// Before the add dialog is answered, the off-bill size is not yet a line; counted also
		// clicks 完成 on each call.
		assertEquals(2, counted(scan).size());
		positive(ShadowAlertDialog.getLatestAlertDialog()); // 添加
		List<BillDeliveryDtl> lines = counted(scan);

		assertEquals(3, lines.size());
		// counted sorts by size, so the new size 38 is last after 36 and 37.
		assertEquals("38", lines.get(2).getSizeNo());
		assertEquals(1, (int) lines.get(2).getCheckQty());
		// An added line was never sent, so its sent quantity is 0 with 1 counted.
		assertEquals(0, (int) lines.get(2).getSendOutQty());
	}

	@Test
	public void countingPastTheSentQuantityWaitsForConfirmationAndDeleteModeStopsAtZero() throws Exception {
		// Without clearing, the stored counts equal the sent ones, so one more 37 would make 2 of
		// 1.
		TakeDeliveryBarcodeActivity scan = scanScreen(checkScreen(download("PD-OV1", 1)), false); // counts kept: 36 = 2/2, 37 = 1/1
		assertTrue(ScanManager.pullTrigger(scan, "6900100137"));
		idle();
		assertEquals(context.getString(R.string.goods_takenumBigfromnum),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The scan over the sent quantity is not counted until the dialog is accepted.
		assertEquals(1, (int) counted(scan).get(1).getCheckQty());
		positive(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, (int) counted(scan).get(1).getCheckQty());

		// This button switches to delete mode, where each scan takes one piece off.
		scan.findViewById(R.id.negativeImgBtn).performClick();
		for (int i = 0; i < 3; i++) {
			// From 2, the first two scans take 37 to 1 and 0; the third is refused instead of
			// going below 0.
			assertTrue(ScanManager.pullTrigger(scan, "6900100137"));
		}
		idle();
		assertEquals(0, (int) counted(scan).get(1).getCheckQty());
		assertEquals(context.getString(R.string.scan_goods_zero_notDelete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFixedBillRefusesGoodsOffTheBillOtherOrderUnitsAndUnknownBarcodes() throws Exception {
		// createType 1 fixes the bill to its sent lines.
		TakeDeliveryBarcodeActivity scan = scanScreen(checkScreen(download("PD-BR1", 1)), false);
		assertTrue(ScanManager.pullTrigger(scan, "6900100138"));
		idle();
		assertEquals(context.getString(R.string.scan_goods_notDetail), ShadowToast.getTextOfLatestToast());
		// The Brisk goods belong to order unit OU02 through main_shop_brand, while the bill is for
		// OU01.
		assertTrue(ScanManager.pullTrigger(scan, "6900200140")); // Brisk: order unit OU02, the bill is OU01
		idle();
		assertEquals(context.getString(R.string.TakeOrderUnitNoNotAdd), ShadowToast.getTextOfLatestToast());

		// This barcode is not in the goods table; the dialog it raises leads, when accepted, to
		// the local barcode screen with the code as extra.
		assertTrue(ScanManager.pullTrigger(scan, "6999999999"));
		idle();
		// None of the refused scans added a line.
		assertEquals(2, counted(scan).size());
		positive(ShadowAlertDialog.getLatestAlertDialog());
		Intent local = shadowOf(scan).getNextStartedActivity();
		assertEquals(LocalBarcodeActivity.class.getName(), local.getComponent().getClassName());
		assertEquals("6999999999", local.getStringExtra("barcode"));
	}

	@Test
	public void billDeletedOnTheServerIsDroppedLocallyAfterTheRefusedUpload() throws Exception {
		BillDeliveryWaitList bill = download("PD-GONE", 1);
		// The bill is removed from the server after download, so the server refuses its upload.
		server.coll("deliveries").removeIf(o -> "PD-GONE".equals(o.get("billNo").getAsString()));
		TakeDeliveryWaitActivity wait = checkScreen(bill);
		wait.findViewById(R.id.sureBtn).performClick();
		AlertDialog date = dialogAfter(null);
		positive(date);
		// The second dialog reports the failed upload; accepting it deletes the bill and its lines
		// locally and closes the screen.
		positive(dialogAfter(date)); // upload failed: 确定

		assertNull(BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-GONE"));
		assertTrue(BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode("PD-GONE").isEmpty());
		assertTrue(wait.isFinishing());
	}

	@Test
	public void billReceivedOnAnotherTerminalLeavesTheWaitListOnTheNextDownload() throws Exception {
		download("PD-ELSE", 1);
		for (JsonObject o : server.coll("deliveries")) {
			if ("PD-ELSE".equals(o.get("billNo").getAsString())) {
				// Status 9 on the server marks the bill as received elsewhere.
				o.addProperty("status", 9);
			}
		}
		new SyncDeliveryData(context, new SyncDataCallback() { }).downloadBillDeliver();
		// The next download removes the bill from the local wait list.
		await(() -> BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-ELSE") == null);
	}

	@Test
	public void scanRingShowsTheCountedGoods() throws Exception {
		// Clearing starts from 0, so the two scans give 2 counted of the 3 sent.
		TakeDeliveryBarcodeActivity scan = scanScreen(checkScreen(download("PD-RNG", 1)), true);
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100137"));
		idle();

		assertEquals(Arrays.asList(context.getString(R.string.realreceive), "2", "/3"),
				ReceivingRig.drawnTexts(scan.findViewById(R.id.roundProBar)));
	}

	/** The batch counting screen as the batch list's 继续收货 opens it. */
	private static BatchDeliveryBarcodeActivity batchScanScreen() {
		// The 继续收货 button starts the counting screen, which is built from the intent it started.
		BatchDeliveryActivty batch = Robolectric.buildActivity(BatchDeliveryActivty.class).setup().get();
		batch.findViewById(R.id.goon_takedeliveryBtn).performClick();
		return Robolectric.buildActivity(BatchDeliveryBarcodeActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
	}

	private static DeliveryNoCheckAdapter waitAdapter(ListView lv) {
		// The wait tab list has a header and a footer, so the adapter set on it is a
		// HeaderViewListAdapter around the bill adapter.
		return (DeliveryNoCheckAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** The counting screen as the check screen's 重新验货 opens it; clear = 清除 (count from 0), else 不清除. */
	private static TakeDeliveryBarcodeActivity scanScreen(TakeDeliveryWaitActivity wait, boolean clear) {
		wait.findViewById(R.id.checkAgainBtn).performClick();
		// ui_alert_action chooses 清除 and ui_alert_cancel 不清除 on the dialog 重新验货 shows.
		ShadowDialog.getLatestDialog().findViewById(clear ? R.id.ui_alert_action : R.id.ui_alert_cancel).performClick();
		// The counting screen is built from the intent the check screen started, so it receives
		// the bill's lines.
		return Robolectric.buildActivity(TakeDeliveryBarcodeActivity.class, shadowOf(wait).getNextStartedActivity()).setup().get();
	}

	/** One counting round from the check screen: scan the codes, then 完成 hands the lines back to it. */
	@Test
	public void onlineTabShowsTheCheckedCountsOfAReceivedBill() throws Exception {
		TakeDeliveryWaitActivity wait = checkScreen(download("PD-ON1", 1));
		// Two pieces are counted before confirming, so the received bill carries 2 checked, not
		// the 3 sent.
		count(wait, true, "6900100136", "6900100137");
		wait.findViewById(R.id.sureBtn).performClick();
		positive(dialogAfter(null));
		await(() -> BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-ON1").isIsupLoad());

		TakeDeliveryListActivity list = Robolectric.buildActivity(TakeDeliveryListActivity.class).setup().get();
		((android.support.v4.view.ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		ListView lv = (ListView) TakeDeliveryOnLineFragement.getInstance().getView().findViewById(R.id.lv);
		// The row is looked up by bill number because earlier tests' bills are also on the server
		// and on this tab.
		await(() -> StoreRig.row(lv, o -> "PD-ON1".equals(((BillDeliveryWaitList) o).getBillNo())) > 0);
		View row = lv.getAdapter().getView(StoreRig.row(lv, o -> "PD-ON1".equals(((BillDeliveryWaitList) o).getBillNo())), null, lv);
		// The row shows the checked sum followed by the piece unit string.
		assertEquals("2" + context.getString(R.string.piece), ((TextView) row.findViewById(R.id.goodsSumTv)).getText().toString());
		lv.performItemClick(null, StoreRig.row(lv, o -> "PD-ON1".equals(((BillDeliveryWaitList) o).getBillNo())), 0);
		TakeDeliveryOnLineActivity online = Robolectric.buildActivity(TakeDeliveryOnLineActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView lines = (ListView) online.findViewById(R.id.lv);
		// The online screen loads its lines in the background, so the test waits for both to be
		// listed.
		await(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2);
		int checked = 0;
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			checked += ((BillDeliveryDtl) lines.getAdapter().getItem(i)).getCheckQty();
		}
		// The line counts 1 + 1 add up to the 2 pieces counted before confirming.
		assertEquals(2, checked);
	}

	@Test
	public void dataSyncRfidButtonUploadsTheTagsOfAConfirmedBill() throws Exception {
		download("PD-RF1", 1);
		TakeDeliveryRfidInfoDto tag = new TakeDeliveryRfidInfoDto(); // as the RFID import leaves it once the bill is confirmed
		tag.setOrderNo("PD-RF1");
		tag.setEpc("E28011700000020A1B2C3D4E");
		tag.setParsedDetail("6900100136");
		tag.setItemNo("I1001");
		tag.setSizeNo("36");
		tag.setShopNo("S0001");
		// Import status 3 is the value a tag has once its bill is confirmed; only such tags are
		// expected to go up.
		tag.setImportStatus(3);
		tag.setCreateTime(System.currentTimeMillis());
		TakeDeliveryRfidDbManager.getInstance(context).insertData(tag);
		// SyncManager is cleared before the sync screen opens and again at the end, so no earlier
		// sync state affects this test or the next.
		SyncManager.getInstance(context).clear();
		SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		Button rfid = (Button) sync.findViewById(R.id.rfidBtn);

		rfid.performClick();
		// The button text turns to the sync complete string when the upload ends.
		await(() -> context.getString(R.string.syncComplete).equals(rfid.getText().toString()));
		// Upload status 1 marks the stored tag as sent.
		assertEquals(1, TakeDeliveryRfidDbManager.getInstance(context).queryAllData().get(0).getUploadStatus());
		JsonObject sent = server.coll("rfidTags").get(0);
		assertEquals("E28011700000020A1B2C3D4E", sent.get("rfid").getAsString());
		assertEquals("PD-RF1", sent.get("billNo").getAsString());
		// The item code AU1001 is not on the tag; it comes from the goods row whose itemNo is
		// I1001.
		assertEquals("AU1001", sent.get("itemCode").getAsString());
		SyncManager.getInstance(context).clear();
	}

	@Test
	public void rfidImportStoppedByGoodsSentWithoutABrandLeavesTheDatabaseUsable() throws Exception {
		// StoreRig.brandlessGoods adds goods without a brand and the SKU for barcode 6900300142.
		StoreRig.brandlessGoods(context); // goods the server sent without a brand, and its SKU
		TakeDeliveryBarcodeActivity scan = scanScreen(checkScreen(download("PD-RFX", 1)), true);
		server.coll("deliveries").removeIf(o -> "PD-RFX".equals(o.get("billNo").getAsString())); // the online tab shows one page of 20
		// One tag of known Aurora goods and one of the brandless goods, each with an EPC built
		// from its barcode.
		for (String code : new String[] {"6900100136", "6900300142"}) {
			TakeDeliveryRfidInfoDto tag = new TakeDeliveryRfidInfoDto(); // as the RFID screen stores a read tag
			tag.setOrderNo("PD-RFX");
			tag.setEpc("E2801170000002" + code);
			tag.setParsedDetail(code);
			tag.setBrandNo("AU01");
			tag.setCreateTime(System.currentTimeMillis());
			TakeDeliveryRfidDbManager.getInstance(context).insertData(tag);
		}
		scan.findViewById(R.id.rfidBtn).performClick();
		// Handing back RESULT_OK from the RFID screen starts the import of the stored tags.
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, null);
		StoreRig.importEnded();

		// The Aurora tag's import status must read as 1, and readOrRelease reads it with the line
		// table's DAO passed in, so the database is still usable after the brandless tag stops the
		// import.
		assertEquals(1, (int) StoreRig.readOrRelease(() -> TakeDeliveryRfidDbManager.getInstance(context).getDao()
				.queryForEq("epc", "E28011700000026900100136").get(0).getImportStatus(), BillDeliveryDtlDao.getInstance(context).getRawDao()));
	}

	/**
	 * Runs one counting round from the check screen: open the counting screen, scan the codes,
	 * press 完成, and give the result back to the check screen.
	 */
	private static void count(TakeDeliveryWaitActivity wait, boolean clear, String... codes) {
		TakeDeliveryBarcodeActivity scan = scanScreen(wait, clear);
		for (String code : codes) {
			assertTrue(ScanManager.pullTrigger(scan, code));
		}
		idle();
		scan.findViewById(R.id.realityBtn).performClick();
		// 完成 sets result code 11; the same code is passed to the check screen below.
		assertEquals(11, shadowOf(scan).getResultCode());
		shadowOf(wait).receiveResult(scan.getIntent(), 11, null);
	}

	/**
	 * The checked total of a bill as stored, summing checkQty over all its lines.
	 */
	private int checked(String billNo) {
		return BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode(billNo).stream()
				.mapToInt(BillDeliveryDtl::getCheckQty).sum();
	}

	/** The lines the counting screen hands back on 完成, by size. */
	@SuppressWarnings("unchecked")
	private static List<BillDeliveryDtl> counted(TakeDeliveryBarcodeActivity scan) {
		// The click on 完成 puts the lines into FlashIntentUtils, where they are read back; a later
		// call clicks again and sees any changes since.
		scan.findViewById(R.id.realityBtn).performClick();
		List<BillDeliveryDtl> lines = new ArrayList<BillDeliveryDtl>((List<BillDeliveryDtl>) FlashIntentUtils.getInstance().getExtra());
		// Sizes are compared as text, which orders 36, 37 and 38 as numbers since they have the
		// same length.
		lines.sort(Comparator.comparing(BillDeliveryDtl::getSizeNo));
		return lines;
	}

	/** The bill as the app stores it after SyncDeliveryData downloads it from the stand-in. */
	private BillDeliveryWaitList download(String billNo, int createType) throws Exception {
		serverDelivery(billNo, createType);
		new SyncDeliveryData(context, new SyncDataCallback() { }).downloadBillDeliver();
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		// Both lines are awaited because serverDelivery always sends two, and the bill row can be
		// stored before them.
		await(() -> dao.queryByBillNoAndStatus(billNo) != null
				&& BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode(billNo).size() == 2);
		// The stored bill is returned rather than the server record, so screens get the fields as
		// the app saved them.
		return dao.queryByBillNoAndStatus(billNo);
	}

	/** The check screen as the wait tab opens it, once its lines are loaded. */
	private static TakeDeliveryWaitActivity checkScreen(BillDeliveryWaitList bill) throws Exception {
		TakeDeliveryWaitActivity wait = Robolectric.buildActivity(TakeDeliveryWaitActivity.class, waitIntent(bill)).setup().get();
		// The check screen loads its lines in the background, so it is only returned once its list
		// is filled.
		await(() -> ((ListView) wait.findViewById(R.id.lv)).getCount() > 0);
		return wait;
	}

	private static Intent waitIntent(BillDeliveryWaitList bill) {
		// These are the extras the wait tab passes; buttonvisible shows the confirm and count
		// buttons.
		return new Intent().putExtra("billdeliverywaitlist", bill).putExtra("buttonvisible", true);
	}

	private static JsonObject upload(String billNo) {
		// Each bill is assumed to be uploaded at most once, so the first record with the bill
		// number is the one returned.
		for (JsonObject o : server.coll("deliveryUploads")) {
			if (billNo.equals(o.get("billNo").getAsString())) {
				return o;
			}
		}
		throw new AssertionError("no upload of " + billNo);
	}

	/** A delivery from warehouse W002 to shop S0001, order unit OU01: box {@link #BOX} with Aurora Runner 36 × 2 and 37 × 1. */
	private static void serverDelivery(String billNo, int createType) {
		// Sent one hour ago: 3600000 ms = 60 × 60 × 1000.
		long shipped = System.currentTimeMillis() - 3600000;
		// sendOutTotalQty 3 is the sum of the two lines below, 2 + 1.
		server.add("deliveries", json("id", billNo, "billNo", billNo, "billType", 1318, "status", 1, "shopNo", "S0001",
				"storeNoFrom", "W002", "storeNameFrom", "City Warehouse", "orderUnitNo", "OU01", "orderUnitNoFrom", "OU01",
				"sendOutDate", shipped, "createTime", shipped, "sendOutTotalQty", 3, "createType", createType,
				"shardingFlag", "U010101_R01"));
		// Each row is SKU, size and sent quantity; line ids join bill number and SKU, as in
		// PD-BAD-100137, which a later test looks up.
		for (String[] l : new String[][] {{"100136", "36", "2"}, {"100137", "37", "1"}}) {
			server.add("deliveryDtls", json("id", billNo + "-" + l[0], "billNo", billNo, "skuNo", l[0], "itemNo", "I1001",
					"itemCode", "AU1001", "itemName", "Aurora Runner", "brandNo", "AU01", "brandName", "Aurora", "sizeNo", l[1],
					"sizeKind", "SK1", "boxNo", BOX, "sendOutQty", Integer.parseInt(l[2]), "stockInQty", 0));
		}
	}

	@Test
	public void closingTheListAfterVisitingEachTabReleasesItsPages() throws Exception {
		ActivityController<TakeDeliveryListActivity> list = Robolectric.buildActivity(TakeDeliveryListActivity.class).setup();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.get().findViewById(R.id.viewpager);
		// Visiting tabs 2, 0, 2 and 1 creates each page at least once before the screen closes.
		for (int tab : new int[] {2, 0, 2, 1}) {
			pager.setCurrentItem(tab);
			idle();
		}
		list.get().finish();
		list.pause().stop().destroy();

		// The static instances are null once the list screen is destroyed, so no page is kept
		// after it.
		assertNull(TakeDeliveryWaitFragment.getInstance());
		assertNull(com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryAlreadyFragment.getInstance());
		assertNull(TakeDeliveryOnLineFragement.getInstance());
	}

	@Test
	public void loadingMoreAfterAScanOnTheWaitTabAddsNoOtherBills() throws Exception {
		// 21 bills are one more than the page of 20 the wait tab loads at first.
		for (int i = 1; i <= 21; i++) {
			serverDelivery(String.format("PD-PG%02d", i), 1);
		}
		new SyncDeliveryData(context, new SyncDataCallback() { }).downloadBillDeliver();
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);
		await(() -> dao.queryByBillNoAndStatus("PD-PG21") != null
				&& BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode("PD-PG21").size() == 2);
		TakeDeliveryListActivity list = Robolectric.buildActivity(TakeDeliveryListActivity.class).setup().get();
		ListView lv = (ListView) TakeDeliveryWaitFragment.getInstance().getView().findViewById(R.id.lv);
		// Only 20 of the 21 bills show before loading more.
		await(() -> waitAdapter(lv).getCount() == 20);
		StoreRig.settle();
		// Scanning a bill number on the list filters the wait tab to that one bill.
		assertTrue(ScanManager.pullTrigger(list, "PD-PG05"));
		await(() -> waitAdapter(lv).getCount() == 1 && "PD-PG05".equals(waitAdapter(lv).getItem(0).getBillNo()));

		// The footer is the last view of the header-wrapping adapter; clicking it asks for the
		// next page.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // the load-more footer
		StoreRig.settle();
		try {
			assertEquals(1, waitAdapter(lv).getCount());
		} finally { // the 21 bills would fill the pages of the tests after this one
			server.coll("deliveries").removeIf(o -> o.get("billNo").getAsString().startsWith("PD-PG"));
			server.coll("deliveryDtls").removeIf(o -> o.get("billNo").getAsString().startsWith("PD-PG"));
			for (int i = 1; i <= 21; i++) {
				dao.deleteByBillNo(String.format("PD-PG%02d", i));
				BillDeliveryDtlDao.getInstance(context).DeleteByBillNo(String.format("PD-PG%02d", i));
			}
		}
	}

	@Test
	public void aBillWhoseDetailsFailedToStoreIsFetchedAgainByTheNextDownload() throws Exception {
		serverDelivery("PD-BAD", 1);
		JsonObject line = null;
		for (JsonObject o : server.coll("deliveryDtls")) {
			if ("PD-BAD-100137".equals(o.get("id").getAsString())) {
				line = o;
			}
		}
		// A text sendOutQty cannot be stored as a number, so storing the bill's lines fails.
		line.addProperty("sendOutQty", "one");
		boolean[] refused = {false};
		new SyncDeliveryData(context, new SyncDataCallback() {
			@Override
			public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
				// moduleCode 9 is the value this test expects in the failed delivery download
				// report.
				if (!isSuccess && moduleCode == 9) {
					refused[0] = true;
				}
			}
		}).downloadBillDeliver();
		await(() -> refused[0]);
		// The test lets the failed download finish before changing the line back.
		StoreRig.settle();
		// With the number restored, the next download must fetch the bill again although it was
		// seen once.
		line.addProperty("sendOutQty", 1);

		new SyncDeliveryData(context, new SyncDataCallback() { }).downloadBillDeliver();

		await(() -> BillDeliveryWaitListDao.getInstance(context).queryByBillNoAndStatus("PD-BAD") != null
				&& BillDeliveryDtlDao.getInstance(context).queryByBillNoSortByItemCode("PD-BAD").size() == 2);
	}

	@Test
	public void rfidUploadGoesOnPastAFullPageOfTagsWhoseBillIsGone() throws Exception {
		download("PD-RF2", 1);
		// 300 transfer tags of a bill that is on neither side, all ready to upload.
		for (int i = 0; i < 300; i++) {
			TransferRfidInfoDto orphan = new TransferRfidInfoDto();
			orphan.setOrderNo("TMS-GONE");
			// %011d pads the index to 11 digits, so i = 7 gives E280117000000 followed by
			// 00000000007.
			orphan.setEpc(String.format("E280117000000%011d", i));
			orphan.setParsedDetail("6900100136");
			orphan.setItemNo("I1001");
			orphan.setSizeNo("36");
			orphan.setImportStatus(3);
			TransferRfidDbManager.getInstance(context).insertData(orphan);
		}
		TakeDeliveryRfidInfoDto tag = new TakeDeliveryRfidInfoDto();
		tag.setOrderNo("PD-RF2");
		tag.setEpc("E28011700000020A1B2C3D4F");
		tag.setParsedDetail("6900100136");
		tag.setItemNo("I1001");
		tag.setSizeNo("36");
		tag.setShopNo("S0001");
		tag.setImportStatus(3);
		tag.setCreateTime(System.currentTimeMillis());
		TakeDeliveryRfidDbManager.getInstance(context).insertData(tag);
		// The callback stores "ok" on success and the failure message otherwise; await waits until
		// either is set.
		String[] result = {null};

		new SyncRFIDData(context, new SyncDataCallback() {
			@Override
			public void SyncSuccess(int syncCode, String msg) {
				result[0] = "ok";
			}

			@Override
			public void SyncFail(int syncCode, String msg) {
				result[0] = msg;
			}
		}).sync();
		await(() -> result[0] != null);

		// The sync succeeds in spite of the 300 orphan tags.
		assertEquals("ok", result[0]);
		// The delivery tag stored after them is still uploaded, with upload status 1.
		assertEquals(1, TakeDeliveryRfidDbManager.getInstance(context).getDao().queryForEq("epc", "E28011700000020A1B2C3D4F").get(0).getUploadStatus());
	}
}
