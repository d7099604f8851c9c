/*
 * Robolectric tests of the handover screens, where sent transfer, delivery and return bills are
 * handed to a driver by QR code or by scanning boxes and bill numbers. TransferRig starts the
 * server with shops once per class and adds a driver whose password is stored as an MD5 hash.
 * Before each case the test logs in, syncs drivers and waits for them locally. Helpers write bills
 * straight into the local tables, inject decoded QR text by broadcasting "qr_text_msg", and find
 * the uploaded handover by searching its strBillDtlList. The server is shared, so the "handovers"
 * collection keeps records from earlier cases, and the helpers here look records up by bill number
 * or unsent flag rather than by position.
 */
package com.mibedor.bellepos.activity.handover;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.mibedor.bellepos.activity.StoreRig.answer;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.json;
import static com.mibedor.bellepos.activity.StoreRig.toast;
import static com.mibedor.bellepos.activity.transfer.TransferRig.line;
import static com.mibedor.bellepos.activity.transfer.TransferRig.newBill;
import static com.mibedor.bellepos.activity.transfer.TransferRig.scan;
import static com.mibedor.bellepos.activity.transfer.TransferRig.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.transfer.TransferRig;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.handover.HandoverTransferFragment;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.util.sync.SyncDriverData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Delivery handover (map transfer.md H1-H5) through its screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {

	/**
	 * Replaced in every case by the application that TransferRig.login returns.
	 */
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		TransferRig.server = TransferRig.startWithShops();
		// The password is stored as MD5 of the secret that the driver-secret case types in, so
		// only that exact secret passes.
		TransferRig.server.add("drivers", json("{driverId: 2, driverNo: 'D002', driverName: 'Sun Hao', regionNo: 'R01', state: '1',"
				+ " loginName: 'sunhao', loginPassword: '" + MD5Util.md5("s3cret") + "'}"));
	}

	@AfterClass
	public static void stopServer() {
		TransferRig.server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = TransferRig.login(TransferRig.server);
		new SyncDriverData(app).sync();
		// At least two drivers are needed: the QR cases name D001 and the secret case expects
		// D002.
		await("drivers", () -> TransferRig.count(AuthorityDriver.class) >= 2);
	}

	@Test
	public void driverQrHandsOverTheSentTransfersItListsAndUploads() throws Exception {
		sent("TMS0001H2A", 3);
		sent("TMS0001H2B", 1);
		Activity list = Robolectric.buildActivity(HandoverOrderListActivity.class).setup().get();

		// Format, as these cases use it: bills joined by ';', each "billNo,box|pieces" with boxes
		// joined by '*', then '$', the driver number, '|' and the time in minutes. Here that is 3
		// boxes and 2+1+1 = 4 pieces over 2 bills, as asserted below.
		qr(list, "TMS0001H2A,S00010C0000000001|2*S00010C0000000002|1;TMS0001H2B,S00010C0000000003|1$D001|" + minutesAgo(5));
		// Confirms the handover dialog that the decoded QR text opens.
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("TMS0001H2A") != null);

		JsonObject sent = handover("TMS0001H2A");
		assertEquals("D001", sent.get("driverNo").getAsString());
		// A QR handover of transfers is sent with type "1"; the delivery-screen case below expects
		// "0".
		assertEquals("1", sent.get("handOverType").getAsString());
		assertEquals(3, sent.get("handOverBoxQty").getAsInt());
		assertEquals(4, sent.get("handOverQty").getAsInt());
		assertEquals(2, JsonParser.parseString(sent.get("strBillDtlList").getAsString()).getAsJsonArray().size());
		// Both bills listed in the code are flagged as handed over locally.
		assertTrue(TransferBeanDao.getInstance(app).getBillByNo("TMS0001H2A").isHandover());
		assertTrue(TransferBeanDao.getInstance(app).getBillByNo("TMS0001H2B").isHandover());
	}

	@Test
	public void aBatchListingOneBillTwiceHandsItOverOnce() throws Exception {
		sent("TMS0001H7A", 2);
		Activity list = Robolectric.buildActivity(HandoverOrderListActivity.class).setup().get();
		String code = "TMS0001H7A,S00010C0000000007|2$D001|" + minutesAgo(1);

		// The msgList extra carries several decoded codes in one broadcast; here it holds the same
		// code twice.
		list.sendBroadcast(new Intent("qr_text_msg").setPackage(list.getPackageName())
				.putStringArrayListExtra("msgList", new ArrayList<>(Arrays.asList(code, code))));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("TMS0001H7A") != null);

		JsonObject sent = handover("TMS0001H7A");
		// The duplicate is counted once: 1 box, 2 pieces and a single bill entry rather than 2, 4
		// and 2.
		assertEquals(1, sent.get("handOverBoxQty").getAsInt());
		assertEquals(2, sent.get("handOverQty").getAsInt());
		assertEquals(1, JsonParser.parseString(sent.get("strBillDtlList").getAsString()).getAsJsonArray().size());
	}

	@Test
	public void withHttpsChosenTheHandoverIsUploadedOverHttps() throws Exception {
		// Switches this app's requests to HTTPS against the same server before any bill is
		// created.
		StoreRig.https(app, TransferRig.server);
		sent("TMS0001H2S", 2);
		Activity list = Robolectric.buildActivity(HandoverOrderListActivity.class).setup().get();

		qr(list, "TMS0001H2S,S00010C0000000009|2$D001|" + minutesAgo(5));
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("TMS0001H2S") != null);
		assertEquals("D001", handover("TMS0001H2S").get("driverNo").getAsString());
		// The local handover flag is set after the upload, so it is waited for rather than read at
		// once.
		await("handed over", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001H2S").isHandover());
	}

	@Test
	public void driverQrIsRefusedWhenExpiredOrForUnknownDriversParkedOrHandedOverBills() throws Exception {
		sent("TMS0001H2C", 1);
		TransferBean parked = newBill("TMS0001H2D", 1317);
		parked.setStatus(999);
		TransferBeanDao.getInstance(app).update(parked);
		Activity list = Robolectric.buildActivity(HandoverOrderListActivity.class).setup().get();

		// A code made 21 minutes ago is refused as invalid, while codes from 1 and 5 minutes ago
		// are accepted in these cases.
		qr(list, "TMS0001H2C,B1|1$D001|" + minutesAgo(21));
		assertTrue(message().startsWith(app.getString(R.string.QRCodeInvalid)));
		// D999 is not among the synced drivers.
		qr(list, "TMS0001H2C,B1|1$D999|" + minutesAgo(1));
		assertTrue(message().startsWith(app.getString(R.string.HandoverFail_notDriverNo)));
		qr(list, "TMS0001H2D,B1|1$D001|" + minutesAgo(1));
		// The format is filled with an empty second argument and trimmed, so only the part of the
		// message up to and including the bill number is compared.
		assertTrue(message().startsWith(app.getString(R.string.HandoverFail_WaitDeliver, "TMS0001H2D", "").trim()));
		// With all checks passing, the sent bill is accepted; a second identical code is then
		// refused as already handed over.
		qr(list, "TMS0001H2C,B1|1$D001|" + minutesAgo(1));
		answer(BUTTON_POSITIVE);
		await("handed over", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001H2C").isHandover());
		qr(list, "TMS0001H2C,B1|1$D001|" + minutesAgo(1));
		assertTrue(message().startsWith(app.getString(R.string.HandoverFail_BillHandpverAlready, "TMS0001H2C", "").trim()));
	}

	@Test
	public void scannedParkedTransferNeedsTheDriversSecretThenIsSentAndUploadedWithTheHandover() throws Exception {
		TransferBean parked = newBill("TMS0001H4A", 1317);
		parked.setStatus(999);
		parked.setSendOutQtys(2);
		TransferBeanDao.getInstance(app).update(parked);
		// The parked bill gets one size-36 line of 2 pieces, matching its sendOutQtys.
		line("TMS0001H4A", "36", 2);
		Activity scanner = Robolectric.buildActivity(HandoverTransferScanActivity.class).setup().get();
		scan(scanner, "TMS0001H4A", () -> ((LinearLayout) scanner.findViewById(R.id.historyLayout)).getChildCount() > 0);
		scanner.findViewById(R.id.confirmBtn).performClick();
		// Confirming a parked transfer asks for driver credentials in a dialog, which the test
		// keeps so it can retype the password after a refusal.
		AlertDialog secret = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) secret.findViewById(R.id.username)).setText("sunhao");
		((EditText) secret.findViewById(R.id.password)).setText("wrong");
		answer(BUTTON_POSITIVE);
		// A wrong password shows a toast and leaves the same dialog open for another try.
		assertEquals(app.getString(R.string.AccountPasswordError), toast());
		((EditText) secret.findViewById(R.id.password)).setText("s3cret");
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("TMS0001H4A") != null);

		// The handover goes to the driver whose credentials were entered, not to D001.
		assertEquals("D002", handover("TMS0001H4A").get("driverNo").getAsString());
		await("parked bill sent and uploaded", () -> upload("transferUploads", "TMS0001H4A") != null);
		TransferBean bill = TransferBeanDao.getInstance(app).getBillByNo("TMS0001H4A");
		// The parked bill is moved to status 1 and uploaded as part of the handover.
		assertEquals(1, bill.getStatus());
		assertTrue(bill.isHandover());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void handoverListShowsTheBillAndItsQrAndDeletingAnUnsentOneParksItsTransfer() throws Exception {
		sentByLogistics("TMS0001H5A", 2);
		TransferDetailDtl boxed = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001H5A").get(0);
		boxed.setBoxNo("S00010C0000000005");
		TransferDetailDtlDao.getInstance(app).update(boxed);
		// An expired bearer token makes the upload fail, which leaves the handover saved locally
		// as unsent.
		AsyncHttpUtil.setHeader("Authorization", "Bearer_expired");
		Activity scanner = Robolectric.buildActivity(HandoverTransferScanActivity.class).setup().get();
		scan(scanner, "S00010C0000000005", () -> ((LinearLayout) scanner.findViewById(R.id.historyLayout)).getChildCount() > 0);
		scanner.findViewById(R.id.confirmBtn).performClick();
		await("upload refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message().contains("登录已失效"));

		Activity list = Robolectric.buildActivity(HandoverOrderListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView rows = HandoverTransferFragment.getInstance().getView().findViewById(R.id.lv);
		await("the unsent handover", () -> unsent(rows) > 0);
		// the fragment loads its list twice (initData and onResume) on pooled threads: a load still out would bring
		// the deleted row back
		StoreRig.settle();
		int at = unsent(rows);
		String unsentNo = ((BillHandOverParamsDto) rows.getAdapter().getItem(at)).getBillNo(); // an earlier test's may be unsent too
		rows.performItemClick(null, at, 0);
		// Clicking the row starts the detail screen through TransferRig.start.
		Activity detail = TransferRig.start(list, HandoverBillActivity.class);
		await("its bill", () -> ((ListView) detail.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		detail.findViewById(R.id.title_btn_qrcode).performClick();
		// The QR text is the bill number, bill type 1317, two store codes, and then box|pieces for
		// the one boxed line.
		assertEquals("TMS0001H5A,1317,W003,W001,S00010C0000000005|2",
				shadowOf(detail).getNextStartedActivity().getStringExtra("qr_text"));

		// Long-pressing the unsent row and confirming deletes that handover.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, 0);
		answer(BUTTON_POSITIVE);
		// The deleted handover's bill number no longer appears in the list.
		assertEquals(-1, StoreRig.row(rows, o -> o instanceof BillHandOverParamsDto && unsentNo.equals(((BillHandOverParamsDto) o).getBillNo())));
		TransferBean parked = TransferBeanDao.getInstance(app).getBillByNo("TMS0001H5A");
		// Deleting an unsent handover returns its transfer to status 999 and clears the handover
		// flag.
		assertEquals(999, parked.getStatus());
		assertFalse(parked.isHandover());
	}

	@Test
	public void deliveryHandoverTakesPickedBillsAndTheBillsOfScannedBoxesAndUploads() throws Exception {
		long now = System.currentTimeMillis();
		// Each entry is {bill, box, pieces}; bill PD0001H3B has two boxes, so its header is added
		// only with the first box, while every box gets a detail line.
		for (String[] d : new String[][] {{"PD0001H3A", "BXA1", "2"}, {"PD0001H3B", "BXB1", "1"}, {"PD0001H3B", "BXB2", "1"}}) {
			if (!d[1].equals("BXB2")) TransferRig.server.add("deliveries", json("{id: '" + d[0] + "', billNo: '" + d[0] + "', shopNo: 'S0001', status: 1,"
					+ " billType: 1318, sendOutTotalQty: 2, createTime: " + now + ", storeNoFrom: 'W002'}"));
			TransferRig.server.add("deliveryDtls", json("{id: '" + d[1] + "', billNo: '" + d[0] + "', boxNo: '" + d[1] + "', itemCode: 'AU1001',"
					+ " sizeNo: '36', sendOutQty: " + d[2] + ", handoverFlag: 1}"));
		}
		Activity scanner = Robolectric.buildActivity(HandoverDeliveryScanActivity.class).setup().get();
		// The right title button opens the screen for adding whole delivery bills.
		scanner.findViewById(R.id.title_btn_right).performClick();
		Activity add = TransferRig.start(scanner, HandoverAddDeliveryBillActivity.class);
		Dao<BillDeliveryDtl, ?> lines = DbManager.getInstance(app).getDao(BillDeliveryDtl.class);
		// All three detail lines must be downloaded before the bill list can be filtered.
		await("deliveries downloaded", () -> lines.queryBuilder().where().like("billNo", "PD0001H3%").countOf() == 3);
		((EditText) add.findViewById(R.id.edtTxt)).setText("PD0001H3A");
		ListView bills = add.findViewById(R.id.lv);
		await("bill listed", () -> bills.getAdapter().getCount() == 3);
		// Picks the row at position 1 of the filtered list, and the receipt template button then
		// confirms the pick.
		bills.performItemClick(bills.getAdapter().getView(1, null, bills), 1, 0);
		add.findViewById(R.id.receipttemplate_btn).performClick();
		TransferRig.back(scanner, add);
		// The history then holds two entries: the picked bill and the scanned box.
		scan(scanner, "BXB1", () -> ((LinearLayout) scanner.findViewById(R.id.historyLayout)).getChildCount() == 2);
		scanner.findViewById(R.id.confirmBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("PD0001H3A") != null);

		JsonObject sent = handover("PD0001H3A");
		assertEquals("0", sent.get("handOverType").getAsString());
		// allQty of 4 matches the two bills' sendOutTotalQty of 2 each, and handOverQty of 3 is
		// A's 2 pieces plus the 1 piece in box BXB1.
		assertEquals(4, sent.get("allQty").getAsInt());
		assertEquals(3, sent.get("handOverQty").getAsInt());
		assertTrue(sent.get("strBillDtlList").getAsString().contains("PD0001H3B")); // bill mode: a box hands over its bill
		Dao<BillDeliveryWaitList, String> deliveries = BillDeliveryWaitListDao.getInstance(app).getRawDao();
		for (String billNo : new String[] {"PD0001H3A", "PD0001H3B"}) {
			assertTrue(deliveries.queryForEq("billNo", billNo).get(0).isHandover());
			// Both delivery bills end up handed over and at status 2 locally.
			assertEquals(2, (int) deliveries.queryForEq("billNo", billNo).get(0).getStatus());
		}
	}

	@Test
	public void aBillNumberScannedAfterABoxOnTheTransferScreenIsHandedOverWhole() throws Exception {
		for (String[] b : new String[][] {{"TMS0001H6A", "2"}, {"TMS0001H6B", "3"}}) {
			// Both bills are sent by logistics with one size-36 line: A with 2 pieces and B with
			// 3.
			sentByLogistics(b[0], Integer.parseInt(b[1]));
		}
		TransferDetailDtl boxed = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001H6A").get(0);
		boxed.setBoxNo("S00010C0000000006");
		TransferDetailDtlDao.getInstance(app).update(boxed);
		Activity scanner = Robolectric.buildActivity(HandoverTransferScanActivity.class).setup().get();
		LinearLayout history = scanner.findViewById(R.id.historyLayout);
		scan(scanner, "S00010C0000000006", () -> history.getChildCount() == 1);
		// Box first, then a bill number; no confirmation dialog is answered on this screen before
		// the upload.
		scan(scanner, "TMS0001H6B", () -> history.getChildCount() == 2);
		scanner.findViewById(R.id.confirmBtn).performClick();
		await("handover uploaded", () -> handover("TMS0001H6B") != null);

		assertEquals(5, handover("TMS0001H6B").get("handOverQty").getAsInt()); // box of A (2) + all of B (3)
		assertEquals(2, JsonParser.parseString(handover("TMS0001H6B").get("strBillDtlList").getAsString()).getAsJsonArray().size());
	}

	@Test
	public void aBillNumberScannedAfterABoxOnTheDeliveryScreenIsHandedOverWhole() throws Exception {
		long now = System.currentTimeMillis();
		for (String[] d : new String[][] {{"PD0001H6A", "BXA6", "2"}, {"PD0001H6B", "BXB6", "3"}}) {
			TransferRig.server.add("deliveries", json("{id: '" + d[0] + "', billNo: '" + d[0] + "', shopNo: 'S0001', status: 1,"
					+ " billType: 1318, sendOutTotalQty: " + d[2] + ", createTime: " + now + ", storeNoFrom: 'W002'}"));
			TransferRig.server.add("deliveryDtls", json("{id: '" + d[1] + "', billNo: '" + d[0] + "', boxNo: '" + d[1] + "', itemCode: 'AU1001',"
					+ " sizeNo: '36', sendOutQty: " + d[2] + ", handoverFlag: 1}"));
		}
		// Downloads the waiting deliveries directly; the empty callback ignores the sync's
		// outcome, so the wait below is what checks it.
		new SyncDeliveryData(app, new SyncDataCallback() { }).downloadWaitBillDeliver();
		Dao<BillDeliveryDtl, ?> lines = DbManager.getInstance(app).getDao(BillDeliveryDtl.class);
		await("deliveries downloaded", () -> lines.queryBuilder().where().like("billNo", "PD0001H6%").countOf() == 2);
		Activity scanner = Robolectric.buildActivity(HandoverDeliveryScanActivity.class).setup().get();
		LinearLayout history = scanner.findViewById(R.id.historyLayout);
		scan(scanner, "BXA6", () -> history.getChildCount() == 1);
		scan(scanner, "PD0001H6B", () -> history.getChildCount() == 2);
		scanner.findViewById(R.id.confirmBtn).performClick();
		// The delivery screen does ask for confirmation before uploading.
		answer(BUTTON_POSITIVE);
		await("handover uploaded", () -> handover("PD0001H6B") != null);

		assertEquals(5, handover("PD0001H6B").get("handOverQty").getAsInt()); // box of A (2) + all of B (3)
	}

	@Test
	public void aReturnBoxScannedOnTheTransferScreenIsHandedOverWithAllItsPieces() throws Exception {
		Dao<BillReturnListBean, String> returns = returnBill("RT0001H8A", 3);
		returnLine("RT0001H8A", "R00010C0000000008", "36", 2);
		returnLine("RT0001H8A", "R00010C0000000008", "37", 1);
		Activity scanner = Robolectric.buildActivity(HandoverTransferScanActivity.class).setup().get();
		// Both lines share box R00010C0000000008, so one scan covers 2+1 pieces.
		scan(scanner, "R00010C0000000008", () -> ((LinearLayout) scanner.findViewById(R.id.historyLayout)).getChildCount() == 1);
		scanner.findViewById(R.id.confirmBtn).performClick();
		await("handover uploaded", () -> handover("RT0001H8A") != null);

		assertEquals(3, handover("RT0001H8A").get("handOverQty").getAsInt()); // both lines of the box
		assertTrue(returns.queryForId("RT0001H8A").isHandover());
	}

	@Test
	public void removingOneReturnBoxAfterABillNumberScanKeepsTheReturnsOtherBox() throws Exception {
		Dao<BillReturnListBean, String> returns = returnBill("RT0001H9A", 3);
		returnLine("RT0001H9A", "R00010C0000000091", "36", 2);
		returnLine("RT0001H9A", "R00010C0000000092", "37", 1);
		sentByLogistics("TMS0001H9B", 2);
		Activity scanner = Robolectric.buildActivity(HandoverTransferScanActivity.class).setup().get();
		TextView goods = scanner.findViewById(R.id.two_num);
		// two_num shows the running piece total: 2 after the first box, 3 after the second box and
		// 5 after the bill's 2.
		scan(scanner, "R00010C0000000091", () -> goods.getText().toString().equals("2"));
		scan(scanner, "R00010C0000000092", () -> goods.getText().toString().equals("3"));
		scan(scanner, "TMS0001H9B", () -> goods.getText().toString().equals("5"));
		// This button makes the next scan take an item off instead of adding it.
		scanner.findViewById(R.id.negativeImgBtn).performClick();
		// Removing the first box drops the total from 5 to 3; the wait only checks that it is no
		// longer 5.
		scan(scanner, "R00010C0000000091", () -> !goods.getText().toString().equals("5"));
		scanner.findViewById(R.id.confirmBtn).performClick();
		await("handover uploaded", () -> handover("TMS0001H9B") != null);

		assertEquals(3, handover("TMS0001H9B").get("handOverQty").getAsInt()); // the other return box (1) + the bill (2)
		// The return is still flagged as handed over, since its other box stayed in the handover.
		assertTrue(returns.queryForId("RT0001H9A").isHandover());
	}

	/** A sent (status 1) transfer of S0001 to S0002, not yet handed over. */
	private static TransferBean sent(String billNo, int qty) {
		// TransferRig.newBill creates the bill; only its status and quantity are changed and saved
		// here.
		TransferBean bill = newBill(billNo, 1317);
		bill.setStatus(1);
		bill.setSendOutQtys(qty);
		TransferBeanDao.getInstance(RuntimeEnvironment.getApplication()).update(bill);
		return bill;
	}

	/** A sent transfer as {@link #sent} makes it, by logistics (mode 3), with one line of size 36 holding its pieces. */
	private static void sentByLogistics(String billNo, int qty) {
		TransferBean bill = sent(billNo, qty);
		bill.setLogisticsMode(3);
		TransferBeanDao.getInstance(RuntimeEnvironment.getApplication()).update(bill);
		// One line of size 36 holding all qty pieces, which the boxed cases then give a box
		// number.
		line(billNo, "36", qty);
	}

	/** A sent (status 1, uploaded) return bill of S0001 to store W002, not yet handed over; gives the table of return bills. */
	private static Dao<BillReturnListBean, String> returnBill(String billNo, int qty) throws Exception {
		BillReturnListBean bill = new BillReturnListBean();
		// The id equals the bill number, so queryForId(billNo) finds the bill in the returned
		// table.
		bill.setId(billNo);
		bill.setBillNo(billNo);
		bill.setBillType(1324);
		bill.setStatus(1);
		bill.setShopNoFrom("S0001");
		bill.setStoreNo("W002");
		bill.setLogisticsMode(3);
		bill.setSendOutTotalQty(qty);
		bill.setUpLoad(true);
		Dao<BillReturnListBean, String> returns = DbManager.getInstance(RuntimeEnvironment.getApplication()).getDao(BillReturnListBean.class);
		// createOrUpdate lets the same bill number be written again without failing.
		returns.createOrUpdate(bill);
		return returns;
	}

	/** A line of a return bill, packed in box boxNo. */
	private static void returnLine(String billNo, String boxNo, String sizeNo, int qty) throws Exception {
		BillDeliveryReturnDtl line = new BillDeliveryReturnDtl();
		// The id joins bill and size, so each size gets its own row and writing the same bill and
		// size again replaces that row.
		line.setId(billNo + "-" + sizeNo);
		line.setBillNo(billNo);
		line.setBoxNo(boxNo);
		line.setSendOutQty(qty);
		Dao<BillDeliveryReturnDtl, String> lines = DbManager.getInstance(RuntimeEnvironment.getApplication()).getDao(BillDeliveryReturnDtl.class);
		lines.createOrUpdate(line);
	}

	/** The list position (header counted) of the handover not yet uploaded, or -1. */
	private static int unsent(ListView rows) {
		// Starts at 1 because position 0 is a header; flag 0 marks a handover not yet uploaded.
		// The first such row is returned, and it may come from an earlier case.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof BillHandOverParamsDto && ((BillHandOverParamsDto) item).getFlag() == 0) return i;
		}
		return -1;
	}

	/** What the driver's QR code says, as CaptureActivity broadcasts it once decoded. */
	private static void qr(Activity screen, String text) {
		// setPackage limits the broadcast to this app's receivers, and idling the main looper
		// delivers it before this returns.
		screen.sendBroadcast(new Intent("qr_text_msg").setPackage(screen.getPackageName()).putExtra("msgContent", text));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static long minutesAgo(int minutes) {
		// Whole minutes since the epoch; integer division drops the seconds, so minutesAgo(5) is 5
		// less than the current minute count.
		return System.currentTimeMillis() / 60000 - minutes;
	}

	private static String message() {
		// Reads the latest dialog, so it must be called right after the action that shows the
		// expected message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The stand-in's handover record listing that transfer bill, or null. */
	private static JsonObject handover(String refBillNo) {
		synchronized (TransferRig.server) { // the stand-in adds handovers while this reads
			for (JsonObject o : TransferRig.server.coll("handovers")) {
				// The bill number is matched with its quotes, so "TMS0001H2A" does not also match
				// a longer number that starts the same; the first record found is returned.
				if (o.get("strBillDtlList").getAsString().contains("\"" + refBillNo + "\"")) return o;
			}
		}
		return null;
	}
}
