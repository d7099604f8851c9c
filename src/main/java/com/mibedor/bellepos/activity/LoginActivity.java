/*
 * Runs the POS login screen. Credentials come from the form or from saved preferences and are
 * posted through one of two HTTP stacks, chosen by the "isHttpsss" preference. On a good reply,
 * the data checks run on a background thread and may wipe local data when the shop number or
 * server address has changed. Shop, assistant and menu rows are then saved on the UI thread, each
 * step gated on the one before, and the app moves on to SelectUserActivity. A device identifier
 * built from model, MAC and IMEI is cached in preferences and sent with login and device-info
 * requests.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DeviceInFo;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText maccountEdit;// 用户名
    private EditText mPasswordEdit;// 用户密码
    private TextView versionTextView;// 版本
    private Button mLogin;// 登录按钮
    private Button setButton;// 设置
    /**
     * Credentials of the current attempt; saveParams writes these fields to preferences after a
     * successful save, so they must be set before loginByDeviceID is called.
     */
    private String username;
    private String password;
    /**
     * The DAOs are fetched at the end of onCreate and are read only by the save methods that the
     * login reply reaches.
     */
    private Dao<MenuModule, String> menuDao;
    private Dao<MobilePosUser, String> posUserDao;
    private Dao<ShopAssistant, String> shopAssistantDao;
    private TextView DeviceNumber;
    /**
     * Set from the "isHttpsss" preference at the start of every loginByDeviceID call; the reply
     * handlers read it to decide how to install the token and whether to switch to HTTPS after a
     * failure.
     */
    private boolean isHttps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run before setListener and the auto-login, because both use the view
        // fields it assigns.
        initView();
        setListener();
        // When both a username and a password are saved, this may start a login straight from
        // onCreate.
        usePreferenceNameAndPasswordToLogin();
        menuDao = DbManager.getInstance(getApplicationContext()).getDao(MenuModule.class);
        shopAssistantDao = DbManager.getInstance(getApplicationContext()).getDao(ShopAssistant.class);
        posUserDao = DbManager.getInstance(getApplicationContext()).getDao(MobilePosUser.class);
    }

    /**
     * Picks the analytics project from the server address, starts the SDK, and registers shop and
     * app properties. Callers run it after saveShopInfo or after an offline login, so the "shopNo"
     * read here is the value last saved. When nothing is stored under "server_ip", the default
     * value starts with the production prefix, so the production project is chosen.
     */
    private void initSensorsDataAPI() {
        String serverIP = PreferenceUtils.getPrefString(LoginActivity.this, "server_ip", "retail.shop.example/mpos");
        SAConfigOptions saConfigOptions;
        // Trimming and lower-casing let an address typed with stray spaces or capitals still match
        // the production prefix.
        if (serverIP.trim().toLowerCase().startsWith("retail.shop.example")) {
            //生产环境
            saConfigOptions = new SAConfigOptions("https://sensors-sink.shop.example/sa?project=production");
        } else {
            //联调环境
            saConfigOptions = new SAConfigOptions("https://sensors-sink.shop.example/sa?project=default");
        }
        // 开启全埋点事件类型（启动、退出、点击、页面浏览）
        saConfigOptions.setAutoTrackEventType(15);

        SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);

        try {
            String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
            JSONObject properties = new JSONObject();
            properties.put("app_code", "MT_POS");
            properties.put("app_name", "移动POS");
            properties.put("platform_type", "Android");
            // shopNo is null if no shop has ever been saved on this device.
            properties.put("shop_no", shopNo);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

            String id = getUniqueID();
            // getUniqueID returns null when no usable MAC is found, so the analytics login id can
            // be null here.
            SensorsDataAPI.sharedInstance().login(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the form with the saved credentials and logs in at once, unless the caller passed
     * "is_logout" as true. handlerLoginSuccess clears the saved credentials on errorCode -3, which
     * turns this auto-login off until the next successful save.
     */
    private void usePreferenceNameAndPasswordToLogin() {
        boolean isLogout = getIntent().getBooleanExtra("is_logout", false);
        // 从退出切换用户跳转过来时不自动登录
        if (!isLogout) {
            username = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
            password = PreferenceUtils.getPrefString(getApplicationContext(), "password", "");
            if (!isNull(username) && !isNull(password)) {
                maccountEdit.setText(username);
                mPasswordEdit.setText(password);
                loginByDeviceID(username, password);
            }
        }
    }

    private void setListener() {
        mLogin.setOnClickListener(this);
        setButton.setOnClickListener(this);
        DeviceNumber.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        // Dispatches the three listeners set in setListener: device info, login and settings.
        switch (v.getId()) {

            case R.id.deviceNumber_text:
                getDeviceMsg();
                break;

            case R.id.login:

                // The trimmed values are kept in the fields, because saveParams later stores
                // exactly these values as the remembered credentials.
                password = mPasswordEdit.getText().toString().trim();
                username = maccountEdit.getText().toString().trim();

                if (!isNull(username) && !isNull(password)) {
                    loginByDeviceID(username, password);
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.UserNamePasswordNoNull));
                }
                break;

            case R.id.setbutton:
                startActivity(new Intent(LoginActivity.this, SetActivity.class));
                break;
        }
    }

    /**
     * Callbacks for the plain HTTP login posted by loginHttp. start opens the progress dialog,
     * which the success path closes in handlerLoginSuccess or saveParams, and fail closes it here.
     */
    private AsyncHttpUtil.JsonHttpHandler handler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {
            if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                showToast(getString(R.string.netError));
            } else {
                startProgressDialog();
            }
        }

        @Override
        public void finish() {
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            handlerLoginSuccess(response);
        }

        @Override
        public void fail(Throwable error) {
            // Applies when this attempt went over plain HTTP and the cause's message mentions
            // "https". The preference is switched, so the user's next tap makes loginByDeviceID
            // take loginHttps. Any other error only shows its message.
            if (error.getCause() != null && !isHttps && error.getCause().getMessage() != null && error.getCause().getMessage().contains("https")) {
                // 切换为https方式，提示再次登录
                PreferenceUtils.setPrefBoolean(getApplicationContext(), "isHttpsss", true);
                showToast(getString(R.string.networkErrorAgainLogin));
                dismissProgressDialog();
            } else {
                showToast(error.getMessage());
                dismissProgressDialog();
            }
        }
    };

    /**
     * Counterpart of handler for the HttpEngine path. The dialog was opened by loginHttps before
     * the call.
     */
    private HttpListener<JSONObject> loginListener = new HttpListener<JSONObject>() {
        @Override
        public void success(JSONObject response) {
            handlerLoginSuccess(response);
        }

        @Override
        public void fail(String error) {
            showToast(error);
            dismissProgressDialog();
        }
    };

    /**
     * Handles the login reply from either stack. A null reply counts as a network error and also
     * switches plain HTTP to HTTPS for the next try. A non-empty errorMessage ends the attempt.
     * Otherwise the token, logo and shop data are stored, and the rest runs on a worker thread and
     * then on the UI thread.
     */
    private void handlerLoginSuccess(JSONObject response) {

        if (response == null) {
            showToast(getString(R.string.networkErrorAgainLogin));
            dismissProgressDialog();

            if (!isHttps) {
                PreferenceUtils.setPrefBoolean(getApplicationContext(), "isHttpsss", true);
            }

        } else {
            String errorMessage = response.optString("errorMessage");
            int errorCode = response.optInt("errorCode");

            // errorCode -3 clears the remembered credentials even though the message toast below
            // still runs, so the next launch does not auto-login with them.
            if (errorCode == -3) {
                PreferenceUtils.setPrefString(getApplicationContext(), "username", "");
                PreferenceUtils.setPrefString(getApplicationContext(), "password", "");
            }

            if (!isNull(errorMessage)) {
                ToastUtil.toasts(getApplicationContext(), errorMessage);
                dismissProgressDialog();
            } else {
                JSONObject jsonObject = response.optJSONObject("data");
                final JSONArray module = jsonObject.optJSONArray("authorityUserModuleDtoList");
                final JSONArray shopAssistantList = jsonObject.optJSONArray("shopAssistantList");
                final JSONObject shopInfoJson = jsonObject.optJSONObject("authorityUser");

                // The token is kept under "HTTP_TOKEN". The HTTPS path resets HttpEngine's client;
                // the HTTP path sets the Authorization header on AsyncHttpUtil as "Bearer_"
                // followed by the token.
                String jwtToken = jsonObject.optString("jwtToken", "");

                PreferenceUtils.setPrefString(getBaseContext(), "HTTP_TOKEN", jwtToken);

                if (isHttps) {
                    HttpEngine.resetHttpClient();
                } else {
                    AsyncHttpUtil.setHeader("Authorization", "Bearer_" + jwtToken);
                }

                //门店logo图片地址
                String shopLogoPath = jsonObject.optString("shopLogoPath");
                PreferenceUtils.setPrefString(getBaseContext(), "brand_logo_url", shopLogoPath);

                if (shopInfoJson != null) {
                    // The wipe checks touch the database, so they run on ThreadUtils' worker;
                    // saving and navigation are handed back with runOnUiThread below.
                    ThreadUtils.getInstance().excute(new Runnable() {
                        @Override
                        public void run() {

                            // 保存授权信息之前先判断shopNo是否有改变，如果改变就删除数据
                            String shopNo = shopInfoJson.optString("shopNo");
                            String shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
                            // This must compare against the stored "shopNo" before saveShopInfo
                            // overwrites it. When the shop changes, the price sync time and brand
                            // list preferences are cleared and DbManager data is deleted, and an
                            // exception during that is only printed.
                            if (shopNo != null && !shopNo.equals(shop)) {

                                //删除之前的数据
                                try {
                                    PreferenceUtils.setPrefString(LoginActivity.this, "SYNC_INV_PRICE_TIME", "");
                                    PreferenceUtils.setPrefString(LoginActivity.this, "SAVE_BRAND_ARRAY", "");
                                    DbManager.getInstance(getBaseContext()).deleteData(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                PreferenceUtils.setPrefString(getBaseContext(), "SAVE_BRAND_ARRAY", "");
                            }

                            // inspectIP compares "server_ip" with "last_server_ip". It has to run
                            // before setLastIP below, which records the current address for the
                            // next login's comparison. On a change, the goods version row is set
                            // to "0.0.0" along with the wipe.
                            if (inspectIP() == false) {  //服务器地址变更则删除数据
                                DbManager.getInstance(getBaseContext()).deleteData(true);
                                try {
                                    GoodDBVersionBean ver = DbMainManager.getInstance(getApplicationContext()).getGoodVerDao().queryBuilder().queryForFirst();
                                    if (ver != null) {
                                        ver.setVersion("0.0.0");
                                        DbMainManager.getInstance(getApplicationContext()).getGoodVerDao().update(ver);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                PreferenceUtils.setPrefString(getBaseContext(), "SAVE_BRAND_ARRAY", "");
                            }

                            setLastIP();
                            // Writes "server_ip" back with its own value, or
                            // UrlConstants.DEFAULT_SERVER_IP when it was unset, so later reads
                            // find an explicit value.
                            setHintIP();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // saveParams shows toasts and starts activities, which is
                                        // why it runs on the UI thread rather than on the worker.
                                        saveParams(module, shopAssistantList, shopInfoJson);
                                    } catch (JSONException e) {
                                        ToastUtil.toasts(getApplicationContext(), getString(R.string.LoginDataResolveFail));
                                        e.printStackTrace();
                                    } catch (SQLException e) {
                                        ToastUtil.toasts(getApplicationContext(), getString(R.string.LoginDataSaveFail));
                                        e.printStackTrace();
                                    }
                                    // The dialog is dismissed whether saving succeeded, returned
                                    // early or threw.
                                    dismissProgressDialog();
                                }
                            });

                        }
                    });
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.GetShopDataFail));
                    dismissProgressDialog();
                }
            }
        }
    }

    @Override
    protected void initTitleView() {
    }

    /**
     * [保存参数] 保存店铺、店员及菜单信息
     */
    private void saveParams(JSONArray module, JSONArray shopAssistantList, JSONObject shopInfoJson)
            throws JSONException, SQLException {
        boolean shopBool = saveShopInfo(shopInfoJson);

        if (shopBool) {
            boolean assistBool = saveAssistant(shopAssistantList);
            if (assistBool) {
                saveMenu(module);
                PreferenceUtils.setPrefString(getApplicationContext(), "username", username);
                PreferenceUtils.setPrefString(getApplicationContext(), "password", password);

                initSensorsDataAPI();

                //同步品牌
                String array = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_BRAND_ARRAY", "");
                // "SAVE_BRAND_ARRAY" is emptied by a shop change, a server change or an organ type
                // change. An empty value therefore means true is passed and the brand list is
                // loaded again from scratch.
                if (TextUtils.isEmpty(array)) {
                    //当品牌为空，重新加载品牌集合
                    SyncBrandList(true);
                } else {
                    //当品牌不为空，后台刷新品牌集合
                    SyncBrandList(false);
                }

                dismissProgressDialog();

                // DateUtil.checkDateTime is given the server's "currentTime" from the shop JSON
                // and the device clock. When it returns true, SelectUserActivity receives
                // "isSetTime" and the server time formatted by DateUtil.date.
                if (DateUtil.checkDateTime(shopInfoJson.optLong("currentTime"), System.currentTimeMillis())) {
                    Intent intent = new Intent(LoginActivity.this, SelectUserActivity.class);
                    intent.putExtra("isSetTime", true);
                    intent.putExtra("time", DateUtil.date(shopInfoJson.optLong("currentTime")));
                    startActivity(intent);
                } else {
                    gotoExistActivity(SelectUserActivity.class);
                }
                finish();
            } else {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.NotGetShopUser));
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.GetShopDataFail));
        }
    }

    /**
     * Reads the preference directly, not the isHttps field, and forwards the flag to the matching
     * sync manager. The local variable hides the field of the same name.
     */
    void SyncBrandList(boolean isNull) {
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

        if (isHttps) {
            SyncHttpsManager.getInstance(getApplicationContext()).SyncBrandList(isNull);
        } else {
            SyncManager.getInstance(getApplicationContext()).SyncBrandList(isNull);
        }
    }

    /**
     * [保存店铺信息]
     */
    private boolean saveShopInfo(JSONObject shopInfoJson) {
        // A null shop object fails the login with the GetShopDataFail toast in saveParams.
        if (shopInfoJson == null) {
            return false;
        } else {
            String shopNo = shopInfoJson.optString("shopNo");
            String storeNo = shopInfoJson.optString("storeNo");
            String shopName = shopInfoJson.optString("shopName");
            String storeName = shopInfoJson.optString("storeShortName");
            String organTypeNo = shopInfoJson.optString("organTypeNo");
            String regionNo = shopInfoJson.optString("regionNo");
            String shopAddress = shopInfoJson.optString("shopAddress");
            String shopTel = shopInfoJson.optString("shopTel");
            String companyName = shopInfoJson.optString("companyName");
            String companyNo = shopInfoJson.optString("companyNo");
            String shardingFlag = shopInfoJson.optString("shardingFlag");
            String userId = shopInfoJson.optString("userId");
            boolean isShopEvacuate = shopInfoJson.optBoolean("isShopEvacuate");
            String loginUserName = shopInfoJson.optString("userName");

            //切换机构清除数据
            ContrastOrganTypeNo(organTypeNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "shopNo", shopNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "storeNo", storeNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "shopName", shopName);
            PreferenceUtils.setPrefString(getApplicationContext(), "storeShortName", storeName);
            PreferenceUtils.setPrefString(getApplicationContext(), "shopAddress", shopAddress);
            PreferenceUtils.setPrefString(getApplicationContext(), "shopTel", shopTel);
            PreferenceUtils.setPrefString(getApplicationContext(), "companyName", companyName);
            PreferenceUtils.setPrefString(getApplicationContext(), "companyNo", companyNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "region_no", regionNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "organTypeNo", organTypeNo);
            PreferenceUtils.setPrefString(getApplicationContext(), "shardingFlag", shardingFlag);
            PreferenceUtils.setPrefString(getApplicationContext(), "userId", userId);
            PreferenceUtils.setPrefBoolean(getApplicationContext(), "isShopEvacuate", isShopEvacuate);
            PreferenceUtils.setPrefString(getApplicationContext(), "loginUserName", loginUserName);

            try {
                // The whole shop JSON is also mapped by Gson onto MobilePosUser. The table is
                // cleared first, so it holds only this one row. The method returns true only when
                // Gson yields an object and both writes succeed; an SQLException gives false.
                MobilePosUser mobilePosUser = new Gson().fromJson(shopInfoJson.toString(), MobilePosUser.class);
                if (mobilePosUser != null) {
                    posUserDao.deleteBuilder().delete();
                    posUserDao.createOrUpdate(mobilePosUser);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears all ShopAssistant rows before inserting. A null or empty list therefore leaves the
     * table empty and returns false, which makes saveParams stop with the NotGetShopUser toast.
     */
    private boolean saveAssistant(JSONArray shopAssistantList) throws JSONException, SQLException {
        shopAssistantDao.deleteBuilder().delete();
        if (shopAssistantList != null && shopAssistantList.length() > 0) {
            for (int i = 0; i < shopAssistantList.length(); i++) {
                ShopAssistant shopAssistant = new ShopAssistant();
                Gson gson = new Gson();
                // Each array element is taken as its JSON text and parsed by Gson. A malformed
                // element throws out through saveParams and ends as the LoginDataResolveFail
                // toast.
                shopAssistant = gson.fromJson(shopAssistantList.getString(i), ShopAssistant.class);
                Logger.i(TAG, "shopAssistant", shopAssistant.toString());
                shopAssistantDao.createOrUpdate(shopAssistant);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * [保存菜单]
     */
    private boolean saveMenu(JSONArray module) throws SQLException {
        menuDao.deleteBuilder().delete();
        if (module != null && module.length() > 0) {
            for (int i = 0; i < module.length(); i++) {
                JSONArray operations = module.optJSONObject(i).optJSONArray("operations");
                String systemId = module.optJSONObject(i).optString("systemId");
                String areaSystemId = module.optJSONObject(i).optString("areaSystemId");
                int moduleId = module.optJSONObject(i).optInt("moduleId");
                String moduleCode = module.optJSONObject(i).optString("moduleCode");
                String moduleName = module.optJSONObject(i).optString("moduleName");
                String moduleUrl = module.optJSONObject(i).optString("moduleUrl");
                String permissions = module.optJSONObject(i).optString("permissions");
                int menuId = module.optJSONObject(i).optInt("menuId");
                String menuName = module.optJSONObject(i).optString("menuName");
                String menuCode = module.optJSONObject(i).optString("menuCode");

                MenuModule menu = new MenuModule();
                menu.setSystemId(systemId);
                menu.setAreaSystemId(areaSystemId);
                menu.setModuleId(moduleId);
                menu.setModuleCode(moduleCode);
                menu.setModuleName(moduleName);
                menu.setModuleUrl(moduleUrl);
                menu.setPermissions(permissions);
                menu.setMenuName(menuName);
                menu.setMenuCode(menuCode);
                menu.setMenuId(menuId);
                if (operations != null) {
                    menu.setOperations(operations.toString());
                } else {
                    menu.setOperations("");
                }
                menuDao.createOrUpdate(menu);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        maccountEdit = (EditText) findViewById(R.id.account);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        setButton = (Button) findViewById(R.id.setbutton);
        versionTextView = (TextView) findViewById(R.id.versionCode);
        DeviceNumber = (TextView) findViewById(R.id.deviceNumber_text);

        // username and password are still unset when onCreate calls this, so the edits start
        // empty; usePreferenceNameAndPasswordToLogin fills them afterwards.
        maccountEdit.setText(username);
        mPasswordEdit.setText(password);

        mLogin = (Button) findViewById(R.id.login);

        // 版本号
        try {
            // If the package lookup fails, the version label keeps its layout text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText(getString(R.string.VersionCode) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Calls MyApplication.quitApp before the default Back handling, so leaving the login
        // screen exits the app rather than returning to an earlier screen.
        MyApplication.getInstance().quitApp();
        super.onBackPressed();
    }

    /**
     * [保存上次的ip或者连接]
     */
    public void setLastIP() {
        // Snapshot of the current server address; the next inspectIP call compares against it.
        String ip = PreferenceUtils.getPrefString(getApplicationContext(), "server_ip", UrlConstants.DEFAULT_SERVER_IP);
        PreferenceUtils.setPrefString(getApplicationContext(), "last_server_ip", ip);
    }

    private void setHintIP() {
        String ip = PreferenceUtils.getPrefString(getApplicationContext(), "server_ip", UrlConstants.DEFAULT_SERVER_IP);
        PreferenceUtils.setPrefString(getApplicationContext(), "server_ip", ip);
    }

    /**
     * [检查上次的ip与连接的ip差异]
     *
     * @return 相同返回true
     */
    public boolean inspectIP() {
        String IP = PreferenceUtils.getPrefString(getApplicationContext(), "server_ip", UrlConstants.DEFAULT_SERVER_IP);
        String LastIP = PreferenceUtils.getPrefString(getApplicationContext(), "last_server_ip", UrlConstants.DEFAULT_SERVER_IP);
        if (IP.equals(LastIP)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * [用来对比机构编号，如果不同修正版本号] 机构切换清除商品数据
     */
    public void ContrastOrganTypeNo(String organTypeNo) {
        try {
            String LastOrganTypeNo = PreferenceUtils.getPrefString(this, "organTypeNo", "");
            if (!TextUtils.isEmpty(LastOrganTypeNo) && !TextUtils.isEmpty(organTypeNo) && !LastOrganTypeNo.equals(organTypeNo)) {

                try {
                    GoodDBVersionBean ver = DbMainManager.getInstance(getApplicationContext()).getGoodVerDao().queryBuilder().queryForFirst();
                    if (ver != null) {
                        ver.setVersion("0.0.1");
                        DbMainManager.getInstance(getApplicationContext()).getGoodVerDao().update(ver);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                PreferenceUtils.setPrefString(getBaseContext(), "SAVE_BRAND_ARRAY", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeviceDialog(DeviceInFo deviceInFo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("设备信息");
        builder.setCancelable(true);
        // Empty or null fields from the device-info reply are shown as blank rather than as the
        // text "null".
        StringBuffer content = new StringBuffer("设备编号：" + (TextUtils.isEmpty(deviceInFo.getDevCode()) ? "" : deviceInFo.getDevCode()));
        content.append("\n设备名称：" + (TextUtils.isEmpty(deviceInFo.getDevName()) ? "" : deviceInFo.getDevName()));
        content.append("\n登陆机构：" + (TextUtils.isEmpty(deviceInFo.getOrgName()) ? "" : deviceInFo.getOrgName()));
        // Only devType 0 and 1 have labels; any other value leaves the type line blank.
        if (deviceInFo.getDevType() == 0) {
            content.append("\n设备类型：移动设备");
        } else if (deviceInFo.getDevType() == 1) {
            content.append("\n设备类型：PC设备");
        } else {
            content.append("\n设备类型：");
        }

        content.append("\n设备型号：" + (TextUtils.isEmpty(deviceInFo.getDevModel()) ? "" : deviceInFo.getDevModel()));
        content.append("\n操作系统：" + (TextUtils.isEmpty(deviceInFo.getDevOs()) ? "" : deviceInFo.getDevOs()));
        content.append("\n应用业务：" + (TextUtils.isEmpty(deviceInFo.getDevBiz()) ? "" : deviceInFo.getDevBiz()));
        content.append("\n设备状态：" + (TextUtils.isEmpty(deviceInFo.getMessage()) ? "" : deviceInFo.getMessage()));
        content.append("\n设备备注：" + (TextUtils.isEmpty(deviceInFo.getDevComment()) ? "" : deviceInFo.getDevComment()));

        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // The button only reports the click to the Sensors helper; the AlertDialog's
                // positive button dismisses the dialog itself.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();

    }

    /**
     * Shown when the server reports no device status, meaning this device is not registered yet.
     */
    private void showDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示");
        builder.setCancelable(true);
        builder.setMessage("设备未注册，请登录注册");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();

    }

    private void loginByDeviceID(String username, String password) {
        // The preference is read again on every attempt, so a switch made by a failure handler
        // takes effect on the user's next tap.
        isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

        if (isHttps) {
            loginHttps(username, password);
        } else {
            loginHttp(username, password);
        }


    }

    private void loginHttp(String username, String password) {
        // Offline fallback. If the entered pair equals the saved pair, the user goes on to
        // SelectUserActivity with the data already cached on the device. A saved organTypeNo of
        // "U010102" is refused first with its own message.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            String u = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
            String p = PreferenceUtils.getPrefString(getApplicationContext(), "password", "");

            String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
            if ("U010102".equals(organTypeNo.trim())) {
                ToastUtil.toasts(getApplicationContext(), "体育账号请使用体育APP登录");
                return;
            }

            if (username.equals(u) && password.equals(p)) {
                setHintIP();
                initSensorsDataAPI();
                gotoExistActivity(SelectUserActivity.class);
                finish();
            } else {
                ToastUtil.toasts(getApplicationContext(), "未连接网络");
                return;
            }
            return;
        }
        String version = SystemUtils.getVersionName(this);
        // Strips the substring "build" from the version name, for example "1.0.5build" becomes
        // "1.0.5", before it is sent as appVersion.
        if (!TextUtils.isEmpty(version) && version.contains("build")) {
            version = version.replace("build", "");
        }

        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("type", true);
        params.put("appVersion", version);
        // devCode may be null when getUniqueID finds no usable MAC address.
        params.put("devCode", getUniqueID());
        params.put("devName", getImei());
        params.put("devType", 0);
        params.put("devModel", Build.MODEL);
        // Adds an "Android " prefix unless the release string already contains it, for example "9"
        // becomes "Android 9".
        params.put("devOs", Build.VERSION.RELEASE.contains("Android") ? Build.VERSION.RELEASE : "Android " + Build.VERSION.RELEASE);
        // No progress dialog is opened here, because handler.start opens it when the network is
        // available.
        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/login2"), params, handler);
    }

    /**
     * Same flow as loginHttp, but the parameters go in a HashMap to HttpEngine. The progress
     * dialog is opened here, because loginListener only overrides success and fail.
     */
    private void loginHttps(String username, String password) {
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            String u = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
            String p = PreferenceUtils.getPrefString(getApplicationContext(), "password", "");

            String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
            if ("U010102".equals(organTypeNo.trim())) {
                ToastUtil.toasts(getApplicationContext(), "体育账号请使用体育APP登录");
                return;
            }

            if (username.equals(u) && password.equals(p)) {
                setHintIP();
                initSensorsDataAPI();
                gotoExistActivity(SelectUserActivity.class);
                finish();
            } else {
                ToastUtil.toasts(getApplicationContext(), "未连接网络");
            }
            return;
        }
        String version = SystemUtils.getVersionName(this);
        if (!TextUtils.isEmpty(version) && version.contains("build")) {
            version = version.replace("build", "");
        }

        HashMap params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("type", true);
        params.put("appVersion", version);
        params.put("devCode", getUniqueID());
        params.put("devName", getImei());
        params.put("devType", 0);
        params.put("devModel", Build.MODEL);
        params.put("devOs", Build.VERSION.RELEASE.contains("Android") ? Build.VERSION.RELEASE : "Android " + Build.VERSION.RELEASE);
        startProgressDialog();
        HttpEngine.getInstance(this).login(params, loginListener);
    }

    private void getDeviceMsg() {
        // Picks the stack by the stored preference, as SyncBrandList does.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

        if (isHttps) {
            deviceMsgHttps();
        } else {
            deviceMsgHttp();
        }
    }

    private void deviceMsgHttp() {
        // The device-info request is keyed by the cached device id only. On failure the dialog is
        // closed without any message.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            startProgressDialog();
            RequestParams params = new RequestParams();
            params.put("devCode", getUniqueID());
            AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/deviceInfo"), params, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void start() {
                }

                @Override
                public void finish() {
                }

                @Override
                public void success(JSONObject jsonObject) {
                    handleGetMsgSuccess(jsonObject);
                }

                @Override
                public void success(JSONArray jsonArray) {
                }

                @Override
                public void fail(Throwable error) {
                    dismissProgressDialog();
                }

            });
        } else {
            ToastUtil.toasts(getApplicationContext(), "未连接网络");
        }

    }

    /**
     * Shared by both device-info stacks. Android's org.json returns an explicit JSON null as the
     * text "null", so only a reply whose devStatus is null opens the not-registered dialog; a
     * missing devStatus gives "" and goes to Gson parsing. With no "data" object, the server's
     * errorMessage is shown, or a parse-failure message when that is empty.
     */
    private void handleGetMsgSuccess(JSONObject jsonObject) {
        dismissProgressDialog();
        JSONObject json = jsonObject.optJSONObject("data");
        String errorMessage = jsonObject.optString("errorMessage");
        if (json != null) {
            if (json.optString("devStatus").equals("null")) {
                showDeviceDialog();
            } else {
                DeviceInFo deviceInFo = GsonImpl.get().toObject(json.toString(), DeviceInFo.class);

                if (deviceInFo == null) {
                    ToastUtil.toasts(getApplicationContext(), "设备信息数据解析失败");
                } else {
                    showDeviceDialog(deviceInFo);
                }

            }
        } else {
            if (!isNull(errorMessage)) {
                ToastUtil.toasts(getApplicationContext(), errorMessage);

            } else {
                ToastUtil.toasts(getApplicationContext(), "设备信息数据解析失败");
            }

        }
    }

    private void deviceMsgHttps() {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            startProgressDialog();
            // Raw HashMap as HttpEngine expects, holding only devCode.
            HashMap params = new HashMap<>();
            params.put("devCode", getUniqueID());
            HttpEngine.getInstance(this).getDeviceMsg(params, new HttpListener<JSONObject>() {
                @Override
                public void fail(String error) {
                    dismissProgressDialog();
                }

                @Override
                public void success(JSONObject response) {
                    handleGetMsgSuccess(response);
                }
            });
        } else {
            ToastUtil.toasts(getApplicationContext(), "未连接网络");
        }
    }

    /**
     * 设备唯一标识：型号与WIFI MAC地址的MD5加上IMEI，生成后缓存
     */
    private String getUniqueID() {
        String m_szUniqueID = PreferenceUtils.getPrefString(getApplicationContext(), "UniqueID_New_2020", "");
        if (TextUtils.isEmpty(m_szUniqueID) || m_szUniqueID.equals("null")) {
            String m_szAndroidID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);// Android ID

            Logger.d(TAG, "m_szAndroidID:" + m_szAndroidID);

            String m_szWLANMAC = getMacFromHardware(this);

            Logger.d(TAG, "m_szWLANMAC:" + m_szWLANMAC);


            if (m_szWLANMAC == null || "".equals(m_szWLANMAC) || "00:00:00:00:00:00".equals(m_szWLANMAC) || "02:00:00:00:00:00".equals(m_szWLANMAC)) {
                ToastUtil.toasts(getApplicationContext(), "无法获取到WIFI的MAC地址！请确认WIFI开关是否正常开启！");
                return null;
            }
            String m_szDevIDShort = Build.MODEL;// 手机型号

            Logger.d(TAG, "model:" + m_szDevIDShort);


            if (m_szDevIDShort == null || "".equals(m_szDevIDShort)) {
                ToastUtil.toasts(getApplicationContext(), "无法获取到设备型号！");
                return null;
            }

            // The MD5 input is the model followed by the MAC, for example a model plus
            // "1A:2B:3C:4D:5E:6F". getBytes uses the platform charset.
            String m_szLongID = m_szDevIDShort + m_szWLANMAC;

            MessageDigest m = null;
            try {
                m = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
            // get md5 bytes
            byte p_md5Data[] = m.digest();
            // create a hex string
            m_szUniqueID = new String();
            // Two hex digits per byte: 0xFF & turns a negative byte such as -1 into 255, giving
            // "ff", and a value of 15 or less such as 10 gets a leading zero, giving "0a". The 16
            // digest bytes become 32 characters, which are upper-cased next.
            for (int i = 0; i < p_md5Data.length; i++) {
                int b = (0xFF & p_md5Data[i]);
                // if it is a single digit, make sure it have 0 in front (proper
                // padding)
                if (b <= 0xF)
                    m_szUniqueID += "0";
                // add number to string
                m_szUniqueID += Integer.toHexString(b);
            }
            // hex string to uppercase
            m_szUniqueID = m_szUniqueID.toUpperCase();

            // getImei returns "" when no IMEI is available, and then the id is just the 32 hex
            // characters.
            m_szUniqueID += getImei();

            if (!TextUtils.isEmpty(m_szUniqueID)) {
                PreferenceUtils.setPrefString(getApplicationContext(), "UniqueID_New_2020", m_szUniqueID);
            }

            Logger.e(TAG, "m_szUniqueID:" + m_szUniqueID);
        }
        return m_szUniqueID;
    }

    /*
     * 手机IMEI
     *
     * @return IMEI
     */
    private String getImei() {
        String imei = PreferenceUtils.getPrefString(getApplicationContext(), "imei", "");
        if (TextUtils.isEmpty(imei) || imei.equals("null")) {
            TelephonyManager TelephonyMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);// 获取手机管理者

            String m_szImei = TelephonyMgr.getDeviceId();

            if (m_szImei == null || m_szImei.equals("null")) {
                imei = "";
            } else {
                PreferenceUtils.setPrefString(getApplicationContext(), "imei", m_szImei);
                imei = m_szImei;
            }
        }
        return imei;
    }

    /**
     * 获取手机的mac地址（Android 6.0 之前）
     *
     * @return 手机mac地址
     */
    private static String getMacDefault(Context context) {
        String mac = null;
        if (context == null) {
            return mac;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return mac;
        }
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        mac = info.getMacAddress();
        return mac;
    }

    /**
     * Android 6.0
     * 读取wlan0的地址文件获取手机的mac地址
     *
     * @return 手机mac地址
     */
    private static String getMacAddress() {
        String WifiAddress = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(new File("/sys/class/net/wlan0/address")))) {
            WifiAddress = reader.readLine();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return WifiAddress;
    }

    /**
     * 遍历循环所有的网络接口，找到接口是 wlan0
     *
     * @return mac地址，用于 Android 7.0 及以上
     */
    private static String getMacFromHardware() {
        String s = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Log.d("Utils", "all:" + all.size());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                s = res1.toString();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 各版本 适配手机的 mac地址
     *
     * @param context
     * @return mac地址
     */
    public static String getMacFromHardware(Context context) {
        String macAddress;
        if (Build.VERSION.SDK_INT < 23) {
            //小于android 6.0
            macAddress = getMacDefault(context);
            if (macAddress != null) {
                return macAddress;
            }
        } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
            macAddress = getMacAddress();
            if (macAddress != null) {
                return macAddress;
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            //android >= 7.0
            macAddress = getMacFromHardware();
            if (macAddress != null) {
                return macAddress;
            }
        }

        Log.d("Utils", "没有获取到MAC");
        return "02:00:00:00:00:00";
    }

}
