/*
 * Wraps an ORMLite Dao for one RFID record type and offers queries, deletes and status updates,
 * mostly filtered by orderNo, shopNo, boxNo, epc and the integer importStatus and uploadStatus
 * columns. Subclasses supply the Dao by assigning helper in their constructors, and every method
 * works through it. The status methods form a sequence: makeDtoToSave moves rows from importStatus
 * 1 to 2, makeDtoToConfirm moves 1 or 2 to 3, and the upload queries then filter on importStatus
 * together with uploadStatus 0, 2 or 3. Most methods catch SQLException, print it and return a
 * default. insertRFID, deleteAllByDays, deleteRfidByBillNoAndBoxNo, clearRfidBySameCreateTime and
 * clearFailAndUnImportByOrderNo instead pass it to the caller.
 */
package com.mibedor.bellepos.rfid;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseRfidDbManager<T extends BaseRfidInfoDto>{


	/**
	 * This class never assigns it; each subclass constructor must set it, since every method
	 * dereferences it directly.
	 */
	protected Dao<T, String> helper;

	public Dao<T, String> getDao()
	{
		return helper;
	}

	/**
	 *
	 * 描述：查询所有数据
	 */
	public List<T> queryAllData() {
		// Starts as an empty list so that a failed query returns an empty list rather than null.
		List<T> data = new ArrayList<T>();
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			data = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns a map whose key and value are both the epc, so callers can test membership;
	 * duplicate epcs collapse into one entry, and if queryRaw throws, the empty map is returned.
	 */
	public HashMap queryAllData(String tableName,String billNo,String shopNo) {
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			StringBuffer sqlBuffer = new StringBuffer("select epc");
			// Only billNo and shopNo are bound to the ? placeholders; tableName is inserted into
			// the SQL text as given, so it must name a table with epc, orderNo and shopNo columns.
			sqlBuffer.append(" from "+tableName+ " where orderNo = ? AND shopNo = ?");
			GenericRawResults<String[]> rawResults = helper.queryRaw(sqlBuffer.toString(), billNo, shopNo);
			for (String[] strings : rawResults) {
				// Index 0 is the only selected column, epc.
				map.put(strings[0],strings[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Same as queryAllData(tableName, billNo, shopNo), but keeps only rows whose uploadStatus is
	 * 1.
	 */
	public HashMap queryAllDataWitchoutUploaded(String tableName,String billNo,String shopNo) {
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			StringBuffer sqlBuffer = new StringBuffer("select epc");
			sqlBuffer.append(" from " + tableName + " where orderNo = ? AND shopNo = ? AND uploadStatus = 1");
			GenericRawResults<String[]> rawResults = helper.queryRaw(sqlBuffer.toString(), billNo, shopNo);
			for (String[] strings : rawResults) {
				map.put(strings[0], strings[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return map;
	}

	public void deleteAllData()
	{
		try {
			// A DeleteBuilder with no where clause removes every row of the table.
			DeleteBuilder<T, String> deleteBuilder = helper.deleteBuilder();
			deleteBuilder.delete();
			Log.e("RFID", "===deleteAllData()");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * 描述：插入单个Rfid
	 *
	 * @param mRfidInfoDto
	 */
	public T insertData(T mRfidInfoDto) {

		T temp = null;

		try {
			// createIfNotExists looks the row up by its id first: if that id already exists, the
			// stored row is returned and nothing is written, otherwise the argument is inserted.
			// null is returned when the call throws.
			temp = helper.createIfNotExists(mRfidInfoDto);
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return temp;
	}

	/**
	 * @param mRfidInfoDto
	 * @throws
	 * @Name:insertRFID
	 * @Description 添加一条RFID
	 */
	public T insertRFID(T mRfidInfoDto) throws SQLException {
		// Same as insertData, but a SQLException reaches the caller instead of producing null.
		return helper.createIfNotExists(mRfidInfoDto);
	}


	/**
	 * Deletes rows whose createTime is strictly below date; with date 1000, a row at 999 is
	 * removed and a row at 1000 stays. date must use the same unit as the stored createTime.
	 */
	public void deleteAllByDays(long date) throws SQLException {
		DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
		mDeleteBuilder.where().lt("createTime",date);
		mDeleteBuilder.delete();
		Log.e("RFID", "===deleteRfid()");
	}

	/**
	 * Both orderNo and boxNo must match for a row to be removed.
	 */
	public void deleteRfidByBillNoAndBoxNo(String orderNo,
										   String boxNo) throws SQLException {
		DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
		mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo)
				.and().eq("boxNo",boxNo));
		mDeleteBuilder.delete();
		Log.e("RFID", "===deleteRfid()");
	}

	/**
	 * @param orderNo
	 * @Name:deleteRfid
	 * @Description 删除RFID信息
	 * @return void    返回类型
	 */
	public void deleteRfid(String orderNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfid()");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param orderNo
	 * @Name:deleteRfidWithoutUploaded
	 * @Description 删除RFID信息
	 * @return void    返回类型
	 */
	public void deleteRfidWithoutUploaded(String orderNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			// Only rows with uploadStatus 0 are removed; rows of the order with any other upload
			// status survive.
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo)
					.and().eq("uploadStatus", 0));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfid()");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param goodsNo
	 * @param boxNo   void    返回类型
	 * @throws
	 * @Name:deleteRfid
	 * @Description 删除RFID信息
	 */
	public void deleteRfid(String orderNo, String goodsNo, String boxNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			// parsedDetail is matched by prefix, so goodsNo "A1" matches any value starting with
			// "A1"; a % or _ inside goodsNo also acts as a LIKE wildcard.
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo)
					.and().eq("boxNo", boxNo)
					.and().like("parsedDetail", (goodsNo + "%")));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfid(String orderNo,String goodsNo,String boxNo)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param goodsNo void    返回类型
	 * @throws
	 * @Name:deleteRfidBarcode
	 * @Description 删除RFID信息
	 */
	public void deleteRfidBarcode(String orderNo, String goodsNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo)
					.and().like("parsedDetail", (goodsNo + "%")));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfidBarcode(String orderNo,String goodsNo)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param epc     void    返回类型
	 * @throws
	 * @Name:deleteRfidEpc
	 * @Description 删除RFID信息
	 */
	public void deleteRfidEpc(String orderNo, String epc) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("orderNo", orderNo)
					.and().eq("epc", epc));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfidEpc(" + orderNo + ", " + epc + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param shopNo  void    返回类型
	 * @throws
	 * @Description: 删除指定店铺的RFID数据
	 */
	public void deleteRfid(String orderNo, String shopNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			// where() attaches the clause to this builder itself, so delete applies it without a
			// setWhere call.
			mDeleteBuilder.where()
					.eq("orderNo", orderNo)
					.and().eq("shopNo", shopNo);
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteRfid(String orderNo, String shopNo)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param list void    返回类型
	 * @throws
	 * @Name:deleteDataList
	 * @Description 批量删除rfid信息
	 */
	public void deleteDataList(List<T> list) {
		try {
			// Auto-commit is turned off so that the deletes are committed together after the loop;
			// a SQLException partway through skips the commit and calls DbManager.rollBack.
			DbManager.setAutoCommit(helper, false);
			// A null list throws NullPointerException here, which the SQLException handler does
			// not catch.
			for (T dto : list) {
				helper.delete(dto);
			}
			Log.e("RFID", "===deleteDataList(List<T> list)");
			DbManager.commit(helper, null);
		} catch (SQLException e) {
			e.printStackTrace();
			DbManager.rollBack(helper, null);
		}
	}

	/**
	 * @param orderNo
	 * @return    设定文件
	 * @return List<T>    返回类型
	 * @throws
	 * @Name:queryUnimportData
	 * @Description 查询未导入的数据
	 */
	public List<T> queryUnimportData(String orderNo) {
		// Stays null when the query throws, so callers must check for null, unlike with
		// queryAllData.
		List<T> list = null;
		try {
			Dao<T, String> dao = helper;
			QueryBuilder<T, String> qb = dao.queryBuilder();
			list = qb.where().eq("importStatus", 0).and().eq("orderNo", orderNo)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @param
	 * @param orderNo
	 * @param shopNo
	 * @return List<T>
	 * @throws
	 * @Description: 查询指定店铺未导入的数据
	 */
	public List<T> queryUnimportData(String orderNo, String shopNo) {
		// As in the one-argument overload, the result is null on failure.
		List<T> list = null;
		try {
			list = helper.queryBuilder().where().eq("importStatus", 0)
					.and().eq("orderNo", orderNo)
					.and().eq("shopNo", shopNo)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * @param dto
	 * @return void    返回类型
	 * @throws
	 * @Name:updateDto
	 * @Description 修改dto
	 */
	public void updateDto(T dto) {
		try {
			helper.update(dto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @throws SQLException
	 * @Description: 清除和当前扫描rfid同一批次的rfid数据
	 */
	public void clearRfidBySameCreateTime(String orderNo, long createTime) throws SQLException {
		DeleteBuilder<T, String> deleteBuilder = helper.deleteBuilder();
		// Matches createTime exactly, so it removes only the rows of the order that carry the same
		// stamp as the current scan.
		deleteBuilder.setWhere(deleteBuilder.where()
				.eq("createTime", createTime)
				.and().eq("orderNo", orderNo));
		deleteBuilder.delete();
		Log.e("RFID", "===clearRfidBySameCreateTime(String orderNo, long createTime)");
	}

	public void clearFailAndUnImportByOrderNo(String orderNo) throws SQLException {
		DeleteBuilder<T, String> deleteBuilder = helper.deleteBuilder();
		// ORMLite combines the chained clauses left to right, giving (importStatus -1 OR 0) AND
		// orderNo.
		deleteBuilder.setWhere(deleteBuilder.where().eq("importStatus", -1)
				.or().eq("importStatus", 0)
				.and().eq("orderNo", orderNo));
		deleteBuilder.delete();
	}

	/**
	 * @param orderNo void    返回类型
	 * @throws
	 * @Name:deleteUnsaveAndUnconfirm
	 * @Description 删除状态为导入失败、未导入、未保存的rfid数据
	 */
	public void deleteUnsaveAndUnconfirm(String orderNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			// Evaluated left to right as ((importStatus -1 OR 0) OR 1) AND orderNo, so rows at 2
			// or 3 are kept.
			mDeleteBuilder.setWhere(mDeleteBuilder.where().eq("importStatus", -1)
					.or().eq("importStatus", 0)
					.or().eq("importStatus", 1)
					.and().eq("orderNo", orderNo));
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteUnsaveAndUnconfirm(String orderNo)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteUnsaveAndUnconfirm(String orderNo, String shopNo) {
		try {
			DeleteBuilder<T, String> mDeleteBuilder = helper.deleteBuilder();
			Where<T, String> where = helper.queryBuilder().where();
			where.and(where.eq("importStatus", 1)
							.or().eq("importStatus", 0)
							.or().eq("importStatus", -1),
					where.eq("orderNo", orderNo)
							.and().eq("shopNo", shopNo));
			mDeleteBuilder.setWhere(where);
			mDeleteBuilder.delete();
			Log.e("RFID", "===deleteUnsaveAndUnconfirm(String orderNo,String shopNo)");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @return boolean    返回类型
	 * @throws
	 * @Name:hasImportUnsaveRfid
	 * @Description 是否存在导入成功且未保存的数据
	 */
	public boolean hasImportUnsaveRfid(String orderNo) {
		try {
			QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
			queryBuilder.setWhere(queryBuilder.where().eq("importStatus", 1)
					.and()
					.eq("orderNo", orderNo));
			// countOf issues a COUNT query without loading rows; false is returned both when none
			// match and when the query throws.
			if(queryBuilder.countOf()>0){
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @param orderNo
	 * @return void    返回类型
	 * @throws
	 * @Name:makeDtoToSave
	 * @Description 将未保存的数据标记为已保存
	 */
	public void makeDtoToSave(String orderNo) {
		try {
			UpdateBuilder<T, String> updateBuilder = helper.updateBuilder();
			// A single UPDATE changes every row of the order from importStatus 1 to 2; rows in
			// other states are untouched, and modifyTime is not changed.
			updateBuilder.updateColumnValue("importStatus", 2)
					.where().eq("importStatus", 1)
					.and().eq("orderNo", orderNo);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo
	 * @param epc     void    返回类型
	 * @Name:makeDtoToSave
	 */
	public void makeDtoToSave(String orderNo, String epc) {
		try {
			QueryBuilder<T,String> queryBuilder = helper.queryBuilder();
			Where<T,String> where = queryBuilder.where();
			where.eq("epc",epc);
			where.and();
			where.eq("orderNo",orderNo);
			// Only the first matching row is changed. It is set to 2 whatever its current status,
			// with modifyTime stamped now, and updateDto swallows any failure of the write.
			T dto = queryBuilder.queryForFirst();
			if(dto != null){
				long time =  System.currentTimeMillis();
				dto.setModifyTime(time);
				dto.setImportStatus(2);
				updateDto(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description: 将指定店铺、指定单据号的数据标记为已保存
	 */
	public void makeDtoToSave(String orderNo, String epc, String shopNo) {
		try {
			QueryBuilder<T,String> queryBuilder = helper.queryBuilder();
			Where<T,String> where = queryBuilder.where();
			where.eq("epc",epc).and().eq("orderNo",orderNo).and().eq("shopNo",shopNo);
			T dto = queryBuilder.queryForFirst();
			if(dto != null){
				long time =  System.currentTimeMillis();
				dto.setModifyTime(time);
				dto.setImportStatus(2);
				updateDto(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param orderNo void    返回类型
	 * @throws
	 * @Name:makeDtoToConfirm
	 * @Description 将未提交的数据标记为已提交
	 */
	public void makeDtoToConfirm(String orderNo) {
		List<T> list = null;
		try {
			// The query and all updates run with auto-commit off and are committed together at the
			// end.
			DbManager.setAutoCommit(helper, false);
			QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
			Where<T, String> where = queryBuilder.where();
			// Grouped as (importStatus 1 OR 2) AND orderNo.
			list = where.and(where.eq("importStatus", 1)
							.or().eq("importStatus", 2),
					where.eq("orderNo", orderNo)).query();
			// One timestamp is taken before the loop, so every confirmed row gets the same
			// modifyTime.
			long time = System.currentTimeMillis();
			for (T rfidInfoDto : list) {
				rfidInfoDto.setImportStatus(3);
				rfidInfoDto.setModifyTime(time);
				helper.update(rfidInfoDto);
			}
			DbManager.commit(helper, null);
		} catch (SQLException e) {
			// A failure in the query or in any update skips the commit and calls
			// DbManager.rollBack.
			DbManager.rollBack(helper, null);
			e.printStackTrace();
		}
	}

	/**
	 * Same as makeDtoToConfirm(orderNo), but limited to rows of one shop.
	 */
	public void makeDtoToConfirm(String orderNo, String shopNo) {
		List<T> list = null;
		try {
			DbManager.setAutoCommit(helper, false);
			QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
			Where<T, String> where = queryBuilder.where();
			list = where.and(where.eq("importStatus", 1)
							.or().eq("importStatus", 2),
					where.eq("orderNo", orderNo)
							.and().eq("shopNo", shopNo)).query();
			long time = System.currentTimeMillis();
			for (T rfidInfoDto : list) {
				rfidInfoDto.setImportStatus(3);
				rfidInfoDto.setModifyTime(time);
				helper.update(rfidInfoDto);
			}
			DbManager.commit(helper, null);
		} catch (SQLException e) {
			DbManager.rollBack(helper, null);
			e.printStackTrace();
		}
	}

	/**
	 * @return List<T>
	 * @Name:queryNeedUploadData
	 * @Description 查询需要上传的记录
	 */
	public List<T> queryNeedUploadData() {
		List<T> data = new ArrayList<T>();
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			Where<T, String> where = queryBuilder.where();
			// Selects rows from all orders with importStatus 3 AND uploadStatus 0, 2 or 3.
			data = where.and(where.eq("importStatus", 3),
					where.eq("uploadStatus", 0).or().eq("uploadStatus", 2).or().eq("uploadStatus", 3)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * @returnList<T>
	 * @Description: 查询需要上传的盘点记录
	 */
	public List<T> queryRecordNeedUploadData() {
		List<T> data = new ArrayList<T>();
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			Where<T, String> where = queryBuilder.where();
			// Uses the same filter as queryNeedUploadData().
			data = where.and(where.eq("importStatus", 3),
					where.eq("uploadStatus", 0).or().eq("uploadStatus", 2).or().eq("uploadStatus", 3)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * @param billNo
	 * @return List<T>
	 * @Name:queryRecordNeedUploadData
	 * @Description 查询需要上传的记录
	 */
	public List<T> queryRecordNeedUploadData(String billNo) {
		List<T> data = new ArrayList<T>();
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			Where<T, String> where = queryBuilder.where();
			// Grouped as (orderNo AND importStatus 3) AND (uploadStatus 0, 2 or 3).
			data = where.and(where.eq("orderNo", billNo).and().eq("importStatus", 3),
					where.eq("uploadStatus", 0).or().eq("uploadStatus", 2).or().eq("uploadStatus", 3)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}


	/**
	 * @param billNo
	 * @return long
	 * @Description: 查询需要上传的数据数量
	 */
	public long queryNeedUploadData(String billNo) {
		long data = 0;
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			Where<T, String> where = queryBuilder.where();
			// Unlike the list overloads, this counts rows with importStatus 2 for the bill and
			// uploadStatus 0, 2 or 3; it returns 0 on failure.
			data = where.and(where.eq("orderNo", billNo).and().eq("importStatus", 2),
					where.eq("uploadStatus", 0).or().eq("uploadStatus", 2).or().eq("uploadStatus", 3)).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * @param billNo
	 * @return long
	 * @Description: 查询了RFID的商品数量
	 */
	public long queryBillHaveRfidData(String billNo) {
		long count = 0;
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		Where<T, String> where = queryBuilder.where();
		try {
			where.eq("orderNo", billNo).and().eq("importStatus", 2);
			count = queryBuilder.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * @return long
	 * @Name:queryUnUploadDataTotal
	 * @Description 查询需要上传的数据总条数
	 */
	public long queryUnUploadDataTotal() {
		long data = 0;
		QueryBuilder<T, String> queryBuilder = helper.queryBuilder();
		try {
			Where<T, String> where = queryBuilder.where();
			// Counts rows from all orders with importStatus 2 and uploadStatus 0, 2 or 3.
			data = where.and(where.eq("importStatus", 2),
					where.eq("uploadStatus", 0).or().eq("uploadStatus", 2).or().eq("uploadStatus", 3)).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

}
