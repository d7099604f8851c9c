/*
 * Builds and rebuilds the three stock-taking tables used by DatabaseAccess: key records, tag
 * readings and empty-tag readings. SQLiteOpenHelper invokes onCreate on a new file and onUpgrade
 * once the file's stored version is below the constructor's version. The upgrade path drops every
 * table and calls CREATE, discarding all rows. DatabaseAccess reads tb_taginfo columns by
 * position, so the column order in both of its CREATE TABLE statements is part of the contract.
 */
package com.zenbeno.rfid.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Same database name, version and tables as com.zenbeno.rfid.db.MySqliteOpenHelper. Both open the same
 * file through DB_NAME, so a schema change has to be made in both.
 */
public class MySqliteOpenHelper extends SQLiteOpenHelper {
    // 数据库名字
    public static final String DB_NAME = "Store_Inventory";

    // 表名
    public static final String TB_PSWKEY = "tb_pswkey";
    public static final String TB_TAGINFO = "tb_taginfo";

    public static final String TB_EMPTYTAG = "tb_emptytag";

    // 数据库版本号
    public static final int DB_VERSION = 2;



    // 构造函数
    public MySqliteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // DatabaseAccess passes DB_NAME, no cursor factory and DB_VERSION, so a file with an older
        // version is upgraded on the first getWritableDatabase call.
        super(context, name, factory, version);
    }

    //创造表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        String sql_TB_PSWKEY = "CREATE TABLE IF NOT EXISTS " + TB_PSWKEY + "(" +
                "_id integer primary key autoincrement," +
                "spswKey varchar(100) not null," +
                "pkDate integer not null," +
                "method varchar(20) not null)";
        db.execSQL(sql_TB_PSWKEY);

        // This column order fixes the indexes DatabaseAccess uses: _id 0, inventoryNum 1, groupNum
        // 2, storageSpace 3, uid 4, sku 5, brandCode 6, inventoryTime 7.
        String sql_TB_TAGINFO = "CREATE TABLE IF NOT EXISTS " + TB_TAGINFO + "(" +
                "_id integer primary key autoincrement," +
                "inventoryNum varchar(60) not null," +
                "groupNum integer not null," +
                "storageSpace varchar(60) not null," +
                "uid varchar(60) not null," +
                "sku varchar(60) not null," +
                "brandCode varchar(60) not null," +
                "inventoryTime varchar(60) not null," +
                "unique(inventoryNum,uid))";
        db.execSQL(sql_TB_TAGINFO);

        // uid is unique only within one inventoryNum, so a plain insert of a repeated pair fails
        // while insert or ignore skips it.
        String sql_TB_EmptyTagINFO = "CREATE TABLE IF NOT EXISTS " + TB_EMPTYTAG + "(" +
                "_id integer primary key autoincrement," +
                "inventoryNum varchar(60) not null," +
                "uid varchar(60) not null," +
                "unique(inventoryNum,uid))";
        db.execSQL(sql_TB_EmptyTagINFO);
    }

    /**
     * The version arguments are ignored; every upgrade leaves the database with empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 升级数据库
        DROP(db);
        CREATE(db);
    }

    public void DROP(SQLiteDatabase db) {
        db.execSQL("DROP TABLE " + TB_PSWKEY);
        db.execSQL("DROP TABLE " + TB_TAGINFO);
        db.execSQL("DROP TABLE "+" IF EXISTS "+ TB_EMPTYTAG);
    }

    /**
     * Repeats onCreate's statements; a column change made only in onCreate would give upgraded and
     * freshly created files different tables.
     */
    public void CREATE(SQLiteDatabase db) {
        String sql_TB_PSWKEY = "CREATE TABLE IF NOT EXISTS " + TB_PSWKEY + "(" +
                "_id integer primary key autoincrement," +
                "spswKey varchar(100) not null," +
                "pkDate integer not null," +
                "method varchar(20) not null)";
        db.execSQL(sql_TB_PSWKEY);

        String sql_TB_TAGINFO = "CREATE TABLE IF NOT EXISTS " + TB_TAGINFO + "(" +
                "_id integer primary key autoincrement," +
                "inventoryNum varchar(60) not null," +
                "groupNum integer not null," +
                "storageSpace varchar(60) not null," +
                "uid varchar(60) not null," +
                "sku varchar(60) not null," +
                "brandCode varchar(60) not null," +
                "inventoryTime varchar(60) not null," +
                "unique(inventoryNum,uid))";
        db.execSQL(sql_TB_TAGINFO);
        String sql_TB_EmptyTagINFO = "CREATE TABLE IF NOT EXISTS " + TB_EMPTYTAG + "(" +
                "_id integer primary key autoincrement," +
                "inventoryNum varchar(60) not null," +
                "uid varchar(60) not null," +
                "unique(inventoryNum,uid))";
        db.execSQL(sql_TB_EmptyTagINFO);
    }
}
