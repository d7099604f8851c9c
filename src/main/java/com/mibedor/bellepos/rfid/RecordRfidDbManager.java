/*
 * Keeps RFID scan records of type RfidRecordDto in the local database through the ORMLite DAO held
 * in the inherited helper field. Single-row methods find a record by epc and orderNo (and in one
 * overload also shopNo), set its importStatus and modifyTime and, when a GoodsSku is given, copy
 * item, size, code, skuId and brand onto it, then save it through the inherited updateDto. Batch
 * methods change many rows inside one transaction: auto-commit is turned off on the helper, the
 * rows are updated, and the work ends with commit, or with rollBack on SQLException.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.List;


public class RecordRfidDbManager extends BaseRfidDbManager<RfidRecordDto> {

    /**
     * Written once under the class lock and read without it; volatile lets a thread that sees a
     * non-null value also see a fully built object.
     */
    private static volatile RecordRfidDbManager instance;

    /**
     * Uses the application context so the DAO lookup is tied to the application, not to the
     * caller's short-lived context.
     */
    private RecordRfidDbManager(Context mContext) {
        helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(RfidRecordDto.class);
    }

    /**
     * Double-checked locking: the first caller's Context builds the instance, and the Context
     * passed on later calls is ignored.
     */
    public static RecordRfidDbManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (RecordRfidDbManager.class) {
                if (instance == null) {
                    instance = new RecordRfidDbManager(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Deletes one record per entry, matched by that entry's orderNo and epc, one call at a time;
     * no transaction is opened here, and an empty list does nothing.
     */
    public void deleteList(List<TakeDeliveryRfidInfoDto> currentRfidList) {
        for (TakeDeliveryRfidInfoDto infoDto : currentRfidList) {
            deleteRfidEpc(infoDto.getOrderNo(), infoDto.getEpc());
        }
    }

    /**
     * Delegates wholly to the inherited clearRfidBySameCreateTime with the same order and create
     * time; any SQLException it throws reaches the caller.
     */
    public void clearAllFailAndUnImport(String order, long mRfidCreateTime) throws SQLException {
        clearRfidBySameCreateTime(order, mRfidCreateTime);
    }

    /**
     * Removes every row of the order that carries this skuId; an SQLException is printed and
     * swallowed, so the caller cannot tell a failed delete from one that matched nothing.
     */
    public void deleteRfidSkuId(String orderNo, String skuId) {
        try {
            DeleteBuilder<RfidRecordDto, String> mDeleteBuilder = helper.deleteBuilder();
            mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo).and().eq("skuId", skuId));
            mDeleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void makeDtoToConfirm(String orderNo, String shopNo, String transferNo) {
        try {
            // Auto-commit stays off until the commit or rollBack below, so the row updates in the
            // loop are kept together or dropped together.
            DbManager.setAutoCommit(helper, false);
            // both sub-clauses must be built on the same Where so and(...) can combine them
            Where<RfidRecordDto, String> where = helper.queryBuilder().where();
            // Selects rows whose importStatus is 1 or 2 and that match both orderNo and shopNo;
            // for example, rows of the order with status 1, 2 and 3 yield only the first two.
            List<RfidRecordDto> list = where.
                    and(where.eq("importStatus", 1).or().eq("importStatus", 2),
                            where.eq("orderNo", orderNo).and().eq("shopNo", shopNo)).query();

            // One timestamp is taken before the loop so every confirmed row gets the same
            // modifyTime.
            long time = System.currentTimeMillis();
            for (RfidRecordDto dto : list) {
                dto.setImportStatus(3);
                dto.setTransferNo(transferNo);
                dto.setModifyTime(time);
                helper.update(dto);
            }
            DbManager.commit(helper, null);
        } catch (SQLException e) {
            DbManager.rollBack(helper, null);
            e.printStackTrace();
        }
    }

    /**
     * 变成已经到位
     *
     * @param orderNo
     * @param epc
     * @param sku
     */
    public void makeDtoToSave(String orderNo, String epc, GoodsSku sku) {
        // queryForFirst returns only the first row matching epc and orderNo, or null, in which
        // case nothing is written; any further matching rows keep their old status.
        try {
            RfidRecordDto dto = helper.queryBuilder().where().eq("epc", epc).and().eq("orderNo", orderNo).queryForFirst();
            if (dto != null) {
                dto.setImportStatus(2);
                long time = System.currentTimeMillis();
                dto.setModifyTime(time);
                // Without a sku only importStatus and modifyTime change; with one, sku.getGoods()
                // is read for the code and brand, so it must be non-null.
                if (sku != null) {
                    dto.setItemNo(sku.getItemNo());
                    dto.setSizeNo(sku.getSizeNo());
                    dto.setItemCode(sku.getGoods().getCode());
                    dto.setSkuId(sku.getId());
                    dto.setBrandNo(sku.getGoods().getBrandNo());
                }
                updateDto(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 变成已经到位
     *
     * @param orderNo
     * @param epc
     * @param sku
     * @param boxNo
     */
    public void makeDtoToSaveAndBoxNo(String orderNo, String epc, GoodsSku sku, String boxNo) {
        try {
            RfidRecordDto dto = helper.queryBuilder().where().eq("epc", epc).and().eq("orderNo", orderNo).queryForFirst();
            if (dto != null) {
                dto.setImportStatus(2);
                long time = System.currentTimeMillis();
                dto.setModifyTime(time);
                // boxNo is written only inside the sku branch, so a null sku leaves the stored box
                // number unchanged even when a boxNo is passed.
                if (sku != null) {
                    dto.setItemNo(sku.getItemNo());
                    dto.setSizeNo(sku.getSizeNo());
                    dto.setItemCode(sku.getGoods().getCode());
                    dto.setSkuId(sku.getId());
                    dto.setBrandNo(sku.getGoods().getBrandNo());
                    dto.setBoxNo(boxNo);
                }
                updateDto(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 变成未到位
     *
     * @param orderNo
     * @param epc
     * @param sku
     */
    public void makeDtoToUnSave(String orderNo, String epc, GoodsSku sku) {
        // Same lookup as makeDtoToSave but sets importStatus to 1; a record that is not found is
        // silently ignored.
        try {
            RfidRecordDto dto = helper.queryBuilder().where().eq("epc", epc).and().eq("orderNo", orderNo).queryForFirst();
            if (dto != null) {
                dto.setImportStatus(1);
                long time = System.currentTimeMillis();
                dto.setModifyTime(time);
                if (sku != null) {
                    dto.setItemNo(sku.getItemNo());
                    dto.setSizeNo(sku.getSizeNo());
                    dto.setItemCode(sku.getGoods().getCode());
                    dto.setSkuId(sku.getId());
                    dto.setBrandNo(sku.getGoods().getBrandNo());
                }
                updateDto(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 变成未到位
     *
     * @param orderNo
     * @param epc
     * @param sku
     * @param boxNo
     */
    public void makeDtoToUnSaveAndBoxNo(String orderNo, String epc, GoodsSku sku, String boxNo) {
        try {
            RfidRecordDto dto = helper.queryBuilder().where().eq("epc", epc).and().eq("orderNo", orderNo).queryForFirst();
            if (dto != null) {
                dto.setImportStatus(1);
                long time = System.currentTimeMillis();
                dto.setModifyTime(time);
                // As in makeDtoToSaveAndBoxNo, the box number is stored only when sku is non-null.
                if (sku != null) {
                    dto.setItemNo(sku.getItemNo());
                    dto.setSizeNo(sku.getSizeNo());
                    dto.setItemCode(sku.getGoods().getCode());
                    dto.setSkuId(sku.getId());
                    dto.setBrandNo(sku.getGoods().getBrandNo());
                    dto.setBoxNo(boxNo); //箱号
                }
                updateDto(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two-key makeDtoToSave but also matches shopNo, so a record with the same epc and
     * order under another shop is left alone.
     */
    public void makeDtoToSave(String orderNo, String epc, String shopNo, GoodsSku sku) {
        try {
            RfidRecordDto dto = helper.queryBuilder().where().eq("epc", epc).and().eq("orderNo", orderNo).and().eq("shopNo", shopNo).queryForFirst();
            if (dto != null) {
                long time = System.currentTimeMillis();
                dto.setModifyTime(time);
                dto.setImportStatus(2);
                if (sku != null) {
                    dto.setItemNo(sku.getItemNo());
                    dto.setSizeNo(sku.getSizeNo());
                    dto.setItemCode(sku.getGoods().getCode());
                    dto.setSkuId(sku.getId());
                    dto.setBrandNo(sku.getGoods().getBrandNo());
                }
                updateDto(dto);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新上传结果
     *
     * @param list
     */
    public void updateUploadResultDtoList(List<RfidRecordDto> list, int uploadStatus) {
        try {
            // Every row gets the same uploadStatus and one shared modifyTime inside a single
            // transaction; an empty list commits with no updates.
            DbManager.setAutoCommit(helper, false);
            long time = System.currentTimeMillis();
            for (RfidRecordDto mDto : list) {
                mDto.setUploadStatus(uploadStatus);
                mDto.setModifyTime(time);
                helper.update(mDto);
            }
            DbManager.commit(helper, null);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rolling back after the failure keeps a partly applied batch from being committed.
            DbManager.rollBack(helper, null);
        }
    }

    /**
     * Bulk SQL update: rows with uploadStatus 3 become 2 without being loaded, so RfidRecordDto
     * objects already held in memory keep the old value; SQLException goes to the caller.
     */
    public void updateAllFromLoading2Unloading() throws SQLException {
        UpdateBuilder<RfidRecordDto, String> updateBuilder = helper.updateBuilder();
        updateBuilder.updateColumnValue("uploadStatus", 2).where().eq("uploadStatus", 3);
        updateBuilder.update();
    }
}
