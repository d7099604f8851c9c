/*
 * Stores take-delivery RFID records of type TakeDeliveryRfidInfoDto by binding the inherited
 * helper to that DAO; every query method comes from BaseRfidDbManager.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;


public class TakeDeliveryRfidDbManager extends BaseRfidDbManager<TakeDeliveryRfidInfoDto> {

    private static volatile TakeDeliveryRfidDbManager instance;

    private TakeDeliveryRfidDbManager(Context mContext) {
        helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(TakeDeliveryRfidInfoDto.class);
    }

    /**
     * Double-checked locking on a volatile field: only the first caller's Context is used, as its
     * application context.
     */
    public static TakeDeliveryRfidDbManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (TakeDeliveryRfidDbManager.class) {
                if (instance == null) {
                    instance = new TakeDeliveryRfidDbManager(mContext);
                }
            }
        }
        return instance;
    }

}
