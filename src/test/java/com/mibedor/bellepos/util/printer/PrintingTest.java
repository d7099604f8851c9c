/*
 * Robolectric tests of printing paths, from an activity, the web bridge or a printer utility
 * through to the printer calls. The printer calls are written as text to a temporary file named by
 * the PrintSink.FILE_PROPERTY system property. awaitInOrder runs the main looper and rereads that
 * file until the expected fragments appear in order, giving background print work up to 10 s.
 * Tests that print several times empty the file before each round, so only that round's output is
 * matched. Preferences choose the printer model and address, and bondPrinter sets up one bonded
 * Bluetooth printer for the Bluetooth paths.
 */
package com.mibedor.bellepos.util.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.SetPrintIpActivity;
import com.mibedor.bellepos.activity.transfer.TransferAlreadyActivity;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.db.DbHelper;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.DasBTPrinterUtil;
import com.mibedor.bellepos.util.PTKBluetoothPrinterUtil;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.view.webview.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import standin.PrintSink;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

	/**
	 * The temporary file that receives printer output; it is created for each test and deleted in
	 * tearDown.
	 */
	private File out;

	@Before
	public void setUp() throws Exception {
		// Printing paths store rows such as sale tickets, so the database folder must exist.
		new File(DbHelper.DB_DIR).mkdirs();
		out = File.createTempFile("printer", ".txt");
		// Printer output goes to the file named by this property, which awaitInOrder reads.
		System.setProperty(PrintSink.FILE_PROPERTY, out.getPath());
	}

	@After
	public void tearDown() throws Exception {
		StoreRig.settle();
		// The property is cleared and the file deleted so the next test starts with a new file.
		System.clearProperty(PrintSink.FILE_PROPERTY);
		out.delete();
	}

	@Test
	public void docTestPageReachesEachWifiPrinterModel() throws Exception {
		// The expected link call for spinner models 0, 1 and 2 in turn: the first adds port 9100
		// to the address, and the others pass the bare address.
		String[] linkCalls = {"SmartPrint DSLinkWifi 192.168.1.50:9100", "PTKSmartPrint DSLinkWifi 192.168.1.50",
				"ZebraSmartPrint setTcpAddress 192.168.1.50"};
		for (int model = 0; model <= 2; model++) {
			// Empties the file so the match sees only this model's run.
			Files.write(out.toPath(), new byte[0]);
			SetPrintIpActivity activity = Robolectric.buildActivity(SetPrintIpActivity.class).setup().get();
			((EditText) activity.findViewById(R.id.printA)).setText("192.168.1.50");
			((Spinner) activity.findViewById(R.id.print_doc_choice)).setSelection(model);

			activity.findViewById(R.id.printA_btn).performClick();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			// The test page is sent only after the positive button of the confirm dialog is
			// clicked.
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			// The link, the header text, the address line, PrintText 3 and the closing of the link
			// must appear in this order.
			awaitInOrder(linkCalls[model], "移动POS", "打印机IP地址：192.168.1.50", " PrintText 3 ", "DSCloseWifi");
			// Printing the test page also saves the chosen model under printAModel.
			assertEquals(model, PreferenceUtils.getPrefInt(activity, "printAModel", -1));
		}
	}

	@Test
	public void webSaleTicketIsStoredAndPrintedOnTheDocumentPrinter() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// printA with printAModel 0 gives the same link call as model 0 in the test-page case,
		// with port 9100 added.
		PreferenceUtils.setPrefString(app, "printA", "192.168.1.60");
		PreferenceUtils.setPrefInt(app, "printAModel", 0);
		PreferenceUtils.setPrefInt(app, "is_auto_print_sale_ticket_pda", 0);
		WebActivity activity = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("web_url", "http://127.0.0.1/mpos/mobile_pos/sales/order")).setup().get();
		ViewGroup root = activity.findViewById(R.id.rootview);
		WebView webView = (WebView) root.getChildAt(root.getChildCount() - 1);
		// The page's JavaScript reaches Java through the interface registered as js2java, which is
		// called here directly.
		BLJavaScriptInterfaceObj bridge = (BLJavaScriptInterfaceObj) shadowOf(webView).getJavascriptInterface("js2java");

		// One order with a single line, item C9001 at 199, paid in cash.
		bridge.printSaleList("{\"orders\":[{\"orderNo\":\"WS0001\",\"qty\":1,\"createTime\":\"2024-05-01 10:00:00\","
				+ "\"payTime\":\"2024-05-01 10:01:00\",\"remainAmount\":0,\"allAmount\":199,\"amount\":199,"
				+ "\"outDate\":\"2024-05-01\",\"shopName\":\"Demo Shop\",\"assistantName\":\"Li Na\","
				+ "\"orderDtls\":[{\"itemCode\":\"C9001\",\"itemName\":\"Runner\",\"colorNo\":\"BK\",\"sizeNo\":\"230\","
				+ "\"brandNo\":\"BL\",\"tagPrice\":199,\"settlePrice\":199,\"qty\":1,\"amount\":199}],"
				+ "\"orderPaywayList\":[{\"payName\":\"Cash\",\"amount\":199}]}],\"customerCards\":\"[]\"}", 0);

		awaitInOrder("SmartPrint DSLinkWifi 192.168.1.60:9100", "C9001", "合计", " PrintText 3 ");
		// Printing also stores the ticket, which is found by its orderNo.
		assertEquals(1, DbManager.getInstance(app).getDao(SalePrintDto.class).queryForEq("orderNo", "WS0001").size());
	}

	@Test
	public void ptkBluetoothLabelOfASentTransferPrintsTheLogo() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Label model 4 with the device name PTK; the bonded printer's name, PTK-2, contains that
		// name.
		PreferenceUtils.setPrefInt(app, "printBModel", 4);
		PreferenceUtils.setPrefString(app, "printBluetoothDeviceName", "PTK");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:19:0E:00:00:01");
		shadowOf(printer).setName("PTK-2");
		Parcel imaging = Parcel.obtain();
		// BluetoothClass is built through its Parcelable CREATOR from an int holding IMAGING with
		// 0x80 set. Rewinding to position 0 lets createFromParcel read the int just written.
		imaging.writeInt(BluetoothClass.Device.Major.IMAGING | 0x80);
		imaging.setDataPosition(0);
		shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(imaging));
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		TransferBean bill = new TransferBean();
		bill.setBillNo("TMS0001P1A");
		bill.setBillType(1317);
		bill.setShopNoFrom("S0001");
		bill.setShopNo("S0002");
		TransferAlreadyActivity detail = Robolectric.buildActivity(TransferAlreadyActivity.class,
				new Intent().putExtra("transferBean", bill)).setup().get();

		// No confirm dialog is clicked here, unlike the Zebra test; the click alone must lead to
		// printing.
		detail.findViewById(R.id.stampBtn).performClick();

		// Expected in order: connect, the logo drawn as a bitmap, the bill number, then print.
		awaitInOrder("zpBluetoothPrinter connect 00:19:0E:00:00:01", "zpBluetoothPrinter drawGraphic 8 10 0 0 bitmap",
				"TMS0001P1A", "zpBluetoothPrinter print 0 0");
	}

	@Test
	public void zebraBoxLabelsOfASentTransferGetAPageAsLongAsTheLabel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefInt(app, "printBModel", 2);
		PreferenceUtils.setPrefString(app, "printB", "192.168.1.70");
		PreferenceUtils.setPrefInt(app, "transfer_print_tag", 3);
		TransferDetailDtl box = new TransferDetailDtl();
		box.setId("TMS0001P3A-1");
		box.setBillNo("TMS0001P3A");
		box.setBoxNo("BX0001");
		box.setSendOutQty(2);
		// The box row is stored before the activity opens, so the labels have box BX0001 with a
		// sent quantity of 2.
		TransferDetailDtlDao.getInstance(app).createOrUpdate(box);
		TransferAlreadyActivity detail = Robolectric.buildActivity(TransferAlreadyActivity.class,
				new Intent().putExtra("transferBean", bill("TMS0001P3A"))).setup().get();
		// Page choice 1 is the box label, drawn down to 57 mm; 0 is the sample, down to 44 mm.
		int[] bottomMm = {44, 57};
		// Runs choice 1, then choice 0, each with an emptied file and a confirmed dialog.
		for (int choice = 1; choice >= 0; choice--) {
			Files.write(out.toPath(), new byte[0]);
			PreferenceUtils.setPrefInt(app, "Stamp_Page_Choice", choice);
			detail.findViewById(R.id.stampBtn).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			awaitInOrder("ZebraSmartPrint setTcpAddress 192.168.1.70", "ZebraSmartPrint SetPageLength ", "BX0001", "DSCloseWifi");
			String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			// Takes the first whitespace-delimited token after SetPageLength as inches. For
			// example, 2.3 inches is 2.3 × 25.4 = 58.42 mm, which passes both the 57 mm box label
			// and the 44 mm sample.
			double inches = Double.parseDouble(text.split("ZebraSmartPrint SetPageLength ")[1].split("\\s")[0]);
			assertTrue(text, inches * 25.4 >= bottomMm[choice]);
		}
	}

	@Test
	public void webSaleTicketKeepsADiscountWhoseDecimalsStartWithZero() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "printA", "192.168.1.60");
		PreferenceUtils.setPrefInt(app, "is_auto_print_sale_ticket_pda", 0);
		// With is_ticket_display_discount at 0, the ticket is expected to show 50.05%. That is
		// 99.6 / 199 = 0.500502… as a percent with two decimals, the first of which is 0.
		PreferenceUtils.setPrefInt(app, "is_ticket_display_discount", 0);
		for (int model = 0; model <= 2; model++) {
			Files.write(out.toPath(), new byte[0]);
			PreferenceUtils.setPrefInt(app, "printAModel", model);
			WebActivity activity = Robolectric.buildActivity(WebActivity.class,
					new Intent().putExtra("web_url", "http://127.0.0.1/mpos/mobile_pos/sales/order")).setup().get();
			ViewGroup root = activity.findViewById(R.id.rootview);
			WebView webView = (WebView) root.getChildAt(root.getChildCount() - 1);
			BLJavaScriptInterfaceObj bridge = (BLJavaScriptInterfaceObj) shadowOf(webView).getJavascriptInterface("js2java");

			// Order numbers WS0100 to WS0102 give each model's round its own stored ticket.
			bridge.printSaleList("{\"orders\":[{\"orderNo\":\"WS010" + model + "\",\"qty\":1,\"createTime\":\"2024-05-01 10:00:00\","
					+ "\"payTime\":\"2024-05-01 10:01:00\",\"remainAmount\":0,\"allAmount\":99.6,\"amount\":99.6,"
					+ "\"outDate\":\"2024-05-01\",\"shopName\":\"Demo Shop\",\"assistantName\":\"Li Na\","
					+ "\"orderDtls\":[{\"itemCode\":\"C9001\",\"itemName\":\"Runner\",\"colorNo\":\"BK\",\"sizeNo\":\"230\","
					+ "\"brandNo\":\"BL\",\"tagPrice\":199,\"settlePrice\":99.6,\"qty\":1,\"amount\":99.6}],"
					+ "\"orderPaywayList\":[{\"payName\":\"Cash\",\"amount\":99.6}]}],\"customerCards\":\"[]\"}", 0);

			// Only the address is matched for the link, since each model's link call has a
			// different form.
			awaitInOrder("192.168.1.60", "C9001", "50.05%", " PrintText 3 ");
			StoreRig.settle();
		}
	}

	@Test
	public void ptkBluetoothTestPageLeavesNoWorkerThreadBehind() throws Exception {
		// Spinner choice 4 prints the test page over Bluetooth, so no IP is entered.
		bondPrinter("00:19:0E:00:00:02", "EXP342-1");
		SetPrintIpActivity activity = Robolectric.buildActivity(SetPrintIpActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.print_doc_choice)).setSelection(4);

		activity.findViewById(R.id.printA_btn).performClick();

		awaitInOrder("zpBluetoothPrinter connect 00:19:0E:00:00:02", "打印测试页", "zpBluetoothPrinter disconnect");
		long end = System.currentTimeMillis() + 5000;
		// Any live thread with a frame from SetPrintIpActivity counts as the test page's worker;
		// it gets 5 s after the disconnect to end.
		while (testWorkerAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("the test page's worker thread is still alive", !testWorkerAlive());
	}

	@Test
	public void twoQuickPtkBluetoothLabelsEachPrintTheirOwnBillOnTheirOwnLink() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefString(app, "printBluetoothDeviceName", "PTK");
		bondPrinter("00:19:0E:00:00:03", "PTK-3");
		// One utility sends both bills back to back, without waiting for the first.
		PTKBluetoothPrinterUtil printer = new PTKBluetoothPrinterUtil(app);
		for (String no : new String[] {"TMS0001Q1A", "TMS0001Q2B"}) {
			TransferBean bill = new TransferBean();
			bill.setBillNo(no);
			bill.setBillType(1317);
			printer.transferSinglePrint(bill, 0);
		}

		awaitInOrder("zpBluetoothPrinter print 0 0", "zpBluetoothPrinter print 0 0", "zpBluetoothPrinter disconnect");
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Splitting on the connect call gives the text before the first link plus one piece per
		// link, so 3 pieces means exactly 2 links.
		String[] links = text.split("zpBluetoothPrinter connect ");
		assertEquals(text, 3, links.length);
		String bills = "";
		for (int i = 1; i <= 2; i++) {
			assertTrue(text, links[i].trim().endsWith("zpBluetoothPrinter disconnect"));
			// Each link must end with disconnect and carry exactly one bill. Q1A on the first and
			// Q2B on the second gives A;B;, and the reverse order passes too.
			bills += (links[i].contains("TMS0001Q1A") ? "A" : "") + (links[i].contains("TMS0001Q2B") ? "B" : "") + ";";
		}
		assertTrue(text, bills.equals("A;B;") || bills.equals("B;A;"));
	}

	@Test
	public void twoQuickTscLabelsPrintTheFirstBillAndRefuseTheSecond() throws Exception {
		bondPrinter("00:19:0E:00:00:04", "TSC-BL-4");
		TscBTPrint printer = new TscBTPrint(Robolectric.buildActivity(Activity.class).setup().get());
		// The second bill is sent while the first is still in progress and must be refused.
		printer.transferSinglePrint(bill("TMS0001Q3A"), 0);
		printer.transferSinglePrint(bill("TMS0001Q4B"), 0);

		awaitInOrder("TSCActivity openport", "TMS0001Q3A", "TSCActivity PrintText 3", "TSCActivity closeport");
		assertOneLinkWithout("TSCActivity openport", "TMS0001Q4B");
	}

	@Test
	public void twoQuickUrovoLabelsPrintTheFirstBillAndRefuseTheSecond() throws Exception {
		bondPrinter("00:19:0E:00:00:05", "BL50-5");
		UrovoBTPrinterUtil printer = new UrovoBTPrinterUtil(Robolectric.buildActivity(Activity.class).setup().get());
		printer.transferSinglePrint(bill("TMS0001Q5A"), 0);
		printer.transferSinglePrint(bill("TMS0001Q6B"), 0);

		awaitInOrder("SmartPrinter DSLinkBT", "TMS0001Q5A", "SmartPrinter PrintText 3", "SmartPrinter DSCloseBT");
		assertOneLinkWithout("SmartPrinter DSLinkBT", "TMS0001Q6B");
	}

	@Test
	public void twoQuickDasBluetoothLabelsPrintTheFirstBillAndRefuseTheSecond() throws Exception {
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "printBluetoothDeviceName", "DSPRNT");
		bondPrinter("00:19:0E:00:00:06", "DSPRNT-6");
		DasBTPrinterUtil printer = new DasBTPrinterUtil(Robolectric.buildActivity(Activity.class).setup().get());
		printer.transferSinglePrint(bill("TMS0001Q7A"), 0);
		printer.transferSinglePrint(bill("TMS0001Q8B"), 0);

		awaitInOrder("SmartPrint DSLinkBT", "TMS0001Q7A", "SmartPrint PrintText 3", "SmartPrint DSCloseBT");
		assertOneLinkWithout("SmartPrint DSLinkBT", "TMS0001Q8B");
	}

	private static TransferBean bill(String no) {
		TransferBean bill = new TransferBean();
		bill.setBillNo(no);
		// 1317 is the bill type used by every transfer these tests print.
		bill.setBillType(1317);
		return bill;
	}

	/** The printer was linked once and the refused second bill was not printed. */
	private void assertOneLinkWithout(String link, String refusedBill) throws Exception {
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// split takes a regex, but the link strings are only letters and spaces, so they match
		// literally. One occurrence followed by more output gives 2 pieces.
		assertEquals(text, 2, text.split(link).length);
		assertTrue(text, !text.contains(refusedBill));
	}

	private static void bondPrinter(String mac, String name) {
		// Each call replaces the bonded set with only this printer, so a printer bonded earlier in
		// the run is not picked up.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice(mac);
		shadowOf(printer).setName(name);
		Parcel imaging = Parcel.obtain();
		imaging.writeInt(BluetoothClass.Device.Major.IMAGING | 0x80);
		imaging.setDataPosition(0);
		shadowOf(printer).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(imaging));
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
	}

	/**
	 * Matching by class-name prefix also finds nested and anonymous classes such as
	 * SetPrintIpActivity$1.
	 */
	private static boolean testWorkerAlive() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(SetPrintIpActivity.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs posted and pooled work until the printer output holds the parts in this order. */
	private void awaitInOrder(String... parts) throws Exception {
		String text = "";
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs main-looper work each round, and the 20 ms sleep below gives pooled threads
			// time to write.
			shadowOf(Looper.getMainLooper()).idle();
			text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
			if (inOrder(text, parts)) {
				return;
			}
			Thread.sleep(20);
		}
		// On timeout the failure lists the parts and the last output read.
		assertTrue("printer output lacks, in order, " + String.join(" | ", parts) + ":\n" + text, false);
	}

	private static boolean inOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			// Each search starts past the previous match, so a repeated part such as the two print
			// calls needs two separate occurrences. In xAyB, A is found at 1, the search for B
			// starts at 2 and finds it at 3.
			at = text.indexOf(part, at);
			if (at < 0) {
				return false;
			}
			at += part.length();
		}
		return true;
	}
}
