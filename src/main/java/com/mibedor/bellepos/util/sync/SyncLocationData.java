/*
 * Uploads storage-location records for goods in the current shop and asks the server whether a
 * given storage location exists. Every outcome is reported through a SyncDataCallback with code 14
 * and an empty second string. The constructor reads the shop number, shop name, sharding flag and
 * assistant name from preferences once, and all requests reuse those copies. Each method first
 * does its work on a ThreadUtils worker. The Http variants go through AsyncHttpUtil and the Https
 * variants through HttpEngine. Both upload paths report through handleSuccess and handleFail,
 * while the check methods read the response themselves.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncLocationData {

    private static final String TAG = "SyncLocationData";
    /**
     * Copied from preferences in the constructor; a missing key gives an empty string, and
     * preference changes made later are not seen by this instance.
     */
    private String shopNo, shopName, shardingFlag, createUser;
    private SyncDataCallback syncDataCallback;
    private Context context;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construct it on a thread with a Looper, such as the main thread; the upload methods post
     * their requests back to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared by every uploadDataHttp call. Only a JSONObject reply or a failure reaches the
     * callback; a JSONArray reply, start and finish do nothing, so an array reply leaves the
     * caller with no result.
     */
    private AsyncHttpUtil.JsonHttpHandler HttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void success(JSONObject response) {
            // Logs the whole reply at error level before it is interpreted.
            Log.e(TAG, response.toString());
            handleSuccess(response);
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void fail(Throwable error) {
            // Only the throwable's message is passed on; handleFail adds the SaveFail text in
            // front of it.
            handleFail(error.getMessage());
        }
    };
    /**
     * Shared by every uploadDataHttps call and sends both outcomes to the same handlers as the
     * AsyncHttpUtil path.
     */
    private HttpListener<JSONObject> httpListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            handleFail(error);
        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }
    };

    public SyncLocationData(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        shopName = PreferenceUtils.getPrefString(context, "shopName", "");
        shardingFlag = PreferenceUtils.getPrefString(context, "shardingFlag", "");
        createUser = PreferenceUtils.getPrefString(context, "assistant_name", "");
    }

    /**
     * Builds one JSON object per item in list order; an empty list still posts "[]". If building
     * throws, the exception is only printed and no callback is made.
     */
    public void uploadDataHttp(final List<LocationBean.ItemsBean> itemsBeans) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (LocationBean.ItemsBean itemsBean : itemsBeans) {
                        JSONObject jsonObject = new JSONObject();
                        // A new UUID is made for every record on every call, so uploading the same
                        // item twice sends two different ids.
                        jsonObject.put(LocationBean.ID, RandomUtils.getCreateUUID());// id
                        jsonObject.put(LocationBean.SHOP_NO, shopNo);// 门店代码
                        jsonObject.put(LocationBean.SHOP_NAME, shopName);// 门店名称
                        jsonObject.put(LocationBean.ITEM_CODE, itemsBean.getItemCode());// 商品编号
                        jsonObject.put(LocationBean.ITEM_NAME, itemsBean.getItemName());// 商品名称
                        jsonObject.put(LocationBean.STORAGE, itemsBean.getUploadStorage());// 仓位
                        jsonObject.put("shardingFlag", shardingFlag);// 数据标识
                        // Create and update times come from two separate currentTimeMillis calls
                        // in epoch milliseconds, so they can differ by a millisecond; the creator
                        // and updater are both the cached assistant name.
                        jsonObject.put(LocationBean.CREATETIME, System.currentTimeMillis());// 创建时间
                        jsonObject.put(LocationBean.CREATEUSER, createUser);// 创建人
                        jsonObject.put(LocationBean.UPDATETIME, System.currentTimeMillis());// 更新时间
                        jsonObject.put(LocationBean.UPDATEUSER, createUser);// 更新人
                        jsonObject.put(LocationBean.BRAND_CODE, itemsBean.getBrandNo());// 品牌编号
                        jsonObject.put(LocationBean.BRAND_NAME, itemsBean.getBrandName());// 品牌名称
                        // 存入尺码
                        jsonObject.put(LocationBean.SIZENO, itemsBean.getSizeNo());
                        // 大类编号
                        jsonObject.put(LocationBean.CATEGORY_NO, itemsBean.getCategoryNo());
                        // 中类编号
                        jsonObject.put(LocationBean.ITEM_NO, itemsBean.getItemNo());
                        // 尺码类
                        jsonObject.put(LocationBean.SIZE_KIND, itemsBean.getSizeKind());
                        // 颜色编号
                        jsonObject.put(LocationBean.COLOR_NO, itemsBean.getColorNo());
                        // 颜色名称
                        jsonObject.put(LocationBean.COLOR_NAME, itemsBean.getColorName());
                        // 货号
                        jsonObject.put(LocationBean.STYLE_NO, itemsBean.getStyleNo());
                        jsonArray.put(jsonObject);
                    }

                    final RequestParams params = new RequestParams();
                    // The whole array goes as one string form field, not as separate parameters.
                    params.put("goodStorageDtoListSrt", jsonArray.toString());
                    // 回到主线程发起请求
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the Handler's thread; the full URL is built by UrlConstants
                            // from the context and this path.
                            AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/good_storage/saveOrUpdate"), params, HttpHandler);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success requires the "data" field to read as true; if it is missing or not a boolean,
     * optBoolean gives false. For example, {"data":true} reports true with the SaveSuccess text,
     * while {"data":false,"errorMessage":"x"} reports false with "x", or with "" if errorMessage
     * is absent.
     */
    private void handleSuccess(JSONObject response) {
        boolean isSuccess = response.optBoolean("data", false);
        if (isSuccess) {
            syncDataCallback.SyncResult(true, 14, "", context.getString(R.string.SaveSuccess));
        } else {
            syncDataCallback.SyncResult(false, 14, "", response.optString("errorMessage"));
        }
    }

    private void handleFail(String err) {
        // The message is the SaveFail string, a full-width colon, then err.
        syncDataCallback.SyncResult(false, 14, "", context.getString(R.string.SaveFail) + "：" + err);
    }

    /**
     * Sends the same payload as uploadDataHttp, but as a plain map through
     * HttpEngine.SaveOrUpdate. Replies go to httpListener and from there to handleSuccess or
     * handleFail.
     */
    public void uploadDataHttps(final List<LocationBean.ItemsBean> itemsBeans) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (LocationBean.ItemsBean itemsBean : itemsBeans) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(LocationBean.ID, RandomUtils.getCreateUUID());// id
                        jsonObject.put(LocationBean.SHOP_NO, shopNo);// 门店代码
                        jsonObject.put(LocationBean.SHOP_NAME, shopName);// 门店名称
                        jsonObject.put(LocationBean.ITEM_CODE, itemsBean.getItemCode());// 商品编号
                        jsonObject.put(LocationBean.ITEM_NAME, itemsBean.getItemName());// 商品名称
                        jsonObject.put(LocationBean.STORAGE, itemsBean.getUploadStorage());// 仓位
                        jsonObject.put("shardingFlag", shardingFlag);// 数据标识
                        jsonObject.put(LocationBean.CREATETIME, System.currentTimeMillis());// 创建时间
                        jsonObject.put(LocationBean.CREATEUSER, createUser);// 创建人
                        jsonObject.put(LocationBean.UPDATETIME, System.currentTimeMillis());// 更新时间
                        jsonObject.put(LocationBean.UPDATEUSER, createUser);// 更新人
                        jsonObject.put(LocationBean.BRAND_CODE, itemsBean.getBrandNo());// 品牌编号
                        jsonObject.put(LocationBean.BRAND_NAME, itemsBean.getBrandName());// 品牌名称
                        // 存入尺码
                        jsonObject.put(LocationBean.SIZENO, itemsBean.getSizeNo());
                        // 大类编号
                        jsonObject.put(LocationBean.CATEGORY_NO, itemsBean.getCategoryNo());
                        // 中类编号
                        jsonObject.put(LocationBean.ITEM_NO, itemsBean.getItemNo());
                        // 尺码类
                        jsonObject.put(LocationBean.SIZE_KIND, itemsBean.getSizeKind());
                        // 颜色编号
                        jsonObject.put(LocationBean.COLOR_NO, itemsBean.getColorNo());
                        // 颜色名称
                        jsonObject.put(LocationBean.COLOR_NAME, itemsBean.getColorName());
                        // 货号
                        jsonObject.put(LocationBean.STYLE_NO, itemsBean.getStyleNo());
                        jsonArray.put(jsonObject);
                    }

                    // HttpEngine takes a String map, so the serialized array goes in under the
                    // same key used by the RequestParams path.
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("goodStorageDtoListSrt", jsonArray.toString());
                    // 回到主线程发起请求
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HttpEngine.getInstance(context).SaveOrUpdate(params, httpListener);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server whether the storage location exists for this shop and sharding flag. Unlike
     * the uploads, the post is made straight from the worker thread, without going through the
     * Handler.
     */
    public void CheckStorageHttp(final String storage) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestParams params = new RequestParams();
                    params.put("shardingFlag", shardingFlag);
                    params.put(LocationBean.SHOP_NO, shopNo);
                    params.put("storage", storage);
                    // A fresh handler is made for each call, so checks do not share state with
                    // uploads or with each other.
                    AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/check_storage_is_exist"), params, new AsyncHttpUtil.JsonHttpHandler() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void finish() {

                        }

                        @Override
                        public void success(JSONObject response) {
                            String errorMessage = response.optString("errorMessage");
                            // The result counts as success only when errorMessage is empty or
                            // absent, and the message passed on is then that empty string. For
                            // example, {"errorMessage":"not found"} reports false with "not
                            // found".
                            if (TextUtils.isEmpty(errorMessage)) {
                                syncDataCallback.SyncResult(true, 14, "", errorMessage);
                            } else {
                                syncDataCallback.SyncResult(false, 14, "", errorMessage);
                            }
                        }

                        @Override
                        public void success(JSONArray response) {

                        }

                        @Override
                        public void fail(Throwable error) {
                            // The throwable's message is passed through with no SaveFail prefix,
                            // unlike the upload failure path.
                            syncDataCallback.SyncResult(false, 14, "", error.getMessage());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same three parameters as CheckStorageHttp through HttpEngine.checkStorage and
     * applies the same empty-errorMessage rule to the reply.
     */
    public void CheckStorageHttps(final String storage) {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("shardingFlag", shardingFlag);
                    params.put(LocationBean.SHOP_NO, shopNo);
                    params.put("storage", storage);
                    HttpEngine.getInstance(context).checkStorage(params, new HttpListener<JSONObject>() {
                        @Override
                        public void fail(String error) {
                            // The error string from HttpEngine is passed through unchanged.
                            syncDataCallback.SyncResult(false, 14, "", error);
                        }

                        @Override
                        public void success(JSONObject response) {
                            String errorMessage = response.optString("errorMessage");
                            if (TextUtils.isEmpty(errorMessage)) {
                                syncDataCallback.SyncResult(true, 14, "", errorMessage);
                            } else {
                                syncDataCallback.SyncResult(false, 14, "", errorMessage);
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while building or sending is only printed, so the
                    // callback is not invoked for it.
                    e.printStackTrace();
                }
            }
        });
    }
}
