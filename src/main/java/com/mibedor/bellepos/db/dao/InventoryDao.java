/*
 * Reads and deletes locally stored stock-count data through three ORMLite DAOs: count bills, their
 * detail lines (table inv_order_detail) and scan records. Most detail and record queries tie rows
 * to one counting round by matching billNo together with checkAgainId, and use IS NULL when the
 * bill has no checkAgainId, so a first count and each recount stay apart. The bill list queries
 * return pages of 20 bills for the shop number stored in preferences, then fill each bill's
 * scanned total through getBillRealQtyTatol. The pending-upload queries instead pick details by
 * billId with positive realQty and isUpload 0 or NULL.
 */
package com.mibedor.bellepos.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.synchttps.SyncInventoryDataHttps;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单DAO
 */
public class InventoryDao {
  /**
   * Kept so the bill queries can read the current shopNo from preferences.
   */
  private Context context;
  /**
   * Shared instance built by the first getInstance call; later calls reuse it and ignore the
   * context they pass.
   */
  private static InventoryDao inventoryDao;
  private Dao<BillCheckstkDto, String> billDao;
  private Dao<BillCheckstkDtlDto, String> detailDao;
  private Dao<InventoryRecordDto, String> recordDao;

  private InventoryDao(Context context) {
    this.context = context;
    // The three DAOs are fetched from DbManager once and reused by every query.
    billDao = DbManager.getInstance(context).getDao(BillCheckstkDto.class);
    detailDao = DbManager.getInstance(context).getDao(BillCheckstkDtlDto.class);
    recordDao = DbManager.getInstance(context).getDao(InventoryRecordDto.class);
  }

  public static InventoryDao getInstance(Context context) {
    if (inventoryDao == null) {
      inventoryDao = new InventoryDao(context);
    }
    return inventoryDao;
  }

