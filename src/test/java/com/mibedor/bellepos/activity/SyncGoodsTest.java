/*
 * Drives the goods syncs against a Server started once for the class from seed.json. Each test
 * adds records to the server's goods, skus or barcodes collections, or swaps the handler of one
 * path, then starts a sync through a screen or a sync class and polls with StoreRig.await until
 * rows reach BellePosMain.db or a callback fires. setUp logs in again for each test's application,
 * and tearDown clears the SyncManager. pagesStopAfterOneRequest restores the route it replaced in
 * a finally block so that later tests get the seeded replies.
 */
package com.mibedor.bellepos.activity;

import static com.mibedor.bellepos.activity.StoreRig.await;
import static com.mibedor.bellepos.activity.StoreRig.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.http.DownloadListener;
import com.mibedor.bellepos.util.DownLoaderMangerHttps;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncBarcodeData;
import com.mibedor.bellepos.util.sync.SyncSkuData;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncSkuDataHttps;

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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import stubs.server.Server;

/** The goods sync: the data sync screen and the brand choice of More fill BellePosMain.db from the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncGoodsTest {

	/**
	 * Shared by every test of the class: the routes and records a test adds stay for the tests
	 * after it.
	 */
	private static Server server;
	private Application app;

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
		// Logs in for this test's application, so the syncs below have a server address and token
		// to use.
		LoginActivityTest.login(server, "demo", "demo123");
	}

	@After
	public void tearDown() {
		SyncManager.getInstance(app).clear(); // as MainActivity.onDestroy does: the next test's application starts a new one
	}

	@Test
	public void dataSyncScreenDownloadsGoodsSkusAndBarcodes() throws Exception {
		// Gives goods 3001 of brand AU01 one SKU "300140" and one barcode "6900300140".
		serverGoods("3001", "AU01");
		SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		Button goods = (Button) sync.findViewById(R.id.goodsBtn);
		goods.performClick();

		// Polls until inMainDb finds both the goods row 3001 and a SKU whose itemNo is "I3001".
		await(() -> inMainDb("3001"));
		// The goods button's text is waited on separately, because the goods rows can be stored
		// before the button reads "100%".
		await(() -> "100%".equals(goods.getText().toString()));
		// "6900300140" is serverGoods' barcode: "6900" + id "3001" + size "40".
		assertEquals(1, DbMainManager.getInstance(app).getMainGoodsBarcodeDao().queryForEq("barcode", "6900300140").size());
	}

	@Test
	public void brandChoiceIsSavedAndResyncsTheGoods() throws Exception {
		serverGoods("3002", "BR02");
		SetSyncGoodsActivity set = Robolectric.buildActivity(SetSyncGoodsActivity.class).setup().get();
		ListView brands = (ListView) set.findViewById(R.id.brandList);
		// The brand rows come in asynchronously, so the test waits for both before reading them:
		// Aurora at position 0, and position 1 checked from the start.
		await(() -> brands.getAdapter().getCount() == 2);
		assertEquals("Aurora", ((TextView) brands.getAdapter().getView(0, null, brands).findViewById(R.id.brandTv)).getText());
		assertTrue(((CheckBox) brands.getAdapter().getView(1, null, brands).findViewById(R.id.checkBox)).isChecked());

		// getView builds a fresh row view, and clicking it unchecks Aurora, which leaves only the
		// second brand chosen.
		brands.getAdapter().getView(0, null, brands).performClick(); // Aurora off
		set.onBackPressed();
		// Going back asks whether to save the choice; the positive button confirms it, and idle
		// runs what the click posted.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// With Aurora off, the saved brand list holds only BR02, the brand of goods 3002.
		assertEquals("BR02", PreferenceUtils.getPrefString(app, "SAVE_BRAND_ARRAY", null));
		assertTrue(set.isFinishing());
		// The saved choice starts a new goods sync, and that sync brings in goods 3002 added
		// above.
		await(() -> inMainDb("3002"));
	}

	/**
	 * Both the goods row and at least one SKU with itemNo "I" + id are needed. The id must be
	 * numeric, or Integer.valueOf throws.
	 */
	private boolean inMainDb(String id) throws Exception {
		return DbMainManager.getInstance(app).getMainGoodsDao().queryForId(Integer.valueOf(id)) != null
				&& !DbMainManager.getInstance(app).getMainGoodsSkuDao().queryForEq("itemNo", "I" + id).isEmpty();
	}

	/** A new article of the shop's brand at the server, with one size and its barcode. */
	private static void serverGoods(String id, String brandNo) {
		// For id "3002" and brandNo "BR02" this adds goods code "BR023002", SKU id "300240", and a
		// barcode record "B300240" that points to that SKU through skuId, all with barcode
		// "6900300240".
		JsonObject g = new JsonObject();
		g.addProperty("id", Long.valueOf(id));
		g.addProperty("itemNo", "I" + id);
		g.addProperty("code", brandNo + id);
		g.addProperty("name", "Trail " + id);
		g.addProperty("brandNo", brandNo);
		g.addProperty("status", 1);
		server.add("goods", g);
		JsonObject sku = new JsonObject();
		sku.addProperty("id", id + "40");
		sku.addProperty("itemNo", "I" + id);
		sku.addProperty("sizeNo", "40");
		sku.addProperty("barcode", "6900" + id + "40");
		sku.addProperty("status", 1);
		server.add("skus", sku);
		JsonObject bar = new JsonObject();
		bar.addProperty("id", "B" + id + "40");
		bar.addProperty("skuId", id + "40");
		bar.addProperty("barcode", "6900" + id + "40");
		bar.addProperty("status", 1);
		server.add("barcodes", bar);
	}

	@Test
	public void aSkuTheServerSendsWithoutBarcodeIsStoredWithNoBarcode() throws Exception {
		// The SKU is added without a barcode property, so the sync receives no barcode value for
		// it.
		JsonObject sku = new JsonObject();
		sku.addProperty("id", "300441");
		sku.addProperty("itemNo", "I3004");
		sku.addProperty("sizeNo", "41");
		sku.addProperty("status", 1);
		server.add("skus", sku);

		new SyncSkuData(app, new SyncDataCallback() { }).downloadData();
		// Waits for the SKU to be stored before reading it; the test then checks that the stored
		// barcode is null and not an empty text.
		await(() -> !DbMainManager.getInstance(app).getMainGoodsSkuDao().queryForEq("itemNo", "I3004").isEmpty());

		List<GoodsSku> stored = DbMainManager.getInstance(app).getMainGoodsSkuDao().queryForEq("itemNo", "I3004");
		assertNull(stored.get(0).getBarcode());
	}

	@Test
	public void skuSyncStopsWhenTheServerSaysMoreButGivesNoLastSyncId() throws Exception {
		pagesStopAfterOneRequest("mobile_pos/item_sku_sync/list", callback -> new SyncSkuData(app, callback).downloadData());
	}

	@Test
	public void httpsSkuSyncStopsWhenTheServerSaysMoreButGivesNoLastSyncId() throws Exception {
		StoreRig.https(app, server);
		pagesStopAfterOneRequest("mobile_pos/item_sku_sync/list", callback -> new SyncSkuDataHttps(app, callback).downloadData());
	}

	@Test
	public void barcodeSyncStopsWhenTheServerSaysMoreButGivesNoLastSyncId() throws Exception {
		pagesStopAfterOneRequest("mobile_pos/item_barcode_sku_sync/list", callback -> new SyncBarcodeData(app, callback).downloadData());
	}

	/** A server that reports more pages at path but no last sync id: the sync fails after its one request. */
	private void pagesStopAfterOneRequest(String path, Consumer<SyncDataCallback> sync) throws Exception {
		// Keeps the seeded handler of path so that the finally block can put it back.
		Server.Handler served = server.route(path);
		AtomicInteger requests = new AtomicInteger();
		// Every reply has an empty result, a totalCount of 5 and hasNext true, but an empty
		// lastSyncId, so there is no id to ask for the next page with.
		server.route(path, r -> {
			requests.incrementAndGet();
			JsonObject d = new JsonObject();
			d.add("result", new JsonArray());
			d.addProperty("totalCount", 5);
			d.addProperty("lastSyncId", "");
			d.addProperty("hasNext", true);
			return d;
		});
		// Counts SyncFail calls; the anonymous callback overrides only this method.
		AtomicInteger failed = new AtomicInteger();
		try {
			sync.accept(new SyncDataCallback() {
				@Override
				public void SyncFail(int syncCode, String msg) {
					failed.incrementAndGet();
				}
			});
			// One failure, then exactly one request: the sync did not go on to ask for a next
			// page.
			await(() -> failed.get() == 1);
			assertEquals(1, requests.get());
		} finally {
			server.route(path, served);
		}
	}

	/** The resumable download that CheckDBUpdateHttpsUtil offers for a new goods database; the stand-in answers every Range with 200. */
	@Test
	public void resumableDownloadTakesTheWholeFileFromAServerThatIgnoresRange() throws Exception {
		// The file is fetched from the server's HTTPS port. The test passes only if the downloaded
		// bytes contain the expected text.
		String url = "https://127.0.0.1:" + server.httpsPort() + "/mpos/files/apk/mobile_pos_sports-2.3.0.apk";
		File target = new File(app.getCacheDir(), "resumable.apk");
		// Stays null until a listener callback runs. It then holds "ok" on success or the error
		// message on failure.
		String[] done = new String[1];
		// The URL is registered as a task before start is called with the same URL.
		DownLoaderMangerHttps.getInstance(app).addTask(url);
		DownLoaderMangerHttps.getInstance(app).start(url, target.getPath(), new DownloadListener() {
			@Override
			public void onDownloadSuccess(String filePath) {
				done[0] = "ok";
			}

			@Override
			public void onDownloadProgress(long current, long total) {
			}

			@Override
			public void onDownloadFail(String errorMsg) {
				done[0] = errorMsg;
			}
		});

		await(() -> done[0] != null);
		// Comparing with "ok" also shows the failure message if the download failed.
		assertEquals("ok", done[0]);
		assertTrue(new String(Files.readAllBytes(target.toPath())).contains("mobile_pos_sports 2.3.0"));
	}
}
