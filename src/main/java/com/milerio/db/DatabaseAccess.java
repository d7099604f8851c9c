/*
 * Reaches one SQLite database through MySqliteOpenHelper to store, list and clear LocationInfo
 * rows in the tb_location table. getInstance keeps a single shared instance built from the first
 * Context passed in. Each data method opens a writable database, does its work and closes it
 * again, so no connection stays open between calls.
 */
package com.milerio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.milerio.classes.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {
	 private static DatabaseAccess dbAccess;  
	 private SQLiteDatabase db;  
	 private MySqliteOpenHelper mSqliteOpenHelper;  
	 
	 private DatabaseAccess(Context context) {
			mSqliteOpenHelper = new MySqliteOpenHelper(context, "db_staccato", null, 1); 
		}
	 /**
	  * Once the instance exists, later calls ignore their context argument.
	  */
	 public static DatabaseAccess getInstance(Context context) {  
	        if (dbAccess == null) {  
	           dbAccess = new DatabaseAccess(context);  
	        }  
	        return dbAccess;  
	    }  
	 public void close(){
		 if (db!=null&&db.isOpen()) {
			 db.close();
		 }
		 if (mSqliteOpenHelper!=null) {
			 mSqliteOpenHelper.close();
		 }
	 }
	 
	 //删除表中所有的数据
	 public void delAll(){
		 db=mSqliteOpenHelper.getWritableDatabase();
		 // A null selection with null arguments deletes every row of tb_location.
		 db.delete("tb_location", null, null);
		 db.close();
	 }
	 
	 //添加位置信息到数据库
	 public boolean addLocationInfoToDB(LocationInfo locationInfo){
		 db=mSqliteOpenHelper.getWritableDatabase();
		 ContentValues values=new ContentValues();
		 values.put("str_androidId",locationInfo.getStr_androidId());
		 values.put("str_location",locationInfo.getStr_location());
		 values.put("latitude",locationInfo.getLatitude());
		 values.put("longitude",locationInfo.getLongitude());
		 long row=db.insert("tb_location", null, values);
		db.close();
		 // insert returns -1 when the row could not be written, which becomes false; otherwise the
		 // new row id is logged.
		 if(row==-1){
			 return false;
		 }else{
			 Log.v("addLocationInfoToDB", "row:"+row);
			 return true;
		 } 
	 }
	 //取出最后添加的位置信息
	 public LocationInfo getLastLocationInfo(){
		 LocationInfo locationInfo=new LocationInfo();
		 db=mSqliteOpenHelper.getWritableDatabase();
		 String sql="select * from tb_location";
		 Cursor cursor=db.rawQuery(sql,null);
		 // On an empty table moveToLast fails and the new LocationInfo comes back with no fields
		 // set. Columns are read by position 0 to 4, so the reads depend on the table's column
		 // order.
		 if(cursor.moveToLast()){
			locationInfo.setId(cursor.getInt(0));
			locationInfo.setStr_androidId(cursor.getString(1));
			locationInfo.setStr_location(cursor.getString(2));
			locationInfo.setLatitude(cursor.getString(3));
			locationInfo.setLongitude(cursor.getString(4));
		 }
		 cursor.close();
		 db.close();
		 return locationInfo;
	 }
	 //取出所有的位置信息
	 public List<LocationInfo> getAllLocationInfo(){
		 List<LocationInfo> list_location=new ArrayList<LocationInfo>();
		db=mSqliteOpenHelper.getWritableDatabase();
		 // Rows are sorted by _id ascending; an empty table yields an empty list, not null.
		 Cursor cursor = db.query("tb_location", null, null ,null, null, null, "_id asc");
		 while (cursor.moveToNext()) {
			 LocationInfo locationInfo=new LocationInfo();
			 locationInfo.setId(cursor.getInt(0));
			 locationInfo.setStr_androidId(cursor.getString(1));
			 locationInfo.setStr_location(cursor.getString(2));
			 locationInfo.setLatitude(cursor.getString(3));
			 locationInfo.setLongitude(cursor.getString(4));
			 list_location.add(locationInfo);
		}
		cursor.close();
		db.close();
		return list_location;
	 }
}
