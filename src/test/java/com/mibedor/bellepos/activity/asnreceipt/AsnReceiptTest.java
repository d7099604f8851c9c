/*
 * Tests ASN receiving from end to end. Each test puts a confirmed ASN on the server, with its
 * header in billAsn and its lines in billAsnDtl. The test downloads it with SyncBillAsnData into
 * BillAsnDao and then drives the Robolectric screens: scans through ScanManager.pullTrigger,
 * confirms through the shown dialogs, and polls with StoreRig.await until the draft receipt, the
 * stored ASN or the server's collections (receiptUploads, billAsn) show the result. The helpers
 * chain: download runs serverAsn and then fetch, checkScreen opens the receipt screen with the
 * ASN, scanScreen opens the counting screen from a cleared count, confirm taps through the confirm
 * dialogs, and draft and line read the stored receipt. ASN numbers differ per test because the
 * server's records persist across tests.
 */
package com.mibedor.bellepos.activity.asnreceipt;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.takedelivery.ReceivingRig.json;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.MoreActivity;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.takedelivery.ReceivingRig;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.fragement.asnreceipt.AsnLeftFragment;
import com.mibedor.bellepos.fragement.asnreceipt.AsnRightFragment;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.util.sync.SyncBillAsnData;
import com.mibedor.bellepos.util.sync.SyncBillReceiptData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.synchttps.SyncBillAsnDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncBillReceiptDataHttps;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class AsnReceiptTest {

	/**
	 * Started once for the class. ASNs and uploads added by one test stay visible to later tests.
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
		// Logs in and stores the goods data that the barcode lookups in the scanning tests use.
		StoreRig.login(context, server);
		ReceivingRig.goods(context);
	}

	@Test
	public void waitTabListsTheAsnDownloadedFromTheServer() throws Exception {
		// Added before the list screen is built, so the screen's own download can bring it in.
		serverAsn("ASN-DL1");
		Robolectric.buildActivity(AsnListActivity.class).setup();
		await(() -> {
			ListView lv = (ListView) AsnLeftFragment.getInstance().getView().findViewById(R.id.lv);
			// Position 0 does not count as found, because row() counts header positions too.
			return StoreRig.row(lv, o -> o instanceof BillAsn && "ASN-DL1".equals(((BillAsn) o).getBillNo())) > 0;
		});
	}

	@Test
	public void waitTabOverHttpsListsTheStoredAsnWhenTheServerCannotBeReached() throws Exception {
		// Downloaded over HTTP while the server is reachable, so the ASN is already stored before
		// the address is switched.
		download("ASN-OFF1");
		StoreRig.https(context, server);
		int closed;
		// Binding port 0 makes the system choose a free port. Closing the socket leaves nothing
		// listening there, so connections to it fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// Overrides the HTTPS address that https() just stored, keeping HTTPS on while no server
		// answers.
		PreferenceUtils.setPrefString(context, "server_ip", "127.0.0.1:" + closed + "/mpos");

		Robolectric.buildActivity(AsnListActivity.class).setup();
		await(() -> {
			ListView lv = (ListView) AsnLeftFragment.getInstance().getView().findViewById(R.id.lv);
			return StoreRig.row(lv, o -> o instanceof BillAsn && "ASN-OFF1".equals(((BillAsn) o).getBillNo())) > 0;
		});
	}

	@Test
	public void scanningCountsGoodsOfTheScannedBoxOnTheDraftReceipt() throws Exception {
		// The ASN has box BX01 with size 36 × 2 and size 37 × 1.
		AsnWaitActivity wait = checkScreen(download("ASN-SC1"));
		BillReceipt draft = draft("ASN-SC1");
		assertEquals(2, (int) line(draft, "36").getStockInQty()); // all still to receive: ASN 2 − received 0
		AsnReceiptBarcodeActivity scan = scanScreen(wait);

		// BX99 is not a box of this ASN, so the screen answers with the receiptBillNoBox toast.
		assertTrue(ScanManager.pullTrigger(scan, "BX99"));
		idle();
		assertEquals(context.getString(R.string.receiptBillNoBox), ShadowToast.getTextOfLatestToast());
		// The box BX01 is scanned first, then two goods barcodes.
		assertTrue(ScanManager.pullTrigger(scan, "BX01"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100138"));
		idle();

		// The last scan ends in the scan_goods_notDetail toast, and size 36 counts the single
		// goods scan that followed the cleared count.
		assertEquals(context.getString(R.string.scan_goods_notDetail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, (int) line(draft, "36").getStockInQty());
		assertEquals(1, (int) line(draft, "36").getWillReceiptQty());
		// Size 37 stays at 0, because scanScreen cleared the count and nothing of size 37 was
		// scanned afterwards.
		assertEquals(0, (int) line(draft, "37").getStockInQty());
	}

	@Test
	public void partialReceiptUploadsAndTheNextDraftHoldsOnlyWhatIsLeft() throws Exception {
		BillAsn asn = download("ASN-PT1");
		AsnWaitActivity wait = checkScreen(asn);
		AsnReceiptBarcodeActivity scan = scanScreen(wait);
		assertTrue(ScanManager.pullTrigger(scan, "BX01"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();
		// Read now because its bill number is needed after the upload, when a new draft exists.
		BillReceipt receipt = draft("ASN-PT1");

		confirm(wait, R.id.ui_alert_action); // 分批收货
		// The upload runs in the background; the ASN's upload flag shows when it has come back.
		await(() -> BillAsnDao.getInstance(context).getBill("ASN-PT1").isupLoad());

		// A partial receipt leaves the ASN at status 50; a full one
		// (receivingEverythingFinishesTheAsn) sets 100. The receipt itself is at status 5.
		assertEquals(50, BillAsnDao.getInstance(context).getBill("ASN-PT1").getStatus());
		assertEquals(5, BillReceiptDao.getInstance(context).getBill(receipt.getBillNo()).getStatus());
		// The newest entry of receiptUploads is this receipt's upload. billStr and dataStr are
		// JSON texts, so they are checked by substring.
		JsonObject upload = server.coll("receiptUploads").get(server.coll("receiptUploads").size() - 1);
		assertTrue(upload.get("billStr").getAsString().contains("\"refBillNo\":\"ASN-PT1\""));
		assertTrue(upload.get("dataStr").getAsString().contains("\"stockInQty\":1"));
		// The server's own ASN record also moves to status 50.
		assertEquals(50, server.coll("billAsn").stream().filter(o -> "ASN-PT1".equals(o.get("billNo").getAsString()))
				.findFirst().get().get("status").getAsInt());
		assertTrue(wait.isFinishing());

		// The ASN is read back from the DAO so the screen gets its updated state and builds a new
		// draft. draft() asserts that there is exactly one such draft.
		checkScreen(BillAsnDao.getInstance(context).getBill("ASN-PT1"));
		BillReceipt next = draft("ASN-PT1");
		assertEquals(1, (int) line(next, "36").getStockInQty()); // 2 sent − 1 received
		// Nothing of size 37 was received, so the whole 1 sent is still to receive.
		assertEquals(1, (int) line(next, "37").getStockInQty());
	}

	@Test
	public void receivingEverythingFinishesTheAsn() throws Exception {
		AsnWaitActivity wait = checkScreen(download("ASN-END"));

		confirm(wait, 0); // no difference: no partial/finish choice
		await(() -> BillAsnDao.getInstance(context).getBill("ASN-END").isupLoad());

		// All 3 pieces match the ASN, so it finishes at status 100.
		assertEquals(100, BillAsnDao.getInstance(context).getBill("ASN-END").getStatus());
		assertTrue(server.coll("receiptUploads").get(server.coll("receiptUploads").size() - 1).get("dataStr").getAsString()
				.contains("\"stockInQty\":2"));
		// The finished ASN is no longer found by the wait-list query and is found once by the
		// received-list query.
		assertTrue(BillAsnDao.getInstance(context).queryBillList(5, 50, 0, "ASN-END", "S0001").isEmpty());
		assertEquals(1, BillAsnDao.getInstance(context).queryReceivedBillList(100, 0, "ASN-END", "S0001").size());
	}

	@Test
	public void asnSentOutAfterTodayIsNotConfirmedAndItsReceiptStaysADraft() throws Exception {
		BillAsn asn = download("ASN-FUT");
		// Tomorrow's date: 86400000 ms is 24 hours. The changed date reaches the screen through
		// the Intent extra.
		asn.setSendOutDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)));
		AsnWaitActivity wait = checkScreen(asn);

		confirm(wait, 0);
		// The confirm is refused with the CurrentDateLessFromDate toast.
		await(() -> context.getString(R.string.CurrentDateLessFromDate).equals(ShadowToast.getTextOfLatestToast()));
		draft("ASN-FUT"); // still the one unconfirmed receipt
		// The ASN keeps the status it was downloaded with.
		assertEquals(5, BillAsnDao.getInstance(context).getBill("ASN-FUT").getStatus());
	}

	@Test
	public void withHttpsChosenTheReceiptIsUploadedOverHttps() throws Exception {
		BillAsn asn = download("ASN-TLS");
		// Switched after the download, so only the upload goes over HTTPS.
		StoreRig.https(context, server);
		AsnWaitActivity wait = checkScreen(asn);

		confirm(wait, 0);
		await(() -> BillAsnDao.getInstance(context).getBill("ASN-TLS").isupLoad());
		assertEquals(100, BillAsnDao.getInstance(context).getBill("ASN-TLS").getStatus());
		assertTrue(server.coll("receiptUploads").get(server.coll("receiptUploads").size() - 1).get("billStr").getAsString()
				.contains("\"refBillNo\":\"ASN-TLS\""));
	}

	@Test
	public void onlineDetailOfAReceivedAsnShowsWhatItsReceiptsUploaded() throws Exception {
		BillAsn asn = download("ASN-ON1");
		AsnWaitActivity wait = checkScreen(asn);
		AsnReceiptBarcodeActivity scan = scanScreen(wait);
		assertTrue(ScanManager.pullTrigger(scan, "BX01"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();
		confirm(wait, R.id.ui_alert_action); // 分批收货
		await(() -> BillAsnDao.getInstance(context).getBill("ASN-ON1").isupLoad());

		// The ASN is read back from the DAO, so the Intent carries its uploaded state.
		AsnReceiptOnLineActivity online = Robolectric.buildActivity(AsnReceiptOnLineActivity.class,
				new Intent().putExtra("bill", BillAsnDao.getInstance(context).getBill("ASN-ON1"))).setup().get();
		ListView lv = (ListView) online.findViewById(R.id.lv);
		// One row for the one item AU1001, which holds its uploaded quantity of 1.
		await(() -> lv.getAdapter().getCount() == 1);
		BillReceiptDetail row = (BillReceiptDetail) lv.getAdapter().getItem(0);
		assertEquals("AU1001", row.getItemCode());
		assertEquals(1, (int) row.getReceiptQty());
	}

	@Test
	public void onlineDetailOfAnAsnReceivedInTwoReceiptsShowsWhatWasSentAndNoDifference() throws Exception {
		// The first receipt uploads one 36; the second confirm, with no further choice, uploads
		// the rest.
		receiveOne36(download("ASN-ON2"));
		confirm(checkScreen(BillAsnDao.getInstance(context).getBill("ASN-ON2")), 0); // the rest: 36 × 1, 37 × 1
		// The lambda holds the server's lock for the whole count of the ASN-ON2 uploads.
		await(() -> { synchronized (server) { // the stand-in adds uploads while this reads
			return server.coll("receiptUploads").stream().filter(u -> u.get("billStr").getAsString().contains("ASN-ON2")).count() == 2;
		} });

		AsnReceiptOnLineActivity online = Robolectric.buildActivity(AsnReceiptOnLineActivity.class,
				new Intent().putExtra("bill", BillAsnDao.getInstance(context).getBill("ASN-ON2"))).setup().get();
		ListView lv = (ListView) online.findViewById(R.id.lv);
		await(() -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("3", ((TextView) row.findViewById(R.id.goodssum)).getText().toString()); // 应收: 2 + 1 sent
		assertEquals("0", ((TextView) row.findViewById(R.id.diffsum)).getText().toString());
	}

	@Test
	public void asnDownloadedAgainAfterClearingBusinessDataShowsWhatItsFirstReceiptReceived() throws Exception {
		receiveOne36(download("ASN-CL1"));
		// Clearing business data from More asks for confirmation; the completion toast shows that
		// the clearing has ended.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.clear_sqldata).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> context.getString(R.string.clear_Complete).equals(ShadowToast.getTextOfLatestToast()));

		// fetch alone, because the ASN is still on the server. The size dialog must show the 1
		// that the first receipt received before the clearing.
		TextView received = sizeDialogReceived(checkScreen(fetch("ASN-CL1")));
		assertEquals("1", received.getText().toString()); // 已收 of size 36
	}

	@Test
	public void scanRingShowsTheCountedGoods() throws Exception {
		AsnReceiptBarcodeActivity scan = scanScreen(checkScreen(download("ASN-RNG")));
		assertTrue(ScanManager.pullTrigger(scan, "BX01"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();

		// The ring draws its label, the 1 piece counted, and the total 3 (2 + 1 sent).
		assertEquals(Arrays.asList(context.getString(R.string.realreceive), "1", "/3"),
				ReceivingRig.drawnTexts(scan.findViewById(R.id.roundProBar)));
	}

	@Test
	public void sizeDialogOfANewDraftShowsNothingReceivedYet() throws Exception {
		// The draft has received nothing, so the size dialog shows 0.
		assertEquals("0", sizeDialogReceived(checkScreen(download("ASN-SZ1"))).getText().toString());
	}

	/** Taps the receipt screen's first item; 已收 of the first size in the size dialog it opens. */
	private static TextView sizeDialogReceived(AsnWaitActivity wait) throws Exception {
		((ListView) wait.findViewById(R.id.lv)).performItemClick(null, 0, 0);
		// Waits for a dialog that actually contains getsum, because a dialog shown earlier can
		// still be the latest one.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.getsum) != null);
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.getsum);
	}

	/** A first receipt of the ASN, uploaded as partly received (分批收货): one 36 counted in box BX01. */
	private void receiveOne36(BillAsn asn) throws Exception {
		// Receives only one 36 from a cleared count and chooses the partial action, then waits
		// until the ASN is marked uploaded.
		AsnWaitActivity wait = checkScreen(asn);
		AsnReceiptBarcodeActivity scan = scanScreen(wait);
		assertTrue(ScanManager.pullTrigger(scan, "BX01"));
		assertTrue(ScanManager.pullTrigger(scan, "6900100136"));
		idle();
		confirm(wait, R.id.ui_alert_action);
		await(() -> BillAsnDao.getInstance(context).getBill(asn.getBillNo()).isupLoad());
	}

	@Test
	public void rfidImportCountsTheReadTagsOnceWhenTheShopHasRfidOn() throws Exception {
		// Turns RFID on for the shop, which makes the scan screen show its RFID button.
		PreferenceUtils.setPrefInt(context, "is_open_rfid", ShopUtil.RFID_SUPER_HIGH_FREQUENCY);
		AsnWaitActivity wait = checkScreen(download("ASN-RF1"));
		BillReceipt draft = draft("ASN-RF1");
		AsnReceiptBarcodeActivity scan = scanScreen(wait);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.rfidBtn).getVisibility());
		Intent reader = readTags(scan);
		TakeDeliveryRfidInfoDto tag = new TakeDeliveryRfidInfoDto(); // as the reader screen stores a tag it read
		// The tag is tied to the order number that the reader Intent carries. Its parsed detail is
		// the size 36 barcode.
		tag.setOrderNo(reader.getStringExtra("orderNo"));
		tag.setEpc("E1");
		tag.setParsedDetail("6900100136");
		tag.setCreateTime(System.currentTimeMillis());
		TakeDeliveryRfidDbManager.getInstance(context).insertData(tag);
		// Returning RESULT_OK makes the screen import the stored tags into the draft.
		shadowOf(scan).receiveResult(reader, Activity.RESULT_OK, new Intent());
		await(() -> line(draft, "36").getStockInQty() == 1);

		// A second read with no new tag stored brings no data, and the count stays at 1, so tag E1
		// is counted once.
		shadowOf(scan).receiveResult(readTags(scan), Activity.RESULT_OK, new Intent());
		await(() -> context.getString(R.string.noDataReturn).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, (int) line(draft, "36").getStockInQty());
	}

	/** Taps the RFID button; the reader screen it opens, for this receipt. */
	private static Intent readTags(AsnReceiptBarcodeActivity scan) {
		scan.findViewById(R.id.rfidBtn).performClick();
		// Checks that the tap started RFIDActivity and returns that Intent, so the test can send
		// back its result.
		Intent reader = shadowOf(scan).getNextStartedActivity();
		assertEquals(RFIDActivity.class.getName(), reader.getComponent().getClassName());
		return reader;
	}

	/** 确认 → 确定, then the partial/finish choice when the receipt differs from the ASN (0: none expected). */
	private static void confirm(AsnWaitActivity wait, int choice) {
		// Tapping confirm shows a dialog whose action view confirms.
		wait.findViewById(R.id.sureBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick();
		// A choice of 0 taps nothing more; any other value is the id of a view in the dialog that
		// follows.
		if (choice != 0) {
			ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		}
	}

	/** The receipt screen as the wait tab opens it for the ASN, once its lines are loaded. */
	private static AsnWaitActivity checkScreen(BillAsn asn) throws Exception {
		AsnWaitActivity wait = Robolectric.buildActivity(AsnWaitActivity.class,
				new Intent().putExtra("bill", asn)).setup().get();
		// Waits until the list has more than one row, that is, until the ASN lines have loaded.
		await(() -> ((ListView) wait.findViewById(R.id.lv)).getCount() > 1);
		return wait;
	}

	/** The counting screen of 重新验货 → 清除 (counts from 0). */
	private static AsnReceiptBarcodeActivity scanScreen(Activity wait) {
		// Re-check opens a dialog; its action clears the count. The Intent the screen starts is
		// then used to build the counting screen.
		wait.findViewById(R.id.checkAgainBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick();
		return Robolectric.buildActivity(AsnReceiptBarcodeActivity.class, shadowOf(wait).getNextStartedActivity()).setup().get();
	}

	private BillReceipt draft(String asnNo) {
		// Asserts exactly one receipt for the ASN with the second argument 0, so a stray second
		// draft fails the test.
		List<BillReceipt> drafts = BillReceiptDao.getInstance(context).getBillByRef(asnNo, 0);
		assertEquals(1, drafts.size());
		return drafts.get(0);
	}

	private BillReceiptDetail line(BillReceipt receipt, String size) {
		// Returns the first detail of the given size in item-code order. If none matches it throws
		// AssertionError, so a missing size fails the test.
		for (BillReceiptDetail d : BillReceiptDao.getInstance(context).queryByBillNoSortByItemCode(receipt.getBillNo())) {
			if (size.equals(d.getSizeNo())) {
				return d;
			}
		}
		throw new AssertionError("no line of size " + size);
	}

	/** The ASN as the app stores it after SyncBillAsnData downloads it from the stand-in. */
	private BillAsn download(String asnNo) throws Exception {
		serverAsn(asnNo);
		return fetch(asnNo);
	}

	/** The server's ASN asnNo as the app stores it after SyncBillAsnData downloads it. */
	private BillAsn fetch(String asnNo) throws Exception {
		// Downloads, then waits for both the header and its 2 detail lines, because they can be
		// stored at different times.
		new SyncBillAsnData(context, new SyncDataCallback() { }).downloadBill(true);
		BillAsnDao dao = BillAsnDao.getInstance(context);
		await(() -> dao.getBill(asnNo) != null && dao.getAsnDetailList(dao.getBill(asnNo)).size() == 2);
		return dao.getBill(asnNo);
	}

	/** A confirmed ASN to shop S0001 from a supplier: box BX01 with Aurora Runner 36 × 2 and 37 × 1. */
	private static void serverAsn(String asnNo) {
		// The send-out date is today, in yyyy-MM-dd, so confirming is not refused the way it is
		// for ASN-FUT.
		server.add("billAsn", json("billNo", asnNo, "billType", 1301, "status", 5, "storeNo", "S0001", "storeName", "Demo Shop",
				"supplierNo", "SUP1", "supplierName", "Aurora Factory", "orderUnitNo", "OU01", "sum", 3,
				"sendOutDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		// Each entry is {skuNo, sizeNo, sendOutQty}; this gives 36 × 2 and 37 × 1, 3 pieces in
		// all, matching "sum".
		for (String[] l : new String[][] {{"100136", "36", "2"}, {"100137", "37", "1"}}) {
			server.add("billAsnDtl", json("id", asnNo + "-" + l[0], "billNo", asnNo, "boxNo", "BX01", "skuNo", l[0],
					"itemNo", "I1001", "itemCode", "AU1001", "itemName", "Aurora Runner", "barcode", "69001" + l[0],
					"brandNo", "AU01", "sizeNo", l[1], "sendOutQty", Integer.parseInt(l[2])));
		}
	}

	@Test
	public void asnOfMoreThanOneDetailPageIsDownloadedWithAllItsLines() throws Exception {
		bigAsn("ASN-BIG", () -> new SyncBillAsnData(context, new SyncDataCallback() { }).downloadBill(true));
	}

	@Test
	public void asnOfMoreThanOneDetailPageIsDownloadedWithAllItsLinesOverHttps() throws Exception {
		StoreRig.https(context, server);
		bigAsn("ASN-BIGS", () -> new SyncBillAsnDataHttps(context, new SyncDataCallback() { }).downloadBill(true));
	}

	/** A server ASN of 801 lines (two detail pages of 800), downloaded by `download`: all 801 lines are stored. */
	private void bigAsn(String asnNo, Runnable download) throws Exception {
		// 801 lines, each its own box BB0 to BB800, with one size 36 each, so "sum" is 801.
		server.add("billAsn", json("billNo", asnNo, "billType", 1301, "status", 5, "storeNo", "S0001", "storeName", "Demo Shop",
				"supplierNo", "SUP1", "supplierName", "Aurora Factory", "orderUnitNo", "OU01", "sum", 801,
				"sendOutDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		for (int i = 0; i < 801; i++) {
			server.add("billAsnDtl", json("id", asnNo + "-" + i, "billNo", asnNo, "boxNo", "BB" + i, "skuNo", "100136",
					"itemNo", "I1001", "itemCode", "AU1001", "itemName", "Aurora Runner", "barcode", "6900100136",
					"brandNo", "AU01", "sizeNo", "36", "sendOutQty", 1));
		}
		try {
			download.run();
			BillAsnDao dao = BillAsnDao.getInstance(context);
			await(() -> dao.getBill(asnNo) != null);

			// 801 stored lines show that the line past the first 800 was fetched as well.
			assertEquals(801, dao.getAsnDetailList(dao.getBill(asnNo)).size());
		} finally {
			// Runs in a finally block, so the server record is set to status 100 even when an
			// assertion fails.
			server.coll("billAsn").stream().filter(o -> asnNo.equals(o.get("billNo").getAsString()))
					.forEach(o -> o.addProperty("status", 100)); // no later download fetches it again
		}
	}

	@Test
	public void uploadingAllReceiptsMarksTheAsnOfEachAsUploaded() throws Exception {
		uploadAll("ASN-UA", false, done -> new SyncBillReceiptData(context, done).uploadReceipt());
	}

	@Test
	public void uploadingAllReceiptsOverHttpsMarksTheAsnOfEachAsUploaded() throws Exception {
		uploadAll("ASN-UH", true, done -> new SyncBillReceiptDataHttps(context, done).uploadReceipt());
	}

	/** A confirmed, not yet uploaded receipt for each of two downloaded ASNs, all uploaded by `upload` (over HTTPS if `https`): both ASNs are marked uploaded. */
	private void uploadAll(String prefix, boolean https, java.util.function.Consumer<SyncDataCallback> upload) throws Exception {
		for (String asnNo : new String[] {prefix + "1", prefix + "2"}) {
			download(asnNo);
			// A receipt built by hand for each ASN: status 5, confirmed (confirmFlag 1), and
			// partialOrOver 100.
			BillReceipt receipt = new BillReceipt();
			receipt.setId("R-" + asnNo);
			receipt.setBillNo("R-" + asnNo);
			receipt.setRefBillNo(asnNo);
			receipt.setStatus(5);
			receipt.setConfirmFlag(1);
			receipt.setPartialOrOver(100);
			BillReceiptDao.getInstance(context).createOrUpdate(receipt);
		}
		// Switched after the downloads, so only the upload goes over HTTPS.
		if (https) {
			StoreRig.https(context, server);
		}
		// Set by SyncResult whatever its success value; the stored flags checked after the wait
		// show the outcome.
		boolean[] done = new boolean[1];

		upload.accept(new SyncDataCallback() {
			@Override
			public void SyncResult(boolean success, int syncCode, String retCode, String msg) {
				done[0] = true;
			}
		});
		await(() -> done[0]);

		// Both ASNs must be marked, not only the first receipt's.
		assertTrue(BillAsnDao.getInstance(context).getBill(prefix + "1").isupLoad());
		assertTrue(BillAsnDao.getInstance(context).getBill(prefix + "2").isupLoad());
	}

	@Test
	public void theOnlineTabSearchesAgainAfterThePagerDroppedIt() throws Exception {
		// Status 100, so the ASN belongs on the online tab and not the wait tab.
		server.add("billAsn", json("billNo", "ASN-PG1", "billType", 1301, "status", 100, "storeNo", "S0001", "storeName", "Demo Shop",
				"sendOutDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		Activity list = Robolectric.buildActivity(AsnListActivity.class).setup().get();
		ViewPager pager = list.findViewById(R.id.viewpager);
		// Going from tab 2 to tab 0 and back again has the pager drop and rebuild the online tab,
		// the case the test name describes.
		for (int tab : new int[] {2, 0, 2}) {
			pager.setCurrentItem(tab);
			idle();
		}
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("ASN-PG1");
		// Read after the search, from the fragment instance the rebuilt tab uses.
		ListView rows = AsnRightFragment.getInstance().getView().findViewById(R.id.lv);
		await(() -> StoreRig.row(rows, o -> o instanceof BillAsn && "ASN-PG1".equals(((BillAsn) o).getBillNo())) > 0);
	}
}
