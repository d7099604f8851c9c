/*
 * Drives the RFID white-list screens against a local test server and checks the results in the
 * server's rfidWhite collection. No hardware reads are involved. tagsRead builds the add/delete
 * screen from the intent the maintenance screen started and presses its read button. It then
 * checks the reader intent and inserts rows into the local RFID table under the reader's order and
 * box numbers. Finally it returns a successful result, so the screen imports those rows. search
 * fills the search field, runs the query and returns the listed sizes, sorted. setUp clears the
 * local RFID table each time, so tags from an earlier test are never imported again.
 */
package com.mibedor.bellepos.activity.maintain;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.activity.inventory.StockTestKit;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.rfid.ClRfidDbManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The RFID white list: tags read for adding or deleting, the list search and clearing. */
@RunWith(RobolectricTestRunner.class)
public class RfidMaintainTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StockTestKit.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		StockTestKit.loginAndSeed();
		ClRfidDbManager.getInstance(StockTestKit.context()).deleteAllData();
	}

	@Test
	public void tagsReadForAddingAreMatchedToGoodsUploadedAndFoundInTheWhiteList() throws Exception {
		RfidMaintainActivity maintain = Robolectric.buildActivity(RfidMaintainActivity.class).setup().get();
		maintain.findViewById(R.id.addBtn).performClick();
		// A3's barcode matches no goods, so only two rows list and the failure dialog names that
		// barcode.
		RfidAddGoodsActivity add = tagsRead(maintain, "A1:6900100136", "A2:6900100137", "A3:6900999999");

		assertEquals(2, ((ListView) add.findViewById(R.id.listview)).getAdapter().getCount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString().contains("6900999999"));
		add.findViewById(R.id.addBtn).performClick();
		// Waits until the server holds both tags and the latest alert is no longer the progress
		// dialog, so the next alert is the result.
		await("white list", () -> server.coll("rfidWhite").size() == 2 && !(ShadowAlertDialog.getLatestAlertDialog() instanceof CommonProDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the result closes the add screen.
		assertTrue(add.isFinishing());

		List<String> found = search(maintain, "AU1001");
		// The two added tags come back under goods AU1001 as sizes 36 and 37.
		assertEquals("[36, 37]", found.toString());
		((ListView) maintain.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		RfidGoodsDetailActivity detail = Robolectric.buildActivity(RfidGoodsDetailActivity.class,
				shadowOf(maintain).getNextStartedActivity()).setup().get();
		assertEquals("Aurora Runner", ((TextView) detail.findViewById(R.id.itemName)).getText().toString());
	}

	@Test
	public void tagsReadForDeletingLeaveTheWhiteListAndClearingEmptiesIt() throws Exception {
		for (String epc : new String[] {"D1", "D2"}) {
			// Two tags of the same goods and size are already white-listed on the server.
			server.add("rfidWhite", new Gson().fromJson("{shopNo:'S0001',rfidEpc:'" + epc + "',itemCode:'AU1002',itemNo:'I1002',"
					+ "itemName:'Aurora Walker',sizeNo:'36',brandName:'Aurora'}", JsonObject.class));
		}
		RfidMaintainActivity maintain = Robolectric.buildActivity(RfidMaintainActivity.class).setup().get();
		maintain.findViewById(R.id.deleteBtn).performClick();

		// Only D1 is read for deletion, so D2 is expected to remain.
		RfidAddGoodsActivity delete = tagsRead(maintain, "D1:6900100236");
		delete.findViewById(R.id.addBtn).performClick();
		await("tag deleted", () -> server.coll("rfidWhite").size() == 1);
		assertEquals("[36]", search(maintain, "AU1002").toString());
		// Clearing asks for confirmation before the whole list is emptied on the server.
		maintain.findViewById(R.id.cleanBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await("white list cleared", () -> server.coll("rfidWhite").isEmpty());
	}

	@Test
	public void aTagWhoseBarcodeFitsTwoSizesIsListedAsFailed() throws Exception {
		DbMainManager db = DbMainManager.getInstance(StockTestKit.context());
		// A second SKU of goods 1001, size 39, reuses size 36's barcode, so tag A1 fits two sizes.
		GoodsSku twin = new Gson().fromJson("{id:'100139',itemNo:'I1001',itemId:'1001',sizeNo:'39',sizeKind:'SK1',"
				+ "barcode:'6900100136',status:1}", GoodsSku.class);
		twin.setGoods((Goods) db.getMainGoodsDao().queryForId(1001));
		db.getMainGoodsSkuDao().createOrUpdate(twin);
		try {
			RfidMaintainActivity maintain = Robolectric.buildActivity(RfidMaintainActivity.class).setup().get();
			maintain.findViewById(R.id.addBtn).performClick();
			RfidAddGoodsActivity add = tagsRead(maintain, "A1:6900100136", "A2:6900100137");

			// Only A2 imports, and the failure dialog lists A1's barcode.
			assertEquals(1, ((ListView) add.findViewById(R.id.listview)).getAdapter().getCount());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString().contains("6900100136"));
		} finally {
			// Removed in finally, so the duplicate barcode does not stay in the database for later
			// tests.
			db.getMainGoodsSkuDao().delete(twin);
		}
	}

	@Test
	public void aSearchTheServerRefusesEmptiesTheListAndSaysWhy() throws Exception {
		server.add("rfidWhite", new Gson().fromJson("{shopNo:'S0001',rfidEpc:'R1',itemCode:'AU1002',itemNo:'I1002',"
				+ "itemName:'Aurora Walker',sizeNo:'36',brandName:'Aurora'}", JsonObject.class));
		try {
			RfidMaintainActivity maintain = Robolectric.buildActivity(RfidMaintainActivity.class).setup().get();
			assertEquals("[36]", search(maintain, "AU1002").toString());

			// An expired authorization header makes the server refuse the same search when it is
			// repeated.
			AsyncHttpUtil.setHeader("Authorization", "Bearer_expired");
			maintain.findViewById(R.id.title_right).performClick();

			// Expects the toast for an expired login, with the rows of the earlier search cleared.
			await("refusal shown", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, ((ListView) maintain.findViewById(R.id.listview)).getAdapter().getCount());
		} finally {
			// Cleared even on failure, so later tests start with an empty white list.
			server.coll("rfidWhite").clear();
		}
	}

	// ---- helpers ----

	/**
	 * The add/delete screen the maintenance screen opened, after its RFID reader screen read the tags
	 * ("epc:barcode") and stored them as it does (cl_rfid_info, order "11", not yet imported).
	 */
	private static RfidAddGoodsActivity tagsRead(Activity maintain, String... tags) throws Exception {
		// The intent the maintenance screen recorded carries add or delete mode into this screen.
		RfidAddGoodsActivity add = Robolectric.buildActivity(RfidAddGoodsActivity.class,
				shadowOf(maintain).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.title_btn_right).performClick();
		Intent reader = shadowOf(add).getNextStartedActivity();
		assertEquals(RFIDActivity.class.getName(), reader.getComponent().getClassName());
		// The reader intent must carry handleType 6.
		assertEquals(6, reader.getIntExtra("handleType", 0));
		for (String tag : tags) {
			CLRfidInfoDto dto = new CLRfidInfoDto();
			// The order and box numbers are copied from the reader intent, so the import finds
			// these rows as its own.
			dto.setOrderNo(reader.getStringExtra("orderNo"));
			dto.setBoxNo(reader.getStringExtra("boxNo"));
			// Each tag is split at the colon: the EPC comes before it and the parsed barcode
			// after.
			dto.setEpc(tag.split(":")[0]);
			dto.setParsedDetail(tag.split(":")[1]);
			dto.setBrandNo("AU01");
			dto.setCreateTime(System.currentTimeMillis());
			ClRfidDbManager.getInstance(add).insertData(dto);
		}
		// Delivering RESULT_OK starts the import, and the wait ends once at least one row lists.
		shadowOf(add).receiveResult(reader, Activity.RESULT_OK, new Intent());
		await("tags imported", () -> ((ListView) add.findViewById(R.id.listview)).getAdapter().getCount() > 0);
		return add;
	}

	/** Sizes of the white-listed tags the search for a goods code lists. */
	private static List<String> search(RfidMaintainActivity maintain, String itemCode) throws Exception {
		ListView list = maintain.findViewById(R.id.listview);
		((EditText) maintain.findViewById(R.id.search_text)).setText(itemCode);
		maintain.findViewById(R.id.title_right).performClick();
		// Returns only after at least one row shows, then reads each row's size from the view the
		// adapter renders.
		await("white list rows", () -> list.getAdapter().getCount() > 0);
		List<String> sizes = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sizes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.size)).getText().toString());
		}
		// Sorted in natural order, so the result does not depend on the order of the rows.
		sizes.sort(null);
		return sizes;
	}
}
