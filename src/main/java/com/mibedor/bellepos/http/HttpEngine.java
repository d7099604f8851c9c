/*
 * Builds one shared HTTP stack from values saved in preferences and lets the rest of the app reach
 * the server through it. getInstance lazily creates a single engine whose constructor reads the
 * stored token and server address, builds the OkHttpClient with its timeouts and interceptors, and
 * builds a Retrofit ApiService on top of it. Each endpoint method strips empty entries from the
 * caller's parameter map with removeNullValue, then enqueues the matching ApiService call,
 * wrapping the caller's HttpListener in MyHttpListener. The download methods skip Retrofit and use
 * the same OkHttpClient directly; the progress variant derives a client with an extra network
 * interceptor. Settings read at construction stay in place until resetHttpClient clears the
 * singleton and the next getInstance call builds a new engine.
 */
package com.mibedor.bellepos.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class HttpEngine {

    private static final String TAG = HttpEngine.class.getSimpleName();
    /**
     * Singleton slot shared by getInstance and resetHttpClient. It is volatile so that a thread
     * which sees a non-null reference through the unlocked first check also sees the fields the
     * constructor set; double-checked locking depends on this.
     */
    public static volatile HttpEngine mHttpEngine;

    /**
     * Seconds, applied to both the connect and the read timeout, so a slow or unreachable server
     * can hold a call for up to 90 seconds per phase before OkHttp reports a failure.
     */
    public static final int DEFAULT_TIMEOUT = 90;

    private OkHttpClient mOkHttpClient;
    /**
     * Bound to the main looper; Retrofit callbacks and download progress updates are posted
     * through it so that they run on the UI thread.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());

    private Retrofit mRetrofit;
    private ApiService apiService;
    /**
     * Holds the application context, not the caller's, so that the long-lived singleton does not
     * keep an Activity alive; getBaseUrl reads preferences through it.
     */
    private Context mContext;

    /**
     * Token sent by the header interceptor in getClient. It is loaded from preferences in the
     * constructor, so a token saved later is picked up when resetHttpClient lets getInstance build
     * a new engine.
     */
    private String mToken;

    /**
     * mOkHttpClient must exist before the Retrofit builder receives it. The base URL is fixed into
     * Retrofit here, so a later change to server_ip or the https flag needs a reset. A missing
     * "HTTP_TOKEN" gives an empty token and therefore the header value "Bearer_".
     */
    private HttpEngine(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        mToken = PreferenceUtils.getPrefString(mContext, "HTTP_TOKEN", "");
        mOkHttpClient = getClient();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(mOkHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                // callbacks on the main thread, as Retrofit gives them on Android, on any host
                .callbackExecutor(myHandler::post)
                .build();
        // Retrofit generates the ApiService implementation from its annotated interface; every
        // endpoint method below goes through this one instance.
        apiService = mRetrofit.create(ApiService.class);
    }

    public String getBaseUrl() {
        String ip = PreferenceUtils.getPrefString(mContext, "server_ip", "pos.example/mpos");
        boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
        StringBuffer stringBuffer = new StringBuffer();
        if (isHttps) {
            stringBuffer.append("https://");
        } else {
            stringBuffer.append("http://");
        }
        stringBuffer.append(ip).append("/");
        return stringBuffer.toString();
    }

    /**
     * The first unlocked read avoids taking the lock once the engine exists. The second read
     * inside the lock stops two threads that both saw null from building two engines. The context
     * is used only on creation and later calls ignore it; a null context on the first call fails
     * in the constructor at getApplicationContext.
     */
    public static HttpEngine getInstance(Context mContext) {
        HttpEngine engine = mHttpEngine;
        if (engine == null) {
            synchronized (HttpEngine.class) {
                engine = mHttpEngine;
                if (engine == null) {
                    engine = new HttpEngine(mContext);
                    mHttpEngine = engine;
                }
            }
        }
        return engine;
    }

    /**
     * Only clears the slot. Callers already holding the old engine keep using its client, token
     * and base URL. The next getInstance call rebuilds everything from the current preferences.
     */
    public static void resetHttpClient() {
        synchronized (HttpEngine.class) {
            mHttpEngine = null;
        }
    }

    /**
     * Application interceptors run in the order they are added. The logger therefore runs first
     * and records the request before the Connection and Authorization headers are attached further
     * down the chain.
     */
    public OkHttpClient getClient() {
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        // Only connect and read limits are set here, so writes keep OkHttp's own default timeout.
        mBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        mBuilder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        //TODO 打包的时候，记得把日志变级别成为ERROR
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Every line produced by the logging interceptor goes to Logger.i under this
                // class's tag, prefixed with "log: ".
                Logger.i(TAG, "log: " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        mBuilder.addInterceptor(loggingInterceptor);
        //验证主机信息
        mBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                return defaultVerifier.verify(s, sslSession)
                        || defaultVerifier.verify(DOMAIN_PREFIX_VERIFY, sslSession);
            }
        });
        //加入token校验
        mBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Runs for every request made by this client, downloads included, and reads mToken
                // when the request is sent rather than when the client is built. addHeader
                // appends, so a request that already carries an Authorization header ends up with
                // two of them. "Connection: close" asks the server to drop the socket after each
                // response, so pooled connections are not reused.
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("Connection", "close")
                        .addHeader("Authorization", "Bearer_" + mToken)
                        .build();
                return chain.proceed(request);
            }
        });
        // With retries off, a failed connect or a dropped pooled connection goes straight to the
        // caller as a failure, instead of OkHttp sending the request again on its own.
        mBuilder.retryOnConnectionFailure(false);
        return mBuilder.build();
    }

    /**
     * Every endpoint method below follows this pattern. The caller's map is cleaned in place, so
     * its empty entries are gone afterwards. The call is then enqueued and the method returns at
     * once. The result arrives later through MyHttpListener on the main thread, via Retrofit's
     * callback executor. A null map passes removeNullValue unchanged and goes to ApiService as is.
     */
    public void login(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.login(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getDeviceMsg(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getDeviceMsg(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getShopSetParams(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getShopSetParams(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getGoodsMatch(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getGoodsMatch(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getShopMatch(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getShopMatch(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getInvOrderList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getInvOrderList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void checkTheInvRange(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.checkTheInvRange(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getInvOrderDetails(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getInvOrderDetails(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void editInvOrder(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.editInvOrder(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void notifyList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.notifyList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billTransfer(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billTransfer(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billTransferDetail(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billTransferDetail(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getTmsLocationMsg(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getTmsLocationMsg(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void queryBillDeliver(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.queryBillDeliver(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void findBillDeliveryDtl(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.findBillDeliveryDtl(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void confirmBillTransferDtl(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.confirmBillTransferDtl(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void confirmBillTransferDtlBox(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.confirmBillTransferDtlBox(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSkuList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSkuList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncMainShop(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncMainShop(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncShopBrand(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncShopBrand(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSaleWildcard(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSaleWildcard(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getPayWay(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getPayWay(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSaleUpload(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSaleUpload(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getReduceReason(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getReduceReason(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getProMain(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getProMain(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void notifyConfirm(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.notifyConfirm(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void notifyDetail(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.notifyDetail(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void notifyBoxConfirm(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.notifyBoxConfirm(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncLocalBarcode(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncLocalBarcode(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getInventoryPrice(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getInventoryPrice(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void saveHandover(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.saveHandover(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncMainGoods(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncMainGoods(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void logisticsList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.logisticsList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getDeliveryMan(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getDeliveryMan(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billDeliveryReturn(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billDeliveryReturn(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billDeliveryReturnDetail(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billDeliveryReturnDetail(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void returnConfirm(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.returnConfirm(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncDefective(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncDefective(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void editBillDeliveryDtl(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.editBillDeliveryDtl(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncCityStore(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncCityStore(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getBarcodeList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getBarcodeList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void notifyPreDistributionQuery(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.notifyPreDistributionQuery(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncReturnBillStatus(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncReturnBillStatus(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void saleData(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.saleData(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void checkVersion(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.checkVersion(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void uploadRfid(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.uploadRfid(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billAsnList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billAsnList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billAsnDetailList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billAsnDetailList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billReceiptList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billReceiptList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void billReceiptDetailList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.billReceiptDetailList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getReceiptDtl(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getReceiptDtl(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void uploadBillReceipt(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.uploadBillReceipt(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getCloseDate(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getCloseDate(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getAddInventoryCategory(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getAddInventoryCategory(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getBrandCategory(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getBrandCategory(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void addInventory(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.addInventory(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncBuyoutItem(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncBuyoutItem(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getRfidBarcode(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getRfidBarcode(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSupplyGoodsList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSupplyGoodsList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getGoodsSearchList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getGoodsSearchList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSupplyGoodsDetail(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSupplyGoodsDetail(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getSupplyGoodsCuWeiStockList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getSupplyGoodsCuWeiStockList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void submitSupplyGoods(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.submitSupplyGoods(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void SaveOrUpdate(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.SaveOrUpdate(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void batchUpdateGoodStorageInfo(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.batchUpdateGoodStorageInfo(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void outFindBillInfo(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.outFindBillInfo(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void outBillTakeGoodsNt(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.outBillTakeGoodsNt(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void outTakeGoodsConfirm(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.outTakeGoodsConfirm(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void afterwardsConfirm(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.afterwardsConfirm(map).enqueue(new MyHttpListener<>(mHttpListener));
    }


    public void syncShopLocation(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncShopLocation(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void syncStoreBrand(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.syncStoreBrand(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void rfidWhiteList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.rfidWhiteList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void clearClrfidList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.clearClrfidList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void deleteClrfidList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.deleteClrfidList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void addClrfidList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.addClrfidList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void noDispatchStock(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.noDispatchStock(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void noDispatchStockDelete(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.noDispatchStockDelete(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void noDispatchStocksaveOrUpdate(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.noDispatchStocksaveOrUpdate(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void addRfidRecordList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.addRfidRecordList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void checkStorage(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.checkStorage(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getOutFactoryBillList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getOutFactoryBillList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getOutFactoryBillInfo(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getOutFactoryBillInfo(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getOutFactoryPrintBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getOutFactoryPrintBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getOutFactoryReason(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getOutFactoryReason(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void commitOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.commitOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void deleteOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.deleteOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void sendOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.sendOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void saveAndSubmitOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.saveAndSubmitOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void findItemInPosOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.findItemInPosOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void checkShopRecallProcessOutFactoryBill(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.checkShopRecallProcessOutFactoryBill(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    /**
     * Plain download through the shared client, so it carries the same headers, timeouts and
     * logging as API calls. Request.Builder.url throws IllegalArgumentException on the caller's
     * thread for a malformed URL. Writing the body to filePath and reporting back are left to
     * MyDownloadListener.
     */
    public void download(String url, final String filePath, final DownloadListener mDownloadListener) {
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new MyDownloadListener(mDownloadListener, filePath));
    }

    /**
     * newBuilder makes a client that shares the connection pool, dispatcher and interceptors of
     * mOkHttpClient and adds one network interceptor. A new client is built on each call, while
     * mOkHttpClient itself stays without that interceptor, so download reports no progress.
     */
    public void downloadProgress(String url, final String filePath,final DownloadListener mDownloadListener) {
        OkHttpClient okHttpClient = mOkHttpClient.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Swapping the network response's body for a DownloadResponseBody means
                        // every read further up the chain, including the file write in
                        // MyDownloadListener, reports bytes read and the total length to the
                        // listener below.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder().body(new DownloadResponseBody(response.body(),
                                new DownloadResponseBody.ProgressListener() {
                                    @Override
                                    public void update(final long current, final long length) {
                                        // Progress arrives on the OkHttp thread that reads the
                                        // body, and posting moves each update to the main thread.
                                        // The null check also runs there, so a null listener
                                        // simply drops updates. Each runnable captures its own
                                        // current and length values, so later updates cannot
                                        // change an earlier one.
                                        myHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mDownloadListener != null) {
                                                    mDownloadListener.onDownloadProgress(current,length);
                                                }
                                            }
                                        });
                                    }
                                })).build();
                    }
                }).build();

        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new MyDownloadListener(mDownloadListener, filePath));
    }

    /**
     * 去除空的值
     *
     * @param map map
     */
    public static void removeNullValue(Map map) {
        // Removes each entry whose value is null, an empty String, an empty Collection, an empty
        // Map or an empty object array. Numbers, booleans and a string of spaces stay. For
        // example, {a:"", b:null, c:[], d:0, e:" "} becomes {d:0, e:" "}. Only top-level entries
        // are checked, so a non-empty nested map keeps its own empty entries.
        if (map != null) {
            Set set = map.keySet();
            // Removal goes through the key-set iterator, so the map can shrink during the loop
            // without a ConcurrentModificationException. A map whose iterator does not support
            // remove, such as an unmodifiable map, throws UnsupportedOperationException at its
            // first empty value.
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                Object key = it.next();
                // get returns null for a key mapped to null, so such entries reach the null branch
                // of remove and are dropped.
                Object value = map.get(key);
                remove(value, it);
            }
        }
    }

    /**
     * Must be called right after it.next(), because Iterator.remove acts on the last element
     * returned. The if-else chain makes sure remove runs at most once per entry. The Object[] test
     * matches arrays of any reference type, such as String[], but not primitive arrays like int[],
     * which are kept even when empty.
     */
    private static void remove(Object value, Iterator it) {
        if (value instanceof String) {
            String string = (String) value;
            if (TextUtils.isEmpty(string)) {
                it.remove();
            }
        } else if (value instanceof Collection) {
            Collection col = (Collection) value;
            if (col == null || col.isEmpty()) {
                it.remove();
            }
        } else if (value instanceof Map) {
            Map temp = (Map) value;
            if (temp == null || temp.isEmpty()) {
                it.remove();
            }
        } else if (value instanceof Object[]) {
            Object[] objects = (Object[]) value;
            if (objects == null || objects.length <= 0) {
                it.remove();
            }
        } else if (value == null) {
            it.remove();
        }
    }

    //验证主机信息的
    private static final String DOMAIN_PREFIX_VERIFY = "*.pos.example";

    /**
     * Forwards to query_cst, and uploadCST below forwards to upload_cst. Apart from those
     * ApiService names, both follow the same clean-then-enqueue pattern as the other endpoint
     * methods.
     */
    public void queryCST(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.query_cst(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void uploadCST(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.upload_cst(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getAutoExpressInfoList(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getAutoExpressInfoList(map).enqueue(new MyHttpListener<>(mHttpListener));
    }

    public void getLocationInfo(Map map, HttpListener mHttpListener) {
        removeNullValue(map);
        apiService.getLocationInfo(map).enqueue(new MyHttpListener<>(mHttpListener));
    }
}
