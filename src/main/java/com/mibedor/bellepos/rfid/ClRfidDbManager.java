/*
 * Supplies the CLRfidInfoDto Dao to the shared RFID operations through one lazily created instance
 * per process.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;

import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

public class ClRfidDbManager extends BaseRfidDbManager<CLRfidInfoDto>{


	private static volatile ClRfidDbManager instance = null;

	private ClRfidDbManager(Context mContext) {
		// The application context is used because the instance outlives the caller's context.
		helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(CLRfidInfoDto.class);
	}

	public static ClRfidDbManager getInstance(Context mContext)
	{
		if (null == instance) {
			synchronized (ClRfidDbManager.class) {
				// The second null check inside the lock, together with the volatile field, means
				// that two racing threads create only one instance.
				if (null == instance) {
					instance = new ClRfidDbManager(mContext);
				}
			}
		}
		return instance;
	}
}
