/*
 * Builds and versions the app's ORMLite-backed SQLite database, whose file sits in a hidden folder
 * on external storage instead of the app's default database folder. The Android open-helper calls
 * onCreate when the file has no version yet, onUpgrade when its stored version is below
 * DATABASE_VERSION, and onOpen on every open after either of those. onCreate builds every table
 * directly from the entity classes. onUpgrade replays one step per old version: it creates tables
 * through TableUtils, adds columns with raw ALTER TABLE statements, and in some steps resets sync
 * timestamps in sync_date. Any schema change therefore has to reach both onCreate and a new
 * onUpgrade case.
 */
package com.mibedor.bellepos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.FileInfoDto;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.LocalBarcode;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillAsnDetail;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.bean.inventory.InventoryRfidInfoDto;
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.Colors;
import com.mibedor.bellepos.bean.maindata.OrderUnit;
import com.mibedor.bellepos.bean.maindata.ReturnReason;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.ShopLocation;
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.bean.maindata.StoreBrand;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtYdDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDetailDto;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDto;
import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturn;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.bean.sales.OcOrderCustomerAddressDto;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.bean.sales.ReduceReasonDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryDisposeStatusBean;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.ExpressBean;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;

import java.io.File;
import java.sql.SQLException;

/**
 * Extends ORMLite's Android helper, whose inherited connectionSource field and getDao lookups are
 * what the table-creation and SyncDate steps below work through.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    /**
     * BellePos数据库名字
     */
    public static final String DB_NAME = "BellePos.db";
    /**
     * 当前数据库的版本
     */
    private static final int DATABASE_VERSION = 57;

    /**
     * Absolute folder path computed once, at class load, from the external storage root. The
     * leading dot follows the Unix convention for hidden names.
     */
    public static final String DB_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.belle";

    private static final String TAG = "DbHelper";

    /**
     * Kept only for the upgrade steps, which need it to read the shop number from preferences and
     * to reach DbManager. onCreate and onOpen never read it.
     */
    private Context mContext;

    /**
     * The name, factory and version arguments are not passed on. The path is always DB_DIR plus
     * DB_NAME, no cursor factory is given and DATABASE_VERSION is used, so this builds the same
     * helper as the one-argument constructor.
     */
    public DbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                    int databaseVersion) {
        // getDirPath has to be static because it runs inside the super call, before the object
        // exists. With DB_DIR at, say, /storage/emulated/0/.belle, the name passed up is
        // /storage/emulated/0/.belle/BellePos.db, and a full path like that puts the file there
        // rather than in the app's databases folder.
        super(context, getDirPath() + File.separator + DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Usual entry point. The version passed up is compared with the one stored in the file to
     * choose between onCreate, onUpgrade or neither on the first open.
     */
    public DbHelper(Context context) {
        super(context, getDirPath() + File.separator + DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * 获取文件路径
     */
    private static String getDirPath() {
        return DB_DIR;
    }

    /**
     * The open-helper calls this after onCreate or onUpgrade have finished, on every open of the
     * file.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLite leaves foreign-key enforcement off on each new connection, so it is switched on
        // again at every open. Because onCreate and onUpgrade run before this, table creation and
        // all ALTER steps run with enforcement still off.
        db.execSQL("PRAGMA foreign_keys=ON");
        super.onOpen(db);
    }//外键约束

    /**
     * Runs only for a database with no version yet, and onUpgrade is then skipped entirely. So
     * this list must hold every table the upgrade steps ever create, and each entity class must
     * already carry every column the ALTER steps add, since none of those ALTERs run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // createTable issues a plain CREATE TABLE, not CREATE TABLE IF NOT EXISTS, so each
            // call throws if its table is already present.
            TableUtils.createTable(connectionSource, SyncDate.class);
            TableUtils.createTable(connectionSource, Colors.class);
            TableUtils.createTable(connectionSource, OrderUnit.class);
            TableUtils.createTable(connectionSource, Store.class);
            TableUtils.createTable(connectionSource, StoreBrand.class);
            TableUtils.createTable(connectionSource, Shop.class);
            TableUtils.createTable(connectionSource, ShopBrand.class);
            TableUtils.createTable(connectionSource, ReturnReason.class);
            TableUtils.createTable(connectionSource, StoreBrandOrder.class);
            TableUtils.createTable(connectionSource, MenuModule.class);
            TableUtils.createTable(connectionSource, ShopAssistant.class);
            TableUtils.createTable(connectionSource, BillDeliveryWaitList.class);
            TableUtils.createTable(connectionSource, BillCheckstkDto.class);
            TableUtils.createTable(connectionSource, BillCheckstkDtlDto.class);
            TableUtils.createTable(connectionSource, MobilePosUser.class);
            TableUtils.createTable(connectionSource, TransferBean.class);
            TableUtils.createTable(connectionSource, BillDeliveryDtl.class);
            TableUtils.createTable(connectionSource, TransferDetailDtl.class);
            TableUtils.createTable(connectionSource, TakeDeliveryDisposeStatusBean.class);
            TableUtils.createTable(connectionSource, BillDeliveryReturn.class);
            TableUtils.createTable(connectionSource, BillDeliveryReturnDtl.class);
            TableUtils.createTable(connectionSource, NotifyBean.class);
            TableUtils.createTable(connectionSource, BillTransferNtDtlDto.class);
            TableUtils.createTable(connectionSource, NotifyDeliveryDto.class);
            TableUtils.createTable(connectionSource, NotifyDeliveryDetailDto.class);
            TableUtils.createTable(connectionSource, BillHandOverParamsDto.class);
            TableUtils.createTable(connectionSource, BillHandOverDtlParamsDto.class);
            TableUtils.createTable(connectionSource, AuthorityDriver.class);
            // On upgrade paths this table comes from step 1, the oldest step in onUpgrade.
            TableUtils.createTable(connectionSource, InventoryRecordDto.class);
            TableUtils.createTable(connectionSource, NetErrorMsgBean.class);
            TableUtils.createTable(connectionSource, InventoryPriceDto.class);
            TableUtils.createTable(connectionSource, OcOrderCustomerAddressDto.class);
            TableUtils.createTable(connectionSource, OcOrderDtlDto.class);
            TableUtils.createTable(connectionSource, OcOrderMainDto.class);
            TableUtils.createTable(connectionSource, OcOrderPaywayDto.class);
            TableUtils.createTable(connectionSource, ProMainDto.class);
            TableUtils.createTable(connectionSource, SalePayWayDto.class);
            TableUtils.createTable(connectionSource, SaleWildcardDto.class);
            TableUtils.createTable(connectionSource, ReduceReasonDto.class);
            TableUtils.createTable(connectionSource, SalePrintDto.class);
            TableUtils.createTable(connectionSource, BillTransferNtYdDto.class);
            TableUtils.createTable(connectionSource, BillTransferNtBarDtlDto.class);
            // Step 27 creates this table for databases that predate it.
            TableUtils.createTable(connectionSource, LocalBarcode.class);
            TableUtils.createTable(connectionSource, ExpressBean.class);
            TableUtils.createTable(connectionSource, BillReturnListBean.class);
            TableUtils.createTable(connectionSource, ShipperInfo.class);//发货单位信息
            TableUtils.createTable(connectionSource, FileInfoDto.class);
            TableUtils.createTable(connectionSource, TakeDeliveryRfidInfoDto.class);
            TableUtils.createTable(connectionSource, TransferRfidInfoDto.class);
            TableUtils.createTable(connectionSource, NotifyRfidInfoDto.class);
            TableUtils.createTable(connectionSource, InventoryRfidInfoDto.class);
            TableUtils.createTable(connectionSource, ReturnGoodsRfidInfoDto.class);
            TableUtils.createTable(connectionSource, BillAsn.class);
            TableUtils.createTable(connectionSource, BillAsnDetail.class);
            TableUtils.createTable(connectionSource, BillReceipt.class);
            TableUtils.createTable(connectionSource, BillReceiptDetail.class);
            TableUtils.createTable(connectionSource, BuyoutItemSetDto.class);
            TableUtils.createTable(connectionSource, SupplyGoodsDto.class);
            TableUtils.createTable(connectionSource, SupplyGoodsDetailDto.class);
            TableUtils.createTable(connectionSource, ChangeSaleTypeBillBean.class);
            TableUtils.createTable(connectionSource, ChangeSaleTypeDetailBean.class);
            TableUtils.createTable(connectionSource, ShopLocation.class);
            // Step 52 creates these same two tables on upgrade, keeping fresh installs in line
            // with files upgraded through that step.
            TableUtils.createTable(connectionSource, CLRfidInfoDto.class);
            TableUtils.createTable(connectionSource, RfidRecordDto.class);
        } catch (SQLException e) {
            // The first failing createTable skips every table after it. The error is only logged
            // at info level and printed, and onCreate returns normally. The helper then stores the
            // new version, so the skipped tables stay missing and no existing upgrade step creates
            // them.
            Logger.i("DbHelper", "创建数据库失败");
            e.printStackTrace();
        }
    }

    /**
     * Builds the same tables as onCreate, in the same order, but stops at FileInfoDto. The RFID
     * info, ASN and receipt, buyout, supply-goods, sale-type change, shop location and RFID record
     * tables are not among them.
     */
    private void createTables(SQLiteDatabase db, ConnectionSource cs) {
        try {
            TableUtils.createTable(cs, SyncDate.class);
            TableUtils.createTable(cs, Colors.class);
            TableUtils.createTable(cs, OrderUnit.class);
            TableUtils.createTable(cs, Store.class);
            TableUtils.createTable(cs, StoreBrand.class);
            TableUtils.createTable(cs, Shop.class);
            TableUtils.createTable(cs, ShopBrand.class);
            TableUtils.createTable(cs, ReturnReason.class);
            TableUtils.createTable(cs, StoreBrandOrder.class);
            TableUtils.createTable(cs, MenuModule.class);
            TableUtils.createTable(cs, ShopAssistant.class);
            TableUtils.createTable(cs, BillDeliveryWaitList.class);
            TableUtils.createTable(cs, BillCheckstkDto.class);
            TableUtils.createTable(cs, BillCheckstkDtlDto.class);
            TableUtils.createTable(cs, MobilePosUser.class);
            TableUtils.createTable(cs, TransferBean.class);
            TableUtils.createTable(cs, BillDeliveryDtl.class);
            TableUtils.createTable(cs, TransferDetailDtl.class);
            TableUtils.createTable(cs, TakeDeliveryDisposeStatusBean.class);
            TableUtils.createTable(cs, BillDeliveryReturn.class);
            // From this call on, the inherited connectionSource field is passed instead of cs, so
            // these tables go to the helper's own source whatever cs the caller hands in. The
            // LocalBarcode call further down goes back to cs.
            TableUtils.createTable(connectionSource, BillDeliveryReturnDtl.class);
            TableUtils.createTable(connectionSource, NotifyBean.class);
            TableUtils.createTable(connectionSource, BillTransferNtDtlDto.class);
            TableUtils.createTable(connectionSource, NotifyDeliveryDto.class);
            TableUtils.createTable(connectionSource, NotifyDeliveryDetailDto.class);
            TableUtils.createTable(connectionSource, BillHandOverParamsDto.class);
            TableUtils.createTable(connectionSource, BillHandOverDtlParamsDto.class);
            TableUtils.createTable(connectionSource, AuthorityDriver.class);
            TableUtils.createTable(connectionSource, InventoryRecordDto.class);
            TableUtils.createTable(connectionSource, NetErrorMsgBean.class);
            TableUtils.createTable(connectionSource, InventoryPriceDto.class);
            TableUtils.createTable(connectionSource, OcOrderCustomerAddressDto.class);
            TableUtils.createTable(connectionSource, OcOrderDtlDto.class);
            TableUtils.createTable(connectionSource, OcOrderMainDto.class);
            TableUtils.createTable(connectionSource, OcOrderPaywayDto.class);
            TableUtils.createTable(connectionSource, ProMainDto.class);
            TableUtils.createTable(connectionSource, SalePayWayDto.class);
            TableUtils.createTable(connectionSource, SaleWildcardDto.class);
            TableUtils.createTable(connectionSource, ReduceReasonDto.class);
            TableUtils.createTable(connectionSource, SalePrintDto.class);
            TableUtils.createTable(connectionSource, BillTransferNtYdDto.class);
            TableUtils.createTable(connectionSource, BillTransferNtBarDtlDto.class);
            TableUtils.createTable(cs, LocalBarcode.class);
            TableUtils.createTable(connectionSource, ExpressBean.class);
            TableUtils.createTable(connectionSource, BillReturnListBean.class);
            TableUtils.createTable(connectionSource, ShipperInfo.class);//发货单位信息
            TableUtils.createTable(connectionSource, FileInfoDto.class);
        } catch (SQLException e) {
            // Same handling as in onCreate: the first failure stops the rest of the list, and it
            // is only logged and printed.
            Logger.i("DbHelper", "创建数据库失败");
            e.printStackTrace();
        }
    }

    /**
     * Each case moves the schema from its own number to the next version. The steps only create
     * tables, add columns or reset sync timestamps; none drops or rebuilds a table or column.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldversion,
                          int newversion) {
        /**
         * 这里处理数据库升级的情况
         */
        Logger.e(TAG, "onUpgrade:oldversion=" + oldversion + ";newversion=" + newversion);
        // Runs every step from oldversion up to newversion minus one, in rising order. Example: a
        // file at version 54 opened with DATABASE_VERSION 57 runs cases 54, 55 and 56, adding the
        // storage columns, then the suggestFlag columns, then storageType.
        for (int version = oldversion; version < newversion; version++) {
            // The cases are listed newest first, but the loop alone decides the order in which
            // they run. A version with no case, such as 3, matches nothing and changes nothing.
            // Within a step, the first failing statement skips the rest of its try block, while
            // the loop still goes on to the next version.
            switch (version) {
                // Step 56 to 57. The highest case must stay one below DATABASE_VERSION; raising
                // the version to 58 needs a case 57 here.
                case 56:
                    try {
                        // There is no WHERE clause, so every sync_date row gets an empty
                        // syncCityStoreDate. Steps 35 and 39 instead set null on the current
                        // shop's row only. If this update fails, the ALTER below is skipped as
                        // well.
                        db.execSQL("UPDATE sync_date SET syncCityStoreDate = ?;", new String[] {""});
                        // Backquotes are SQLite's identifier quoting. VARCHAR with no length
                        // contains CHAR, so the column gets TEXT affinity, and every existing row
                        // holds NULL in it.
                        db.execSQL("ALTER TABLE `main_store` ADD COLUMN storageType VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 55 to 56. DEFAULT 0 makes existing rows in both list tables read 0 instead
                // of NULL.
                case 55:
                    try {
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN suggestFlag Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN suggestFlag Integer DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 54 to 55. Both ALTERs share one try, so if the first one fails (for example
                // because the column already exists), notify_info_detail does not get the column
                // in this step.
                case 54:
                    try {
                        db.execSQL("ALTER TABLE `billdelivery_wait_detail` ADD COLUMN storage  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN storage  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 53 to 54. The catch takes any Exception, so a failing ALTER is printed and
                // the loop carries on to the next step.
                case 53:
                    try {
                        db.execSQL("ALTER TABLE `record_rfid_info` ADD COLUMN transferNo  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 52 to 53. If either createTable throws, for instance because its table
                // already exists, neither recallTargetBillNo column is added.
                case 52:
                    try {
                        TableUtils.createTable(connectionSource, CLRfidInfoDto.class);
                        TableUtils.createTable(connectionSource, RfidRecordDto.class);
                        db.execSQL("ALTER TABLE `notify_list` ADD COLUMN recallTargetBillNo  VARCHAR;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN recallTargetBillNo  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 51 to 52. The same column goes into five detail tables inside one try. A
                // failure on any of them leaves the tables after it without plateCode.
                case 51:
                    try {
                        db.execSQL("ALTER TABLE `billtransfer_wait_detail` ADD COLUMN plateCode  VARCHAR;");
                        db.execSQL("ALTER TABLE `billdelivery_wait_detail` ADD COLUMN plateCode  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN plateCode  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail_bar` ADD COLUMN plateCode  VARCHAR;");
                        db.execSQL("ALTER TABLE `billdeliveryreturn_wait_dtl` ADD COLUMN plateCode  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 50 to 51. inv_order_detail gets plateCode one step before the other detail
                // tables get theirs in step 51.
                case 50:
                    try {
                        db.execSQL("ALTER TABLE `inv_order_detail` ADD COLUMN plateCode  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 49 to 50. The ShopLocation table and its sync timestamp column go in
                // together. The new column is NULL in every existing sync_date row.
                case 49:
                    try {
                        TableUtils.createTable(connectionSource, ShopLocation.class);
                        db.execSQL("ALTER TABLE `sync_date` ADD COLUMN syncShopLocationDate  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 48 to 49. Only billdelivery_wait_detail changes, and its existing rows hold
                // NULL in ycReason.
                case 48:
                    try {
                        db.execSQL("ALTER TABLE `billdelivery_wait_detail` ADD COLUMN ycReason  VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 47 to 48. Creates the two sale-type change tables in the same order
                // onCreate uses; if the first throws, the second is not created.
                case 47:
                    try {
                        TableUtils.createTable(connectionSource, ChangeSaleTypeBillBean.class);
                        TableUtils.createTable(connectionSource, ChangeSaleTypeDetailBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 46 to 47. uuid starts NULL on existing supply_goods_detail rows, while the
                // two count columns start at 0.
                case 46:
                    try {
                        db.execSQL("ALTER TABLE `supply_goods_detail` ADD COLUMN uuid  VARCHAR;");
                        db.execSQL("ALTER TABLE `supply_goods_detail` ADD COLUMN supplyGoodsNotifyCount Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `supply_goods_list` ADD COLUMN notifyAmount Integer DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 45 to 46. The two supply-goods tables are created before inv_order_detail
                // gains its order unit columns.
                case 45:
                    try {
                        TableUtils.createTable(connectionSource, SupplyGoodsDto.class);
                        TableUtils.createTable(connectionSource, SupplyGoodsDetailDto.class);
                        // This catch matches only java.sql.SQLException, which TableUtils throws.
                        // execSQL reports failure with android.database.SQLException, an unrelated
                        // unchecked type, so a failing ALTER here escapes onUpgrade.
                        db.execSQL("ALTER TABLE `inv_order_detail` ADD COLUMN orderUnitName  VARCHAR;");
                        db.execSQL("ALTER TABLE `inv_order_detail` ADD COLUMN orderUnitNo  VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 44 to 45. Here the ALTER runs first, so if sync_date already has
                // syncBuyoutItemDate, BuyoutItemSetDto's table is not created in this step.
                case 44:
                    try {
                        db.execSQL("ALTER TABLE `sync_date` ADD COLUMN syncBuyoutItemDate  VARCHAR;");
                        TableUtils.createTable(connectionSource, BuyoutItemSetDto.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 43 to 44. Four ASN and receipt tables are created in one try, in onCreate's
                // order; a failure stops the ones after it.
                case 43:
                    try {
                        TableUtils.createTable(connectionSource, BillAsn.class);
                        TableUtils.createTable(connectionSource, BillAsnDetail.class);
                        TableUtils.createTable(connectionSource, BillReceipt.class);
                        TableUtils.createTable(connectionSource, BillReceiptDetail.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 42 to 43. Creates the five RfidInfoDto tables in the same order as
                // onCreate.
                case 42:
                    try {
                        TableUtils.createTable(connectionSource, TakeDeliveryRfidInfoDto.class);
                        TableUtils.createTable(connectionSource, TransferRfidInfoDto.class);
                        TableUtils.createTable(connectionSource, NotifyRfidInfoDto.class);
                        TableUtils.createTable(connectionSource, InventoryRfidInfoDto.class);
                        TableUtils.createTable(connectionSource, ReturnGoodsRfidInfoDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 41 to 42. billtransfer_wait_list and notify_list each get buyoutItem and
                // itemOrderType, while billdelivery_wait_list gets only buyoutItem. All of them
                // start at 0 on existing rows.
                case 41:
                    try {
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN buyoutItem Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN itemOrderType Integer DEFAULT 0;");

                        db.execSQL("ALTER TABLE `notify_list` ADD COLUMN buyoutItem Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `notify_list` ADD COLUMN itemOrderType Integer DEFAULT 0;");

                        db.execSQL("ALTER TABLE `billdelivery_wait_list` ADD COLUMN buyoutItem Integer DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 40 to 41. This is the same isChoice ALTER that step 39 runs. On a file
                // upgraded through 39 in the same pass, SQLite rejects the duplicate column, and
                // the Exception catch prints the error and moves on.
                case 40:
                    try {

                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN isChoice Integer DEFAULT 0;");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 39 to 40. Besides the two new columns, it clears the shop sync date on the
                // current shop's sync_date row, going through the ORMLite DAO instead of raw SQL.
                case 39:
                    try {
                        db.execSQL("ALTER TABLE `main_shop` ADD COLUMN customerNo VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN isChoice Integer DEFAULT 0;");
                        // The shop number is read from shared preferences under the key shopNo,
                        // with an empty string as the fallback. Only the first sync_date row whose
                        // shopNo equals it is touched.
                        String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
                        SyncDate syncDate = getDao(SyncDate.class).queryBuilder()
                                .where()
                                .eq("shopNo", shopNo)
                                .queryForFirst();
                        // queryForFirst returns null when no row matches, and then nothing is
                        // updated. A null date is written through update, so the other fields of
                        // that row keep their values.
                        if (syncDate != null) {
                            syncDate.setSyncShopDate(null);
                            getDao(SyncDate.class).update(syncDate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 38 to 39. sale_print gains five columns: the two score columns start at 0,
                // and the three text columns start at NULL.
                case 38:
                    try {
                        db.execSQL("ALTER TABLE `sale_print` ADD COLUMN customerCards VARCHAR;");
                        db.execSQL("ALTER TABLE `sale_print` ADD COLUMN wildcardName VARCHAR;");
                        db.execSQL("ALTER TABLE `sale_print` ADD COLUMN baseScore Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `sale_print` ADD COLUMN proScore Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `sale_print` ADD COLUMN marketTicketNo VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 37 to 38. The type name boolean matches none of SQLite's affinity keywords,
                // so isChaos gets NUMERIC affinity and is NULL on existing rows, while isChaosId
                // starts at 0.
                case 37:
                    try {
                        db.execSQL("ALTER TABLE `billdelivery_wait_list` ADD COLUMN isChaos boolean;");
                        db.execSQL("ALTER TABLE `billdelivery_wait_list` ADD COLUMN isChaosId Integer DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Step 36 to 37. Only createTable's java.sql.SQLException is caught here; if any
                // of the ten execSQL statements fails, its android.database.SQLException
                // propagates out of onUpgrade.
                case 36:
                    try {
                        // 新增发货单位信息
                        TableUtils.createTable(connectionSource, ShipperInfo.class);
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN shipperNo VARCHAR;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN shipperTypeNo VARCHAR;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN shipperTypeName VARCHAR;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN accountType VARCHAR;");
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN backWarehouse VARCHAR;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN shipperNo VARCHAR;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN shipperTypeNo VARCHAR;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN shipperTypeName VARCHAR;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN accountType VARCHAR;");
                        db.execSQL("ALTER TABLE `bill_return_list` ADD COLUMN backWarehouse VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 35:
                    // 在main_shop,main_store新加一个address字段
                    try {
                        db.execSQL("ALTER TABLE `main_shop` ADD COLUMN address VARCHAR;");
                        db.execSQL("ALTER TABLE `main_store` ADD COLUMN address VARCHAR;");
                        // 清除商铺和城市对应的信息
                        String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
                        // Unlike step 39, this clears both the shop and the city-store sync dates
                        // on the current shop's row. When no row matches the stored shop number,
                        // nothing changes.
                        SyncDate syncDate = getDao(SyncDate.class).queryBuilder()
                                .where()
                                .eq("shopNo", shopNo)
                                .queryForFirst();
                        if (syncDate != null) {
                            syncDate.setSyncShopDate(null);
                            syncDate.setSyncCityStoreDate(null);
                            getDao(SyncDate.class).update(syncDate);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 34: // 增加物流公司类型和司机编号
                    try {
                        // Existing express_company rows get logisticsType 0, and existing
                        // handover_list rows get a NULL driverNo.
                        db.execSQL("ALTER TABLE `express_company` ADD COLUMN logisticsType Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `handover_list` ADD COLUMN driverNo VARCHAR;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 33: // 创建退货单列表,退货明细添加单位编号和单位名称
                    try {
                        // The return list table is created first. If it already exists, the two
                        // unit columns are skipped, and an execSQL failure escapes because only
                        // java.sql.SQLException is caught.
                        TableUtils.createTable(connectionSource, BillReturnListBean.class);
                        db.execSQL("ALTER TABLE `billdeliveryreturn_wait_dtl` ADD COLUMN orderUnitNo VARCHAR;");
                        db.execSQL("ALTER TABLE `billdeliveryreturn_wait_dtl` ADD COLUMN orderUnitName VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 32: // 创建快递公司表
                    try {
                        TableUtils.createTable(connectionSource, ExpressBean.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 31: // 添加分片标示
                    try {
                        // Here the catch names android.database.SQLException, the type execSQL
                        // actually throws, so a failing ALTER is caught and printed.
                        db.execSQL("ALTER TABLE `billdelivery_wait_list` ADD COLUMN shardingFlag  VARCHAR;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 30: // 通知单明细添加款号和系列字段
                    try {
                        // All four columns go in one try, so a failure on one leaves the columns
                        // after it unadded.
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN itemStyleNo  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN itemStyleName  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN itemSeriesNo  VARCHAR;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN itemSeriesName  VARCHAR;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 29: // 添加同步品牌和品牌订货关系的时间字段
                    try {
                        // Existing sync_date rows hold NULL in both new timestamp columns.
                        db.execSQL("ALTER TABLE `sync_date` ADD COLUMN syncShopBrandDate  VARCHAR;");
                        db.execSQL("ALTER TABLE `sync_date` ADD COLUMN syncStoreBrandDate  VARCHAR;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 28: // 添加字段（调出单类型）
                    try {
                        // transferType starts at 0 on existing notify_list rows, and
                        // transferTypeName starts at NULL.
                        db.execSQL("ALTER TABLE `notify_list` ADD COLUMN transferType Integer DEFAULT 0;");
                        db.execSQL("ALTER TABLE `notify_list` ADD COLUMN transferTypeName  VARCHAR;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 27: // 添加字段和LocalBarcode表
                    try {
                        // createTable's java.sql.SQLException is caught, but the four execSQL
                        // statements that follow throw android.database.SQLException, which this
                        // catch does not match.
                        TableUtils.createTable(connectionSource, LocalBarcode.class);

                        db.execSQL("ALTER TABLE `handover_detail` ADD COLUMN boxNoStr VARCHAR;");
                        // bizType and handoverFlag default to 1, not 0, so rows written before
                        // this step read 1.
                        db.execSQL("ALTER TABLE `handover_detail` ADD COLUMN bizType Integer DEFAULT 1;");
                        db.execSQL("ALTER TABLE `billdelivery_wait_detail` ADD COLUMN handoverFlag Integer DEFAULT 1;");
                        db.execSQL("ALTER TABLE `driver` ADD COLUMN driverNo VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 26:
                    try {
                        // Step 26 to 27. The upper-case name is stored as written, and SQLite
                        // matches column names without regard to case.
                        db.execSQL("ALTER TABLE `notify_info_detail_bar` ADD COLUMN BOX_SEQ Integer DEFAULT 0;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 25:
                    try {
                        db.execSQL("ALTER TABLE `billtransfer_wait_detail` ADD COLUMN BOX_SEQ Integer DEFAULT 0;");
                        // The type name enumInt contains INT, so under SQLite's affinity rules the
                        // column gets INTEGER affinity. With no DEFAULT, existing rows hold NULL.
                        db.execSQL("ALTER TABLE `billtransfer_wait_list` ADD COLUMN OPER_TYPE  enumInt;");
                        db.execSQL("ALTER TABLE `notify_info_detail` ADD COLUMN BOX_SEQ Integer DEFAULT 0;");
                    } catch (android.database.SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 24: // 添加通知单条码明细表
                    try {
                        TableUtils.createTable(connectionSource, BillTransferNtBarDtlDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 23: // 修改transferwaitlist表
                    // Step 23 to 24 runs outside any try. If this ALTER fails, the exception
                    // leaves onUpgrade, the open-helper never stores the new version, and the next
                    // open starts the whole upgrade again from the old version.
                    db.execSQL("ALTER TABLE `billtransfer_wait_list` "
                            + "ADD COLUMN CREATE_TYPE Integer DEFAULT 0;");
                    break;

                case 22:
                    try {
                        // From this step down to step 2, raw SQL goes through DAOs taken from
                        // DbManager instead of db. executeRaw runs the statement text as given, so
                        // the DAO's entity class does not decide which table is altered.
                        Dao billTransferNtDtlDao = DbManager
                                .getInstance(mContext)
                                .getDao(BillTransferNtDtlDto.class);
                        billTransferNtDtlDao.executeRaw("ALTER TABLE `notify_info_detail` ADD COLUMN boxNo VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 21: // 店铺品牌添加品牌单位名称和编号,并重置店铺同步时间
                    try {
                        Dao shopBrandDao = DbManager
                                .getInstance(mContext)
                                .getDao(ShopBrand.class);
                        shopBrandDao.executeRaw("ALTER TABLE `main_shop_brand` "
                                + "ADD COLUMN brandUnitName VARCHAR;");
                        shopBrandDao.executeRaw("ALTER TABLE `main_shop_brand` "
                                + "ADD COLUMN brandUnitNo VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // This reset sits outside the try, so it runs even when the ALTERs above fail,
                    // and a failure of its own escapes onUpgrade. With no WHERE clause, every
                    // sync_date row gets an empty syncShopDate.
                    db.execSQL("UPDATE sync_date SET syncShopDate=?;",
                            new String[] {""});
                    break;

                case 20: // 将"billtransfer_wait_list"新增一列"sendOutConfirmDate"
                    try {
                        Dao transferBeanDao = DbManager
                                .getInstance(mContext)
                                .getDao(TransferBean.class);
                        transferBeanDao
                                .executeRaw(
                                        "ALTER TABLE `billtransfer_wait_list` ADD COLUMN sendOutConfirmDate VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;

                // Step 19 to 20. Existing oc_order_dtl rows get IS_CHANGE 0.
                case 19:
                    try {
                        Dao saleDetailDao = DbManager
                                .getInstance(mContext).getDao(OcOrderDtlDto.class);
                        saleDetailDao.executeRaw(
                                "ALTER TABLE `oc_order_dtl` ADD COLUMN IS_CHANGE Integer DEFAULT 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;

                // 销售明细和减价原因添加原因分类
                case 18:
                    // Step 18 to 19. Three columns go on oc_order_dtl, then two on reduce_reason,
                    // all in one try, so a failure on an oc_order_dtl column leaves reduce_reason
                    // unchanged.
                    Dao reduceReasonDao = null;
                    try {
                        reduceReasonDao = DbManager
                                .getInstance(mContext)
                                .getDao(ReduceReasonDto.class);
                        Dao ocOrderDtlDao = DbManager
                                .getInstance(mContext)
                                .getDao(OcOrderDtlDto.class);
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN REASON_CODE VARCHAR;");
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN reasonClassNo VARCHAR;");
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN reasonClassName VARCHAR;");

                        reduceReasonDao.executeRaw("ALTER TABLE `reduce_reason` ADD COLUMN reasonClassNo VARCHAR;");
                        reduceReasonDao.executeRaw("ALTER TABLE `reduce_reason` ADD COLUMN reasonClassName VARCHAR;");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // 新增打印表
                case 17:
                    try {
                        TableUtils.createTable(connectionSource, SalePrintDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // pos_user添加店铺地址、电话和公司名称
                case 16:
                    // Step 16 to 17. The three pos_user text columns start NULL on rows already
                    // stored.
                    Dao mobilePosUserDao = null;
                    try {
                        mobilePosUserDao = DbManager
                                .getInstance(mContext)
                                .getDao(MobilePosUser.class);
                        mobilePosUserDao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN shopAddress VARCHAR;");
                        mobilePosUserDao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN shopTel VARCHAR;");
                        mobilePosUserDao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN companyName VARCHAR;");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // oc_order_dtl添加scoreAmount
                case 15:
                    Dao orderDtlDto = null;
                    try {
                        orderDtlDto = DbManager
                                .getInstance(mContext)
                                .getDao(OcOrderDtlDto.class);
                        // Step 15 to 16. BigDecimal is not an SQLite type and contains none of the
                        // affinity keywords, so the column gets NUMERIC affinity and is NULL on
                        // existing rows.
                        orderDtlDto.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN scoreAmount BigDecimal;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // 新增billtransferntyd表
                case 14:
                    try {
                        TableUtils.createTable(connectionSource, BillTransferNtYdDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 13: // inventoty_price添加barcode列,销售明细添加营业员字段
                    try {
                        Dao inventoryPriceDao = DbManager
                                .getInstance(mContext)
                                .getDao(InventoryPriceDto.class);
                        // Step 13 to 14. A failure on the inventoty_price ALTER skips the three
                        // assistant columns on oc_order_dtl, since all four share one try.
                        inventoryPriceDao.executeRaw("ALTER TABLE `inventoty_price` ADD COLUMN barcode VARCHAR;");

                        Dao ocOrderDtlDao = DbManager
                                .getInstance(mContext)
                                .getDao(OcOrderDtlDto.class);
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN assistant VARCHAR;");
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN assistantId VARCHAR;");
                        ocOrderDtlDao.executeRaw("ALTER TABLE `oc_order_dtl` ADD COLUMN assistantNo VARCHAR;");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 12: // 添加销售信息相关的实体
                    try {
                        // Step 12 to 13. The eight sales tables are created in the same order as
                        // in onCreate; the first failure stops the rest.
                        TableUtils.createTable(connectionSource, OcOrderCustomerAddressDto.class);
                        TableUtils.createTable(connectionSource, OcOrderDtlDto.class);
                        TableUtils.createTable(connectionSource, OcOrderMainDto.class);
                        TableUtils.createTable(connectionSource, OcOrderPaywayDto.class);
                        TableUtils.createTable(connectionSource, ProMainDto.class);
                        TableUtils.createTable(connectionSource, SalePayWayDto.class);
                        TableUtils.createTable(connectionSource, SaleWildcardDto.class);
                        TableUtils.createTable(connectionSource, ReduceReasonDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 11: // 创建inventoty_price表
                    try {
                        TableUtils.createTable(connectionSource, InventoryPriceDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 10: // 新增分片标示
                    Dao dao = null;
                    try {
                        dao = DbManager
                                .getInstance(mContext)
                                .getDao(MobilePosUser.class);
                        // Step 10 to 11. Existing pos_user rows hold NULL in shardingFlag.
                        dao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN shardingFlag VARCHAR;");

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // 调拨单添加上传标识
                case 9:
                    try {
                        Dao transferBeanDaos = DbManager
                                .getInstance(mContext)
                                .getDao(TransferBean.class);
                        Dao transferDetailDtlDaos = DbManager
                                .getInstance(mContext)
                                .getDao(TransferDetailDtl.class);
                        // Step 9 to 10. upLoading is declared boolean, which gives NUMERIC
                        // affinity and NULL on existing rows, while transferUpLoad starts at 0.
                        // Both DAOs are fetched before either ALTER runs.
                        transferBeanDaos.executeRaw("ALTER TABLE `billtransfer_wait_list` ADD COLUMN upLoading boolean;");
                        transferDetailDtlDaos.executeRaw("ALTER TABLE `billtransfer_wait_detail` ADD COLUMN transferUpLoad Integer DEFAULT 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                case 8: // 添加bellepos网络错误记录表
                    try {
                        TableUtils.createTable(connectionSource, NetErrorMsgBean.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break;
                // 盘点单添加品牌,用户添加组织类型
                case 7:
                    Dao bcDao = null;
                    Dao mcDao = null;
                    try {
                        bcDao = DbManager
                                .getInstance(mContext)
                                .getDao(BillCheckstkDto.class);
                        mcDao = DbManager
                                .getInstance(mContext)
                                .getDao(MobilePosUser.class);
                        // Step 7 to 8. Two columns go on inv_order_list and one on pos_user. A
                        // failure is also logged at error level with its message, besides being
                        // printed.
                        bcDao.executeRaw("ALTER TABLE `inv_order_list` ADD COLUMN brandNo  VARCHAR;");
                        bcDao.executeRaw("ALTER TABLE `inv_order_list` ADD COLUMN brandName  VARCHAR;");
                        mcDao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN organTypeNo VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.e(TAG, "更新数据库失败" + e.getMessage());
                    }
                    break;
                case 6:
                    // Step 6 to 7 is only this reset, outside any try: every sync_date row gets an
                    // empty syncShopDate, and a failure escapes onUpgrade.
                    db.execSQL("UPDATE sync_date SET syncShopDate=?;",
                            new String[] {""});
                    break;
                // pos_user添加公司编号
                case 5:
                    Dao mobileUserDao = null;
                    try {
                        mobileUserDao = DbManager
                                .getInstance(mContext)
                                .getDao(MobilePosUser.class);
                        // Step 5 to 6. Existing pos_user rows hold NULL in companyNo.
                        mobileUserDao.executeRaw("ALTER TABLE `pos_user` ADD COLUMN companyNo VARCHAR;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.e(TAG, "更新数据库失败" + e.getMessage());
                    }
                    break;
                case 4:
                    // Step 4 to 5. These three DAO lookups sit before the try, so anything they
                    // throw is not handled by its catch.
                    Dao notifyDao = DbManager
                            .getInstance(mContext)
                            .getDao(NotifyDeliveryDto.class);
                    Dao transferBeanDao = DbManager
                            .getInstance(mContext)
                            .getDao(TransferBean.class);
                    Dao notifyInfoDetailDao = DbManager
                            .getInstance(mContext)
                            .getDao(BillTransferNtDtlDto.class);
                    try {
                        // Auto-commit is turned off on the TransferBean DAO before the six ALTERs,
                        // which go through the other two DAOs. commit follows the last ALTER, and
                        // rollBack runs on the same DAO if any of them throws
                        // java.sql.SQLException.
                        DbManager.setAutoCommit(transferBeanDao, false);
                        notifyDao.executeRaw("ALTER TABLE `notify_delivery` ADD COLUMN transferType Integer DEFAULT 0;");
                        // The notify_delivery DAO also alters billtransfer_wait_list here, because
                        // executeRaw runs the text regardless of the DAO's own table.
                        notifyDao.executeRaw("ALTER TABLE `billtransfer_wait_list` ADD COLUMN transferType Integer DEFAULT 0;");
                        notifyInfoDetailDao.executeRaw("ALTER TABLE `notify_info_detail` ADD COLUMN brandName VARCHAR;");
                        notifyInfoDetailDao.executeRaw("ALTER TABLE `notify_info_detail` ADD COLUMN brandNo VARCHAR;");
                        notifyInfoDetailDao.executeRaw("ALTER TABLE `notify_info_detail` ADD COLUMN sizeKind VARCHAR ;");
                        notifyInfoDetailDao.executeRaw("ALTER TABLE `notify_info_detail` ADD COLUMN categoryNo VARCHAR;");
                        DbManager.commit(transferBeanDao, null);
                    } catch (SQLException e) {
                        DbManager.rollBack(transferBeanDao, null);
                        e.printStackTrace();
                        Logger.e(TAG, "更新数据库失败" + e.getMessage());
                    }
                    break;
                case 2:
                    Dao dao2 = null;
                    try {
                        dao2 = DbManager
                                .getInstance(mContext)
                                .getDao(BillCheckstkDtlDto.class);
                        // Step 2 to 3. isUpload starts at 0 on existing inv_order_detail rows. No
                        // case handles 3, so the move from 3 to 4 changes nothing.
                        dao2.executeRaw("ALTER TABLE `inv_order_detail` ADD COLUMN isUpload Integer DEFAULT 0;");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.e(TAG, "更新数据库失败" + e.getMessage());
                    }
                    break;
                case 1: // 添加盘点记录表
                    try {
                        // A file still at version 1 lacks this table until this step creates it.
                        // Being the last case in the switch, it needs no break.
                        TableUtils.createTable(connectionSource, InventoryRecordDto.class);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
            }
        }
    }
}
