/*
 * Uploads locally stored RFID scan rows of five bill kinds (transfer, take-delivery, inventory,
 * return-goods, notify) to the server in pages of at most 300 rows. sync hands the work to
 * ThreadUtils. On the first run, that task gathers every row needing upload into totalDtoList and
 * computes pageCount. Each page is built into a JSON array, its rows are written back with upload
 * status 3, and the array is sent through HttpEngine. The listener's success path advances
 * pageIndex, and postUpdateDto then writes status 1 or 2 to the page's rows and either starts the
 * next page or reports the outcome to SyncDataCallback on the main looper. The paging fields,
 * isInit and the shared row lists are read and written from these tasks and callbacks in turn, so
 * only one page is meant to be in flight at a time.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRfidInfoDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyRfidInfoDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.retrurngoods.ReturnGoodsRfidInfoDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.bean.transfer.TransferRfidInfoDto;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.db.impl.NotifyBeanDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.InventoryRfidDbManager;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRFIDData {

    /**
     * Sent as the "sys" field of every uploaded JSON object, whatever the row's bill kind.
     */
    private static final String SYS_NAME = "移动pos";
    /**
     * Per-kind results of queryNeedUploadData; getNeedUploadData fills them and uses them only to
     * extend totalDtoList.
     */
    private List<TransferRfidInfoDto> transferRfidInfoDtoList;
    private List<TakeDeliveryRfidInfoDto> takeDeliveryRfidInfoDtoList;
    private List<InventoryRfidInfoDto> inventoryRfidInfoDtoList;
    private List<ReturnGoodsRfidInfoDto> returnGoodsRfidInfoDtoList;
    private List<NotifyRfidInfoDto> notifyRfidInfoDtoList;

    /**
     * Concatenation of all rows to upload, in the order transfer, take-delivery, inventory,
     * return-goods, notify. Pages are index ranges over this list. Nothing in this class clears
     * it, and getNeedUploadData only appends to it.
     */
    private List<BaseRfidInfoDto> totalDtoList = new ArrayList<BaseRfidInfoDto>();

    private Context mContext;

    /**
     * 上传页数
     */
    private int pageCount;
    /**
     * 同步状态
     */
    private int status = 0;
    /**
     * 时间格式
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = SyncRFIDData.class.getSimpleName();
    /**
     * 调拨数据
     */
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Header and detail DAOs that the make*JSONObject builders use to enrich a scan row with its
     * bill data; a missing record makes the row unbuildable.
     */
    private TransferBeanDao mTransferBeanDao;
    private BillDeliveryDtlDao billDeliveryDtlDao;
    private BillDeliveryWaitListDao mBillDeliveryWaitListDao;
    private InventoryDao mInventoryDao;
    private BillDeliveryReturnDtlDao mBillDeliveryReturnDtlDao;
    private NotifyInfoDetailDao mNotifyInfoDetailDao;
    private NotifyBeanDao mNotifyBeanDao;
    private boolean isHttps;//是否https
    /**
     * May be null; postSyncSuccess and postSyncFail check before calling it.
     */
    private SyncDataCallback syncDataCallback;
    /**
     * True until the first successful gathering in uploadData. Nothing in this class sets it back,
     * so a later sync on the same instance reuses totalDtoList, pageIndex and pageCount instead of
     * querying the databases again.
     */
    private boolean isInit = true;
    /**
     * Bound to the main looper, so SyncDataCallback methods run on the UI thread even though the
     * upload work does not.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rows of the page currently being sent. postUpdateDto applies the server outcome only to
     * these rows, so the list must describe the page that the pending response belongs to.
     */
    private List<BaseRfidInfoDto> currentHandleRfidInfoDtoList = new ArrayList<BaseRfidInfoDto>();
    /**
     * Zero-based index of the next page to send; handleSuccess advances it after each accepted
     * page.
     */
    private int pageIndex = 0;
    /**
     * Maximum rows per request; a 650-row backlog is sent as 300, 300 and 50.
     */
    private final static int UPLOAD_SIZE = 300;

    /**
     * 保存的店铺编号
     */
    private static String shopNo;

    /**
     * 保存的店铺名称
     */
    private static String shopName;


    /**
     * Looks up return-goods bill headers by the bill number taken from the return detail line.
     */
    protected BillDeliveryReturnDao mBillDeliveryReturnDao;

    /**
     * Builds the DAOs once and reads the shop identity from preferences, so changes to those
     * preferences are seen only by instances constructed later.
     */
    public SyncRFIDData(Context context, SyncDataCallback syncDataCallback) {
        mContext = context;
        this.syncDataCallback = syncDataCallback;
        transferDetailDtlDao = new TransferDetailDtlDao(context);
        mTransferBeanDao = TransferBeanDao.getInstance(context);
        billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(context.getApplicationContext());
        mBillDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(context);
        mInventoryDao = InventoryDao.getInstance(context);
        isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        mBillDeliveryReturnDtlDao = BillDeliveryReturnDtlDao.getInstance(context.getApplicationContext());
        mBillDeliveryReturnDao = BillDeliveryReturnDao.getInstance(context);
        // shopNo and shopName are static, so constructing any instance overwrites the values used
        // by every instance's JSON builders; a missing preference yields an empty string.
        shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        shopName = PreferenceUtils.getPrefString(mContext, "shopName", "");
        mNotifyInfoDetailDao = NotifyInfoDetailDao.getInstance(context);
        mNotifyBeanDao = new NotifyBeanDao(context);
    }

    /**
     * Returns at once; the work happens in the task that uploadData submits, and the outcome
     * arrives through SyncDataCallback.
     */
    public void sync() {
        uploadData();
    }

    private void uploadData() {
        // One task builds and sends one page. Later pages are started by further tasks from
        // postUpdateDto or from the empty-page branch below, not by a loop.
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Gathering and paging are set up only on the first run. If nothing needs upload,
                // isInit stays true, so the next sync queries again.
                if (isInit) {
                    if (getNeedUploadData()) {
                        // For example, 650 gathered rows give pageCount 3 and reset pageIndex to
                        // 0.
                        calculatePageCount(totalDtoList.size());
                    } else {
                        // Status 0 together with a failure callback means there was nothing to
                        // send, not that a request failed.
                        status = 0;
                        postSyncFail("无数据可同步");
                        return;
                    }
                    isInit = false;
                }
                JSONArray jsonArray = new JSONArray();
                // Cleared so that the outcome of this page is not also written to rows from the
                // previous page.
                currentHandleRfidInfoDtoList.clear();
                // Covers rows pageIndex*300 up to but excluding (pageIndex+1)*300, capped at the
                // list size. With 650 rows and pageIndex 2, i runs from 600 to 649. The pageIndex
                // < pageCount test yields an empty page once every page has been sent.
                for (int i = pageIndex * UPLOAD_SIZE; i < (pageIndex + 1) * UPLOAD_SIZE && pageIndex < pageCount && i < totalDtoList.size(); i++) {
                    BaseRfidInfoDto mDto = totalDtoList.get(i);
                    // Null means the row's bill detail or header was not found. Such a row is left
                    // out of the request and of currentHandleRfidInfoDtoList, so its stored upload
                    // status is not changed by this run.
                    JSONObject object = makeJSONObject(mDto);
                    if (object != null) {
                        currentHandleRfidInfoDtoList.add(mDto);
                        jsonArray.put(object);

                        //正在上传设置状态
                        if (mDto.getUploadStatus() != 3) {
                            mDto.setUploadStatus(3);
                            updateDtoToUploading(mDto);
                        }
                    }
                }
                // If no row on a page can be built, the next page is tried, and the run ends with
                // the no-data failure only when no page remains.
                if (jsonArray.length() > 0) {
                    // The run continues in myHttpListener when the server answers.
                    request(jsonArray);
                } else if (pageIndex + 1 < pageCount) {
                    pageIndex++;
                    // Submits a new task for the next page instead of looping, so each page
                    // follows the same path as one started by sync.
                    uploadData();
                } else {
                    status = 0;
                    postSyncFail("无数据可同步");
                }
            }
        });
    }

    /**
     * The whole page travels as one form parameter, saveListStr, holding the JSON array as text;
     * the response goes to myHttpListener.
     */
    private void request(JSONArray jsonArray) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("saveListStr", jsonArray.toString());
        HttpEngine.getInstance(mContext).uploadRfid(params, myHttpListener);
    }

    /**
     * Queries all five RFID managers and appends their rows to totalDtoList. Returns true when at
     * least one row was gathered.
     */
    private boolean getNeedUploadData() {
        transferRfidInfoDtoList = TransferRfidDbManager.getInstance(mContext).queryNeedUploadData();
        takeDeliveryRfidInfoDtoList = TakeDeliveryRfidDbManager.getInstance(mContext).queryNeedUploadData();
        inventoryRfidInfoDtoList = InventoryRfidDbManager.getInstance(mContext).queryNeedUploadData();
        returnGoodsRfidInfoDtoList = ReturnGoodsRfidDbManager.getInstance(mContext).queryNeedUploadData();
        notifyRfidInfoDtoList = NotifyRfidDbManager.getInstance(mContext).queryNeedUploadData();

        // This order fixes which rows share a page: transfer rows are sent first and notify rows
        // last.
        totalDtoList.addAll(transferRfidInfoDtoList);
        totalDtoList.addAll(takeDeliveryRfidInfoDtoList);
        totalDtoList.addAll(inventoryRfidInfoDtoList);
        totalDtoList.addAll(returnGoodsRfidInfoDtoList);
        totalDtoList.addAll(notifyRfidInfoDtoList);

        return totalDtoList != null && totalDtoList.size() > 0;
    }

    /**
     * Runs on ThreadUtils so the database writes happen off the HTTP callback. handleSuccess
     * passes 1 for an accepted page and 2 for a rejected one. When isContinue is true, uploadData
     * sends the page selected by the pageIndex that handleSuccess has already advanced.
     */
    private void postUpdateDto(final int uploadStatus, final boolean isContinue, final String error) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                for (BaseRfidInfoDto mDto : currentHandleRfidInfoDtoList) {
                    mDto.setUploadStatus(uploadStatus);
                    updateDtoToUploading(mDto);
                }
                if (isContinue) {
                    uploadData();
                } else {
                    // With isContinue false, only statuses 1 and 2 produce a callback; any other
                    // value would end the run silently.
                    if (uploadStatus == 2) {
                        postSyncFail(error);
                    } else if (uploadStatus == 1) {
                        postSyncSuccess();
                    }
                }
            }
        });
    }

    /**
     * Posted to the main looper so the UI can react directly; SYNC_RFID tells the callback which
     * sync reported.
     */
    private void postSyncSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncDataCallback != null) {
                    syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_RFID, "rfid数据同步成功");
                }
            }
        });
    }

    /**
     * Used both for "nothing to sync" and for server or network errors; the error text is passed
     * through unchanged.
     */
    private void postSyncFail(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncDataCallback != null) {
                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_RFID, error);
                }
            }
        });
    }

    /**
     * Chooses the builder by the row's runtime type. A row of none of the five types gets the
     * initial empty, non-null object, which uploadData then counts and sends.
     */
    private JSONObject makeJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        if (mDto instanceof TransferRfidInfoDto) {
            object = makeTransferJSONObject(mDto);
        } else if (mDto instanceof TakeDeliveryRfidInfoDto) {
            object = makeDeliveryJSONObject(mDto);
        } else if (mDto instanceof InventoryRfidInfoDto) {
            object = makeInventoryJSONObject(mDto);
        } else if (mDto instanceof ReturnGoodsRfidInfoDto) {
            object = makeReturnGoodsJSONObject(mDto);
        } else if (mDto instanceof NotifyRfidInfoDto) {
            object = makeNotifyJSONObject(mDto);
        }
        return object;
    }

    /**
     * Finds the transfer detail line by order, item and size, then the bill header by order
     * number, using the first header returned. Either lookup missing makes the result null. Item
     * fields come from the detail line, bill and shop fields come from the header, and barcode,
     * EPC and time come from the scan row.
     */
    private JSONObject makeTransferJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("sys", SYS_NAME);
            object.put("shopNo", shopNo);
            object.put("shopName", shopName);
            TransferDetailDtl mTransferDetailDtl = transferDetailDtlDao.queryByBillNoAndItemNoAndStatusAndSizeNo(mDto.getOrderNo(), mDto.getItemNo(), mDto.getSizeNo());
            if (mTransferDetailDtl == null) {
                Logger.e(TAG, "同步rfid,makeTransferJSONObject找不到对应数据");
                object = null;
            } else {
                ArrayList<TransferBean> mTransferBeanList = (ArrayList<TransferBean>) mTransferBeanDao.queryByBillNo(mDto.getOrderNo());
                if (mTransferBeanList != null && mTransferBeanList.size() > 0) {
                    TransferBean mTransferBean = mTransferBeanList.get(0);
                    object.put("billType", mTransferBean.getBillType());//单据类型编号
                    object.put("typeName", mTransferBean.getBillTypeName());//单据类型名称
                    object.put("billNo", mTransferBean.getBillNo());//单据编号
                    object.put("souBillNo", mTransferDetailDtl.getBillNo());//源单据号
                    object.put("sourceNo", mTransferBean.getShopNoFrom());
                    object.put("sourceName", mTransferBean.getShopNameFrom());//来源店铺名称
                    object.put("destinationNo", mTransferBean.getShopNo());//目的店铺编号
                    object.put("destinationName", mTransferBean.getShopName());//目的店铺名称
                    object.put("attribute", "0");//入库属性：	1	正品
                    // 2	瑕疵品 ；0，送货，调拨属性为0
                    object.put("brandUnitNo", "");//品牌编码
                    object.put("itemNo", mTransferDetailDtl.getItemNo());//商品编码
                    object.put("itemCode", mTransferDetailDtl.getItemCode());//货号
                    object.put("itemName", mTransferDetailDtl.getItemName());//商品名称
                    object.put("sizeNo", mTransferDetailDtl.getSizeNo());//尺码编码
                    object.put("barcode", mDto.getParsedDetail());//条码
                    object.put("rfid", mDto.getEpc());//EPC
                    object.put("createUser", mTransferBean.getCreateUser());
                    // The scan row's millisecond timestamp is formatted by sdf as yyyy-MM-dd
                    // HH:mm:ss in the device's default time zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mDto.getCreateTime());
                    Date date = cal.getTime();
                    String fmt = sdf.format(date);
                    object.put("createTime", fmt);
                } else {
                    Logger.e(TAG, "同步rfid,makeTransferJSONObject找不到对应数据");
                    object = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
        }
        return object;
    }

    /**
     * Same shape as the transfer builder, except that billNo and souBillNo both come from the
     * delivery detail line. createTime is taken from the waiting-bill header rather than from the
     * scan row.
     */
    private JSONObject makeDeliveryJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("sys", SYS_NAME);
            object.put("shopNo", shopNo);
            object.put("shopName", shopName);
            BillDeliveryDtl billDeliveryDtl = billDeliveryDtlDao.queryByBillNoAndItemNoAndSizeNo(mDto.getOrderNo(), mDto.getItemNo(), mDto.getSizeNo());
            if (billDeliveryDtl == null) {
                Logger.e(TAG, "同步rfid,makeDeliveryJSONObject找不到对应数据");
                object = null;
            } else {
                BillDeliveryWaitList mBillDeliveryWaitList = mBillDeliveryWaitListDao.getDeliveryBillByNo(mDto.getOrderNo());
                if (mBillDeliveryWaitList == null) {
                    Logger.e(TAG, "同步rfid,makeDeliveryJSONObject找不到对应数据");
                    object = null;
                } else {
                    object.put("billType", mBillDeliveryWaitList.getBillType());//单据类型编号
                    object.put("typeName", mBillDeliveryWaitList.getBillTypes());//单据类型名称
                    object.put("billNo", billDeliveryDtl.getBillNo());//单据编号
                    object.put("souBillNo", billDeliveryDtl.getBillNo());//源单据号
                    object.put("sourceNo", mBillDeliveryWaitList.getShopNoFrom());
                    object.put("sourceName", mBillDeliveryWaitList.getShopNameFrom());//来源店铺名称
                    object.put("destinationNo", mBillDeliveryWaitList.getShopNo());//目的店铺编号
                    object.put("destinationName", mBillDeliveryWaitList.getShopName());//目的店铺名称
                    object.put("attribute", "0");//入库属性：	1	正品
                    // 2	瑕疵品 ；0，送货，调拨属性为0
                    object.put("brandUnitNo", "");//品牌编码
                    object.put("itemNo", billDeliveryDtl.getItemNo());//商品编码
                    object.put("itemCode", billDeliveryDtl.getItemCode());//货号
                    object.put("itemName", billDeliveryDtl.getItemName());//商品名称
                    object.put("sizeNo", billDeliveryDtl.getSizeNo());//尺码编码
                    object.put("barcode", mDto.getParsedDetail());//条码
                    object.put("rfid", mDto.getEpc());//EPC
                    object.put("createUser", mBillDeliveryWaitList.getCreateUser());
                    Calendar cal = Calendar.getInstance();
                    // Header creation time, so every row of one delivery bill carries the same
                    // createTime regardless of when it was scanned.
                    cal.setTimeInMillis(mBillDeliveryWaitList.getCreateTime());
                    Date date = cal.getTime();
                    String fmt = sdf.format(date);
                    object.put("createTime", fmt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
        }
        return object;
    }

    /**
     * Inventory rows have no source or destination shop, so those four fields are sent empty.
     * billType and typeName carry the stock-check type from the header found by order number.
     */
    private JSONObject makeInventoryJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("sys", SYS_NAME);
            object.put("shopNo", shopNo);
            object.put("shopName", shopName);
            BillCheckstkDtlDto mBillCheckstkDtlDto = mInventoryDao.queryByBillNoAndItemNoAndSizeNo(mDto.getOrderNo(), mDto.getItemNo(), mDto.getSizeNo());
            if (mBillCheckstkDtlDto == null) {
                Logger.e(TAG, "同步rfid,makeInventoryJSONObject找不到对应数据");
                object = null;
            } else {
                BillCheckstkDto mBillCheckstkDto = mInventoryDao.getDeliveryBillByNo(mDto.getOrderNo());
                if (mBillCheckstkDto == null) {
                    Logger.e(TAG, "同步rfid,makeInventoryJSONObject找不到对应数据");
                    object = null;
                } else {
                    object.put("billType", mBillCheckstkDto.getCheckType());//单据类型编号
                    object.put("typeName", mBillCheckstkDto.getCheckTypeName());//单据类型名称
                    object.put("billNo", mBillCheckstkDto.getBillNo());//单据编号
                    object.put("souBillNo", mBillCheckstkDtlDto.getBillNo());//源单据号
                    object.put("sourceNo", "");
                    object.put("sourceName", "");//来源店铺名称
                    object.put("destinationNo", "");//目的店铺编号
                    object.put("destinationName", "");//目的店铺名称
                    object.put("attribute", "0");//入库属性：	1	正品
                    // 2	瑕疵品 ；0，送货，调拨属性为0
                    object.put("brandUnitNo", "");//品牌编码
                    object.put("itemNo", mBillCheckstkDtlDto.getItemNo());//商品编码
                    object.put("itemCode", mBillCheckstkDtlDto.getItemCode());//货号
                    object.put("itemName", mBillCheckstkDtlDto.getItemName());//商品名称
                    object.put("sizeNo", mBillCheckstkDtlDto.getSizeNo());//尺码编码
                    object.put("barcode", mDto.getParsedDetail());//条码
                    object.put("rfid", mDto.getEpc());//EPC
                    object.put("createUser", mBillCheckstkDto.getCreateUser());
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mDto.getCreateTime());
                    Date date = cal.getTime();
                    String fmt = sdf.format(date);
                    object.put("createTime", fmt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
        }
        return object;
    }

    /**
     * The header is looked up by the detail line's bill number rather than the scan row's order
     * number, and the first header returned is used. typeName is a fixed text instead of a header
     * value.
     */
    private JSONObject makeReturnGoodsJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("sys", SYS_NAME);
            object.put("shopNo", shopNo);
            object.put("shopName", shopName);
            BillDeliveryReturnDtl billDeliveryReturnDtl = mBillDeliveryReturnDtlDao.queryByBillNoAndItemNoAndStatusAndSizeNo(mDto.getOrderNo(), mDto.getItemNo(), mDto.getSizeNo());

            if (billDeliveryReturnDtl == null) {
                Logger.e(TAG, "同步rfid,makeReturnGoodsJSONObject找不到对应数据");
                object = null;
            } else {
                List<BillReturnListBean> beans = mBillDeliveryReturnDao.queryByBillNo(billDeliveryReturnDtl.getBillNo());
                if (beans != null && beans.size() > 0) {

                    BillReturnListBean mBillReturnListBean = beans.get(0);

                    object.put("billType", mBillReturnListBean.getBillType());//单据类型编号
                    object.put("typeName", "店退残");//单据类型名称
                    object.put("billNo", mBillReturnListBean.getBillNo());//单据编号
                    object.put("souBillNo", billDeliveryReturnDtl.getBillNo());//源单据号
                    object.put("sourceNo", "");
                    object.put("sourceName", "");//来源店铺名
                    object.put("destinationNo", "");//目的店铺编号
                    object.put("destinationName", "");//目的店铺名称
                    // Sent as a number, unlike the string "0" used by the other builders.
                    // gradeType 1 gives 1, and any other grade, such as 0 or 3, gives 2.
                    object.put("attribute", mBillReturnListBean.getGradeType()==1?1:2);//入库属性：	1	正品
                    // 2	瑕疵品 ；0，送货，调拨属性为0
                    object.put("brandUnitNo", "");//品牌编码
                    object.put("itemNo", billDeliveryReturnDtl.getItemNo());//商品编码
                    object.put("itemCode", billDeliveryReturnDtl.getItemCode());//货号
                    object.put("itemName", billDeliveryReturnDtl.getItemName());//商品名称
                    object.put("sizeNo", billDeliveryReturnDtl.getSizeNo());//尺码编码
                    object.put("barcode", mDto.getParsedDetail());//条码
                    object.put("rfid", mDto.getEpc());//EPC
                    object.put("createUser", mBillReturnListBean.getCreateUser());
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mDto.getCreateTime());
                    Date date = cal.getTime();
                    String fmt = sdf.format(date);
                    object.put("createTime", fmt);
                } else {
                    Logger.e(TAG, "同步rfid,makeReturnGoodsJSONObject找不到对应数据");
                    object = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
        }
        return object;
    }

    /**
     * billType and typeName come from the notify detail line, while billNo and souBillNo are both
     * the header's bill number.
     */
    private JSONObject makeNotifyJSONObject(BaseRfidInfoDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("sys", SYS_NAME);
            object.put("shopNo", shopNo);
            object.put("shopName", shopName);
            BillTransferNtDtlDto mBillTransferNtDtlDto = mNotifyInfoDetailDao.queryByBillNoAndItemNoAndStatusAndSizeNo(mDto.getOrderNo(), mDto.getItemNo(), mDto.getSizeNo());
            if (mBillTransferNtDtlDto == null) {
                Logger.e(TAG, "同步rfid,makeNotifyJSONObject找不到对应数据");
                object = null;
            } else {
                NotifyBean mNotifyBean = mNotifyBeanDao.queryByBillNo(mDto.getOrderNo());
                if (mNotifyBean == null) {
                    Logger.e(TAG, "同步rfid,makeNotifyJSONObject找不到对应数据");
                    object = null;
                } else {
                    object.put("billType", mBillTransferNtDtlDto.getBillType());//单据类型编号
                    object.put("typeName", mBillTransferNtDtlDto.getBillTypeName());//单据类型名称
                    object.put("billNo", mNotifyBean.getBillNo());//单据编号
                    object.put("souBillNo", mNotifyBean.getBillNo());//源单据号
                    object.put("sourceNo", "");
                    object.put("sourceName", "");//来源店铺名称
                    object.put("destinationNo", "");//目的店铺编号
                    object.put("destinationName", "");//目的店铺名称
                    object.put("attribute", "0");//入库属性：	1	正品
                    // 2	瑕疵品 ；0，送货，调拨属性为0
                    object.put("brandUnitNo", "");//品牌编码
                    object.put("itemNo", mBillTransferNtDtlDto.getItemNo());//商品编码
                    object.put("itemCode", mBillTransferNtDtlDto.getItemCode());//货号
                    object.put("itemName", mBillTransferNtDtlDto.getItemName());//商品名称
                    object.put("sizeNo", mBillTransferNtDtlDto.getSizeNo());//尺码编码
                    object.put("barcode", mDto.getParsedDetail());//条码
                    object.put("rfid", mDto.getEpc());//EPC
                    object.put("createUser", mNotifyBean.getCreateUser());
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(mDto.getCreateTime());
                    Date date = cal.getTime();
                    String fmt = sdf.format(date);
                    object.put("createTime", fmt);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
        }
        return object;
    }

    /**
     * Persists whatever upload status the row currently holds (3 before sending, 1 or 2 after the
     * response) through the manager matching its type. Rows of any other type are not written.
     */
    private void updateDtoToUploading(BaseRfidInfoDto mDto) {
        if (mDto instanceof TransferRfidInfoDto) {
            TransferRfidDbManager.getInstance(mContext).updateDto((TransferRfidInfoDto) mDto);
        } else if (mDto instanceof TakeDeliveryRfidInfoDto) {
            TakeDeliveryRfidDbManager.getInstance(mContext).updateDto((TakeDeliveryRfidInfoDto) mDto);
        } else if (mDto instanceof InventoryRfidInfoDto) {
            InventoryRfidDbManager.getInstance(mContext).updateDto((InventoryRfidInfoDto) mDto);
        } else if (mDto instanceof ReturnGoodsRfidInfoDto) {
            ReturnGoodsRfidDbManager.getInstance(mContext).updateDto((ReturnGoodsRfidInfoDto) mDto);
        } else if (mDto instanceof NotifyRfidInfoDto) {
            NotifyRfidDbManager.getInstance(mContext).updateDto((NotifyRfidInfoDto) mDto);
        }
    }

    /**
     * Ceiling division with a minimum of one page. For example, 300 rows give 1 page, 301 give 2,
     * and 650 give 3.
     */
    private void calculatePageCount(int size) {
        pageIndex = 0;//同步页数从第一页开始
        pageCount = size / UPLOAD_SIZE;

        if (pageCount == 0) {
            pageCount = 1;
        } else {
            int remainder = size % UPLOAD_SIZE;
            if (remainder != 0) {
                pageCount += 1;
            }
        }

    }

    private boolean isStop = false;

    /**
     * Listener passed to HttpEngine.uploadRfid. On fail it sets status 3 and reports the error
     * without calling postUpdateDto, so the page's rows keep the value 3 written before sending.
     */
    private HttpListener<JSONObject> myHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void success(JSONObject object) {
            handleSuccess(object);
        }

        @Override
        public void fail(String error) {
            status = 3;
            postSyncFail(error);
        }
    };

    /**
     * Handles responses the same way as myHttpListener: a JSONObject response goes to
     * handleSuccess, and a failure sets status 3 and reports the throwable's localized message.
     */
    private AsyncHttpUtil.JsonHttpHandler mJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void success(JSONArray jsonArray) {

        }

        @Override
        public void success(JSONObject object) {
            handleSuccess(object);
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable e) {
            status = 3;
            postSyncFail(e.getLocalizedMessage());
        }
    };

    /**
     * optInt returns 0 when errorCode is missing or not numeric, so such a response counts as an
     * accepted page. With pageCount 3, pages 0 and 1 continue the run; after page 2, pageIndex
     * reaches 3 and the run finishes with status 2.
     */
    private void handleSuccess(JSONObject object) {
        int isSuccess = object.optInt("errorCode");

        if (isSuccess == 0) {
            Logger.i(TAG, "UpLoadHandler:rfid数据同步成功 pageCount:" + pageCount + " pageIndex:" + pageIndex);
            // Advanced before postUpdateDto so that the continued uploadData builds the next page
            // rather than resending this one.
            pageIndex++;//同步页数从0 开始

            if (pageIndex >= pageCount) {
                status = 2;
                postUpdateDto(1, false, "");
            } else {
                postUpdateDto(1, true, "");
            }
        } else {
            status = 3;
            Logger.i(TAG, "UpLoadHandler:rfid数据同步失败");
            // A rejected page marks its rows 2 and ends the run; later pages are not sent in this
            // run.
            postUpdateDto(2, false, "rfid数据同步失败");
        }
    }

    /**
     * Values set in this class are 0 (initial, or nothing to sync), 2 (every page accepted) and 3
     * (a request failed or was rejected).
     */
    public int getStatus() {
        return status;
    }

    // 停止下载
    public void stopDownload() {
        isStop = true;
    }

}
