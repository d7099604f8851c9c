/*
 * Keeps the local key table current with a server. On request it compares the newest yyMM key date
 * in the local database with the current month, and if the table is behind it runs a background
 * task. That task logs in, fetches newer keys, parses the JSON and stores each entry. The task
 * reports a result code to a handler on the thread that created the singleton. The handler reloads
 * the key list into the shared BluetoothLeClass lists and broadcasts success, failure or
 * communication trouble, and callers can then look up a key by its four-digit date.
 */
package com.zenbeno.rfid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenbeno.rfid.dbs.DatabaseAccess;
import com.zenbeno.rfid.javabeans.PswkeyInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码表更新工具类
 * 比较本地密码表和从服务器获得的最新密码信息，从而更新本地密码表
 *
 */
@SuppressLint("HandlerLeak")
public class PswKeyUtils {
    /**
     * Gates only the toasts and log lines; being true, they are shown.
     */
    private boolean DEBUG = true;
    private static final String TAG = PswKeyUtils.class.getSimpleName();

    private Context mContext;
    private UpdatePSWKeyHandler mHandler;

    private static PswKeyUtils pswkeyUtils = null;
    /**
     * The host comes from the rfid.key.host system property, read once when the singleton is
     * built, with the default used when the property is unset.
     */
    private String login_url = "http://" + System.getProperty("rfid.key.host", "rfid.example") + "/user/login.json";
    private String update_pswkey_url = "http://" + System.getProperty("rfid.key.host", "rfid.example") + "/pk/listNewerThan.json";

    private DatabaseAccess databaseAccess;
    /**
     * UpdatePswkeyInfo writes this before queuing the task, and the task reads it as the pkDate
     * parameter, so each run sends the date found at its own check.
     */
    private int max_date_time;

    /**
     * Action strings of the three broadcasts sent by the handler, one each for message codes 0, 1
     * and 2.
     */
    private String str_action_update_successed = "cn.abel.action.broadcast.UpdateSuccessed";
    private String str_action_update_unsuccessed = "cn.abel.action.broadcast.UpdateUnsuccessed";
    private String str_action_communication_anomaly = "cn.abel.action.broadcast.communication.anomaly";


    private PswKeyUtils(Context context){
        this.mContext = context;
        // Handler's no-argument constructor binds to the Looper of the calling thread, so the
        // first getInstance call must come from a thread with a Looper, and results are delivered
        // back on that thread.
        mHandler = new UpdatePSWKeyHandler();
        databaseAccess = DatabaseAccess.getInstance(mContext);
    }

    /**
     * Lazily creates one shared instance; later calls return that first instance and ignore their
     * context argument.
     */
    public static PswKeyUtils getInstance(Context context){
        if(pswkeyUtils==null){
            pswkeyUtils = new PswKeyUtils(context);
        }
        return pswkeyUtils;
    }

