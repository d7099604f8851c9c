/*
 * Builds a list of goods and quantities from scanned or typed barcodes and uploads it for the
 * current shop. GoodsDao resolves a barcode to SKUs, which are narrowed to the brands saved in
 * preferences. A match is added directly, or after the user picks one from a brand dialog, and
 * repeat scans of a listed SKU raise its quantity. Saving posts the list as one JSON string,
 * through HttpEngine when the isHttpsss preference is set and through AsyncHttpUtil otherwise;
 * both paths end in handleSuccess or handleFail. initData creates the scanner and loads the shop,
 * flag and brand values that scanning and saving use.
 */
package com.mibedor.bellepos.activity.onlineinventoryset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.onlineinventoryset.OnlineInventoryAdapter;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.onlineinventoryset.OnlineInventoryBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGoodsInventoryActivitiy extends BaseActivity {

    private SearchTitleBarView titleBarView;
    /**
     * Rows in the order they were first added. They are sent whole on save and cleared only after
     * a save the server reports as successful.
     */
    private List<OnlineInventoryBean> inventoryBeans = new ArrayList<>();
    private OnlineInventoryAdapter adapter;
    private ListView listView;
    private Button saveBtn, cleanBtn;
    private String shopNo;
    /**
     * shopNo and shardingFlag are read once from preferences and sent unchanged with every save.
     */
    private String shardingFlag;
    private boolean isHttps;
    /**
     * Brand filter handed to getTransferSkuByBrand; it is an empty string when the preference is
     * unset.
     */
    private String brandStr;
    private CommonProDialog commonProDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_online_inventory);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        saveBtn = (Button) findViewById(R.id.saveBtn);
        cleanBtn = (Button) findViewById(R.id.cleanBtn);
        listView = (ListView) findViewById(R.id.lv);
        // The adapter wraps this same inventoryBeans instance, so later edits to the list only
        // need a notify call to show.
        adapter = new OnlineInventoryAdapter(this, inventoryBeans, 2);
        listView.setAdapter(adapter);
        saveBtn.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);
        commonProDialog = new CommonProDialog(this,getString(R.string.CSTSaveIng));
    }

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setSearchHint(getString(R.string.goodsBarcode));
        titleBarView.setTitle("");
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
    }

    /**
     * Only an Error is caught here; it is treated as a missing scan device, so a toast is shown
     * and the scanner field stays null. That is why the lifecycle methods and the editor listener
     * check it for null, while typed barcodes keep working.
     */
    private void initData() {
        try {
            shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
            shardingFlag = PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", "");
            // Selects the upload path in uploadGoodsList; when the key is unset, the plain
            // AsyncHttpUtil path is used.
            isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    private BarcodeScanCommon barcodeScanCommon;// 扫码

    /**
     * Scanner callback. The trimmed code goes through the same check as typed input, and the
     * scanner's success or alarm notification reports the outcome. This listener is handed only to
     * the scanner built in initData, so barcodeScanCommon is set whenever it fires.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            String barcode = barcodeStr.trim();
            if (checkBarcode(barcode)) {
                barcodeScanCommon.notification();
            } else {
                barcodeScanCommon.notificationAlarm();
            }
        }
    };

    /**
     * Forwards the lifecycle to the scanner only when initData managed to create one.
     */
    @Override
    protected void onResume() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Handles the keyboard search action on the title bar: it hides the keyboard, checks the typed
     * text and consumes the event. Other actions return false so default handling continues. The
     * search text stays in the field after a match.
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                String barcode = titleBarView.getSearchText();
                if (checkBarcode(barcode)) {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notification();
                    }
                } else if (barcodeScanCommon != null) {
                    barcodeScanCommon.notificationAlarm();
                }

                return true;
            }
            return false;
        }
    };

    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            titleBarView.setSearchText("");
        }
    };

    /**
     * Returns false, after a toast, when the barcode is unknown or none of its SKUs fall in the
     * allowed brands. Returns true when one SKU is added. It also returns true when several brands
     * match: a picker is shown, and the item is added only if the user picks an entry. A failed
     * lookup returns false.
     */
    private boolean checkBarcode(String barcode) {
        try {
            // Trimmed again here, so typed input with surrounding spaces matches the same way as
            // scanner input.
            final List<GoodsSku> mList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
            if (ListUtils.isEmpty(mList)) {
                ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.barcodeNotExit), barcode));
                return false;
            } else {
                // 这里显示几个
                final List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(mList,
                        brandStr);

                // All SKUs whose brand is outside brandStr are dropped, so an existing barcode can
                // still be refused here.
                if (ListUtils.isEmpty(skuList)) {
                    ToastUtil.toasts(getApplicationContext(), String.format(getResString(R.string.transferBarcodeNotRange), barcode));
                    return false;
                } else if (skuList.size() == 1) {
                    addBean(skuList.get(0));
                    return true;
                } else {
                    // Each picker entry is the brand name, a line break, a colon, then the goods
                    // code. The tapped index maps straight back to skuList.
                    String[] array = new String[skuList.size()];
                    for (int i = 0; i < skuList.size(); i++) {
                        array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(

                            getString(R.string.choose_transfer_brand) + "\n(" + getString(R.string.barcode)
                            + skuList.get(0).getBarcode() + ")"
                    );
                    builder.setItems(array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GoodsSku sku = skuList.get(which);
                            addBean(sku);
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        // Reached right after the picker is shown, so the scan counts as accepted before the user
        // has chosen.
        return true;
    }

    /**
     * Merges by SKU. A row whose skuNo equals the SKU id gets its quantity raised by one and is
     * scrolled into view; otherwise a new row with quantity 1 is appended. The 500-row cap is
     * checked before the merge, so with 500 rows even a repeat scan of a listed SKU is refused.
     * Example: with rows A(2) and B(1), scanning A gives A(3), B(1), and scanning C adds C(1) at
     * the end.
     */
    private void addBean(GoodsSku goodsSku) {
        if (!ListUtils.isEmpty(inventoryBeans)) {
            if (inventoryBeans.size() >= 500) {
                showToast(R.string.maxFiveAdd);
                return;
            }

            for (int i = 0; i < inventoryBeans.size(); i++) {
                OnlineInventoryBean inventoryBean = inventoryBeans.get(i);
                if (inventoryBean.getSkuNo().equals(goodsSku.getId())) {
                    inventoryBean.setUnQty(inventoryBean.getUnQty() + 1);
                    listView.setSelection(i);
                    adapter.notifyDataSetInvalidated();
                    return;
                }
            }
        }
        OnlineInventoryBean bean = new OnlineInventoryBean();
        bean.setBrandName(goodsSku.getGoods().getBrandName());
        bean.setBrandNo(goodsSku.getGoods().getBrandNo());
        bean.setItemCode(goodsSku.getGoods().getCode());
        bean.setItemName(goodsSku.getGoods().getName());
        bean.setItemNo(goodsSku.getItemNo());
        bean.setSizeNo(goodsSku.getSizeNo());
        bean.setSkuNo(goodsSku.getId());
        bean.setUnQty(1);
        inventoryBeans.add(bean);
        adapter.notifyDataSetInvalidated();
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            // The clear button closes the screen the same way back does, dropping any unsaved
            // rows.
            case R.id.cleanBtn:
                finish();
                break;
            case R.id.saveBtn:
                // With an empty list, save sends nothing and shows no message.
                if (!ListUtils.isEmpty(inventoryBeans)) {
                    uploadGoodsList();
                }
                break;
            default:
                break;
        }
    }

    private void uploadGoodsList() {
        // The progress dialog is shown before the network check, so the no-network branch must
        // dismiss it itself.
        commonProDialog.show();
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            if (isHttps) {
                uploadGoodsListHttps();
            } else {
                uploadGoodsListHttp();
            }
        } else {
            commonProDialog.dismiss();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        }
    }

    /**
     * Sends the shop, the operator name from the assistant_name preference, the sharding flag and
     * the rows, serialised by Gson into a single string field.
     */
    private void uploadGoodsListHttps() {
        final Map map = new HashMap<>();
        map.put("shopNo", shopNo);
        map.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
        map.put("shardingFlag", shardingFlag);
        map.put("noDispatchStockItemDtoListStr", new Gson().toJson(inventoryBeans));
        HttpEngine.getInstance(this).noDispatchStocksaveOrUpdate(map, new HttpListener<JSONObject>() {
            @Override
            public void success(JSONObject object) {
                handleSuccess(object);
            }

            @Override
            public void fail(String result) {
                handleFail(result);
            }
        });
    }

    /**
     * Sends the same four fields as the HTTPS path, posted as form parameters to the saveOrUpdate
     * path resolved through UrlConstants.
     */
    private void uploadGoodsListHttp() {
        RequestParams params = new RequestParams();
        params.put("shopNo", shopNo);
        params.put("operateUser", PreferenceUtils.getPrefString(this, "assistant_name", ""));
        params.put("shardingFlag", shardingFlag);
        params.put("noDispatchStockItemDtoListStr", new Gson().toJson(inventoryBeans));
        AsyncHttpUtil.post(UrlConstants.getUrl(this, "mobile_pos/no_dispatch_stock/saveOrUpdate"), params,
                new AsyncHttpUtil.JsonHttpHandler() {

                    @Override
                    public void success(JSONArray array) {

                    }

                    @Override
                    public void success(JSONObject response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void start() {
                    }

                    @Override
                    public void finish() {
                    }

                    // The throwable's message becomes the toast text through handleFail.
                    @Override
                    public void fail(Throwable error) {
                        handleFail(error.getMessage());
                    }
                });
    }

    private void handleFail(String err) {
        commonProDialog.dismiss();
        showToast(err);
    }

    /**
     * Success needs a data object whose returnStatus is true, and only then are the rows cleared.
     * For example, {"data":{"returnStatus":true}} empties the list. {"errorMessage":"x"}, or any
     * reply without that flag, keeps the rows and shows the top-level errorMessage, which is empty
     * text when absent.
     */
    private void handleSuccess(JSONObject response) {
        commonProDialog.dismiss();
        boolean status = response.optJSONObject("data") != null && response.optJSONObject("data").optBoolean("returnStatus");
        if (status) {
            showToast(R.string.SaveSuccess);
            inventoryBeans.clear();
            adapter.notifyDataSetInvalidated();
        } else {
            showToast(response.optString("errorMessage"));
        }
    }

}
