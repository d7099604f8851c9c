/*
 * Drives the shop-transfer screens under Robolectric against three local servers: the master-data
 * and upload server from TransferRig.startWithShops, plus a key server and a MES server whose host
 * and port are placed in system properties before any test runs. Each test logs in again in setUp,
 * which resyncs master data, then builds bills either through the screens or directly with
 * TransferRig.newBill and line, clicks through the activities, and checks the local tables
 * (TransferBeanDao, TransferDetailDtlDao, the RFID table) and what the server stored via
 * TransferRig.upload. The servers live for the whole class, so tests that add many server records
 * or local bills remove them again in finally blocks. Printing tests point the printer stub at a
 * temp file through the stub.printer.file property and read the written commands back.
 */
package com.mibedor.bellepos.activity.transfer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.mibedor.bellepos.activity.StoreRig.answer;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.httpQuiet;
import static com.mibedor.bellepos.activity.StoreRig.json;
import static com.mibedor.bellepos.activity.StoreRig.settle;
import static com.mibedor.bellepos.activity.StoreRig.toast;
import static com.mibedor.bellepos.activity.transfer.TransferRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.ConsigneeCodeActivity;
import com.mibedor.bellepos.activity.HfReader;
import com.mibedor.bellepos.activity.PRFIDActivity;
import com.mibedor.bellepos.activity.returngoods.GoodsDiliverMethodActivity;
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.fragement.transfer.TransferAlreadyFragement;
import com.mibedor.bellepos.fragement.transfer.TransferOnLineFragement;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncBuyoutItemData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncExpressData;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.synchttps.SyncBuyoutItemDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.bellepos.view.SearchTitleBarView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import stubs.server.KeyServer;
import stubs.server.MesServer;

