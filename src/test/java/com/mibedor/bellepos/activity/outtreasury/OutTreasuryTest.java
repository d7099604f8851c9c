/*
 * Robolectric tests that drive the out-of-warehouse notice screens against one stub Server,
 * started once for the class from a seed file plus two extra ref bills. Each test logs in through
 * StoreRig, clicks views, catches the Intent a screen starts with shadowOf, and builds the next
 * activity from that Intent. Results are read back from the server's collections, list adapters
 * and toasts. The server is shared by every test, so tests that swap a route or add many notices
 * restore the route and remove those records in a finally block. The refBills, notice and row
 * helpers scan ref bills in, seed notices on the server and find a notice's list position.
 */
package com.mibedor.bellepos.activity.outtreasury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryBean;
import com.mibedor.bellepos.fragement.outtreasury.OutTreasuryLeftFragement;
import com.mibedor.bellepos.fragement.outtreasury.OutTreasuryRightFragement;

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

import java.nio.file.Paths;
import java.time.LocalDate;

import stubs.server.Server;

/** Out-of-warehouse (goods-taking) notices: a new notice over ref bills is filed; the lists and the detail. */
@RunWith(RobolectricTestRunner.class)
public class OutTreasuryTest {

	/**
	 * Shared by every test in the class, so records a test adds stay visible to later tests unless
	 * that test removes them.
	 */
	private static Server server;
	private Context app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is not fixed here: later checks read it back through server.port().
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
		// return and transfer bills of the shop that goods leave the store on
		server.add("takeGoodsRefBills", StoreRig.json("{refBillNo:'TCS0001R1',shopNo:'S0001',goodsQty:3,refBillType:1,refBillTypeName:'退货单'}"));
		// The two ref bills carry goodsQty 3 and 2, which the filing test expects to see summed to
		// 5 over a bill count of 2.
		server.add("takeGoodsRefBills", StoreRig.json("{refBillNo:'TMS0001T2',shopNo:'S0001',goodsQty:2,refBillType:2,refBillTypeName:'调拨单'}"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, against the shared server.
		StoreRig.login(app, server);
	}

	@Test
	public void noticeOverScannedRefBillsIsFiled() throws Exception {
		ActivityController<OutTreasuryListActivity> screen = Robolectric.buildActivity(OutTreasuryListActivity.class).setup();
		// title_right on the list screen starts the add screen; that Intent is picked up next and
		// the add screen is built from it.
		screen.get().findViewById(R.id.title_right).performClick();
		AddOutTreasuryActivity add = Robolectric.buildActivity(AddOutTreasuryActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		// The list screen is paused and stopped while the add screen is in front, and restarted
		// after the notice is filed so its pending tab can reload.
		screen.pause().stop();
		refBills(add, "TCS0001R1", "TMS0001T2");
		// Two scanned ref bills give a bill count of 2 and a goods sum of 3 + 2 = 5.
		assertEquals("2", ((TextView) add.findViewById(R.id.tv_billsum)).getText().toString());
		assertEquals("5", ((TextView) add.findViewById(R.id.tv_goodsum)).getText().toString());
		((EditText) add.findViewById(R.id.edit_box)).setText("2");
		((EditText) add.findViewById(R.id.edit_remark)).setText("fragile");
		// The date picker's positive button accepts the date it opens on, which the filed notice
		// then reports as today.
		add.findViewById(R.id.layout_time).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog on the main looper before the form is filled further.
		shadowOf(Looper.getMainLooper()).idle();
		((RadioButton) add.findViewById(R.id.radioButton2)).setChecked(true);

		add.findViewById(R.id.btn_submit).performClick();
		// Submitting opens a confirmation dialog; its ui_alert_action view has to be clicked
		// before anything is sent.
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_alert_action).performClick();

		// The add screen finishes only after filing, so the server collection is not searched
		// until then.
		StoreRig.await(add::isFinishing);
		// The bill number is generated by the app, so the notice is found by its remark; notices
		// seeded by the notice helper carry no sendOutRemark and are skipped by the has check.
		JsonObject notice = server.coll("takeGoodsNotices").stream().filter(n -> n.has("sendOutRemark") && n.get("sendOutRemark").getAsString().equals("fragile")).findFirst().get();
		// The generated number begins with the shop number followed by FY.
		assertTrue(notice.get("billNo").getAsString().startsWith("S0001FY"));
		assertEquals("TCS0001R1,TMS0001T2", notice.get("refBillNo").getAsString());
		assertEquals("2", notice.get("boxQty").getAsString());
		assertEquals("5", notice.get("goodsQty").getAsString());
		// With radioButton2 checked, the notice is filed with shopOutStatus 1.
		assertEquals("1", notice.get("shopOutStatus").getAsString());
		assertEquals(LocalDate.now().toString(), notice.get("sendOutDate").getAsString());
		assertEquals("Li Na", notice.get("createUser").getAsString());
		screen.restart().resume();
		View waiting = OutTreasuryLeftFragement.getInstance().getView();
		// row is handed the bill number of the notice just filed; -1 means it is absent.
		waiting.findViewById(R.id.serchBtn).performClick(); // reload: the new notice is listed as pending
		StoreRig.await(() -> row(waiting.findViewById(R.id.lv), notice.get("billNo").getAsString()) > 0);
	}

	@Test
	public void refBillsMustExistAndAreTakenOnce() throws Exception {
		// Built with no Intent, so the screen starts with no ref bills.
		AddOutTreasuryActivity add = Robolectric.buildActivity(AddOutTreasuryActivity.class).setup().get();
		add.findViewById(R.id.layout_add_bill).performClick();
		AddOutTreasuryDetailActivity detail = Robolectric.buildActivity(AddOutTreasuryDetailActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		ListView bills = detail.findViewById(R.id.lv);

		// pullTrigger feeds the code to the screen as a scan; its result is asserted true before
		// any outcome is checked.
		assertTrue(ScanManager.pullTrigger(detail, "TCS0001XX"));
		StoreRig.await(() -> "单据不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ScanManager.pullTrigger(detail, "TCS0001R1"));
		// After one valid bill the adapter holds 3 rows, the count the repeated scan must leave
		// unchanged.
		StoreRig.await(() -> bills.getAdapter().getCount() == 3);
		assertTrue(ScanManager.pullTrigger(detail, "TCS0001R1"));
		// A duplicate changes no count that could be polled, so the main looper is idled to let
		// the toast post.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(detail.getString(R.string.BillNoRepeatAdd), ShadowToast.getTextOfLatestToast());
		assertEquals(3, bills.getAdapter().getCount());
	}

	@Test
	public void noticeNeedsRefBillsCountsDateAndKind() throws Exception {
		AddOutTreasuryActivity add = Robolectric.buildActivity(AddOutTreasuryActivity.class).setup().get();
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(add.getString(R.string.PleaseAddOutBill), ShadowToast.getTextOfLatestToast());

		refBills(add, "TCS0001R1");
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(add.getString(R.string.PleaseIputOutNum), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edit_package)).setText("1");
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(add.getString(R.string.PleaseChooseOutDate), ShadowToast.getTextOfLatestToast());

		((TextView) add.findViewById(R.id.tv_time)).setText(LocalDate.now().toString());
		add.findViewById(R.id.btn_submit).performClick();
		assertEquals(add.getString(R.string.PleaseChooseMall), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesAreListedByStatusAndOpenWithTheirPhotos() throws Exception {
		// A pending notice (status 1) with one image path and a distributed one (status 2) with
		// none.
		String pending = notice(1, "nt/a-1.jpg");
		String distributed = notice(2, "");
		OutTreasuryListActivity screen = Robolectric.buildActivity(OutTreasuryListActivity.class).setup().get();
		ListView waiting = OutTreasuryLeftFragement.getInstance().getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(waiting, pending) > 0);
		// A status-2 notice must not appear on the pending tab.
		assertEquals(-1, row(waiting, distributed));
		// The picture host preference holds the stub server's own base URL with its port, so image
		// paths such as the one seeded above are fetched from it.
		assertEquals("http://127.0.0.1:" + server.port() + "/", PreferenceUtils.getPrefString(app, "pictureServerHost", ""));
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView done = OutTreasuryRightFragement.getInstance().getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(done, distributed) > 0);

		// The click position comes from row, so it is the notice's adapter position.
		waiting.performItemClick(null, row(waiting, pending), 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		OutTreasuryOnlineDetailActivity detail = Robolectric.buildActivity(OutTreasuryOnlineDetailActivity.class, open).setup().get();

		assertEquals(pending, ((TextView) detail.findViewById(R.id.tv_billno)).getText().toString());
		assertEquals("3", ((TextView) detail.findViewById(R.id.tv_box)).getText().toString());
		// One image path in imageUrl gives one child in pic_layout.
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.pic_layout)).getChildCount());
		detail.findViewById(R.id.layout_add_bill).performClick();
		Intent refs = shadowOf(detail).getNextStartedActivity();
		AddOutTreasuryDetailActivity bills = Robolectric.buildActivity(AddOutTreasuryDetailActivity.class, refs).setup().get();
		// As with 3 rows after one scanned bill, the adapter holds two rows beyond the ref bills,
		// so the notice's two ref bills give 2 + 2.
		assertEquals(2 + 2, ((ListView) bills.findViewById(R.id.lv)).getAdapter().getCount());
	}

