/*
 * Gives page JavaScript access to native point-of-sale functions: shop and assistant records read
 * through ORMLite DAOs, values from shared preferences, the scan activity, and receipt and
 * goods-tag printing through a BasePrinter. The printer model and the auto-print setting are read
 * once, in the constructor, so later preference changes only apply to a new instance. Sale
 * printing runs in order: printSaleList calls SaveJson, whose Task parses the sale JSON and stores
 * a SalePrintDto in the background. It then fills the order list fields and calls transfer with
 * flag 100. doInUI prints only when it gets that flag and the auto-print setting is 0.
 */
package com.mibedor.bellepos.view.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：web交互接口类【供js使用】
 */
public class BLJavaScriptInterfaceObj {

    private static final String TAG = BLJavaScriptInterfaceObj.class.getSimpleName();
    /**
     * Device model string, compared against the three constants below by isTabletPC.
     */
    public static final String MODEL = Build.MODEL;
    /**
     * Models that isTabletPC reports as handhelds; every other model counts as a tablet.
     */
    private static final String PDT900 = "PDT-900";
    private static final String i6200S = "i6200S"; //手持配置
    private static final String QR42 = "QR42"; //手持配置

    private Context context;
    private Handler mHandler;
    private Dao shopDao;
    private Dao assistantDao;

    //ESC小票打印
    private BasePrinter mPrinter; //打印工具类
    /**
     * Read from the "printAModel" preference (default 0) and passed to mPrinter.getPrinter for
     * every print call.
     */
    private int printModelChoice; //对应打印机型号标识
    /**
     * Defaults to 1, so receipts are printed only after this preference has been set to 0.
     */
    private int is_auto_print_sale_ticket_pda;  //手持小票打印设置，为0时打印
    /**
     * This field and the next two are written by SaveJson's background task and read later in
     * doInUI, so they hold the most recently parsed sale.
     */
    private List<SalesDtlBean> orderDtlList;    //零售明细
    private List<OrderPayWayBean> orderPayWayList;      //支付信息
    private List<CustomerCards> customerCardsList;    //优惠明细
    /**
     * Normalized JSON text that SaveJson builds before parsing it back into orderDtlList and
     * orderPayWayList.
     */
    private String orderDtls;   //零售明细
    private String orderPay;    //支付信息
    private BroadcastReceiver mScanReceiver;

