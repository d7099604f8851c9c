/*
 * Keeps one SQLite helper for the "Store_Inventory" database and runs every query for three
 * tables. tb_taginfo holds scanned tags with inventory number, group, storage space, uid, sku,
 * brand and time. tb_emptytag holds only uid and inventoryNum. tb_pswkey holds keys with a numeric
 * pkDate and a method. Every method is synchronized on the single instance, fetches a writable
 * database into the shared field db, runs one statement and closes its cursors before returning.
 * Several readers merge the two tag tables into one list of InventoryInfo, in which empty-tag
 * entries carry only uid and inventoryNum.
 */
package com.zenbeno.rfid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbeno.rfid.javabean.InventoryInfo;
import com.zenbeno.rfid.javabean.PswkeyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class DatabaseAccess {

		/**
		 * Access a single instance of the class.
		 */
	private static DatabaseAccess  dbAccess;
	/**
	 * Overwritten by every method with the helper's current writable database; close() acts on
	 * whichever value was stored last.
	 */
	private SQLiteDatabase db;
	private MySqliteOpenHelper mSqliteOpenHelper;

    private DatabaseAccess(Context context) {
		   // Version 2 is passed to the helper, so opening a file with a lower stored version goes
		   // through the helper's upgrade path first.
		   mSqliteOpenHelper = new MySqliteOpenHelper(context, "Store_Inventory",null, 2);
    }

    /**
     * Only the first context is used; later contexts passed here are ignored once the instance
     * exists.
     */
    public static synchronized DatabaseAccess getInstance(Context context) {
       if (dbAccess == null) {
    	   dbAccess = new DatabaseAccess(context);
        }
        return dbAccess;
    }


 
    /**
     * Returns tb_taginfo rows first, then tb_emptytag rows. Empty-tag entries leave id, group,
     * storage, sku, brand and time at their defaults.
     */
    public synchronized List<InventoryInfo> EmptyTaggetAllInventoryInfoList(){
    	
    	List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
    	
    	db = mSqliteOpenHelper.getWritableDatabase();
    	// Reads columns by position, so tb_taginfo must keep the order id, inventoryNum, groupNum,
    	// storageSpace, uid, sku, brandCode, inventoryTime, the same order the inserts below use.
    	Cursor cursor = db.query("tb_taginfo", null, null, null, null, null, null);
    	if(cursor != null && cursor.getCount() > 0 ){
 		   while (cursor.moveToNext()) {   			   
 			   InventoryInfo inventoryInfo = new InventoryInfo();
 			   inventoryInfo.setId(cursor.getInt(0));
 			   inventoryInfo.setInventoryNum(cursor.getString(1));
 			   inventoryInfo.setGroupNum(cursor.getInt(2));
 			   inventoryInfo.setStorageSpace(cursor.getString(3));
 			   inventoryInfo.setUid(cursor.getString(4));
 			   inventoryInfo.setSku(cursor.getString(5));
 			   inventoryInfo.setBrandCode(cursor.getString(6));
 			   inventoryInfo.setInventoryTime(cursor.getString(7));
 			   list_inventoryInfo.add(inventoryInfo);
 		  	}				
 	    }
    	
    	//查询tb_emptytag 空标签表
    	Cursor cursor1 = db.query("tb_emptytag", null, null, null, null, null, null);
    	if(cursor1 != null && cursor1.getCount() > 0 ){
 		   while (cursor1.moveToNext()) {   			   
 			   InventoryInfo inventoryInfo = new InventoryInfo();
 			   inventoryInfo.setUid(cursor1.getString(cursor1.getColumnIndex("uid")));
 			   inventoryInfo.setInventoryNum(cursor1.getString(cursor1.getColumnIndex("inventoryNum")));
 			   list_inventoryInfo.add(inventoryInfo);
 		  	}				
 	    }
     		
    	// Both cursors are closed only after both loops have finished; an exception in between
    	// leaves them open.
    	if(cursor != null){
          cursor.close();
        }
        if(cursor1 != null){
            cursor1.close();
          }
    	
    	 return list_inventoryInfo;
    	
    }
    
    
    
    
    /**
     * Same merge as EmptyTaggetAllInventoryInfoList but with empty-tag rows first. Callers that
     * rely on list order must pick the right one.
     */
    public synchronized List<InventoryInfo> getAllInventoryInfoList(){
    	
    	List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	//查询 tb_emptytag
    	Cursor cursor1 = db.query("tb_emptytag", null, null, null, null, null, null);
    	if(cursor1 != null && cursor1.getCount() > 0 ){
    		   while (cursor1.moveToNext()) { 
    			   
    			   System.out.println("======InventoryInfo \t"+cursor1.getColumnIndex("uid"));
    			   InventoryInfo inventoryInfo = new InventoryInfo();
    			   // Empty-tag columns are looked up by name, so their position in tb_emptytag
    			   // does not matter.
    			   inventoryInfo.setInventoryNum((cursor1.getString(cursor1.getColumnIndex("inventoryNum"))));
    			   inventoryInfo.setUid(cursor1.getString(cursor1.getColumnIndex("uid")));
    			   list_inventoryInfo.add(inventoryInfo);
    		  	}				
    	 }
    	
    	
    	Cursor cursor = db.query("tb_taginfo", null, null, null, null, null, null);
    	if(cursor != null && cursor.getCount() > 0 ){
		   while (cursor.moveToNext()) {   			   
			   InventoryInfo inventoryInfo = new InventoryInfo();
			   inventoryInfo.setId(cursor.getInt(0));
			   inventoryInfo.setInventoryNum(cursor.getString(1));
			   inventoryInfo.setGroupNum(cursor.getInt(2));
			   inventoryInfo.setStorageSpace(cursor.getString(3));
			   inventoryInfo.setUid(cursor.getString(4));
			   inventoryInfo.setSku(cursor.getString(5));
			   inventoryInfo.setBrandCode(cursor.getString(6));
			   inventoryInfo.setInventoryTime(cursor.getString(7));
			   list_inventoryInfo.add(inventoryInfo);
		  	}			
		    
	 }
		
	
	if(cursor != null){
      cursor.close();
    }
    if(cursor1 != null){
        cursor1.close();
      }
	
    return list_inventoryInfo;
	
    }
    
    //查询空标签库存信息
    public synchronized List<InventoryInfo> EmptyTaggetAllInventoryInfo(){
    	// Only tb_emptytag; each entry has just inventoryNum and uid set.
    	List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	Cursor cursor = db.query("tb_emptytag", null, null, null, null, null, null);
    	if(cursor != null && cursor.getCount() > 0 ){
		   while (cursor.moveToNext()) {   			   
			   InventoryInfo inventoryInfo = new InventoryInfo();
			   inventoryInfo.setInventoryNum((cursor.getString(cursor.getColumnIndex("inventoryNum"))));
			   inventoryInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			   list_inventoryInfo.add(inventoryInfo);
		  	}				
	 }
		
	    if(cursor != null){
          cursor.close();
        }
        return list_inventoryInfo;
    
    }
    
    
    /*查询库存表中所有数据*/
    public synchronized List<InventoryInfo> getAllInventoryInfo(){
    	// Only tb_taginfo, in the table's natural order, with all eight fields read by position.
    	List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	Cursor cursor = db.query("tb_taginfo", null, null, null, null, null, null);
    	if(cursor != null && cursor.getCount() > 0 ){
		   while (cursor.moveToNext()) {   			   
			   InventoryInfo inventoryInfo = new InventoryInfo();
			   inventoryInfo.setId(cursor.getInt(0));
			   inventoryInfo.setInventoryNum(cursor.getString(1));
			   inventoryInfo.setGroupNum(cursor.getInt(2));
			   inventoryInfo.setStorageSpace(cursor.getString(3));
			   inventoryInfo.setUid(cursor.getString(4));
			   inventoryInfo.setSku(cursor.getString(5));
			   inventoryInfo.setBrandCode(cursor.getString(6));
			   inventoryInfo.setInventoryTime(cursor.getString(7));
			   list_inventoryInfo.add(inventoryInfo);
		  	}			
		    
	 }
		
	
	if(cursor != null){
       cursor.close();
    }
	
    return list_inventoryInfo;
	
    }
    
 
    
  //删除密码表中所有数据
    public synchronized int delAllFromPSW(){
    	db = mSqliteOpenHelper.getWritableDatabase();
    	// A null where clause deletes every row, and the returned value is the number of rows
    	// removed.
    	int num = db.delete("tb_pswkey", null, null);
    	return num;
    }
   
    /*添加密码到本地数据库中*/
    public synchronized long addPswkeyInfoToDB(PswkeyInfo keyinfo){
    	db = mSqliteOpenHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
        values.put("spswKey", keyinfo.getSpswKey());
        values.put("pkDate", keyinfo.getPkDate());
        values.put("method", keyinfo.getMethod());
        // Returns the new row id, or -1 if the insert fails.
        long num = db.insert("tb_pswkey", null, values);
        return num;
    }
    
 
   // 找出pkdate 最大值
	public synchronized  int  getMaxDate() {
		// max() always yields exactly one row, so the loop runs once and the value read replaces
		// the initial 0.
		int pkDate = 0  ;
		db = mSqliteOpenHelper.getWritableDatabase();
		 String sql = "select max(pkDate) from tb_pswkey";
		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				
				pkDate = cursor.getInt(0);
			}
		}
		
        if(cursor != null){
            cursor.close();
          }
		
		return pkDate;
	}
	
  // 根据pkdate 最大值查找出记录
	public synchronized  PswkeyInfo   getPswkeyInfo(int date_time) {
		
		// Selects the rows whose pkDate equals the table maximum through a subquery, independent
		// of the argument. If several rows share that date, the loop keeps the last one returned.
		// With no rows, the result is a new empty PswkeyInfo, not null.
		PswkeyInfo pswkeyInfo = new PswkeyInfo();
		db = mSqliteOpenHelper.getWritableDatabase();
		
		String sql = "select * from tb_pswkey where pkDate=(select max(pkDate) from tb_pswkey)";
	
		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor != null && cursor.getCount() >0) {
			while (cursor.moveToNext()) {
				pswkeyInfo.setId(cursor.getInt(0));
				pswkeyInfo.setSpswKey(cursor.getString(1));
				pswkeyInfo.setPkDate(cursor.getInt(2));
				pswkeyInfo.setMethod(cursor.getString(3));
			}

		}
		
		 if(cursor != null){
	            cursor.close();
	          }
		
		return pswkeyInfo;
	}
	
	// 关闭数据库
	public synchronized   void close() {
				
        // Closes the last database handed out and then the helper; any method called afterwards
        // asks the helper for a database again.
        if(db != null && db.isOpen()){
        	
        	db.close();
        }
      
        if(mSqliteOpenHelper!=null){
        	 mSqliteOpenHelper.close();
        }
      
	}


    /**
     * Rows come back in ascending _id order. Any exception is printed and the list filled so far
     * is returned, so the result is never null but may be partial.
     */
    public synchronized List<PswkeyInfo> getAllPswkeyInfo(){
    	List<PswkeyInfo> pswkeyInfos = null ;
    	try{
    	 pswkeyInfos = new ArrayList<PswkeyInfo>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	System.out.println("==========isOpen \t"+(db.isOpen()));
    	Cursor cursor = db.query("tb_pswkey", null, null, null, null, null,"_id asc");
    	if(cursor != null && cursor.getCount() > 0 ){
		   while (cursor.moveToNext()) {   			   
			   PswkeyInfo pswkeyInfo = new PswkeyInfo();
			   pswkeyInfo.setId(cursor.getInt(0));
			   pswkeyInfo.setSpswKey(cursor.getString(1));
			   pswkeyInfo.setPkDate(cursor.getInt(2));
			   pswkeyInfo.setMethod(cursor.getString(3));
			   pswkeyInfos.add(pswkeyInfo);
		  	}			
		    
	 }
		
	
		if(cursor != null){
          cursor.close();
        }
		
		
    }catch(Exception e){
    System.out.println("========getAllPswkeyInfo \t"+e.toString());	
    }
       return pswkeyInfos;
    }
	
    
   /************以下是数据库操作库存数据表的方法**********************/
    public synchronized void addInventoryInfoToDB2(InventoryInfo info){
    	db = mSqliteOpenHelper.getWritableDatabase();
    	 // "insert or ignore" skips a row that would break a constraint of tb_taginfo without
    	 // raising an error. addInventoryInfoToDB instead reports such a failure as -1.
    	 db.execSQL("insert or ignore into tb_taginfo(inventoryNum,groupNum,storageSpace,uid,sku,brandCode,inventoryTime) values(?,?,?,?,?,?,?);",
                 new Object[]{info.getInventoryNum(),info.getGroupNum(),info.getStorageSpace(),info.getUid(),info.getSku(),info.getBrandCode(),
                		 info.getInventoryTime()});
    }
    
   
    /**
     * tabname is placed into the query as given, so it must name a table with uid and inventoryNum
     * columns. The result is true as soon as one row matches both values, and false when none
     * match or any exception occurs; finally closes the cursor in every case.
     */
    public synchronized boolean  AllDataIsRepeat(String tabname,String uid,String inventoryNum){
    	Cursor cursor = null;
    	boolean is_Repeat =false;
    	try{
    		db = mSqliteOpenHelper.getWritableDatabase();
        	
        	cursor = db.query(tabname, new String[]{"uid ","inventoryNum"}, "uid=? and inventoryNum=?", new String[]{uid,inventoryNum}, null, null, null);
        	
        	   if(cursor != null && cursor.getCount() > 0 ){
        		while (cursor.moveToNext()) {
        			String cursor2 = cursor.getString(0);
        			System.out.println("======cursor \t"+cursor2);
        			 return true;	
               }   
        	   }else{
        		   return false;
        	   }
        }catch(Exception e){
        	return false; 	 
        }finally{
        	 if(cursor != null){
        		 cursor.close();
        	 }
        }        	
        return is_Repeat;

    }
    
    
    /**
     * Counts all rows in tb_emptytag regardless of inventory number; count(*) always returns one
     * row, so the result is 0 for an empty table.
     */
    public synchronized long isgetDataNum() {
		long dataNum = 0;

		db = mSqliteOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from tb_emptytag", null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dataNum = cursor.getLong(0);
		}

        if(cursor != null){
            cursor.close();
        }

		return dataNum;
	}
    /*空标签 插入空标签表*/
    public synchronized long EmptyTagaddInventoryInfoToDB(InventoryInfo info){
    	// Stores only inventoryNum and uid; returns the row id or -1 on failure.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	 ContentValues values = new ContentValues();
         values.put("inventoryNum", info.getInventoryNum());
         values.put("uid", info.getUid());
         long num = db.insert("tb_emptytag", null, values);
         return num;
    	
    }
    
    /*插入库存表*/
    public synchronized long addInventoryInfoToDB(InventoryInfo info){
    	// Plain insert into tb_taginfo; unlike addInventoryInfoToDB2, a failure is reported as -1.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	 ContentValues values = new ContentValues();
         values.put("inventoryNum", info.getInventoryNum());
         values.put("groupNum", info.getGroupNum());
         values.put("storageSpace", info.getStorageSpace());
         values.put("uid", info.getUid());
         values.put("sku", info.getSku());
         values.put("brandCode", info.getBrandCode());
         values.put("inventoryTime", info.getInventoryTime());
         long num = db.insert("tb_taginfo", null, values);
         return num;
    }
    
    /*通过盘点单号查询当前库存表中的某条库存数据*/
    public synchronized List<InventoryInfo> getInventoryInfoWithInventoryNum(String inventoryNum){
    	// Exact match on inventoryNum, with rows mapped the same positional way as
    	// getAllInventoryInfo.
    	List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	String sql = "select * from tb_taginfo where inventoryNum=?";
    	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});
    	if(cursor != null && cursor.getCount() > 0 ){
		   while (cursor.moveToNext()) {   			   
			   InventoryInfo inventoryInfo = new InventoryInfo();
			   inventoryInfo.setId(cursor.getInt(0));
			   inventoryInfo.setInventoryNum(cursor.getString(1));
			   inventoryInfo.setGroupNum(cursor.getInt(2));
			   inventoryInfo.setStorageSpace(cursor.getString(3));
			   inventoryInfo.setUid(cursor.getString(4));
			   inventoryInfo.setSku(cursor.getString(5));
			   inventoryInfo.setBrandCode(cursor.getString(6));
			   inventoryInfo.setInventoryTime(cursor.getString(7));
			   list_inventoryInfo.add(inventoryInfo);
		  	}				
	    }
		
        if(cursor != null){
            cursor.close();
          }
		
	    return list_inventoryInfo;
    	
    }
    
    /*获取当前库存数据表中关于sku的数据以及每个sku对应的扫描数量*/
    public synchronized Map<String,Integer> getSKUAndNum(){
    	// Groups tb_taginfo by sku, so rows with skus A, A and B give {A=2, B=1}. count(sku)
    	// ignores NULL, so rows without a sku appear under a null key with 0.
    	Map<String, Integer> map_sku = new HashMap<String,Integer>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	String  sql = "select sku, count(sku)  from tb_taginfo group by sku";
    	Cursor cursor = db.rawQuery(sql, null);
    	
    	if(cursor != null && cursor.getCount() > 0){
    		
 		   while (cursor.moveToNext()) {   			   
 			    
 			  String str_sku = cursor.getString(0);
 			  int num  = cursor.getInt(1);
 			  map_sku.put(str_sku, num);
 		  	}				
 	    }
    	
        if(cursor != null){
          cursor.close();
        }
		
		return map_sku;	
    }
    
 
    
    /*根据盘点单号获取sku以及每个sku对应的扫描数目*/
    public synchronized Map<String,Integer> getSKUAndNumWithInventoryNum(String inventoryNum){
    	Map<String, Integer> map_sku = new HashMap<String,Integer>();
    	db = mSqliteOpenHelper.getWritableDatabase();
    	// Uses LIKE rather than "=", so % and _ in inventoryNum act as wildcards and ASCII letters
    	// match without regard to case.
    	String  sql = "select sku, count(sku)  from tb_taginfo where inventoryNum like ? group by sku";
    	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});
    	
    	if(cursor != null && cursor.getCount() > 0){
    		
 		   while (cursor.moveToNext()) {   			   
 			    
 			  String str_sku = cursor.getString(0);
 			  int num  = cursor.getInt(1);
 			  map_sku.put(str_sku, num);
 		  	}				
 	    }
    	
        if(cursor != null){
          cursor.close();
        }
		
		return map_sku;	
    }

    /**
     * Total row count of tb_taginfo across all inventory numbers.
     */
    public synchronized long getDataNum() {
		long dataNum = 0;

		db = mSqliteOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from tb_taginfo", null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dataNum = cursor.getLong(0);
		}

        if(cursor != null){
            cursor.close();
        }

		return dataNum;
	}
    
    
    //获取指定盘点单号库存表中的数据数量
    public synchronized long getDataNumWithInventoryNum(String inventoryNum) {
		// Counts only tb_taginfo rows whose inventoryNum equals the argument exactly.
		long dataNum = 0;

		db = mSqliteOpenHelper.getWritableDatabase();
		String sql = "select count(*) from tb_taginfo where inventoryNum=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dataNum = cursor.getLong(0);
		}

        if(cursor != null){
            cursor.close();
        }

		return dataNum;
	}
    
    
  //获取指定盘点单号空标签表中的数据数量
    public synchronized long geEmptyTagtDataNumWithInventoryNum(String inventoryNum) {
		// Same count as getDataNumWithInventoryNum but over tb_emptytag.
		long dataNum = 0;

		db = mSqliteOpenHelper.getWritableDatabase();
		String sql = "select count(*) from tb_emptytag where inventoryNum=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			dataNum = cursor.getLong(0);
		}

        if(cursor != null){
            cursor.close();
        }

		return dataNum;
	}
    
    
  //删除  空标签表中数据
    public synchronized int  EmptyTagdelAllFromTAGINFO(){
    	// Clears every empty-tag row and returns how many were removed.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	int num = db.delete("tb_emptytag", null, null);
    	return num;
    }
  //删除库存表中所有数据
    public synchronized int  delAllFromTAGINFO(){
    	// Clears every tb_taginfo row; tb_emptytag is left untouched.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	int num = db.delete("tb_taginfo", null, null);
    	return num;
    }
    
    /*通过盘点单号删除库存表中数据*/
    public synchronized int delFromTAGINFOWithInventoryNum(String inventoryNum){
    	// Removes only tb_taginfo rows for this inventory number; call
    	// delFromEMPTYTAGINFOWithInventoryNum as well to drop its empty-tag rows.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	String where = "inventoryNum=?";
    	String []whereValues = {inventoryNum};
    	int num = db.delete("tb_taginfo", where, whereValues);
    	return num;
    	
    }
    
    /*通过盘点单号删除空标签表中数据*/
    public synchronized int delFromEMPTYTAGINFOWithInventoryNum(String inventoryNum){
    	// Returns the number of tb_emptytag rows deleted for the given inventory number, 0 if none
    	// matched.
    	db = mSqliteOpenHelper.getWritableDatabase();
    	String where = "inventoryNum=?";
    	String []whereValues = {inventoryNum};
    	int num = db.delete("tb_emptytag", where, whereValues);
    	return num;
    	
    }

}
