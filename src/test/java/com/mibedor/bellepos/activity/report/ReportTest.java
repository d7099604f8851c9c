/*
 * Robolectric tests of the report screens: goods match, upload errors, and the offline sales data
 * sync for wildcards, pay ways and promotions. They share the server that StockTestKit starts once
 * for the class, and log in and seed through StockTestKit before each test. Screen text is
 * compared with counts read from the local ORMLite DAOs or with records added to the server. Tests
 * that change a route or add records put the route back and remove those records in a finally
 * block, mutating collections while holding the server's lock. The listed helper opens whatever
 * activity a row starts, by the class name in its Intent.
 */
package com.mibedor.bellepos.activity.report;

import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.activity.inventory.InventoryRealityActivity;
import com.mibedor.bellepos.activity.inventory.StockTestKit;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncProMainData;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;
import com.mibedor.bellepos.util.sync.SyncSaleWildCardData;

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

import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.Server;

/** Reports: goods match, upload errors, offline sales data. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// StockTestKit.start sets up the server that the static import exposes here and that
		// stopServer stops.
		StockTestKit.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each starts logged in with the kit's seed data.
		StockTestKit.loginAndSeed();
	}

	@Test
	public void goodsMatchSetsTheServersShopGoodsAndSkuCountsBesideTheLocalOnes() throws Exception {
		GoodsMatchActivity match = Robolectric.buildActivity(GoodsMatchActivity.class).setup().get();
		ListView list = match.findViewById(R.id.list);
		TextView online = match.findViewById(R.id.olShop);

		// Both the brand rows and the online shop count are filled in after the screen is set up,
		// so both are part of the awaited condition.
		await("brand rows", () -> list.getAdapter().getCount() == 2 && online.getText().length() > 0);

		// The server side reports one shop.
		assertEquals("1", online.getText().toString());
		// The local shop count is read from the DbManager database, while local goods are counted
		// through DbMainManager.
		long shops = DbManager.getInstance(match).getDao(Shop.class).countOf();
		assertEquals(String.valueOf(shops), ((TextView) match.findViewById(R.id.lcShop)).getText().toString());
		// Position 1 is the brand checked here; its online goods and SKU counts, 2 and 3, come
		// from the server.
		View brisk = list.getAdapter().getView(1, null, list);
		assertEquals("Brisk", text(brisk, R.id.brand));
		assertEquals("2", text(brisk, R.id.olGoods));
		assertEquals("3", text(brisk, R.id.olSku));
		// The local goods count for brand BR02 must match lcGoods on the same row.
		long local = DbMainManager.getInstance(match).getDao(Goods.class).queryBuilder().where().eq("brandNo", "BR02").countOf();
		assertEquals(String.valueOf(local), text(brisk, R.id.lcGoods));
	}

	@Test
	public void goodsMatchOpenedOfflineNamesTheBrandOfEachLocalRow() throws Exception {
		// A null active network makes the app see itself offline before the screen is built.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GoodsMatchActivity match = Robolectric.buildActivity(GoodsMatchActivity.class).setup().get();
		ListView list = match.findViewById(R.id.list);

		await("local brand rows", () -> list.getAdapter().getCount() == 2);

		List<String> brands = new ArrayList<>();
		// Both rows are read because their order is not asserted, only that the brand is among
		// them.
		for (int i = 0; i < 2; i++) brands.add(text(list.getAdapter().getView(i, null, list), R.id.brand));
		assertTrue(brands.toString(), brands.contains("Brisk"));
	}

	@Test
	public void aPromotionWithoutRemarksIsListed() throws Exception {
		// Neither proRemark nor proRuleRemark is set on this promotion.
		server.add("promotions", new Gson().fromJson("{proNo:'PM2',proName:'Plain',startTime:'2024-03-01 00:00:00',endTime:'2024-05-31 23:59:59'}", JsonObject.class));
		ProMainParamActivity promotions = Robolectric.buildActivity(ProMainParamActivity.class).setup().get();
		// title_btn_right starts the download that fills the list.
		promotions.findViewById(R.id.title_btn_right).performClick();
		ListView list = promotions.findViewById(R.id.listView);
		await("the promotion without remarks listed", () -> {
			// The list of numbers is rebuilt on every poll, since rows may arrive between polls.
			List<String> numbers = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) numbers.add(text(list.getAdapter().getView(i, null, list), R.id.main_pro_item_msg_no));
			return numbers.contains("PM2");
		});
	}

	@Test
	public void aCountUploadTheServerRefusesIsListedWithItsReasonAmongUploadErrors() throws Exception {
		// Every count upload is refused with code -1 and a reason that must reach the error list.
		server.route("mobile_pos/edit_check_stk", r -> {
			throw new Server.Fail(-1, "stock-take PE1 is closed");
		});
		BillCheckstkDto bill = StockTestKit.countedBill("PE1", BillCheckstkDto.CONFIRM_NOT, 0);
		InventoryRealityActivity reality = Robolectric.buildActivity(InventoryRealityActivity.class,
				new Intent().putExtra("data", bill)).setup().get();
		// An alert is up once the count list has loaded; its positive button is pressed before
		// finishBtn.
		await("count list", () -> ((ListView) reality.findViewById(R.id.lv)).getAdapter().getCount() > 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		reality.findViewById(R.id.finishBtn).performClick();
		// msg_dialog_ok confirms finishing, which starts the upload that the route refuses.
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_dialog_ok).performClick();
		// The refusal shows as an alert titled with uploadFail.
		await("refusal shown", () -> reality.getString(R.string.uploadFail).equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		MsgErrorActivity errors = Robolectric.buildActivity(MsgErrorActivity.class).setup().get();
		ListView list = errors.findViewById(R.id.lv);
		await("upload errors", () -> list.getAdapter().getCount() > 2);
		// Position 1 holds the first error row; the count above 2 shows the list has more than
		// that row.
		NetErrorMsgBean error = (NetErrorMsgBean) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 0);

		assertEquals("PE1", error.getBillNo());
		// Clicking the row shows an alert whose message carries the server's reason text.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("stock-take PE1 is closed"));
	}

	@Test
	public void offlineSalesDataIsSyncedCountedAndListedPerKind() throws Exception {
		Gson gson = new Gson();
		// Wildcard dates are epoch milliseconds, while promotion times are date-time strings.
		server.add("wildcards", gson.fromJson("{wildcardNo:'WC1',wildcardName:'Spring card',startDate:1709251200000,endDate:1717171199000}", JsonObject.class));
		server.add("payWays", gson.fromJson("{payCode:'01',payName:'Cash'}", JsonObject.class));
		server.add("payWays", gson.fromJson("{payCode:'02',payName:'Card'}", JsonObject.class));
		server.add("promotions", gson.fromJson("{proNo:'PM1',proName:'Ten off',proRemark:'Ten off all shoes',proRuleRemark:'From 100',startTime:'2024-03-01 00:00:00',endTime:'2024-05-31 23:59:59'}", JsonObject.class));
		OfflineMainSalesActivity sales = Robolectric.buildActivity(OfflineMainSalesActivity.class).setup().get();

		sales.findViewById(R.id.title_btn_right).performClick();
		// Each count label starts with its number: 1 wildcard, 2 pay ways and 1 promotion.
		await("synced counts", () -> text(sales.getWindow().getDecorView(), R.id.wildcard_num).startsWith("1")
				&& text(sales.getWindow().getDecorView(), R.id.payway_num).startsWith("2")
				&& text(sales.getWindow().getDecorView(), R.id.promainparam_num).startsWith("1"));

		// Each row opens a list screen whose row count matches the synced count.
		assertEquals(1, listed(sales, R.id.wildcard_lin));
		assertEquals(2, listed(sales, R.id.payway_lin));
		assertEquals(1, listed(sales, R.id.promainparam_lin));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Rows the list screen that the row opens shows. */
	private static int listed(Activity sales, int row) throws Exception {
		// The row starts an activity whose class is only known from the Intent, so it is loaded by
		// name and built from that Intent.
		sales.findViewById(row).performClick();
		Intent opened = shadowOf(sales).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		// The adapter is checked for null first because the list has none until its data arrives.
		await("listed rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list.getAdapter().getCount();
	}

	@Test
	public void aPromotionSyncTheServerRefusesKeepsTheStoredPromotions() throws Exception {
		// server.add returns the stored object, so exactly that object can be removed in finally.
		JsonObject promotion = server.add("promotions", new Gson().fromJson("{proNo:'PM3',proName:'Kept',startTime:'2024-03-01 00:00:00',endTime:'2024-05-31 23:59:59'}", JsonObject.class));
		String path = "mobile_pos/sales/orderOffLine/findProMainByShopNo";
		try {
			ProMainParamActivity promotions = Robolectric.buildActivity(ProMainParamActivity.class).setup().get();
			SyncProMainData sync = SyncProMainData.getInstance(promotions);
			Dao<ProMainDto, ?> stored = DbManager.getInstance(promotions).getDao(ProMainDto.class);
			promotions.findViewById(R.id.title_btn_right).performClick();
			// The first sync has to finish and store PM3 before the route is made to refuse.
			await("the first sync", () -> !sync.isLoading && stored.queryForEq("proNo", "PM3").size() == 1);

			server.route(path, r -> {
				throw new Server.Fail(-1, "promotions unavailable");
			});
			promotions.findViewById(R.id.title_btn_right).performClick();
			await("the refused sync", () -> !sync.isLoading);

			// Still one stored PM3 after the refused sync, so a refusal leaves the stored
			// promotions in place.
			assertEquals(1, stored.queryForEq("proNo", "PM3").size());
		} finally {
			// server.page("promotions") is the handler the path is put back to.
			server.route(path, server.page("promotions"));
			// Collections are changed under the server's lock, as the server may be serving
			// requests on other threads.
			synchronized (server) {
				server.coll("promotions").remove(promotion);
			}
		}
	}

	@Test
	public void wildcardsOverTwoPagesAreReportedSyncedOnlyOnceAllAreStored() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		// 101 added wildcards, which the test name says span two pages.
		for (int i = 0; i < 101; i++) {
			added.add(server.add("wildcards", new Gson().fromJson("{wildcardNo:'WP" + i + "',wildcardName:'Card " + i + "'}", JsonObject.class)));
		}
		try {
			Context app = StockTestKit.context();
			Dao<SaleWildcardDto, ?> stored = DbManager.getInstance(app).getDao(SaleWildcardDto.class);
			// An array slot lets the callback write the count; -1 means no successful report yet.
			long[] storedWhenReported = {-1};
			SyncSaleWildCardData wildcards = new SyncSaleWildCardData(app);
			wildcards.setSyncDataCallBack(new SyncDataCallback() {
				@Override
				public void SyncResult(boolean success, int syncCode, String retCode, String msg) {
					try {
						// Only the first successful report is recorded, so a later report cannot
						// hide an early one made before all pages were stored.
						if (success && storedWhenReported[0] < 0) storedWhenReported[0] = stored.countOf();
					} catch (SQLException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			wildcards.downloadData();
			await("the wildcard sync reported", () -> storedWhenReported[0] >= 0);

			// The count at the first report must equal the whole server collection, seed records
			// included.
			assertEquals(server.coll("wildcards").size(), storedWhenReported[0]);
		} finally {
			// settle runs before the cleanup so outstanding sync work does not overlap the
			// removal.
			StoreRig.settle();
			synchronized (server) {
				server.coll("wildcards").removeAll(added);
			}
		}
	}

	@Test
	public void aPayWaySyncThatCannotReachTheServerSaysItFailed() throws Exception {
		int closed;
		// A socket is bound to a free port and closed at once, leaving a port with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		PreferenceUtils.setPrefString(StockTestKit.context(), "server_ip", "127.0.0.1:" + closed + "/mpos");
		// Without this reset the screen would reuse a syncer an earlier test made, set up with the
		// old server address.
		SyncSalePayWayData.syncSaleData = null; // the screen's syncer is a singleton: drop one an earlier test made
		SalePaywayActivity payWays = Robolectric.buildActivity(SalePaywayActivity.class).setup().get();
		TextView time = payWays.findViewById(R.id.syncTime);

		payWays.findViewById(R.id.title_btn_right).performClick();

		// syncTime shows datasyncfail once the sync gives up.
		await("the failed sync shown", () -> payWays.getString(R.string.datasyncfail).equals(time.getText().toString()));
	}
}