    /**
     * This constructor leaves mHandler unset; only the two-argument form sets it, and
     * onBackPressed posts through it.
     */
    public BLJavaScriptInterfaceObj(Context context) {
        this.context = context;
        shopDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
        assistantDao = DbManager.getInstance(context).getDao(ShopAssistant.class);

        // mPrinter is always null inside a constructor, so each instance creates its own
        // BasePrinter.
        if (mPrinter == null) {
            mPrinter = new BasePrinter(context); //实例化打印类
        }
        // Both settings are read once here; they are not re-read before printing.
        printModelChoice = PreferenceUtils.getPrefInt(context, "printAModel", 0);
        is_auto_print_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "is_auto_print_sale_ticket_pda", 1);
    }

    //指定接受消息的Handler对象
    public BLJavaScriptInterfaceObj(Context context, Handler mHandler) {
        this.context = context;
        shopDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
        assistantDao = DbManager.getInstance(context).getDao(ShopAssistant.class);
        // BLWebView passes its main-looper handler here, which lets onBackPressed run UI work on
        // the main thread.
        this.mHandler = mHandler;

        if (mPrinter == null) {
            mPrinter = new BasePrinter(context);
        }
        printModelChoice = PreferenceUtils.getPrefInt(context, "printAModel", 0);
        is_auto_print_sale_ticket_pda = PreferenceUtils.getPrefInt(context, "is_auto_print_sale_ticket_pda", 1);
    }

    @JavascriptInterface
    public void showToast(String text) {
        int duration = Toast.LENGTH_SHORT;
        // Shows the text from the page as a short native toast.
        Toast.makeText(context, text, duration).show();
    }


    /**
     * JS调用该方法可以获取销售单品
     *
     * @return
     */
    @JavascriptInterface
    public String getSalesGoods() {
        // Shows a toast and returns the method's own name as a fixed string.
        Toast.makeText(context, "getSalesGoods", Toast.LENGTH_SHORT).show();
        return "getSalesGoods";
    }

    /**
     * 获取营业员信息
     */
    @JavascriptInterface
    public String getAssistants(boolean isAll) {
        // Stays null if the query or the JSON building throws, so the page receives null in that
        // case.
        String jsonStr = null;
        try {
            //获取营业员信息
            JSONArray jsonArray;
            jsonArray = new JSONArray();
            JSONObject jsonObject = null;
            List<ShopAssistant> shopAssistantList = null;
            // With isAll true, every stored assistant is returned. Otherwise only rows whose
            // assistantNo equals the "assistant_no" preference are returned, and that preference
            // defaults to "".
            if (isAll) {
                shopAssistantList = assistantDao.queryForAll();//获取店内所有营业员
            } else {
                String currUserNo = PreferenceUtils.getPrefString(context, "assistant_no", "");
                shopAssistantList = assistantDao.queryBuilder().where()
                        .eq("assistantNo", currUserNo)
                        .query();//根据营业员代码获取对应营业员
            }
            if (shopAssistantList != null || shopAssistantList.size() > 0) {
                for (ShopAssistant shopAssistant : shopAssistantList) {
                    // Each assistant becomes one object; for example, id 3 with number A01 and
                    // name Li gives {"assistantId":3,"assistantNo":"A01","assistantName":"Li"}.
                    jsonObject = new JSONObject();
                    jsonObject.put("assistantId", shopAssistant.getId());//自增id
                    jsonObject.put("assistantNo", shopAssistant.getAssistantNo());//营业员编号
                    jsonObject.put("assistantName", shopAssistant.getAssistantName());//营业员姓名
                    jsonArray.put(jsonObject);
                }
                // An empty result list serializes to "[]".
                jsonStr = jsonArray.toString();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * 获取当前店铺的参数
     *
     * @return
     */
    @JavascriptInterface
    public String getShopParams() {
        // Returns the stored shop settings JSON text as saved, or "" if none has been saved.
        return PreferenceUtils.getPrefString(context, "shopSetParams", "");
    }

    /**
     * 销毁页面
     */
    @JavascriptInterface
    public void finish() {
        // Finishes only when the context is an Activity that is not already finishing; otherwise
        // nothing happens.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }

    /**
     * 点击手机上的返回按钮之 onBackPressed
     */
    @JavascriptInterface
    public void onBackPressed() {
        // The work is posted to mHandler because JavaScript interface calls arrive on a WebView
        // background thread. The context must be a WebActivity or the cast fails.
        this.mHandler.post(new Runnable() {
            public void run() {
                ((WebActivity) BLJavaScriptInterfaceObj.this.context).back();
            }
        });
    }

    /**
     * 获取门店信息
     */
    @JavascriptInterface
    public String getShopInfo() {
        String jsonStr = null;
        try {
            // Takes the first MobilePosUser row and overlays the "isShopEvacuate" preference
            // (default false) on that object only; the row is not updated. The result is returned
            // as Gson JSON, or null if the query throws.
            MobilePosUser mobilePosUser = (MobilePosUser) shopDao.queryBuilder().queryForFirst();
            boolean isShopEvacuate = PreferenceUtils.getPrefBoolean(context, "isShopEvacuate", false);
            mobilePosUser.setShopEvacuate(isShopEvacuate);
            Gson gson = new Gson();
            jsonStr = gson.toJson(mobilePosUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @JavascriptInterface
    public void openScan(String qr_code) {
        Log.e("openScan", "openScan");

        Intent intent = new Intent(context, CaptureActivity.class);
        // The page text travels to CaptureActivity as the "qr_text" extra.
        intent.putExtra("qr_text", qr_code);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openScan2() {
        Log.e("openScan", "openScan");

        Intent intent = new Intent(context, CaptureActivity.class);
        // Same as openScan3(2): CaptureActivity reads the "flag" extra to choose its mode.
        intent.putExtra("flag", 2);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openScan3(int type) {

        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("flag", type);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public boolean isTabletPC() {
        // Returns false only for the three handheld models and true for any other device,
        // including phones.
        if (MODEL.equals(PDT900) || MODEL.equals(i6200S) || MODEL.equals(QR42)) {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void printSaleList(String soldItemList, int canPrint) {
        // Saves and possibly prints only when the data is non-empty and canPrint is 0; any other
        // value is ignored.
        if (!TextUtils.isEmpty(soldItemList)&&canPrint==0) {
            SaveJson(soldItemList);
        }
    }

    @JavascriptInterface
    public void printGoodTagList(String goodTagList) {
        // Empty input shows a toast and prints nothing.
        if (TextUtils.isEmpty(goodTagList)) {
            ToastUtil.toasts(context, "打印数据为空");
            return;
        }
        Log.e("printGoodTagList", goodTagList);
        List<GoodTagBean> goodTagBeanList = null;
        Gson gson = new Gson();

        try {
            // Expects an object whose "itemList" is a JSON array of goods tags and whose "outDate"
            // is copied onto every tag before printing.
            JSONObject jsonObject = new JSONObject(goodTagList);
            String itemList = jsonObject.optString("itemList");
            goodTagBeanList = gson.fromJson(itemList, new TypeToken<List<GoodTagBean>>() {
            }.getType());
            String outDate = jsonObject.optString("outDate");
            for (int i = 0; i < goodTagBeanList.size(); i++) {
                goodTagBeanList.get(i).setOutDate(outDate);
            }
            if (goodTagBeanList == null || goodTagBeanList.size() <= 0) {
                return;
            }
            // Sends the tags to the printer chosen by printModelChoice; any exception in parsing
            // or printing shows the format-error toast.
            mPrinter.getPrinter(printModelChoice).onlineSaleGoodListPrint(goodTagBeanList, 100003);// 商品标签

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toasts(context, "打印数据格式异常");
        }
    }

    /**
     * True for a large or extra-large screen, unless the model is exactly "common".
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE &&
                !android.os.Build.MODEL.equals("common");
    }

    @JavascriptInterface
    public boolean isPadJs() {
        // Same screen-size test as isPad, without the model exclusion.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * salePrintDto is created here and captured by both task methods. doInBackground fills and
     * stores it, and doInUI prints it, so both work on the same object.
     */
    public void SaveJson(final String jsonText) {
        SalePrintDto salePrintDto = new SalePrintDto();
        Gson gson = new Gson();
        Task task = new Task(context) {
            @Override
            public void doInUI(Object result, Integer flag) {
                // Flag 100 matches transfer("db", 100) at the end of doInBackground; if parsing
                // throws JSONException, transfer is never reached and nothing prints.
                if (flag == 100) {
                    if (is_auto_print_sale_ticket_pda == 0) {
                        //ESC打印
                        mPrinter.getPrinter(printModelChoice).localSaleListPrint(salePrintDto, orderDtlList, orderPayWayList, customerCardsList, 6);
                    }
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // Expects {"orders":[{...}],"customerCards":[...]}; only the first order is
                    // read, and customer cards come from the top level rather than from the order.
                    JSONObject jsonObject = new JSONObject(jsonText);
                    String orders = jsonObject.optString("orders");
                    JSONArray jsonArray = new JSONArray(orders);
                    JSONObject jsObject = new JSONObject(jsonArray.get(0).toString());


                    String orderDtls = jsObject.optJSONArray("orderDtls").toString();
                    String orderPaywayList = jsObject.optJSONArray("orderPaywayList").toString();

                    String customerCards = jsonObject.optString("customerCards");

                    salePrintDto.setOrderNo(jsObject.optString("orderNo"));
                    salePrintDto.setQty(jsObject.optInt("qty"));
                    salePrintDto.setCreateTime(jsObject.optString("createTime"));
                    salePrintDto.setPayTime(jsObject.optString("payTime"));
                    // Every cached receipt starts with a print count of 0.
                    salePrintDto.setprintSum(0);
                    // The double goes through its string form before becoming a BigDecimal, so
                    // 12.5 becomes "12.5" and BigDecimal("12.5"), not the binary expansion that
                    // new BigDecimal(double) would keep.
                    salePrintDto.setRemainAmount(new BigDecimal(jsObject.optDouble("remainAmount") + ""));
                    salePrintDto.setAllAmount(new BigDecimal(jsObject.optDouble("allAmount") + ""));
                    salePrintDto.setAmount(new BigDecimal(jsObject.optDouble("amount") + ""));
                    salePrintDto.setOutDate(jsObject.optString("outDate"));
                    salePrintDto.setBusinessTypeStr(jsObject.optString("businessTypeStr"));
                    salePrintDto.setAssistantName(jsObject.optString("assistantName"));
                    salePrintDto.setVipNo(jsObject.optString("vipNo"));
                    salePrintDto.setShopName(jsObject.optString("shopName"));
                    salePrintDto.setBaseScore(jsObject.optInt("baseScore"));
                    salePrintDto.setProScore(jsObject.optInt("proScore"));
                    salePrintDto.setWildcardName(jsObject.optString("wildcardName"));
                    salePrintDto.setMarketTicketNo(jsObject.optString("marketTicketNo"));


                    // Each list is parsed into its bean type and serialized again, so the stored
                    // JSON holds only the bean's fields; Gson drops unknown keys.
                    salePrintDto.setorderDtls(gson.toJson((Object) gson.fromJson(orderDtls.toString(), new TypeToken<List<SalesDtlBean>>() {
                    }.getType())));
                    salePrintDto.setorderPaywayList(gson.toJson((Object) gson.fromJson(orderPaywayList.toString(), new TypeToken<List<OrderPayWayBean>>() {
                    }.getType())));
                    salePrintDto.setCustomerCards(gson.toJson((Object) gson.fromJson(customerCards, new TypeToken<List<CustomerCards>>() {
                    }.getType())));

                    //缓存零售单小票信息
                    Dao<SalePrintDto, String> printSalesDao = DbManager.getInstance(context).getDao(SalePrintDto.class);
                    try {
                        // Auto-commit is turned off around createOrUpdate. commit is called on
                        // both the success path and the SQLException path, so the connection is
                        // not left in manual mode.
                        DbManager.setAutoCommit(printSalesDao, false);

                        printSalesDao.createOrUpdate(salePrintDto);

                        DbManager.commit(printSalesDao, null);
                    } catch (SQLException e) {
                        DbManager.commit(printSalesDao, null);// commit
                        e.printStackTrace();
                    }

                    //ESC打印
                    BLJavaScriptInterfaceObj.this.orderDtls = gson.toJson((Object) gson.fromJson(orderDtls.toString(), new TypeToken<List<SalesDtlBean>>() {
                    }.getType()));
                    orderPay = gson.toJson((Object) gson.fromJson(orderPaywayList.toString(), new TypeToken<List<OrderPayWayBean>>() {
                    }.getType()));
                    orderDtlList = gson.fromJson(BLJavaScriptInterfaceObj.this.orderDtls, new TypeToken<List<SalesDtlBean>>() {
                    }.getType());
                    orderPayWayList = gson.fromJson(orderPay, new TypeToken<List<OrderPayWayBean>>() {
                    }.getType());
                    customerCardsList = gson.fromJson(customerCards, new TypeToken<List<CustomerCards>>() {
                    }.getType());

                    // Hands control to doInUI with flag 100, which triggers the print check.
                    transfer("db", 100);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs the task through ThreadUtils, so parsing and the database write happen off the
        // calling thread.
        ThreadUtils.getInstance().execuse(task);
    }
}
