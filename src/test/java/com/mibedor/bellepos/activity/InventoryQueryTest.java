/*
 * Drives the stock query screens under Robolectric against the shared test server that
 * StockTestKit starts once for the class. Before each test, setUp logs in and seeds the server
 * again. Each test adds server rows, builds an activity, clicks its views, then uses await to poll
 * until the asynchronous result shows in a list adapter or in a server collection. The shop, brand
 * and store rows added in startServer stay for every test, and the consignee tests rely on them.
 * The paging test removes the rows it adds in a finally block, so the held-back stock other tests
 * read stays the same.
 */
package com.mibedor.bellepos.activity;

import static com.mibedor.bellepos.activity.StoreRig.idle;
import static com.mibedor.bellepos.activity.inventory.StockTestKit.server;
import static com.mibedor.bellepos.activity.StoreRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.device.ScanManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.inventory.StockTestKit;
import com.mibedor.bellepos.activity.onlineinventoryset.AddGoodsInventoryActivitiy;
import com.mibedor.bellepos.activity.onlineinventoryset.OnlineInventoryMainActivity;
import com.mibedor.bellepos.activity.sales.SaleOrderActivity;
import com.mibedor.bellepos.bean.ConsigneeCodeBean;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stock queries: offline stock and price, the consignee picker, the held-back (online) stock. */
@RunWith(RobolectricTestRunner.class)
public class InventoryQueryTest {

	/**
	 * The test literals use single quotes and unquoted names; Gson's fromJson reads them because
	 * it parses leniently.
	 */
	private static final Gson GSON = new Gson();

