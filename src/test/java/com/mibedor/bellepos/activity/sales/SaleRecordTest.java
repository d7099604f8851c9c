/*
 * Drives the sale record, stamp and web screens under Robolectric against a stub server. The tests
 * check that paid offline orders are uploaded and flagged, that suspended orders can be reopened
 * and paid or voided, and that receipts reprint. The server is seeded once per class with
 * SaleSteps.masterData. Before each test the app logs in, downloads prices and pay ways, and
 * routes print output to a fresh temp file that printed() polls. Orders come from
 * SaleSteps.sellAndPay or suspend. Results are read back as confirm flags from the local database
 * and as documents in the server's saleOrders collection. Most checks wait with StoreRig.await
 * because lists load and uploads finish asynchronously.
 */
package com.mibedor.bellepos.activity.sales;

import static com.mibedor.bellepos.activity.sales.SaleSteps.sellAndPay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.sales.SaleRecordLeftFragment;
import com.mibedor.bellepos.fragement.sales.SaleRecordRightFragment;
import com.mibedor.bellepos.fragement.sales.SaleStampLeftFragment;
import com.mibedor.bellepos.fragement.sales.SaleStampRightFragment;
import com.mibedor.bellepos.util.sync.SyncSaleOrderData;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.view.webview.WebActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.PrintSink;
import stubs.server.Server;

/** Offline sale records (upload, reopen, void) and receipt reprints of offline and web sales. */
@RunWith(RobolectricTestRunner.class)
public class SaleRecordTest {

