package com.mibedor.bellepos.activity.takedelivery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbHelper;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.server.Server;

/** Shared steps of the receiving tests (take delivery, ASN receipt, store returns). */
public final class ReceivingRig {

	private ReceivingRig() {
	}

	/** What LoginActivity keeps after demo logs in at the stand-in: server, token, shop prefs and user row. */
	public static void login(Context context, Server server) throws Exception {
		new File(DbHelper.DB_DIR).mkdirs();
		PreferenceUtils.setPrefString(context, "server_ip", "127.0.0.1:" + server.port() + "/mpos");
		PreferenceUtils.setPrefBoolean(context, "isHttpsss", false);
		PreferenceUtils.setPrefString(context, "assistant_name", "Li Na");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/mpos/mobile_pos/login2")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("username=demo&password=demo123".getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
			PreferenceUtils.setPrefString(context, "HTTP_TOKEN", data.getString("jwtToken"));
			AsyncHttpUtil.setHeader("Authorization", "Bearer_" + data.getString("jwtToken"));
			JSONObject user = data.getJSONObject("authorityUser");
			for (String key : new String[] {"shopNo", "storeNo", "organTypeNo", "shardingFlag"}) {
				PreferenceUtils.setPrefString(context, key, user.getString(key));
			}
			Dao<MobilePosUser, ?> users = DbManager.getInstance(context).getDao(MobilePosUser.class);
			users.deleteBuilder().delete();
			users.create(new Gson().fromJson(user.toString(), MobilePosUser.class));
		}
	}

	/**
	 * The shop's goods (main database), brands and warehouses as the master data sync leaves them: the shop sells Aurora
	 * (order unit OU01) and Brisk (OU02); warehouse W002 takes back Aurora only.
	 */
	public static void goods(Context context) throws Exception {
		File main = new File(MyApplication.MAIN_DB_PATH, MyApplication.MAIN_DB_NAME);
		if (!main.exists()) {
			try (InputStream in = context.getResources().openRawResource(R.raw.bellepos)) {
				Files.copy(in, main.toPath());
			}
		}
		Dao<?, ?> goods = DbMainManager.getInstance(context).getMainGoodsDao();
		goods.updateRaw("REPLACE INTO main_goods (id, itemNo, code, name, brandNo, brandName, colorNo, colorName, categoryNo, status)"
				+ " VALUES (1001, 'I1001', 'AU1001', 'Aurora Runner', 'AU01', 'Aurora', 'BK', 'Black', '0101', 1),"
				+ " (2001, 'I2001', 'BR2001', 'Brisk Sprint', 'BR02', 'Brisk', 'RD', 'Red', '0101', 1)");
		goods.updateRaw("REPLACE INTO main_goods_sku (id, itemNo, status, sizeNo, sizeKind, barcode, goods_id) VALUES"
				+ " ('100136', 'I1001', 1, '36', 'SK1', '6900100136', 1001), ('100137', 'I1001', 1, '37', 'SK1', '6900100137', 1001),"
				+ " ('100138', 'I1001', 1, '38', 'SK1', '6900100138', 1001), ('200140', 'I2001', 1, '40', 'SK1', '6900200140', 2001)");
		Dao<ShopBrand, ?> brands = DbManager.getInstance(context).getDao(ShopBrand.class);
		brands.updateRaw("REPLACE INTO main_shop_brand (id, shopNo, brandNo, orderUnitNo, orderUnitName) VALUES"
				+ " (1, 'S0001', 'AU01', 'OU01', 'Aurora Order Unit'), (2, 'S0001', 'BR02', 'OU02', 'Brisk Order Unit')");
		brands.updateRaw("REPLACE INTO main_store (id, storeNo, fullName, storageType) VALUES (2, 'W002', 'City Distribution Warehouse', '2')");
		brands.updateRaw("REPLACE INTO main_store_brand_order (id, storeNo, brandNo, orderUnitNo, orderUnitName) VALUES"
				+ " (3, 'W002', 'AU01', 'OU01', 'Aurora Order Unit')");
	}

	/** A record of the server stand-in from key, value pairs. */
	public static JsonObject json(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.add((String) keyValues[i], new Gson().toJsonTree(keyValues[i + 1]));
		}
		return o;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls up to 10 s, running the main looper's posted work between tries. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for an alert dialog other than {@code before} to show. */
	public static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the dialog's positive button; AlertDialog hands the click to its listener through the main looper. */
	public static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
