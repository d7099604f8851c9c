/*
 * Wraps one ORMLite open helper behind a lazily created process-wide manager and hands out DAOs
 * for the app's bean tables, caching a few master-data DAOs in fields. Each bulk clean-up method
 * turns off auto-commit on the read-write connection reached through one cached DAO. It then runs
 * a series of deletes through DAOs obtained from the same helper, and commits through that DAO or
 * rolls back when it catches an exception. deleteTimeData removes business rows older than a
 * cutoff and deletes child rows by their parent's number. The other clean-ups empty whole tables
 * and then either delete the SyncDate rows or null selected dates on the shop's row. getInstance
 * must come first, and release drops the shared instance so that the next getInstance requests the
 * helper again.
 */
package com.mibedor.bellepos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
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
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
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
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.util.DateUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

/**
 * ormlite dao的管理类
 */
public class DbManager {
    private final String TAG = DbManager.class.getSimpleName();

    /**
     * Shared manager. It is null until the first getInstance call and again after release, and
     * that null check alone decides whether getInstance builds a new manager.
     */
    private static DbManager instance;
    /**
     * Context from the call that created this manager; later getInstance calls ignore their
     * argument.
     */
    private Context context;
    /**
     * Every DAO handed out here and the raw database used by clearAll come from this helper, so
     * the delete methods can control their transaction through a single cached DAO's connection.
     */
    private OrmLiteSqliteOpenHelper helper;

    /**
     * Lazily filled DAO caches for master-data and stock-check tables. Each stays null until its
     * getter first runs, and stays null if that lookup fails.
     */
    private Dao mainShopBrandDao;
    private Dao mainShopDao;
    private Dao mainStoreBrandDao;
    private Dao mainStoreDao;
    private Dao mainColorDao;
    private Dao mianUnitDao;
    private Dao mainReturnCauseDao;
    private Dao syncDateDao;
    private Dao invCheckBillDao;
    private Dao invCheckDetailDao;

