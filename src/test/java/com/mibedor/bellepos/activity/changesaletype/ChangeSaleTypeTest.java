/*
 * Robolectric tests that drive the sale-type change screens end to end against a test server that
 * is started once per class from a seed file. Before each case the store logs in and syncs goods.
 * A case opens a new bill from the waiting tab and scans barcodes, answering the change-kind
 * dialog when one appears. It then saves or uploads through confirmation dialogs and checks the
 * local ORMLite tables, the server's "transforms" collection and the three list tabs. The newBill
 * and scan helpers drive the editing screen, while bill, hasStatus and lines read local rows by
 * bill number.
 */
package com.mibedor.bellepos.activity.changesaletype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.device.ScanManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeAlreadyFragement;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeOnLineFragement;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeWaitFragement;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;

import stubs.server.Server;

/** Sale-type change bills: scanned lines by change kind, saved locally, uploaded, and listed. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSaleTypeTest {

	/**
	 * Shared by every case in the class, so records one case adds to a collection are still there
	 * for the next case unless it removes them.
	 */
	private static Server server;
	private Context app;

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
		app = RuntimeEnvironment.getApplication();
		// Each case gets a fresh application from Robolectric, so login and the goods sync are
		// repeated here rather than done once in startServer.
		StoreRig.login(app, server);
		StoreRig.syncGoods(app);
	}

	@Test
	public void scannedBillIsSavedUploadedAndListed() throws Exception {
		ChangeSaleTypeMainActivity main = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		CSTEditActivity edit = newBill(main);
		String billNo = ((TextView) edit.findViewById(R.id.CST_billNoTv)).getText().toString();
		// Worked sequence: 6900100136 with choice 1 creates a line, the same barcode with -1 adds
		// a piece to that known line without a dialog, and 6900100236 with choice 0 creates a
		// second line.
		scan(edit, "6900100136", 1);
		scan(edit, "6900100136", -1);
		scan(edit, "6900100236", 0);
		// The 2 pieces of 6900100136 plus the 1 piece of 6900100236 give the expected total of 3.
		assertEquals("3" + edit.getString(R.string.piece), ((TextView) edit.findViewById(R.id.CST_itemSumTv)).getText().toString());

		edit.findViewById(R.id.CST_btn_save).performClick();
		// Confirms the save dialog; the bill row is written asynchronously, hence the wait that
		// follows.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		StoreRig.await(() -> bill(billNo) != null);
		// A saved bill has status 0; after the upload below the same bill is expected at status 5.
		assertTrue(hasStatus(billNo, 0));
		assertEquals(3, bill(billNo).getAdjustQtyTotal());
		List<ChangeSaleTypeDetailBean> lines = lines(billNo);
		assertEquals(2, lines.size());
		for (ChangeSaleTypeDetailBean line : lines) {
			// the first choice (NoCST) files a line as adjustType -1, the second (YesCST) as 1
			assertEquals(line.getBarcode().equals("6900100136") ? 1 : -1, line.getAdjustType());
			// The first barcode was scanned twice and the second once, which is where the 2 and
			// the 1 come from.
			assertEquals(line.getBarcode().equals("6900100136") ? 2 : 1, line.getAdjustQty());
		}

		edit.findViewById(R.id.CST_btn_upload).performClick();
		// Confirms the upload dialog; the wait on status 5 is what shows the upload completed.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		StoreRig.await(() -> hasStatus(billNo, 5));
		// Finds the record the server received by bill number; get() throws if nothing matching
		// arrived, which fails the case.
		JsonObject sent = server.coll("transforms").stream().filter(t -> billNo.equals(t.get("billNo").getAsString())).findFirst().get();
		assertEquals("S0001", sent.get("shopNo").getAsString());
		assertEquals("3", sent.get("adjustQtyTotal").getAsString());
		assertEquals(2, sent.getAsJsonArray("detailList").size());
		// A successful upload is expected to close the editing screen.
		assertTrue(edit.isFinishing());

		ChangeSaleTypeMainActivity again = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		// The already-done tab lists the uploaded bill; callers of row treat a result above zero
		// as found.
		ListView done = ChangeSaleTypeAlreadyFragement.getInstance().getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(done, billNo) > 0);
		((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView online = ChangeSaleTypeOnLineFragement.getInstance().getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(online, billNo) > 0);
		// Opening an online row must start the editor with isAlready set to true.
		online.performItemClick(null, row(online, billNo), 0);
		Intent open = shadowOf(again).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("isAlready", false));
		CSTEditActivity view = Robolectric.buildActivity(CSTEditActivity.class, open).setup().get();
		// One line for each change kind: per the comment above, the 6900100236 line (choice 0) and
		// the 6900100136 line (choice 1) should each fill one of the two lists.
		StoreRig.await(() -> ((ListView) view.findViewById(R.id.CST_no_lv)).getAdapter().getCount() == 1
				&& ((ListView) view.findViewById(R.id.CST_yes_lv)).getAdapter().getCount() == 1);
	}

	@Test
	public void goodsOfAnotherOrderUnitOrUnknownBarcodesAreRefused() throws Exception {
		ChangeSaleTypeMainActivity main = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		CSTEditActivity edit = newBill(main);
		// A first accepted scan fixes the bill's goods, so the next barcode can be checked against
		// it for a differing order unit.
		scan(edit, "6900100136", 0);

		// Refused scans go through pullTrigger directly, because the scan helper waits for the sum
		// to change and these scans must leave it as it was.
		assertTrue(ScanManager.pullTrigger(edit, "6900200140"));
		StoreRig.await(() -> "条码6900200140的商品订货单位与单据不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ScanManager.pullTrigger(edit, "6999999999"));
		StoreRig.await(() -> "条码6999999999不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Only the first scan's single piece is counted; neither refused barcode added anything.
		assertEquals("1" + edit.getString(R.string.piece), ((TextView) edit.findViewById(R.id.CST_itemSumTv)).getText().toString());
	}

	@Test
	public void billWithoutQuantityIsNotUploaded() throws Exception {
		ChangeSaleTypeMainActivity main = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		CSTEditActivity edit = newBill(main);
		// Counts the server's transforms before the attempt so the check after it does not depend
		// on what earlier cases uploaded.
		int sent = server.coll("transforms").size();

		edit.findViewById(R.id.CST_btn_upload).performClick();

		assertEquals(edit.getString(R.string.CST_numZeroNotUploadBill),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Dismissing the zero-quantity message must leave the server untouched and the editor
		// open.
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(sent, server.coll("transforms").size());
		assertEquals(false, edit.isFinishing());
	}

	@Test
	public void savedBillIsReopenedAndDeletedByLongPress() throws Exception {
		ChangeSaleTypeMainActivity main = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		CSTEditActivity edit = newBill(main);
		String billNo = ((TextView) edit.findViewById(R.id.CST_billNoTv)).getText().toString();
		scan(edit, "6900100137", 1);
		edit.findViewById(R.id.CST_btn_save).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		StoreRig.await(() -> bill(billNo) != null);

		ChangeSaleTypeMainActivity again = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
		ListView waiting = ChangeSaleTypeWaitFragement.getInstance().getView().findViewById(R.id.lv);
		StoreRig.await(() -> row(waiting, billNo) > 0);
		waiting.performItemClick(null, row(waiting, billNo), 0);
		// A click on a waiting row reopens the saved bill in a new editor built from the started
		// intent.
		CSTEditActivity reopened = Robolectric.buildActivity(CSTEditActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		StoreRig.await(() -> ((ListView) reopened.findViewById(R.id.CST_no_lv)).getAdapter().getCount() == 1);

		// The long-press listener is called directly with the row's position; the confirmation
		// that follows deletes the bill.
		waiting.getOnItemLongClickListener().onItemLongClick(waiting, null, row(waiting, billNo), 0);
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);

		// The delete removes both the bill row and its detail lines.
		assertEquals(null, bill(billNo));
		assertEquals(0, lines(billNo).size());
	}

	/** A new bill opened from the waiting tab's add button. */
	private static CSTEditActivity newBill(ChangeSaleTypeMainActivity main) {
		// The add button starts the editor through an intent, which Robolectric records rather
		// than launching, so the editor is built from that recorded intent.
		ChangeSaleTypeWaitFragement.getInstance().getView().findViewById(R.id.addBtn).performClick();
		return Robolectric.buildActivity(CSTEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Scans a barcode; a new line asks for the change kind, answered with choice (-1 = a known line). */
	private static void scan(CSTEditActivity edit, String barcode, int choice) throws Exception {
		// The sum label and the latest dialog are captured before the scan so that the code below
		// can detect what changed.
		TextView sum = edit.findViewById(R.id.CST_itemSumTv);
		String before = sum.getText().toString();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ScanManager.pullTrigger(edit, barcode));
		// A choice of -1 means the barcode is already on the bill, so no change-kind dialog is
		// expected.
		if (choice >= 0) {
			// Waits for a dialog other than the one that was latest before the scan, so a dialog
			// left over from an earlier scan is not mistaken for this one.
			StoreRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
			ListView kinds = ShadowAlertDialog.getLatestAlertDialog().getListView();
			// Clicks the change kind at the given index of the dialog's list; as this test reads
			// it, 0 files a line as -1 and 1 as 1.
			kinds.performItemClick(kinds.getChildAt(choice), choice, choice);
		}
		// A scan counts as done once the total label changes, so this helper suits only scans that
		// add pieces.
		StoreRig.await(() -> !sum.getText().toString().equals(before));
	}

	private ChangeSaleTypeBillBean bill(String billNo) throws Exception {
		return (ChangeSaleTypeBillBean) DbManager.getInstance(app).getDao(ChangeSaleTypeBillBean.class).queryBuilder().where().eq("billNo", billNo).queryForFirst();
	}

	private boolean hasStatus(String billNo, int status) throws Exception {
		return DbManager.getInstance(app).getDao(ChangeSaleTypeBillBean.class).queryBuilder().where().eq("billNo", billNo)
				.and().eq("status", status).countOf() == 1;
	}

	@SuppressWarnings("unchecked")
	private List<ChangeSaleTypeDetailBean> lines(String billNo) throws Exception {
		return DbManager.getInstance(app).getDao(ChangeSaleTypeDetailBean.class).queryForEq("billNo", billNo);
	}

	private static int row(ListView list, String billNo) {
		// The position is found through StoreRig.row with a predicate on the bill number; other
		// row types never match.
		return StoreRig.row(list, o -> o instanceof ChangeSaleTypeBillBean && billNo.equals(((ChangeSaleTypeBillBean) o).getBillNo()));
	}

	@Test
	public void aPageOfOnlineBillsNotLoadedOfflineIsLoadedByTheNextLoadMore() throws Exception {
		// Adds 25 uploaded online bills, CSTP101 to CSTP125, so that the online list has more than
		// the first page shown.
		for (int i = 1; i <= 25; i++) {
			server.add("transforms", StoreRig.json("{billNo: 'CSTP" + (100 + i) + "', shopNo: 'S0001', status: 5,"
					+ " createTime: '2026-01-02 10:00:00', createUser: 'demo', adjustQtyTotal: 1}"));
		}
		try {
			ChangeSaleTypeMainActivity main = Robolectric.buildActivity(ChangeSaleTypeMainActivity.class).setup().get();
			((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
			shadowOf(Looper.getMainLooper()).idle();
			ListView online = ChangeSaleTypeOnLineFragement.getInstance().getView().findViewById(R.id.lv);
			// CSTP101 is on the first page that the online tab loads on its own.
			StoreRig.await(() -> row(online, "CSTP101") > 0);
			ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo on = net.getActiveNetworkInfo();

			// With no active network, the load-more request below cannot reach the server.
			shadowOf(net).setActiveNetworkInfo(null);
			// The adapter's last position is what the test clicks to ask for more; getView builds
			// a fresh view for it so the click reaches its handler.
			online.getAdapter().getView(online.getAdapter().getCount() - 1, null, online).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The network is restored before the second load-more click.
			shadowOf(net).setActiveNetworkInfo(on);
			online.getAdapter().getView(online.getAdapter().getCount() - 1, null, online).performClick();

			// CSTP121 appears only once a further page is loaded, so the failed offline attempt
			// must not have moved the paging past the page it failed to fetch.
			StoreRig.await("second page", () -> row(online, "CSTP121") > 0);
		} finally {
			// the other cases find their bill on the first online page
			server.coll("transforms").removeIf(t -> t.get("billNo").getAsString().startsWith("CSTP"));
		}
	}
}
