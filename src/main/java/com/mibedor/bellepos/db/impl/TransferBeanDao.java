/*
 * Stores transfer bill headers in a local ORMLite table and answers the app's lookups on them:
 * filtered lists, paged keyword searches, single-bill fetches, counts and writes. Each method goes
 * through the raw DAO inherited from BaseDaoImpl, and getInstance hands out one shared instance.
 * Most methods catch SQLException, print it and return null, 0 or false, so callers must check
 * what comes back. clearOverdue also uses TransferDetailDtlDao to delete each old header's detail
 * rows before a single commit.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;

import java.sql.SQLException;
import java.util.List;

public class TransferBeanDao extends BaseDaoImpl<TransferBean, String> {
    /**
     * Created lazily by getInstance. It is volatile so that, under double-checked locking, a
     * thread that sees it non-null also sees a fully built object.
     */
    private static volatile TransferBeanDao instance = null;
    /**
     * Used for the shopNo preference in queryByIsHandover and to reach the detail DAO in
     * clearOverdue.
     */
    private Context context;

    public TransferBeanDao(Context context) {
        super(context, TransferBean.class);
        this.context = context;
    }

    /**
     * 获取单例实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static TransferBeanDao getInstance(Context context) {
        // The unlocked test skips the lock once the instance exists, and the locked re-test stops
        // two threads from each creating one. The context from the first call is the one kept;
        // contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (TransferBeanDao.class) {
                if (instance == null) {
                    instance = new TransferBeanDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 清空表
     */
    @Override
    public void clear() {
        // Empties only the header table by name; detail rows in billtransfer_wait_detail are left
        // as they are.
        mDaoManager.clearAll("billtransfer_wait_list");
    }

    /**
     * 获取所有符合单据状态的单据
     *
     * @param status        移库单状态
     * @param ischeck（是否被选中） true为选中的单据，false为没选中的单据
     * @return List<TransferBean>
     */
    public List<TransferBean> queryByStatusAndIsUpload(int status, Boolean ischeck) {
        List<TransferBean> transferBeanList = null;
        try {
            // All four conditions are ANDed: the given status and upload flag, isFromPc false and
            // no refBillNo. Returns null if the query throws.
            transferBeanList = mRawDao.queryBuilder().where().eq("status", status).and().eq("isupLoad", ischeck).and().eq("isFromPc", false).and().isNull("refBillNo").query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferBeanList;
    }

    public List<TransferBean> queryByStatusAndIsUpload(String billNo, int status, Boolean ischeck) {
        List<TransferBean> transferBeanList = null;
        try {
            // Same filter as the overload above, narrowed to a single billNo.
            transferBeanList = mRawDao.queryBuilder().where().eq("status", status).and().eq("isupLoad", ischeck).and().eq("isFromPc", false).and().isNull("refBillNo").and().eq("billNo", billNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferBeanList;
    }

    /**
     * 根据单据号和状态查询单据个数
     *
     * @param billno 单据号
     * @return 个数
     */
    public int getCountByBillNoAndStatus(String billno, int status) {
        int count = 0;
        try {
            // Loads the matching rows and uses the list size as the count, so the result is 0 when
            // nothing matches or the query fails.
            count = mRawDao.queryBuilder().where().eq("billNo", billno).and().eq("status", status).query().size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List<TransferBean> pageQueryByKeyBordAndStatus(String Keyword, int status, final int offset, String shopNoFrom) {
        List<TransferBean> transferBeanList = null;
        QueryBuilder<TransferBean, String> qb;
        // Returns one page of at most 20 headers, newest createTime first. offset is a row count,
        // so offset 40 gives the third page. An empty or null keyword filters only on status,
        // source shop and isFromPc.
        if (TextUtils.isEmpty(Keyword)) {
            try {
                qb = mRawDao.queryBuilder();
                transferBeanList = qb.orderBy("createTime", false).offset(offset).limit(20).where().eq("status", status).and().eq("shopNoFrom", shopNoFrom).and().eq("isFromPc", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                qb = mRawDao.queryBuilder();
                // Each of the five text columns is matched with a contains pattern; for example,
                // keyword 12 becomes %12%.
                transferBeanList = qb.orderBy("createTime", false).offset(offset).limit(20).where().like("billNo", "%" + Keyword + "%").or().like("shopName", "%" + Keyword + "%").or().like("shopNo", "%" + Keyword + "%")
                        .or().like("storeNo", "%" + Keyword + "%").or().like("storeName", "%" + Keyword + "%").and().eq("status", status).and().eq("shopNoFrom", shopNoFrom).and().eq("isFromPc", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return transferBeanList;
    }

    /**
     * Paged like pageQueryByKeyBordAndStatus, but it accepts either of two statuses and does not
     * filter on isFromPc.
     */
    public List<TransferBean> pageQueryByKeyBordAndStatusTwo(String Keyword, int statusOne, int statusTwo, final int offset, String shopNoFrom) {
        List<TransferBean> transferBeanList = null;
        QueryBuilder<TransferBean, String> qb;
        try {
            qb = mRawDao.queryBuilder();
            Where<TransferBean, String> where = qb.orderBy("createTime", false)
                    .offset(offset).limit(20).where();
            if (TextUtils.isEmpty(Keyword)) {
                where = where.and(where.eq("shopNoFrom", shopNoFrom),
                        where.eq("status", statusOne).or().eq("status", statusTwo));
                transferBeanList = where.query();
            } else {

                where = where.and(where.like("billNo", "%" + Keyword + "%").or()
                                .like("shopName", "%" + Keyword + "%").or().like("shopNo", "%" + Keyword + "%")
                                .or().like("storeNo", "%" + Keyword + "%").or()
                                .like("storeName", "%" + Keyword + "%").and()
                                .eq("shopNoFrom", shopNoFrom),
                        where.eq("status", statusOne).or().eq("status", statusTwo));
                transferBeanList = where.query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferBeanList;
    }

    /**
     * 根据是否为交班查询
     *
     * @param isHandover 是否交班
     * @return List<TransferBean>
     */
    public List<TransferBean> queryByIsHandover(Boolean isHandover) {
        List<TransferBean> transferBeans = null;
        try {
            // Always uses status 1, and the source shop is read from the shopNo preference, which
            // falls back to an empty string when unset.
            transferBeans = mRawDao.queryBuilder().where().eq("isHandover", isHandover).and().eq("status", 1).and().eq("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", "")).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferBeans;
    }

    @Override
    public void createOrUpdate(TransferBean transferBean) {
        try {
            // Inserts the row when its id is not yet in the table and updates it otherwise.
            mRawDao.createOrUpdate(transferBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(TransferBean transferBean) {
        try {
            mRawDao.update(transferBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(TransferBean transferBean) {
        try {
            mRawDao.delete(transferBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public TransferBean getBillByNo(String barcodeStr) {
        TransferBean bean = null;
        try {
            Where<TransferBean, String> where = mRawDao.queryBuilder().where();
            where.eq("billNo", barcodeStr);
            // queryForFirst yields the first matching header or null, so null means either not
            // found or a failed query.
            bean = where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public List<TransferBean> queryByBillNo(String barcodeStr) {
        List<TransferBean> transferBeans = null;
        try {
            transferBeans = mRawDao.queryBuilder().where().eq("billNo", barcodeStr).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferBeans;
    }

    public TransferBean queryZdByBillNo(String billNo) {
        TransferBean bean = null;
        try {
            // Performs the same single-header lookup as getBillByNo.
            bean = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public Boolean createIfNotExists(TransferBean transferBean) {
        Boolean goodsList = false;
        try {
            // True whenever no exception is thrown, including when a row with the same id already
            // existed and nothing was inserted.
            mRawDao.createIfNotExists(transferBean);
            goodsList = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return goodsList;
    }

    /**
     * 清除过期订单
     *
     * @param overdueDay 要保留的天数
     * @return boolean 是否清除成功
     */
    public boolean clearOverdue(int overdueDay) {
        // Takes a cutoff time from DateUtil for the given day count; headers with createTime below
        // it are removed.
        long time = DateUtil.getTimeInMillis(overdueDay);
        try {
            List<TransferBean> transferBeans = mRawDao.queryBuilder().where().lt("createTime", String.valueOf(time)).query();
            if (transferBeans != null && transferBeans.size() > 0) {
                // Autocommit is turned off so the header and detail deletes are committed together
                // at the end. An SQLException rolls them back, and the method then returns false.
                DbManager.setAutoCommit(mRawDao, false);
                for (TransferBean transferBean : transferBeans) {
                    mRawDao.delete(transferBean);
                    DeleteBuilder<TransferDetailDtl, Integer> dtlDelete = TransferDetailDtlDao.getInstance(context).getRawDao().deleteBuilder();
                    dtlDelete.where().eq("billNo", transferBean.getBillNo());
                    dtlDelete.delete();
                }
                DbManager.commit(mRawDao, null);
            }
            // Also returns true when no header is old enough, in which case no transaction is
            // opened.
            return true;
        } catch (SQLException e) {
            DbManager.rollBack(mRawDao, null);
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

}
