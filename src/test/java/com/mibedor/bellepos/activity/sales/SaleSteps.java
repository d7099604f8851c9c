package com.mibedor.bellepos.activity.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.StoreRig;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryPriceData;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;

import org.robolectric.Robolectric;

import stubs.server.Server;

/** Steps the offline sales tests share: the shop's sales master data, its download, and selling on the order screen. */
final class SaleSteps {

	private SaleSteps() {
	}

	/** The shop's prices by barcode and its pay ways at the back end. */
	static void masterData(Server server) {
		server.add("inventoryPrices", StoreRig.json("{barcode:'6900100136',skuNo:'100136',itemNo:'I1001',itemCode:'AU1001',itemName:'Aurora Runner',"
				+ "sizeNo:'36',brandNo:'AU01',brandName:'Aurora',colorName:'Black',tagPrice:'299.00',salePrice:'199.00',availableQty:5}"));
		server.add("inventoryPrices", StoreRig.json("{barcode:'6900200140',skuNo:'200140',itemNo:'I2001',itemCode:'BR2001',itemName:'Brisk Sprint',"
				+ "sizeNo:'40',brandNo:'BR02',brandName:'Brisk',colorName:'Red',tagPrice:'399.00',salePrice:'359.00',availableQty:2}"));
		server.add("payWays", StoreRig.json("{payCode:'01',payName:'现金',cardFlag:0}"));
		server.add("payWays", StoreRig.json("{payCode:'02',payName:'银行卡',cardFlag:1}"));
	}

	/**
	 * The price and pay-way downloads of the order screen (the shared syncer is dropped so it runs on
	 * this application); pressed again, as a user would, when a transfer broke off.
	 */
	static void download(Context app) throws Exception {
		DbManager.getInstance(app).getDao(InventoryPriceDto.class).deleteBuilder().delete();
		DbManager.getInstance(app).getDao(SalePayWayDto.class).deleteBuilder().delete();
		SyncInventoryPriceData.getInstance(app).clear();
		SyncInventoryPriceData prices = SyncInventoryPriceData.getInstance(app);
		prices.setSyncDataCallBack(new SyncDataCallback() {
		});
		for (int attempt = 0; attempt < 3 && !(count(app, InventoryPriceDto.class) == 2 && count(app, SalePayWayDto.class) == 2); attempt++) {
			SyncSalePayWayData payWays = new SyncSalePayWayData(app);
			prices.downloadData();
			payWays.downloadData();
			StoreRig.await(() -> !prices.isloading && !payWays.isLoading);
		}
		assertEquals(2, count(app, InventoryPriceDto.class));
		assertEquals(2, count(app, SalePayWayDto.class));
	}

	static long count(Context app, Class<?> table) throws Exception {
		return DbManager.getInstance(app).getDao(table).countOf();
	}

	/** Scans the goods on a new order screen, checks out and pays the whole amount in cash; the order number. */
	static String sellAndPay(String... barcodes) throws Exception {
		SaleOrderActivity order = Robolectric.buildActivity(SaleOrderActivity.class).setup().get();
		for (String code : barcodes) {
			scan(order, code);
		}
		return checkout(order);
	}

	/** Checks the order out and pays the whole amount in cash; the order number. */
	static String checkout(SaleOrderActivity order) throws Exception {
		order.findViewById(R.id.syBtn).performClick();
		Intent collect = shadowOf(order).getNextStartedActivity();
		CollectMoneyActivity pay = Robolectric.buildActivity(CollectMoneyActivity.class, collect).setup().get();
		StoreRig.await(() -> !((TextView) pay.findViewById(R.id.amount)).getText().toString().isEmpty());
		pay.findViewById(R.id.confirmBtn).performClick();
		StoreRig.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isFinishing());
		shadowOf(order).receiveResult(collect, Activity.RESULT_OK, null);
		return collect.getStringExtra(CollectMoneyActivity.ORDER_NO);
	}

	/** Feeds one scan to the order screen and waits until the total has moved. */
	static void scan(SaleOrderActivity order, String code) throws Exception {
		TextView money = order.findViewById(R.id.money);
		String before = money.getText().toString();
		assertTrue(ScanManager.pullTrigger(order, code));
		StoreRig.await(() -> !money.getText().toString().equals(before));
	}

	static OcOrderMainDto main(Context app, String orderNo) throws Exception {
		return (OcOrderMainDto) DbManager.getInstance(app).getDao(OcOrderMainDto.class).queryBuilder().where().eq("orderNo", orderNo).queryForFirst();
	}

	static String newestOrderNo(Context app) throws Exception {
		return ((OcOrderMainDto) DbManager.getInstance(app).getDao(OcOrderMainDto.class).queryBuilder().orderBy("id", false).queryForFirst()).getOrderNo();
	}
}
