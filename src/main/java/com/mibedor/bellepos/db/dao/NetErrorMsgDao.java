/*
 * Keeps one shared ORMLite DAO for network error message records and offers insert, update,
 * lookup, paged search and several deletes keyed on bill number or age. Each method catches
 * SQLException itself and prints it, and most also log it. Callers therefore get null from a
 * failed query, or nothing from a failed write, and never an exception. getInstance must be called
 * first, and its Context is used only to fetch the DAO from DbManager once.
 */
package com.mibedor.bellepos.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.List;

/**
 * 网络错误信息
 */
public class NetErrorMsgDao {
    private static final String TAG = NetErrorMsgDao.class.getSimpleName();
    /**
     * Marked volatile so that the double-checked locking in getInstance hands other threads a
     * fully built instance.
     */
    private static volatile NetErrorMsgDao instance = null;
    private Dao<NetErrorMsgBean, Integer> mNetErrorMsgDaoOpe = null;

    private NetErrorMsgDao(Context context) {
        mNetErrorMsgDaoOpe = DbManager.getInstance(context).getDao(NetErrorMsgBean.class);
    }

    /**
     * Only the Context from the first call is used; later callers get the same instance whatever
     * Context they pass.
     */
    public static NetErrorMsgDao getInstance(Context context) {
        if (instance == null) {
            synchronized (NetErrorMsgDao.class) {
                if (instance == null) {
                    instance = new NetErrorMsgDao(context);
                }
            }
        }
        return instance;
    }

    public void insert(NetErrorMsgBean bean) {
        if (null != bean) {
            try {
                mNetErrorMsgDaoOpe.create(bean);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.e(TAG, "insert(" + bean.getBillNo() + ") error:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the first row whose billNo matches exactly. It returns null, without querying, for a
     * null or empty billNo, and also when no row matches or the query fails.
     */
    public NetErrorMsgBean getByBillNo(String billNo) {
        NetErrorMsgBean bean = null;
        if (!TextUtils.isEmpty(billNo)) {
            try {
                bean = mNetErrorMsgDaoOpe.queryBuilder().where().eq("billNo", billNo).queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.e(TAG, "getByBillNo(" + billNo + ") error:" + e.getMessage());
            }
        }
        return bean;
    }

    /**
     * Returns pages of 20, newest createTime first. position is a row offset, so position 40
     * returns rows 41 to 60. An empty billNo lists all records; otherwise billNo is matched as a
     * substring through LIKE with % on both sides. Returns null if the query fails.
     */
    public List<NetErrorMsgBean> queryByBillNo(String billNo,int position) {
        List<NetErrorMsgBean> beans = null;
        try {
            if (TextUtils.isEmpty(billNo)) {
                beans = mNetErrorMsgDaoOpe.queryBuilder().orderBy("createTime",false).limit(20).offset(position).query();
            } else {
                beans = mNetErrorMsgDaoOpe.queryBuilder().orderBy("createTime",false).limit(20).offset(position).where().like("billNo", "%" + billNo + "%").query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public void update(NetErrorMsgBean bean) {
        if (null != bean) {
            try {
                mNetErrorMsgDaoOpe.update(bean);
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.e(TAG, "update(" + bean.getBillNo() + ") error:" + e.getMessage());
            }
        }
    }

    public List<NetErrorMsgBean> getAll() {
        List<NetErrorMsgBean> beans = null;
        try {
            beans = mNetErrorMsgDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "getAll() error:" + e.getMessage());
        }
        return beans;
    }

    public void deleteBeforeDays(int days) {
        // The 24L forces long arithmetic so that large day counts do not overflow int; for days =
        // 7 the span subtracted is 604,800,000 ms.
        final long cTime = System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000);

        try {
            DeleteBuilder<NetErrorMsgBean, Integer> deleteBuilder = mNetErrorMsgDaoOpe.deleteBuilder();
            deleteBuilder.where().lt("createTime", String.valueOf(cTime));
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "deleteBeforeDays() error:" + e.getMessage());
        }
    }

    public void deleteByBillNo(String billNo) {
        try {
            DeleteBuilder<NetErrorMsgBean, Integer> deleteBuilder = mNetErrorMsgDaoOpe.deleteBuilder();
            deleteBuilder.where().eq("billNo", billNo);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "deleteByBillNo(" + billNo + ") error:" + e.getMessage());
        }
    }

    /**
     * Removes error records whose billNo belongs to any bill_receipt row with refBillNo equal to
     * the given number. It reaches receipts made from that bill, not records for the bill itself.
     */
    public void deleteAsnByBillNo(String billNo) {
        try {
            String sql = "DELETE FROM msg_net_error where " +
                    "billNo IN (SELECT billNo FROM bill_receipt where refBillNo = ?)";
            mNetErrorMsgDaoOpe.executeRaw(sql, billNo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