  /**
   * 查询本地某条盘点单的唯一货位记录
   */
  public List<BillCheckstkDtlDto> getDetailLocationList(BillCheckstkDto bill) throws SQLException {
    if (bill == null) {
      return null;
    }
    // Builds one entry per distinct locationNo, holding only the location and its summed realQty.
    // The location list spans every row of the bill number, whatever its checkAgainId.
    List<BillCheckstkDtlDto> locations = new ArrayList<BillCheckstkDtlDto>();
    //所有的货位
    StringBuffer sqlBuffer = new StringBuffer("select  distinct locationNo");
    sqlBuffer.append(" from inv_order_detail");
    sqlBuffer.append(" where billNo=?");
    GenericRawResults<String[]> rawResults = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(bill.getBillNo()));
    if (rawResults == null) {
      return null;
    }
    for (String[] cols : rawResults) {
      //每个货位的数量
      sqlBuffer = new StringBuffer("select sum(realQty) ");
      sqlBuffer.append(" from inv_order_detail");
      sqlBuffer.append(" where billNo=?");
      // A null location must be matched with IS NULL, because "locationNo=?" with a null argument
      // never matches in SQL.
      if (TextUtils.isEmpty(cols[0])) {
        sqlBuffer.append(" and locationNo IS NULL ");
        // Reassigning rawResults leaves the outer loop alone, because that loop took its iterator
        // when it started.
        rawResults = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(bill.getBillNo()));
      } else {
        sqlBuffer.append(" and locationNo=?");
        rawResults = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(bill.getBillNo()), cols[0]);
      }
      if (rawResults == null) {
        continue;
      }
      for (String[] qty : rawResults) {
        BillCheckstkDtlDto locationBillCheckstkDto = new BillCheckstkDtlDto();
        locationBillCheckstkDto.setLocationNo(cols[0]);
        // SUM gives NULL when no row matches, which is read as 0. For example, rows with realQty 3
        // and 5 at one location give a single entry with 8.
        int realQty = qty[0] == null ? 0 : Integer.parseInt(qty[0]);
        locationBillCheckstkDto.setRealQty(realQty);
        locations.add(locationBillCheckstkDto);
      }
    }
    return locations;
  }

  /**
   * Returns the distinct non-empty group numbers used in the bill's current counting round. A null
   * bill gives null.
   */
  public List<String> getDetailAllGroup(BillCheckstkDto bill) throws SQLException {
    if(null==bill) return null;
    QueryBuilder<BillCheckstkDtlDto, String> builder = detailDao.queryBuilder();
    // Only groupNo is selected, so the other fields of the returned detail objects are left unset.
    // Distinct still lets one null or empty group through, and the loop below removes it.
    Where<BillCheckstkDtlDto, String> where = builder.distinct().selectColumns("groupNo").where();
    where.eq("billNo", bill.getBillNo());
    if(TextUtils.isEmpty(bill.getCheckAgainId())) where.and().isNull("checkAgainId");
    else where.and().eq("checkAgainId", bill.getCheckAgainId());
    List<BillCheckstkDtlDto> details = where.query();
    if(null == details) return null;
    List<String> list = new ArrayList<String>();
    for(int i =0; i< details.size(); i++){
      if(!TextUtils.isEmpty(details.get(i).getGroupNo())) list.add(details.get(i).getGroupNo());
    }
    return list;
  }

  /**
   * Same as getDetailAllGroup but for location numbers. Null or empty locations are left out of
   * the list.
   */
  public List<String> getDetailAllLocation(BillCheckstkDto bill) throws SQLException {
      if(null==bill) return null;
      QueryBuilder<BillCheckstkDtlDto, String> builder = detailDao.queryBuilder();
      Where<BillCheckstkDtlDto, String> where = builder.distinct().selectColumns("locationNo").where();
      where.eq("billNo", bill.getBillNo());
      if(TextUtils.isEmpty(bill.getCheckAgainId())) where.and().isNull("checkAgainId");
      else where.and().eq("checkAgainId", bill.getCheckAgainId());
      List<BillCheckstkDtlDto> details = where.query();
      if(null == details) return null;
      List<String> list = new ArrayList<String>();
      for(int i =0; i< details.size(); i++){
          if(!TextUtils.isEmpty(details.get(i).getLocationNo())) list.add(details.get(i).getLocationNo());
      }
      return list;
  }

  /**
   * 查询本地某条盘点单有数量的记录（排除realQty<=0）
   */
  public List<BillCheckstkDtlDto> getCheckDetailList(BillCheckstkDto bill) throws SQLException {
    if (bill == null) {
      return null;
    }
    QueryBuilder<BillCheckstkDtlDto, String> builder = detailDao.queryBuilder();
    Where<BillCheckstkDtlDto, String> where = builder.where();
    where.eq("billNo", bill.getBillNo());
    // A recount round matches its own checkAgainId, and a first count matches rows with a null
    // checkAgainId.
    if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
      where.and().eq("checkAgainId", bill.getCheckAgainId());
    } else {
      where.and().isNull("checkAgainId");
    }
    where.and().gt("realQty", 0);
    // Rows with realQty of zero or below are left out.
    return where.query();
  }

  /**
   * 查询盘点单中有数量且未上传的明细，非复盘时最多400条
   */
  public List<BillCheckstkDtlDto> getCheckDetailIDList(BillCheckstkDto billCheckstkDto) throws SQLException {
    if (billCheckstkDto == null) {
      return null;
    }
    // The OR of two ANDs matches isUpload equal to 0 or NULL, since eq("isUpload", 0) alone would
    // skip NULL rows. Rows are tied to the bill by billId, not by billNo and round.
    Where<BillCheckstkDtlDto, String> where;
    // For a recount every pending row is returned at once. Otherwise at most 400 rows come back
    // per call.
    if (SyncInventoryDataHttps.isCheckAgain(billCheckstkDto.getCheckAgain())) {
      where = detailDao.queryBuilder().where();
    } else {
      where = detailDao.queryBuilder().limit(400).where();
    }
    where.or(
        where.and(
            where.eq("billId", billCheckstkDto.getId()),
            where.gt("realQty", 0),
            where.eq("isUpload", 0)
        ),
        where.and(
            where.eq("billId", billCheckstkDto.getId()),
            where.gt("realQty", 0),
            where.isNull("isUpload")
        )
    );
    return where.query();
  }

  /**
   * 查询本地某条盘点单有数量的记录（排除realQty<=0）
   */
  public List<BillCheckstkDtlDto> getCheckDetailList(BillCheckstkDto bill, String itemCode, String groupNo, String locationNo) throws SQLException {
    if (bill == null) {
      return null;
    }
    QueryBuilder<BillCheckstkDtlDto, String> builder = detailDao.queryBuilder();
    // Newest details come first, by descending id.
    builder.orderBy("id", false);
    Where<BillCheckstkDtlDto, String> where = builder.where();
    where.eq("billNo", bill.getBillNo());
    if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
      where.and().eq("checkAgainId", bill.getCheckAgainId());
    } else {
      where.and().isNull("checkAgainId");
    }
    // itemCode is a substring match. Each optional filter is added only when its argument is
    // non-empty, so passing all three as empty gives the same rows as the one-argument overload,
    // newest first.
    if (!TextUtils.isEmpty(itemCode)) {
      where.and().like("itemCode", "%" + itemCode + "%");
    }
    if (!TextUtils.isEmpty(groupNo)) {
      where.and().eq("groupNo", groupNo);
    }
    if (!TextUtils.isEmpty(locationNo)) {
      where.and().eq("locationNo", locationNo);
    }
    where.and().gt("realQty", 0);
    return where.query();
  }

  /**
   * 查询本地某条盘点单的所有记录
   */
  public List<InventoryRecordDto> getInvRecordList(BillCheckstkDto bill, String itemCode) throws SQLException {
    if (bill == null) {
      return null;
    }
    QueryBuilder<InventoryRecordDto, String> builder = recordDao.queryBuilder();
    // Scan records come newest first and are limited to the bill's current round. itemCode filters
    // by substring only when given.
    builder.orderBy("id", false);
    Where<InventoryRecordDto, String> where = builder.where();
    where.eq("billNo", bill.getBillNo());
    if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
      where.and().eq("checkAgainId", bill.getCheckAgainId());
    } else {
      where.and().isNull("checkAgainId");
    }
    if (!TextUtils.isEmpty(itemCode)) {
      where.and().like("itemCode", "%" + itemCode + "%");
    }
    return where.query();
  }

  /**
   * 删除明细表比重试/全盘
   */
  public boolean deleteCheckDetails(BillCheckstkDto bill) throws SQLException {
    try {
      if (bill == null) {
        return false;
      }
      // Removes only the detail rows of the bill's current round, so rows of other rounds of the
      // same bill stay.
      DeleteBuilder<BillCheckstkDtlDto, String> builder = detailDao.deleteBuilder();
      if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
        builder.where().eq("billNo", bill.getBillNo()).
            and().eq("checkAgainId", bill.getCheckAgainId());
      } else {
        builder.where().eq("billNo", bill.getBillNo()).
            and().isNull("checkAgainId");
      }
      builder.delete();
      // Gives false only for a null bill. Any SQL failure is rethrown unchanged by the catch
      // below.
      return true;

    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * 删除记录
   */
  public boolean deleteRecordDetails(BillCheckstkDto bill) throws SQLException {
    try {
      if (bill == null) {
        return false;
      }
      // Removes the scan records of the bill's current round, with the same round rule as
      // deleteCheckDetails.
      DeleteBuilder<InventoryRecordDto, String> builder = recordDao.deleteBuilder();
      if (!TextUtils.isEmpty(bill.getCheckAgainId())) {
        builder.where().eq("billNo", bill.getBillNo()).
            and().eq("checkAgainId", bill.getCheckAgainId());
      } else {
        builder.where().eq("billNo", bill.getBillNo()).
            and().isNull("checkAgainId");
      }
      builder.delete();
      return true;

    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * 查询盘点单列表，并且带上已扫的数量
   */
  public List<BillCheckstkDto> getOrderListWithRealQty(int offset, String billNo)
      throws SQLException {
    List<BillCheckstkDto> data = new ArrayList<BillCheckstkDto>();
    QueryBuilder<BillCheckstkDto, String> builder = billDao.queryBuilder();
    // Pages hold 20 bills, newest createTime first. offset counts rows, so offset 40 gives the
    // third page.
    builder.orderBy("createTime", false).offset(offset).limit(20);
    // Keeps bills that are still open and not yet confirmed for the current shop. billNo, when
    // given, narrows the list by substring.
    Where<BillCheckstkDto, String> where = builder.where();
    where.eq("status", BillCheckstkDto.STATUS_NO)
        .and().eq("confirmFlag", BillCheckstkDto.CONFIRM_NOT);
    where.and().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
    if (!TextUtils.isEmpty(billNo)) {
      where.and().like("billNo", "%" + billNo + "%");
    }
    List<BillCheckstkDto> billCheckstkDtos = where.query();
    if (billCheckstkDtos == null) {
      return null;
    }
    int realQty;
    for (BillCheckstkDto bill : billCheckstkDtos) {
      //盘点单已扫符合条件的数量
      realQty = getBillRealQtyTatol(bill);
      // Each bill on the page gets its scanned total for the current round, which costs one SUM
      // query per bill.
      bill.setRealTotalQtys(realQty);
      data.add(bill);
    }
    return data;
  }

  /**
   * 查询盘点单列表，并且带上已扫的数量
   */
  public List<BillCheckstkDto> getAlreadyOrderListWithRealQty(int offset, String billNo)
      throws SQLException {
    List<BillCheckstkDto> data = new ArrayList<BillCheckstkDto>();
    QueryBuilder<BillCheckstkDto, String> builder = billDao.queryBuilder();
    builder.orderBy("createTime", false).offset(offset).limit(20);
    // Keeps open bills whose confirmFlag is any of the four confirmed states, for the current shop
    // and optional billNo substring. Paging works as in getOrderListWithRealQty.
    Where<BillCheckstkDto, String> where = builder.where();
    where.and(
        where.eq("status", BillCheckstkDto.STATUS_NO),
        where.or(
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES),
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_UPLOAD),
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_LOADING),
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_RELOAD)
        )
    );
    where.and().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
    if (!TextUtils.isEmpty(billNo)) {
      where.and().like("billNo", "%" + billNo + "%");
    }
    List<BillCheckstkDto> billCheckstkDtos = where.query();
    if (billCheckstkDtos == null) {
      return null;
    }
    int realQty;
    for (BillCheckstkDto bill : billCheckstkDtos) {
      //盘点单已扫符合条件的数量
      realQty = getBillRealQtyTatol(bill);
      // The scanned total is filled in the same way as for unconfirmed bills.
      bill.setRealTotalQtys(realQty);
      data.add(bill);
    }
    return data;
  }

  /**
   * Sums realQty over the bill's detail rows in the current round, including rows at zero or
   * below. The bill must not be null, since its fields are read directly.
   */
  public int getBillRealQtyTatol(BillCheckstkDto billCheckstkDto) throws SQLException {
    int sum = 0;

    StringBuffer sqlBuffer = new StringBuffer("select sum(realQty) ");
    sqlBuffer.append(" from inv_order_detail");
    sqlBuffer.append(" where billNo=?");
    GenericRawResults<String[]> rawResults2;
    // The checkAgainId placeholder is added only when there is a value to bind. A first count
    // instead uses IS NULL with one argument.
    if (!TextUtils.isEmpty(billCheckstkDto.getCheckAgainId())) {
      sqlBuffer.append(" and checkAgainId=?");
      rawResults2 = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(billCheckstkDto.getBillNo()),
          billCheckstkDto.getCheckAgainId());
    } else {
      sqlBuffer.append(" and checkAgainId IS NULL ");
      rawResults2 = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(billCheckstkDto.getBillNo()));
    }
    if (rawResults2 != null) {
      String[] cols = rawResults2.getFirstResult();
      if (cols != null) {
        // SUM over no rows gives a NULL column, so the total stays 0. For example, a bill with no
        // scanned details reports 0.
        if (cols[0] != null) {
          sum = Integer.parseInt(cols[0]);
        } else {
          sum = 0;
        }
      }
    }
    return sum;
  }

  public List<BillCheckstkDtlDto> getDiffList(String billNo) throws SQLException {
    // Builds one entry per distinct skuNo across every round of the bill.
    List<BillCheckstkDtlDto> data = new ArrayList<BillCheckstkDtlDto>();
    //所有的款号
    StringBuffer sBuffer = new StringBuffer("select  distinct skuNo");
    sBuffer.append(" from inv_order_detail");
    sBuffer.append(" where billNo=?");
    GenericRawResults<String[]> rawResults = detailDao.queryRaw(sBuffer.toString(), String.valueOf(billNo));
    if (rawResults != null) {
      for (String[] cols : rawResults) {
        // The first detail row for the SKU is used as its representative. Its realQty is then
        // overwritten with the SKU's total across all rows of the bill.
        String skuNo = cols[0];
        //单据明细
        BillCheckstkDtlDto billCheckstkDto = detailDao.queryBuilder().where()
            .eq("billNo", billNo)
            .and().eq("skuNo", skuNo)
            .queryForFirst();
        //每个款号的数量
        StringBuffer sqlBuffer = new StringBuffer("select sum(realQty) ");
        sqlBuffer.append(" from inv_order_detail");
        sqlBuffer.append(" where billNo=? and skuNo=?");
        rawResults = detailDao.queryRaw(sqlBuffer.toString(), String.valueOf(billNo),
            String.valueOf(billCheckstkDto.getSkuNo()));
        if (rawResults != null) {
          String[] results = rawResults.getFirstResult();
          String realQty = results[0];
          realQty = realQty == null ? "0" : realQty;
          // A NULL sum is stored as 0.
          billCheckstkDto.setRealQty(Integer.parseInt(realQty));
        }

        // A SKU is kept only if it has book stock or counted units. For example, inventoryQty 0
        // with a summed realQty of 0 is dropped, while inventoryQty 5 with a total of 0 is kept.
        if (billCheckstkDto.getInventoryQty() > 0 || billCheckstkDto.getRealQty() > 0) {
          data.add(billCheckstkDto);
        }
      }
    }

    return data;
  }

  /**
   * Joins the distinct recount keys of the bill's current round with commas. checkAgain picks the
   * column: 1 selects groupNo, 2 selects locationNo, and any other value selects itemNo.
   */
  public String getDistinctCheckAgainKeys(BillCheckstkDto billCheckstkDto) throws SQLException {
    QueryBuilder<BillCheckstkDtlDto, String> builder = detailDao.queryBuilder();
    if (billCheckstkDto.getCheckAgain() == 1) {
      builder.distinct().selectColumns("groupNo");
    } else if (billCheckstkDto.getCheckAgain() == 2) {
      builder.distinct().selectColumns("locationNo");
    } else {
      builder.distinct().selectColumns("itemNo");
    }
    Where<BillCheckstkDtlDto, String> where = builder.where();
    where.eq("billNo", billCheckstkDto.getBillNo());
    if (TextUtils.isEmpty(billCheckstkDto.getCheckAgainId())) {
      where.and().isNull("checkAgainId");
    } else {
      where.and().eq("checkAgainId", billCheckstkDto.getCheckAgainId());
    }

    // Values are appended only for checkAgain 1, 2 or 3, so any other checkAgain value ends with
    // an empty buffer. A null column value is appended as the text "null".
    List<BillCheckstkDtlDto> details = where.query();
    StringBuffer stringBuffer = new StringBuffer();
    if (details != null) {
      for (BillCheckstkDtlDto billCheckstkDtlDto : details) {
        if (billCheckstkDto.getCheckAgain() == 1) {
          stringBuffer.append(billCheckstkDtlDto.getGroupNo() + ",");
        } else if (billCheckstkDto.getCheckAgain() == 2) {
          stringBuffer.append(billCheckstkDtlDto.getLocationNo() + ",");
        } else if (billCheckstkDto.getCheckAgain() == 3) {
          stringBuffer.append(billCheckstkDtlDto.getItemNo() + ",");
        }
      }
    }
    // Drops the trailing comma, so groups G1 and G2 give "G1,G2". An empty buffer gives null, not
    // an empty string.
    String keys = stringBuffer.length() < 1 ? null : stringBuffer.substring(0, stringBuffer.length() - 1);
    return keys;
  }

  public List<BillCheckstkDto> getAlreadyOrderListWith(int offset, String billNo)
      throws SQLException {
    List<BillCheckstkDto> data = new ArrayList<BillCheckstkDto>();
    QueryBuilder<BillCheckstkDto, String> builder = billDao.queryBuilder();
    // Same paging as the other bill lists. This one keeps only open bills in the uploaded or
    // reload confirm states with checkAgain 0, for the current shop.
    builder.orderBy("createTime", false).offset(offset).limit(20);
    Where<BillCheckstkDto, String> where = builder.where();
    where.and(
        where.eq("status", BillCheckstkDto.STATUS_NO),
        where.or(
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_UPLOAD),
            where.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_RELOAD)
        )
    );
    where.and().eq("checkAgain", 0);
    where.and().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", ""));
    if (!TextUtils.isEmpty(billNo)) {
      where.and().like("billNo", "%" + billNo + "%");
    }
    List<BillCheckstkDto> billCheckstkDtos = where.query();
    if (billCheckstkDtos == null) {
      return null;
    }
    int realQty;
    for (BillCheckstkDto bill : billCheckstkDtos) {
      //盘点单已扫符合条件的数量
      realQty = getBillRealQtyTatol(bill);
      bill.setRealTotalQtys(realQty);
      data.add(bill);
    }
    return data;
  }

  /**
   * 根据单号、款号、尺码查询盘点明细
   */
  public BillCheckstkDtlDto queryByBillNoAndItemNoAndSizeNo(String billNo, String itemNo, String sizeNo) {
    BillCheckstkDtlDto detail = null;
    try {
      // Returns the first match across all rounds of the bill. A SQL error is printed and null is
      // returned, the same as for no match.
      detail = detailDao.queryBuilder().where().eq("billNo", billNo).and()
          .eq("itemNo", itemNo).and().eq("sizeNo", sizeNo).queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return detail;
  }

  /**
   * 根据条码号查询配单
   */
  public BillCheckstkDto getDeliveryBillByNo(String barcode) {
    BillCheckstkDto deliveryBill = null;
    try {
      // The scanned barcode is compared with billNo and limited to the current shop. Null is
      // returned when nothing matches or the query fails.
      deliveryBill = billDao.queryBuilder().where().
          eq("billNo", barcode).and().eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return deliveryBill;
  }

  /**
   * 统计盘点单中有数量且未上传的明细数
   */
  public long getCheckDetailIDCount(BillCheckstkDto billCheckstkDto) throws SQLException {
    // A null bill counts as 0.
    if (billCheckstkDto == null) {
      return 0;
    }
    // Counts rows with the same pending-upload rule as getCheckDetailIDList: matching billId,
    // positive realQty, and isUpload 0 or NULL.
    Where<BillCheckstkDtlDto, String> where = detailDao.queryBuilder().limit(400).where();
    where.or(
        where.and(
            where.eq("billId", billCheckstkDto.getId()),
            where.gt("realQty", 0),
            where.eq("isUpload", 0)
        ),
        where.and(
            where.eq("billId", billCheckstkDto.getId()),
            where.gt("realQty", 0),
            where.isNull("isUpload")
        )
    );
    return where.countOf();
  }

}
