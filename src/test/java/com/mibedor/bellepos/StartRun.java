/*
 * Drives the app once from its launcher intent by clicking its real views. The path runs from the
 * welcome screen through login, server settings, account entry and user choice to the main
 * screen's four tabs. A stub server loaded from seed.json runs for the single test and is stopped
 * in finally. Each screen is built with Robolectric from the intent the previous screen started;
 * next polls for that intent, idling the main looper and sleeping for background work. shot draws
 * each screen's window into a PNG named by a running counter and the screen's class, and prints
 * where it went.
 */
package com.mibedor.bellepos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mibedor.bellepos.activity.WelcomeActivity;
import com.mibedor.bellepos.bean.MenuModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubs.server.Server;

/**
 * The start: runs the app from its launcher against the back-end stand-in, through login to the
 * main menu, by clicks on its own screens. Prints each screen's name and writes a PNG of each to
 * target/start (system property start.dir). Run: mvn -B test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRun {

	/**
	 * The output directory comes from start.dir, or target/start when unset, and is fixed when the
	 * class loads.
	 */
	private static final File OUT = new File(System.getProperty("start.dir", "target/start"));
	/**
	 * Counts screenshots in order, so file names sort in the order the screens were visited.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		Server server = Server.start(0, Paths.get("stubs/server/seed.json"));
		try {
			System.out.println("back-end stand-in at http://127.0.0.1:" + server.port() + "/mpos");
			run("127.0.0.1:" + server.port() + "/mpos");
		} finally {
			server.stop();
		}
	}

	private void run(String address) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants up front the permissions the screens may check, so those checks pass without a
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
		OUT.mkdirs();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = open(launch);
		Intent toLogin = next(welcome);
		// The welcome screen must have placed the main database file before it hands over to
		// login.
		assertTrue(new File(WelcomeActivity.MAIN_DB_PATH, WelcomeActivity.MAIN_DB_NAME).isFile());
		System.out.println("  BellePosMain.db placed at " + WelcomeActivity.MAIN_DB_PATH);

		// Unlike the other screens, the login controller is kept so that login can be paused and
		// resumed once settings are saved.
		ActivityController<?> loginCtl = controller(toLogin);
		Activity login = loginCtl.get();
		shot(login, "");
		login.findViewById(R.id.setbutton).performClick();
		Activity set = open(next(login));
		((EditText) set.findViewById(R.id.server_ip)).setText(address);
		// Selects plain HTTP to match the server's http address.
		set.findViewById(R.id.http_rb).performClick();
		shot(set, address);
		set.findViewById(R.id.sure_btn).performClick();
		// Confirming the settings must close the settings screen.
		assertTrue(set.isFinishing());
		// Pausing and resuming replays login's return to the foreground after the settings screen
		// closes.
		loginCtl.pause().resume();

		((EditText) login.findViewById(R.id.account)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		shot(login, "demo");
		login.findViewById(R.id.login).performClick();
		Activity select = open(next(login));

		ListView users = (ListView) select.findViewById(R.id.selectuser_listView);
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		Activity main = open(next(select));

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		int[] tabs = {R.id.bottom_layout_sales, R.id.bottom_layout_inventory, R.id.bottom_layout_vip, R.id.bottom_layout_report};
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
			ListView list = (ListView) page.getView().findViewById(R.id.listView);
			// Waits at most 100 rounds of 100 ms looper time plus a 20 ms sleep for the tab's
			// modules; an empty tab is still photographed.
			for (int i = 0; i < 100 && list.getCount() == 0; i++) {
				idle(100);
				Thread.sleep(20);
			}
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < list.getCount(); i++) {
				names.append(i == 0 ? "" : ", ").append(((MenuModule) list.getItemAtPosition(i)).getModuleName());
			}
			// Labels the shot with the page's fragment class and its module names, separated by
			// commas.
			shot(main, page.getClass().getSimpleName() + ": " + names);
		}
	}

	private ActivityController<?> controller(Intent intent) throws Exception {
		// Builds whichever activity class the intent names, so the run follows the app's own
		// navigation.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private Activity open(Intent intent) throws Exception {
		Activity a = controller(intent).get();
		shot(a, "");
		return a;
	}

	/** The screen that {@code a} starts next, waiting up to 30 s for posted and background work. */
	private static Intent next(Activity a) throws InterruptedException {
		// Each round advances the main looper by 100 ms and sleeps 20 ms for background threads,
		// for 300 rounds; the first started intent is returned.
		for (int i = 0; i < 300; i++) {
			idle(100);
			Intent intent = shadowOf(a).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError(a.getClass().getSimpleName() + " started no screen");
	}

	private static void idle(long ms) {
		// idleFor advances the main looper's clock and runs the delayed posts that fall due within
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void shot(Activity a, String what) throws Exception {
		View decor = a.getWindow().getDecorView();
		// The bitmap matches the laid-out window, whose size follows the w360dp-h640dp qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 5; i++) { // drawing runs the pager's scroll: let it settle
			idle(200);
			decor.draw(new Canvas(bitmap));
		}
		// Gives names such as 03-SetActivity.png: the counter as two digits, then the screen's
		// class.
		File png = new File(OUT, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
		// try-with-resources closes the file even if compression throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints the screen name, any label in brackets, and the file that was written.
		System.out.println(a.getClass().getSimpleName() + (what.isEmpty() ? "" : " [" + what + "]") + " -> " + png);
	}
}
