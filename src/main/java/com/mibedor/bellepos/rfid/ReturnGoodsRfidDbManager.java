/*
 * Stores return-goods RFID records of type ReturnGoodsRfidInfoDto by binding the inherited helper
 * to that DAO; every query method comes from BaseRfidDbManager.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;


public class ReturnGoodsRfidDbManager extends BaseRfidDbManager<ReturnGoodsRfidInfoDto> {

    private static volatile ReturnGoodsRfidDbManager instance;

    private ReturnGoodsRfidDbManager(Context mContext) {
        helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(ReturnGoodsRfidInfoDto.class);
    }

    /**
     * Double-checked locking on a volatile field: only the first caller's Context is used, as its
     * application context.
     */
    public static ReturnGoodsRfidDbManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (ReturnGoodsRfidDbManager.class) {
                if (instance == null) {
                    instance = new ReturnGoodsRfidDbManager(mContext);
                }
            }
        }
        return instance;
    }

}
