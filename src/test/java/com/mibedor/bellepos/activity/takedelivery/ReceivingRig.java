package com.mibedor.bellepos.activity.takedelivery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the receiving tests (take delivery, ASN receipt, store returns). */
public final class ReceivingRig {

	private ReceivingRig() {
	}

	/**
	 * The shop's goods (main database), brands and warehouses as the master data sync leaves them: the shop sells Aurora
	 * (order unit OU01) and Brisk (OU02); warehouse W002 takes back Aurora only.
	 */
	public static void goods(Context context) throws Exception {
		StoreRig.mainDb(context);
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

	/** Waits for an alert dialog other than {@code before} to show. */
	public static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		StoreRig.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the dialog's positive button; AlertDialog hands the click to its listener through the main looper. */
	public static void positive(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StoreRig.idle();
	}

	/** The texts the view draws, in order (a scan screen's ring: label, count, "/" expected). */
	public static List<String> drawnTexts(View view) {
		List<String> texts = new ArrayList<String>();
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}