    /**
     * Private so that only getInstance builds one. OpenHelperManager.getHelper creates or reuses
     * the DbHelper and counts this use, which release later balances.
     */
    private DbManager(Context context) {
        helper = OpenHelperManager.getHelper(context, DbHelper.class);
        this.context = context;
    }

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls cannot build two
     * managers. Once an instance exists, the context argument is not used.
     */
    public synchronized static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * 返回操作表的Dao类，获取失败时返回null
     */
    public <T> Dao getDao(Class<T> clazz) {
        // Returns whatever DAO the helper has for the class. A SQLException is only printed and
        // yields null, so a caller that chains a call onto the result gets a NullPointerException,
        // which several delete methods catch and roll back on.
        Dao dao = null;
        try {
            dao = helper.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dao;
    }

    @SuppressWarnings("unchecked")
    public static void setAutoCommit(Dao dao, boolean auto) {
        try {
            // Switches auto-commit on the connection source's read-write connection; passing false
            // is how each delete method opens its transaction. A SQLException is only printed.
            dao.getConnectionSource().getReadWriteConnection().setAutoCommit(auto);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static void commit(Dao dao, Savepoint savepoint) {
        try {
            // Commits on the shared read-write connection; every caller in this class passes a
            // null savepoint. SQLException and IllegalStateException are printed and swallowed, so
            // the caller cannot tell whether the commit succeeded.
            dao.getConnectionSource().getReadWriteConnection().commit(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public static void rollBack(Dao dao, Savepoint savepoint) {
        try {
            // Rolls back on the same read-write connection, also with a null savepoint from every
            // caller here. Failures are swallowed just like in commit.
            dao.getConnectionSource().getReadWriteConnection().rollback(savepoint);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * 清除表的内容
     * tableName:表名
     */
    public void clearAll(String tableName) {
        // Deletes every row of the named table directly through SQLiteDatabase, where a null where
        // clause means all rows. This skips the DAOs entirely, and an unknown table name makes
        // SQLiteDatabase throw.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    public OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }

    /**
     * Drops this manager's helper reference and clears instance. getInstance afterwards builds a
     * new manager with a fresh helper.
     */
    public void release() {
        // releaseHelper lowers OpenHelperManager's use count for the helper and closes it once no
        // user remains. This object's helper and DAO fields are left set, so a caller still
        // holding this manager keeps references to the released helper.
        OpenHelperManager.releaseHelper();
        // Clearing the static reference makes the next getInstance construct a new manager, which
        // asks OpenHelperManager for a helper again.
        instance = null;
    }

    public Dao getMainShopDao() {
        // Looked up on first call and cached. A failed lookup leaves the field null, so the next
        // call tries again; the getters below follow the same pattern.
        if (null == mainShopDao)
            mainShopDao = getDao(Shop.class);
        return mainShopDao;
    }

    public Dao getMainShopBrandDao() {
        if (null == mainShopBrandDao)
            mainShopBrandDao = getDao(ShopBrand.class);
        return mainShopBrandDao;
    }

    public Dao getMainStoreDao() {
        if (null == mainStoreDao)
            mainStoreDao = getDao(Store.class);
        return mainStoreDao;
    }

    public Dao getMainStoreBrandDao() {
        if (null == mainStoreBrandDao)
            mainStoreBrandDao = getDao(StoreBrand.class);
        return mainStoreBrandDao;
    }

    public Dao getMainColorDao() {
        if (null == mainColorDao)
            mainColorDao = getDao(Colors.class);
        return mainColorDao;
    }

    public Dao getMianUnitDao() {
        if (null == mianUnitDao)
            mianUnitDao = getDao(OrderUnit.class);
        return mianUnitDao;
    }

    public Dao getMainReturnCauseDao() {
        if (null == mainReturnCauseDao)
            mainReturnCauseDao = getDao(ReturnReason.class);
        return mainReturnCauseDao;
    }

    public Dao getSyncDateDao() {
        if (null == syncDateDao)
            syncDateDao = getDao(SyncDate.class);
        return syncDateDao;
    }
    public Dao getInvCheckBillDao() {
        if (null == invCheckBillDao)
            invCheckBillDao = getDao(BillCheckstkDto.class);
        return invCheckBillDao;
    }
    public Dao getInvCheckDetailDao() {
        if (null == invCheckDetailDao)
            invCheckDetailDao = getDao(BillCheckstkDtlDto.class);
        return invCheckDetailDao;
    }

    /**
     * 删除全部的数据库的内容
     */
    public void deleteAllData() {
        // Empties the master-data, sync, stock-check, picking, transfer, return, notification,
        // handover, authority and menu tables in one transaction. Unlike deleteData(boolean), it
        // leaves the sales, RFID, ASN, supply and shop-location tables untouched.
        Logger.i(TAG, "清除数据库所有数据");
        // The color DAO's connection carries the transaction. Auto-commit goes off there first,
        // and every delete below runs through a DAO from the same helper, so only the final commit
        // makes them permanent.
        try {
            // 开启事务
            setAutoCommit(getMainColorDao(), false);
            // 做提交事务的准备
            getMainColorDao().deleteBuilder().delete();
            getMainReturnCauseDao().deleteBuilder().delete();
            getMainShopBrandDao().deleteBuilder().delete();
            getMainShopDao().deleteBuilder().delete();
            getMainStoreBrandDao().deleteBuilder().delete();
            getMainStoreDao().deleteBuilder().delete();
            getMianUnitDao().deleteBuilder().delete();
            // Deleting every SyncDate row drops the stored sync times of all shops, not just one.
            getSyncDateDao().deleteBuilder().delete();
            // 盘点业务相关表
            getInvCheckBillDao().deleteBuilder().delete();
            getInvCheckDetailDao().deleteBuilder().delete();
            // InventoryRecordDto has no cached field, so getDao runs on each use. A null result
            // here surfaces as the NullPointerException handled below.
            getDao(InventoryRecordDto.class).deleteBuilder().delete();
            // 拣货单完结ab表
            getDao(BillDeliveryDtl.class).deleteBuilder().delete();// 拣货完结实体：拣货
            getDao(BillDeliveryWaitList.class).deleteBuilder().delete();
            // 实体调拨
            getDao(TransferBean.class).deleteBuilder().delete();// 调拨
            getDao(TransferDetailDtl.class).deleteBuilder().delete();// 调拨明细
            // 预定退货单列表ab表
            getDao(BillReturnListBean.class).deleteBuilder().delete();// 预定退货单列表
            getDao(BillDeliveryReturnDtl.class).deleteBuilder().delete();// 完结提交
            // 实体退货通知单ab表
            getDao(NotifyBean.class).deleteBuilder().delete();// 退货通知单
            getDao(NotifyDeliveryDetailDto.class).deleteBuilder().delete();// 退货明细
            // 原调拨单明细
            getDao(NotifyDeliveryDto.class).deleteBuilder().delete();// 调拨单
            getDao(BillTransferNtDtlDto.class).deleteBuilder().delete();// 按单据明细
            getDao(BillTransferNtYdDto.class).deleteBuilder().delete();// 按货运明细
            getDao(BillTransferNtBarDtlDto.class).deleteBuilder().delete();// 按条码的明细
            // 交接单相关的表
            getDao(BillHandOverParamsDto.class).deleteBuilder().delete();    //交接单信息
            getDao(BillHandOverDtlParamsDto.class).deleteBuilder().delete(); //交接单明细信息
            getDao(AuthorityDriver.class).deleteBuilder().delete();          //权限 菜单权限
            //菜单模块
            getDao(MenuModule.class).deleteBuilder().delete();
            // 处理成功才能处理事务提交
            commit(getMainColorDao(), null);
        } catch (SQLException e) {
            // 失败时，事务处理回滚
            rollBack(getMainColorDao(), null);
            // Only SQLException failures are written through Logger with their message; the
            // rollback uses a null savepoint, the same as the commit.
            Logger.e(TAG, "删除数据库数据失败:"+e.getMessage());
            e.printStackTrace();
        }catch (IllegalStateException | NullPointerException e){
            // A NullPointerException from a failed getDao, or an IllegalStateException, also rolls
            // back, but it is only printed.
            rollBack(getMainColorDao(), null);
            e.printStackTrace();
        }
    }

    /**
     * 删除部分数据库的内容（设置界面使用）
     */
    public void deleteData(boolean isclearMenu) {
        // Clears the same tables as deleteAllData plus the pricing, promotion, payment, wildcard,
        // reduce-reason, receipt-print, RFID, ASN/receipt, supply and shop-location tables. The
        // menu table is cleared only when isclearMenu is true, so passing false keeps the menu.
        Logger.i(TAG, "设置——清除数据库部分数据");
        try {
            // 开启事务
            setAutoCommit(getMainColorDao(), false);
            // 做提交事务的准备
            getMainColorDao().deleteBuilder().delete();
            getMainReturnCauseDao().deleteBuilder().delete();
            getMainShopBrandDao().deleteBuilder().delete();
            getMainShopDao().deleteBuilder().delete();
            getMainStoreBrandDao().deleteBuilder().delete();
            getMainStoreDao().deleteBuilder().delete();
            getMianUnitDao().deleteBuilder().delete();
            // 盘点业务相关表
            getInvCheckBillDao().deleteBuilder().delete();
            getInvCheckDetailDao().deleteBuilder().delete();
            getDao(InventoryRecordDto.class).deleteBuilder().delete();
            // 拣货单完结ab表
            getDao(BillDeliveryDtl.class).deleteBuilder().delete();// 拣货完结实体：拣货
            getDao(BillDeliveryWaitList.class).deleteBuilder().delete();
            // 实体调拨
            getDao(TransferBean.class).deleteBuilder().delete(); //调拨
            getDao(TransferDetailDtl.class).deleteBuilder().delete(); //调拨明细
            // 预定退货单列表ab表
            getDao(BillReturnListBean.class).deleteBuilder().delete(); //预定退货单列表
            getDao(BillDeliveryReturnDtl.class).deleteBuilder().delete();//完结提交
            // 实体退货通知单ab表
            getDao(NotifyBean.class).deleteBuilder().delete();            //退货通知单
            getDao(NotifyDeliveryDetailDto.class).deleteBuilder().delete(); //退货明细
            // 原调拨单明细
            getDao(NotifyDeliveryDto.class).deleteBuilder().delete();        //调拨单
            getDao(BillTransferNtDtlDto.class).deleteBuilder().delete();     //按单据明细
            getDao(BillTransferNtYdDto.class).deleteBuilder().delete();      //按货运明细
            getDao(BillTransferNtBarDtlDto.class).deleteBuilder().delete();  //按条码的明细
            // 交接单相关的表
            getDao(BillHandOverParamsDto.class).deleteBuilder().delete();    //交接单信息
            getDao(BillHandOverDtlParamsDto.class).deleteBuilder().delete(); //交接单明细信息
            getDao(AuthorityDriver.class).deleteBuilder().delete();          //权限 菜单权限
            // SyncDate rows are removed entirely here, for every shop, rather than having
            // individual dates nulled.
            getSyncDateDao().deleteBuilder().delete();
            if(isclearMenu){
                //菜单模块
                getDao(MenuModule.class).deleteBuilder().delete();
            }
            getDao(InventoryPriceDto.class).deleteBuilder().delete();//盘点最新价格表
            getDao(ProMainDto.class).deleteBuilder().delete();
            getDao(SalePayWayDto.class).deleteBuilder().delete();
            getDao(SaleWildcardDto.class).deleteBuilder().delete();
            getDao(ReduceReasonDto.class).deleteBuilder().delete();
            getDao(SalePrintDto.class).deleteBuilder().delete();//打印小票表
            // rfid相关表
            getDao(InventoryRfidInfoDto.class).deleteBuilder().delete();//rfid盘点
            getDao(NotifyRfidInfoDto.class).deleteBuilder().delete();//rfid调拨入库
            getDao(ReturnGoodsRfidInfoDto.class).deleteBuilder().delete();//rfid退货
            getDao(TakeDeliveryRfidInfoDto.class).deleteBuilder().delete();//rfid拣货
            getDao(TransferRfidInfoDto.class).deleteBuilder().delete();//rfid实体调拨
            // 退货相关
            getDao(BillAsn.class).deleteBuilder().delete();
            getDao(BillAsnDetail.class).deleteBuilder().delete();
            getDao(BillReceipt.class).deleteBuilder().delete();
            getDao(BillReceiptDetail.class).deleteBuilder().delete();
            // 补货相关
            getDao(SupplyGoodsDto.class).deleteBuilder().delete();
            getDao(SupplyGoodsDetailDto.class).deleteBuilder().delete();
            // 地址库存
            getDao(ShopLocation.class).deleteBuilder().delete();
            // 处理成功才能处理事务提交
            commit(getMainColorDao(), null);
        } catch (SQLException e) {
            // 失败时，事务处理回滚
            rollBack(getMainColorDao(), null);
            Logger.e(TAG, "删除数据库数据失败:"+e.getMessage());
            e.printStackTrace();
        }catch (IllegalStateException | NullPointerException e){
            rollBack(getMainColorDao(), null);
            e.printStackTrace();
        }
    }

    /**
     *根据时间，删除业务表的数据
     */
    public void deleteTimeData(Context context, int day, String shopNo) {
        // Rows whose time column is strictly below the cutoff are removed, so a row stamped
        // exactly at the cutoff survives. The color, return-cause and unit tables are still
        // emptied in full.
        Logger.i(TAG, "设置——清除数据库部分数据");
        // 获取保存的天数的毫秒数
        long time = DateUtil.getTimeInMillis(day);
        // The cutoff from DateUtil.getTimeInMillis(day) reaches the queries below in four forms:
        // its decimal string, DateUtil.longToDate(time), DateUtil.date(time) or the raw long. Each
        // query fixes which form its lt compares against.
        try {
            // 获取数据库
            helper.getReadableDatabase();
            // 开启事务
            setAutoCommit(getMainColorDao(), false);
            // 设置事务处理准备
            getMainColorDao().deleteBuilder().delete();
            getMainReturnCauseDao().deleteBuilder().delete();
            getMianUnitDao().deleteBuilder().delete();
            // 盘点单
            List<BillCheckstkDto> billCheckstkDtos = getInvCheckBillDao().queryBuilder()
                    .where().lt("createTime", String.valueOf(time)).query();
            // For each expired stock-check bill, the header row is deleted first, then its detail
            // and record rows matched by the same billNo. Rows belonging to newer bills are
            // untouched.
            if (billCheckstkDtos != null && billCheckstkDtos.size() > 0) {
                // A fresh DeleteBuilder is built on every pass, so one bill's where clause never
                // carries into the next bill's delete.
                for (BillCheckstkDto billCheckstkDto : billCheckstkDtos) {
                    // 删除本身后
                    getInvCheckBillDao().delete(billCheckstkDto);
                    // 实例删除语句
                    DeleteBuilder deleteBuilder = getInvCheckDetailDao().deleteBuilder();
                    // 条件删除子表数据
                    deleteBuilder.where().eq("billNo", billCheckstkDto.getBillNo());
                    // 删除子表数据
                    deleteBuilder.delete();
                    // 实例删除record表
                    DeleteBuilder Recorddeletebuilder = getDao(InventoryRecordDto.class).deleteBuilder();
                    // 条件删除record表数据
                    Recorddeletebuilder.where().eq("billNo", billCheckstkDto.getBillNo());
                    // 删除record表数据
                    Recorddeletebuilder.delete();
                }
            }
            // 删除过期拣货单
            BillDeliveryWaitListDao.getInstance(context).clearOverdue(day);
            // 实体调拨
            TransferBeanDao.getInstance(context).clearOverdue(day);
            // 预定退货单列表
            List<BillReturnListBean> list = getDao(BillReturnListBean.class).queryBuilder()
                    .where().lt("createTime", String.valueOf(time)).query();
            // Expired reserved-return lists go together with their BillDeliveryReturnDtl rows
            // matched by billNo, in the same header-then-children pattern as stock checks.
            if (null != list && list.size() > 0) {
                for (BillReturnListBean bean : list) {
                    // 删除本身后
                    getDao(BillReturnListBean.class).delete(bean);
                    // 实例删除语句
                    DeleteBuilder deleteBuilder = getDao(BillDeliveryReturnDtl.class).deleteBuilder();
                    // 条件删除子表数据
                    deleteBuilder.where().eq("billNo", bean.getBillNo());
                    // 删除子表数据
                    deleteBuilder.delete();
                }
            }

            // 退货通知单 删除数据
            List<NotifyBean> notifyBeans = getDao(NotifyBean.class).queryBuilder()
                    .where().lt("createTime", String.valueOf(time)).query();
            // Each expired notification is removed in order: delivery details, then the
            // deliveries, then the per-document and per-barcode rows keyed by the notification's
            // own billNo. Example: notification N1 with deliveries D1 and D2 removes D1's and D2's
            // details, then D1 and D2, then N1's document and barcode rows.
            if (notifyBeans != null && notifyBeans.size() > 0) {
                for (NotifyBean notifyBean : notifyBeans) {
                    // 删除本身后
                    getDao(NotifyBean.class).delete(notifyBean);
                    // 实例删除 ┊ 条件删除 ┊ 删除 退货通知明细
                    DeleteBuilder deleteNotifyDetailBuilder = getDao(NotifyDeliveryDetailDto.class).deleteBuilder();
                    // Deliveries carry the notification number in notify_bill_no, their details the
                    // delivery's billNo; the other tables below are tied to it by billNo.
                    QueryBuilder notifyDeliveries = getDao(NotifyDeliveryDto.class).queryBuilder().selectColumns("billNo");
                    notifyDeliveries.where().eq(NotifyDeliveryDto.NOTIFY_BILL_NO, notifyBean.getBillNo());
                    // The subquery reads the deliveries table when this delete executes. The
                    // details must therefore go before the deliveries are deleted two steps later;
                    // in the reverse order the subquery would match nothing and the details would
                    // remain.
                    deleteNotifyDetailBuilder.where().in("billNo", notifyDeliveries);
                    deleteNotifyDetailBuilder.delete();
                    // 实例删除 ┊ 条件删除 ┊ 删除 调拨明细
                    DeleteBuilder deleteDeliveryDetailBuilder = getDao(NotifyDeliveryDto.class).deleteBuilder();
                    deleteDeliveryDetailBuilder.where().eq(NotifyDeliveryDto.NOTIFY_BILL_NO, notifyBean.getBillNo());
                    deleteDeliveryDetailBuilder.delete();
                    // 实例删除 ┊ 条件删除 ┊ 删除 按单据明细
                    DeleteBuilder deleteNtDtlBuilder = getDao(BillTransferNtDtlDto.class).deleteBuilder();
                    deleteNtDtlBuilder.where().eq("billNo", notifyBean.getBillNo());
                    deleteNtDtlBuilder.delete();
                    // 实例删除 ┊ 条件删除 ┊ 删除 按条码明细
                    DeleteBuilder deleteNtBarDtlBuilder = getDao(BillTransferNtBarDtlDto.class).deleteBuilder();
                    deleteNtBarDtlBuilder.where().eq("billNo", notifyBean.getBillNo());
                    deleteNtBarDtlBuilder.delete();
                }
            }

            // 删除按货运明细 退货通知单 数据
            List<BillTransferNtYdDto> billTransferNtYdDtos = getDao(BillTransferNtYdDto.class).queryBuilder()
                    .where().lt("createTime", String.valueOf(time)).query();
            // Per-freight rows are aged out by their own createTime, not through a notification,
            // and the whole result list is passed to one delete call.
            getDao(BillTransferNtYdDto.class).delete(billTransferNtYdDtos);

            // 删除交接单及交接单明细
            List<BillHandOverParamsDto> mBillHandOverParamsDtos = getDao(BillHandOverParamsDto.class).queryBuilder()
                    .where().lt("createTime", DateUtil.longToDate(time)).query();
            // Handover headers compare createTime with DateUtil.longToDate(time) instead of the
            // string form, and their detail rows are then removed by billNo.
            if (null != mBillHandOverParamsDtos && mBillHandOverParamsDtos.size() > 0) {
                for (BillHandOverParamsDto bean : mBillHandOverParamsDtos) {
                    // 删除本身后
                    getDao(BillHandOverParamsDto.class).delete(bean);
                    // 实例删除语句
                    DeleteBuilder deleteBuilder = getDao(BillHandOverDtlParamsDto.class).deleteBuilder();
                    // 条件删除子表数据
                    deleteBuilder.where().eq("billNo", bean.getBillNo());
                    // 删除子表数据
                    deleteBuilder.delete();
                }
            }

            // 删除线上订单/线下订单（刷单）
            List<OcOrderMainDto> orderMainDtos = getDao(OcOrderMainDto.class).queryBuilder().
                    where().lt("createTime", DateUtil.date(time)).query();
            // Orders are matched with DateUtil.date(time), and their detail rows are keyed by
            // orderNo rather than billNo.
            if (null != orderMainDtos && orderMainDtos.size() > 0) {
                for (OcOrderMainDto bean : orderMainDtos) {
                    // 删除本身后
                    getDao(OcOrderMainDto.class).delete(bean);
                    // 实例删除语句
                    DeleteBuilder deleteBuilder = getDao(OcOrderDtlDto.class).deleteBuilder();
                    // 条件删除子表数据
                    deleteBuilder.where().eq("orderNo", bean.getOrderNo());
                    // 删除子表数据
                    deleteBuilder.delete();
                }
            }

            // 顾客地址信息表
            List<OcOrderCustomerAddressDto> orderCustomerAddressDtos = getDao(OcOrderCustomerAddressDto.class).queryBuilder().
                    where().lt("createTime", DateUtil.longToDate(time)).query();
            // Address and payment rows are aged out by their own createTime, independently of
            // which orders were just deleted.
            getDao(OcOrderCustomerAddressDto.class).delete(orderCustomerAddressDtos);

            // 顾客支付信息表
            List<OcOrderPaywayDto> orderPaywayDtos = getDao(OcOrderPaywayDto.class).queryBuilder().
                    where().lt("createTime", DateUtil.date(time)).query();
            getDao(OcOrderPaywayDto.class).delete(orderPaywayDtos);

            // 顾客打印的小票表
            List<SalePrintDto> salePrintDtos = getDao(SalePrintDto.class).queryBuilder().
                    where().lt("payTime", DateUtil.date(time)).query();
            // Receipt prints are aged by payTime rather than createTime.
            getDao(SalePrintDto.class).delete(salePrintDtos);

            // 同步表
            SyncDate syncDate = (SyncDate) getSyncDateDao().queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
            // The color, return-cause and unit tables were emptied above, so their sync dates on
            // this shop's row are nulled. If no row exists for shopNo, this step is skipped.
            if (null != syncDate) {
                syncDate.setSyncColorDate(null);
                syncDate.setSyncReturnCauseDate(null);
                syncDate.setSyncUnitDate(null);
                getSyncDateDao().update(syncDate);
            }

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid盘点
            DeleteBuilder rfdiInventory = getDao(InventoryRfidInfoDto.class).deleteBuilder();
            // The RFID tables are filtered with the raw long cutoff, and each is cleared in one
            // delete statement without loading its rows.
            rfdiInventory.where().lt("createTime", time);
            rfdiInventory.delete();

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid调拨入库
            DeleteBuilder rfidNotify = getDao(NotifyRfidInfoDto.class).deleteBuilder();
            rfidNotify.where().lt("createTime", time);
            rfidNotify.delete();

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid退货
            DeleteBuilder rfidReturnGoods = getDao(ReturnGoodsRfidInfoDto.class).deleteBuilder();
            rfidReturnGoods.where().lt("createTime", time);
            rfidReturnGoods.delete();

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid拣货
            DeleteBuilder rfidTakeDelivery = getDao(TakeDeliveryRfidInfoDto.class).deleteBuilder();
            rfidTakeDelivery.where().lt("createTime", time);
            rfidTakeDelivery.delete();

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid实体调拨
            DeleteBuilder rfidTransfer = getDao(TransferRfidInfoDto.class).deleteBuilder();
            rfidTransfer.where().lt("createTime", time);
            rfidTransfer.delete();

            //  实例删除 ┊ 条件删除 ┊ 删除 rfid之前的所有扫码记录
            DeleteBuilder rfidRecord = getDao(RfidRecordDto.class).deleteBuilder();
            rfidRecord.where().lt("createTime", time);
            rfidRecord.delete();


            // Expired ASN bills are loaded first. Each one is handed to the receipt DAO and then
            // to the ASN DAO, which carry out the deletions for that bill.
            List<BillAsn> billAsnList = getDao(BillAsn.class).queryBuilder()
                    .where().lt("createTime", time).query();
            for (BillAsn billAsn : billAsnList) {
                BillReceiptDao.getInstance(context).deleteByBillAsn(billAsn);
                BillAsnDao.getInstance(context).deleteBillByBillNo(billAsn.getBillNo());
            }
            List<SupplyGoodsDto> supplyGoodsDtoList = getDao(SupplyGoodsDto.class).queryBuilder()
                    .where().lt("createTime", time).query();
            // Supply details are removed for each expired supply order by supplyGoodsNo, before
            // the orders themselves are deleted in one statement below.
            for (SupplyGoodsDto mSupplyGoodsDto : supplyGoodsDtoList) {
                //  实例删除语句
                DeleteBuilder deleteBuilder = getDao(SupplyGoodsDetailDto.class).deleteBuilder();
                // 条件删除子表数据
                deleteBuilder.setWhere(deleteBuilder.where().eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()));
                // 删除子表数据
                deleteBuilder.delete();
            }
            // Uses the same createTime condition that built the supply list above, so it removes
            // exactly the headers whose details were just cleared, barring rows inserted in
            // between.
            DeleteBuilder deleteBuilder = getDao(SupplyGoodsDto.class).deleteBuilder();
            deleteBuilder.where().lt("createTime", time);
            deleteBuilder.delete();

            // 处理成功才能处理事务提交
            commit(getMainColorDao(), null);
        } catch (SQLException e) {
            // 失败时，事务处理回滚
            rollBack(getMainColorDao(), null);
            Logger.e(TAG, "删除数据库数据失败:"+e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            rollBack(getMainColorDao(), null);
            e.printStackTrace();
        }catch (Exception e){
            rollBack(getMainColorDao(), null);
            e.printStackTrace();
        }
    }

    /**
     * 删除业务数据
     */
    public void deleteData(String shopNo) {
        // Empties business tables but keeps shop and store master data, the menu and the SyncDate
        // row. Unlike deleteData(boolean), it also clears orders, buyout settings, network error
        // messages and exchange bills.
        Logger.i(TAG, "设置——清除数据库业务数据");
        try {
            // 开启事务
            setAutoCommit(getMainColorDao(), false);
            // 设置事务处理准备
            getMainColorDao().deleteBuilder().delete();
            getMainReturnCauseDao().deleteBuilder().delete();
            getMianUnitDao().deleteBuilder().delete();
            // 盘点业务相关表
            getInvCheckBillDao().deleteBuilder().delete();
            getInvCheckDetailDao().deleteBuilder().delete();
            getDao(InventoryRecordDto.class).deleteBuilder().delete();
            // 拣货单完结ab表
            getDao(BillDeliveryDtl.class).deleteBuilder().delete();// 拣货完结实体：拣货
            getDao(BillDeliveryWaitList.class).deleteBuilder().delete();
            //实体调拨
            getDao(TransferBean.class).deleteBuilder().delete(); //调拨
            getDao(TransferDetailDtl.class).deleteBuilder().delete(); //调拨明细
            // 预定退货单列表ab表
            getDao(BillReturnListBean.class).deleteBuilder().delete(); //预定退货单列表
            getDao(BillDeliveryReturnDtl.class).deleteBuilder().delete();//完结提交
            // 实体退货通知单ab表
            getDao(NotifyBean.class).deleteBuilder().delete();            //退货通知单
            getDao(NotifyDeliveryDetailDto.class).deleteBuilder().delete(); //退货明细
            // 原调拨单明细
            getDao(NotifyDeliveryDto.class).deleteBuilder().delete();        //调拨单
            getDao(BillTransferNtDtlDto.class).deleteBuilder().delete();     //按单据明细
            getDao(BillTransferNtYdDto.class).deleteBuilder().delete();      //按货运明细
            getDao(BillTransferNtBarDtlDto.class).deleteBuilder().delete();  //按条码的明细
            // 交接单相关的表
            getDao(BillHandOverParamsDto.class).deleteBuilder().delete();    //交接单信息
            getDao(BillHandOverDtlParamsDto.class).deleteBuilder().delete(); //交接单明细信息
            //权限 菜单权限
            getDao(AuthorityDriver.class).deleteBuilder().delete();
            // 线上订单/线下订单（刷单）
            getDao(OcOrderMainDto.class).deleteBuilder().delete();  //线上订单
            getDao(OcOrderDtlDto.class).deleteBuilder().delete();
            // 顾客地址信息表
            getDao(OcOrderCustomerAddressDto.class).deleteBuilder().delete();
            // 顾客支付信息表
            getDao(OcOrderPaywayDto.class).deleteBuilder().delete();
            // 顾客打印的小票
            getDao(SalePrintDto.class).deleteBuilder().delete();
            // Rfid相关数据
            getDao(InventoryRfidInfoDto.class).deleteBuilder().delete(); //rfid盘点
            getDao(NotifyRfidInfoDto.class).deleteBuilder().delete();//rfid调拨入库
            getDao(ReturnGoodsRfidInfoDto.class).deleteBuilder().delete();//rfid退货
            getDao(TakeDeliveryRfidInfoDto.class).deleteBuilder().delete();//rfid拣货
            getDao(TransferRfidInfoDto.class).deleteBuilder().delete();//rfid实体调拨
            // 退货相关
            //送货单
            getDao(BillAsn.class).deleteBuilder().delete();
            getDao(BillAsnDetail.class).deleteBuilder().delete();
            //退货单
            getDao(BillReceipt.class).deleteBuilder().delete();
            getDao(BillReceiptDetail.class).deleteBuilder().delete();
            // 买断商品设置
            getDao(BuyoutItemSetDto.class).deleteBuilder().delete();
            //错误消息通知
            getDao(NetErrorMsgBean.class).deleteBuilder().delete();
            // 同步表
            SyncDate syncDate = (SyncDate) getSyncDateDao().queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
            // Only the color, return-cause, unit and buyout sync dates are nulled, matching the
            // master tables emptied above. If the shop has no row, the deletes still commit.
            if (null != syncDate) {
                syncDate.setSyncColorDate(null);
                syncDate.setSyncReturnCauseDate(null);
                syncDate.setSyncUnitDate(null);
                syncDate.setSyncBuyoutItemDate(null);
                getSyncDateDao().update(syncDate);
            }
            //补货单
            getDao(SupplyGoodsDto.class).deleteBuilder().delete();
            getDao(SupplyGoodsDetailDto.class).deleteBuilder().delete();
            //换货单
            getDao(ChangeSaleTypeBillBean.class).deleteBuilder().delete();
            getDao(ChangeSaleTypeDetailBean.class).deleteBuilder().delete();
            // 处理成功才能处理事务提交
            commit(getMainColorDao(), null);
        } catch (SQLException e) {
            // 失败时，事务处理回滚
            rollBack(getMainColorDao(), null);
            Logger.e(TAG, "删除数据库数据失败:"+e.getMessage());
            e.printStackTrace();
        }catch (IllegalStateException | NullPointerException e){
            rollBack(getMainColorDao(), null);
            e.printStackTrace();
        }
    }

    /**
     * 删除店仓信息
     */
    public void deleteShop(String shopNo) {
        // Clears the shop, store, brand and StoreBrandOrder tables and nulls the matching sync
        // dates on the shop's row. This transaction runs through the shop-brand DAO instead of the
        // color DAO.
        Logger.i(TAG, "设置——清除数据库店仓数据");
        try {
            // 开启事务
            setAutoCommit(getMainShopBrandDao(), false);
            // 设置事务处理准备
            getMainShopBrandDao().deleteBuilder().delete();
            getMainShopDao().deleteBuilder().delete();
            getMainStoreBrandDao().deleteBuilder().delete();
            getMainStoreDao().deleteBuilder().delete();
            getDao(StoreBrandOrder.class).deleteBuilder().delete();
            // 同步表
            SyncDate syncDate = (SyncDate) getSyncDateDao().queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
            if (null != syncDate) {
                syncDate.setSyncCityStoreDate(null);
                syncDate.setSyncShopDate(null);
                syncDate.setSyncStoreDate(null);
                syncDate.setSyncShopBrandDate(null);
                syncDate.setSyncStoreBrandDate(null);
                getSyncDateDao().update(syncDate);
            }
            // 处理成功才能处理事务提交
            commit(getMainShopBrandDao(), null);
        } catch (SQLException e) {
            // 失败时，事务处理回滚
            rollBack(getMainShopBrandDao(), null);
            Logger.e(TAG, "删除数据库数据失败:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the address of the first Shop with this shopNo. No match, an empty address or a
     * query error all yield a single space rather than null.
     */
    public String getShopAddresss(String ShopNo) {

        try {
            QueryBuilder queryBuilder = getMainShopDao().queryBuilder();
            Where queryItem = queryBuilder.where();
            queryItem.eq("shopNo", ShopNo);
            Shop selectItem = (Shop) queryItem.queryForFirst();
            if (selectItem != null && !TextUtils.isEmpty(selectItem.getAddress())) {
                return selectItem.getAddress();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return " ";
    }

    /**
     * Same lookup against Store by storeNo, with the same single-space fallback for a missing row,
     * an empty address or a SQLException.
     */
    public String getStoreAddress(String StoreNo) {
        try {
            QueryBuilder queryBuilder = getMainStoreDao().queryBuilder();
            Where queryItem = queryBuilder.where();
            queryItem.eq("storeNo", StoreNo);
            Store selectItem = (Store) queryItem.queryForFirst();
            if (selectItem != null && !TextUtils.isEmpty(selectItem.getAddress())) {
                return selectItem.getAddress();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return " ";
    }
}