	/**
	 * Started once for the whole class, so orders posted by one test stay on it for later tests.
	 * For that reason each test looks up its own order number instead of counting documents.
	 */
	private static Server server;
	private Context app;
	/**
	 * A new temp file per test, so printed() only sees text printed during this test.
	 */
	private File printer;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
		// Adds two priced barcodes and two pay ways; download() in setUp asserts that exactly two
		// of each reach the local tables.
		SaleSteps.masterData(server);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StoreRig.login(app, server);
		SaleSteps.download(app);
		PreferenceUtils.setPrefString(app, "printA", "192.168.1.60");
		printer = File.createTempFile("printer", ".txt");
		// Set only after the file exists, and cleared again in tearDown, so print output lands in
		// this test's file.
		System.setProperty(PrintSink.FILE_PROPERTY, printer.getPath());
	}

	@After
	public void tearDown() throws Exception {
		StoreRig.settle();
		System.clearProperty(PrintSink.FILE_PROPERTY);
		printer.delete();
	}

	@Test
	public void uploadSendsEveryPaidOrderAndMarksItUploaded() throws Exception {
		// The two barcodes give two separate orders. Barcode 6900100136 carries item code AU1001
		// in the master data, which the later check on orderDtlsStr relies on.
		String first = sellAndPay("6900100136");
		String second = sellAndPay("6900200140");

		upload();

		// Both flags must reach CONFIRM_YES_UPLOAD before the server documents are read, because
		// the upload runs off the click.
		StoreRig.await(() -> flag(first) == OcOrderMainDto.CONFIRM_YES_UPLOAD && flag(second) == OcOrderMainDto.CONFIRM_YES_UPLOAD);
		JsonObject sent = uploaded(first);
		assertEquals("S0001", sent.get("shopNo").getAsString());
		assertEquals("demo", sent.get("uploadUser").getAsString());
		// Details and pay ways travel as serialized strings, so substring checks for the item code
		// and the cash pay way's name are enough.
		assertTrue(sent.get("orderDtlsStr").getAsString().contains("AU1001"));
		assertTrue(sent.get("orderPaywayListstr").getAsString().contains("现金"));
		assertNotNull(uploaded(second));
	}

	@Test
	public void withHttpsChosenThePaidOrderIsUploadedOverHttps() throws Exception {
		String orderNo = sellAndPay("6900100136");
		StoreRig.https(app, server);
		// The private static field holding the uploader is reached by reflection. It is cleared
		// after StoreRig.https, so the next upload builds a new uploader under the changed
		// preferences.
		Field single = SyncSaleOrderData.class.getDeclaredField("syncSaleOrderData");
		single.setAccessible(true);
		single.set(null, null); // the uploader is a singleton: drop one an earlier test made with that test's preferences

		upload();

		StoreRig.await(() -> flag(orderNo) == OcOrderMainDto.CONFIRM_YES_UPLOAD);
		assertTrue(uploaded(orderNo).get("orderDtlsStr").getAsString().contains("AU1001"));
	}

	@Test
	public void refusedUploadKeepsTheOrderToSendAgain() throws Exception {
		String orderNo = sellAndPay("6900200140");
		// Swaps in an expired token so the server refuses the upload. The order must then stay at
		// CONFIRM_YES and be absent from saleOrders.
		AsyncHttpUtil.setHeader("Authorization", "Bearer_expired");

		upload();

		// String.valueOf turns a missing toast into the text "null", so the wait keeps polling
		// instead of throwing.
		StoreRig.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("上传失败"));
		assertEquals(OcOrderMainDto.CONFIRM_YES.intValue(), flag(orderNo));
		assertNull(uploaded(orderNo));
	}

	@Test
	public void unfinishedOrderIsReopenedFromTheRecordsAndPaid() throws Exception {
		// The suspended order holds 6900200140 at 359.00 with flag CONFIRM_NOT.
		String orderNo = suspend("6900200140");
		SaleRecordActivity records = Robolectric.buildActivity(SaleRecordActivity.class).setup().get();
		ListView list = SaleRecordLeftFragment.getInstance().getView().findViewById(R.id.listview);
		StoreRig.await(() -> row(list, orderNo) >= 0);

		// The click starts SaleOrderActivity; that started intent is fed straight into a new
		// activity to reopen the order.
		list.performItemClick(null, row(list, orderNo), 0);
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		// The reopened screen first shows the suspended 359.00. Scanning 6900100136 at 199.00 then
		// makes 558.00 and two detail rows, as asserted below.
		StoreRig.await(() -> "￥359.00".equals(((TextView) order.findViewById(R.id.money)).getText().toString()));
		SaleSteps.scan(order, "6900100136");

		// checkout reads the number from the collect intent, so equality proves the reopened order
		// itself was paid rather than a new one.
		assertEquals(orderNo, SaleSteps.checkout(order));
		OcOrderMainDto main = SaleSteps.main(app, orderNo);
		assertEquals(OcOrderMainDto.CONFIRM_YES.intValue(), main.getConfirmFlag());
		assertEquals(0, new BigDecimal("558.00").compareTo(main.getAllAmount()));
		assertEquals(2, DbManager.getInstance(app).getDao(OcOrderDtlDto.class).queryForEq("orderNo", orderNo).size());
	}

	@Test
	public void unfinishedOrderIsVoided() throws Exception {
		String orderNo = suspend("6900200140");
		assertEquals(OcOrderMainDto.CONFIRM_NOT.intValue(), flag(orderNo));
		Robolectric.buildActivity(SaleRecordActivity.class).setup();
		SaleRecordLeftFragment left = SaleRecordLeftFragment.getInstance();
		ListView list = left.getView().findViewById(R.id.listview);
		StoreRig.await(() -> row(list, orderNo) >= 0);

		// Ticks the order's checkbox through the adapter's view for its position. Cancel then asks
		// for confirmation, which is answered positively.
		list.getAdapter().getView(row(list, orderNo), null, list).findViewById(R.id.checkBox).performClick();
		left.getView().findViewById(R.id.cancelBtn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		// The flag is checked at once, without a wait, while removal from the list is awaited.
		assertEquals(OcOrderMainDto.CONFIRM_CANCEL.intValue(), flag(orderNo));
		StoreRig.await(() -> row(list, orderNo) < 0);
	}

	@Test
	public void offlineRecordReceiptIsReprinted() throws Exception {
		String orderNo = sellAndPay("6900100136");
		SaleStampActivity stamps = Robolectric.buildActivity(SaleStampActivity.class).setup().get();
		((ViewPager) stamps.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView list = SaleStampRightFragment.getInstance().getView().findViewById(R.id.listview);
		StoreRig.await(() -> row(list, orderNo) >= 0);

		list.performItemClick(null, row(list, orderNo), 0);
		Intent detail = shadowOf(stamps).getNextStartedActivity();
		// The detail intent must carry printFlag "print" for the detail screen to offer printing.
		assertEquals("print", detail.getStringExtra("printFlag"));
		SaleRecordDetailActivity screen = Robolectric.buildActivity(SaleRecordDetailActivity.class, detail).setup().get();
		// 199 is the sale price of 6900100136, so the total shows once the detail has loaded.
		StoreRig.await(() -> ((TextView) screen.findViewById(R.id.allAmount)).getText().toString().contains("199"));
		screen.findViewById(R.id.printSaleList).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		printed(orderNo, "AU1001");
	}

	@Test
	public void afterTheScreenIsRecreatedASearchFiltersTheShownRecords() throws Exception {
		String first = sellAndPay("6900100136");
		String second = sellAndPay("6900200140");
		// The screen is recreated only after switching to page 1 and idling. The fragment instance
		// is then fetched after recreation, so the search acts on the rebuilt list.
		ActivityController<SaleStampActivity> stamps = Robolectric.buildActivity(SaleStampActivity.class).setup();
		((ViewPager) stamps.get().findViewById(R.id.viewpager)).setCurrentItem(1);
		StoreRig.idle();
		stamps.recreate();
		ListView list = SaleStampRightFragment.getInstance().getView().findViewById(R.id.listview);
		StoreRig.await(() -> row(list, first) >= 0 && row(list, second) >= 0);

		((SearchTitleBarView) stamps.get().findViewById(R.id.titleView)).setSearchText(second);
		StoreRig.await(() -> row(list, first) < 0 && row(list, second) >= 0);
	}

	@Test
	public void webSaleTicketIsReprintedFromTheOnlineRecords() throws Exception {
		PreferenceUtils.setPrefInt(app, "is_auto_print_sale_ticket_pda", 1);
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("web_url", "http://127.0.0.1/mpos/mobile_pos/sales/order")).setup().get();
		ViewGroup root = web.findViewById(R.id.rootview);
		BLJavaScriptInterfaceObj bridge = (BLJavaScriptInterfaceObj) shadowOf((WebView) root.getChildAt(root.getChildCount() - 1))
				.getJavascriptInterface("js2java");
		// nanoTime modulo 100000 gives 0 to 99999, so the number is WS plus up to five digits,
		// unlikely to clash with other tests on the shared server.
		String orderNo = "WS" + System.nanoTime() % 100000;
		// The payload is written with single quotes, and replace turns them into double quotes to
		// form valid JSON for the bridge's printSaleList.
		bridge.printSaleList(("{'orders':[{'orderNo':'" + orderNo + "','qty':1,'createTime':'2024-05-01 10:00:00','payTime':'2024-05-01 10:01:00',"
				+ "'remainAmount':0,'allAmount':199,'amount':199,'outDate':'2024-05-01','shopName':'Demo Shop','orderDtls':[{'itemCode':'AU1001',"
				+ "'itemName':'Aurora Runner','sizeNo':'36','tagPrice':299,'settlePrice':199,'qty':1,'amount':199}],"
				+ "'orderPaywayList':[{'payName':'现金','amount':199}]}],'customerCards':'[]'}").replace('\'', '"'), 0);
		SaleStampActivity stamps = Robolectric.buildActivity(SaleStampActivity.class).setup().get();
		ListView list = SaleStampLeftFragment.getInstance().getView().findViewById(R.id.listview);
		// ticketRow must be above 0 here, not merely non-negative.
		StoreRig.await(() -> ticketRow(list, orderNo) > 0);

		list.performItemClick(null, ticketRow(list, orderNo), 0);
		// The started intent opens SaleLocalOnlinePrintActivity. Its print button is pressed with
		// no dialog answered before printed() checks the file.
		Robolectric.buildActivity(SaleLocalOnlinePrintActivity.class, shadowOf(stamps).getNextStartedActivity()).setup().get()
				.findViewById(R.id.printSaleList).performClick();

		printed(orderNo, "AU1001");
	}

	/** Presses upload on the "all" records tab. */
	private static void upload() {
		SaleRecordActivity records = Robolectric.buildActivity(SaleRecordActivity.class).setup().get();
		((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Idling the main looper lets the pager attach the right fragment before its upload button
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		SaleRecordRightFragment.getInstance().getView().findViewById(R.id.uploadBtn).performClick();
	}

	/** Suspends a new order of the goods; its number. */
	private String suspend(String barcode) throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		SaleSteps.scan(order, barcode);
		// gqBtn suspends the order. newestOrderNo then takes the row with the highest id, so no
		// other order may be created in between.
		order.findViewById(R.id.gqBtn).performClick();
		return SaleSteps.newestOrderNo(app);
	}

	/**
	 * Rereads the whole file as UTF-8 on each poll and succeeds only when every given part is
	 * present; with no parts it succeeds at once.
	 */
	private void printed(String... parts) throws Exception {
		StoreRig.await(() -> {
			String text = new String(Files.readAllBytes(printer.toPath()), StandardCharsets.UTF_8);
			for (String part : parts) {
				if (!text.contains(part)) {
					return false;
				}
			}
			return true;
		});
	}

	private int flag(String orderNo) throws Exception {
		// Throws if the order has no main row, since main() returns null then.
		return SaleSteps.main(app, orderNo).getConfirmFlag();
	}

	private static JsonObject uploaded(String orderNo) {
		// Returns the first server document with that order number, or null so callers can assert
		// that nothing was sent.
		return server.coll("saleOrders").stream().filter(o -> orderNo.equals(o.get("orderNo").getAsString())).findFirst().orElse(null);
	}

	private static int row(ListView list, String orderNo) {
		// Matches OcOrderMainDto items by order number, giving a position or a negative value when
		// the order is absent.
		return StoreRig.row(list, o -> o instanceof OcOrderMainDto && orderNo.equals(((OcOrderMainDto) o).getOrderNo()));
	}

	private static int ticketRow(ListView list, String orderNo) {
		// The online ticket list holds SalePrintDto items, not order mains, so it needs its own
		// matcher.
		return StoreRig.row(list, o -> o instanceof SalePrintDto && orderNo.equals(((SalePrintDto) o).getOrderNo()));
	}

	@Test
	public void anOrderWithAZeroTagPriceLineIsUploaded() throws Exception {
		String orderNo = sellAndPay("6900100136");
		Dao<OcOrderDtlDto, ?> dtls = DbManager.getInstance(app).getDao(OcOrderDtlDto.class);
		for (OcOrderDtlDto dtl : dtls.queryForEq("orderNo", orderNo)) {
			// Every local detail line of the order gets a zero tag price before upload. The order
			// must still reach CONFIRM_YES_UPLOAD with its lines sent.
			dtl.setTagPrice(BigDecimal.ZERO);
			dtls.update(dtl);
		}

		upload();

		StoreRig.await(() -> flag(orderNo) == OcOrderMainDto.CONFIRM_YES_UPLOAD);
		assertTrue(uploaded(orderNo).get("orderDtlsStr").getAsString().contains("AU1001"));
	}
}
