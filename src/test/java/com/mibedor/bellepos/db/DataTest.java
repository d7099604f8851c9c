/*
 * Robolectric tests that drive the app's local ORMLite stores. Rows are written through
 * DbManager's per-class DAOs with the create helper. The DAO queries and purges under test then
 * run, and the count helper counts the results back by bill or order number. Tests key their rows
 * by distinct number prefixes, so one test's rows are never counted by another. The barcode test
 * also uses the separate main goods database from DbMainHelper, copying it from a raw resource
 * when it is absent. Bill number generation is checked against the shop number kept in
 * preferences.
 */
package com.mibedor.bellepos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	/**
	 * One day in milliseconds, 86,400,000. Keeping DAY long lets 40 * DAY = 3,456,000,000, which
	 * is past the int range, compute without overflow.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Context context;

	@Before
	public void setUp() {
		// The Robolectric application is the context for every DAO singleton and preference call
		// below.
		context = RuntimeEnvironment.getApplication();
		// WelcomeActivity.initDB makes the folder of both databases on the first start.
		new File(DbHelper.DB_DIR).mkdirs();
	}

	@Test
	public void startPurgesDropOnlyBillsPastTheirCutoffWithTheirDetails() throws Exception {
		// Each bill number gets a bill, one detail row, a transfer with one detail, and a network
		// error entry. The -old set is dated past every cutoff and the -new set inside it.
		long now = System.currentTimeMillis();
		for (String no : new String[] {"PD-old", "PD-new"}) {
			BillDeliveryWaitList bill = new BillDeliveryWaitList();
			bill.setId(no);
			bill.setBillNo(no);
			// At 8 days old the -old bill is past the 7-day cutoff passed as -7 below; the -new
			// bill is stamped now.
			bill.setCreateTime(no.endsWith("old") ? now - 8 * DAY : now);
			create(bill);
			// Detail rows get no create time, so whether they survive can only follow the bill
			// whose bill number they share.
			BillDeliveryDtl dtl = new BillDeliveryDtl();
			dtl.setId(no + "-1");
			dtl.setBillNo(no);
			create(dtl);
			TransferBean transfer = new TransferBean();
			// Transfer rows use the bill number prefixed with T, giving TPD-old and TPD-new, which
			// the checks below look for.
			transfer.setBillNo("T" + no);
			transfer.setCreateTime(no.endsWith("old") ? now - 8 * DAY : now);
			create(transfer);
			TransferDetailDtl tdtl = new TransferDetailDtl();
			tdtl.setId("T" + no + "-1");
			tdtl.setBillNo("T" + no);
			create(tdtl);
			NetErrorMsgBean error = new NetErrorMsgBean();
			error.setBillNo("E" + no);
			// Errors are 11 and 9 days old, on either side of the 10-day cutoff of
			// deleteBeforeDays(10), so the -new error must be kept although it is not recent.
			error.setCreateTime(no.endsWith("old") ? now - 11 * DAY : now - 9 * DAY);
			// The error goes in through NetErrorMsgDao's insert but is counted back through
			// DbManager's DAO for NetErrorMsgBean.
			NetErrorMsgDao.getInstance(context).insert(error);
		}

		// as WelcomeActivity.startAct runs them on each start
		BillDeliveryWaitListDao.getInstance(context).clearOverdue(-7);
		// Transfers use the same -7 day cutoff, so TPD-old at 8 days goes and TPD-new stays.
		TransferBeanDao.getInstance(context).clearOverdue(-7);
		NetErrorMsgDao.getInstance(context).deleteBeforeDays(10);

		// Each pair is a row class and the prefix its numbers carry. For every class, exactly the
		// -old row must be gone and the -new row left.
		for (Object[] kept : new Object[][] {{BillDeliveryWaitList.class, "PD"}, {BillDeliveryDtl.class, "PD"},
				{TransferBean.class, "TPD"}, {TransferDetailDtl.class, "TPD"}, {NetErrorMsgBean.class, "EPD"}}) {
			assertEquals(0, count((Class<?>) kept[0], kept[1] + "-old"));
			assertEquals(1, count((Class<?>) kept[0], kept[1] + "-new"));
		}
	}

	@Test
	public void deleteTimeDataDropsOnlyBusinessRowsOlderThanTheKeptDays() throws Exception {
		long now = System.currentTimeMillis();
		for (String no : new String[] {"DT-old", "DT-new"}) {
			// Rows 40 days old are well past the 10 days kept by deleteTimeData with -10; the -new
			// rows are dated now.
			long time = no.endsWith("old") ? now - 40 * DAY : now;
			BillCheckstkDto check = new BillCheckstkDto();
			check.setId(no);
			check.setBillNo(no);
			check.setCreateTime(time);
			create(check);
			// Sale tickets and orders are keyed by orderNo and dated through DateUtil.date, which
			// is why count looks them up by that column.
			SalePrintDto ticket = new SalePrintDto();
			ticket.setOrderNo(no);
			ticket.setPayTime(DateUtil.date(time));
			create(ticket);
			OcOrderMainDto order = new OcOrderMainDto();
			order.setOrderNo(no);
			order.setCreateTime(DateUtil.date(time));
			create(order);
		}

		DbManager.getInstance(context).deleteTimeData(context, -10, "S0001");

		assertEquals(0, count(BillCheckstkDto.class, "DT-old"));
		assertEquals(1, count(BillCheckstkDto.class, "DT-new"));
		assertEquals(0, count(SalePrintDto.class, "DT-old"));
		assertEquals(1, count(SalePrintDto.class, "DT-new"));
		assertEquals(0, count(OcOrderMainDto.class, "DT-old"));
		assertEquals(1, count(OcOrderMainDto.class, "DT-new"));
	}

	@Test
	public void takeDeliveryListPagesTwentyNewestFirst() throws Exception {
		long now = System.currentTimeMillis();
		// Create times of now + i make PG-24 the newest and PG-0 the oldest, one millisecond
		// apart.
		for (int i = 0; i < 25; i++) {
			BillDeliveryWaitList bill = new BillDeliveryWaitList();
			bill.setId("PG-" + i);
			bill.setBillNo("PG-" + i);
			bill.setStatus(1);
			bill.setShopNo("PG");
			bill.setCreateTime(now + i);
			create(bill);
		}
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);

		// The third argument is the row offset and the fourth a bill number search. Offset 0
		// returns the 20 newest (PG-24 down to PG-5), offset 20 the remaining 5 (PG-4 down to
		// PG-0), and the search PG-7 a single row.
		List<BillDeliveryWaitList> first = dao.pagingQuery(1, 1, 0, "", "PG", "");
		List<BillDeliveryWaitList> second = dao.pagingQuery(1, 1, 20, "", "PG", "");
		List<BillDeliveryWaitList> found = dao.pagingQuery(1, 1, 0, "PG-7", "PG", "");

		assertEquals(20, first.size());
		assertEquals("PG-24", first.get(0).getBillNo());
		assertEquals(5, second.size());
		assertEquals("PG-0", second.get(4).getBillNo());
		assertEquals(1, found.size());
		assertEquals("PG-7", found.get(0).getBillNo());
	}

	@Test
	public void billNumbersCarryPrefixShopAndDate() {
		// The shop number is stored in lower case as s0001. Transfer and return numbers carry it
		// upper-cased, while the sale order id keeps it as stored.
		PreferenceUtils.setPrefString(context, "shopNo", "s0001");
		// Numbers embed today's date as yyMMdd, so the expected patterns are built from the same
		// clock.
		String day = DateUtil.dateToString(new Date(), "yyMMdd");

		String transfer = BillNoUtil.generateTransferBillNo(context);
		String returned = BillNoUtil.generateReturnBillNo(context);

		// A transfer number is TM + shop + date + 3 upper-case letters or digits; a return number
		// is the same with TC.
		assertTrue(transfer, transfer.matches("TMS0001" + day + "[A-Z0-9]{3}"));
		assertTrue(returned, returned.matches("TCS0001" + day + "[A-Z0-9]{3}"));
		// A sale order id is M + shop as stored + date + 4 letters or digits of either case.
		assertTrue(BillNoUtil.generateSaleOrderId(context).matches("Ms0001" + day + "[a-zA-Z0-9]{4}"));
		// queryByBillNo accepts a number whose shop part differs from the stored shop only in
		// case, and rejects one from shop S0002.
		assertTrue(BillNoUtil.queryByBillNo(context, "TMs0001" + day + "ABC"));
		assertFalse(BillNoUtil.queryByBillNo(context, "TMS0002" + day + "ABC"));
		// The two inputs differ only in the two characters after the fifth (NP against XY), and
		// that difference alone flips the result.
		assertFalse(BillNoUtil.queryByBoxNoorBillBo("ABCDENP123"));
		assertTrue(BillNoUtil.queryByBoxNoorBillBo("ABCDEXY123"));
	}

	@Test
	public void barcodeFindsGoodsInTheShippedMainDatabase() throws Exception {
		// WelcomeActivity.initDB copies the raw database in place when it is absent.
		File main = new File(DbMainHelper.DB_DIR, DbMainHelper.DB_NAME);
		// The copy runs only when the file is missing, so a database left by an earlier run is
		// reused as it is.
		if (!main.exists()) {
			main.getParentFile().mkdirs();
			try (InputStream in = context.getResources().openRawResource(R.raw.bellepos)) {
				Files.copy(in, main.toPath());
			}
		}
		Dao goods = DbMainManager.getInstance(context).getMainGoodsDao();
		// REPLACE INTO overwrites rows with the same ids, so rerunning against a reused database
		// still leaves one goods row, one SKU and one extra barcode. The SKU links to the goods by
		// goods_id 9001, and the barcode links to the SKU by goodsSku_id K9001.
		goods.updateRaw("REPLACE INTO main_goods (id, itemNo, code, name, brandNo, status) VALUES (9001, 'I9001', 'C9001', 'Runner', 'BL', 1)");
		goods.updateRaw("REPLACE INTO main_goods_sku (id, itemNo, status, sizeNo, barcode, goods_id) VALUES ('K9001', 'I9001', 1, '230', '6900000000011', 9001)");
		goods.updateRaw("REPLACE INTO main_goods_barcode (id, skuId, barcode, status, goodsSku_id) VALUES ('B9001', 'K9001', '6900000000028', 1, 'K9001')");
		GoodsDao dao = GoodsDao.getInstance(context);

		// 6900000000011 is the SKU's own barcode. 6900000000028 exists only in main_goods_barcode,
		// so finding the SKU by it shows that lookups also go through that table.
		assertEquals("C9001", dao.getGoodsByBarcode("6900000000011").getCode());
		GoodsSku byExtraBarcode = dao.getSkuByBarcode("6900000000028");
		assertEquals("230", byExtraBarcode.getSizeNo());
		assertEquals("BL", byExtraBarcode.getGoods().getBrandNo());
		// The brand filter is a comma list. It holds BL in AA,BL, so the SKU is returned; it does
		// not in AA alone, so nothing is.
		assertEquals(1, dao.getDeliverySkuByBarcode("6900000000011", "AA,BL").size());
		assertEquals(0, dao.getDeliverySkuByBarcode("6900000000011", "AA").size());
	}

	@SuppressWarnings("unchecked")
	private void create(Object bean) throws Exception {
		// getDao is given the runtime class of the bean, so the create call is unchecked. The same
		// DAO lookup backs count.
		DbManager.getInstance(context).getDao(bean.getClass()).create(bean);
	}

	private long count(Class<?> type, String no) throws Exception {
		// Sale tickets and orders are identified by orderNo; every other class is identified by
		// billNo.
		String column = type == SalePrintDto.class || type == OcOrderMainDto.class ? "orderNo" : "billNo";
		// countOf counts rows whose key column equals no exactly, so PD-old and TPD-old never
		// match each other.
		return DbManager.getInstance(context).getDao(type).queryBuilder().where().eq(column, no).countOf();
	}

	@Test
	public void deliveryScanKeepsOnlyTheBillsBrandAndNotABrandItsCodeContains() throws Exception {
		// Two in-memory SKUs with brands BL and BLX that are never stored. BL is a prefix of BLX,
		// which is the case under test.
		List<GoodsSku> skus = new java.util.ArrayList<GoodsSku>();
		for (String brand : new String[] {"BL", "BLX"}) {
			Goods goods = new Goods();
			goods.setBrandNo(brand);
			GoodsSku sku = new GoodsSku();
			sku.setGoods(goods);
			skus.add(sku);
		}

		// the shop sells both brands; the bill's details are all of brand BLX
		List<GoodsSku> found = GoodsDao.getInstance(context).getDeliverySkuByBarcode(skus, "BL,BLX", "BLX,");

		// With shop brands BL,BLX and bill brands BLX, only the BLX SKU must come back, so BL is
		// not matched just because the text BLX, contains it.
		assertEquals(1, found.size());
		assertEquals("BLX", found.get(0).getGoods().getBrandNo());
	}

	@Test
	public void takeDeliverySearchByBoxListsOnlyTheShopsWaitingBills() throws Exception {
		// The same box BOX77 sits on a waiting bill in each of two shops. The search is given shop
		// BS1, so only BX-BS1 qualifies.
		for (String shop : new String[] {"BS1", "BS2"}) {
			BillDeliveryWaitList bill = new BillDeliveryWaitList();
			bill.setId("BX-" + shop);
			bill.setBillNo("BX-" + shop);
			bill.setStatus(1);
			bill.setShopNo(shop);
			bill.setBillType(1301);
			bill.setCreateTime(System.currentTimeMillis());
			create(bill);
			BillDeliveryDtl dtl = new BillDeliveryDtl();
			dtl.setId("BX-" + shop + "-1");
			dtl.setBillNo("BX-" + shop);
			dtl.setBoxNo("BOX77");
			create(dtl);
		}

		List<BillDeliveryWaitList> found = BillDeliveryWaitListDao.getInstance(context).pagingQueryAndBoxNo(1, 1, 0, "BOX77", "BS1", "");

		assertEquals(1, found.size());
		assertEquals("BX-BS1", found.get(0).getBillNo());
	}

	@Test
	public void asnUploadSkipsAPartlyReceivedAsnAlreadyUploaded() throws Exception {
		// An ASN with status 50 that is already flagged as uploaded. The upload query called with
		// false, 100 and 50 must not return it.
		BillAsn asn = new BillAsn();
		asn.setBillNo("ASN-UP50");
		asn.setStatus(50);
		asn.setIsupLoad(true);
		create(asn);

		List<BillAsn> toUpload = BillAsnDao.getInstance(context).getBillByUpload2Status(false, 100, 50);

		// Other ASN rows may come back, so the loop checks only that this one is absent.
		for (BillAsn a : toUpload) {
			assertFalse(a.getBillNo(), "ASN-UP50".equals(a.getBillNo()));
		}
	}

	@Test
	public void newTransferBoxAfterBoxesWithoutSequenceGetsTheNextOne() throws Exception {
		// The bill already has box B1 stored with no sequence set, so asking for the sequence of
		// the new box B2 must yield 2.
		TransferDetailDtl dtl = new TransferDetailDtl();
		dtl.setId("TBS-1");
		dtl.setBillNo("TBS");
		dtl.setBoxNo("B1");
		create(dtl);

		assertEquals(2, (int) TransferDetailDtlDao.getInstance(context).getBoxSeq("TBS", "B2"));
	}

	@Test
	public void takeDeliveryListOfOneBrandPagesAndSearchesWithinIt() throws Exception {
		long now = System.currentTimeMillis();
		// 26 bills, BP-0 to BP-25. Only BP-25's detail has brand Other, so the Runner filter
		// leaves 25.
		for (int i = 0; i < 26; i++) {
			BillDeliveryWaitList bill = new BillDeliveryWaitList();
			bill.setId("BP-" + i);
			bill.setBillNo("BP-" + i);
			bill.setStatus(1);
			bill.setShopNo("BP1");
			bill.setBillType(1301);
			bill.setCreateTime(now + i);
			create(bill);
			BillDeliveryDtl dtl = new BillDeliveryDtl();
			dtl.setId("BP-" + i + "-1");
			dtl.setBillNo("BP-" + i);
			dtl.setBrandName(i == 25 ? "Other" : "Runner");
			create(dtl);
		}
		BillDeliveryWaitListDao dao = BillDeliveryWaitListDao.getInstance(context);

		// BP-25 is the newest, but the brand filter drops it. The first page therefore starts at
		// BP-24, and offset 20 leaves BP-4 down to BP-0.
		List<BillDeliveryWaitList> first = dao.pagingQueryAndBoxNo(1, 1, 0, "", "BP1", "Runner");
		List<BillDeliveryWaitList> second = dao.pagingQueryAndBoxNo(1, 1, 20, "", "BP1", "Runner");
		List<BillDeliveryWaitList> found = dao.pagingQueryAndBoxNo(1, 1, 0, "BP-7", "BP1", "Runner");

		assertEquals(20, first.size());
		assertEquals("BP-24", first.get(0).getBillNo());
		assertEquals(5, second.size());
		assertEquals("BP-0", second.get(4).getBillNo());
		assertEquals(1, found.size());
		assertEquals("BP-7", found.get(0).getBillNo());
	}
}
