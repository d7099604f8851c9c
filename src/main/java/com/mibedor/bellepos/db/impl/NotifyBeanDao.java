/*
 * Reads and writes notify records in the notify_list table through the inherited mRawDao. Records
 * are filtered mainly by status and by keyword matches on bill number or shop fields. Paged
 * queries fetch 20 rows at a time from an offset the caller gives, and they log their arguments
 * through Logger. Each query catches SQLException, prints it and returns null instead of a result.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;

import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.db.BaseDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class NotifyBeanDao extends BaseDaoImpl<NotifyBean, String> {


    private static final String TAG = "NotifyBeanDao";

    public NotifyBeanDao(Context context) {
        super(context, NotifyBean.class);
    }

    /**
     * 根据status查询到的数量查询
     *
     * @param status
     * @return
     */
    public List<NotifyBean> queryByStatus(int status) {
        List<NotifyBean> beans = null;
        try {
            // No paging: returns every record with the given status, or null on failure.
            beans = mRawDao.queryBuilder().where()
                    .eq("status", status)

                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    /**
     * 查询该状态下notify数据的数量
     * @param status
     * @return
     */
    public int getTotalSize(int status){
        // Runs the status query once to log the count and again to return it, so the result is the
        // size of queryByStatus's full list.
        Logger.i(TAG,"size",queryByStatus(status).size()+"");
        return queryByStatus(status).size();
    }

    public List<NotifyBean> pageQueryByKeyBordAndStatus(long startResult, String Keyword, int status) {

        Logger.i(TAG,"startResult", startResult + "");
        Logger.i(TAG,"maxResult", 20+"");
        Logger.i(TAG,"Keyword", Keyword + "");
        Logger.i(TAG,"status", status + "");


        List<NotifyBean> beans = null;

        try {
            // Matches the keyword anywhere in billNo or shopName. No ordering is set, so rows come
            // in whatever order the database returns them. A null keyword becomes the pattern
            // %null% through string concatenation.
            beans = mRawDao.queryBuilder()
                    .limit(20)
                    .offset(startResult)
                    .where()
                    .like("billNo", "%" + Keyword + "%")
                    .or()
                    .like("shopName","%" + Keyword + "%")
                    .and()
                    .eq("status", status)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public List<NotifyBean> pagingQueryByStatusAndOffset(int status, int offset) {

        List<NotifyBean> beans = null;
        try {
            Logger.i(TAG,"offset", offset+"");
            Logger.i(TAG,"status", status+"");
            Logger.i(TAG,"pagesize", 20+"");
            // Newest first by createTime; offset 20 with the page size of 20 returns the second
            // page.
            beans = mRawDao.queryBuilder().orderBy("createTime", false)
                    .offset((long) offset)
                    .limit(20)
                    .where()
                    .eq("status", status)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    @Override
    public void clear() {
        // Clears by table name through the manager inherited from BaseDaoImpl.
        mDaoManager.clearAll("notify_list");
    }

    @Override
    public void createOrUpdate(NotifyBean notifyBean) {
        try {
            // The SQLException is printed and not rethrown.
            mRawDao.createOrUpdate(notifyBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<NotifyBean> queryByKeywordAndStatus(String keyword, int status) {
        List<NotifyBean> beans = null;
        try {
            // Like the paged keyword search, but it also matches storeName and returns every hit
            // without a limit.
            beans =  mRawDao.queryBuilder().where()
                    .like("billNo", "%" + keyword + "%")
                    .or()
                    .like("storeName", "%" + keyword + "%")
                    .or()
                    .like("shopName","%" + keyword + "%")
                    .and()
                    .eq("status", status)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return beans;
    }

    public  NotifyBean queryByBillNo(String billNo){
        NotifyBean bean = null;
        try {
            // Returns the first record with that bill number, or null if none matches or the query
            // fails.
            bean = mRawDao.queryBuilder().where()
                    .eq("billNo", billNo)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