	@BeforeClass
	public static void startServer() throws Exception {
		StockTestKit.start();
		// S0002 and S0003 share company C01 and S0004 is in C02. The brand rows give S0002 and
		// S0004 order unit OU01 and S0003 order unit OU09. The consignee tests check their picker
		// lists against these differences.
		server.add("shops", json("{id:2,shopNo:'S0002',code:'S0002',companyNo:'C01',fullName:'North Shop',storeNo:'W021'}"));
		server.add("shops", json("{id:3,shopNo:'S0003',code:'S0003',companyNo:'C01',fullName:'East Shop',storeNo:'W031'}"));
		server.add("shops", json("{id:4,shopNo:'S0004',code:'S0004',companyNo:'C02',fullName:'Other Co Shop',storeNo:'W041'}"));
		server.add("shopBrands", json("{id:12,shopNo:'S0002',brandNo:'AU01',orderUnitNo:'OU01',shopId:2,status:1}"));
		server.add("shopBrands", json("{id:13,shopNo:'S0003',brandNo:'AU01',orderUnitNo:'OU09',shopId:3,status:1}"));
		server.add("shopBrands", json("{id:14,shopNo:'S0004',brandNo:'AU01',orderUnitNo:'OU01',shopId:4,status:1}"));
		// Store W004 has storage type '4'; the return test expects it listed only when the picker
		// is opened for return goods.
		server.add("stores", json("{id:4,storeNo:'W004',fullName:'Returns Centre',storageType:'4',status:1}"));
		server.add("storeBrands", json("{id:4,storeNo:'W004',brandNo:'AU01',orderUnitNo:'OU01',status:1}"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts logged in with freshly seeded data.
		StockTestKit.loginAndSeed();
	}

	@Test
	public void offlineStockIsSyncedThenFoundByScanAndItsCheckedSizesGoToASale() throws Exception {
		// Item I1001 has sizes 36 and 37 with 2 and 3 available; I2001 is a second item of another
		// brand. The later size-screen total of 5 comes from these quantities.
		server.add("inventoryPrices", json("{skuNo:'100136',itemNo:'I1001',itemCode:'AU1001',itemName:'Aurora Runner',barcode:'6900100136',"
				+ "sizeNo:'36',brandNo:'AU01',tagPrice:399,salePrice:299,availableQty:2}"));
		server.add("inventoryPrices", json("{skuNo:'100137',itemNo:'I1001',itemCode:'AU1001',itemName:'Aurora Runner',barcode:'6900100137',"
				+ "sizeNo:'37',brandNo:'AU01',tagPrice:399,salePrice:299,availableQty:3}"));
		server.add("inventoryPrices", json("{skuNo:'200140',itemNo:'I2001',itemCode:'BR2001',itemName:'Brisk Sprint',barcode:'6900200140',"
				+ "sizeNo:'40',brandNo:'BR02',tagPrice:199,availableQty:1}"));
		InventoryPriceActivity query = Robolectric.buildActivity(InventoryPriceActivity.class).setup().get();
		ListView list = query.findViewById(R.id.listview);

		query.findViewById(R.id.title_right).performClick();
		// The expected adapter counts are written as goods plus 2, so this waits for the two items
		// I1001 and I2001 after the sync button is pressed.
		await("synced goods", () -> list.getAdapter().getCount() == 2 + 2);
		// Scanning the size-37 barcode narrows the list to its item, I1001, alone.
		ScanManager.pullTrigger(query, "6900100137");
		await("found goods", () -> list.getAdapter().getCount() == 1 + 2);
		// Opening the found row must start the size screen for that item, and its intent is then
		// replayed to build that screen.
		list.performItemClick(null, 1, 0);
		Intent sizes = shadowOf(query).getNextStartedActivity();
		assertEquals("I1001", sizes.getStringExtra(InventorySizeActivity.ITEM_NO));
		InventorySizeActivity size = Robolectric.buildActivity(InventorySizeActivity.class, sizes).setup().get();
		ListView sizeList = size.findViewById(R.id.listView);
		// Checks the size row at index 1, which the assertions below show is size 37.
		sizeList.getAdapter().getView(1, null, sizeList).findViewById(R.id.checkBox).performClick();
		size.findViewById(R.id.addBtn).performClick();

		// The location stock is the sum over the item's sizes: 2 of size 36 plus 3 of size 37
		// gives 5.
		assertEquals("5", ((TextView) size.findViewById(R.id.locInv)).getText().toString());
		assertEquals(SaleOrderActivity.class.getName(), shadowOf(size).getNextStartedActivity().getComponent().getClassName());
		// The chosen sizes travel to the sale screen through FlashIntentUtils rather than the
		// intent, so the list is read back from there; only the checked size 37 is in it.
		@SuppressWarnings("unchecked")
		List<InventoryPriceDto> picked = (List<InventoryPriceDto>) FlashIntentUtils.getInstance().getExtra();
		assertEquals(1, picked.size());
		assertEquals("37", picked.get(0).getSizeNo());
	}

	@Test
	public void returnConsigneesAreTheStoresOfTheShopsBrandsAndStorageTypeFourOnlyForReturnGoods() throws Exception {
		// Bill type 1319 without the return flag leaves out W004, the storage-type-4 store.
		assertEquals("[W001, W002]", consignees(new Intent().putExtra("billType", 1319)).toString());
		assertEquals("[W001, W002, W004]", consignees(new Intent().putExtra("billType", 1319).putExtra("isReturnGoods", true)).toString());
	}

	@Test
	public void shopToShopConsigneesShareCompanyAndBrandAndWithScopeTwoTheOrderUnit() throws Exception {
		// Scope 2 keeps only shops with the login shop's order unit, and scope 1 widens this to
		// the same brand. The scope is read when the picker opens, so it is set before each call.
		PreferenceUtils.setPrefInt(StockTestKit.context(), "TRANSFER_SCOPE_NEW", 2);
		List<String> sameUnit = consignees(new Intent().putExtra("billType", 1317));
		PreferenceUtils.setPrefInt(StockTestKit.context(), "TRANSFER_SCOPE_NEW", 1);
		List<String> sameBrand = consignees(new Intent().putExtra("billType", 1317));

		// S0004 shares order unit OU01 but is in company C02, so neither list has it. S0003's
		// order unit OU09 keeps it out at scope 2. The login shop does not list itself.
		assertEquals("[S0002]", sameUnit.toString());
		assertEquals("[S0002, S0003]", sameBrand.toString());
	}

	@Test
	public void scannedGoodsAreSavedAsHeldBackStockThenEditedAndDeletedOnline() throws Exception {
		// Limits the saved brands to AU01, so the BR02 barcode scanned below is refused.
		PreferenceUtils.setPrefString(StockTestKit.context(), "SAVE_ALL_BRAND_ARRAY", "AU01");
		AddGoodsInventoryActivitiy add = Robolectric.buildActivity(AddGoodsInventoryActivitiy.class).setup().get();
		// 6900100136 is scanned twice so its size 36 is saved with quantity 2. The last code is of
		// brand BR02 and only raises the out-of-range toast.
		for (String code : new String[] {"6900100136", "6900100136", "6900100137", "6900200140"}) {
			ScanManager.pullTrigger(add, code);
			idle();
		}
		assertEquals(String.format(add.getString(R.string.transferBarcodeNotRange), "6900200140"), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.saveBtn).performClick();
		await("saved", () -> add.getString(R.string.SaveSuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, held("36").get("unQty").getAsInt());
		assertEquals(1, held("37").get("unQty").getAsInt());

		OnlineInventoryMainActivity online = Robolectric.buildActivity(OnlineInventoryMainActivity.class).setup().get();
		ListView list = online.findViewById(R.id.lv);
		// Two held-back rows, sizes 36 and 37, plus the 2 extra adapter rows.
		await("held-back list", () -> list.getAdapter().getCount() == 2 + 2);
		// Clicking the row at position 1 opens the quantity dialog for size 36; entering 5 and
		// confirming sends the change to the server.
		list.performItemClick(null, 1, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et)).setText("5");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for all three: the server value, the dialog closing and the reloaded list.
		// Asserting on the list before the reload ends would race with it.
		await("edited and listed again", () -> held("36").get("unQty").getAsInt() == 5
				&& !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() == 2 + 2);
		// A long press on position 2, the size-37 row, asks to delete it; confirming removes it on
		// the server and the list drops to one row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("deleted", () -> held("37") == null && list.getAdapter().getCount() == 1 + 2);
	}

	@Test
	public void theQueryButtonAfterLoadingMoreListsTheFirstPageAgain() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		int held = 0;
		// Counts the held-back rows S0001 already has so the loop can add exactly enough for one
		// full page plus one.
		for (JsonObject o : server.coll("noDispatchStock")) if ("S0001".equals(o.get("shopNo").getAsString())) held++;
		// The loop adds PAGE_SIZE - held + 1 rows. For example, with a PAGE_SIZE of 20 and 2
		// existing rows, it adds 19, giving 21: one full page and a single row on page two. Each
		// row gets its own id and size so none overwrite another.
		for (int i = held; i <= OnlineInventoryMainActivity.PAGE_SIZE; i++) {
			added.add(server.add("noDispatchStock", json("{id:'NP" + i + "',shopNo:'S0001',itemNo:'I1001',itemCode:'AU1001',"
					+ "itemName:'Aurora Runner',brandNo:'AU01',brandName:'Aurora',sizeNo:'P" + i + "',unQty:1}")));
		}
		try {
			OnlineInventoryMainActivity online = Robolectric.buildActivity(OnlineInventoryMainActivity.class).setup().get();
			ListView list = online.findViewById(R.id.lv);
			HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
			// Counts on the wrapped adapter leave out the header and footer views that the
			// HeaderViewListAdapter adds.
			await("first page", () -> rows.getWrappedAdapter().getCount() == OnlineInventoryMainActivity.PAGE_SIZE);
			// The view at the last position of the wrapping adapter is clicked to load the next
			// page.
			rows.getView(rows.getCount() - 1, null, list).performClick();
			await("second page", () -> rows.getWrappedAdapter().getCount() == OnlineInventoryMainActivity.PAGE_SIZE + 1);

			online.findViewById(R.id.title_right).performClick();
			// Waits only for the count to change from PAGE_SIZE + 1. The exact assertion below
			// then shows the query replaced the list with page one instead of appending to it or
			// keeping both pages.
			await("listed again", () -> rows.getWrappedAdapter().getCount() != OnlineInventoryMainActivity.PAGE_SIZE + 1);

			assertEquals(OnlineInventoryMainActivity.PAGE_SIZE, rows.getWrappedAdapter().getCount());
		} finally {
			// Removes the added rows even if an assertion failed, because the server lives for the
			// whole class.
			server.coll("noDispatchStock").removeAll(added);
		}
	}

	// ---- helpers ----

	private static JsonObject json(String text) {
		return GSON.fromJson(text, JsonObject.class);
	}

	/** The consignee codes the picker lists, opened as the transfer and return screens open it, after a search for all. */
	private static List<String> consignees(Intent intent) throws Exception {
		ConsigneeCodeActivity picker = Robolectric.buildActivity(ConsigneeCodeActivity.class, intent).setup().get();
		ListView list = picker.findViewById(R.id.code_listview);
		// The title's right button searches with an empty text, which lists every consignee the
		// screen allows.
		picker.findViewById(R.id.title_right).performClick();
		List<String> codes = new ArrayList<>();
		await("consignees", () -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) codes.add(((ConsigneeCodeBean) list.getAdapter().getItem(i)).getConsigneeCode());
		// Sorted so the comparison does not depend on the order the adapter returns.
		codes.sort(null);
		// Picking a row must end the picker with result code 20 and the chosen ConsigneeCodeBean
		// as a serializable extra, the way the calling screens read it.
		list.performItemClick(null, 0, 0);
		assertEquals(20, shadowOf(picker).getResultCode());
		assertTrue(shadowOf(picker).getResultIntent().getSerializableExtra("consigneeCodeBean") instanceof ConsigneeCodeBean);
		return codes;
	}

	/** The stand-in's held-back stock of Aurora Runner in a size, or null. */
	private static JsonObject held(String sizeNo) {
		// Returns the first row of item I1001 with the size, or null; the delete check waits on
		// that null.
		for (JsonObject o : server.coll("noDispatchStock")) {
			if ("I1001".equals(o.get("itemNo").getAsString()) && sizeNo.equals(o.get("sizeNo").getAsString())) return o;
		}
		return null;
	}

	@Test
	@Config(qualifiers = "large")
	public void aScannedCodeListOnThePadPriceQueryIsIgnoredAndTheNextCodeIsTaken() throws Exception {
		// The large qualifier makes Robolectric load the screen's large-screen resources, the pad
		// layout this test is about.
		InventoryPriceActivity query = Robolectric.buildActivity(InventoryPriceActivity.class).setup().get();

		// A broadcast carrying a list of codes under msgList must not fill the search. A later
		// single code under msgContent must be taken.
		query.sendBroadcast(new Intent("qr_text_msg").setPackage(query.getPackageName())
				.putStringArrayListExtra("msgList", new ArrayList<>(Arrays.asList("6900100136", "6900100137"))));
		// Broadcasts are delivered on the main looper, so it is idled before the next one is sent
		// and before the assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		query.sendBroadcast(new Intent("qr_text_msg").setPackage(query.getPackageName()).putExtra("msgContent", "6900100137"));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("6900100137", ((SearchTitleBarView) query.findViewById(R.id.title)).getSearchText());
	}
}
