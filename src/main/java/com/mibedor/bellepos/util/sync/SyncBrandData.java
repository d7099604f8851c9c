/*
 * Fetches the shop's brand list from the server and stores the brand numbers in preferences as one
 * comma-joined string. downloadData chooses the transport from the "isHttpsss" preference. The
 * plain path sends a GET built from RequestParams through AsyncHttpUtil to getBrandListHandler.
 * The other path passes a HashMap to HttpEngine.getGoodsMatch with getBrandListListener. Both
 * entry points first copy their argument into isArrayNull, which the success callbacks read later
 * to decide whether SAVE_BRAND_ARRAY is written as well as SAVE_ALL_BRAND_ARRAY. Failure callbacks
 * do nothing, so a failed download leaves the stored strings unchanged.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.report.BrandItemQtyDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器获取品牌列表
 */
public class SyncBrandData {


    private Context mContext;
    private static final String TAG = "SyncBrandData";

    public SyncBrandData(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * isNull is carried through to isArrayNull. When it is true the response also overwrites
     * SAVE_BRAND_ARRAY; otherwise only SAVE_ALL_BRAND_ARRAY is replaced. The preference defaults
     * to false, so the plain path is used until it is set.
     */
    public void downloadData(boolean isNull) {
        boolean httpIsHttps = PreferenceUtils.getPrefBoolean(mContext,
                "isHttpsss", false);
        if (httpIsHttps) {
            downloadDataHttps(isNull);
        } else {
            downloadDataHttp(isNull);
        }
    }

    /**
     * 查询所有品牌
     */
    void downloadDataHttp(boolean isNull) {
        // This must be set before the request goes out, because the asynchronous handler reads the
        // field only when the response arrives. A second call made before then changes what the
        // first response does.
        isArrayNull = isNull;
        String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        RequestParams requestParams = new RequestParams();
        // An empty shop number is only logged. The request is still sent, with shopNo set to the
        // empty string.
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
        }

        requestParams.put("shopNo", shopNo);
        // getSku is sent as false on both transports. Only the brand number of each returned entry
        // is used.
        requestParams.put("getSku", false);
        String newUrl = UrlConstants.getUrl(mContext, "mobile_pos/itemskuQty");
        AsyncHttpUtil.get(newUrl, requestParams, getBrandListHandler);
    }


    /**
     * 以Https协议获取品牌列表
     */
    void downloadDataHttps(boolean isNull) {
        isArrayNull = isNull;
        String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        HashMap<String, Object> requestParams = new HashMap<String, Object>();

        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
        }
        requestParams.put("shopNo", shopNo);
        requestParams.put("getSku", false);
        // Uses the same parameters as the plain path. The reply goes to getBrandListListener,
        // whose success body matches getBrandListHandler.
        HttpEngine.getInstance(mContext).getGoodsMatch(requestParams, getBrandListListener);
    }

    private AsyncHttpUtil.JsonHttpHandler getBrandListHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void success(JSONObject response) {
            try {
                Logger.i("brandList", response.toString());
                String errorMsg = response.optString("errorMessage", "");
                // A missing errorCode reads as 0, so such a response is parsed. Only the
                // TOKEN_EXPIRED code skips parsing and leaves the saved brands as they were.
                int errorCode = response.optInt("errorCode", 0);
                if (errorCode != Constant.ErrorCode.TOKEN_EXPIRED) {
                    ResultVo<List<BrandItemQtyDto>> resultVo = new ResultVo<List<BrandItemQtyDto>>();
                    Gson gson = new Gson();
                    resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<List<BrandItemQtyDto>>>() {
                    }.getType());

                    // A null data field means nothing is written. An empty list still writes an
                    // empty string to both keys it touches, because the loop below never runs.
                    List<BrandItemQtyDto> temList = resultVo.getData();

                    if (temList != null) {
                        String brandArray = "";
                        // Joins brand numbers with commas: entries A, B, C give "A,B,C". While the
                        // result is still empty, the next number replaces it instead of being
                        // appended, so empty numbers at the front drop out. A single entry's
                        // number is stored as it is.
                        if (temList.size() == 1) {
                            String brandNo = temList.get(0).getBrandNo();
                            brandArray = brandNo;
                        } else {
                            for (int i = 0; i < temList.size(); i++) {
                                String brandNo = temList.get(i).getBrandNo();
                                if (TextUtils.isEmpty(brandArray)) {
                                    brandArray = brandNo;
                                } else {
                                    brandArray = brandArray + "," + brandNo;
                                }
                            }
                        }

                        if (isArrayNull) {
                            PreferenceUtils.setPrefString(mContext, "SAVE_BRAND_ARRAY", brandArray);
                        }
                        // 无论 isArrayNull 如何，都保存全部品牌
                        PreferenceUtils.setPrefString(mContext, "SAVE_ALL_BRAND_ARRAY", brandArray);
                    }
                }
            } catch (JsonSyntaxException e) {

                // Gson parse errors are only printed. Nothing is saved and nothing reports the
                // failure.
                e.printStackTrace();
            }
        }

        @Override
        public void finish() {

        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void fail(Throwable e) {

        }

    };

    /**
     * Success handler for the HttpEngine path. It repeats the parsing and saving of
     * getBrandListHandler, so a change to one must be made to the other as well.
     */
    private HttpListener getBrandListListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {

            try {
                Logger.i("brandList", response.toString());
                String errorMsg = response.optString("errorMessage", "");
                int errorCode = response.optInt("errorCode", 0);
                if (errorCode != Constant.ErrorCode.TOKEN_EXPIRED) {
                    ResultVo<List<BrandItemQtyDto>> resultVo = new ResultVo<List<BrandItemQtyDto>>();
                    Gson gson = new Gson();
                    resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<List<BrandItemQtyDto>>>() {
                    }.getType());

                    List<BrandItemQtyDto> temList = resultVo.getData();

                    if (temList != null) {
                        String brandArray = "";
                        if (temList.size() == 1) {
                            String brandNo = temList.get(0).getBrandNo();
                            brandArray = brandNo;
                        } else {
                            for (int i = 0; i < temList.size(); i++) {
                                String brandNo = temList.get(i).getBrandNo();
                                if (TextUtils.isEmpty(brandArray)) {
                                    brandArray = brandNo;
                                } else {
                                    brandArray = brandArray + "," + brandNo;
                                }
                            }
                        }

                        if (isArrayNull) {
                            PreferenceUtils.setPrefString(mContext, "SAVE_BRAND_ARRAY", brandArray);
                        }
                        // 无论 isArrayNull 如何，都保存全部品牌
                        PreferenceUtils.setPrefString(mContext, "SAVE_ALL_BRAND_ARRAY", brandArray);
                    }
                }
            } catch (JsonSyntaxException e) {

                e.printStackTrace();
            }

        }

        @Override
        public void fail(String ex) {

        }

    };

    /**
     * Written by both download methods and read only in the success callbacks.
     */
    private boolean isArrayNull;
}
