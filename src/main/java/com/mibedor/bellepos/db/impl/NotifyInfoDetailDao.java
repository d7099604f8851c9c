/*
 * Keeps transfer-notice detail rows in the notify_info_detail table and builds per-location views
 * of one bill from them. The two grouping methods first ask the database for the distinct shopNo
 * and storeNo pairs of a bill. They then re-query each pair's rows and total their qty and
 * sendQty: one returns new OrderByShopModel objects, and the other reuses each group's first row
 * as the summary. The box helpers read BOX_SEQ to find the latest box or the sequence number for a
 * box. Most methods swallow SQLException and return null or a default; the grouping and full-list
 * methods let it reach the caller.
 */
package com.mibedor.bellepos.db.impl;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.OrderByShopModel;
import com.mibedor.bellepos.db.BaseDaoImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyInfoDetailDao extends BaseDaoImpl<BillTransferNtDtlDto, String> {
    private static final String TAG = "NotifyInfoDetailDao";
    /**
     * Shared instance; the constructor is private, so getInstance is the only way to obtain one.
     */
    private static NotifyInfoDetailDao instance;

    private NotifyInfoDetailDao(Context context) {
        super(context, BillTransferNtDtlDto.class);
    }

    /**
     * The first call's context builds the instance, with no locking around the null check; later
     * calls ignore their context.
     */
    public static NotifyInfoDetailDao getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyInfoDetailDao(context);
        }
        return instance;
    }

    @Override
    public void clear() {
        mDaoManager.clearAll("notify_info_detail");
    }

    @Override
    public void createOrUpdate(BillTransferNtDtlDto bean) {
        try {
            mRawDao.createOrUpdate(bean);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(BillTransferNtDtlDto bean) {
        try {
            // Unlike createOrUpdate, this only updates an existing row by id; errors are printed,
            // not thrown.
            mRawDao.update(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<BillTransferNtDtlDto> getAllDetaiList(String billNo) throws SQLException {
        // Returns every detail of the bill in no set order; a SQLException goes to the caller.
        List<BillTransferNtDtlDto> list = mRawDao.queryBuilder().where().eq("billNo", billNo).query();
        return list;
    }

    /**
     * 根据门店对明细数据进行分组
     *
     * @param billNo
     * @return
     * @throws SQLException
     */
    public List<OrderByShopModel> getDetailListOrderByShop(String billNo) throws SQLException {
        List<OrderByShopModel> models = new ArrayList<OrderByShopModel>();
        // The distinct shopNo and storeNo pairs of this bill drive the grouping, and each pair
        // with rows becomes one model.
        StringBuffer sqlBuffer = new StringBuffer("select  distinct shopNo,storeNo").append(" from ").append("notify_info_detail").append(" where billNo=?");
        GenericRawResults<String[]> results = mRawDao.queryRaw(sqlBuffer.toString(), billNo);
        if (results == null) {
            return null;
        }
        for (String[] args : results) {
            OrderByShopModel model = new OrderByShopModel();
            Where<BillTransferNtDtlDto, String> where = mRawDao.queryBuilder().where();
            where.eq("billNo", billNo);
            // A null shopNo must be matched with IS NULL, because equality with NULL never matches
            // in SQL.
            if (args[0] == null) {
                where.and().isNull("shopNo");
            } else {
                where.and().eq("shopNo", args[0]);
            }
            // A null or empty storeNo from the pair is matched with IS NULL.
            if (TextUtils.isEmpty(args[1])) {
                where.and().isNull("storeNo");
            } else {
                where.and().eq("storeNo", args[1]);
            }
            List<BillTransferNtDtlDto> list = where.query();

            if (list == null || list.size() <= 0) {
                continue;
            }
            model.setBillNo(billNo);
            // The display names come from the group's first row.
            model.setShopName(list.get(0).getShopName());
            model.setStoreName(list.get(0).getStoreName());
            int qty = 0, sendQty = 0, waitQty = 0, diffQty = 0;
            for (BillTransferNtDtlDto dto : list) {
                qty += dto.getQty() == null ? 0 : dto.getQty();
                sendQty += dto.getSendQty() == null ? 0 : dto.getSendQty();
                // Both values are recomputed from the running totals on each pass. After the loop,
                // waitQty is qty minus sendQty and diffQty is the reverse. For example, rows with
                // qty 6 and 4 and sendQty 5 and 2 give qty 10, send 7, wait 3 and diff -3. Null
                // quantities count as 0.
                waitQty = qty - sendQty;
                diffQty = sendQty - qty;
            }
            model.setNotifyQty(qty);
            model.setSendQty(sendQty);
            model.setWaitQty(waitQty);
            model.setDiffQty(diffQty);
            model.setDetailList(list);
            models.add(model);
        }

        return models;
    }

    /**
     * 根据发货门店对明细数据维护
     *
     * @param billNo
     * @return
     * @throws SQLException
     */
    public List<BaseModel> getDetailListOrderBySendShop(String billNo) throws SQLException {
        List<BaseModel> models = new ArrayList<BaseModel>();
        StringBuffer sqlBuffer = new StringBuffer("select  distinct shopNo,storeNo").append(" from ").append("notify_info_detail").append(" where billNo=?");
        GenericRawResults<String[]> results = mRawDao.queryRaw(sqlBuffer.toString(), billNo);
        if (results == null) {
            return null;
        }
        for (String[] args : results) {
            Where<BillTransferNtDtlDto, String> where = mRawDao.queryBuilder().where();
            where.eq("billNo", billNo);
            if (args[0] == null) {
                where.and().isNull("shopNo");
            } else {
                where.and().eq("shopNo", args[0]);
            }
            if (TextUtils.isEmpty(args[1])) {
                where.and().isNull("storeNo");
            } else {
                where.and().eq("storeNo", args[1]);
            }
            List<BillTransferNtDtlDto> list = where.query();
            int qty = 0, sendQty = 0, waitQty = 0, diffQty = 0;
            if (list == null || list.size() <= 0) {
                continue;
            }

            for (BillTransferNtDtlDto dto : list) {
                qty += dto.getQty() == null ? 0 : dto.getQty();
                sendQty += dto.getSendQty() == null ? 0 : dto.getSendQty();
                // Only rows without a diffReason add to waitQty. For example, rows (qty 5, send 3,
                // no reason) and (qty 4, send 1, with a reason) give qty 9, send 4, wait 2 and
                // diff -5.
                if (TextUtils.isEmpty(dto.getDiffReason())) {

                    //未填差异原因的明细计入待发数量
                    waitQty += (dto.getQty() == null ? 0 : dto.getQty()) - (dto.getSendQty() == null ? 0 : dto.getSendQty());

                }

                diffQty = sendQty - qty;
            }
            // The group's first row is reused as the summary, and its quantities are overwritten
            // in memory with the group totals; nothing is saved here.
            BillTransferNtDtlDto dto = list.get(0);
            dto.setQty(qty);
            dto.setSendQty(sendQty);
            dto.setWaitQty(waitQty);
            dto.setDiffQty(diffQty);

            models.add(dto);


        }

        return models;
    }


    /**
     * 条件查询 调拨通知单明细
     *
     * @param billNo
     * @param shopName
     * @param storeName
     * @return
     */
    public List<BillTransferNtDtlDto> queryBillTransferNtDtlDtoList(String billNo, String shopName, String storeName) {
        try {
            List<BillTransferNtDtlDto> notifyDtoList = null;
            if (shopName == null) {
                // shopName is compared with the shopNo column and storeName with storeNo; a null
                // shopName selects rows with no shopNo. Results are sorted by itemCode ascending,
                // and null is returned on a SQLException.
                notifyDtoList = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billNo).and().isNull("shopNo").and().eq("storeNo", storeName).query();
            } else {
                notifyDtoList = mRawDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billNo).and().eq("shopNo", shopName).and().eq("storeNo", storeName).query();
            }
            return notifyDtoList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除商品明细
     *
     * @param billTransferNtDtlDto
     */
    public void deleteBillTransferNtDtlDto(BillTransferNtDtlDto billTransferNtDtlDto) {
        try {
            mRawDao.delete(billTransferNtDtlDto);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取发货列表中商品数据存在箱号，箱序列多少箱，就显示多少条数据
     *
     * @param billNo
     * @param shopName
     * @param storeName
     * @return
     */
    public List<BillTransferNtDtlDto> getBillDeliveryBox(String billNo, String shopName, String storeName) {
        List<BillTransferNtDtlDto> billTransferNtDtlDtos = null;
        try {
            // Grouping by boxNo yields one row per box among this bill's rows for the given
            // shopName and storeName.
            billTransferNtDtlDtos = mRawDao.queryBuilder().groupBy("boxNo").where().eq("billNo", billNo).and().eq("shopName", shopName).and().eq("storeName", storeName).query();
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return billTransferNtDtlDtos;
    }


    /**
     * 获取当前调拨单据最后 的箱号
     *
     * @return
     */
    public String[] getLastBoxNoAndSeq(String billNo) {
        // The array stays [null, null] when the bill has no rows or the query fails.
        String[] info = new String[2];
        try {
            // Highest BOX_SEQ first, so this row belongs to the latest box; a missing sequence or
            // one below 1 is reported as 1.
            BillTransferNtDtlDto dto = mRawDao.queryBuilder().orderBy("BOX_SEQ", false).where().eq("billNo", billNo).queryForFirst();
            if (dto != null) {
                info[0] = dto.getBoxNo();
                Integer seq = dto.getBoxSeq();
                if (seq == null || seq < 1) {
                    seq = 1;
                }
                info[1] = String.valueOf(seq);
            }
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return info;
    }

    /**
     * 获取箱序列
     *
     * @param boxNo
     * @param billNo
     * @return
     */
    public Integer getBoxSeq(String billNo, String boxNo) {
        // This default is returned when the bill has no rows at all or the query fails.
        Integer boxSeq = 1;
        BillTransferNtDtlDto dto = null;
        try {
            //根据箱号查询数据
            dto = mRawDao.queryBuilder().where()
                    .eq("billNo", billNo)
                    .and()
                    .eq("boxNo", boxNo)
                    .queryForFirst();

            // A box that already exists keeps the sequence stored on its existing row.
            if (dto != null) {
                //如果有此条数据，则使用上一条的箱序列，当前条数据的箱序列不自增
                boxSeq = dto.getBoxSeq();
            } else {
                //没有此条数据，箱序列自增
                dto = mRawDao.queryBuilder().orderBy("BOX_SEQ", false)
                        .where()
                        .eq("billNo", billNo)
                        .queryForFirst();
                if (dto != null) {
                    //箱序列自增
                    boxSeq = dto.getBoxSeq() == null ? 1 : dto.getBoxSeq();
                    // A new box gets the bill's highest BOX_SEQ plus one: with boxes at 1, 2 and 3
                    // it gets 4. A null highest sequence counts as 1, which gives 2.
                    boxSeq = boxSeq + 1;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return boxSeq;
    }

    /**
     * 根据单号、商品编号和尺码查询明细
     *
     * @param billNo
     * @param itemNo
     * @param sizeNo
     * @return
     */
    public BillTransferNtDtlDto queryByBillNoAndItemNoAndStatusAndSizeNo(String billNo, String itemNo, String sizeNo) {
        BillTransferNtDtlDto dto = null;

        try {
            // Returns the first row matching bill, item and size only, or null if none matches or
            // the query fails.
            dto = mRawDao.queryBuilder()
                    .where()
                    .eq("billNo", billNo)
                    .and()
                    .eq("itemNo", itemNo)
                    .and()
                    .eq("sizeNo", sizeNo)
                    .queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dto;
    }

}
