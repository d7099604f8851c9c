/*
 * Covers the More screen against a Server started once per class: each test first logs in through
 * LoginActivityTest.login and opens a fresh MoreActivity. The clear actions are pressed and
 * confirmed through their dialogs. The tests then check the database tables and the
 * is_delete_sql_new preference, which the asserts show as 1 for business data, 2 for shop data and
 * 3 for goods. Some tests then build WelcomeActivity again to show what the next start does with a
 * queued clear or database renewal. The purge-period, logout, TS download and brand logo tests use
 * the same logged-in screen.
 */
package com.mibedor.bellepos.activity;

import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MainActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FileUtil;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.server.Server;

/** The More screen's clear actions and what the next start does with them; the purge period; logout. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	private static Server server;
	private Application app;
	private MoreActivity more;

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
		// The login leaves preferences, tables and the sync manager as a real start would;
		// MoreActivity is built only afterwards so it reads them.
		LoginActivityTest.login(server, "demo", "demo123");
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		SyncManager.getInstance(app).clear(); // as MainActivity.onDestroy does: the next test's application starts a new one
	}

	@Test
	public void clearBusinessDataDropsBillsKeepsShopsAndQuits() throws Exception {
		Dao<BillDeliveryWaitList, String> bills = DbManager.getInstance(app).getDao(BillDeliveryWaitList.class);
		Dao<Shop, Integer> shops = DbManager.getInstance(app).getDao(Shop.class);
		// One row in each table, so the clear can be shown to drop one and keep the other.
		bills.createOrUpdate(bill());
		shops.createOrUpdate(shop());

		confirm(R.id.clear_sqldata);

		assertEquals(0, bills.countOf());
		// Shop id 1 is the row shop() creates.
		assertTrue(shops.idExists(1));
		assertEquals(1, PreferenceUtils.getPrefInt(app, "is_delete_sql_new", 0));
		// Clearing business data also closes the More screen.
		assertTrue(more.isFinishing());
	}

	@Test
	public void clearShopDataDropsShopsKeepsBills() throws Exception {
		Dao<BillDeliveryWaitList, String> bills = DbManager.getInstance(app).getDao(BillDeliveryWaitList.class);
		Dao<Shop, Integer> shops = DbManager.getInstance(app).getDao(Shop.class);
		bills.createOrUpdate(bill());
		shops.createOrUpdate(shop());

		confirm(R.id.clear_shopdata);

		assertEquals(0, shops.countOf());
		assertTrue(bills.idExists("PD-MORE"));
		assertEquals(2, PreferenceUtils.getPrefInt(app, "is_delete_sql_new", 0));
		// Clearing shop data keeps this bill, so it is deleted here to leave the table empty for
		// other tests.
		bills.deleteBuilder().delete();
	}

	@Test
	public void clearGoodsDataEmptiesTheGoodsDatabaseForgetsTheLoginAndIsRedoneAtTheNextStart() throws Exception {
		Dao<Goods, ?> goods = DbMainManager.getInstance(app).getMainGoodsDao();
		goods.createOrUpdate(goods());

		confirm(R.id.clear_goodsdata);

		assertEquals(0, goods.countOf());
		assertEquals("", PreferenceUtils.getPrefString(app, "password", null));
		// 3 queues the goods clear, and the login is forgotten so the next start cannot log in
		// automatically.
		assertEquals(3, PreferenceUtils.getPrefInt(app, "is_delete_sql_new", 0));

		goods.createOrUpdate(goods()); // the queued clear runs again when the app starts next
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Advances the main looper clock three seconds so the welcome screen's delayed work runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The flag drops back to 0 once the welcome screen has handled the queued clear; only then
		// is the re-added row expected gone.
		await(() -> PreferenceUtils.getPrefInt(app, "is_delete_sql_new", -1) == 0);
		assertEquals(0, goods.countOf());
	}

	@Test
	public void renewGoodsDataMakesTheNextStartPlaceAFreshGoodsDatabase() throws Exception {
		File db = new File(WelcomeActivity.MAIN_DB_PATH, WelcomeActivity.MAIN_DB_NAME);
		if (!db.exists()) {
			// Renewal can only be shown against an existing file, so a first start places it when
			// it is missing.
			Robolectric.buildActivity(WelcomeActivity.class).setup(); // first start places it
			await(db::exists);
		}
		// The inode tells a newly placed file from the old one, even when name and size match;
		// reading unix:ino needs a Unix file system.
		Object before = Files.getAttribute(db.toPath(), "unix:ino");

		more.findViewById(R.id.renew_goodsdata).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(PreferenceUtils.getPrefBoolean(app, WelcomeActivity.IS_NEED_DELETE_DB_FILE, false));
		assertTrue(more.isFinishing());

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waits for a file with a different inode, so rewriting the old file in place would not
		// pass.
		await(() -> db.exists() && !before.equals(Files.getAttribute(db.toPath(), "unix:ino")));
		assertFalse(PreferenceUtils.getPrefBoolean(app, WelcomeActivity.IS_NEED_DELETE_DB_FILE, true));
	}

	@Test
	public void purgePeriodTakesFiveToHundredDays() {
		// 5 to 100 days are accepted: 4, 101 and an empty entry are each refused with their own
		// toast. 45 is stored and shown on the screen.
		assertEquals("不能小于5天", enterDays("4"));
		assertEquals("不能大于100天", enterDays("101"));
		assertEquals("请输入天数", enterDays(""));
		enterDays("45");
		assertEquals(45, PreferenceUtils.getPrefInt(app, "delete_data_day", 0));
		assertEquals("45", ((TextView) more.findViewById(R.id.dayeditText)).getText().toString());
	}

	@Test
	public void aRefusedPurgePeriodLeavesItsDialogOpenForCorrection() {
		// A refused value does not close the dialog, so a corrected value can be confirmed in the
		// same dialog.
		enterDays("4");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et)).setText("45");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(45, PreferenceUtils.getPrefInt(app, "delete_data_day", 0));
	}

	@Test
	public void logoutOpensLoginWithoutAutoLoginAndClosesMain() {
		// The main screen is built first so the test can check that logout finishes it as well as
		// the More screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		more.findViewById(R.id.quit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("is_logout", false));
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
	}

	@Test
	public void tsDownloadOffersTheServersBuildAndHandsTheFetchedFileToTheInstaller() throws Exception {
		PreferenceUtils.setPrefString(app, "organTypeNo", "U010102"); // the shop format that lists TS下载
		MoreActivity sports = Robolectric.buildActivity(MoreActivity.class).setup().get();
		sports.findViewById(R.id.downTsApp).performClick();
		// The offer appears only after the server's version reply arrives, so the test waits for a
		// shown dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the version number from the server's reply, and the message carries
		// its release notes.
		assertEquals("发现新版本2.3.0", String.valueOf(shadowOf(offer).getTitle()));
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).contains("stock counts by RFID"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install intent is started only after the download completes, hence the wait.
		await(() -> shadowOf(sports).peekNextStartedActivity() != null);
		Intent install = shadowOf(sports).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The file handed to the installer is the one fetched from the server, identified by its
		// contents.
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())).contains("mobile_pos_sports 2.3.0"));
	}

	@Test
	public void brandLogoOfTheLoginIsFetchedOnTheBrandLogoScreen() throws Exception {
		PreferenceUtils.setPrefString(app, "organTypeNo", "U010105"); // the shop format that lists the brand logo
		MoreActivity brand = Robolectric.buildActivity(MoreActivity.class).setup().get();
		brand.findViewById(R.id.brand_logo).performClick();
		// The brand logo screen is built from the intent the More screen started, so it gets the
		// same extras a real tap would pass.
		BrandLogoActivity logo = Robolectric.buildActivity(BrandLogoActivity.class, shadowOf(brand).getNextStartedActivity()).setup().get();
		logo.findViewById(R.id.update_btn).performClick();
		await(() -> "图片更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// A non-empty file at the brand logo path shows the image was saved, not just reported.
		assertTrue(new File(FileUtil.getBrandLogoFile(app)).length() > 0);
	}

	/** Presses a clear action and confirms it; waits for "done". */
	private void confirm(int action) throws Exception {
		// Each clear asks for confirmation first. The clear_Complete toast then marks the end of
		// its background work, so callers can check tables right after.
		more.findViewById(action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> app.getString(R.string.clear_Complete).equals(ShadowToast.getTextOfLatestToast()));
	}

	private String enterDays(String days) {
		// Reset so the text returned is only from this entry and not from an earlier toast.
		ShadowToast.reset();
		more.findViewById(R.id.daylayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et)).setText(days);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static BillDeliveryWaitList bill() {
		BillDeliveryWaitList b = new BillDeliveryWaitList();
		// Id and bill number PD-MORE are what clearShopData looks up and later deletes.
		b.setId("PD-MORE");
		b.setBillNo("PD-MORE");
		b.setShopNo("S0001");
		return b;
	}

	private static Shop shop() {
		Shop s = new Shop();
		// Id 1 is the id that the business-data clear must keep.
		s.setId(1);
		s.setShopNo("S0001");
		return s;
	}

	private static Goods goods() {
		Goods g = new Goods();
		// Goods id 9001 is written both before the clear and again before the next start, so each
		// write updates the same row.
		g.setId(9001);
		g.setItemNo("I9001");
		return g;
	}
}
