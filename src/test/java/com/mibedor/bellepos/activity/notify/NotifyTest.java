/*
 * Exercises shipping notices end to end. Notices and their lines are put on a local test server
 * and downloaded by the notice list screen into the local database. They are then opened and
 * shipped per destination, and checked both in the server's collections and in local DAOs. Static
 * helpers chain the screens: open waits for the download and resumes the list, info opens a
 * notice's destinations screen, and shipment goes on to the logistics scan choice. TransferRig's
 * start, scan and back follow started intents and results between activities. notice gives every
 * notice three lines: two to a shop and one to a warehouse, four units in all. The server runs for
 * the whole class, and each test logs in again.
 */
package com.mibedor.bellepos.activity.notify;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.mibedor.bellepos.activity.StoreRig.answer;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.StoreRig.json;
import static com.mibedor.bellepos.activity.StoreRig.toast;
import static com.mibedor.bellepos.activity.transfer.TransferRig.back;
import static com.mibedor.bellepos.activity.transfer.TransferRig.scan;
import static com.mibedor.bellepos.activity.transfer.TransferRig.start;
import static com.mibedor.bellepos.activity.transfer.TransferRig.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.j256.ormlite.dao.Dao;
import com.google.gson.JsonParser;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.transfer.TransferRig;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.fragement.notify.NotifyFinishedFragment;
import com.mibedor.bellepos.fragement.notify.NotifyOnlineFragment;
import com.mibedor.bellepos.fragement.notify.NotifyWaitFragment;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Shipping notices (map transfer.md N1-N9) through their screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {

	/**
	 * Application returned by the login in setUp; used for preferences, strings and DAOs.
	 */
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is kept in TransferRig, where that class's helpers read it.
		TransferRig.server = TransferRig.startWithShops();
	}

	@AfterClass
	public static void stopServer() {
		TransferRig.server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = TransferRig.login(TransferRig.server);
	}

	@Test
	public void noticeListDownloadsOpenNoticesAndLongPressDeletesOneLocally() throws Exception {
		notice("NT0001");
		notice("NT0002");
		// NT0003 has status 99 and no lines, so it must not appear among the pending notices.
		TransferRig.server.add("notices", json("{billNo: 'NT0003', shopNoFrom: 'S0001', status: 99, createTime: " + System.currentTimeMillis() + "}"));

		open("NT0001", "NT0002");
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		assertEquals(-1, row(rows, "NT0003"));
		// The downloaded lines of NT0001 are stored locally: its three notice lines.
		assertEquals(3, DbManager.getInstance(app).getDao(BillTransferNtDtlDto.class)
				.queryBuilder().where().eq("billNo", "NT0001").countOf());

		// Long press is triggered by calling the listener directly with the row's list position.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(rows, "NT0002"), 0);
		answer(BUTTON_POSITIVE);
		assertEquals(-1, row(rows, "NT0002"));
		assertEquals(null, DbManager.getInstance(app).getDao(NotifyBean.class).queryForId("NT0002"));
	}

	@Test
	public void eachDestinationShipsUnderItsOwnTransferAndTheFinishedNoticeListsThem() throws Exception {
		notice("NT0010");
		Activity info = info("NT0010");
		LinearLayout destinations = info.findViewById(R.id.listLayout);

		View shop = destination(destinations, "Hill Shop");
		// The shop row's transfer number in barcodeEdtTxt must become the refBillNo of the upload.
		String shopTransfer = ((TextView) shop.findViewById(R.id.barcodeEdtTxt)).getText().toString();
		shop.findViewById(R.id.sendBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("shop shipment uploaded", () -> upload("noticeUploads", "NT0010") != null);
		assertEquals(shopTransfer, upload("noticeUploads", "NT0010").get("refBillNo").getAsString());
		JsonArray lines = JsonParser.parseString(upload("noticeUploads", "NT0010").get("strLstDtlParamsDtos").getAsString()).getAsJsonArray();
		// Both Hill Shop lines, sizes 36 and 37, are in the upload.
		assertEquals(2, lines.size());
		// The notice stays open on the server, with status 0, while the warehouse destination is
		// unsent.
		assertEquals(0, TransferRig.server.coll("notices").stream().filter(n -> n.get("billNo").getAsString().equals("NT0010"))
				.findFirst().get().get("status").getAsInt());
		View store = destination(destinations, "City Distribution Warehouse");
		// After the shop ships, its send controls hide and the warehouse row's controls show.
		await("store row ready", () -> store.findViewById(R.id.sendLayout).getVisibility() == View.VISIBLE
				&& shop.findViewById(R.id.sendLayout).getVisibility() == View.GONE);
		store.findViewById(R.id.sendBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("notice closed on the server", () -> TransferRig.server.coll("notices").stream()
				.anyMatch(n -> n.get("billNo").getAsString().equals("NT0010") && n.get("status").getAsInt() == 1));

		// The shop transfer is saved locally as sent, with 3 units (2 + 1) and a reference to the
		// notice.
		TransferBean shipped = TransferBeanDao.getInstance(app).getBillByNo(shopTransfer);
		assertEquals(1, shipped.getStatus());
		assertEquals(3, shipped.getSendOutQtys());
		assertEquals("NT0010", shipped.getRefBillNo());
		Activity lists = Robolectric.buildActivity(NotifyOrderListActivity.class).setup().get();
		((ViewPager) lists.findViewById(R.id.viewpager)).setCurrentItem(1);
		ListView done = NotifyFinishedFragment.getInstance().getView().findViewById(R.id.lv);
		await("finished notice listed", () -> row(done, "NT0010") > 0);
		done.performItemClick(null, row(done, "NT0010"), 0);
		NotifyFinishedActivity finished = start(lists, NotifyFinishedActivity.class);
		ListView sent = finished.findViewById(R.id.listview);
		await("destinations", () -> sent.getAdapter() != null && sent.getAdapter().getCount() == 2);
		// The warehouse line has no shop number, so the row that has one is picked to open the
		// shop's transfer.
		int at = ((BillTransferNtDtlDto) sent.getAdapter().getItem(0)).getShopNo() == null ? 1 : 0;
		sent.performItemClick(null, at, 0);
		ListView transfers = start(finished, NotifyTransferListActivity.class).findViewById(R.id.listview);
		await("its transfer", () -> transfers.getAdapter() != null && transfers.getAdapter().getCount() == 1);
	}

	@Test
	public void withHttpsChosenADestinationsShipmentIsUploadedOverHttps() throws Exception {
		// Switches the app and the server to HTTPS before the notice is opened.
		StoreRig.https(app, TransferRig.server);
		notice("NT0055");
		Activity info = info("NT0055");
		LinearLayout destinations = info.findViewById(R.id.listLayout);
		View shop = destination(destinations, "Hill Shop");
		String shopTransfer = ((TextView) shop.findViewById(R.id.barcodeEdtTxt)).getText().toString();
		shop.findViewById(R.id.sendBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("shop shipment uploaded", () -> upload("noticeUploads", "NT0055") != null);

		assertEquals(shopTransfer, upload("noticeUploads", "NT0055").get("refBillNo").getAsString());
		await("its transfer kept as sent", () -> TransferBeanDao.getInstance(app).getBillByNo(shopTransfer) != null
				&& TransferBeanDao.getInstance(app).getBillByNo(shopTransfer).getStatus() == 1);
		await("shipment reported", () -> toast().equals(app.getString(R.string.receiptSuccess))); // its reply reaches no later test
	}

	@Test
	public void withoutAnOrganTypeTheDestinationsAreStillListed() throws Exception {
		notice("NT0015");
		Activity list = open("NT0015").get();
		// Emptied after the list opens but before the destinations screen does, so that screen
		// reads an empty organ type.
		PreferenceUtils.setPrefString(app, "organTypeNo", "");
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		rows.performItemClick(null, row(rows, "NT0015"), 0);
		Activity info = start(list, NotifyInfoActivity.class);

		await("destinations", () -> ((LinearLayout) info.findViewById(R.id.listLayout)).getChildCount() == 2);
	}

	@Test
	public void shipmentWithEditsUsesThePreparedNumberScansWithinTheNoticeAndLeavesTheRestOpen() throws Exception {
		// With is_more_than_notice_qty at 0, the third scan of size 36 below is expected to be
		// refused.
		PreferenceUtils.setPrefString(app, "is_more_than_notice_qty", "0");
		notice("NT0020");
		// Built from today's date in yyMMdd form, so it has the shape of a number prepared today.
		String prepared = "TMS0001" + DateUtil.dateToString(new Date(), "yyMMdd") + "P20";
		// A prepared shipment record for shop S0002 that carries this number.
		TransferRig.server.add("noticeYds", json("{id: 'Y20', billNo: 'NT0020', refBillNo: '" + prepared + "', shopNo: 'S0002',"
				+ " shopNoFrom: 'S0001', status: 0, createTime: 1}"));
		Activity info = info("NT0020");
		LinearLayout destinations = info.findViewById(R.id.listLayout);
		// The title button loads prepared numbers into the destination rows.
		info.findViewById(R.id.title_btn_right).performClick();
		await("prepared number", () -> prepared.equals(((TextView) destination(destinations, "Hill Shop").findViewById(R.id.barcodeEdtTxt)).getText().toString()));
		destination(destinations, "Hill Shop").performClick();
		Activity ship = start(info, NotifyTransferByBillActivity.class);
		assertEquals("S0002", ((BillTransferNtDtlDto) ship.getIntent().getSerializableExtra("billTransferNtDtlDto")).getShopNo());

		// Confirming before a transfer type is chosen only shows a reminder toast.
		ship.findViewById(R.id.sureBtn).performClick();
		assertEquals(app.getString(R.string.transferTypeRemind), toast());
		ship.findViewById(R.id.logistics_btn).performClick();
		ship.findViewById(R.id.checkAgainBtn).performClick();
		Activity scanner = start(ship, NotifyBarcodeActivity.class);
		ListView lines = ship.findViewById(R.id.listview);
		// Size 36 allows 2: the barcode scan and the item-code scan bring it to 1 and then 2, and
		// a third scan is refused.
		scan(scanner, "6900100136", () -> waitQty(lines, "36") == 1);
		scan(scanner, "AU1001BK36", () -> waitQty(lines, "36") == 2);
		scan(scanner, "6900100136", () -> toast().equals(app.getString(R.string.NotifyFromNumNotBigNotify)));
		// 6900100236, which no Hill Shop line holds, is refused, and size 37 stays unscanned.
		scan(scanner, "6900100236", () -> toast().equals(app.getString(R.string.GoodNoNotify)));
		assertEquals(0, waitQty(lines, "37"));
		scanner.findViewById(R.id.realityBtn).performClick();
		back(ship, scanner);
		ship.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded", () -> upload("noticeUploads", "NT0020") != null);

		// The prepared number is used, and only line NT0020-1 is sent, with its 2 units.
		assertEquals(prepared, upload("noticeUploads", "NT0020").get("refBillNo").getAsString());
		JsonArray sent = JsonParser.parseString(upload("noticeUploads", "NT0020").get("strLstDtlParamsDtos").getAsString()).getAsJsonArray();
		assertEquals(1, sent.size());
		assertEquals("NT0020-1", sent.get(0).getAsJsonObject().get("id").getAsString());
		assertEquals(2, sent.get(0).getAsJsonObject().get("sendQty").getAsInt());
		// Size 37 is still open, so the notice keeps status 0 on the server and locally.
		assertEquals(0, TransferRig.server.coll("notices").stream().filter(n -> n.get("billNo").getAsString().equals("NT0020"))
				.findFirst().get().get("status").getAsInt());
		assertEquals(0, (int) ((NotifyBean) DbManager.getInstance(app).getDao(NotifyBean.class).queryForId("NT0020")).getStatus());
	}

	@Test
	public void minusModeRefusesGoodsThatAreNotOnTheShipment() throws Exception {
		Activity ship = shipment("NT0025");
		Activity scanner = start(ship, NotifyBarcodeActivity.class);
		ListView lines = ship.findViewById(R.id.listview);
		scan(scanner, "6900100136", () -> waitQty(lines, "36") == 1);
		scan(scanner, "6900100137", () -> waitQty(lines, "37") == 1);
		// Switches scanning to removal.
		scanner.findViewById(R.id.negativeImgBtn).performClick();

		// The wait ends on the refusal toast or on either count changing, and the asserts then
		// show neither count changed.
		scan(scanner, "6900100236", () -> toast().equals(app.getString(R.string.GoodNoNotify)) || waitQty(lines, "37") != 1 || waitQty(lines, "36") != 1);
		assertEquals(1, waitQty(lines, "36"));
		assertEquals(1, waitQty(lines, "37"));
	}

	@Test
	public void minusModeRefusesGoodsThatTheCurrentBoxDoesNotHold() throws Exception {
		Activity ship = shipment("NT0026");
		Activity scanner = start(ship, NotifyBarcodeActivity.class);
		ListView lines = ship.findViewById(R.id.listview);
		scan(scanner, "6900100136", () -> waitQty(lines, "36") == 1); // packed without a box number
		((TextView) scanner.findViewById(R.id.boxNobarcodeEdtTxt)).setText("BOX2");
		scanner.findViewById(R.id.negativeImgBtn).performClick();

		scan(scanner, "6900100136", () -> toast().equals(app.getString(R.string.GoodAddNumZero)) || waitQty(lines, "36") != 1);
		assertEquals(1, waitQty(lines, "36"));
	}

	@Test
	public void automaticShipmentSendsTheCarrierPickedFromTheServersList() throws Exception {
		notice("NT0030");
		// transferType is set to 73, which this test expects to make confirming ask for a carrier.
		TransferRig.server.coll("notices").stream().filter(n -> n.get("billNo").getAsString().equals("NT0030")).findFirst().get()
				.addProperty("transferType", 73);
		Activity info = info("NT0030");
		LinearLayout destinations = info.findViewById(R.id.listLayout);
		destination(destinations, "Hill Shop").performClick();
		Activity ship = start(info, NotifyTransferByBillActivity.class);
		// The carriers fetched from the server are cached in AUTO_EXPRESS_INFO_LIST; the test
		// waits for them before confirming.
		await("carriers", () -> PreferenceUtils.getPrefString(app, "AUTO_EXPRESS_INFO_LIST", "").contains("Swift Courier"));

		ship.findViewById(R.id.sureBtn).performClick();
		idle();
		AlertDialog carriers = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists two entries, with Swift Courier at position 1.
		assertEquals(2, carriers.getListView().getCount());
		assertEquals("Swift Courier", carriers.getListView().getItemAtPosition(1));
		shadowOf(carriers).clickOnItem(1);
		carriers.getButton(BUTTON_POSITIVE).performClick();
		// The first positive button confirms the carrier, and the answer that follows confirms the
		// shipment.
		answer(BUTTON_POSITIVE);
		await("uploaded", () -> upload("noticeUploads", "NT0030") != null);
		assertTrue(upload("noticeUploads", "NT0030").toString().contains("Swift Courier"));
	}

	@Test
	public void preparationListsGroupTheNoticeByReceiverAndKeepTickedGoods() throws Exception {
		notice("NT0040");
		Activity list = open("NT0040").get();
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		rows.performItemClick(null, row(rows, "NT0040"), 0);
		Activity info = start(list, NotifyInfoActivity.class);
		info.findViewById(R.id.prepare).performClick();
		Activity prep = start(info, NotifyAllDetailListActivity.class);
		LinearLayout receivers = prep.findViewById(R.id.listLayout);
		// One row per receiver: the shop and the warehouse.
		await("receivers", () -> receivers.getChildCount() == 2);
		ViewPager pages = prep.findViewById(R.id.viewpager);
		pages.setCurrentItem(1);
		// The goods list on page 1 is wrapped by a header adapter; the wrapped adapter holds the
		// goods lines.
		ListView goods = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.lv);
		Adapter lines = ((HeaderViewListAdapter) goods.getAdapter()).getWrappedAdapter();
		await("goods lines", () -> lines.getCount() == 4);
		((CheckBox) lines.getView(1, null, goods).findViewById(R.id.checkBox)).setChecked(true);

		Dao<BillTransferNtDtlDto, ?> details = DbManager.getInstance(app).getDao(BillTransferNtDtlDto.class);
		assertEquals(1, details.queryBuilder().where().eq("billNo", "NT0040").and().eq("isChoice", 1).countOf());
		// Both receiver names are joined, so the check does not depend on row order.
		String receiver = ((TextView) receivers.getChildAt(0).findViewById(R.id.name)).getText().toString()
				+ ((TextView) receivers.getChildAt(1).findViewById(R.id.name)).getText().toString();
		assertTrue(receiver, receiver.contains("Hill Shop") && receiver.contains("City Distribution Warehouse"));
	}

	@Test
	public void onlineTabFindsNoticesOfTheWeekAndShowsTheirLinesFromTheServer() throws Exception {
		notice("NT0050");
		// NT0051 is ten days old (10 × 24 × 3600 × 1000 ms back), outside the week the online tab
		// searches.
		TransferRig.server.add("notices", json("{billNo: 'NT0051', shopNoFrom: 'S0001', status: 1, createTime: "
				+ (System.currentTimeMillis() - 10L * 24 * 3600 * 1000) + "}"));
		Activity list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("NT005");
		ListView rows = NotifyOnlineFragment.getInstance().getView().findViewById(R.id.lv);
		await("found", () -> row(rows, "NT0050") > 0);
		assertEquals(-1, row(rows, "NT0051"));

		rows.performItemClick(null, row(rows, "NT0050"), 0);
		Activity detail = start(list, NotifyAlearyActivity.class);
		// The detail screen shows the notice's three lines as fetched from the server.
		await("server lines", () -> ((ListView) detail.findViewById(R.id.listview)).getAdapter().getCount() == 3);
	}

	@Test
	public void pendingTabPagesTwentyNoticesAtATime() throws Exception {
		// Twenty-five pending notices, NP100 to NP124, each with a single line.
		for (int i = 0; i < 25; i++) {
			TransferRig.server.add("notices", json("{billNo: 'NP" + (100 + i) + "', shopNoFrom: 'S0001', status: 0, createTime: 1}"));
			TransferRig.server.add("noticeDtls", json("{id: 'NP" + i + "', billNo: 'NP" + (100 + i) + "', billType: 1317, shopNo: 'S0002',"
					+ " storeNo: 'W003', qty: 1, sendQty: 0, status: 0}"));
		}
		ActivityController<NotifyOrderListActivity> list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup();
		Dao<NotifyBean, ?> notices = DbManager.getInstance(app).getDao(NotifyBean.class);
		// All 25 must be stored locally before the search is typed.
		await("downloaded", () -> notices.queryBuilder().where().like("billNo", "NP%").countOf() == 25);
		((SearchTitleBarView) list.get().findViewById(R.id.titleView)).setSearchText("NP");
		CustomListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		// The adapter count includes the header and the load-more footer, hence minus 2: 22
		// entries hold the first 20 notices.
		await("first page", () -> rows.getAdapter().getCount() - 2 == 20);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick(); // the load-more footer
		await("second page", () -> rows.getAdapter().getCount() - 2 == 25);
		// Every notice NP100 to NP124 is listed after the second page.
		for (int i = 100; i < 125; i++) assertTrue("NP" + i, row(rows, "NP" + i) > 0);
	}

	@Test
	public void boxModeShipmentPacksNoticeGoodsIntoBoxesThatTheUploadLabels() throws Exception {
		// Turns on box-barcode mode, which the operation-mode screen below depends on.
		PreferenceUtils.setPrefString(app, "is_open_boxbarcode_mode", "1");
		notice("NT0060");
		Activity info = info("NT0060");
		LinearLayout destinations = info.findViewById(R.id.listLayout);
		String transfer = ((TextView) destination(destinations, "Hill Shop").findViewById(R.id.barcodeEdtTxt)).getText().toString();
		destination(destinations, "Hill Shop").performClick();
		Activity ship = start(info, NotifyTransferByBillActivity.class);
		ship.findViewById(R.id.logistics_btn).performClick();
		ship.findViewById(R.id.checkAgainBtn).performClick();
		Activity mode = start(ship, OperationModeActivity.class);
		// The second operation opens the box-barcode scan screen.
		mode.findViewById(R.id.operation2).performClick();
		Activity scanner = start(mode, NotifyBoxBarcodeActivity.class);
		ListView lines = ship.findViewById(R.id.listview);
		// Two units of size 36 go into the first box; nextBtn starts a second box for size 37.
		scan(scanner, "6900100136", () -> waitQty(lines, "36") == 1);
		scan(scanner, "6900100136", () -> waitQty(lines, "36") == 2);
		scanner.findViewById(R.id.nextBtn).performClick();
		scan(scanner, "6900100137", () -> waitQty(lines, "37") == 1);
		scanner.findViewById(R.id.realityBtn).performClick();
		back(mode, scanner);
		back(ship, mode);
		// Switches the shipment list to one row per box: 2 rows for 2 boxes.
		ship.findViewById(R.id.title_btn_right_box).performClick();
		assertEquals(2, lines.getAdapter().getCount());
		lines.performItemClick(null, 0, 0);
		Activity box = start(ship, NotifyBoxDetailActivity.class);
		ListView boxLines = box.findViewById(R.id.listview);
		assertEquals(0, boxLines.getAdapter().getCount()); // opens on differences: box 1 is full
		// Changes the box view so the first box's one line is listed.
		box.findViewById(R.id.title_btn_right_more).performClick();
		assertEquals(1, boxLines.getAdapter().getCount());
		ship.findViewById(R.id.sureBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("uploaded", () -> TransferBeanDao.getInstance(app).getBillByNo(transfer).isIsupLoad());

		java.util.Set<String> boxes = new java.util.HashSet<>();
		// Every detail line's box number follows BoxNoUtil's rules, and the lines use exactly two
		// distinct boxes with 3 units in all.
		for (TransferDetailDtl d : TransferDetailDtlDao.getInstance(app).queryByBillNo(transfer)) {
			assertTrue(d.getBoxNo(), BoxNoUtil.isConformBoxRules(d.getBoxNo()));
			boxes.add(d.getBoxNo());
		}
		assertEquals(2, boxes.size());
		assertEquals(3, TransferBeanDao.getInstance(app).getBillByNo(transfer).getSendOutQtys());
	}

	@Test
	public void aCoveredNoticeScreenTakesNoScansAfterAShipment() throws Exception {
		notice("NT0070");
		Activity list = open("NT0070").get();
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		rows.performItemClick(null, row(rows, "NT0070"), 0);
		// The controller is kept so the destinations screen can be paused.
		ActivityController<NotifyInfoActivity> info = Robolectric.buildActivity(NotifyInfoActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		LinearLayout destinations = info.get().findViewById(R.id.listLayout);
		await("destinations", () -> destinations.getChildCount() == 2);
		destination(destinations, "Hill Shop").findViewById(R.id.sendBtn).performClick();
		answer(BUTTON_POSITIVE);
		await("shop shipped", () -> toast().equals(app.getString(R.string.receiptSuccess)));
		destination(destinations, "City Distribution Warehouse").performClick();
		// Paused before the shipment screen opens, as when that screen covers it.
		info.pause();
		Activity ship = start(info.get(), NotifyTransferByBillActivity.class);
		ship.findViewById(R.id.logistics_btn).performClick();
		ship.findViewById(R.id.checkAgainBtn).performClick();
		Activity scanner = start(ship, NotifyBarcodeActivity.class);
		ListView lines = ship.findViewById(R.id.listview);
		// 6900100236 matches the warehouse line's size 36, so the warehouse shipment counts it
		// once.
		scan(scanner, "6900100236", () -> waitQty(lines, "36") == 1);

		// The covered screen must not also react to the scan, which would show the
		// InputBarcodeLessSixteen toast.
		assertFalse(ShadowToast.showedToast(app.getString(R.string.InputBarcodeLessSixteen)));
	}

	@Test
	public void rfidImportStoppedByGoodsSentWithoutABrandLeavesTheDatabaseUsable() throws Exception {
		StoreRig.brandlessGoods(app); // goods the server sent without a brand, and its SKU
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 1);
		Activity ship = shipment("NT0080");
		Activity scanner = start(ship, NotifyBarcodeActivity.class);
		for (String code : new String[] {"6900100136", "6900300142"}) {
			NotifyRfidInfoDto tag = new NotifyRfidInfoDto(); // as the RFID screen stores a read tag
			tag.setOrderNo("NT0080");
			tag.setShopNo("S0002");
			// Each EPC ends with its barcode, so the query below finds the first tag by its EPC.
			tag.setEpc("E2801170000002" + code);
			tag.setParsedDetail(code);
			tag.setBrandNo("AU01");
			tag.setCreateTime(System.currentTimeMillis());
			NotifyRfidDbManager.getInstance(app).insertData(tag);
		}
		scanner.findViewById(R.id.rfidBtn).performClick();
		// The reader result arrives with no data intent.
		shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK, null);
		StoreRig.importEnded();

		// The first tag must end with import status 2 after the import stops, and the notice line
		// table must still answer.
		assertEquals(2, (int) StoreRig.readOrRelease(() -> NotifyRfidDbManager.getInstance(app).getDao()
				.queryForEq("epc", "E28011700000026900100136").get(0).getImportStatus(), DbManager.getInstance(app).getDao(BillTransferNtDtlDto.class)));
	}

	/** The notice's destinations screen, opened from the pending tab, once it lists both destinations. */
	private static Activity info(String billNo) throws Exception {
		// Opening through the list puts the notice's lines in the local database first.
		Activity list = open(billNo).get();
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		rows.performItemClick(null, row(rows, billNo), 0);
		Activity info = start(list, NotifyInfoActivity.class);
		// The screen is returned only once both destinations are listed.
		await("destinations", () -> ((LinearLayout) info.findViewById(R.id.listLayout)).getChildCount() == 2);
		return info;
	}

	/** The notice's shipment to Hill Shop by logistics, with its 扫描 pressed: the caller starts the scan screen. */
	private static Activity shipment(String billNo) throws Exception {
		notice(billNo);
		Activity info = info(billNo);
		// The Hill Shop row opens its shipment screen, where logistics and scan are chosen.
		destination(info.findViewById(R.id.listLayout), "Hill Shop").performClick();
		Activity ship = start(info, NotifyTransferByBillActivity.class);
		ship.findViewById(R.id.logistics_btn).performClick();
		ship.findViewById(R.id.checkAgainBtn).performClick();
		return ship;
	}

	/** The wait quantity of the shipment line of that size. */
	private static int waitQty(ListView lines, String sizeNo) {
		// Returns -1 when no line has that size, a value no expected count equals.
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			BillTransferNtDtlDto line = (BillTransferNtDtlDto) lines.getAdapter().getItem(i);
			if (line.getSizeNo().equals(sizeNo)) return line.getWaitQty();
		}
		return -1;
	}

	/**
	 * Opens the notice lists once the pending tab has downloaded these notices with their lines;
	 * the tab shows them on its next resume (the list is read before the lines arrive).
	 */
	static ActivityController<NotifyOrderListActivity> open(String... billNos) throws Exception {
		// Each notice must have exactly the 3 lines notice creates stored before the list is
		// resumed.
		ActivityController<NotifyOrderListActivity> list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup();
		Dao<?, ?> details = DbManager.getInstance(list.get()).getDao(BillTransferNtDtlDto.class);
		for (String billNo : billNos) await("lines of " + billNo, () -> details.queryBuilder().where().eq("billNo", billNo).countOf() == 3);
		// Pause and resume make the pending tab re-read the database, which now holds the lines.
		list.pause().resume();
		ListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		for (String billNo : billNos) await(billNo + " listed", () -> row(rows, billNo) > 0);
		return list;
	}

	/** A notice of S0001 on the stand-in: 2+1 units to shop S0002 (1317), 1 unit to warehouse W002 (1319). */
	static void notice(String billNo) {
		// The notice and its lines share one timestamp, so the notice counts as created now.
		long now = System.currentTimeMillis();
		TransferRig.server.add("notices", json("{billNo: '" + billNo + "', billType: 1330, status: 0, shopNoFrom: 'S0001', storeNoFrom: 'W001',"
				+ " transferType: 0, noticeQtys: 4, sendQtys: 0, noticeDate: " + now + ", createTime: " + now + "}"));
		// Columns: line number, bill type, shop, shop name, store, item code, item no, size, SKU
		// and quantity.
		String[][] lines = {{"1", "1317", "S0002", "Hill Shop", "W003", "AU1001", "I1001", "36", "100136", "2"},
				{"2", "1317", "S0002", "Hill Shop", "W003", "AU1001", "I1001", "37", "100137", "1"},
				{"3", "1319", null, null, "W002", "AU1002", "I1002", "36", "100236", "1"}};
		for (String[] l : lines) {
			// Line ids are billNo-n, e.g. NT0020-1. The warehouse line gets JSON null shop fields
			// and the store name City Distribution Warehouse; shop lines get Hill Stockroom.
			// waitQty starts equal to qty.
			TransferRig.server.add("noticeDtls", json("{id: '" + billNo + "-" + l[0] + "', billNo: '" + billNo + "', billType: " + l[1]
					+ ", shopNo: " + (l[2] == null ? null : "'" + l[2] + "'") + ", shopName: " + (l[3] == null ? null : "'" + l[3] + "'")
					+ ", storeNo: '" + l[4] + "', storeName: '" + (l[2] == null ? "City Distribution Warehouse" : "Hill Stockroom")
					+ "', shopNoFrom: 'S0001', storeNoFrom: 'W001', itemCode: '" + l[5] + "', itemNo: '" + l[6] + "', itemName: 'Aurora',"
					+ " brandNo: 'AU01', brandName: 'Aurora', sizeNo: '" + l[7] + "', sizeKind: 'SK1', skuNo: '" + l[8] + "', qty: " + l[9]
					+ ", sendQty: 0, waitQty: " + l[9] + ", status: 0, orderUnitNo: 'OU01', orderUnitNoFrom: 'OU01'}"));
		}
	}

	/** The list position (header counted) of the notice's row, or -1. */
	static int row(ListView rows, String billNo) {
		// Starts at 1 to skip the header, and entries that are not notices, such as the footer,
		// are passed over.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof NotifyBean && billNo.equals(((NotifyBean) item).getBillNo())) return i;
		}
		return -1;
	}

	/** The destination row of NotifyInfoActivity whose receiver reads `name`. */
	static View destination(LinearLayout rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Matches the toShop text exactly, and the test fails if no row has it.
			if (((TextView) rows.getChildAt(i).findViewById(R.id.toShop)).getText().toString().equals(name)) return rows.getChildAt(i);
		}
		throw new AssertionError("no destination " + name);
	}

	@Test
	public void destinationsAreListedForLinesTheServerSendsWithoutASentQuantity() throws Exception {
		notice("NT0090");
		// Removes sendQty from every line of this notice before it is downloaded.
		TransferRig.server.coll("noticeDtls").stream().filter(l -> l.get("billNo").getAsString().equals("NT0090"))
				.forEach(l -> l.remove("sendQty")); // nothing sent yet

		// info itself asserts that both destinations are still listed.
		info("NT0090");
	}

	@Test
	public void onlineTabNewSearchAfterLoadingMoreStartsAtTheFirstPage() throws Exception {
		for (int i = 0; i < 25; i++) {
			// Twenty-five notices, NQ100 to NQ124, with status 2 and created now, so the online
			// tab finds them.
			TransferRig.server.add("notices", json("{billNo: 'NQ" + (100 + i) + "', shopNoFrom: 'S0001', status: 2, createTime: "
					+ System.currentTimeMillis() + "}"));
		}
		Activity list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup().get();
		((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(2);
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("NQ");
		CustomListView rows = NotifyOnlineFragment.getInstance().getView().findViewById(R.id.lv);
		await("first page", () -> rows.getAdapter().getCount() - 2 == 20);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick(); // the load-more footer
		await("second page", () -> rows.getAdapter().getCount() - 2 == 25);

		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("NQ11");
		await("first page of the new search", () -> row(rows, "NQ110") > 0);
		assertEquals(10, rows.getAdapter().getCount() - 2);
	}

	@Test
	public void onlineTabTakesAnErrorReplyWithoutData() throws Exception {
		// The existing handler is kept, so it can be wrapped here and restored in finally for the
		// other tests.
		stubs.server.Server.Handler list = TransferRig.server.route("mobile_pos/notice/list");
		java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
		TransferRig.server.route("mobile_pos/notice/list", r -> {
			// Searches for NE fail with status 500 and are counted; every other request goes to
			// the kept handler.
			if ("NE".equals(r.p("searchKey", "")) && asked.incrementAndGet() > 0) throw new stubs.server.Server.Fail(500, "server busy");
			return list.handle(r);
		});
		try {
			Activity lists = Robolectric.buildActivity(NotifyOrderListActivity.class).setup().get();
			((ViewPager) lists.findViewById(R.id.viewpager)).setCurrentItem(2);
			((SearchTitleBarView) lists.findViewById(R.id.titleView)).setSearchText("NE");
			await("asked", () -> asked.get() > 0);
			StoreRig.settle();
			ListView rows = NotifyOnlineFragment.getInstance().getView().findViewById(R.id.lv);
			// Only the header and footer remain: 2 entries and no notice rows.
			assertEquals(2, rows.getAdapter().getCount());
		} finally {
			TransferRig.server.route("mobile_pos/notice/list", list);
		}
	}

	@Test
	public void pendingTabHidesTheLoadMoreFooterWhenASearchFindsNothing() throws Exception {
		// Twenty-one notices, one more than a page, so the load-more footer shows.
		for (int i = 0; i < 21; i++) {
			TransferRig.server.add("notices", json("{billNo: 'NR" + (100 + i) + "', shopNoFrom: 'S0001', status: 0, createTime: 1}"));
			TransferRig.server.add("noticeDtls", json("{id: 'NR" + i + "', billNo: 'NR" + (100 + i) + "', billType: 1317, shopNo: 'S0002',"
					+ " storeNo: 'W003', qty: 1, sendQty: 0, status: 0}"));
		}
		ActivityController<NotifyOrderListActivity> list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup();
		Dao<NotifyBean, ?> notices = DbManager.getInstance(app).getDao(NotifyBean.class);
		await("downloaded", () -> notices.queryBuilder().where().like("billNo", "NR%").countOf() == 21);
		((SearchTitleBarView) list.get().findViewById(R.id.titleView)).setSearchText("NR");
		CustomListView rows = NotifyWaitFragment.getInstance().getView().findViewById(R.id.lv);
		await("first page", () -> rows.getAdapter().getCount() - 2 == 20);
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.load_more);
		assertEquals(View.VISIBLE, footer.getVisibility());

		((SearchTitleBarView) list.get().findViewById(R.id.titleView)).setSearchText("NR9");
		await("footer hidden", () -> footer.getVisibility() == View.GONE);
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void onlineTabStillSearchesAfterThePagerDroppedIt() throws Exception {
		notice("NT0080");
		Activity list = Robolectric.buildActivity(NotifyOrderListActivity.class).setup().get();
		ViewPager pager = list.findViewById(R.id.viewpager);
		// Moving to tab 2, back to 0 and to 2 again lets the pager drop and rebuild the online
		// fragment before the search.
		pager.setCurrentItem(2);
		idle();
		pager.setCurrentItem(0);
		idle();
		pager.setCurrentItem(2);
		idle();
		((SearchTitleBarView) list.findViewById(R.id.titleView)).setSearchText("NT008");
		ListView rows = NotifyOnlineFragment.getInstance().getView().findViewById(R.id.lv);
		// getInstance must give the online fragment that shows the results after it was rebuilt.
		await("found", () -> row(rows, "NT0080") > 0);
	}
}
