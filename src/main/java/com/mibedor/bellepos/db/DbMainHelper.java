/*
 * Opens the goods master SQLite database through ORMLite, passing an external-storage .belle
 * directory into CustomPathDatabaseContext as the helper's context and BellePosMain.db as the file
 * name. getHelper hands out one process-wide instance. onOpen enables foreign keys and, from
 * Android 9, disables write-ahead logging before ORMLite's own open logic runs. onCreate builds
 * the goods, barcode, SKU, sync and version tables at schema version 1.
 */
package com.mibedor.bellepos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;

import java.sql.SQLException;

class DbMainHelper extends OrmLiteSqliteOpenHelper {

    private Context mContext;

    private static final int DATABASE_VERSION = 1;

    private static DbMainHelper instance;

    /**
     * 数据库部署路径
     */
    public static final String DB_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ".belle";

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "BellePosMain.db";

    private static String getDirPath() {
        return  DB_DIR;
    }

    /**
     * Swaps in the application context before first construction, so the singleton never holds on
     * to an Activity.
     */
    public synchronized static DbMainHelper getHelper(Context context) {
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (DbMainHelper.class) {
                if (instance == null)
                    instance = new DbMainHelper(context);
            }
        }

        return instance;
    }

    public DbMainHelper(Context context) {
        // Both constructors open DB_NAME at DATABASE_VERSION under the external directory.
        super(new CustomPathDatabaseContext(context.getApplicationContext(), getDirPath()), DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public DbMainHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(new CustomPathDatabaseContext(context.getApplicationContext(), getDirPath()), DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite keeps foreign-key enforcement off per connection, so it has to be switched on
        // each time the database is opened.
        db.execSQL("PRAGMA foreign_keys=ON");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 the platform may open databases in write-ahead-log mode by default.
            // This keeps the rollback-journal mode instead.
            db.disableWriteAheadLogging();
        }
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionsource) {
        createTables(db, connectionsource);
    }

    /**
     * All five tables are created inside one try. If one fails, the later ones are skipped and the
     * error is only logged, so onCreate returns normally.
     */
    private void createTables(SQLiteDatabase db, ConnectionSource connectionsource) {
        try {

            //创建商品数据库
            TableUtils.createTable(connectionsource, Goods.class);
            TableUtils.createTable(connectionsource, GoodsBarcode.class);
            TableUtils.createTable(connectionsource, GoodsSku.class);
            //商品主数据库信息表
            TableUtils.createTable(connectionsource, GoodSyncBean.class);
            TableUtils.createTable(connectionsource, GoodDBVersionBean.class);

        } catch (SQLException e) {
            Logger.i("DbMainHelper", "创建数据库失败");
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionsource, int oldVersion, int newVersion) {
        Logger.e("DbMainHelper", "onUpgrade:oldversion=" + oldVersion + ";newversion=" + newVersion);

        // Steps once per version from oldVersion up to newVersion minus one. An upgrade from 1 to
        // 3 visits version 1 and then 2, so a migration from v to v+1 goes under case v.
        for (int version = oldVersion; version < newVersion; version++) {
            switch (version) {
            }
        }
    }

}
