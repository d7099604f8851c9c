/*
 * Handles data access for ASN bill headers (bill_asn) and their detail lines (bill_asn_detail).
 * Headers go through BaseDaoImpl's mRawDao, and details go through a second ORMLite DAO fetched in
 * the constructor. Queries mix ORMLite builders with raw SQL, and one joins the receipt tables to
 * total received quantities. Most methods swallow SQLException and return null, zero or nothing.
 * The two paged list queries write their result into the shared billList field, and deletes remove
 * detail rows before header rows.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillAsnDetail;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BillAsnDao extends BaseDaoImpl<BillAsn, String> {

    private static volatile BillAsnDao instance;
    private Context context;
    private Dao<BillAsnDetail, String> detailDao;
    /**
     * Holds the result of the last queryBillList or queryReceivedBillList call; each call replaces
     * it with a new list.
     */
    private List<BillAsn> billList;

    public BillAsnDao(Context context) {
        super(context, BillAsn.class);
        this.context = context;
        detailDao = DbManager.getInstance(context).getDao(BillAsnDetail.class);
    }

    /**
     * Double-checked singleton: only the first Context passed is kept, and later calls return that
     * instance.
     */
    public static BillAsnDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BillReceipt.class) {
                if (instance == null) {
                    instance = new BillAsnDao(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void createOrUpdate(BillAsn asn) {
        try {
            mRawDao.createOrUpdate(asn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除ASN单信息表
     */
    @Override
    public void clear() {
        mDaoManager.clearAll("bill_asn");
    }

    /**
     * Unlike most methods here, lets SQLException reach the caller; returns the bills whose
     * confirmFlag is 1.
     */
    public List<BillAsn> getComfirmed() throws SQLException {
        return mRawDao.queryBuilder().where().eq("confirmFlag", 1).query();
    }

    public BillAsn getBill(String billNo) {
        BillAsn asn = null;
        try {
            asn = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return asn;
    }

    /**
     * Works like getBill(String) but also requires the row to have the given status; returns null
     * when no such row exists or on error.
     */
    public BillAsn getBill(String billNo, int status) {
        BillAsn asn = null;
        try {
            asn = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("status", status).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return asn;
    }

    /**
     * 根据asn单号查asn单下的箱数
     */

    public int getBoxNumByBillNo(String billNo) {
        // Counts the distinct boxNo values among the bill's detail lines by wrapping a DISTINCT
        // subquery in count(*), and reads only the first result row. Returns 0 if the query fails
        // or yields no row; the results are closed after reading.
        int boxnum = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT count(*) as boxnum ");
        sb.append("FROM (SELECT DISTINCT(boxNo) as box_no_temp FROM bill_asn_detail where billNo = ?) temp");
        GenericRawResults<String[]> results = null;
        try {
            results = detailDao.queryRaw(sb.toString(), billNo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (results != null) {
            for (String[] resultColumns : results) {
                if (resultColumns != null) {
                    boxnum = Integer.parseInt(resultColumns[0]);
                }
                break;
            }
            closeResults(results);
        }
        return boxnum;
    }

    /**
     * Frees the raw query results; any failure is printed and ignored so that callers still return
     * their value.
     */
    private static void closeResults(GenericRawResults<String[]> results) {
        try {
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据箱号查单据号
     */
    public String[] getBillNoByBoxNo(String boxNo) {
        // Returns {billNo, total sendOutQty} for detail lines in the given box whose bill has
        // status 5 or 50. With sum() and no GROUP BY the query yields one row, and its billNo is
        // null when nothing matches, so that case returns null. A query error also returns null.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT bill.billNo ,sum(sendOutQty) box_sum_qty FROM bill_asn_detail dtl, bill_asn bill ");
        sb.append("where bill.billNo = dtl.billNo and bill.status in (5,50)");
        sb.append(" and dtl.boxNo = ?");
        String[] billNo_sum_qty;
        try {
            GenericRawResults<String[]> results = detailDao.queryRaw(sb.toString(), boxNo);
            if (results != null) {
                billNo_sum_qty = null;
                for (String[] resultColumns : results) {
                    if (resultColumns[0] != null) {
                        billNo_sum_qty = new String[2];
                        billNo_sum_qty[0] = resultColumns[0];
                        billNo_sum_qty[1] = resultColumns[1];
                    }
                    break;
                }
                closeResults(results);
                return billNo_sum_qty;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on the two statuses and the upload flag through ORMLite's chained or() and and();
     * returns null on error.
     */
    public List<BillAsn> getBillByUpload2Status(Boolean isUploadAsn, int status, int status2) {
        List<BillAsn> asnList = null;
        try {
            asnList = mRawDao.queryBuilder().where().eq("status", status).or().eq("status", status2).and()
                    .eq("isupLoad", isUploadAsn).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return asnList;
    }

    /**
     * 删除单据及单据下的商品
     */
    public void deleteBill(BillAsn bill) {

        // Deletes the detail lines first, by raw SQL keyed on bill.billNo, and then deletes the
        // header row through the DAO. If the first step throws, the header is left in place.
        try {
            String sql = "delete from bill_asn_detail where billNo = ?";
            detailDao.executeRaw(sql, bill.billNo);
            mRawDao.delete(bill);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs the same two-step delete as deleteBill, but by bill number alone and with raw SQL
     * for both tables.
     */
    public void deleteBillByBillNo(String billId) {
        try {
            String sql = "delete from bill_asn_detail where billNo = ?";
            detailDao.executeRaw(sql, billId);
            sql = "delete from bill_asn where billNo = ?";
            mRawDao.executeRaw(sql, billId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品list
     */
    public List<BillAsnDetail> getAsnDetailList(BillAsn bill) throws SQLException {
        // Returns null for a null bill; otherwise returns every detail line with the bill's
        // billNo. SQLException propagates to the caller.
        if (bill == null) {
            return null;
        }
        Where<BillAsnDetail, String> queryBuilder = detailDao.queryBuilder().where();
        queryBuilder.eq("billNo", bill.billNo);
        List<BillAsnDetail> details = queryBuilder.query();
        return details;
    }

    /**
     * Never returns null: an empty or null boxNo, or a null query result, gives an empty list.
     * Query errors propagate to the caller.
     */
    public List<BillAsnDetail> getAsnDetailListByBoxNo(String boxNo) throws SQLException {
        List<BillAsnDetail> details = null;
        if (TextUtils.isEmpty(boxNo)) {
            details = new ArrayList<>();
            return details;
        }
        details = detailDao.queryBuilder().where().eq("boxNo", boxNo).query();
        if (details == null) {
            details = new ArrayList<>();
        }
        return details;
    }

    /**
     * Runs all inserts inside one ORMLite batch; createIfNotExists leaves any bill whose id
     * already exists untouched.
     */
    public void callBatchTasks(final List<BillAsn> billList) throws Exception {
        mRawDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //操作集合中数据
                for (BillAsn bill : billList) {
                    mRawDao.createIfNotExists(bill);
                }
                return null;
            }
        });
    }

    public void createOrUpdateDetail(BillAsnDetail detail) {
        try {
            detailDao.createOrUpdate(detail);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据状态查询单据
     */
    public List<BillAsn> queryBillList(int status, int status2, int startPosition, String searchKey, String storeNo) {
        // Returns pages of 20 rows ordered by updateTime and then createTime, newest first.
        // startPosition is the row offset, so 20 gives rows 21 to 40. The bill must have either
        // status and belong to storeNo, and a non-empty searchKey adds a substring match on
        // billNo. Returns null on error.
        billList = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(searchKey)) {
                billList = mRawDao.queryBuilder().orderBy("updateTime", false).orderBy("createTime", false).
                        offset(startPosition).limit(20).where().eq("status", status).or().eq("status", status2).and()
                        .eq("storeNo", storeNo).query();
            } else {
                billList = mRawDao.queryBuilder().orderBy("updateTime", false).orderBy("createTime", false).
                        offset(startPosition).limit(20).where().eq("status", status).or().eq("status", status2).and()
                        .eq("storeNo", storeNo).and().like("billNo", "%" + searchKey + "%").query();
            }
            return billList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据状态查询已接收单据，并统计收货数量
     */
    public List<BillAsn> queryReceivedBillList(int status, int startPosition, String searchKey, String storeNo) {
        // Builds raw SQL in which each ASN row carries a correlated subquery. The subquery sums
        // stockInQty over the details of receipts whose refBillNo points to that ASN. storeNo and
        // the optional search pattern are bound as ? arguments, in the order they are added to
        // args.
        billList = new ArrayList<>();
        try {
            List<String> args = new ArrayList<>();
            String sql = "SELECT asn.billNo, asn.billType, asn.status, asn.confirmFlag, asn.isupLoad," +
                    "asn.supplierNo, asn.supplierName, asn.storeNo, asn.storeName, asn.companyNo," +
                    "asn.sendOutDate, asn.auditor, asn.auditTime, asn.updateTime, asn.createTime," +
                    "asn.createUser,asn.orderUnitName, asn.orderUnitNo," +
                    "(SELECT sum(de.stockInQty) from bill_receipt re, bill_receipt_detail de " +
                    "WHERE re.billNo = de.billNo and re.refBillNo = asn.billNo) as sum " +
                    "from bill_asn asn" +
                    " where asn.status = " + status + " and storeNo = ?";
            args.add(storeNo);
            if (!TextUtils.isEmpty(searchKey)) {
                sql += " and asn.billNo like ? ";
                args.add("%" + searchKey + "%");
            }
            sql += " ORDER BY updateTime desc, createTime DESC ";

            // Uses SQLite's LIMIT offset,count form, so startPosition 40 returns rows 41 to 60.
            sql += " LIMIT " + startPosition + ",20";

            GenericRawResults<String[]> results = mRawDao.queryRaw(sql, args.toArray(new String[0]));
            // Columns are read by position through i, so the reading order must match the SELECT
            // list exactly; adding a column means changing both.
            for (String[] resultColumns : results) {
                int i = 0;
                BillAsn billAsn = new BillAsn();
                billAsn.setBillNo(resultColumns[i++]);
                String billType = resultColumns[i++];
                // Numeric columns that may be NULL default to "0" before parsing, so
                // Integer.parseInt gets a number.
                if (billType == null) {
                    billType = "0";
                }
                billAsn.setBillType(Integer.parseInt(billType));
                String status1 = resultColumns[i++];
                if (status1 == null) {
                    status1 = "0";
                }
                billAsn.setStatus(Integer.parseInt(status1));
                String confirmFlag = resultColumns[i++];
                if (confirmFlag == null) {
                    confirmFlag = "0";
                }
                billAsn.setConfirmFlag(Integer.parseInt(confirmFlag));
                // isupLoad becomes true only when the column parses to 1.
                billAsn.setIsupLoad(Integer.parseInt(resultColumns[i++]) == 1);
                billAsn.setSupplierNo(resultColumns[i++]);
                billAsn.setSupplierName(resultColumns[i++]);
                billAsn.setStoreNo(resultColumns[i++]);
                billAsn.setStoreName(resultColumns[i++]);
                billAsn.setCompanyNo(resultColumns[i++]);
                billAsn.setSendOutDate(resultColumns[i++]);
                billAsn.setAuditor(resultColumns[i++]);
                billAsn.setAuditTime(resultColumns[i++]);
                billAsn.setUpdateTime(resultColumns[i++]);
                billAsn.setCreateTime(resultColumns[i++]);
                billAsn.setCreateUser(resultColumns[i++]);
                billAsn.setOrderUnitName(resultColumns[i++]);
                billAsn.setOrderUnitNo(resultColumns[i++]);

                // sum is NULL when no receipt details refer to this ASN, and that is mapped to 0.
                String sum = resultColumns[i++];
                if (sum == null) {
                    sum = "0";
                }
                billAsn.sum = Integer.parseInt(sum);

                billList.add(billAsn);
            }
            return billList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empties both tables: all headers first, then all detail lines.
     */
    public void deleteData() {
        try {
            mRawDao.deleteBuilder().delete();
            detailDao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