    /**
     * 这个方法用于判断密码表是否需要更新密码表
     * 内含从服务器获取等操作
     */
    public void UpdatePswkeyInfo() {

        if (HttpClientHelper.isNetworkConnection(mContext)){
            //访问本地密码表，判断密码表是否有最新的密码
            max_date_time = databaseAccess.getMaxDate();

            //获得系统的当前时间
            Date date_nows = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMM");
            // Formatting yyMM as a number puts the year before the month, so plain integer
            // comparison orders months correctly, including across a year change where month 12 of
            // one year is below month 01 of the next.
            int date_time = Integer.valueOf(simpleDateFormat.format(date_nows));

            // An update runs when the stored maximum is 0 or earlier than the current month; a
            // table already holding this month's key or a later one is left alone.
            boolean need_update = (max_date_time == 0) | (max_date_time < date_time);
            if (need_update) {
                //开启子线程执行耗时的密码表更新操作
                ThreadPoolUtils.execute(new UpdatePswkeyInfoRunnable());
            } else {
                if(DEBUG){
                    Toast.makeText(mContext,"已存在最新的密钥，无需更新密钥表！",Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            if(DEBUG){
                Toast.makeText(mContext,
                        "网络未连接，无法判断密钥是否需要更新，可能会影响之后的货品盘点，请注意！"
                        ,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class UpdatePswkeyInfoRunnable implements Runnable{
        @Override
        public void run() {
            // Each branch below sets what before sending, so the result code is always explicit.
            Message msg = mHandler.obtainMessage();

            // login_Test reports HTTP or IO failure as an empty string, which then flows into the
            // session and update steps below.
            String strjson = login_Test(login_url);

            if(strjson!=null){

                //从服务器获取登陆用sessionId
                String sessionId = HttpClientHelper.getSessionId(strjson);

                //从服务器获取比上次更新密码时间更新的密码信息
                String servermessages = getServerNewPswkeyInfo(mContext,update_pswkey_url, sessionId, max_date_time);

                if(servermessages!=null){

                    try {
                        //对返回的json进行解析
                        List<PswkeyInfo> new_password_key = getNewPswkeyInfo(servermessages);

                        if (new_password_key != null) {
                            //更新密码表
                            updatePswkeyInfo(new_password_key);

                            // Code 0 is also sent when the server returns an empty data array,
                            // because the parser then gives an empty list and nothing is stored.
                            msg.what  = 0;
                        } else {
                            msg.what  = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.what  = 1;
                    }
                }else
                {
                    msg.what  = 1;
                }

            }else
            {
                msg.what  = 2;
            }

            // Queues the result to the handler's thread, where the broadcasts and the list
            // replacement happen.
            msg.sendToTarget();
        }

    }

    private class UpdatePSWKeyHandler extends Handler{
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // The superclass call runs the message's callback or handleMessage first; the switch
            // below then acts on the code, and codes other than 0 to 2 are ignored.
            super.dispatchMessage(msg);
            switch(msg.what){
                case 0:
                    //从数据库重新读取密码表到两个BluetoothLeClass的list_pswkeyInfo
                    BluetoothLeClass.list_pswkeyInfo = new ArrayList<PswkeyInfo>();
                    // Reloads the whole table from the database rather than appending only the new
                    // entries, so the list matches the stored table including earlier keys.
                    BluetoothLeClass.list_pswkeyInfo = databaseAccess.getAllPswkeyInfo();
                    // After this, both packages' BluetoothLeClass hold the same list object, so a
                    // change made through one is seen through the other.
                    com.zenbeno.rfid.util.BluetoothLeClass.list_pswkeyInfo = BluetoothLeClass.list_pswkeyInfo;

                    //广播密码表更新成功
                    Intent intent = new Intent();
                    intent.setAction(str_action_update_successed);
                    mContext.sendBroadcast(intent);
                    break;
                case 1:
                    //广播密码表更新失败
                    Intent intent1 = new Intent();
                    intent1.setAction(str_action_update_unsuccessed);
                    mContext.sendBroadcast(intent1);
                    break;
                case 2:
                    //广播通信异常
                    Intent intent2 = new Intent();
                    intent2.setAction(str_action_communication_anomaly);
                    mContext.sendBroadcast(intent2);
                    break;
            }

        }

    }



    /**
     *  测试向服务器发送用户名和密码
     * @return 服务器返回的登陆信息
     */
    private String login_Test(String strurl) {
        String jsonstr = "";
        HttpClient httpClient = HttpClientHelper.getHttpClient();

        // Credentials go as query parameters on a GET request.
        String url = strurl + "?empId=" + "YOUR_EMP_ID" +"&pwd="+ "YOUR_PASSWORD";

        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only a 200 reply fills the result; 404 and other codes are logged and leave the
            // empty string.
            if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
            {
                jsonstr = EntityUtils.toString(httpResponse.getEntity());
            }else
                if (httpResponse.getStatusLine().getStatusCode()==404)
            {
                if(DEBUG){
                    Log.d(TAG, "404错误！");
                }
            } else
            {
                if(DEBUG){
                    Log.d(TAG, httpResponse.getStatusLine().getStatusCode()+"错误！");
                }
            }
        } catch (ClientProtocolException e) {
            if(DEBUG){
                Log.d(TAG, "客户端协议异常！");
            }
            e.printStackTrace();
        } catch (IOException e) {
            if(DEBUG){
                Log.d(TAG, "IO异常！");
            }
            e.printStackTrace();
        }

        // Returns the response body on success, otherwise the initial empty string.
        return jsonstr;
    }


    /**
     * 向服务器申请真实有效的密钥信息
     * @param context  上下文
     * @param updateurl 服务器的访问地址
     * @return 服务器返回的包含密钥信息的请求
     */
    private String getServerNewPswkeyInfo(Context context, String updateurl, String sessionId, int max_date_time) {

        String jsonstr = "";
        HttpClient httpClient = HttpClientHelper.getHttpClient();

        //以本地密码表中最新的日期作为请求参数
        String url = updateurl + "?sessionId=" + sessionId + "&pkDate=" + max_date_time;

        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK)
            {
                jsonstr = EntityUtils.toString(httpResponse.getEntity());
            } else
                if (httpResponse.getStatusLine().getStatusCode()==404)
            {
                if(DEBUG){
                    Log.d(TAG, "404 错误！");
                }
            } else
            {
                if(DEBUG){
                    Log.d(TAG, httpResponse.getStatusLine().getStatusCode()+"错误！");
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // As with login_Test, failures yield the empty string, which getNewPswkeyInfo turns into
        // null.
        return jsonstr;
    }

    /** 对从服务器上返回的申请到的密码信息进行解析
     *
     * @param strjson  从服务器返回的包括 密码信息的 json字符串
     * @return  JSON解析后，得到的相应的密码信息List存储。如果服务器中不存在符合条件的密码，则返回null。
     */
    private List<PswkeyInfo> getNewPswkeyInfo(String strjson) throws JSONException {
        PswkeyInfo pswkeyInfo;
        List<PswkeyInfo> pswkeyInfos =new ArrayList<PswkeyInfo>();
        // Empty input skips parsing and returns null, so the caller reports failure instead of
        // hitting a JSON parse error.
        if (!"".equals(strjson)) {
            JSONObject jsonObj = new JSONObject(strjson);
            int code = jsonObj.getInt("code");
            // Only code 0 counts as a reply with keys; any other code returns null.
            if (code == 0) {
                String pswData = jsonObj.getString("data");

                // The data value is read as a string and re-parsed as an array of key objects.
                JSONArray jsonArray = new JSONArray(pswData);

                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    pswkeyInfo = new PswkeyInfo();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each object must hold pkDate as an int and spswKey and method as strings; a
                    // missing or mistyped field throws JSONException and discards the whole batch.
                    pswkeyInfo.setPkDate(jsonObject.getInt("pkDate"));
                    pswkeyInfo.setSpswKey(jsonObject.getString("spswKey"));
                    pswkeyInfo.setMethod(jsonObject.getString("method"));
                    pswkeyInfos.add(pswkeyInfo);
                }
            } else {
                if(DEBUG){
                    Log.d(TAG, "服务器中不存在最新的密钥！");
                }
                pswkeyInfos = null;
            }
        }else {
            if(DEBUG){
                Log.d(TAG, "从服务器获得的最新密钥信息为空！");
            }
            pswkeyInfos = null;
        }
        return pswkeyInfos;
    }


    /**
     *  将调用服务器接口查到的最新的密钥存到密钥数据库中
     * @param new_password_key 调用服务器接口查到的最新的密钥的List
     */
    private void updatePswkeyInfo(List<PswkeyInfo> new_password_key) {

        int len = new_password_key.size();
        // Inserts entries one by one in server order; how a repeated pkDate is handled is up to
        // addPswkeyInfoToDB.
        for(int i=0;i<len;i++){
            databaseAccess.addPswkeyInfoToDB(new_password_key.get(i));
        }

    }


    /** 这个方法的的功能是，根据传入的4位日期，得到相应的密钥信息。
     * @param list 密码表的List数组
     * @param strDate 传入的以yyMM格式存储的日期字符串
     * @return 返回获取到得密钥信息
     */
    public String getPswKeyByDate( List<PswkeyInfo> list, String strDate) {
        String strPswKey = "";

        // Accepts exactly four digits with a non-zero first digit, so 1234 passes, while 0123, 123
        // or 12345 fail and return an empty string.
        String regex1 = "[1-9][0-9]{3}$";

        if (strDate.matches(regex1)) {
            //得到密码表搜索的关键字，前两位为年份，后两位为月份
            int idate = Integer.parseInt(strDate);

            int len = list.size();
            for(int i =0; i < len; i++){

                // Linear scan in which the first entry whose pkDate equals the number wins; no
                // match leaves the empty string.
                if(list.get(i).getPkDate()==idate){
                    strPswKey = list.get(i).getSpswKey();
                    break;
                }
            }

        } else {
            strPswKey = "";
        }

        return strPswKey;
    }

}
