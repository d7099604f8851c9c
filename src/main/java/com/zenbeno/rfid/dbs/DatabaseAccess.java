/*
 * Serves all reads and writes of the stock-taking database through one shared instance built
 * around the dbs helper. Every public instance method is synchronized on that instance and fetches
 * the writable database into the shared db field. It then runs one query, insert, delete or count
 * and returns mapped objects, a count or a tally. Rows of tb_taginfo and tb_emptytag become
 * InventoryInfo objects and rows of tb_pswkey become PswkeyInfo objects. close() shuts the
 * database and the helper, and any later method reopens the database through getWritableDatabase.
 */
package com.zenbeno.rfid.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbeno.rfid.javabeans.InventoryInfo;
import com.zenbeno.rfid.javabeans.PswkeyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单独单例对象，防止SQLiteOpenHelper多线程操作
 *
 */
public class DatabaseAccess{
    /**
     * Created once in the private constructor and reused by every method; its getWritableDatabase
     * opens the file on first use and creates or upgrades the tables at that moment.
     */
    private MySqliteOpenHelper mSqliteOpenHelper;
    /**
     * Overwritten by each method with the helper's writable database; close() acts on the last
     * value stored here.
     */
    private SQLiteDatabase db;
    /**
     * Set once by getInstance and never cleared, not even by close().
     */
    private static DatabaseAccess dbAccess;
    /**
     * Result holder for AllDataIsRepeat; reset to false at the start of each call.
     */
    boolean su;
    /**
     * Only getInstance calls this, so all callers share one helper for this database file.
     */
    private DatabaseAccess(Context context) {
        mSqliteOpenHelper = new MySqliteOpenHelper(context,
                MySqliteOpenHelper.DB_NAME, null, MySqliteOpenHelper.DB_VERSION);
    }


    /**
     * Static synchronized, so two threads calling for the first time at the same moment still
     * create one instance. The context from the first call is kept and a context passed later is
     * ignored: a second activity gets the helper built with the first one's context.
     */
    public static synchronized DatabaseAccess getInstance(Context context) {
        if (null == dbAccess) {
            dbAccess=new DatabaseAccess(context);
        }

        return dbAccess;
    }
    //查询所有的盘点信息及空标签信息
    public synchronized List<InventoryInfo> EmptyTaggetAllInventoryInfoList(){
        // Returns tb_taginfo rows followed by tb_emptytag rows in one list. Empty-tag entries
        // carry only uid and inventoryNum; id, groupNum, storageSpace, sku, brandCode and
        // inventoryTime keep whatever a fresh InventoryInfo holds.
        List<InventoryInfo>   list_inventoryInfo=new ArrayList<InventoryInfo>();
        db = mSqliteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(MySqliteOpenHelper.TB_TAGINFO, null, null, null,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                InventoryInfo inventoryInfo=new InventoryInfo();
                // Columns are read by position, which matches the CREATE TABLE order in the
                // helper: _id 0, inventoryNum 1, groupNum 2, storageSpace 3, uid 4, sku 5,
                // brandCode 6, inventoryTime 7. Reordering or inserting a column there shifts
                // every one of these reads.
                inventoryInfo.setId(cursor.getInt(0));
                //盘点编号
                inventoryInfo.setInventoryNum(cursor.getString(1));
                //盘点的分组
                inventoryInfo.setGroupNum(cursor.getInt(2));
                //仓储区域
                inventoryInfo.setStorageSpace(cursor.getString(3));
                //电子标签的UID
                inventoryInfo.setUid(cursor.getString(4));
                //sku
                inventoryInfo.setSku(cursor.getString(5));
                //品牌码
                inventoryInfo.setBrandCode(cursor.getString(6));
                //盘点时间
                inventoryInfo.setInventoryTime(cursor.getString(7));
                list_inventoryInfo.add(inventoryInfo);
            }
        }
        // The empty-tag table has a different column set, so its values are looked up by column
        // name rather than by position.
        Cursor emptycursor = db.query(MySqliteOpenHelper.TB_EMPTYTAG, null, null, null,
                null, null, null);
        if (emptycursor != null && emptycursor.getCount() > 0) {
            while (emptycursor.moveToNext()) {
                InventoryInfo inventoryInfo=new InventoryInfo();
                //电子标签的UID
                inventoryInfo.setUid(emptycursor.getString(emptycursor.getColumnIndex("uid")));
                //盘点编号
                inventoryInfo.setInventoryNum(emptycursor.getString(emptycursor.getColumnIndex("inventoryNum")));
                list_inventoryInfo.add(inventoryInfo);
            }
        }
        // Both cursors stay open until both loops finish and are closed here.
        if (cursor != null) {
            cursor.close();
        }
        if (emptycursor !=null){
            emptycursor.close();
        }

