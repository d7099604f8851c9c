package com.mibedor.bellepos.activity.inventory;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubs.server.Server;

/** Steps the stock, location and report tests share: the stand-in, master data stored through the DAOs, stock-take bills. */
public final class StockTestKit {

	public static Server server;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static Server start() throws Exception {
		server = Server.start(0, Paths.get("stubs/server/seed.json"));
		return server;
	}

	/**
	 * Logs demo in, then stores the stand-in's goods, SKUs and barcodes (in the goods database WelcomeActivity places from
	 * raw/bellepos), shops, shop brands, stores and their brands through the app's DAOs as the syncs store them.
	 */
	@SuppressWarnings("unchecked")
	public static void loginAndSeed() throws Exception {
		StoreRig.login(context(), server);
		StoreRig.mainDb(context());
		Gson gson = new Gson();
		DbMainManager db = DbMainManager.getInstance(context());
		for (JsonObject o : server.coll("goods")) db.getMainGoodsDao().createOrUpdate(gson.fromJson(o, Goods.class));
		for (JsonObject o : server.coll("skus")) {
			GoodsSku sku = gson.fromJson(o, GoodsSku.class);
			sku.setGoods((Goods) db.getMainGoodsDao().queryForId(Integer.valueOf(sku.getItemId())));
			db.getMainGoodsSkuDao().createOrUpdate(sku);
		}
		for (JsonObject o : server.coll("barcodes")) {
			GoodsBarcode barcode = gson.fromJson(o, GoodsBarcode.class);
			barcode.setGoodsSku((GoodsSku) db.getMainGoodsSkuDao().queryForId(barcode.getSkuId()));
			db.getMainGoodsBarcodeDao().createOrUpdate(barcode);
		}
		DbManager pos = DbManager.getInstance(context());
		for (JsonObject o : server.coll("shops")) pos.getDao(Shop.class).createOrUpdate(gson.fromJson(o, Shop.class));
		for (JsonObject o : server.coll("shopBrands")) {
			ShopBrand brand = gson.fromJson(o, ShopBrand.class);
			pos.getDao(ShopBrand.class).createOrUpdate(brand);
			// SyncShopBrandData keeps the server's shopId as the foreign shop_id
			pos.getDao(ShopBrand.class).updateRaw("UPDATE main_shop_brand SET shop_id = ? WHERE id = ?", "" + brand.getShopId(), "" + brand.getId());
		}
		for (JsonObject o : server.coll("stores")) pos.getDao(Store.class).createOrUpdate(gson.fromJson(o, Store.class));
		for (JsonObject o : server.coll("storeBrands")) {
			StoreBrandOrder order = gson.fromJson(o, StoreBrandOrder.class);
			order.setStore((Store) pos.getDao(Store.class).queryForEq("storeNo", order.getStoreNo()).get(0));
			pos.getDao(StoreBrandOrder.class).createOrUpdate(order);
		}
	}

	/** A finger pulling a list down from its top and letting go (CustomListView's pull-to-refresh). */
	public static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 3000, 0));
	}

	/** A stock-take bill record as the server lists it. */
	public static JsonObject bill(String billNo, int status, String brandNo) {
		JsonObject o = new JsonObject();
		o.addProperty("id", "ID-" + billNo);
		o.addProperty("billNo", billNo);
		o.addProperty("status", status);
		o.addProperty("checkMode", 2);
		o.addProperty("checkType", 0);
		o.addProperty("checkDate", System.currentTimeMillis());
		o.addProperty("createTime", System.currentTimeMillis());
		o.addProperty("shopNo", "S0001");
		o.addProperty("shopName", "Demo Shop");
		o.addProperty("storeNo", "W001");
		o.addProperty("brandNo", brandNo);
		return o;
	}

	/** A bill as the download stores it in the local table. */
	@SuppressWarnings("unchecked")
	public static BillCheckstkDto storeBill(JsonObject o) throws Exception {
		Dao<BillCheckstkDto, String> orders = DbManager.getInstance(context()).getDao(BillCheckstkDto.class);
		BillCheckstkDto b = new Gson().fromJson(o, BillCheckstkDto.class);
		orders.create(b);
		return orders.queryForId(b.getId());
	}

	/** A counted row of Aurora Runner in size 36 or 37 (sku 100136/100137) as find_check_stk_dtl lists it. */
	public static JsonObject countedRow(String billNo, String sku, int real, int inventory) {
		return new Gson().fromJson("{\"id\":\"" + billNo + sku + "\",\"billNo\":\"" + billNo + "\",\"skuNo\":\"" + sku
				+ "\",\"seqId\":1,\"itemNo\":\"I1001\",\"itemCode\":\"AU1001\",\"itemName\":\"Aurora Runner\",\"colorNo\":\"BK\","
				+ "\"colorName\":\"Black\",\"brandNo\":\"AU01\",\"brandName\":\"Aurora\",\"categoryNo\":\"0101\",\"sizeKind\":\"SK1\","
				+ "\"sizeNo\":\"" + sku.substring(4) + "\",\"orderUnitNo\":\"OU01\",\"orderUnitName\":\"Aurora Order Unit\","
				+ "\"createUser\":\"demo\",\"createTime\":1,\"updateUser\":\"demo\",\"updateTime\":1,\"terminalNo\":\"T1\","
				+ "\"merchandiser\":\"Li Na\",\"locationNo\":\"A1\",\"realQty\":" + real + ",\"inventoryQty\":" + inventory + "}",
				JsonObject.class);
	}

	/** A local bill with one counted row of 7, confirmed with the given flag. */
	@SuppressWarnings("unchecked")
	public static BillCheckstkDto countedBill(String billNo, int confirmFlag, int isUpload) throws Exception {
		JsonObject o = bill(billNo, 0, "AU01");
		o.addProperty("confirmFlag", confirmFlag);
		BillCheckstkDto bill = storeBill(o);
		BillCheckstkDtlDto row = new Gson().fromJson(countedRow(billNo, "100136", 7, 0), BillCheckstkDtlDto.class);
		row.setBillCheckstkDto(bill);
		row.setIsUpload(isUpload);
		DbManager.getInstance(context()).getDao(BillCheckstkDtlDto.class).create(row);
		return bill;
	}

	/** The stand-in's record of the counts uploaded for a bill (edit_check_stk), or null. */
	public static JsonObject upload(String billNo) {
		synchronized (server) { // the stand-in adds uploads while this reads
			for (JsonObject o : server.coll("checkUploads")) if (billNo.equals(o.get("billNo").getAsString())) return o;
		}
		return null;
	}
}
