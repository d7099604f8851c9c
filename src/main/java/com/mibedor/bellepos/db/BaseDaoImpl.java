/*
 * Abstract base for typed DAOs. The constructor obtains the shared DbManager and an ORMLite Dao
 * for the entity class, and subclasses implement createOrUpdate and clear on it.
 */
package com.mibedor.bellepos.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

public abstract class BaseDaoImpl<T, ID>{
	protected DbManager mDaoManager = null; 
	protected Dao<T,ID> mRawDao = null;
	
	protected BaseDaoImpl(Context context, Class<T> cls){
		mDaoManager = DbManager.getInstance(context);
		mRawDao = mDaoManager.getDao(cls);
	}
	
	public Dao<T, ID> getRawDao() {
		return mRawDao;
	}

	protected String getCurrentTime(){
		// Epoch milliseconds rendered as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}
	
	/**
	 * 创建数据
	 * @param t
	 */
	public abstract void createOrUpdate(T t);
	
	/**
	 * 清除数据
	 */
	public abstract void clear();
	
}
