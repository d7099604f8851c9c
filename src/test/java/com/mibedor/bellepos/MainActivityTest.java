/*
 * Robolectric tests of the main screen against one stub server. They check that the header shows
 * shop and salesperson, each bottom tab lists the modules stored for its menu code, and each
 * module opens the expected screen or dialog. They also check that RFID modules are refused while
 * the switch is off, and how app and database updates are offered and downloaded. Every test logs
 * in through LoginActivityTest.login, picks the first user, builds MainActivity from the intent
 * that starts, and waits for the shop parameters that resume fetches. The tab helper clicks a
 * bottom button and waits for that page's list; describe turns an intent into short text that can
 * be compared.
 */
package com.mibedor.bellepos;

import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.StoreRig.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.activity.LoginActivityTest;
import com.mibedor.bellepos.activity.SelectUserActivity;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.sync.SyncManager;

import org.junit.After;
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

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.server.Server;

/** The main screen after login: its tabs list the menus' modules, and each module opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Bottom buttons in the same order as MENUS, so TABS[t] must list the modules of menu code
	 * MENUS[t].
	 */
	private static final int[] TABS = {R.id.bottom_layout_sales, R.id.bottom_layout_inventory, R.id.bottom_layout_vip,
			R.id.bottom_layout_report};
	private static final String[] MENUS = {"55010000", "55020000", "55030000", "55040000"};
	/**
	 * Shared by every test in the class; tests that add records to its collections remove them in
	 * finally, so later tests see the seed again.
	 */
	private static Server server;
	private Application app;
	private MainActivity main;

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
		// The user picker starts from the intent that LoginActivityTest.login yields for this
		// account.
		Activity select = Robolectric.buildActivity(SelectUserActivity.class, LoginActivityTest.login(server, "demo", "demo123"))
				.setup().get();
		ListView users = (ListView) select.findViewById(R.id.selectuser_listView);
		// Choosing the first user starts MainActivity, whose intent is then taken from the
		// application's queue of started activities.
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// each resume reads the shop's parameters from the server
		await(() -> PreferenceUtils.getPrefString(app, "shopSetParams", null) != null);
	}

	@After
	public void tearDown() {
		SyncManager.getInstance(app).clear(); // as MainActivity.onDestroy does: the next test's application starts a new one
	}

	@Test
	public void homeShowsShopAndSalespersonAndEachTabListsItsMenusModules() throws Exception {
		assertEquals("S0001 Demo Shop", ((TextView) main.findViewById(R.id.titleTv)).getText().toString());
		assertEquals("营业员:Li Na", ((TextView) main.findViewById(R.id.assistantName)).getText().toString());
		for (int t = 0; t < TABS.length; t++) {
			List<String> shown = new ArrayList<>();
			ListView list = tab(TABS[t]);
			for (int i = 0; i < list.getCount(); i++) {
				shown.add(((MenuModule) list.getItemAtPosition(i)).getModuleName());
			}
			List<String> stored = new ArrayList<>();
			// The expected names are the stored rows with this menu code, in the order the query
			// returns them, so the tab must keep that order too.
			Dao<MenuModule, ?> modules = DbManager.getInstance(app).getDao(MenuModule.class);
			for (MenuModule m : modules.queryForEq("menuCode", MENUS[t])) {
				stored.add(m.getModuleName());
			}
			assertEquals(stored, shown);
		}
	}

	@Test
	public void everyModuleOfTheMenusOpensItsScreen() throws Exception {
		// the shop's RFID switches, as the server's parameters would set them
		PreferenceUtils.setPrefInt(app, "is_open_rfid", 1);
		PreferenceUtils.setPrefInt(app, "can_use_rfid", 1);
		Map<String, String> opened = new TreeMap<>();
		List<String> crashed = new ArrayList<>();
		for (int tab : TABS) {
			ListView list = tab(tab);
			for (int i = 0; i < list.getCount(); i++) {
				String code = ((MenuModule) list.getItemAtPosition(i)).getModuleCode();
				// Remembering the latest dialog before the click tells a dialog shown by this
				// click from one left over from an earlier module.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				Intent intent = shadowOf(app).getNextStartedActivity();
				String what = "";
				if (intent == null && ShadowAlertDialog.getLatestAlertDialog() != before) { // online: web or native order
					// The negative button leads to a native screen, recorded with a dialog/
					// prefix; 55010011, for instance, must give dialog/SaleOrderActivity.
					ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					idle();
					intent = shadowOf(app).getNextStartedActivity();
					what = "dialog/";
				}
				opened.put(code, what + describe(intent));
				// Intents without a component, such as the VIEW intent of 55020009, are only
				// described, never launched.
				if (intent != null && intent.getComponent() != null) {
					try {
						// Each target screen is really created and idled; any throwable is
						// collected, so one crash does not hide the others.
						Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
						Robolectric.buildActivity(cls, intent).setup();
						idle();
					} catch (Throwable e) {
						crashed.add(code + " " + describe(intent) + ": " + e);
					}
				}
			}
		}
		// Comparing with "[]" makes a failure print every collected crash.
		assertEquals("[]", crashed.toString());
		String web = "WebActivity mobile_pos/";
		Map<String, String> known = map("55010001", web + "sales/order", "55010004", web + "sales/return_exchange/index",
				"55010005", web + "sales/unfinished_order", "55010006", web + "sales_record/list",
				"55010008", web + "sales/order?isFastBill=true", "55010010", web + "sales/order?businessType=6",
				"55010011", "dialog/SaleOrderActivity", "55010012", "SaleRecordActivity", "55010013", "SaleStampActivity",
				"55010014", web + "sales/price_change/search",
				"55020001", "TakeDeliveryListActivity", "55020002", "TransferListActivity", "55020003", "ReturnGoodsListActivity",
				"55020004", "NotifyOrderListActivity", "55020005", "HandoverOrderListActivity",
				"55020006", "InventoryOrderListActivity", "55020007", "LocalBarcodeActivity", "55020008", "ReturnGoodsListActivity",
				"55020009", "android.intent.action.VIEW tms_uri://tms.example:9090/S0001&Li Na&A001",
				"55020010", "AsnListActivity", "55020011", "LocationQueryActivity", "55020012", "LocationTabActivity",
				"55020013", "SupplyGoodsListActivity", "55020014", "OutTreasuryListActivity",
				"55020015", "ChangeSaleTypeMainActivity", "55020016", "OnlineInventoryMainActivity",
				"55020017", "RfidMaintainActivity", "55020018", "RFIDSearchGoodActivity", "55020019", "LocationManagerActivity",
				"55020020", "OutFactoryMainActivity", "55030001", web + "user_list", "55040007", "GoodsMatchActivity",
				"55040008", "InventoryAgainActivity", "55040009", "OfflineMainSalesActivity", "55040010", "MsgErrorActivity",
				"55040011", "StartActivity", "55040012", web + "sales/price_search/shop_price_list");
		Map<String, String> expected = new TreeMap<>();
		for (String code : opened.keySet()) {
			// Codes present in the tabs but absent from known must open nothing, which describe
			// shows as "-". Entries in known whose code never appears are ignored.
			expected.put(code, known.containsKey(code) ? known.get(code) : "-"); // other codes open nothing
		}
		assertEquals(expected, opened);
		// opened has one entry per distinct code, so equal sizes mean every module on the server
		// appears in some tab.
		assertEquals(server.coll("modules").size(), opened.size());
	}

	@Test
	public void rfidModulesStayClosedUnlessTheShopUsesRfid() throws Exception {
		// Without the RFID preference writes of the test above, both RFID modules must show the
		// toast and start nothing.
		ListView list = tab(R.id.bottom_layout_inventory);
		int refused = 0;
		for (int i = 0; i < list.getCount(); i++) {
			String code = ((MenuModule) list.getItemAtPosition(i)).getModuleCode();
			if (code.equals("55020017") || code.equals("55020018")) {
				ShadowToast.reset();
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				assertEquals("请确认店铺参数是否开启了rfid作业", ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(app).getNextStartedActivity());
				refused++;
			}
		}
		// Exactly two refusals proves that both codes are present in the inventory tab.
		assertEquals(2, refused);
	}

	@Test
	public void newerBuildIsOfferedAtTheStartAndItsDownloadGoesToTheInstaller() throws Exception {
		// Reuses the seed's first .apk file, so the expected download size is known from its
		// base64 body.
		JsonObject apk = server.coll("files").stream().filter(f -> f.get("path").getAsString().endsWith(".apk")).findFirst().get();
		JsonObject build = json("{appNo: 'mobile_pos', version: '9.0', notes: '', file: '" + apk.get("path").getAsString() + "'}");
		server.coll("versions").add(0, build); // listed before the seed's build of this app
		try {
			// A MainActivity built with no login intent still checks for a newer build when it
			// starts.
			MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "发现新版本：9.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The positive button starts the download; the installer intent must then point at a
			// file holding the whole package.
			await(() -> shadowOf(start).peekNextStartedActivity() != null);
			Intent install = shadowOf(start).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// Comparing byte counts checks that the whole body was written; a truncated download
			// would fail here.
			assertEquals(Base64.getDecoder().decode(apk.get("base64").getAsString()).length, new File(install.getData().getPath()).length());
		} finally {
			server.coll("versions").remove(build);
		}
	}

	@Test
	public void newerBuildWhoseFileIsMissingIsNotHandedToTheInstaller() throws Exception {
		StoreRig.https(app, server); // the update downloads through HttpEngine
		JsonObject build = json("{appNo: 'mobile_pos', version: '9.1', notes: '', file: 'apk/mobile_pos-9.1.apk'}");
		server.coll("versions").add(0, build); // its file is not on the server, which answers 404
		try {
			MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "发现新版本：9.1".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waiting for either outcome makes a wrongly started installer fail the assertion
			// below instead of timing out.
			await(() -> "下载失败:下载失败".equals(ShadowToast.getTextOfLatestToast())
					|| shadowOf(start).peekNextStartedActivity() != null);
			// getNextStartedActivity takes from the queue; null means no installer was started.
			assertNull(shadowOf(start).getNextStartedActivity());
		} finally {
			server.coll("versions").remove(build);
		}
	}

	private static Map<String, String> map(String... pairs) {
		Map<String, String> m = new TreeMap<>();
		// Arguments alternate key and value; with an odd count, pairs[i + 1] throws at the last
		// key.
		for (int i = 0; i < pairs.length; i += 2) {
			m.put(pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private String describe(Intent intent) {
		if (intent == null) {
			return "-";
		}
		if (intent.getComponent() == null) {
			// Intents without a component are told apart by action and data URI, as for the
			// 55020009 VIEW intent.
			return intent.getAction() + " " + intent.getData();
		}
		// Drops the package and keeps the simple class name, so a.b.WebActivity becomes
		// WebActivity.
		String name = intent.getComponent().getClassName().replaceAll(".*\\.", "");
		String url = intent.getStringExtra("web_url");
		// Web screens add their web_url without the server base: a URL ending in
		// /mpos/mobile_pos/sales/order becomes "WebActivity mobile_pos/sales/order".
		return url == null ? name : name + " " + url.replace("http://127.0.0.1:" + server.port() + "/mpos/", "");
	}

	/** Opens a tab by its button; its page's list once the modules are loaded. */
	private ListView tab(int button) throws Exception {
		// The click switches the pager, and the page is then taken from the adapter at the pager's
		// current item.
		main.findViewById(button).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
				.findViewById(R.id.listView);
		// Modules arrive asynchronously, so the list is returned only once it has at least one
		// row.
		await(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void moduleGridShowsItsModulesAgainAfterItsScreenIsRecreated() throws Exception {
		// Recreation destroys and rebuilds the activity, so a non-empty grid afterwards shows the
		// modules come back, not only on the first create.
		org.robolectric.android.controller.ActivityController<com.mibedor.bellepos.activity.ModuleActivity> grid =
				Robolectric.buildActivity(com.mibedor.bellepos.activity.ModuleActivity.class).setup();

		grid.recreate();
		idle();

		android.widget.GridView cells = grid.get().findViewById(R.id.gv_home_item);
		assertTrue(cells.getAdapter().getCount() > 0);
	}

	@Test
	public void aDatabaseArchiveThatCannotBeUnpackedIsReportedAsAFailedDownload() throws Exception {
		// The archive body cannot be unpacked, so the download must end with the DbDownloadFail
		// title.
		JsonObject archive = json("{path: 'db/BellePosMain.zip', contentType: 'application/zip', base64: 'UEsDBBQAAAAIAA=='}");
		JsonObject update = json("{appNo: 'mobile_pos_db', version: '9.0', notes: '', file: 'db/BellePosMain.zip'}");
		server.coll("files").add(archive);
		server.coll("versions").add(update);
		try {
			Dao<GoodDBVersionBean, Integer> versions = DbMainManager.getInstance(app).getDao(GoodDBVersionBean.class);
			// Ensures a stored database version of 1.0 so that 9.0 counts as newer; an existing
			// row is left unchanged.
			if (versions.queryBuilder().queryForFirst() == null) {
				GoodDBVersionBean current = new GoodDBVersionBean();
				current.setVersion("1.0");
				versions.create(current);
			}
			Robolectric.buildActivity(MainActivity.class).setup();
			// Either prompt may appear, new database or plain download; both go on with the
			// positive button.
			await(() -> dialogTitle().startsWith(app.getString(R.string.DiscoveryOfNewDb))
					|| dialogTitle().equals(app.getString(R.string.DownloadDb)));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			// Waiting for either final title lets a completed download be reported by the
			// assertion instead of as a timeout.
			await(() -> dialogTitle().equals(app.getString(R.string.DbDownloadFail))
					|| dialogTitle().equals(app.getString(R.string.DbDownloadComplete)));
			assertEquals(app.getString(R.string.DbDownloadFail), dialogTitle());
		} finally {
			server.coll("versions").remove(update);
			server.coll("files").remove(archive);
		}
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns "" when no dialog has shown, so the startsWith and equals checks never see null.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}
}
