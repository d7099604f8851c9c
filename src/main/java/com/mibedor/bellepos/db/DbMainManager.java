/*
 * Access point for the goods master database. A lazily created singleton wraps DbMainHelper's
 * shared helper and caches one ORMLite Dao per goods table on first request. Static helpers switch
 * auto-commit, commit and roll back on a Dao's read-write connection, printing SQL errors instead
 * of throwing them. deleteAllData uses these helpers to empty the barcode, goods, SKU and sync
 * tables and clear the stored goods sync date as one unit of work.
 */
package com.mibedor.bellepos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class DbMainManager {

    private final String TAG = DbMainManager.class.getSimpleName();

    private OrmLiteSqliteOpenHelper helper;

    private static DbMainManager instance;

    /**
     * Dao caches filled on first use by the getters below. A field stays null if getDao failed,
     * and the next call retries.
     */
    private Dao mainGoodsDao;
    private Dao mainGoodsBarcodeDao;
    private Dao mainGoodsSkuDao;
    private Dao GoodSyncDao;
    private Dao goodVerDao;

    public static synchronized DbMainManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbMainManager(context);
        }
        return instance;
    }


    private DbMainManager(Context context) {
        helper = DbMainHelper.getHelper(context);
    }


    /**
     * Returns null when ORMLite cannot build the Dao, so every getter in this class can hand back
     * null.
     */
    public <T> Dao getDao(Class<T> clazz) {
        Dao dao = null;
        try {
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }


    /**
     * Errors are printed, not thrown, so callers cannot tell whether the auto-commit mode actually
     * changed.
     */
    public static void setAutoCommit(Dao dao, boolean auto) {
        try {
            dao.getConnectionSource().getReadWriteConnection().setAutoCommit(auto);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Catches IllegalStateException as well as SQLException. deleteAllData calls this with a null
     * savepoint.
     */
    public static void commit(Dao dao, Savepoint savepoint) {
        try {
            dao.getConnectionSource().getReadWriteConnection().commit(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void rollBack(Dao dao, Savepoint savepoint) {
        try {
            dao.getConnectionSource().getReadWriteConnection().rollback(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes every row of the named table through the raw SQLiteDatabase, bypassing the cached
     * Daos. tableName must be the real table name.
     */
    public void clearAll(String tableName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    public OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }

    public void release() {
        OpenHelperManager.releaseHelper();
    }


    /**
     * 按品牌删除商品(未实现,始终返回 false)
     *
     * @param deleteBrands
     */
    public boolean deleteByBrand(List<String> deleteBrands) {
        return false;
    }

    public Dao getMainGoodsDao() {
        if (mainGoodsDao == null) {
            mainGoodsDao = getDao(Goods.class);
        }
        return mainGoodsDao;
    }

    public Dao getMainGoodsSkuDao() {
        if (mainGoodsSkuDao == null) {
            mainGoodsSkuDao = getDao(GoodsSku.class);
        }
        return mainGoodsSkuDao;
    }

    public Dao getMainGoodsBarcodeDao() {
        if (mainGoodsBarcodeDao == null) {
            mainGoodsBarcodeDao = getDao(GoodsBarcode.class);
        }
        return mainGoodsBarcodeDao;

    }

    public Dao getGoodSyncDao() {
        if (GoodSyncDao == null) {
            GoodSyncDao = getDao(GoodSyncBean.class);
        }
        return GoodSyncDao;

    }

    /**
     * The only Dao getter with type parameters. Version rows are keyed by Integer.
     */
    public Dao<GoodDBVersionBean, Integer> getGoodVerDao() {
        if (goodVerDao == null) {
            goodVerDao = getDao(GoodDBVersionBean.class);
        }
        return goodVerDao;

    }

    /**
     * 删除商品主数据库所有数据
     */
    public void deleteAllData() {
        Logger.i( TAG, "清除商品主数据库所有数据");
        // All the Daos below come from the same helper and therefore share its connection source.
        // Turning auto-commit off on the goods Dao groups the deletes and the version update until
        // commit or rollback.
        setAutoCommit(getMainGoodsDao(), false);
        try {
            // deleteBuilder().delete() with no where clause removes every row of its table.
            getMainGoodsBarcodeDao().deleteBuilder().delete();
            getMainGoodsDao().deleteBuilder().delete();
            getMainGoodsSkuDao().deleteBuilder().delete();
            getGoodSyncDao().deleteBuilder().delete();

            // Only the first version row is touched. If no row exists, nothing is written for the
            // version table.
            GoodDBVersionBean ver = getGoodVerDao().queryBuilder().queryForFirst();
            if (ver != null) {
                ver.setSyncGoodsDate(null);
                getGoodVerDao().update(ver);
            }

            // Commit and rollback both target the goods Dao's connection with a null savepoint.
            commit(getMainGoodsDao(), null);
        } catch (SQLException e) {
            // Any SQL failure rolls back the whole batch. The error is logged, not rethrown, so
            // callers get no failure signal.
            rollBack(getMainGoodsDao(), null);
            Logger.e( TAG,"删除商品主数据库数据失败:" + e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
