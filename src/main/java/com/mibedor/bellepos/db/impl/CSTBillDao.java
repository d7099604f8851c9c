/*
 * Stores sale-type change bills and their detail rows in two ORMLite tables. Bills go through the
 * inherited mRawDao, and details go through a second DAO taken from DbManager. Callers usually
 * reach one shared instance through getInstance. Details are tied to a bill by billNo, and both
 * the delete path and the batch path remove a bill's details by that number before they touch the
 * bill. Most writes catch SQLException, print it and signal failure only as a false or null
 * result; callBatchUpdateOrCreateDtls lets exceptions reach its caller.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class CSTBillDao extends BaseDaoImpl<ChangeSaleTypeBillBean,String> {

    /**
     * Double-checked singleton: volatile makes a thread that reads the field outside the lock see
     * a fully built object.
     */
    private static volatile CSTBillDao instance;
    private List<ChangeSaleTypeBillBean> billList;
    private Dao<ChangeSaleTypeDetailBean,String> detailDao;
    private Context context;

    /**
     * The constructor is public, so code that calls new gets a separate object instead of the
     * shared one. The detail DAO comes from DbManager for the same context.
     */
    public CSTBillDao(Context context) {
        super(context, ChangeSaleTypeBillBean.class);
        this.context = context;
        this.detailDao = DbManager.getInstance(context).getDao(ChangeSaleTypeDetailBean.class);
    }

    /**
     * The first call's context builds the instance; later calls ignore their argument.
     */
    public static CSTBillDao getInstance(Context context) {
        if (instance == null) {
            synchronized (CSTBillDao.class) {
                if (instance == null) {
                    instance = new CSTBillDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 新增或修改销售类型转换
     *
     * @param bill
     */
    @Override
    public void createOrUpdate(ChangeSaleTypeBillBean bill) {
        try {
            // The exception is printed and swallowed, so the caller gets no signal that the save
            // failed.
            mRawDao.createOrUpdate(bill);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        mDaoManager.clearAll("bill_cst");
    }


    /**
     * Returns true only after the detail was written; returns false for null input or a
     * SQLException.
     */
    public boolean createOrUpdateDetail(ChangeSaleTypeDetailBean dtl) {
        boolean flag = false;

        if (dtl == null) return flag;
        try {
            detailDao.createOrUpdate(dtl);
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 分页查询各状态的商品销售类型转换单
     *
     * @param offset
     * @param status
     */
    public List<ChangeSaleTypeBillBean> queryAllBillByStatus(int status, int offset, String shopNo) {

        List<ChangeSaleTypeBillBean> beans = null;

        try {
            // Newest first by createTime, 20 rows starting at offset, limited to one status and
            // one shopNo. For example, offset 40 gives the 41st to 60th matching bills. Returns
            // null if the query throws.
            beans = mRawDao.queryBuilder().orderBy("createTime", false)
                    .offset(offset)
                    .limit(20)
                    .where()
                    .eq("status", status)
                    .and()
                    .eq("shopNo", shopNo)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }


    /**
     * 根据销售类型转换单号和调整类型，查询销售类型的明细
     *
     * @param billNo
     * @param adjustType
     */
    public List<ChangeSaleTypeDetailBean> queryDetailsByBillNoAndAdjustType(String billNo, int adjustType, boolean show) {

        List<ChangeSaleTypeDetailBean> beans = null;
        // A null or empty bill number returns null without querying.
        if (TextUtils.isEmpty(billNo)) {
            return beans;
        }
        try {

            // With show set, rows whose adjustQty is 0 are left out; otherwise every detail of
            // that adjust type is returned.
            if (show) {
                beans = detailDao.queryBuilder().where()
                        .eq("billNo", billNo)
                        .and()
                        .eq("adjustType", adjustType)
                        .and()
                        .ne("adjustQty",0)
                        .query();
            } else {
                beans = detailDao.queryBuilder().where()
                        .eq("billNo", billNo)
                        .and()
                        .eq("adjustType", adjustType)
                        .query();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * 根据销售类型转换单删除销售类型转换单和明细
     *
     * @param bill
     */
    public boolean deleteAllByBillNo(ChangeSaleTypeBillBean bill) {
        boolean flag = false;
        if ( bill == null) return flag;

        try {
            //删除明细数据库
            String sql = "delete from bill_cst_detail where billNo = ?";
            // Details are deleted first by raw SQL, and the two deletes are not in one batch. If
            // deleting the bill then throws, its details are already gone and false is returned.
            detailDao.executeRaw(sql, bill.getBillNo());
            mRawDao.delete(bill);
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return flag;
    }


    public boolean deleteOneDtl(ChangeSaleTypeDetailBean dtl) {
        boolean flag = false;

        if (dtl == null) return flag;
        try {
            detailDao.delete(dtl);
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * 删除所有销售类型转换单以及明细数据
     */
    public void deleteData() {
        try {
            // Empties both tables, bills first; a failure on the bill table skips the detail
            // delete.
            mRawDao.deleteBuilder().delete();
            detailDao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void callBatchUpdateOrCreateDtls(final List<ChangeSaleTypeDetailBean> yesList, final List<ChangeSaleTypeDetailBean> noList,final ChangeSaleTypeBillBean bill,final boolean isUpload)  throws Exception{
        // Runs the whole rewrite as one ORMLite batch task, and any exception propagates out of
        // this method.
        mRawDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                //删除明细数据库
                String sql = "delete from bill_cst_detail where billNo = ?";
                // The bill's old details are removed first, so rows that appear in neither list
                // disappear instead of staying behind.
                detailDao.executeRaw(sql, bill.getBillNo());
                int adjustQtySum = 0;
                for(ChangeSaleTypeDetailBean dtl:yesList){
                    detailDao.createOrUpdate(dtl);
                    // The sum covers both lists: adjustQty 2 and 3 in yesList plus 5 in noList
                    // gives a total of 10, which is stored on the bill before the bill is saved.
                    adjustQtySum += dtl.getAdjustQty();
                }
                for(ChangeSaleTypeDetailBean dtl:noList){
                    detailDao.createOrUpdate(dtl);
                    adjustQtySum += dtl.getAdjustQty();
                }
                //计算调整数量总计
                bill.setAdjustQtyTotal(adjustQtySum);

                //刷新bill    save/update
                mRawDao.createOrUpdate(bill);
                return null;
            }
        });
    }
}
