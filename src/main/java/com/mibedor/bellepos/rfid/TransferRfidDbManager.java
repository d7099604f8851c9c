/*
 * Stores transfer RFID records of type TransferRfidInfoDto by binding the inherited helper to that
 * DAO; every query method comes from BaseRfidDbManager.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;


public class TransferRfidDbManager extends BaseRfidDbManager<TransferRfidInfoDto> {

    private static volatile TransferRfidDbManager instance;

    private TransferRfidDbManager(Context mContext) {
        helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(TransferRfidInfoDto.class);
    }

    /**
     * Double-checked locking on a volatile field: only the first caller's Context is used, as its
     * application context.
     */
    public static TransferRfidDbManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (TransferRfidDbManager.class) {
                if (instance == null) {
                    instance = new TransferRfidDbManager(mContext);
                }
            }
        }
        return instance;
    }

}
