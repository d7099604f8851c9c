/*
 * Exercises the server address settings, login and salesperson choice against a Server started
 * once per class from seed.json. Most tests write the address and protocol into preferences
 * directly through loginScreen, build LoginActivity, submit the form and then read the started
 * intent or stored preferences and tables. The login helper is public and static: MoreActivityTest
 * reuses it to reach a logged-in state. Because the sync manager outlives one test's application,
 * it is cleared both in tearDown and again at the start of login.
 */
package com.mibedor.bellepos.activity;

import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MainActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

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

import stubs.server.Server;

/** Server address, login and the salesperson choice: the screens the start walks through. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static Server server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started on port 0; every address in the tests is built from server.port() or
		// server.httpsPort(), never a fixed number.
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		SyncManager.getInstance(app).clear(); // as MainActivity.onDestroy does: the next test's application starts a new one
	}

	@Test
	public void settingsScreenStoresTheAddressWithoutSchemeAndAsksBeforeSwitching() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		((EditText) set.findViewById(R.id.server_ip)).setText("http://127.0.0.1:" + server.port() + "/mpos");
		set.findViewById(R.id.sure_btn).performClick();
		// The scheme is cut from the stored address, and choosing plain http stores false for the
		// protocol flag. The default of true in the read would show through if nothing were
		// written.
		assertEquals("127.0.0.1:" + server.port() + "/mpos", PreferenceUtils.getPrefString(app, "server_ip", null));
		assertFalse(PreferenceUtils.getPrefBoolean(app, "isHttpsss", true));
		assertTrue(set.isFinishing());

		set = Robolectric.buildActivity(SetActivity.class).setup().get();
		((EditText) set.findViewById(R.id.server_ip)).setText("127.0.0.1:1/mpos");
		set.findViewById(R.id.sure_btn).performClick();
		// With an address already saved, a different one is not stored until the confirmation
		// dialog's positive button is pressed.
		assertEquals("127.0.0.1:" + server.port() + "/mpos", PreferenceUtils.getPrefString(app, "server_ip", null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("127.0.0.1:1/mpos", PreferenceUtils.getPrefString(app, "server_ip", null));
	}

	@Test
	public void cancellingTheServerSwitchKeepsTheProtocol() {
		// The saved address is set before the screen opens, so the new address counts as a switch
		// and the dialog appears. The HTTPS radio choice is then dropped along with the address on
		// cancel.
		PreferenceUtils.setPrefString(app, "server_ip", "127.0.0.1:" + server.port() + "/mpos");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.https_rb).performClick();
		((EditText) set.findViewById(R.id.server_ip)).setText("127.0.0.1:1/mpos");
		set.findViewById(R.id.sure_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("127.0.0.1:" + server.port() + "/mpos", PreferenceUtils.getPrefString(app, "server_ip", null));
		assertFalse(PreferenceUtils.getPrefBoolean(app, "isHttpsss", false));
	}

	@Test
	public void goodPasswordStoresShopSalespeopleAndMenusAndOpensTheSalespersonChoice() throws Exception {
		Intent next = login(server, "demo", "demo123");

		assertEquals(SelectUserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S0001", PreferenceUtils.getPrefString(app, "shopNo", null));
		assertEquals("demo123", PreferenceUtils.getPrefString(app, "password", null));
		// Login fills the local shop assistant and menu module tables with every row the server
		// holds, so the counts match the server collections.
		assertEquals(server.coll("shopAssistants").size(), DbManager.getInstance(app).getDao(ShopAssistant.class).countOf());
		assertEquals(server.coll("modules").size(), DbManager.getInstance(app).getDao(MenuModule.class).countOf());
	}

	@Test
	public void wrongPasswordIsRefusedAndForgetsTheSavedOne() throws Exception {
		// A saved password is planted first to show that a refused login clears it; is_logout
		// keeps the screen from logging in on its own.
		PreferenceUtils.setPrefString(app, "password", "demo123");
		LoginActivity login = loginScreen(server, new Intent().putExtra("is_logout", true));
		submit(login, "demo", "wrong");
		// The refusal text comes from the server's reply, so the test waits for it instead of
		// checking at once.
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The password is overwritten with an empty string, not removed; a removal would read back
		// as the null default.
		assertEquals("", PreferenceUtils.getPrefString(app, "password", null));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyNameOrPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = loginScreen(server, new Intent().putExtra("is_logout", true));
		// A password of a single space is refused the same way as an empty one, before any request
		// reaches the server.
		submit(login, "demo", " ");
		assertEquals(app.getString(R.string.UserNamePasswordNoNull), ShadowToast.getTextOfLatestToast());
		// Reset so the second check sees only the toast from the second submit.
		ShadowToast.reset();
		submit(login, "", "demo123");
		assertEquals(app.getString(R.string.UserNamePasswordNoNull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void savedCredentialsLogInOnOpeningUnlessComingFromLogout() throws Exception {
		// A successful login saves the credentials that the next two screen openings may reuse.
		login(server, "clerk", "clerk123");
		Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("is_logout", true)).setup();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		Robolectric.buildActivity(LoginActivity.class).setup();
		// peekNextStartedActivity waits without taking the intent, so getNextStartedActivity can
		// still read it below.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SelectUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickingASalespersonKeepsItAndOpensTheMainScreen() throws Exception {
		Activity select = Robolectric.buildActivity(SelectUserActivity.class, login(server, "demo", "demo123")).setup().get();
		ListView users = (ListView) select.findViewById(R.id.selectuser_listView);
		assertEquals(server.coll("shopAssistants").size(), users.getCount());
		// Clicks the second salesperson, position 1. Its name, number and id are stored as
		// strings, with the id stored as "2".
		users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);

		assertEquals("Wang Fang", PreferenceUtils.getPrefString(app, "assistant_name", null));
		assertEquals("A002", PreferenceUtils.getPrefString(app, "assistant_no", null));
		assertEquals("2", PreferenceUtils.getPrefString(app, "assistant_id", null));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}

	@Test
	public void clockFarFromTheServersOffersTheDateSettingsOrLogout() throws Exception {
		// isSetTime with a server time far from the device clock makes the screen open a dialog
		// before the list. The negative button logs out: LoginActivity opens with is_logout, so
		// the next login is not automatic.
		Intent intent = new Intent(app, SelectUserActivity.class).putExtra("isSetTime", true).putExtra("time", "2020-01-01 08:00:00");
		Activity select = Robolectric.buildActivity(SelectUserActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_logout", false));
		assertTrue(select.isFinishing());
	}

	@Test
	public void withHttpsChosenTheAppLogsInAndRunsTheFullSyncOverHttps() throws Exception {
		// The address and protocol are saved through the settings screen here, not by loginScreen,
		// because loginScreen would reset the protocol to plain http.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.https_rb).performClick();
		((EditText) set.findViewById(R.id.server_ip)).setText("https://127.0.0.1:" + server.httpsPort() + "/mpos");
		set.findViewById(R.id.sure_btn).performClick();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		StoreRig.mainDb(app); // the splash places it
		submit(Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("is_logout", true)).setup().get(), "demo", "demo123");
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity select = Robolectric.buildActivity(SelectUserActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		ListView users = (ListView) select.findViewById(R.id.selectuser_listView);
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// The main screen writes shopSetParams once its start-up requests are done; the full sync
		// is only started after that.
		await(() -> PreferenceUtils.getPrefString(app, "shopSetParams", null) != null);

		Robolectric.buildActivity(SyncDataActivity.class).setup().get().findViewById(R.id.allBtn).performClick();
		// Waits until the goods count equals the server's goods, shops exist and there are 2
		// shop-brand rows, which shows every part of the full sync went through HTTPS.
		await(() -> DbMainManager.getInstance(app).getMainGoodsDao().countOf() == server.coll("goods").size()
				&& DbManager.getInstance(app).getDao(Shop.class).countOf() > 0
				&& DbManager.getInstance(app).getDao(ShopBrand.class).countOf() == 2);
		assertTrue(PreferenceUtils.getPrefBoolean(app, "isHttpsss", false));
		assertEquals("127.0.0.1:" + server.httpsPort() + "/mpos", PreferenceUtils.getPrefString(app, "server_ip", null));
		SyncHttpsManager.getInstance(app).clear(); // as MainActivity.onDestroy does with HTTPS chosen
	}

	/**
	 * Logs in at the stand-in through the login screen, the address set as SetActivity stores it;
	 * returns the screen the login opens (the salesperson choice).
	 */
	public static Intent login(Server server, String user, String password) throws Exception {
		// the sync manager keeps the context it was first given: drop one left by an earlier test's application
		SyncManager.getInstance(RuntimeEnvironment.getApplication()).clear();
		// is_logout stops the screen's automatic login, so only the submitted name and password
		// are used.
		LoginActivity login = loginScreen(server, new Intent().putExtra("is_logout", true));
		submit(login, user, password);
		Application app = RuntimeEnvironment.getApplication();
		// The intent stays queued until getNextStartedActivity below takes it, so the caller gets
		// the screen the login opened.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static LoginActivity loginScreen(Server server, Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Login needs the phone-state permission granted before the screen is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new File(WelcomeActivity.MAIN_DB_PATH).mkdirs(); // the splash makes it
		// Written as SetActivity stores it: host, port and path without a scheme, with plain http
		// selected.
		PreferenceUtils.setPrefString(app, "server_ip", "127.0.0.1:" + server.port() + "/mpos");
		PreferenceUtils.setPrefBoolean(app, "isHttpsss", false);
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static void submit(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.account)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The button handler checks the fields at once. Only the request it may start finishes
		// later, which is why callers await its result.
		login.findViewById(R.id.login).performClick();
	}
}