	/** Adds the ref bills on the ref-bill screen by scanning them, as the add screen starts it. */
	private static void refBills(AddOutTreasuryActivity add, String... billNos) throws Exception {
		// layout_add_bill on the add screen starts the ref-bill screen; its Intent is kept to hand
		// the result back.
		add.findViewById(R.id.layout_add_bill).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		ActivityController<AddOutTreasuryDetailActivity> screen = Robolectric.buildActivity(AddOutTreasuryDetailActivity.class, pick).setup();
		ListView bills = screen.get().findViewById(R.id.lv);
		for (String billNo : billNos) {
			// Captured per code so the awaited condition needs exactly one new row for each scan;
			// a refused scan never satisfies it.
			int before = bills.getAdapter().getCount();
			assertTrue(ScanManager.pullTrigger(screen.get(), billNo));
			StoreRig.await(() -> bills.getAdapter().getCount() == before + 1);
		}
		// btn_ok closes the ref-bill screen; it is then destroyed, and its result is handed to the
		// add screen by hand with code 11 and no data.
		screen.get().findViewById(R.id.btn_ok).performClick();
		screen.pause().stop().destroy();
		shadowOf(add).receiveResult(pick, 11, null);
	}

	/** A notice of the shop at the back end with two ref bills and three boxes; its number. */
	private static String notice(int status, String images) {
		// The number gets up to six digits from System.nanoTime; a reading ending in 123456 gives
		// S0001FY123456.
		String billNo = "S0001FY" + System.nanoTime() % 1000000;
		// The send-out date is today at midnight and the status comes from the caller, which
		// decides the tab the notice lands on.
		server.add("takeGoodsNotices", StoreRig.json("{id:'" + billNo + "',billNo:'" + billNo + "',shopNo:'S0001',status:" + status
				+ ",refBillNo:'TCS0001R1,TMS0001T2',billQty:2,goodsQty:5,boxQty:3,sendOutDate:'" + LocalDate.now() + " 00:00:00',"
				+ "shopOutStatus:0,imageUrl:'" + images + "',createUser:'Li Na',createTime:'" + LocalDate.now() + " 09:00:00'}"));
		return billNo;
	}

