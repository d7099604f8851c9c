/*
 * Retrofit callback that forwards results to an HttpListener. A missing response, a missing body
 * or an empty JSON object is turned into a synthetic error JSON and passed through success, not
 * fail. Only transport failures in onFailure reach fail, carrying the throwable's message or a
 * generic text. Callers must therefore check errorCode in the object they receive, and a null
 * listener makes every callback a no-op.
 */
package com.mibedor.bellepos.http;

import android.text.TextUtils;

import com.mibedor.base.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：转发retrofit结果，空响应统一转成错误json
 */
public class MyHttpListener<T> implements Callback<T>{

    private static final String TAG = MyHttpListener.class.getSimpleName();
    private HttpListener mHttpListener;
    /**
     * errorCode written into every object that makeJSONObject builds.
     */
    public static final int SERVER_EMPTY_DATA = -100;
    public static final String SERVER_EMPTY_DATA_ERROR_MSG = "服务器返回json数据为空";

    public MyHttpListener(HttpListener httpListener) {
        mHttpListener = httpListener;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(mHttpListener != null){
            if(response == null){
                mHttpListener.success(makeJSONObject(SERVER_EMPTY_DATA_ERROR_MSG));
            }else{
                if(response.body() == null){
                    emptyResponseBody(response);
                }else{
                    if(response.body() instanceof JSONObject){
                        // 内容为空的json按空响应处理
                        String resultJson = ((JSONObject) response.body()).toString();
                        // An object with no keys, such as a body of {}, is handled as if the body
                        // were missing.
                        if("".equals(resultJson) || ((JSONObject) response.body()).length() == 0){
                            emptyResponseBody(response);
                        }else{
                            mHttpListener.success(response.body());
                        }
                    }else{
                        // Bodies that are not JSONObject are forwarded without any emptiness
                        // check.
                        mHttpListener.success(response.body());

                    }
                }
            }
        }
    }

    /**
     * 当返回body为空时，统一处理
     * @param response
     */
    private void emptyResponseBody(Response<T> response) {
        if(!TextUtils.isEmpty(response.message())){
            // Example: message "Not Found" with code 404 gives "Not Found 404 " followed by the
            // empty-data text; without a message, only the code and the text remain.
            mHttpListener.success(makeJSONObject(response.message().concat(" ") + String.valueOf(response.code()).concat(" ").concat(SERVER_EMPTY_DATA_ERROR_MSG)));
        }else{
            mHttpListener.success(makeJSONObject(String.valueOf(response.code()).concat(" ").concat(SERVER_EMPTY_DATA_ERROR_MSG)));
        }
    }

    /**
     * 转成统一的json格式
     * @param errMsg
     * @return
     */
    private JSONObject makeJSONObject(String errMsg) {
        // Resulting shape: errorMessage holding the text, errorCode -100, and data as an empty
        // string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errorMessage",errMsg);
            jsonObject.put("errorCode",SERVER_EMPTY_DATA);
            jsonObject.put("data","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if(mHttpListener != null){
            String errorMsg = "请求服务器失败";
            if(t != null){
                if (!TextUtils.isEmpty(t.getMessage())) {
                    Logger.d(TAG,t.getMessage());
                    errorMsg = t.getMessage();
                }
            }
            mHttpListener.fail(errorMsg);
        }
    }
}