/** Shop transfers (map transfer.md T1-T11) through their screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	/**
	 * Set by setUp from login, so every test works with the application whose session and master
	 * data were just refreshed.
	 */
	private Application app;
	/**
	 * Static because it is started once for the class in startServer and stopped in stopServer.
	 */
	private static KeyServer keys;
	/**
	 * Static for the same reason as keys; the online HF test gets its barcodes from this server.
	 */
	private static MesServer mes;

	/**
	 * Port 0 lets each server take a free port, so the real port is read back with port() when the
	 * system properties are built.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		// Fills TransferRig.server, which TransferRig.upload reads; it must be set before any test
		// calls upload.
		server = startWithShops();
		keys = KeyServer.start(0, Paths.get("stubs/server/rfid-keys.json"));
		mes = MesServer.start(0, Paths.get("stubs/server/mes.json"));
		System.setProperty("rfid.key.host", "127.0.0.1:" + keys.port());
		System.setProperty("mes.host", "127.0.0.1:" + mes.port());
	}

	/**
	 * Stops all three servers after the last test of the class, since each class starts its own.
	 */
	@AfterClass
	public static void stopServer() {
		server.stop();
		keys.stop();
		mes.stop();
	}

	/**
	 * Logs in and resyncs goods, SKUs, barcodes, shops, shop brands and store brands before every
	 * test, so master data added by one test's server records is fetched fresh.
	 */
	@Before
	public void setUp() throws Exception {
		app = login(server);
	}

	/**
	 * Runs StoreRig.settle after every test, as several tests also do after worker-thread
	 * printing, so work one test left running does not spill into the next test's login.
	 */
	@After
	public void tearDown() throws Exception {
		settle();
	}

	/**
	 * The form opens with a bill number already filled in; the test reads it first because it is
	 * the only key for finding the saved bill afterwards.
	 */
	@Test
	public void newBillPicksReceivingShopAndLogisticsAndOpensGoodsEntry() throws Exception {
		Activity form = Robolectric.buildActivity(SetAddInvoiceActivity.class).setup().get();
		String billNo = ((EditText) form.findViewById(R.id.deliveryBarcodeTv)).getText().toString();

		// Picks S0002 in the consignee picker and logistics row 0.
		pickReceiverAndLogistics(form, 0);
		form.findViewById(R.id.sureBtn).performClick();

		// The bill is looked up right after the click, so the form saves it before it starts the
		// next screen.
		TransferBean bill = TransferBeanDao.getInstance(app).getBillByNo(billNo);
		assertEquals(1317, bill.getBillType());
		assertEquals("S0002", bill.getShopNo());
		// W003 is the storeNo of the shop S0002 record that startWithShops adds, so the form takes
		// the receiving store from the picked shop.
		assertEquals("W003", bill.getStoreNo());
		assertEquals(0, bill.getStatus());
		// Row 0 of the delivery-method picker is expected to produce logistics mode 2.
		assertEquals(2, bill.getLogisticsMode());
		// Confirming hands the new bill to the goods-entry screen and closes the form.
		assertEquals(AddInvoiceActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	/**
	 * Adds carrier EX03 with accountType '0' to the server and syncs carriers; the test then
	 * checks that the form refuses to save without a transport number and saves the carrier and
	 * transport number once one is scanned.
	 */
	@Test
	public void carrierForThirdPartyDeliveryIsPickedAndATransportNumberIsRequiredWhenTheShopPays() throws Exception {
		server.add("shippers", json("{id: '3', shipperNo: 'EX03', shipperName: 'Cash Express', shipperTypeNo: '1', accountType: '0'}"));
		new SyncExpressData(app, new SyncDataCallback() {
		}).downloadData();
		// Waits for at least three carriers, so the picker list is known to include the one just
		// added.
		await("carriers", () -> count(ShipperInfo.class) >= 3);
		Activity form = Robolectric.buildActivity(SetAddInvoiceActivity.class).setup().get();
		String billNo = ((EditText) form.findViewById(R.id.deliveryBarcodeTv)).getText().toString();
		// Logistics row 2 is the one that offers the carrier arrow.
		pickReceiverAndLogistics(form, 2);
		form.findViewById(R.id.arrow).performClick();
		ExpressActivity carriers = start(form, ExpressActivity.class);
		ListView list = carriers.findViewById(R.id.listView);
		await("carrier rows", () -> list.getAdapter().getCount() >= 3);
		// The carrier rows come in stored order, so the loop walks the adapter until the row whose
		// shipper number is EX03 and uses that position.
		int at = 0;
		while (!"EX03".equals(((ExpressActivity.ListAdapter) list.getAdapter()).getLogistics(at).getShipperNo())) at++;
		list.performItemClick(null, at, 0);
		// Picking a carrier opens a dialog; item 1 of it is chosen before the result is handed
		// back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		back(form, carriers);

		// First confirm without a transport number: the form must show transportNoNull and save
		// nothing, which the null lookup below checks.
		form.findViewById(R.id.sureBtn).performClick();
		assertEquals(app.getString(R.string.transportNoNull), toast());
		assertEquals(null, TransferBeanDao.getInstance(app).getBillByNo(billNo));
		// The scanned code lands in the exNo field; the wait ends once the field holds it.
		scan(form, "SF1234567890", () -> "SF1234567890".equals(((EditText) form.findViewById(R.id.exNo)).getText().toString()));
		Thread.sleep(1000); // the form takes one confirm a second
		form.findViewById(R.id.sureBtn).performClick();

		TransferBean bill = TransferBeanDao.getInstance(app).getBillByNo(billNo);
		// With the carrier chosen the bill is saved with logistics mode 8 and the carrier's number
		// and name copied from the EX03 record.
		assertEquals(8, bill.getLogisticsMode());
		assertEquals("EX03", bill.getShipperNo());
		assertEquals("Cash Express", bill.getTransportCompany());
		assertEquals("SF1234567890", bill.getTransportNo());
		// The test expects backWarehouse "0" for this carrier choice.
		assertEquals("0", bill.getBackWarehouse());
	}

	/** On the new-bill form: receiving shop S0002 from the consignee picker, then logistics row `method`. */
	private static void pickReceiverAndLogistics(Activity form, int method) throws Exception {
		// rel2 opens the consignee picker for the receiving shop.
		form.findViewById(R.id.rel2).performClick();
		Activity picker = start(form, ConsigneeCodeActivity.class);
		((SearchTitleBarView) picker.findViewById(R.id.title)).setSearchText("S0002");
		// title_right runs the search with the text just set, so the list holds only matches for
		// S0002.
		picker.findViewById(R.id.title_right).performClick();
		// Row 0 of the filtered list is S0002; pick taps it and hands the picker's result back to
		// the form.
		pick(form, picker, R.id.code_listview, 0);
		// relStyle opens the delivery-method picker, whose row `method` is tapped and returned the
		// same way.
		form.findViewById(R.id.relStyle).performClick();
		pick(form, start(form, GoodsDiliverMethodActivity.class), R.id.listview, method);
	}

	/**
	 * Scans three codes on a new bill: 6900100136 and AU1001BK36 both count toward size 36 (1 then
	 * 2) and 6900100137 gives size 37, so the bill holds two lines totalling 2 + 1 = 3.
	 */
	@Test
	public void goodsScannedIntoTheBillAreConfirmedAndUploaded() throws Exception {
		TransferBean bill = newBill("TMS0001T4A", 1317);
		ActivityController<AddInvoiceActivity> edit = Robolectric.buildActivity(AddInvoiceActivity.class,
				new Intent().putExtra("transferBean", bill)).setup();
		// checkAgainBtn opens the scan screen, which start picks up from the edit screen's started
		// intents.
		edit.get().findViewById(R.id.checkAgainBtn).performClick();
		Activity scanner = start(edit.get(), TransferBarcodeActivity.class);
		scan(scanner, "6900100136", () -> qty("TMS0001T4A", "36") == 1);
		scan(scanner, "AU1001BK36", () -> qty("TMS0001T4A", "36") == 2);
		scan(scanner, "6900100137", () -> qty("TMS0001T4A", "37") == 1);
		// realityBtn finishes the scan screen; back then passes its result to the edit screen.
		scanner.findViewById(R.id.realityBtn).performClick();
		back(edit.get(), scanner);
		// Pausing and resuming the edit screen makes it reload its lines from the database, which
		// the wait on two rows checks.
		edit.pause().resume();
		await("lines shown", () -> ((ListView) edit.get().findViewById(R.id.lv)).getAdapter().getCount() == 2);

		// Confirm asks a question first; answer presses its positive button to send the bill.
		edit.get().findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("upload", () -> upload("transferUploads", "TMS0001T4A") != null);

		JsonObject sent = upload("transferUploads", "TMS0001T4A");
		assertEquals("S0002", sent.get("shopNo").getAsString());
		// strLstDtlCudPrmDto arrives as a JSON string inside the JSON upload, so it is parsed a
		// second time; its first element is the size-36 line with quantity 2.
		JsonObject line = JsonParser.parseString(sent.get("strLstDtlCudPrmDto").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("AU1001", line.get("itemCode").getAsString());
		assertEquals(2, line.get("sendOutQty").getAsInt());
		// The uploaded flag is set after the server's reply on another thread, so it is awaited
		// rather than read at once.
		await("uploaded flag", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001T4A").isIsupLoad());
		TransferBean saved = TransferBeanDao.getInstance(app).getBillByNo("TMS0001T4A");
		assertEquals(1, saved.getStatus());
		// 3 is the sum of the two lines, 2 for size 36 and 1 for size 37.
		assertEquals(3, saved.getSendOutQtys());
		// OU01 is the order unit of S0002's shop brand for AU01, which the bill takes on upload.
		assertEquals("OU01", saved.getOrderUnitNo());
		assertTrue(edit.get().isFinishing());
	}

	/**
	 * One scan screen, four outcomes: a normal add, a refusal of 6900200140, a refusal of an
	 * unknown code with an alert, then minus mode that lowers size 36 back to zero and refuses one
	 * more removal.
	 */
	@Test
	public void scanRefusesUnknownCodesAndBrandsTheReceiverDoesNotCarryAndRemovesInMinusMode() throws Exception {
		Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class,
				new Intent().putExtra("TransferBean", newBill("TMS0001T5A", 1317))).setup().get();
		scan(scanner, "6900100136", () -> qty("TMS0001T5A", "36") == 1);
		// Each refusal is detected by a toast that names the scanned code.
		scan(scanner, "6900200140", () -> toast().contains("6900200140"));
		scan(scanner, "0000000000", () -> toast().contains("0000000000"));
		// The unknown code also leaves an alert dialog open.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// negativeImgBtn switches the screen to minus mode, so the next scan of the same code
		// removes one piece.
		scanner.findViewById(R.id.negativeImgBtn).performClick();
		scan(scanner, "6900100136", () -> qty("TMS0001T5A", "36") == 0);
		// With size 36 at zero a further removal is refused with goodsNull for that code.
		scan(scanner, "6900100136", () -> toast().equals(app.getString(R.string.goodsNull, "6900100136")));

		// The line is kept with quantity 0 rather than deleted, so the bill still has exactly one
		// line.
		assertEquals(1, TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T5A").size());
		assertEquals(0, qty("TMS0001T5A", "36"));
	}

	/**
	 * A bill to store W002 takes the AU01 goods and refuses 6900200140 with
	 * transfer_no_orderUnitNo, and the bill gets order unit OU01.
	 */
	@Test
	public void warehouseBillTakesOnlyBrandsTheReceivingStoreOrders() throws Exception {
		Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class,
				new Intent().putExtra("TransferBean", newBill("TMS0001T5B", 1319))).setup().get();
		scan(scanner, "6900100136", () -> qty("TMS0001T5B", "36") == 1);
		scan(scanner, "6900200140", () -> toast().equals(app.getString(R.string.transfer_no_orderUnitNo, "6900200140")));

		assertEquals(1, TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T5B").size());
		assertEquals("OU01", TransferBeanDao.getInstance(app).getBillByNo("TMS0001T5B").getOrderUnitNo());
	}

	/**
	 * Turns on can_use_initial_business and adds a buy-out record for item I1001 under customer
	 * CU01; the bill goes to S0002, whose shop record has customer CU02, so the scan must be
	 * refused.
	 */
	@Test
	public void buyOutGoodsAreRefusedOnABillToAnotherCustomer() throws Exception {
		PreferenceUtils.setPrefInt(app, "can_use_initial_business", 1);
		server.add("buyoutItems", json("{id: 'BO1', itemNo: 'I1001', customerNo: 'CU01', shopNo: 'S0001', status: 1}"));
		new SyncBuyoutItemData(app, new SyncDataCallback() {
		}).downloadData();
		// Exactly one buy-out setting means the sync stored the new server record and nothing
		// else.
		await("buy-out settings", () -> count(BuyoutItemSetDto.class) == 1);
		Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class,
				new Intent().putExtra("TransferBean", newBill("TMS0001T5C", 1317))).setup().get();
		// Waits until the toast text is no longer the string "null", that is until any message has
		// been shown, then checks which one it is.
		scan(scanner, "6900100136", () -> !"null".equals(toast()));

		assertEquals("买断商品不能加入该单据", toast());
		// -1 from qty means no size-36 line was written at all.
		assertEquals(-1, qty("TMS0001T5C", "36"));
	}

	@Test
	public void aBuyOutSyncOverHttpsThatCannotReachTheServerReportsItsFailure() throws Exception {
		// Binds a free port and closes the socket at once, leaving a port where nothing listens,
		// so the HTTPS sync below cannot connect.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		StoreRig.https(app, server);
		// server_ip is pointed at the closed port after StoreRig.https, so that later setting is
		// the one in force during the sync.
		PreferenceUtils.setPrefString(app, "server_ip", "127.0.0.1:" + closed + "/mpos");
		// Resets HttpEngine's client before the sync, after the address and protocol preferences
		// were changed.
		HttpEngine.resetHttpClient();
		// A one-element array lets the anonymous callback write the failure code; -1 marks that
		// SyncFail was not called yet.
		int[] failed = {-1};
		new SyncBuyoutItemDataHttps(app, new SyncDataCallback() {
			@Override
			public void SyncFail(int syncCode, String msg) {
				failed[0] = syncCode;
			}
		}).downloadData();

		// The test expects sync code 5 for an HTTPS sync that cannot reach the server.
		await("buy-out sync failure", () -> failed[0] == 5);
	}

	/**
	 * Box mode packs size 36 into one box and, after nextBtn, size 37 into another; the by-box
	 * page and the box detail show them apart, and after upload each line carries a box number
	 * that BoxNoUtil accepts, two distinct ones in all.
	 */
	@Test
	public void boxModeBillPacksGoodsBoxByBoxAndTheUploadLabelsTheBoxes() throws Exception {
		// The preference is stored as the string "1", not an int.
		PreferenceUtils.setPrefString(app, "is_open_boxbarcode_mode", "1");
		ActivityController<TransferBoxWaitActivity> edit = Robolectric.buildActivity(TransferBoxWaitActivity.class,
				new Intent().putExtra("transferBean", newBill("TMS0001T6A", 1317))).setup();
		edit.get().findViewById(R.id.checkAgainBtn).performClick();
		Activity mode = start(edit.get(), OperationModeActivity.class);
		// operation2 on the mode screen opens the box scan screen.
		mode.findViewById(R.id.operation2).performClick();
		Activity scanner = start(mode, TransferBoxBarcodeActivity.class);
		scan(scanner, "6900100136", () -> qty("TMS0001T6A", "36") == 1);
		// nextBtn closes the current box, so the next scan goes into box 2.
		scanner.findViewById(R.id.nextBtn).performClick();
		scan(scanner, "6900100137", () -> qty("TMS0001T6A", "37") == 1);
		scanner.findViewById(R.id.realityBtn).performClick();
		// No result is handed back here; pause and resume alone make the edit screen reload its
		// lines.
		edit.pause().resume();
		ListView lines = edit.get().findViewById(R.id.lv);
		await("lines shown", () -> lines.getAdapter().getCount() == 2);
		// title_btn_right_more switches the list to the by-box page, whose box rows are String
		// arrays; the wait checks row 1 is one.
		edit.get().findViewById(R.id.title_btn_right_more).performClick();
		await("by-box page", () -> lines.getAdapter().getCount() == 2 && lines.getAdapter().getItem(1) instanceof String[]);
		// Row 1 is box 2, which must hold only the size-37 line.
		lines.performItemClick(null, 1, 0);
		ListView boxLines = start(edit.get(), TransferBoxDetailActivtiy.class).findViewById(R.id.listView);
		await("box 2 holds one line", () -> boxLines.getAdapter().getCount() == 1);
		// The same button switches back to the line page before confirming.
		edit.get().findViewById(R.id.title_btn_right_more).performClick();
		edit.get().findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001T6A").isIsupLoad());

		JsonObject sent = upload("transferUploads", "TMS0001T6A");
		// Only box-mode uploads are expected to carry operType.
		assertNotNull(sent.get("operType"));
		// Collecting box numbers in a set counts distinct boxes: two lines in two boxes give size
		// 2.
		java.util.Set<String> boxes = new java.util.HashSet<>();
		for (TransferDetailDtl d : TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T6A")) {
			assertTrue(d.getBoxNo(), BoxNoUtil.isConformBoxRules(d.getBoxNo()));
			boxes.add(d.getBoxNo());
		}
		assertEquals(2, boxes.size());
		assertEquals("OU01", TransferBeanDao.getInstance(app).getBillByNo("TMS0001T6A").getOrderUnitNo());
	}

	/**
	 * A bill with one stored line of quantity 2 is confirmed with HTTPS selected; it must be
	 * marked uploaded, reach status 1, and the server must hold that quantity.
	 */
	@Test
	public void withHttpsChosenTheConfirmedBillIsUploadedOverHttps() throws Exception {
		StoreRig.https(app, server);
		TransferBean bill = newBill("TMS0001S7A", 1317);
		line("TMS0001S7A", "36", 2);
		Activity edit = Robolectric.buildActivity(AddInvoiceActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		edit.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded flag", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001S7A").isIsupLoad());

		assertEquals(1, TransferBeanDao.getInstance(app).getBillByNo("TMS0001S7A").getStatus());
		// The line list is checked as raw JSON text for "sendOutQty":2 rather than parsed.
		assertTrue(upload("transferUploads", "TMS0001S7A").get("strLstDtlCudPrmDto").getAsString().contains("\"sendOutQty\":2"));
	}

	/**
	 * Same as the previous test for the box-mode edit screen; the line gets box 1 before the
	 * screen opens, and after upload its box number must pass BoxNoUtil.
	 */
	@Test
	public void withHttpsChosenTheBoxModeBillIsUploadedOverHttps() throws Exception {
		PreferenceUtils.setPrefString(app, "is_open_boxbarcode_mode", "1");
		StoreRig.https(app, server);
		TransferBean bill = newBill("TMS0001S7B", 1317);
		line("TMS0001S7B", "36", 2);
		TransferDetailDtl packed = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001S7B").get(0);
		packed.setBoxSeq(1); // box 1, as the box scanner packs it
		TransferDetailDtlDao.getInstance(app).createOrUpdate(packed);
		Activity edit = Robolectric.buildActivity(TransferBoxWaitActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		edit.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded flag", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001S7B").isIsupLoad());

		assertNotNull(upload("transferUploads", "TMS0001S7B").get("operType"));
		assertTrue(BoxNoUtil.isConformBoxRules(TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001S7B").get(0).getBoxNo()));
	}

	/**
	 * An expired Authorization header makes the upload fail; the test checks the error is kept,
	 * the bill stays at status 1 with nothing on the server, and the done tab's long-press menu
	 * shows the error and then returns the bill to status 0.
	 */
	@Test
	public void failedUploadIsKeptWithItsErrorAndTheDoneTabRecoversTheBill() throws Exception {
		TransferBean bill = newBill("TMS0001T8A", 1317);
		line("TMS0001T8A", "36", 2);
		// The header is set on AsyncHttpUtil before the edit screen opens, so the upload it starts
		// sends the expired value.
		AsyncHttpUtil.setHeader("Authorization", "Bearer_expired");
		Activity edit = Robolectric.buildActivity(AddInvoiceActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		edit.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		// The stored error record for the bill number is the sign that the upload finished and
		// failed.
		await("upload error kept", () -> NetErrorMsgDao.getInstance(app).getByBillNo("TMS0001T8A") != null);
		assertEquals(1, TransferBeanDao.getInstance(app).getBillByNo("TMS0001T8A").getStatus());
		assertTrue(upload("transferUploads", "TMS0001T8A") == null);

		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
		// The tab is reached through the fragment's getInstance rather than through the pager.
		ListView rows = TransferAlreadyFragement.getInstance().getView().findViewById(R.id.lv);
		// row returns positions from 1 because position 0 is the header, so > 0 means the bill is
		// listed.
		await("sent bill listed", () -> row(rows, "TMS0001T8A") > 0);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "TMS0001T8A"), 0);
		// button3 of the long-press dialog shows the kept error; its message must contain the
		// expected login text.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已失效"));
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "TMS0001T8A"), 0);
		// The second long press is needed because the first dialog was used up; button2 returns
		// the bill for editing.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

		assertEquals(0, TransferBeanDao.getInstance(app).getBillByNo("TMS0001T8A").getStatus());
		// A status-0 bill is no longer on the done tab, so row gives -1.
		assertEquals(-1, row(rows, "TMS0001T8A"));
		// The line's upload marker is cleared along with the bill's status.
		assertEquals(0, TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T8A").get(0).getTransferUpload());
	}

	/**
	 * A sent bill with two lines, one fully received, is opened from the done tab; the difference
	 * filter keeps only the line whose received quantity differs, and printing writes the bill
	 * number.
	 */
	@Test
	public void sentBillDetailShowsItsLinesFiltersDifferencesAndPrints() throws Exception {
		// The printer stub writes to this temp file, named through the stub.printer.file property
		// set next.
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		TransferBean bill = newBill("TMS0001T9A", 1317);
		bill.setStatus(1);
		bill.setIsupLoad(true);
		TransferBeanDao.getInstance(app).update(bill);
		line("TMS0001T9A", "36", 2);
		line("TMS0001T9A", "37", 1);
		TransferDetailDtl received = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T9A").get(0);
		// stockInQty equal to sendOutQty makes this line show no difference, so showDifferenceBtn
		// cuts the list from 2 to 1.
		received.setStockInQty(received.getSendOutQty());
		TransferDetailDtlDao.getInstance(app).update(received);

		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView rows = TransferAlreadyFragement.getInstance().getView().findViewById(R.id.lv);
		await("sent bill listed", () -> row(rows, "TMS0001T9A") > 0);
		rows.performItemClick(null, row(rows, "TMS0001T9A"), 0);
		Activity detail = start(list, TransferAlreadyActivity.class);
		ListView lines = detail.findViewById(R.id.lv);
		assertEquals(2, lines.getAdapter().getCount());
		detail.findViewById(R.id.showDifferenceBtn).performClick();
		assertEquals(1, lines.getAdapter().getCount());
		// printB must be set before the stamp button, or there is no printer to send to.
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		detail.findViewById(R.id.stampBtn).performClick();
		// Printing asks first; the positive answer starts the job.
		answer(BUTTON_POSITIVE);
		await("printed", () -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("TMS0001T9A"));
	}

	/**
	 * With transfer_print_tag 2 the stamp button first runs a TMS query and then asks to print;
	 * the label must carry the TMS place of S0002, Area B and Dock 2, from the shopLocations
	 * record added in startWithShops.
	 */
	@Test
	public void tmsLabelOfASentBillPrintsTheReceivingShopsPlace() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		PreferenceUtils.setPrefInt(app, "transfer_print_tag", 2);
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		TransferBean bill = newBill("TMS0001T9B", 1317);
		bill.setStatus(1);
		bill.setIsupLoad(true);
		TransferBeanDao.getInstance(app).update(bill);
		line("TMS0001T9B", "36", 2);

		Activity detail = Robolectric.buildActivity(TransferAlreadyActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		detail.findViewById(R.id.stampBtn).performClick();
		// The progress dialog during the query is also an alert dialog, so the wait skips a
		// CommonProDialog and ends on the showing print question.
		await("print dialog after the TMS query", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof CommonProDialog));
		answer(BUTTON_POSITIVE);
		await("printed", () -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("TMS0001T9B"));
		settle(); // the label is written line by line on a worker thread
		String label = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
		// The label text is given as the assertion message so a failure shows what was printed.
		assertTrue(label, label.contains("Area B") && label.contains("Dock 2"));
	}

	/**
	 * Batch-prints TMS labels for two bills: TMS0001T8C has type 1401, so newBill sends it to
	 * store W002 with no receiving shop, while TMS0001T8D goes to S0002; only the second label may
	 * carry Area B and Dock 2.
	 */
	@Test
	public void batchTmsLabelsOfTheDoneTabPrintTheReceivingShopsPlaceOnThatShopsBill() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		PreferenceUtils.setPrefInt(app, "transfer_print_tag", 2);
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		// Bill numbers and types come as string pairs; the type is parsed back to an int for
		// newBill.
		for (String[] b : new String[][] {{"TMS0001T8C", "1401"}, {"TMS0001T8D", "1317"}}) {
			TransferBean bill = newBill(b[0], Integer.parseInt(b[1]));
			bill.setStatus(1);
			bill.setIsupLoad(true);
			TransferBeanDao.getInstance(app).update(bill);
			line(b[0], "36", 2);
		}
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
		View tab = TransferAlreadyFragement.getInstance().getView();
		ListView rows = tab.findViewById(R.id.lv);
		await("sent bills listed", () -> row(rows, "TMS0001T8C") > 0 && row(rows, "TMS0001T8D") > 0);
		for (String billNo : new String[] {"TMS0001T8C", "TMS0001T8D"}) { // first a bill of a type that sends the query no number
			// Each row view is built through the adapter and its checkbox clicked, ticking the
			// bill for the batch print.
			rows.getAdapter().getView(row(rows, billNo), null, rows).findViewById(R.id.checkBox).performClick();
		}
		// batch_print_barcode prints the ticked bills after the same TMS query as the single
		// print.
		tab.findViewById(R.id.batch_print_barcode).performClick();
		await("print dialog after the TMS query", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof CommonProDialog));
		answer(BUTTON_POSITIVE);
		await("printed", () -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("TMS0001T8D"));
		settle(); // the labels are written line by line on a worker thread
		// The output is split at each DSZPLSetCutter command so every piece holds one bill's label
		// and can be checked on its own.
		for (String label : new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).split("DSZPLSetCutter")) {
			if (label.contains("TMS0001T8C")) assertFalse(label, label.contains("Area B"));
			if (label.contains("TMS0001T8D")) assertTrue(label, label.contains("Area B") && label.contains("Dock 2"));
		}
	}

	/**
	 * Three server bills: TOL0001 dated now, TOL0002 dated 20 days back and TXX0003 now; the
	 * online tab's default date range lists only the two dated now, searching "TOL" keeps TOL0001
	 * alone, and its detail shows the one server line.
	 */
	@Test
	public void onlineTabQueriesSentBillsByKeyAndDateAndShowsTheServerLines() throws Exception {
		long now = System.currentTimeMillis();
		server.add("transfers", json("{billNo: 'TOL0001', billType: 1317, shopNoFrom: 'S0001', shopNo: 'S0002', shopName: 'Hill Shop',"
				+ " status: 1, handoverStatus: 0, sendOutQtys: 3, sendOutDate: " + now + "}"));
		// 20L keeps the product in long; 20 × 24 × 3600 × 1000 is 1,728,000,000 ms, twenty days
		// before now.
		server.add("transfers", json("{billNo: 'TOL0002', billType: 1317, shopNoFrom: 'S0001', shopNo: 'S0002', status: 1,"
				+ " handoverStatus: 0, sendOutQtys: 1, sendOutDate: " + (now - 20L * 24 * 3600 * 1000) + "}"));
		server.add("transfers", json("{billNo: 'TXX0003', billType: 1317, shopNoFrom: 'S0001', status: 1, sendOutDate: " + now + "}"));
		server.add("transferDtls", json("{billNo: 'TOL0001', itemCode: 'AU1001', itemName: 'Aurora Runner', sizeNo: '36', sendOutQty: 3, stockInQty: 0}"));

		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		ListView rows = TransferOnLineFragement.getInstance().getView().findViewById(R.id.lv);
		// opening the tab loads it several times (the page is built, then the title bar's text is set);
		// all answers must be in before the key is typed, or a later one would replace the found rows
		await("the week's bills", () -> httpQuiet() && row(rows, "TXX0003") > 0 && row(rows, "TOL0001") > 0);
		// TOL0002 lies outside the date range the tab loads, so it must be absent.
		assertEquals(-1, row(rows, "TOL0002"));
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("TOL");
		// The key filter must drop TXX0003 and keep TOL0001.
		await("found by key", () -> row(rows, "TXX0003") == -1 && row(rows, "TOL0001") > 0);

		rows.performItemClick(null, row(rows, "TOL0001"), 0);
		Activity detail = start(list, TransferOnLineActivity.class);
		// The single line comes from the server's transferDtls record for TOL0001.
		await("server lines", () -> ((ListView) detail.findViewById(R.id.lv)).getAdapter().getCount() == 1);
	}

	/**
	 * The pending tab downloads the open server bill TPC0001 with its one line, deletes the local
	 * bill TPCVOID because the server reports it with status 99, and opens TPC0001 from the list.
	 */
	@Test
	public void pendingTabDownloadsOpenBillsDropsVoidedOnesAndOpensABill() throws Exception {
		long now = System.currentTimeMillis();
		server.add("transfers", json("{billNo: 'TPC0001', billType: 1317, bizType: 0, shopNoFrom: 'S0001', shopNo: 'S0002', storeNo: 'W003',"
				+ " status: 0, handoverStatus: 0, sendOutQtys: 2, createTime: " + now + ", sendOutDate: " + now + "}"));
		server.add("transferDtls", json("{id: 'TPC0001-1', billNo: 'TPC0001', itemCode: 'AU1001', itemNo: 'I1001', sizeNo: '36', sendOutQty: 2}"));
		// TPCVOID exists on the device first, so the download has something to delete.
		newBill("TPCVOID", 1317);
		server.add("transfers", json("{billNo: 'TPCVOID', status: 99, shopNoFrom: 'S0001', handoverStatus: 0}"));

		ActivityController<TransferListActivity> controller = Robolectric.buildActivity(TransferListActivity.class).setup();
		// The wait ends when the voided bill is gone and the open bill's line is stored.
		await("download", () -> TransferBeanDao.getInstance(app).getBillByNo("TPCVOID") == null
				&& TransferDetailDtlDao.getInstance(app).queryByBillNo("TPC0001").size() == 1);
		// the tab reloads on each resume (the first list can be read before the voided bill is deleted)
		controller.pause().resume();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);
		await("list reloaded", () -> row(rows, "TPC0001") > 0 && row(rows, "TPCVOID") == -1);
		Activity list = controller.get();
		rows.performItemClick(null, row(rows, "TPC0001"), 0);
		// Tapping the row opens TransferWaitActivity, which must show the bill's one line.
		TransferWaitActivity opened = start(list, TransferWaitActivity.class);
		await("lines", () -> ((ListView) opened.findViewById(R.id.lv)).getAdapter().getCount() == 1);
	}

	/**
	 * A bill with lines of 3 and 0 is set aside with wait_TransferBtn, which gives status 999;
	 * batch confirm from the pending tab then uploads only the line of 3 and deletes the empty
	 * line on the device.
	 */
	@Test
	public void waitingBillStaysPendingAndBatchConfirmDropsEmptyLinesAndUploads() throws Exception {
		TransferBean bill = newBill("TMS0001T2B", 1317);
		bill.setSendOutQtys(3);
		TransferBeanDao.getInstance(app).update(bill);
		line("TMS0001T2B", "36", 3);
		line("TMS0001T2B", "37", 0);
		Activity edit = Robolectric.buildActivity(TransferWaitActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 2);
		edit.findViewById(R.id.wait_TransferBtn).performClick();
		// msg_dialog_ok confirms the set-aside question; the status is checked at once, with no
		// wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_ok).performClick();
		assertEquals(999, TransferBeanDao.getInstance(app).getBillByNo("TMS0001T2B").getStatus());

		// A fresh list screen, whose pending tab is then reached through the fragment's
		// getInstance.
		Robolectric.buildActivity(TransferListActivity.class).setup();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);
		await("waiting bill listed", () -> row(rows, "TMS0001T2B") > 0);
		View item = rows.getAdapter().getView(row(rows, "TMS0001T2B"), null, rows);
		// Ticks the bill's checkbox on a row view built through the adapter.
		item.findViewById(R.id.checkBox).performClick();
		TransferWaitFragementView().findViewById(R.id.comfirmBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("upload", () -> upload("transferUploads", "TMS0001T2B") != null);

		// One element in the uploaded line list means the zero-quantity line was left out.
		assertEquals(1, JsonParser.parseString(upload("transferUploads", "TMS0001T2B").get("strLstDtlCudPrmDto").getAsString()).getAsJsonArray().size());
		assertEquals(1, TransferBeanDao.getInstance(app).getBillByNo("TMS0001T2B").getStatus());
		assertEquals(1, TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T2B").size());
	}

	/**
	 * Offline parsing (type 1): two tags carry barcodes written with keys from HfReader.seedKey,
	 * and each becomes a line of its size; the RFID table records each tag's size under its EPC.
	 */
	@Test
	public void hfTagsReadOfflineWithTheFetchedKeysBecomeTheBillsLines() throws Exception {
		readTags("TMS0001R1A", 1, reader -> {
			reader.tag("E004015000C3D402", HfReader.written("2501", HfReader.seedKey(2501), "AU1001BK36"));
			reader.tag("E004015000C3D401", HfReader.written("2407", HfReader.seedKey(2407), "6900100137"));
		});

		await("lines", () -> qty("TMS0001R1A", "36") == 1 && qty("TMS0001R1A", "37") == 1);
		assertEquals("37", TransferRfidDbManager.getInstance(app).getDao().queryForEq("epc", "E004015000C3D401").get(0).getSizeNo());
		assertEquals("36", TransferRfidDbManager.getInstance(app).getDao().queryForEq("epc", "E004015000C3D402").get(0).getSizeNo());
	}

	/**
	 * Online parsing (type 0): the reader reports only the tags' EPCs, and the barcodes come from
	 * the MES server before the lines are written.
	 */
	@Test
	public void hfTagsReadOnlineGetTheirBarcodesFromTheMesAndBecomeTheBillsLines() throws Exception {
		readTags("TMS0001R2A", 0, reader -> {
			reader.seen("E004015000A1B236");
			reader.seen("E004015000A1B237");
		});

		await("lines", () -> qty("TMS0001R2A", "36") == 1 && qty("TMS0001R2A", "37") == 1);
	}

	/** On a bill's scan screen: the HF reader screen (parse type 0 online, 1 offline) once the key update answered, the reader's tags, parsed and handed back. */
	private Activity readTags(String billNo, int parseType, Consumer<HfReader> tags) throws Exception {
		// is_open_rfid 2 and the parse type are set before the scan screen opens.
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 2);
		PreferenceUtils.setPrefInt(app, "rfidPraseType", parseType);
		// Turns on the HfReader before the reader screen starts.
		HfReader.switchOn();
		Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class,
				new Intent().putExtra("TransferBean", newBill(billNo, 1317))).setup().get();
		scanner.findViewById(R.id.rfidBtn).performClick();
		PRFIDActivity reading = start(scanner, PRFIDActivity.class);
		// The key update ends with either keySuccess or keyFail; either toast means the screen has
		// moved past it.
		await("key update", () -> toast().equals(app.getString(R.string.keySuccess)) || toast().equals(app.getString(R.string.keyFail)));
		// Makes the reader with that name and address discoverable, then ready, before the tags
		// are fed to it.
		HfReader reader = HfReader.found("HYCBTDV-01", "00:15:83:00:4A:01");
		reader.ready();
		tags.accept(reader);
		reading.findViewById(R.id.parse_btn).performClick();
		// Parsing asks for confirmation; ui_alert_action confirms it and the reader screen
		// finishes once the tags are parsed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick();
		await("tags parsed", reading::isFinishing);
		// Hands the reader screen's result back, and the scan screen is returned so callers can
		// keep typing on it.
		back(scanner, reading);
		return scanner;
	}

	/**
	 * Two pending bills; the select-all box ticks both, a second click unticks both, a third ticks
	 * them again, and batch confirm uploads both.
	 */
	@Test
	public void selectAllOnThePendingTabTicksEveryBillForBatchConfirmAndClearingUnticksThem() throws Exception {
		for (String no : new String[] {"TMS0001T2C", "TMS0001T2D"}) {
			TransferBean bill = newBill(no, 1317);
			bill.setSendOutQtys(1);
			TransferBeanDao.getInstance(app).update(bill);
			line(no, "36", 1);
		}
		Robolectric.buildActivity(TransferListActivity.class).setup();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);
		await("bills listed", () -> row(rows, "TMS0001T2C") > 0 && row(rows, "TMS0001T2D") > 0);
		// Lets the list finish loading before the select-all box is used.
		settle();
		CheckBox all = TransferWaitFragementView().findViewById(R.id.allcheckChk);
		all.performClick();
		// ticked builds each row view through the adapter, so it reads the state the adapter holds
		// for each bill.
		assertTrue(ticked(rows, "TMS0001T2C") && ticked(rows, "TMS0001T2D"));
		all.performClick();
		assertFalse(ticked(rows, "TMS0001T2C") || ticked(rows, "TMS0001T2D"));
		all.performClick();
		TransferWaitFragementView().findViewById(R.id.comfirmBtn).performClick();
		answer(BUTTON_POSITIVE);

		await("uploads", () -> upload("transferUploads", "TMS0001T2C") != null && upload("transferUploads", "TMS0001T2D") != null);
	}

	/**
	 * With the server address on a closed port, the pending tab still lists the bill stored on the
	 * device.
	 */
	@Test
	public void pendingTabListsTheBillsOnTheDeviceWhenTheServerCannotBeReached() throws Exception {
		newBill("TMS0001T2E", 1317);
		// The free port is closed again straight away, so nothing answers there.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		PreferenceUtils.setPrefString(app, "server_ip", "127.0.0.1:" + closed + "/mpos");
		Robolectric.buildActivity(TransferListActivity.class).setup();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);

		await("bill listed", () -> row(rows, "TMS0001T2E") > 0);
	}

	/**
	 * Box mode with is_print_notify_tag 1: after the box bill's upload a second question is
	 * answered and the bill is printed.
	 */
	@Test
	public void boxModeNewBillPrintsTheBillAfterConfirmWhenPrintingIsSetTo() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		PreferenceUtils.setPrefString(app, "is_open_boxbarcode_mode", "1");
		PreferenceUtils.setPrefInt(app, "is_print_notify_tag", 1);
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		TransferBean bill = newBill("TMS0001T6B", 1317);
		line("TMS0001T6B", "36", 2);
		// The line is put in box 1 as the box scanner would, so the box edit screen shows it.
		TransferDetailDtl boxed = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T6B").get(0);
		boxed.setBoxSeq(1);
		TransferDetailDtlDao.getInstance(app).update(boxed);
		Activity edit = Robolectric.buildActivity(AddInvoiceBoxActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		edit.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded", () -> TransferBeanDao.getInstance(app).getBillByNo("TMS0001T6B").isIsupLoad());
		// The second positive answer is to the print question that follows the upload.
		answer(BUTTON_POSITIVE);

		await("printed", () -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("TMS0001T6B"));
	}

	/**
	 * Both a bill to S0002 (ending D, type 1317) and one to store W002 (ending E, type 1319) carry
	 * order unit OU09; each must take goods of brand AU01 because the receiver also orders AU01
	 * under OU09.
	 */
	@Test
	public void scanTakesGoodsWhoseOrderUnitsAreAnyOfTheReceiversOrderUnitsForTheBrand() throws Exception {
		// the receiving shop and store also order Aurora under a second order unit, the one the bills carry
		DbManager.getInstance(app).getDao(ShopBrand.class).create(new Gson().fromJson(
				"{id: 9, shopNo: 'S0002', brandNo: 'AU01', orderUnitNo: 'OU09', orderUnitName: 'Aurora Outlet Unit'}", ShopBrand.class));
		DbManager.getInstance(app).getDao(StoreBrandOrder.class).create(new Gson().fromJson(
				"{id: 9, storeNo: 'W002', brandNo: 'AU01', orderUnitNo: 'OU09', orderUnitName: 'Aurora Outlet Unit'}", StoreBrandOrder.class));
		for (String no : new String[] {"TMS0001T5D", "TMS0001T5E"}) {
			// The bill type follows the last letter of the number: D gives 1317, E gives 1319.
			TransferBean bill = newBill(no, no.endsWith("D") ? 1317 : 1319);
			// The sender's order unit stays OU01 while the receiving order unit is set to OU09.
			bill.setOrderUnitNoFrom("OU01");
			bill.setOrderUnitNo("OU09");
			TransferBeanDao.getInstance(app).update(bill);
			Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class, new Intent().putExtra("TransferBean", bill)).setup().get();
			type(scanner, "6900100136");
			// The wait ends on either outcome, so a refusal fails the assertion below instead of
			// timing out.
			await("line or refusal", () -> qty(no, "36") == 1 || toast().contains("6900100136"));
			// The toast is the assertion message, so a refusal shows its text on failure.
			assertEquals(toast(), 1, qty(no, "36"));
		}
	}

	/**
	 * After an offline HF import of one tag, a code typed by hand is checked as usual: an unknown
	 * code gives barcodeNotExit.
	 */
	@Test
	public void aBarcodeTypedAfterAnHfImportIsCheckedAsTyped() throws Exception {
		Activity scanner = readTags("TMS0001R1B", 1,
				reader -> reader.tag("E004015000C3D402", HfReader.written("2501", HfReader.seedKey(2501), "AU1001BK36")));
		await("imported", () -> qty("TMS0001R1B", "36") == 1);
		// Lets the import's work finish before typing.
		settle();

		type(scanner, "0000000000");
		assertEquals(app.getString(R.string.barcodeNotExit, "0000000000"), toast());
	}

	@Test
	public void boxModeBillWithTheTmsLabelChosenPrintsOneLabelOnWifi() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		PreferenceUtils.setPrefString(app, "is_open_boxbarcode_mode", "1");
		PreferenceUtils.setPrefInt(app, "is_print_notify_tag", 2);
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.61");
		// Sets the active network to a connected WIFI network before the bill is confirmed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TransferBean bill = newBill("TMS0001T6C", 1317);
		line("TMS0001T6C", "36", 2);
		// The line is put in box 1 so the box edit screen can send it.
		TransferDetailDtl boxed = TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001T6C").get(0);
		boxed.setBoxSeq(1);
		TransferDetailDtlDao.getInstance(app).update(boxed);
		Activity edit = Robolectric.buildActivity(TransferBoxWaitActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
		await("lines", () -> ((ListView) edit.findViewById(R.id.lv)).getAdapter().getCount() == 1);
		edit.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		// Waits until the screen has closed and at least one DSCloseWifi command is in the file,
		// meaning at least one print job has ended.
		await("printed and closed", () -> edit.isFinishing() && jobs(printed, "DSCloseWifi") > 0);
		settle();

		String labels = new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8);
		// Exactly one DSLinkWifi means one print job was opened.
		assertEquals(labels, 1, jobs(printed, "DSLinkWifi"));
		assertTrue(labels, labels.contains("Dock 2"));
	}

	/** How often the printer was sent that command. */
	private static int jobs(File printed, String command) throws Exception {
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every
		// occurrence, one at the very end included: "aXbX" split at "X" gives "a", "b", "" and 3 −
		// 1 = 2.
		return new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).split(command, -1).length - 1;
	}

	/**
	 * For each of the two new-bill screens, a tag stored with importStatus 1 for the bill makes
	 * the back key ask first; the dialog shows and the screen stays open.
	 */
	@Test
	public void backOnANewBillWithUnsavedImportedTagsAsksFirst() throws Exception {
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 2);
		Class<?>[] screens = {AddInvoiceActivity.class, AddInvoiceBoxActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// The screen's index ends the bill number, so each pass uses its own bill and tag.
			TransferBean bill = newBill("TMS0001R3" + i, 1317);
			TransferRfidInfoDto tag = new TransferRfidInfoDto();
			tag.setOrderNo(bill.getBillNo());
			tag.setEpc("E004015000C3D402");
			tag.setImportStatus(1);
			TransferRfidDbManager.getInstance(app).getDao().create(tag);
			Activity edit = (Activity) Robolectric.buildActivity((Class<? extends Activity>) screens[i], new Intent().putExtra("transferBean", bill)).setup().get();
			// Both key-down and key-up are sent, as a real back press would send them.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The screen's simple name is the message, so a failure says which screen closed.
			assertFalse(screens[i].getSimpleName(), edit.isFinishing());
		}
	}

	/**
	 * Two tags per screen, one of them for goods that StoreRig.brandlessGoods stored without a
	 * brand; the import must not leave a database transaction open, so reading the first tag's
	 * import status must give 2 and not time out.
	 */
	@Test
	public void rfidImportStoppedByGoodsSentWithoutABrandLeavesTheDatabaseUsable() throws Exception {
		StoreRig.brandlessGoods(app); // goods the server sent without a brand, and its SKU
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 2);
		Class<?>[] screens = {TransferBarcodeActivity.class, TransferBoxBarcodeActivity.class};
		for (int i = 0; i < screens.length; i++) {
			String billNo = "TMS0001R5" + i;
			Activity scanner = (Activity) Robolectric.buildActivity((Class<? extends Activity>) screens[i],
					new Intent().putExtra("TransferBean", newBill(billNo, 1317))).setup().get();
			for (String code : new String[] {"6900100136", "6900300142"}) {
				TransferRfidInfoDto tag = new TransferRfidInfoDto(); // as the RFID screen stores a read tag
				tag.setOrderNo(billNo);
				// The EPC joins a fixed prefix, the screen's index and the code, so the tags of
				// the two screens never share an EPC.
				tag.setEpc("E280117000000" + i + code);
				tag.setParsedDetail(code);
				tag.setBrandNo("AU01");
				TransferRfidDbManager.getInstance(app).insertData(tag);
			}
			scanner.findViewById(R.id.rfidBtn).performClick();
			// The RFID screen is not built; its started intent is answered at once with RESULT_OK,
			// which starts the import on the scan screen.
			shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK, null);
			StoreRig.importEnded();

			String epc = "E280117000000" + i + "6900100136";
			try {
				// readOrRelease is given the detail table's raw dao along with the read; a
				// TimeoutException from it is turned into a failure naming the screen.
				assertEquals(screens[i].getSimpleName(), 2, (int) StoreRig.readOrRelease(() -> TransferRfidDbManager.getInstance(app).getDao()
						.queryForEq("epc", epc).get(0).getImportStatus(), TransferDetailDtlDao.getInstance(app).getRawDao()));
			} catch (TimeoutException hung) {
				throw new AssertionError(screens[i].getSimpleName() + " left the import's transaction open", hung);
			}
		}
	}

	/** Types a code into the scan screen's barcode field and presses Done. */
	private static void type(Activity scanner, String code) {
		// Only the text and the Done action are used, so the scan screen handles it as if the code
		// had been typed.
		EditText field = scanner.findViewById(R.id.barcodeEdtTxt);
		field.setText(code);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Whether the bill's row shows its box ticked. */
	private static boolean ticked(ListView rows, String billNo) {
		// Builds a fresh row view for the bill through the adapter, with no view to reuse, and
		// reads its checkbox.
		return ((CheckBox) rows.getAdapter().getView(row(rows, billNo), null, rows).findViewById(R.id.checkBox)).isChecked();
	}

	private static View TransferWaitFragementView() {
		// Reached through the fragment's getInstance each time it is needed rather than kept in a
		// field.
		return com.mibedor.bellepos.fragement.transfer.TransferWaitFragement.getInstance().getView();
	}

	/** The list position (header counted) of the bill's row, or -1. */
	public static int row(ListView rows, String billNo) {
		// Starts at 1 because position 0 is the header; rows that are not a TransferBean are
		// skipped.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof TransferBean && billNo.equals(((TransferBean) item).getBillNo())) return i;
		}
		// -1 means no row holds that bill.
		return -1;
	}


	/** The send-out quantity of the bill's line of that size (-1: no line). */
	private int qty(String billNo, String sizeNo) {
		// Returns the first line of that size; -1 keeps a missing line apart from a line with
		// quantity 0.
		for (TransferDetailDtl d : TransferDetailDtlDao.getInstance(app).queryByBillNo(billNo)) {
			if (d.getSizeNo().equals(sizeNo)) return d.getSendOutQty();
		}
		return -1;
	}

	/**
	 * 21 pending bills, Q21 the newest; after loading more brings Q01 as well, a search for "Q21"
	 * must list Q21 and not Q20.
	 */
	@Test
	public void aSearchAfterMorePendingBillsWereLoadedListsTheFirstBillsThatMatch() throws Exception {
		for (int i = 1; i <= 21; i++) {
			// %02d gives TMS0001Q01 to TMS0001Q21, so each number sorts and searches as two
			// digits.
			TransferBean bill = newBill(String.format("TMS0001Q%02d", i), 1317);
			// Each bill is i seconds later than newBill made it, so Q21 is the newest and Q01 the
			// oldest.
			bill.setCreateTime(bill.getCreateTime() + i * 1000L);
			TransferBeanDao.getInstance(app).update(bill);
		}
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);
		await("first page", () -> row(rows, "TMS0001Q21") > 0);
		settle();
		// Q01 is not on the first page, so it only appears after tapping the load-more footer.
		loadMore(rows);
		await("second page", () -> row(rows, "TMS0001Q01") > 0);

		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("Q21");
		try {
			// The key must list Q21 alone, not the many bills already loaded.
			await("found by key", () -> row(rows, "TMS0001Q21") > 0 && row(rows, "TMS0001Q20") == -1);
		} finally {
			settle();
			for (int i = 1; i <= 21; i++) { // the newest bills would fill the first page of the tests after this one
				TransferBeanDao.getInstance(app).delete(TransferBeanDao.getInstance(app).getBillByNo(String.format("TMS0001Q%02d", i)));
			}
		}
	}

	/**
	 * After a search for "K1", a new bill K1C and a reload must show K1C while K2B stays filtered
	 * out, so the key survives the reload.
	 */
	@Test
	public void aSearchedPendingTabKeepsItsKeyWhenItReloads() throws Exception {
		newBill("TMS0001K1A", 1317);
		newBill("TMS0001K2B", 1317);
		ActivityController<TransferListActivity> controller = Robolectric.buildActivity(TransferListActivity.class).setup();
		ListView rows = TransferWaitFragementView().findViewById(R.id.lv);
		await("listed", () -> row(rows, "TMS0001K2B") > 0);
		settle();
		((SearchTitleBarView) controller.get().findViewById(R.id.titleView)).setSearchText("K1");
		await("found by key", () -> row(rows, "TMS0001K2B") == -1 && row(rows, "TMS0001K1A") > 0);

		newBill("TMS0001K1C", 1317);
		// Pausing and resuming reloads the pending tab.
		controller.pause().resume();
		await("reloaded", () -> row(rows, "TMS0001K1C") > 0);
		settle();
		// K2B stays absent after the reload, with the key still applied.
		assertEquals(-1, row(rows, "TMS0001K2B"));
	}

	/**
	 * 21 online bills TOM0001 to TOM0021; a load-more made with no network brings nothing, and the
	 * next load-more after the network returns must bring TOM0021.
	 */
	@Test
	public void onlineBillsOfAPageThatFailedToLoadComeWhenLoadingMoreAgain() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 21; i++) {
			// %04d makes the numbers TOM0001 to TOM0021, all matching the "TOM" key.
			server.add("transfers", json("{billNo: 'TOM" + String.format("%04d", i) + "', billType: 1317, shopNoFrom: 'S0001', shopNo: 'S0002',"
					+ " status: 1, handoverStatus: 0, sendOutQtys: 1, sendOutDate: " + now + "}"));
		}
		Activity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		ListView rows = TransferOnLineFragement.getInstance().getView().findViewById(R.id.lv);
		// Waits until the tab's first loads are done before typing the key.
		await("tab loaded", StoreRig::httpQuiet);
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("TOM");
		await("first page", () -> httpQuiet() && row(rows, "TOM0020") > 0);
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back after the offline try.
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network means no connection for the next load-more.
		shadowOf(network).setActiveNetworkInfo(null);
		loadMore(rows); // no network: the page does not come
		shadowOf(network).setActiveNetworkInfo(online);

		loadMore(rows);
		try {
			await("second page", () -> row(rows, "TOM0021") > 0);
		} finally {
			server.coll("transfers").removeIf(o -> o.get("billNo").getAsString().startsWith("TOM")); // would fill the online pages of later tests
		}
	}

	/** Taps the list's load-more footer. */
	private static void loadMore(ListView rows) {
		// The last adapter position is the load-more footer; its view is built and clicked.
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
	}

	/**
	 * A sent bill with 13 lines, sizes 30 to 42, is printed vertically on printer A with each of
	 * printAModel 0, 1 and 2; every model must still print the total text the test looks for.
	 */
	@Test
	public void verticalDetailPrintOfThirteenLinesStillPrintsTheTotal() throws Exception {
		File printed = File.createTempFile("printer", ".txt");
		System.setProperty("stub.printer.file", printed.getPath());
		PreferenceUtils.setPrefString(app, "printA", "192.168.1.62");
		TransferBean bill = newBill("TMS0001V13", 1317);
		bill.setStatus(1);
		bill.setIsupLoad(true);
		bill.setSendOutQtys(13);
		TransferBeanDao.getInstance(app).update(bill);
		// Sizes 30 up to but not including 43 give 13 lines of quantity 1, matching
		// setSendOutQtys(13).
		for (int size = 30; size < 43; size++) {
			line("TMS0001V13", String.valueOf(size), 1);
		}
		// Names are filled in on every line, since line leaves item, brand and color names unset.
		for (TransferDetailDtl d : TransferDetailDtlDao.getInstance(app).queryByBillNo("TMS0001V13")) {
			d.setItemName("Aurora Runner");
			d.setBrandName("Aurora");
			d.setColorName("Black");
			TransferDetailDtlDao.getInstance(app).update(d);
		}

		for (int model = 0; model <= 2; model++) {
			// The printer file is emptied before each model, so each check sees only that model's
			// output.
			Files.write(printed.toPath(), new byte[0]);
			PreferenceUtils.setPrefInt(app, "printAModel", model);
			Activity detail = Robolectric.buildActivity(TransferAlreadyActivity.class, new Intent().putExtra("transferBean", bill)).setup().get();
			detail.findViewById(R.id.stampbtn_detail_vertical).performClick();
			answer(BUTTON_POSITIVE);
			await("total printed by model " + model, () -> new String(Files.readAllBytes(printed.toPath()), StandardCharsets.UTF_8).contains("合计"));
			settle();
		}
	}

	/**
	 * A bill with a zero line and a line of 3 is sent through SyncTransferBoxData directly; the
	 * upload must carry pageFlag "12".
	 */
	@Test
	public void boxUploadOfANewBillWithAZeroQuantityLineGoesAsItsOnlyPage() throws Exception {
		TransferBean bill = newBill("TMS0001B9A", 1317);
		bill.setStatus(1);
		bill.setSendOutQtys(3);
		TransferBeanDao.getInstance(app).update(bill);
		line("TMS0001B9A", "36", 0);
		line("TMS0001B9A", "37", 3);

		// Calls the upload for this one bill directly, with no screen.
		new SyncTransferBoxData(app, new SyncDataCallback() { }).upBillWaitTransferDetail("TMS0001B9A");
		await("upload", () -> upload("transferUploads", "TMS0001B9A") != null);

		assertEquals("12", upload("transferUploads", "TMS0001B9A").get("pageFlag").getAsString());
	}

	/**
	 * Two bills sent at once through the HTTPS box upload must each be marked uploaded, with their
	 * line's upload marker set to 1.
	 */
	@Test
	public void httpsBoxUploadOfTwoBillsMarksTheLinesOfEachAsUploaded() throws Exception {
		StoreRig.https(app, server);
		String[] bills = {"TMS0001B9B", "TMS0001B9C"};
		for (String no : bills) {
			TransferBean bill = newBill(no, 1317);
			bill.setStatus(1);
			bill.setSendOutQtys(2);
			TransferBeanDao.getInstance(app).update(bill);
			line(no, "36", 2);
		}
		// One count, released by the task queued below.
		CountDownLatch built = new CountDownLatch(1);

		// With no bill number, upBillWaitTransferDetail sends the bills waiting on the device,
		// here the two just made.
		new SyncTransferBoxDataHttps(app, new SyncDataCallback() { }).upBillWaitTransferDetail();
		ThreadUtils.getInstance().excuteSingleThread(built::countDown); // runs once both requests are built
		// Fails the test if the queued task has not run within 30 seconds.
		assertTrue(built.await(30, TimeUnit.SECONDS));
		await("uploads", () -> TransferBeanDao.getInstance(app).getBillByNo(bills[0]).isIsupLoad()
				&& TransferBeanDao.getInstance(app).getBillByNo(bills[1]).isIsupLoad());

		for (String no : bills) {
			assertEquals(no, 1, TransferDetailDtlDao.getInstance(app).queryByBillNo(no).get(0).getTransferUpload());
		}
	}

	/**
	 * The reader screen starts a Bluetooth search; with no reader found it must show bleSearchFail
	 * after six seconds and leave no LE scan callback registered.
	 */
	@Test
	public void theHfReaderScreenStopsItsBluetoothSearchWhenNoReaderIsFound() throws Exception {
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 2);
		HfReader.switchOn();
		Activity scanner = Robolectric.buildActivity(TransferBarcodeActivity.class,
				new Intent().putExtra("TransferBean", newBill("TMS0001R4A", 1317))).setup().get();
		scanner.findViewById(R.id.rfidBtn).performClick();
		// The reader screen is built here, and its key update is awaited as in readTags.
		start(scanner, PRFIDActivity.class);
		await("key update", () -> toast().equals(app.getString(R.string.keySuccess)) || toast().equals(app.getString(R.string.keyFail)));
		// Runs the main looper's tasks due in the next six seconds, so the search ends without a
		// reader.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));

		assertEquals(app.getString(R.string.bleSearchFail), toast());
		android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// An empty callback list means the screen stopped its LE scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}