	private static int row(ListView list, String billNo) {
		// Only OutTreasuryBean rows are matched, so rows of other types never count.
		return StoreRig.row(list, o -> o instanceof OutTreasuryBean && billNo.equals(((OutTreasuryBean) o).getBillNo()));
	}

	@Test
	public void aFailedLoadMoreOfTheDistributedListIsAskedForAgain() throws Exception {
		// 25 distributed notices, numbered S0001FZ100 to S0001FZ124, so the distributed tab cannot
		// show them all on its first page.
		for (int i = 0; i < 25; i++) {
			server.add("takeGoodsNotices", StoreRig.json("{id:'S0001FZ" + (100 + i) + "',billNo:'S0001FZ" + (100 + i) + "',shopNo:'S0001',status:2,"
					+ "refBillNo:'TCS0001R1',billQty:1,goodsQty:1,boxQty:1,shopOutStatus:0,imageUrl:'',createUser:'Li Na',createTime:'"
					+ LocalDate.now() + " 09:00:00'}"));
		}
		// The current handler is kept both to answer the requests the wrapper passes through and
		// to be put back in finally.
		Server.Handler list = server.route("mobile_pos/bill_take_goods_nt/list");
		java.util.concurrent.atomic.AtomicInteger failed = new java.util.concurrent.atomic.AtomicInteger();
		server.route("mobile_pos/bill_take_goods_nt/list", r -> {
			// getAndIncrement returns 0 only on the first call, so just the first request for page
			// 2 of status 2 fails with 500; the retry reaches the kept handler.
			if ("2".equals(r.p("status", "")) && "2".equals(r.p("pageNo", "")) && failed.getAndIncrement() == 0) {
				throw new Server.Fail(500, "server busy");
			}
			return list.handle(r);
		});
		try {
			OutTreasuryListActivity screen = Robolectric.buildActivity(OutTreasuryListActivity.class).setup().get();
			((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
			shadowOf(Looper.getMainLooper()).idle();
			ListView done = OutTreasuryRightFragement.getInstance().getView().findViewById(R.id.lv);
			// 20 notices on the first page plus the two rows the adapter holds beyond them.
			StoreRig.await(() -> done.getAdapter().getCount() - 2 == 20);
			// The last adapter position is the load-more footer; clicking it asks for page 2,
			// which the wrapper refuses.
			done.getAdapter().getView(done.getAdapter().getCount() - 1, null, done).performClick(); // the load-more footer
			StoreRig.await(() -> "server busy".equals(ShadowToast.getTextOfLatestToast()));
			// A second click on the footer asks for page 2 again, and this time it is served.
			done.getAdapter().getView(done.getAdapter().getCount() - 1, null, done).performClick();

			// All 25 numbers must be listed, so the failed page was fetched again rather than
			// skipped.
			for (int i = 100; i < 125; i++) {
				String billNo = "S0001FZ" + i;
				StoreRig.await(billNo, () -> row(done, billNo) > 0);
			}
		} finally {
			// Restores the route and removes the FZ notices so later tests page over the usual
			// data.
			server.route("mobile_pos/bill_take_goods_nt/list", list);
			server.coll("takeGoodsNotices").removeIf(o -> o.get("billNo").getAsString().startsWith("S0001FZ"));
		}
	}

	@Test
	public void aPendingListReplyWithoutRowsIsReported() throws Exception {
		Server.Handler list = server.route("mobile_pos/bill_take_goods_nt/list");
		// Only status-1 requests get a reply with a total but no rows; other statuses still reach
		// the kept handler.
		server.route("mobile_pos/bill_take_goods_nt/list", r -> "1".equals(r.p("status", "")) ? StoreRig.json("{total:0}") : list.handle(r));
		try {
			Robolectric.buildActivity(OutTreasuryListActivity.class).setup();

			StoreRig.await(() -> RuntimeEnvironment.getApplication().getString(R.string.ContentGetFail).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.route("mobile_pos/bill_take_goods_nt/list", list);
		}
	}
}
