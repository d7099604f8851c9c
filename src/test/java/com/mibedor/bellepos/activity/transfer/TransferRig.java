package com.mibedor.bellepos.activity.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.device.ScanManager;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.sync.SyncBarcodeData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncGoodsData;
import com.mibedor.bellepos.util.sync.SyncShopBrandData;
import com.mibedor.bellepos.util.sync.SyncShopData;
import com.mibedor.bellepos.util.sync.SyncSkuData;
import com.mibedor.bellepos.util.sync.SyncStoreBrandData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubs.server.Server;

/** Shared steps of TransferTest, NotifyTest and HandoverTest: the stand-in with a second shop, master data, bills and screen hand-offs. */
public final class TransferRig {

	/** The stand-in of the running test class (each class starts its own). */
	public static Server server;

	/** A line as the scan screen writes it. */
	public static void line(String billNo, String sizeNo, int qty) {
		TransferDetailDtl d = new TransferDetailDtl();
		d.setId(billNo + "-" + sizeNo);
		d.setBillNo(billNo);
		d.setItemCode("AU1001");
		d.setItemNo("I1001");
		d.setBrandNo("AU01");
		d.setSkuNo("1001" + sizeNo);
		d.setSizeNo(sizeNo);
		d.setSendOutQty(qty);
		d.setStatus(1);
		d.setDetailstatus(4);
		TransferDetailDtlDao.getInstance(RuntimeEnvironment.getApplication()).createOrUpdate(d);
	}

	/** The seed plus a second shop S0002 (brand AU01 only, its TMS place Area B / Dock 2) that can receive transfers from S0001. */
	public static Server startWithShops() throws Exception {
		Server s = Server.start(0, Paths.get("stubs/server/seed.json"));
		s.add("shops", StoreRig.json("{id: 2, shopNo: 'S0002', code: 'S0002', storeNo: 'W003', storeName: 'Hill Stockroom', companyNo: 'C01',"
				+ " shortName: 'Hill Shop', fullName: 'Hill Shop Uptown', status: 1, customerNo: 'CU02'}"));
		s.add("shopBrands", StoreRig.json("{id: 3, shopNo: 'S0002', brandNo: 'AU01', brandName: 'Aurora', orderUnitNo: 'OU01',"
				+ " orderUnitName: 'Aurora Order Unit', shopId: 2, status: 1}"));
		s.add("shopLocations", StoreRig.json("{id: 4, shopNo: 'S0002', companyNo: 'C01', status: 1, locateAreaName: 'Area B', unloadPointName: 'Dock 2'}"));
		return s;
	}

	/** Logs in as demo (StoreRig.login), then fills the master data through the app's own syncs. */
	public static Application login(Server s) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreRig.login(app, s);
		StoreRig.mainDb(app);
		SyncDataCallback none = new SyncDataCallback() {
		};
		new SyncGoodsData(app, none).downloadData();
		new SyncSkuData(app, none).downloadData();
		new SyncBarcodeData(app, none).downloadData();
		// one after the other: each of these creates the shop's sync_date row when it is absent
		new SyncShopData(app, none).downloadData();
		StoreRig.await("shops", () -> count(Shop.class) >= 2);
		new SyncShopBrandData(app, none).downloadData();
		StoreRig.await("shop brands", () -> count(ShopBrand.class) >= 3);
		new SyncStoreBrandData(app, none).downloadData();
		StoreRig.await("master data", () -> GoodsDao.getInstance(app).getSkuByBarcode("AU1001BK36") != null
				&& GoodsDao.getInstance(app).getTransferSkuByBarcodeOnly("690020020F").get(0).getGoods().getName() != null
				&& count(StoreBrandOrder.class) >= 3);
		return app;
	}

	/** A status-0 bill of S0001 as SetAddInvoiceActivity saves it: 1317 to shop S0002, 1319 to store W002. */
	public static TransferBean newBill(String billNo, int billType) {
		TransferBean bill = new TransferBean();
		bill.setBillNo(billNo);
		bill.setBillType(billType);
		if (billType == 1317) {
			bill.setShopNo("S0002");
			bill.setShopName("Hill Shop Uptown");
			bill.setStoreNo("W003");
		} else {
			bill.setStoreNo("W002");
			bill.setStoreName("City Distribution Warehouse");
		}
		bill.setShopNoFrom("S0001");
		bill.setShopNameFrom("Demo Shop");
		bill.setStoreNoFrom("W001");
		bill.setStoreNameFrom("Demo Stockroom");
		bill.setLogisticsMode(2);
		bill.setCreateTime(System.currentTimeMillis());
		bill.setSendOutDate(System.currentTimeMillis());
		bill.setStatus(0);
		TransferBeanDao.getInstance(RuntimeEnvironment.getApplication()).createOrUpdate(bill);
		return bill;
	}

	public static long count(Class<?> type) throws Exception {
		return DbManager.getInstance(RuntimeEnvironment.getApplication()).getDao(type).countOf();
	}

	/** The last upload stored in the stand-in's collection for that bill, or null. */
	public static JsonObject upload(String coll, String billNo) {
		JsonObject found = null;
		synchronized (server) { // the stand-in adds uploads while this reads
			for (JsonObject o : server.coll(coll)) {
				if (o.has("billNo") && o.get("billNo").getAsString().equals(billNo)) found = o;
			}
		}
		return found;
	}

	/** Pulls the scanner trigger on a screen and waits until the scan has had its effect. */
	public static void scan(Activity screen, String code, Callable<Boolean> effect) throws Exception {
		assertTrue("scanner not open", ScanManager.pullTrigger(screen, code));
		StoreRig.await("effect of scanning " + code, effect);
	}

	/** Builds the activity that caller started last (it must be of the given class). */
	public static <T extends Activity> T start(Activity caller, Class<T> type) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps row `position` of list `listId` in a picker and hands its result back to the caller. */
	public static void pick(Activity caller, Activity picker, int listId, int position) throws Exception {
		AdapterView<?> list = picker.findViewById(listId);
		StoreRig.await("rows in the picker", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		back(caller, picker);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void back(Activity caller, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
