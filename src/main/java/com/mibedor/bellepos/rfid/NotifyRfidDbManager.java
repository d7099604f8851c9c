/*
 * Binds the shared RFID operations to the NotifyRfidInfoDto Dao and exposes them through one
 * lazily created instance.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

public class NotifyRfidDbManager extends BaseRfidDbManager<NotifyRfidInfoDto>{


	private static volatile NotifyRfidDbManager instance = null;

	private NotifyRfidDbManager(Context mContext) {
		helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(NotifyRfidInfoDto.class);
	}

	public static NotifyRfidDbManager getInstance(Context mContext)
	{
		if (null == instance) {
			synchronized (NotifyRfidDbManager.class) {
				if (null == instance) {
					instance = new NotifyRfidDbManager(mContext);
				}
			}
		}
		return instance;
	}
}
