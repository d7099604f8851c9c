package com.mibedor.bellepos.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpClient;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbHelper;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncGoodsData;
import com.mibedor.bellepos.util.sync.SyncShopBrandData;
import com.mibedor.bellepos.util.sync.SyncSkuData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import stubs.server.Server;

/**
 * Steps the activity tests share: a login kept the way LoginActivity and SelectUserActivity keep it,
 * the goods database filled by the app's goods syncs from the server stand-in, dialogs, list rows
 * and polling of background work.
 */
public final class StoreRig {

	private StoreRig() {
	}

	/** Logs in as demo at the stand-in and keeps what LoginActivity and SelectUserActivity keep; Li Na is the chosen assistant. */
	public static void login(Context c, Server server) throws Exception {
		new File(DbHelper.DB_DIR).mkdirs();
		PreferenceUtils.setPrefString(c, "server_ip", "127.0.0.1:" + server.port() + "/mpos");
		PreferenceUtils.setPrefBoolean(c, "isHttpsss", false);
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mpos/mobile_pos/login2").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write("username=demo&password=demo123".getBytes(StandardCharsets.UTF_8));
		}
		JSONObject data;
		try (InputStream in = http.getInputStream()) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
		PreferenceUtils.setPrefString(c, "HTTP_TOKEN", data.getString("jwtToken"));
		AsyncHttpUtil.setHeader("Authorization", "Bearer_" + data.getString("jwtToken"));
		HttpEngine.resetHttpClient();
		JSONObject shop = data.getJSONObject("authorityUser");
		for (String key : new String[] {"shopNo", "storeNo", "shopName", "storeShortName", "shopTel", "shopAddress", "companyNo",
				"organTypeNo", "shardingFlag"}) {
			PreferenceUtils.setPrefString(c, key, shop.optString(key));
		}
		PreferenceUtils.setPrefString(c, "region_no", shop.optString("regionNo"));
		PreferenceUtils.setPrefString(c, "username", "demo");
		Gson gson = new Gson();
		Dao<MobilePosUser, ?> users = DbManager.getInstance(c).getDao(MobilePosUser.class);
		users.deleteBuilder().delete();
		users.createOrUpdate(gson.fromJson(shop.toString(), MobilePosUser.class));
		JSONArray assistants = data.getJSONArray("shopAssistantList");
		for (int i = 0; i < assistants.length(); i++) {
			DbManager.getInstance(c).getDao(ShopAssistant.class).createOrUpdate(gson.fromJson(assistants.getString(i), ShopAssistant.class));
		}
		PreferenceUtils.setPrefString(c, "assistant_id", "1");
		PreferenceUtils.setPrefString(c, "assistant_no", "A001");
		PreferenceUtils.setPrefString(c, "assistant_name", "Li Na");
	}

	/**
	 * Chooses HTTPS and the stand-in's HTTPS address as SetActivity stores them, with the login's token
	 * where a login over HTTPS leaves it: with HttpEngine (pref HTTP_TOKEN) and not on the async client.
	 */
	public static void https(Context c, Server server) throws Exception {
		PreferenceUtils.setPrefString(c, "server_ip", "127.0.0.1:" + server.httpsPort() + "/mpos");
		PreferenceUtils.setPrefBoolean(c, "isHttpsss", true);
		HttpEngine.resetHttpClient();
		((AsyncHttpClient) field(AsyncHttpUtil.class, "client", null)).removeHeader("Authorization");
	}

	/** Places the shipped goods database (raw/bellepos) where WelcomeActivity places it. */
	public static void mainDb(Context c) throws Exception {
		File main = new File(DbHelper.DB_DIR, "BellePosMain.db");
		if (!main.exists()) {
			main.getParentFile().mkdirs();
			try (InputStream in = c.getResources().openRawResource(R.raw.bellepos)) {
				Files.copy(in, main.toPath());
			}
		}
	}

	/** Places the shipped goods database as WelcomeActivity does and runs the goods, SKU and shop-brand syncs. */
	public static void syncGoods(Context c) throws Exception {
		mainDb(c);
		SyncDataCallback none = new SyncDataCallback() {
		};
		new SyncGoodsData(c, none).downloadData();
		new SyncSkuData(c, none).downloadData();
		new SyncShopBrandData(c, none).downloadData();
		await(() -> DbMainManager.getInstance(c).getDao(Goods.class).countOf() >= 4
				&& DbMainManager.getInstance(c).getDao(GoodsSku.class).countOf() >= 8
				&& DbManager.getInstance(c).getDao(ShopBrand.class).countOf() >= 2);
	}

	/** Presses a button of the dialog shown last and runs what it posts. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** The list position (headers counted) of the first item that matches, or -1. */
	public static int row(ListView list, Predicate<Object> match) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item != null && match.test(item)) {
				return i;
			}
		}
		return -1;
	}

	/** A JSON record written leniently (single quotes, bare names). */
	public static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/**
	 * True once no request of the app's shared async client is running or queued; replies it posted
	 * are run first. Lets a test wait until earlier loads of a list have all come back.
	 */
	public static boolean httpQuiet() throws Exception {
		boolean quiet = quiet(((AsyncHttpClient) field(AsyncHttpUtil.class, "client", null)).getThreadPool());
		idle();
		return quiet;
	}

	/**
	 * Waits until the app's worker threads (ThreadUtils' pool, the async HTTP client) are done and
	 * runs what they posted, so that a print job's closing toast does not reach the next test.
	 */
	public static void settle() throws Exception {
		await("background work", () -> quiet(ORIGINAL_POOL) && COUNTED_POOL.pending.get() == 0 && httpQuiet());
	}

	/**
	 * ThreadUtils' pool, counting each task from its hand-over until it has run. A task handed to an idle worker
	 * shows in neither the executor's active count nor its queue until that worker wakes, so settle could return
	 * before the task ran.
	 */
	private static final class CountingPool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		CountingPool() {
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable task) {
			pending.incrementAndGet();
			super.execute(task);
		}

		@Override
		protected void afterExecute(Runnable task, Throwable thrown) {
			pending.decrementAndGet();
		}
	}

	/** The pool ThreadUtils was built with, which ran what the app handed it before this class loaded. */
	private static final Object ORIGINAL_POOL;
	private static final CountingPool COUNTED_POOL = new CountingPool();

	static {
		try {
			ORIGINAL_POOL = field(ThreadUtils.class, "pool", ThreadUtils.getInstance());
			Field pool = ThreadUtils.class.getDeclaredField("pool");
			pool.setAccessible(true);
			pool.set(ThreadUtils.getInstance(), COUNTED_POOL);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static boolean quiet(Object executor) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	private static Object field(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static void await(Callable<Boolean> done) throws Exception {
		await("condition", done);
	}

	/** Runs posted and pooled work (worker threads and HTTP replies post to the main looper) until the condition holds, at most 30 s. */
	public static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; last toast: " + toast());
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a screen's RFID import to end: its loading dialog shows before the task is handed to the pool and
	 * closes when the task ends, even on an exception.
	 */
	public static void importEnded() throws Exception {
		settle();
		await("the import's end", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Stores goods 3001 as the server may send it, without a brand, and its SKU 6900300142. */
	public static void brandlessGoods(Context c) throws Exception {
		Dao<?, ?> goods = DbMainManager.getInstance(c).getMainGoodsDao();
		goods.updateRaw("REPLACE INTO main_goods (id, itemNo, code, name, status) VALUES (3001, 'I3001', 'NB3001', 'Plain Tee', 1)");
		goods.updateRaw("REPLACE INTO main_goods_sku (id, itemNo, status, sizeNo, sizeKind, barcode, goods_id)"
				+ " VALUES ('300142', 'I3001', 1, '42', 'SK1', '6900300142', 3001)");
	}

	/**
	 * Reads on a thread of its own, at most 10 s. A read that times out waits on a transaction a pooled worker kept
	 * open on dao's database: each idle worker then ends its own, so later tests run, and the timeout is thrown.
	 */
	public static <T> T readOrRelease(Callable<T> read, Dao<?, ?> dao) throws Exception {
		FutureTask<T> later = new FutureTask<T>(read);
		Thread reader = new Thread(later);
		reader.setDaemon(true);
		reader.start();
		try {
			return later.get(10, TimeUnit.SECONDS);
		} catch (TimeoutException hung) {
			CountDownLatch handedOut = new CountDownLatch(1);
			for (int i = 0; i < 32; i++) {
				ThreadUtils.getInstance().excute(() -> {
					DbManager.setAutoCommit(dao, true);
					try {
						handedOut.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				});
			}
			handedOut.countDown();
			throw hung;
		}
	}
}
