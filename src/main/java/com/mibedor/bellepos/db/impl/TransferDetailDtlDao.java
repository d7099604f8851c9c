/*
 * Stores the line items of transfer bills and serves the queries used to pack and inspect them.
 * Rows are tied to a bill by billNo and grouped into boxes by boxNo, with a numeric BOX_SEQ giving
 * box order. getBoxSeq and getLastBoxNoAndSeq derive box numbering from the stored rows, and two
 * raw SQL queries total sendOutQty per box. getInstance keeps one shared instance, which
 * TransferBeanDao also uses when purging old bills. Most methods catch SQLException, print it and
 * fall back to null, 0, an empty string or a default value.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.BaseDaoImpl;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.OperTypeEnum;

import java.sql.SQLException;
import java.util.List;

public class TransferDetailDtlDao extends BaseDaoImpl<TransferDetailDtl, Integer>  {
    private static volatile TransferDetailDtlDao instance = null;
    private Context mContext;
    /**
     * Log tag used by deleteByItemCodeAndSize and getSumOfSendOutQty.
     */
    private final static String TAG="TransferDetaialDtlDao";

    public TransferDetailDtlDao(Context context) {
        super(context, TransferDetailDtl.class);
        mContext = context;
    }

    /**
     * 获取单例实例
     *
     * @param context 上下文
     * @return 实例
     */
    public static TransferDetailDtlDao getInstance(Context context) {
        // Double-checked locking on a volatile field. The context from the first call is kept, and
        // contexts passed on later calls are ignored.
        if (instance == null) {
            synchronized (TransferDetailDtlDao.class) {
                if (instance == null) {
                    instance = new TransferDetailDtlDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 根据单据号查询明细
     *
     * @param billno 移库单号
     * @param detailstatus 明细状态
     * @return List<TransferDetailDtl>
     */
    public List<TransferDetailDtl> queryByBillNoAndStatusAndDetailStatus(String billno, int status, int detailstatus) {
        List<TransferDetailDtl> transferDetailDtlList = null;
        try {
            // All three must hold; status and detailstatus are separate columns. Returns null on
            // failure.
            transferDetailDtlList = mRawDao.queryBuilder().where().eq("billNo", billno).and().eq("status", status).and().eq("detailstatus", detailstatus).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferDetailDtlList;
    }

    /**
     * 根据单据号查询明细
     *
     * @param billno 单据号
     * @return List<TransferDetailDtl>
     */
    public List<TransferDetailDtl> queryByBillNo(String billno) {
        List<TransferDetailDtl> transferDetailDtl = null;
        try {
            // Sorted by itemCode ascending, so lines of the same item appear next to each other.
            transferDetailDtl = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billno).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferDetailDtl;
    }

    public TransferDetailDtl getByBillNo(String boxNo) {
        TransferDetailDtl list = null;
        try {
            // Filters on the boxNo column and returns the first row in that box, or null.
            list = mRawDao.queryBuilder().where().eq("boxNo", boxNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<String[]> getBoxNo(String billNo) {
        List<String[]> list = null;
        try {
            // Gives one row per box of the bill: column 0 is boxNo and column 1 is the summed
            // sendoutqty as text. HAVING can test billNo because it is a grouping column. For
            // example, box A with lines of 2 and 3 yields [A, 5].
            String queryStr = "select boxNo,sum(sendoutqty) from billtransfer_wait_detail group by billNo,boxNo having billNo=?";
            GenericRawResults<String[]> strings = mRawDao.queryRaw(queryStr, billNo);
            list = strings.getResults();
            // Closed after the rows are read, to release the underlying cursor.
            strings.close();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public TransferDetailDtl queryByBoxNo(String boxNo) {
        try {
            // The aggregate has no GROUP BY, so SQLite returns one row even when no line has this
            // box, and the sum column of that row is null.
            String query = "SELECT billNo,boxNo,sum(sendOutQty) goodsNum FROM billtransfer_wait_detail WHERE boxNo=?";
            GenericRawResults<String[]> strings = mRawDao.queryRaw(query, String.valueOf(boxNo));
            List<String[]> results = strings.getResults();
            if (results != null) {
                TransferDetailDtl d = null;
                for (String[] result : results) {
                    // A detail is built only when the sum is present; with no matching lines the
                    // method returns null. For example, lines of 4 and 6 in box B give a detail
                    // with sendOutQty 10.
                    if (!String.valueOf(result[2]).equals("null") && !TextUtils.isEmpty(result[2])) {
                        d = new TransferDetailDtl();
                        d.setBillNo(result[0]);
                        // The box number comes from the argument, not from the result row.
                        d.setBoxNo(boxNo);
                        d.setSendOutQty(Integer.valueOf(result[2]));
                    }
                }
                return d;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据单据号查询明细
     *
     * @param billno 单据号
     * @param boxNo  箱号
     * @return List<TransferDetailDtl>
     */
    public List<TransferDetailDtl> queryByBillNoAndBoxNo(String billno, String boxNo) {
        List<TransferDetailDtl> transferDetailDtl = null;
        try {
            // Returns the lines of one box in one bill, ordered by itemCode.
            transferDetailDtl = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billno).and().eq("boxNo", boxNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferDetailDtl;
    }

    /**
     * 根据单据号查询明细
     *
     * @param billno  单据号
     * @param boxSeq 箱序
     * @return List<TransferDetailDtl>
     */
    public List<TransferDetailDtl> queryByBillNoAndBoxSeq(String billno, Integer boxSeq) {
        List<TransferDetailDtl> transferDetailDtl = null;
        try {
            // Matches on the BOX_SEQ column, so callers can pick a box by its position instead of
            // its number.
            transferDetailDtl = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billno).and().eq("BOX_SEQ", boxSeq).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferDetailDtl;
    }


    /**
     * 删除移库单明细
     *
     * @param billno 要删除明细的移库单号
     */
    public void deleteDetailDtl(String billno) {
        try {
            DeleteBuilder<TransferDetailDtl, Integer> deleteBuilder = mRawDao.deleteBuilder();
            // Removes every detail row of the bill; it has the same effect as deleteByBillNo.
            deleteBuilder.where().eq("billNo", billno);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }




    @Override
    public void clear() {
        // Empties only the detail table; headers are cleared by TransferBeanDao.clear.
        mDaoManager.clearAll("billtransfer_wait_detail");
    }

    /**
     * 删除移库单明细
     *
     * @param billno 移库单号
     */
    public void deleteByBillNo(String billno) {
        DeleteBuilder<TransferDetailDtl, Integer> deleteBuilder = null;
        try {
            deleteBuilder = mRawDao.deleteBuilder();
            deleteBuilder.where().eq("billNo", billno);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDetailDtl(TransferDetailDtl transferDetailDtl) {
        try {
            // Deletes by the entity's id.
            mRawDao.delete(transferDetailDtl);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delteById(String id) {
        DeleteBuilder<TransferDetailDtl, Integer> deleteBuilder = null;
        try {
            deleteBuilder = mRawDao.deleteBuilder();
            // Deletes the row whose id column equals the given value.
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createOrUpdate(TransferDetailDtl transferDetailDtl) {
        try {
            // Inserts or updates by id. A failure is logged under the tag as well as printed.
            mRawDao.createOrUpdate(transferDetailDtl);
        } catch (SQLException e) {
            Logger.i("TransferDetaialDtlDao", "error", e.getMessage());
            e.printStackTrace();
        }
    }

    public void update(TransferDetailDtl transferDetailDtl) {
        try {
            mRawDao.update(transferDetailDtl);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据单号，货号，规格删除
     *
     * @param billNo   单据号
     * @param itemCode 货号
     * @param sizeNo   规格号
     */
    public void deleteByItemCodeAndSize(String billNo, String itemCode, String sizeNo, String boxNo) {
        DeleteBuilder<TransferDetailDtl, Integer> deleteBuilder = mRawDao.deleteBuilder();
        try {
            // The existence check matches bill, item and size only, while the delete also requires
            // boxNo. So when the only match lies in another box, no row is removed.
            TransferDetailDtl d = queryByBillNoAndItemcodeAndStatusAndSizeNo(billNo, itemCode, sizeNo);
            if (d != null) {
                Logger.i(TAG, "deleteByItemCodeAndSize --itemCode = " + itemCode + " sizeNo = " + sizeNo);
                deleteBuilder.where().eq("billNo", billNo).and().eq("itemCode", itemCode).and().eq("sizeNo", sizeNo).and().eq("boxNo", boxNo);
                deleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据单据号、货号和规格查询明细
     *
     * @param billNo 单据号
     * @return 第一条匹配的明细
     */
    public TransferDetailDtl queryByBillNoAndItemcodeAndStatusAndSizeNo(String billNo, String itemCode, String sizeNo) {
        TransferDetailDtl detailDtl = null;
        try {
            // Matches billNo, itemCode and sizeNo only; no status column is tested. Returns the
            // first hit or null.
            detailDtl = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemCode", itemCode).and().eq("sizeNo", sizeNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return detailDtl;
    }

    /**
     * 根据单据号、商品编号和规格查询明细
     *
     * @param billNo 单据号
     * @return 第一条匹配的明细
     */
    public TransferDetailDtl queryByBillNoAndItemNoAndStatusAndSizeNo(String billNo, String itemNo, String sizeNo) {
        TransferDetailDtl detailDtl = null;
        try {
            // Works like the itemCode lookup, but on the itemNo column.
            detailDtl = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("itemNo", itemNo).and().eq("sizeNo", sizeNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return detailDtl;
    }

    public long getSumOfSendOutQty(String billNo){
        long total=0;
        try {
            // queryRawValue reads the first column of the first row as a long, with the bill
            // number bound as a parameter.
            total = mRawDao.queryRawValue("select sum(sendOutQty) from billtransfer_wait_detail where billNo =?", String.valueOf(billNo));
            Logger.i(TAG,"sum",total+"");
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return total;
    }

    public List<TransferDetailDtl> queryBillNo(String billNo) {

        List<TransferDetailDtl> transferDetailDtl = null;
        try {
            // Runs the same query as queryByBillNo.
            transferDetailDtl = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return transferDetailDtl;
    }

    /**
     * 查询箱号
     *
     * @param billNo 单据号
     * @return 箱号
     */
    public String getLastBoxNo(String billNo) {
        String str="";
        try {
            // No ordering is applied, so this takes the first row the database returns for the
            // bill. The result is an empty string when the bill has no details.
            TransferDetailDtl boxNo = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
            if(boxNo!=null){
                str= boxNo.getBoxNo();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return str;
    }

    public String[] getLastBoxNoAndSeq(String billNo) {
        // Both entries stay null when the bill has no details or the query fails.
        String[] result = new String[2];
        try {
            // Descending BOX_SEQ puts the highest box sequence first.
            TransferDetailDtl lastDtl = mRawDao.queryBuilder().orderBy("BOX_SEQ", false).where().eq("billNo", billNo).queryForFirst();
            if(lastDtl!=null){
                result[0] = lastDtl.getBoxNo();
                Integer boxSeq = lastDtl.getBoxSeq();
                // A missing or non-positive sequence is reported as 1; for example, a stored 0
                // gives "1".
                if(boxSeq==null||boxSeq.intValue()<1){
                    boxSeq = 1;
                }
                result[1] = String.valueOf(boxSeq);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An existing box keeps its stored sequence as is. A new box gets the highest stored sequence
     * plus one, so a highest of 3 gives 4. A bill with no details, or a failed query, gives 1.
     */
    public Integer getBoxSeq(String billNo,String boxNo){
        Integer boxSeq = 1;
        try {
            TransferDetailDtl expDtl = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("boxNo",boxNo).queryForFirst();
            if(expDtl!=null){
                boxSeq = expDtl.getBoxSeq();
            }else{
                TransferDetailDtl lastDtl = mRawDao.queryBuilder().orderBy("BOX_SEQ", false).where().eq("billNo", billNo).queryForFirst();
                if(lastDtl!=null){
                    boxSeq = lastDtl.getBoxSeq();
                    // A null top sequence counts as 1, so the new box becomes 2.
                    if(boxSeq==null){
                        boxSeq = 1;
                    }
                    ++boxSeq;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return boxSeq;
    }

    /**
     * 判断箱内是否没有明细,true:没有明细，false:有明细
     * @param billNo 单据号
     * @param boxNo 箱号
     * @return 箱内是否没有明细
     */
    public boolean isBoxNull(String billNo,String boxNo){
        // Starts as true, so a failed query also reports the box as empty.
        boolean flag = true;
        try {
            TransferDetailDtl d =
                    mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("boxNo", boxNo).queryForFirst();
            if(d != null){
                flag =  false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public OperTypeEnum getOperType(String billNo){
        String boxNo ="";
        try {
            TransferDetailDtl firstDetail = mRawDao.queryBuilder().where().eq("billNo", billNo).queryForFirst();
            if(firstDetail != null) {
                boxNo = firstDetail.getBoxNo();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Decided from the first detail's box number: BEFORE when BoxNoUtil accepts it under its
        // box rules, AFTER otherwise. This includes the empty boxNo used when the bill has no
        // details.
        return BoxNoUtil.isConformBoxRules(boxNo)?OperTypeEnum.BEFORE:OperTypeEnum.AFTER;
    }

    public TransferDetailDtl queryBySkuNoAndBoxNo(String billNo, String SkuNo,String boxNo) {
        TransferDetailDtl detailDtl = null;
        try {
            // Returns the first line in the bill that matches both the SKU and the box, or null.
            detailDtl = mRawDao.queryBuilder().where().eq("billNo", billNo).and().eq("skuNo", SkuNo).and().eq("boxNo",boxNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return detailDtl;
    }
}