        return list_inventoryInfo;
    }
    //查询所有的盘点信息 多线程  加同步锁
    public  synchronized List<InventoryInfo> getAllInventoryInfoList(){
        // Same query and mapping as getAllInventoryInfo; yields an empty list when tb_taginfo has
        // no rows.
        List<InventoryInfo>   list_inventoryInfo=new ArrayList<InventoryInfo>();
        db = mSqliteOpenHelper.getWritableDatabase();
       Cursor cursor = db.query(MySqliteOpenHelper.TB_TAGINFO, null, null, null,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                InventoryInfo inventoryInfo=new InventoryInfo();
                inventoryInfo.setId(cursor.getInt(0));
                //盘点编号
                inventoryInfo.setInventoryNum(cursor.getString(1));
                //盘点的分组
                inventoryInfo.setGroupNum(cursor.getInt(2));
                //仓储区域
                inventoryInfo.setStorageSpace(cursor.getString(3));
                //电子标签的UID
                inventoryInfo.setUid(cursor.getString(4));
                //sku
                inventoryInfo.setSku(cursor.getString(5));
                //品牌码
                inventoryInfo.setBrandCode(cursor.getString(6));
                //盘点时间
                inventoryInfo.setInventoryTime(cursor.getString(7));
                list_inventoryInfo.add(inventoryInfo);
            }
        }
         if (cursor != null) {
            cursor.close();
        }

        return list_inventoryInfo;
    }
    //查找多个空标签的uid和盘点号
    public synchronized List<InventoryInfo> EmptyTaggetAllInventoryInfo(){
        // Reads tb_emptytag only; each entry has just inventoryNum and uid filled in.
        List<InventoryInfo>   list_inventoryInfo=new ArrayList<InventoryInfo>();
        db = mSqliteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(MySqliteOpenHelper.TB_EMPTYTAG, null, null, null,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                InventoryInfo inventoryInfo=new InventoryInfo();
                //盘点编号
                inventoryInfo.setInventoryNum(cursor.getString(cursor.getColumnIndex("inventoryNum")));
                //电子标签的UID
                inventoryInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                list_inventoryInfo.add(inventoryInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list_inventoryInfo;
    }

    //查询所有的盘点信息
    public  synchronized List<InventoryInfo> getAllInventoryInfo(){
        // Every tb_taginfo row, unfiltered and unsorted, mapped as in the methods above; an empty
        // table gives an empty list.
        List<InventoryInfo>   list_inventoryInfo=new ArrayList<InventoryInfo>();
        db = mSqliteOpenHelper.getWritableDatabase();
        Cursor cursor = db.query(MySqliteOpenHelper.TB_TAGINFO, null, null, null,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                InventoryInfo inventoryInfo=new InventoryInfo();
                inventoryInfo.setId(cursor.getInt(0));
                //盘点编号
                inventoryInfo.setInventoryNum(cursor.getString(1));
                //盘点的分组
                inventoryInfo.setGroupNum(cursor.getInt(2));
                //仓储区域
                inventoryInfo.setStorageSpace(cursor.getString(3));
                //电子标签的UID
                inventoryInfo.setUid(cursor.getString(4));
                //sku
                inventoryInfo.setSku(cursor.getString(5));
                //品牌码
                inventoryInfo.setBrandCode(cursor.getString(6));
                //盘点时间
                inventoryInfo.setInventoryTime(cursor.getString(7));
                list_inventoryInfo.add(inventoryInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list_inventoryInfo;
    }

    /**
     * 把密钥信息表中的数据清空
     */
    public synchronized int delAllFromPSW(){
        // A null where clause removes all rows of tb_pswkey; the other two tables are untouched.
        db = mSqliteOpenHelper.getWritableDatabase();
        int num = db.delete(MySqliteOpenHelper.TB_PSWKEY, null, null);
        return num;
    }
    /**
     * 把新来的密钥信息数据插入到密钥信息表
     */
    public synchronized long addPswkeyInfoToDB(PswkeyInfo pswkeyInfo) {
        // Appends a key record and replaces nothing, so older records stay until delAllFromPSW.
        // Returns the new row id, or -1 when the insert fails, as with a null value for one of the
        // not-null columns.
        db = mSqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("spswKey", pswkeyInfo.getSpswKey());
        values.put("pkDate", pswkeyInfo.getPkDate());
        values.put("method", pswkeyInfo.getMethod());
        long num = db.insert(MySqliteOpenHelper.TB_PSWKEY, null, values);
        return num;
    }
    /**
     * 从密钥信息表中取出最大的date值
     * @return
     */
    public synchronized int getMaxDate() {
        // max() over a table always yields exactly one row, so the loop body runs once and
        // date_time is read from that row; the starting 0 is returned only if the cursor is null
        // or empty.
        db = mSqliteOpenHelper.getWritableDatabase();
        String sql = "select max(pkDate) from " + MySqliteOpenHelper.TB_PSWKEY;
        Cursor cursor = db.rawQuery(sql, null);
        int date_time = 0;
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                date_time = cursor.getInt(0);
            }
        }
        if (cursor != null)
            cursor.close();
        return date_time;
    }
    /**
     * 从密钥信息表中取出date值最大的结果
     *
     * @param date_time
     *            未使用
     * @return
     */
    public synchronized PswkeyInfo getPswkeyInfo(int date_time) {
        // The subquery picks the largest pkDate and the outer query returns every row carrying it.
        // When several rows tie, the loop overwrites the same object, so the last row the cursor
        // yields wins. On an empty table the returned PswkeyInfo is never filled.
        db = mSqliteOpenHelper.getWritableDatabase();
        PswkeyInfo pswkeyInfo=new PswkeyInfo();
        String sql = "select * from " + MySqliteOpenHelper.TB_PSWKEY
                + " where pkDate=(select max(pkDate) from "
                + MySqliteOpenHelper.TB_PSWKEY + ")";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                //id =0
                pswkeyInfo.setId(cursor.getInt(0));
                pswkeyInfo.setSpswKey(cursor.getString(1));
                pswkeyInfo.setPkDate(cursor.getInt(2));
                pswkeyInfo.setMethod(cursor.getString(3));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return pswkeyInfo;
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        // Closes the handle first, then the helper; the singleton itself survives, and the next
        // method call reopens the database through getWritableDatabase.
        if (db != null && db.isOpen()) {
            db.close();
        }

        if (mSqliteOpenHelper != null) {
            mSqliteOpenHelper.close();
        }
    }
    /**
     * 查询库里面所有的密钥信息
     * @return
     */
    public synchronized List<PswkeyInfo> getAllPswkeyInfo() {
        // Key records come back in ascending _id, which is insertion order since _id is
        // autoincrement. Any exception is printed and swallowed, so the caller receives whatever
        // list was built so far, possibly empty, rather than an error.
        List<PswkeyInfo> list_pswkeyInfo = null;
        try {
            list_pswkeyInfo = new ArrayList<PswkeyInfo>();
            db = mSqliteOpenHelper.getWritableDatabase();

            System.out.println("==========isOpen \t"+db.isOpen());
            Cursor cursor = db.query(MySqliteOpenHelper.TB_PSWKEY, null, null,
                    null, null, null, "_id asc");
            if (cursor != null && cursor.getCount() > 0) {
                // cursor的记录指针向下移动一行
                while (cursor.moveToNext()) {
                    PswkeyInfo pswkeyInfo = new PswkeyInfo();
                    pswkeyInfo.setId(cursor.getInt(0));
                    pswkeyInfo.setSpswKey(cursor.getString(1));
                    pswkeyInfo.setPkDate(cursor.getInt(2));
                    pswkeyInfo.setMethod(cursor.getString(3));
                    list_pswkeyInfo.add(pswkeyInfo);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch (Exception e){
            System.out.println("========getAllPswkeyInfo \t"+e.toString());
        }

        return list_pswkeyInfo;
    }
    /**
     * 把数据插入到盘库数据表中，已存在的记录忽略
     * @param inventoryInfo
     */

    public synchronized void addInventoryInfoToDB2(InventoryInfo inventoryInfo) {
        // insert or ignore: if a row with the same inventoryNum and uid already exists, this
        // statement is skipped without error and the stored row stays unchanged, so a repeated
        // scan of one tag leaves one row. The caller gets no row id or flag telling which case
        // happened.
        db = mSqliteOpenHelper.getWritableDatabase();
        String sql = "insert or ignore into "+MySqliteOpenHelper.TB_TAGINFO +
                "(inventoryNum,groupNum,storageSpace,uid,sku,brandCode,inventoryTime) " +
                "values(?,?,?,?,?,?,?);";
        // Bind order must follow the column list above: inventoryNum, groupNum, storageSpace, uid,
        // sku, brandCode, inventoryTime.
        Object bindArgs[] = new Object[] { inventoryInfo.getInventoryNum(),
                inventoryInfo.getGroupNum(), inventoryInfo.getStorageSpace(),
                inventoryInfo.getUid(), inventoryInfo.getSku(),
                inventoryInfo.getBrandCode(), inventoryInfo.getInventoryTime()};
        db.execSQL(sql, bindArgs);

    }


    /*
     *  盘编号点数据是否存在
     * @return
     *
     */
    public  synchronized boolean AllDataIsRepeat(String tableName,String uid ,String inventoryNum) {
        // Checks for a row with this exact uid and inventoryNum in tableName, which goes into the
        // query unquoted and must be tb_taginfo or tb_emptytag, the tables holding both columns.
        // Returns true on the first match, and false when there is none or when any exception is
        // thrown, since the catch is empty. Example: with uid A1 stored under inventoryNum 7, the
        // call (A1, 8) gives false.
        su = false;
        Cursor cursor = null;
        try {
            db = mSqliteOpenHelper.getWritableDatabase();
            cursor = db.query(tableName, new String[]{"uid ","inventoryNum"}, "uid=? and inventoryNum=?",
                    new String[] { uid,inventoryNum }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                uid =cursor.getString(0);
                su = true;
            } else {
                su = false;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return su;
    }
    //查询空标签表中数据条数
    public synchronized long isgetDataNum() {
        // count(*) always yields one row, so moveToFirst lands on it; the result is the size of
        // tb_emptytag across all inventory numbers.
        db = mSqliteOpenHelper.getWritableDatabase();
        long num_DataResult = 0;
        String sql ="select count(*) from " + MySqliteOpenHelper.TB_EMPTYTAG;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            // 游标指向 待读取的 1st 条数据
            cursor.moveToFirst();
            // 获取该行数据中的指定位置的单个数据
            num_DataResult = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return num_DataResult;
    }

    /**
     * Plain insert into tb_emptytag: a repeated inventoryNum/uid pair violates the unique
     * constraint, so nothing is stored and -1 is returned. AllDataIsRepeat with TB_EMPTYTAG tells
     * in advance whether the pair exists.
     */
    public synchronized long EmptyTagaddInventoryInfoToDB(InventoryInfo inventoryInfo) {
        db = mSqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        //盘点编号
        values.put("inventoryNum", inventoryInfo.getInventoryNum());
        //电子标签的UID
        values.put("uid", inventoryInfo.getUid());
        long num = db.insert(MySqliteOpenHelper.TB_EMPTYTAG, null, values);
        return num;
    }
    /**
     * 把数据插入到盘库数据表中
     * @param inventoryInfo
     */
    public synchronized long addInventoryInfoToDB(InventoryInfo inventoryInfo) {
        // Unlike addInventoryInfoToDB2, a duplicate inventoryNum/uid pair here makes insert fail
        // and return -1 instead of being skipped silently; on success the new _id comes back.
        db = mSqliteOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        //盘点编号
        values.put("inventoryNum", inventoryInfo.getInventoryNum());
        //盘点的分组
        values.put("groupNum", inventoryInfo.getGroupNum());
        //仓储区域
        values.put("storageSpace", inventoryInfo.getStorageSpace());
        //电子标签的UID
        values.put("uid", inventoryInfo.getUid());
        //sku
        values.put("sku", inventoryInfo.getSku());
        //品牌码
        values.put("brandCode", inventoryInfo.getBrandCode());
        //盘点时间
        values.put("inventoryTime", inventoryInfo.getInventoryTime());
        long num = db.insert(MySqliteOpenHelper.TB_TAGINFO, null, values);
        return num;
    }

    /**
     * 通过盘点编号来查询记录
     * @param InventoryNum
     * @return
     */
    public synchronized List<InventoryInfo> getInventoryInfoWithInventoryNum(String InventoryNum) {
        // Exact match on inventoryNum. String.valueOf turns a null argument into the text null, so
        // null matches only rows stored with that literal.
        List<InventoryInfo> list_inventoryInfo = new ArrayList<InventoryInfo>();
        db = mSqliteOpenHelper.getWritableDatabase();
        String sql = "select * from " + MySqliteOpenHelper.TB_TAGINFO
                + " where inventoryNum=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(InventoryNum)});
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                InventoryInfo inventoryInfo = new InventoryInfo();
                inventoryInfo.setId(cursor.getInt(0));
                //盘点编号
                inventoryInfo.setInventoryNum(cursor.getString(1));
                //盘点的分组
                inventoryInfo.setGroupNum(cursor.getInt(2));
                //仓储区域
                inventoryInfo.setStorageSpace(cursor.getString(3));
                //电子标签的UID
                inventoryInfo.setUid(cursor.getString(4));
                //sku
                inventoryInfo.setSku(cursor.getString(5));
                //品牌码
                inventoryInfo.setBrandCode(cursor.getString(6));
                //盘点时间
                inventoryInfo.setInventoryTime(cursor.getString(7));

                list_inventoryInfo.add(inventoryInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return list_inventoryInfo;
    }

    /**
     * Tallies tb_taginfo rows per sku over every inventory number. Example: skus A, A, B give
     * {A=2, B=1}; an empty table gives an empty map.
     */
    public synchronized Map<String,Integer> getSKUAndNum(){
        Map<String ,Integer> map_sku=new HashMap<String,Integer>();
        db = mSqliteOpenHelper.getWritableDatabase();
        String sql = "select sku, count(sku) " +" from " + MySqliteOpenHelper.TB_TAGINFO+" group by sku";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
               String str_sku=cursor.getString(0);
                int num=cursor.getInt(1);
                map_sku.put(str_sku,num);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return map_sku;
    }

    //模糊查询同一个sku对应的总数量
    public synchronized Map<String,Integer> getSKUAndNumWithInventoryNum(String inventoryNum){
        // LIKE treats the argument as a pattern, so wildcards must come from the caller: INV1%
        // groups the rows of INV1, INV10 and so on. A string without % or _ matches only that
        // number, with ASCII letters compared case-insensitively.
        Map<String ,Integer> map_sku=new HashMap<String,Integer>();
        db = mSqliteOpenHelper.getWritableDatabase();
        String sql = "select sku, count(sku) " +" from " +
                MySqliteOpenHelper.TB_TAGINFO+" where inventoryNum like ?"+" group by sku";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});
        if (cursor != null && cursor.getCount() > 0) {
            // cursor的记录指针向下移动一行
            while (cursor.moveToNext()) {
                String str_sku=cursor.getString(0);
                int num=cursor.getInt(1);
                map_sku.put(str_sku,num);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return map_sku;
    }
    /**
     * 查询库里面所有的盘点信息数据条数
     *
     * @return
     */
    public synchronized long getDataNum() {
        // Row count of tb_taginfo across all inventory numbers; count(*) always returns one row.
        db = mSqliteOpenHelper.getWritableDatabase();
        long num_DataResult = 0;
        String sql ="select count(*) from " + MySqliteOpenHelper.TB_TAGINFO;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            // 游标指向 待读取的 1st 条数据
            cursor.moveToFirst();
            // 获取该行数据中的指定位置的单个数据
            num_DataResult = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return num_DataResult;
    }
    /**
     * 查询库里面所有的盘点信息数据条数
     * 指定盘库编号
     * @param inventoryNum
     * @return
     */
    public synchronized long getDataNumWithInventoryNum(String inventoryNum) {
        // Same count restricted to one exact inventoryNum; an unknown number gives 0.
        db = mSqliteOpenHelper.getWritableDatabase();
        long num_DataResult = 0;
        String sql ="select count(*) from " + MySqliteOpenHelper.TB_TAGINFO+" where inventoryNum=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});
        if (cursor != null && cursor.getCount() > 0) {
            // 游标指向 待读取的 1st 条数据
            cursor.moveToFirst();
            // 获取该行数据中的指定位置的单个数据
            num_DataResult = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return num_DataResult;
    }
    /**
     * 查询库里面所有的空标签盘点信息数据条数
     * 指定盘库编号
     * @param inventoryNum
     * @return
     */
    public synchronized long geEmptyTagtDataNumWithInventoryNum(String inventoryNum) {
        // Counterpart of getDataNumWithInventoryNum for tb_emptytag.
        db = mSqliteOpenHelper.getWritableDatabase();
        long num_DataResult = 0;
        String sql ="select count(*) from " + MySqliteOpenHelper.TB_EMPTYTAG+" where inventoryNum=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(inventoryNum)});
        if (cursor != null && cursor.getCount() > 0) {
            // 游标指向 待读取的 1st 条数据
            cursor.moveToFirst();
            // 获取该行数据中的指定位置的单个数据
            num_DataResult = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return num_DataResult;
    }

    /**
     * 清空空标签信息表中的数据
     * @return
     */
    public synchronized int EmptyTagdelAllFromTAGINFO(){
        // Empties tb_emptytag; tb_taginfo rows are kept.
        db = mSqliteOpenHelper.getWritableDatabase();
        int num = db.delete(MySqliteOpenHelper.TB_EMPTYTAG, null, null);
        return num;
    }
    /**
     * 清空标签信息表中的数据
     * @return
     */
    public synchronized int delAllFromTAGINFO(){
        // Empties tb_taginfo for all inventory numbers; empty-tag rows stay in place and are
        // removed by EmptyTagdelAllFromTAGINFO.
        db = mSqliteOpenHelper.getWritableDatabase();
        int num = db.delete(MySqliteOpenHelper.TB_TAGINFO, null, null);
        return num;
    }

    /**
     *通过盘点编号来删除记录
     */
    public synchronized int delFromTAGINFOWithInventoryNum(String inventoryNum){
        // Deletes only the tag readings of one exact inventoryNum; the matching empty-tag rows are
        // removed separately by delFromEMPTYTAGINFOWithInventoryNum. Returns the number of rows
        // removed, 0 when the number is unknown.
        db = mSqliteOpenHelper.getWritableDatabase();
        String[] params = new String[]{inventoryNum};
        int num = db.delete(MySqliteOpenHelper.TB_TAGINFO, "inventoryNum=?", params);
        return num;
    }


    /**
     *通过盘点编号来删除空标签记录
     */
    public synchronized int delFromEMPTYTAGINFOWithInventoryNum(String inventoryNum){
        // Same exact-match delete on tb_emptytag; tb_taginfo is untouched.
        db = mSqliteOpenHelper.getWritableDatabase();
        String[] params = new String[]{inventoryNum};
        int num = db.delete(MySqliteOpenHelper.TB_EMPTYTAG, "inventoryNum=?", params);
        return num;
    }
}
