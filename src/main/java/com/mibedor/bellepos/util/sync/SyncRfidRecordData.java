/*
 * Uploads RFID record rows that wait in the local database to the server, at most 500 rows per
 * request. sync checks the RFID switches and the stop flag, sets status to 1 and calls uploadData.
 * uploadData runs on a ThreadUtils worker: it queries the pending rows once, turns one page into a
 * JSON array, marks those rows with upload status 3 and sends them through HttpEngine. Each reply
 * goes through handleSuccess or the failure hook to postUpdateDto, which records the result, then
 * either starts the next page or reports to the callback on the main thread. A page is sent only
 * after the previous one has been answered.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.rfid.RfidRecordDto;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncRfidRecordData {

    private static final String TAG = SyncRfidRecordData.class.getSimpleName();
    private Context mContext;
    /**
     * These static fields are shared by every instance; each constructor rereads them from
     * preferences, so the most recently built instance decides the values that every request
     * sends.
     */
    private static String shardingFlag;
    private static String shopNo;
    private static String shopName;
    private static String operateUser;
    private static String assistantNo;
    private boolean isHttps;
    private SyncDataCallback syncDataCallback;
    private int status = 0;   //0:未开始同步 1:同步中 2：同步完成  3：同步失败
    /**
     * Once stopDownload sets this, each later sync() returns at once; nothing resets it, and pages
     * already being chained are not checked against it.
     */
    private boolean isStop = false;
    /**
     * Optional bill number that narrows the pending-row query; null or empty selects all pending
     * rows.
     */
    private String billNo;
    /**
     * When true, the next uploadData call queries the rows and counts pages; sync sets it and
     * uploadData clears it after that setup.
     */
    private boolean isInit = true;
    private int pageCount;
    /**
     * Rows of the page that is being sent; uploadData fills it and postUpdateDto writes their
     * result.
     */
    private List<RfidRecordDto> currentHandleRfidInfoDtoList = new ArrayList<>();
    private int pageIndex = 0;

    /**
     * Handler bound to the main looper, so every callback runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static final String SYS_NAME = "移动pos";
    private static final int UPLOAD_SIZE = 500;
    private List<RfidRecordDto> rfidRecordDtos = new ArrayList<>();

    public SyncRfidRecordData(Context context, SyncDataCallback syncDataCallback) {
        this.mContext = context;
        this.syncDataCallback = syncDataCallback;
        isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        shopName = PreferenceUtils.getPrefString(mContext, "shopName", "");
        shardingFlag = PreferenceUtils.getPrefString(mContext, "shardingFlag", "");
        operateUser = PreferenceUtils.getPrefString(mContext, "assistant_name", "");
        assistantNo = PreferenceUtils.getPrefString(mContext, "assistant_no", "");
    }

    public int getStatus() {
        return status;
    }

    public void stopDownload() {
        isStop = true;
    }

    public void setbillNo(String billNo) {
        this.billNo = billNo;
    }

    public void sync() {
        // When both RFID switches are off or the upload was stopped, the method returns without
        // calling the callback.
        if (!(ShopUtil.IsOpenRfid(mContext) || ShopUtil.IsOpenRfidRecord(mContext)) || isStop) {
            return;
        }

        // A second call during an upload is reported as a failure, and status stays 1.
        if (status == 1) {
            postSyncFail("RFID流水已在同步中...");
            return;
        }

        status = 1;
        isInit = true;
        uploadData();
    }

    private boolean getNeedUploadData() {
        if (TextUtils.isEmpty(billNo)) {
            rfidRecordDtos = RecordRfidDbManager.getInstance(mContext).queryRecordNeedUploadData();
        } else {
            rfidRecordDtos = RecordRfidDbManager.getInstance(mContext).queryRecordNeedUploadData(billNo);
        }

        return !ListUtils.isEmpty(rfidRecordDtos);
    }

    /**
     * Ceiling division with a minimum of one page: 1200 rows give 2 pages plus a remainder of 200,
     * so 3 pages; 1000 rows give exactly 2; 300 rows give 0, which becomes 1.
     */
    private void calculatePageCount(int size) {
        pageIndex = 0;
        pageCount = size / UPLOAD_SIZE;
        if (pageCount == 0) {
            pageCount = 1;
        } else {
            int mod = size % UPLOAD_SIZE;
            if (mod != 0) {
                pageCount = pageCount + 1;
            }
        }
    }

    private void uploadData() {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                // Pending rows are queried once per sync() run; the chained pages of that run
                // reuse the same list.
                if (isInit) {
                    if (!getNeedUploadData()) { //无数据需要同步直接返回无数据可同步
                        // With no pending rows, status goes back to 0 instead of 2 or 3.
                        status = 0;
                        postSyncFail("无数据可同步");
                        return;
                    }
                    calculatePageCount(rfidRecordDtos.size());
                    isInit = false;
                }


                JSONArray array = new JSONArray();
                currentHandleRfidInfoDtoList.clear();
                // Example with 1200 rows: pageIndex 2 covers i from 1000 to 1199, stopping at the
                // list size; once pageIndex reaches pageCount the loop adds nothing.
                for (int i = pageIndex * UPLOAD_SIZE; i < (pageIndex + 1) * UPLOAD_SIZE && pageIndex < pageCount && i < rfidRecordDtos.size(); i++) {
                    RfidRecordDto mDto = rfidRecordDtos.get(i);
                    JSONObject object = makeJSONObject(mDto);
                    if (object != null) {
                        currentHandleRfidInfoDtoList.add(mDto);
                        array.put(object);

                        // The page rows get upload status 3 in memory and then in the database
                        // before the request goes out; postUpdateDto later sets them to 1 or 2, or
                        // deletes them.
                        if (mDto.getUploadStatus() != 3) {
                            mDto.setUploadStatus(3);
                        }
                    }
                }

                if (currentHandleRfidInfoDtoList.size() > 0) {
                    RecordRfidDbManager.getInstance(mContext).updateUploadResultDtoList(currentHandleRfidInfoDtoList, 3);
                }

                // An empty page sets status to 0 and reports "no data" as a failure.
                if (array.length() > 0) {
                    request(array);
                } else {
                    status = 0;
                    postSyncFail("无数据可同步");
                }

            }
        });
    }

    private void request(JSONArray array) {
        HashMap<String, Object> params = new HashMap<>();
        // The whole page is sent as one JSON array string, together with the static shop and
        // operator fields.
        params.put("addListStr", array.toString());
        params.put("shardingFlag", shardingFlag);
        params.put("shopName", shopName);
        params.put("shopNo", shopNo);
        params.put("assistantNo", assistantNo);
        params.put("userName", operateUser);

        HttpEngine.getInstance(mContext).addRfidRecordList(params, myHttpListener);
    }


    /**
     * A transport failure sets status 3, gives the page rows upload status 2 and stops the chain,
     * so later pages are not sent.
     */
    private HttpListener<JSONObject> myHttpListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            status = 3;
            postUpdateDto(2, false, "rfid流水数据同步失败");
        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }
    };

    private AsyncHttpUtil.JsonHttpHandler mJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

        @Override
        public void fail(Throwable error) {
            status = 3;
            postUpdateDto(2, false, "rfid流水数据同步失败");
        }

        @Override
        public void finish() {

        }
    };

    private void handleSuccess(JSONObject response) {
        // optInt returns 0 when errorCode is missing, so a reply without that field counts as
        // success.
        int isSuccess = response.optInt("errorCode");
        if (isSuccess == 0) {
            Logger.i(TAG, "UpLoadHandler:rfid数据同步成功 pageCount:" + pageCount + " pageIndex:" + pageIndex);
            // Example: with pageCount 3, the third success moves pageIndex to 3, status becomes 2
            // and success is reported; earlier successes chain the next page.
            pageIndex++;
            if (pageIndex >= pageCount) {
                status = 2;
                postUpdateDto(1, false, "");
            } else {
                postUpdateDto(1, true, "");
            }
        } else {
            status = 3;
            Logger.i(TAG, "UpLoadHandler:rfid数据同步失败");
            postUpdateDto(2, false, "rfid流水数据同步失败");
        }

    }

    /**
     * Runs on a ThreadUtils worker so the database writes stay off the caller's thread; when
     * isContinue is true it calls uploadData again for the next page.
     */
    private void postUpdateDto(final int uploadStatus, final boolean isContinue, final String error) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                if (uploadStatus == 1) {
                    // Index 0 exists because a request, and so this result, happens only when the
                    // page held at least one row. Each row's bill type decides for that row:
                    // 1347 rows are kept with status 1, others are deleted.
                    List<RfidRecordDto> keepList = new ArrayList<>();
                    List<RfidRecordDto> deleteList = new ArrayList<>();
                    for (RfidRecordDto dto : currentHandleRfidInfoDtoList) {
                        if ("1347".equals(dto.getBillType())) {
                            keepList.add(dto);
                        } else {
                            deleteList.add(dto);
                        }
                    }
                    if (!keepList.isEmpty()) {
                        RecordRfidDbManager.getInstance(mContext).updateUploadResultDtoList(keepList, uploadStatus);
                    }
                    if (!deleteList.isEmpty()) {
                        RecordRfidDbManager.getInstance(mContext).deleteDataList(deleteList);
                    }
                } else {
                    // On failure every row of the page gets the given status, whatever its bill
                    // type.
                    RecordRfidDbManager.getInstance(mContext).updateUploadResultDtoList(currentHandleRfidInfoDtoList, uploadStatus);
                }

                if (isContinue) {
                    // status stays 1 between pages, so sync() keeps refusing new runs until the
                    // chain ends.
                    uploadData();
                } else {
                    if (uploadStatus == 2) {
                        postSyncFail(error);
                    } else if (uploadStatus == 1) {
                        postSyncSuccess();
                    }
                }
            }
        });
    }

    private void postSyncSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncDataCallback != null) {
                    syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_RFID_RECORD, "rfid流水数据同步成功");
                }
            }
        });
    }

    private void postSyncFail(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (syncDataCallback != null) {
                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_RFID_RECORD, error);
                }
            }
        });
    }

    private JSONObject makeJSONObject(RfidRecordDto mDto) {
        JSONObject object = new JSONObject();
        try {
            object.put("billType", mDto.getBillType());
            object.put("barcode", mDto.getParsedDetail());
            object.put("billDate", mDto.getCreateTime());
            // A null or empty transfer number sends the order number as billNo; otherwise the
            // transfer number is used.
            if (TextUtils.isEmpty(mDto.getTransferNo())) {
                object.put("billNo", mDto.getOrderNo());
            } else {
                object.put("billNo", mDto.getTransferNo());
            }
            object.put("brandNo", mDto.getBrandNo());
            object.put("itemCode", mDto.getItemCode());
            object.put("itemNo", mDto.getItemNo());
            object.put("operateFlag", mDto.getOperateFlag());
            object.put("rfidEpc", mDto.getEpc());
            object.put("sizeNo", mDto.getSizeNo());
            object.put("skuId", mDto.getSkuId());
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still returned and
            // sent.
            e.printStackTrace();
        }

        return object;
    }

}
