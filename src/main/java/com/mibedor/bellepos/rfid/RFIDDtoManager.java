/*
 * Provides RFID table operations like those of the generic managers, as a standalone singleton
 * bound to the RfidInfoDto Dao. Its data methods catch and print SQLException and then return a
 * default. The status methods work per order on importStatus: deleteFailAndUnimport removes rows
 * at 3 or 0, deleteUnsave removes everything except 2, and makeDtoUnsaveToSave moves rows from 1
 * to 2.
 */
package com.mibedor.bellepos.rfid;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mibedor.bellepos.bean.RfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RFIDDtoManager {

	/**
	 * Set once by the private constructor, from DbManager's Dao for RfidInfoDto.
	 */
	private Dao<RfidInfoDto, String> helper;

	private static volatile RFIDDtoManager instance = null;

	private RFIDDtoManager(Context mContext) {
		// The application context is used because the instance lives for the whole process.
		helper = DbManager.getInstance(mContext.getApplicationContext()).getDao(RfidInfoDto.class);
	}

	public static RFIDDtoManager getInstance(Context mContext)
	{
		if (null == instance) {
			synchronized (RFIDDtoManager.class) {
				if (null == instance) {
					instance = new RFIDDtoManager(mContext);
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * 描述：查询所有数据
	 * 
	 * @return
	 */
	public List<RfidInfoDto> queryAllData() {
		List<RfidInfoDto> data = new ArrayList<RfidInfoDto>();
		QueryBuilder<RfidInfoDto, String> queryBuilder = helper.queryBuilder();
		try {
			data = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	public void  deleteAllData() {

		try {
			// With no where clause, this removes every row of the table.
			DeleteBuilder<RfidInfoDto, String> deleteBuilder = helper.deleteBuilder();
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 描述：插入单个
	 * 
	 * @param mRfidInfoDto
	 */
	public RfidInfoDto insertData(RfidInfoDto mRfidInfoDto) {

		RfidInfoDto temp = null;

		try {
			// Returns the already stored row if one with the same id exists, otherwise inserts the
			// argument; returns null if the call throws.
			temp = helper.createIfNotExists(mRfidInfoDto);
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return temp;
	}



	/**
	 * @Description 删除上传失败和未上传的rfid数据
	 * @param orderNo
	 * void    返回类型 
	 */ 
	public void deleteFailAndUnimport(String orderNo) {

		try {
			DeleteBuilder<RfidInfoDto, String> mDeleteBuilder = helper.deleteBuilder();
			// Removes the order's rows whose importStatus is 3 or 0.
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo).and().in("importStatus", 3, 0));
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 删除RFID信息
	 * @param orderNo
	 * void    返回类型 
	 */ 
	public void deleteRfid(String orderNo) {

		try {
			DeleteBuilder<RfidInfoDto, String> mDeleteBuilder = helper.deleteBuilder();
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo));
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	/**
	 * @Description 批量删除rfid信息
	 * @param list
	 * void    返回类型 
	 */ 
	public void deleteDataList(List<RfidInfoDto> list) {

		// Each delete runs on its own, with no transaction; a failing row is printed and the loop
		// continues, so some rows may be removed and others not.
		for (RfidInfoDto dto : list) {
			try {
				helper.delete(dto);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Description 查询未导入的数据
	 * @param orderNo
	 * @return    设定文件
	 * List<RfidInfoDto>    返回类型 
	 */ 
	public List<RfidInfoDto>  queryUnimportData(String orderNo) {

		// Stays null if the query throws.
		List<RfidInfoDto> list = null;
		try {
			Dao<RfidInfoDto, String> dao = helper;
			QueryBuilder<RfidInfoDto, String> qb = dao.queryBuilder();
			list = qb.where().eq("importStatus",0).and().eq("orderNo", orderNo).query();		
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;	
	}

	/**
	 * 
	 * @Description 修改dto
	 * @param mRfidInfoDto
	 * void    返回类型 
	 */ 
	public void updateDto(RfidInfoDto mRfidInfoDto) {

		try {
			helper.update(mRfidInfoDto);
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 
	 * @Description 删除未提交的数据
	 * @param orderNo
	 * void    返回类型  
	 */ 
	public void deleteUnsave(String orderNo) {
		// A null or empty orderNo means no delete is run.
		if (!TextUtils.isEmpty(orderNo)) {
			try {
				DeleteBuilder<RfidInfoDto, String> mDeleteBuilder = helper.deleteBuilder();
				// Removes every row of the order whose importStatus is not 2.
				mDeleteBuilder.setWhere(mDeleteBuilder.where().ne("importStatus", 2).and().eq("orderNo", orderNo));
				mDeleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * 
	 * @Description 是否存在导入成功且未保存的数据
	 * @param orderNo
	 * @return    设定文件
	 * boolean    返回类型 
	 */ 
	public boolean hasImportUnsaveRfid(String orderNo) {

		try {
			// Loads the matching rows rather than counting them, and returns true when at least
			// one row is found.
			List<RfidInfoDto> data = helper.queryBuilder().where().eq("importStatus", 1).and().eq("orderNo", orderNo).query();
			if (data != null && data.size() >0) {
				return true;
			}	
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 
	 * @Description 将未保存的数据标记为已保存
	 * @param orderNo
	 * void    返回类型 
	 */ 
	public void makeDtoUnsaveToSave(String orderNo) {

		try {
			// Each row is written separately through updateDto, which swallows its own failures,
			// so a failed row stays at 1 while the others move to 2; modifyTime is left unchanged.
			List<RfidInfoDto> list = helper.queryBuilder().where().eq("importStatus", 1).and().eq("orderNo", orderNo).query();		
			for (RfidInfoDto rfidInfoDto : list) {
				rfidInfoDto.setImportStatus(2);
				updateDto(rfidInfoDto);
			}	
		} catch (SQLException e) {
			e.printStackTrace();
		}	
	}	
}
