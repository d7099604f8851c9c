/*
 * Binds the shared RFID operations to the InventoryRfidInfoDto Dao and exposes them through one
 * lazily created instance.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.inventory.InventoryRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

public class InventoryRfidDbManager extends BaseRfidDbManager<InventoryRfidInfoDto>{


	private static volatile InventoryRfidDbManager instance = null;

	private InventoryRfidDbManager(Context mContext) {
		helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(InventoryRfidInfoDto.class);
	}

	public static InventoryRfidDbManager getInstance(Context mContext)
	{
		if (null == instance) {
			synchronized (InventoryRfidDbManager.class) {
				if (null == instance) {
					instance = new InventoryRfidDbManager(mContext);
				}
			}
		}
		return instance;
	}
}
