/*
 * Collects RFID tag records captured by RFIDActivity, matches each record's barcode to one SKU in
 * the local goods database, and uploads the matched records to the server. The upload is a batch
 * add, or a batch delete when the launching intent's "type" extra is non-zero. The title's right
 * button starts RFIDActivity; on RESULT_OK, MyTask reads the stored records for CL_NO in the
 * background, then on the UI thread runs checkBarcode on each. A matched record is filled,
 * persisted and appended to RfidList, which backs the adapter and is the only source for the
 * upload payload; a failed one goes to importFailList for a summary dialog. Every server reply
 * ends in a one-button dialog whose OK closes the screen.
 */
package com.mibedor.bellepos.activity.maintain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.RFIDActivity;
import com.mibedor.bellepos.adapter.maintain.RfidAddGoodsAdapter;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.ClRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 添加新增货品
 * @class name：com.mibedor.bellepos.activity.maintain.RfidAddGoodsActivity
 */
public class RfidAddGoodsActivity extends BaseActivity {
    /**
     * Passed as both orderNo and boxNo to RFIDActivity, and used as the key when MyTask reads
     * records back through queryUnimportData.
     */
    public static  String CL_NO="11";
    private View score_head;
    private TitleBarView title;
    private Button addBtn, cleanBtn;
    private ListView listView;
    /**
     * Stays null if its constructor throws an Error in initData; it is only dereferenced in
     * checkBarcode when isFromScan is true.
     */
    private BarcodeScanCommon barcodeScanCommon;//扫描条码类
    private RfidAddGoodsAdapter addGoodsAdapter;
    /**
     * Cleared at the start of each import pass in MyTask, so the summary dialog lists only the
     * latest pass's failures.
     */
    private ArrayList<CLRfidInfoDto> importFailList = new ArrayList<CLRfidInfoDto>();//导入失败的数据
    /**
     * Each import pass inserts all loaded records at the front, matched or not; it is never
     * cleared in this activity.
     */
    private List<CLRfidInfoDto> currentRfidList = new ArrayList<CLRfidInfoDto>();
    /**
     * Created by the first MyTask and reused by later passes.
     */
    private CommonProDialog loadDBDialog;
    /**
     * Records matched to exactly one SKU. The adapter holds this same list, so it is changed in
     * place and needs notifyDataSetChanged afterwards. It is cleared on each RESULT_OK before the
     * re-import.
     */
    private List<CLRfidInfoDto> RfidList = new ArrayList<>();
    /**
     * Read from the "type" extra in initData; UploadCLGoods uses it to choose batchAdd (0) or
     * batchDel (any other value).
     */
    private int Type = 0;//0增加货品  其他 删除货品
    /**
     * Held in a field so the OK callback built in handleFail can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;
    /**
     * From the "shopNo" preference, defaulting to an empty string; it is only sent to
     * RFIDActivity, while the uploads read the preference again with a null default.
     */
    private String shopNo;

    /**
     * initTitleView and initView must both run before initData, which changes the title text and
     * relabels addBtn in delete mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid_addgoods);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        addBtn = (Button) findViewById(R.id.addBtn);
        cleanBtn = (Button) findViewById(R.id.cleanBtn);
        listView = (ListView) findViewById(R.id.listview);
        addBtn.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);
        // The adapter keeps this list reference, so later code mutates RfidList rather than
        // replacing it.
        addGoodsAdapter = new RfidAddGoodsAdapter(RfidAddGoodsActivity.this, RfidList);
        listView.setAdapter(addGoodsAdapter);
    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setTitleText(getString(R.string.AddGoods));
        title.setBtnLeftOnclickListener(this);

        title.setBtnRightOnclickListener(this);
        title.setBtnRight(R.drawable.rfidicon);
    }

    private void initData() {
        Type = getIntent().getIntExtra("type", 0);
        shopNo = PreferenceUtils.getPrefString(getBaseContext(), "shopNo",
                "");
        // An Error from the scanner constructor is printed and swallowed so the screen still
        // opens; barcodeScanCommon is then null.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this,
                    false, resultListener);
        } catch (Error e) {
            e.printStackTrace();
        }

        // Type defaults to 0, the add mode, when the extra is missing; any other value switches
        // the button and title to delete wording.
        if (Type != 0) {
            addBtn.setText(R.string.suredel);
            title.setTitleText(getString(R.string.DeleteGoods));
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                // An empty list sends nothing and gives no feedback.
                if (!ListUtils.isEmpty(RfidList)) {
                    UploadCLGoods();
                }
                break;
            case R.id.cleanBtn:
                // Clears the on-screen list, then deletes all data through ClRfidDbManager.
                RfidList.clear();
                addGoodsAdapter.notifyDataSetChanged();
                ClRfidDbManager rfidDbManager = ClRfidDbManager.getInstance(this);
                rfidDbManager.deleteAllData();
                break;
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                toRFIDActivity();
                break;
        }
    }

    /**
     * onActivityResult does not check request code 1, so it reacts to any RESULT_OK result.
     */
    private void toRFIDActivity() {
        Intent intent = new Intent(getApplicationContext(),
                RFIDActivity.class);
        intent.putExtra("orderNo", CL_NO);
        intent.putExtra("boxNo", CL_NO);
        intent.putExtra("shopNo", shopNo);
        intent.putExtra("handleType", 6);
        startActivityForResult(intent, 1);
    }

    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcode) {

        }
    };

    /**
     * 找商品基础条码
     *
     * @param barcode
     * @param isFromScan
     */
    private void checkBarcode(final String barcode, boolean isFromScan, String BrandNo, CLRfidInfoDto mRfidInfoDto) {
        // Every outcome other than exactly one SKU from getTransferSkuByBrand ends in
        // handleImportFailRfid: a blank barcode, no barcode match, an empty brand result, several
        // brand results, or an SQLException. For example, if the brand query returns two SKUs, the
        // record fails as ambiguous.
        try {
            if (TextUtils.isEmpty(barcode)) {
                handleImportFailRfid(mRfidInfoDto);
                return;
            }

            // 基础商品条码查询
            List<GoodsSku> mList = GoodsDao.getInstance(
                    getApplicationContext()).getTransferSkuByBarcodeOnly(
                    barcode.trim());
            if (mList == null || mList.size() < 1) {
                // Alarm and success tones play only when isFromScan is true; MyTask passes false,
                // so imports are silent.
                if (isFromScan) {
                    this.barcodeScanCommon.notificationAlarm();
                }
                handleImportFailRfid(mRfidInfoDto);
            } else {

                List<GoodsSku> skuList = GoodsDao.getInstance(
                        getApplicationContext()).getTransferSkuByBrand(mList, BrandNo);
                if (skuList == null || skuList.size() < 1) {
                    if (isFromScan) {
                        this.barcodeScanCommon.notificationAlarm();
                    }
                    handleImportFailRfid(mRfidInfoDto);
                } else {
                    // 只处理唯一匹配的SKU
                    if (skuList.size() == 1) {
                        if (isFromScan) {
                            this.barcodeScanCommon.notification();
                        }
                        updateOrInsertBarcode(skuList.get(0), mRfidInfoDto);
                    } else {
                        handleImportFailRfid(mRfidInfoDto);
                    }
                }
            }
        } catch (SQLException e) {
            // A database error counts as one failed record rather than aborting the pass, so the
            // loop in MyTask moves on to the next record.
            if (isFromScan) {
                this.barcodeScanCommon.notificationAlarm();
            }
            handleImportFailRfid(mRfidInfoDto);
            e.printStackTrace();
        }
    }

    /**
     * 用商品信息填充rfid记录，更新数据库并加入列表
     *
     * @param goodsSku
     * @param mRfidInfoDto
     */
    private void updateOrInsertBarcode(GoodsSku goodsSku, CLRfidInfoDto mRfidInfoDto) {

        // Goods-level fields come from goodsSku.getGoods(), while SKU-level ones come from
        // goodsSku itself.
        mRfidInfoDto.setBrandName(goodsSku.getGoods().getBrandName());
        mRfidInfoDto.setColorName(goodsSku.getGoods().getColorName());
        mRfidInfoDto.setItemCode(goodsSku.getGoods().getCode());
        mRfidInfoDto.setItemName(goodsSku.getGoods().getName());
        mRfidInfoDto.setItemNo(goodsSku.getItemNo());
        mRfidInfoDto.setSkuId(goodsSku.getId());
        // ParsedDetail is overwritten with the SKU's own barcode, and that is the value later
        // uploaded as "barcode".
        mRfidInfoDto.setParsedDetail(goodsSku.getBarcode());
        mRfidInfoDto.setStyleNo("");
        // The operator comes from the "assistant_name" preference and is empty if unset.
        mRfidInfoDto.setOperatorUser(PreferenceUtils.getPrefString(this, "assistant_name", ""));
        mRfidInfoDto.setOperatorTime(DateUtil.getCurrentDateTimeString());
        // The record is persisted before it is listed, so the stored copy carries the SKU data
        // even if no upload follows.
        ClRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
        // The adapter is not notified here; MyTask.doInUI does it once after the whole loop.
        RfidList.add(mRfidInfoDto);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Clearing first means the list shows only the new pass's matches once MyTask
            // finishes.
            RfidList.clear();
            handleRfidResult();
        }
    }

    /**
     * 处理rfid结果
     */
    private void handleRfidResult() {
        // The database read runs in MyTask.doInBackground; matching and list updates happen in
        // doInUI, which touches views.
        ThreadUtils.getInstance().execuse(new MyTask(this));
    }

    /**
     * 更新rfid记录
     *
     * @param importStatus
     */
    private void updateRfidStatus(int importStatus, CLRfidInfoDto mRfidInfoDto) {
        // A null record is ignored; otherwise the new status is written back through updateDto.
        if (mRfidInfoDto != null) {
            mRfidInfoDto.setImportStatus(importStatus);
            ClRfidDbManager.getInstance(this).updateDto(mRfidInfoDto);
        }
    }

    public void updateRfidStatus(boolean isInFail, CLRfidInfoDto mRfidInfoDto) {
        // Unlike the int overload, this one only changes the object in memory and does not persist
        // it.
        if (mRfidInfoDto != null) {
            mRfidInfoDto.setInFail(isInFail);
        }
    }

    /**
     * 处理导入失败的rfid
     */
    private void handleImportFailRfid(CLRfidInfoDto mRfidInfoDto) {
        // Each MyTask pass calls this at most once per loaded record, because checkBarcode reaches
        // it on a single path per call.
        importFailList.add(mRfidInfoDto);
    }

    /**
     * rfid导入完成后，将导入失败记录信息展示到弹窗
     */
    private void showImportFinishDialog() {
        // Nothing is shown when every record matched. The title appends the count, so three
        // failures give the title text followed by （3). The items list each failed record's parsed
        // barcode and have no click action.
        if (importFailList.size() > 0) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            CharSequence[] charSequences = new CharSequence[importFailList
                    .size()];
            int size = importFailList.size();
            for (int i = 0; i < size; i++) {
                charSequences[i] = importFailList.get(i).getParsedDetail();
            }
            mBuilder.setTitle(getString(R.string.Rfid_Import_Fail_Item) + "（"
                    + importFailList.size() + ")");
            mBuilder.setItems(charSequences, null);
            mBuilder.create().show();

        }

    }
    /**
     * A new instance is created for every RESULT_OK, and each one loads once.
     */
    class MyTask extends Task {
        /**
         * Written in doInBackground and read in doInUI; null or empty means there is nothing to
         * import.
         */
        private List<CLRfidInfoDto> dbDataList;

        public MyTask(Context mContext) {
            super(mContext);
        }

        @Override
        public void onstart() {
            super.onstart();
            if (loadDBDialog == null) {
                loadDBDialog = new CommonProDialog(RfidAddGoodsActivity.this);
                loadDBDialog.setCancelable(false);
                loadDBDialog.setTitle(getString(R.string.dataLoading));
            }
            // The isShowing check keeps a later pass from showing the reused dialog a second time.
            if (!loadDBDialog.isShowing()) {
                loadDBDialog.show();
            }
        }

        @Override
        public void doInBackground() {
            dbDataList = ClRfidDbManager.getInstance(RfidAddGoodsActivity.this).queryUnimportData(CL_NO);
        }

        @Override
        public void doInUI(Object obj, Integer what) {
            if (dbDataList != null && dbDataList.size() > 0) {

                // Inserted at index 0 so the newest pass comes first in currentRfidList.
                currentRfidList.addAll(0, dbDataList);
                // Failures from any earlier pass are dropped before matching starts.
                importFailList.clear();
                for (CLRfidInfoDto mRfidInfoDto : dbDataList) {
                    // Records with a null or empty parsed barcode are skipped outright, so they
                    // appear in neither RfidList nor the failure dialog.
                    if (mRfidInfoDto != null && !TextUtils.isEmpty(mRfidInfoDto.getParsedDetail())) {
                        checkBarcode(mRfidInfoDto.getParsedDetail(), false, mRfidInfoDto.getBrandNo(), mRfidInfoDto);
                    }
                }
                // 显示导入失败的记录的弹窗
                showImportFinishDialog();
                addGoodsAdapter.notifyDataSetChanged();
            } else {
                // Nothing stored under CL_NO leaves the list empty and only shows a toast.
                RfidAddGoodsActivity.this.showToast(getString(R.string.noDataReturn));
            }
        }

        @Override
        public void finish() {
            super.finish();
            // Dismisses the loading dialog only if it was created and is visible.
            if (loadDBDialog != null && loadDBDialog.isShowing()) {
                loadDBDialog.dismiss();
            }
        }
    }

    /*Http*/
    private AsyncHttpUtil.JsonHttpHandler HttpHandler = new AsyncHttpUtil.JsonHttpHandler() {


        // Used by addCLGoodHttp. A JSON object reply of any content goes to handleSuccess, and an
        // array reply is not handled.
        @Override
        public void success(JSONObject errors) {
            handleSuccess(errors);
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable error) {
            // A transport failure shows the exception message in the same dialog that closes the
            // screen.
            dismissProgressDialog();
            handleFail(error.getMessage());
        }
    };

    private void UploadCLGoods() {
        // The "isHttpsss" preference, false by default, chooses HttpEngine over AsyncHttpUtil;
        // Type then picks add or delete, giving four request methods.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);

        // The progress dialog is shown before the network check; it is dismissed here when
        // offline, and otherwise by the request callbacks.
        startProgressDialog();
        boolean isNetWork = NetUtil.isNetworkAvailable(getApplicationContext());
        if (isNetWork) {
            if (isHttps) {
                if (Type == 0) {
                    addCLGoodHttps();
                } else {
                    deleteClGoodsHttps();
                }
            } else {
                if (Type == 0) {
                    addCLGoodHttp();
                } else {
                    deleteClGoodsHttp();
                }
            }
        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        }
    }

    private void addCLGoodHttp() {
        RequestParams params = new RequestParams();

        // A missing shopNo preference yields null here, unlike the empty default used for the
        // RFIDActivity extra.
        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("billType", 1);
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        JSONArray skuInfoList = new JSONArray();
        try {
            // Builds one JSON object per matched record; with two records, addListStr becomes a
            // two-element array string such as [{...},{...}], sent as a single form field.
            for (CLRfidInfoDto rfidInfo : RfidList) {
                JSONObject skuInfo = new JSONObject();
                skuInfo.put("barcode", rfidInfo.getParsedDetail());
                skuInfo.put("brandNo", rfidInfo.getBrandNo());
                skuInfo.put("itemCode", rfidInfo.getItemCode());
                skuInfo.put("itemNo", rfidInfo.getItemNo());
                skuInfo.put("rfidEpc", rfidInfo.getEpc());
                skuInfo.put("sizeNo", rfidInfo.getSizeNo());
                skuInfo.put("skuId", rfidInfo.getSkuId());
                skuInfoList.put(skuInfo);
            }
            params.put("addListStr", skuInfoList.toString());
            params.put("userName", PreferenceUtils.getPrefString(this, "assistant_name", ""));
            params.put("assistantNo", PreferenceUtils.getPrefString(this, "assistant_no", ""));
            // The full URL is built from the relative path by UrlConstants.getUrl, and the reply
            // goes to the shared HttpHandler.
            AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/rfid_white/batchAdd"),
                    params, HttpHandler);
        } catch (JSONException e) {
            // On a JSON error only the stack trace is printed and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as addCLGoodHttp, but in a HashMap handed to HttpEngine.addClrfidList
     * with inline callbacks. Change both payloads together to keep the two transports in step.
     */
    private void addCLGoodHttps() {
        HashMap params = new HashMap<>();

        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("billType", 1);
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        JSONArray skuInfoList = new JSONArray();
        try {
            for (CLRfidInfoDto rfidInfo : RfidList) {
                JSONObject skuInfo = new JSONObject();
                skuInfo.put("barcode", rfidInfo.getParsedDetail());
                skuInfo.put("brandNo", rfidInfo.getBrandNo());
                skuInfo.put("itemCode", rfidInfo.getItemCode());
                skuInfo.put("itemNo", rfidInfo.getItemNo());
                skuInfo.put("rfidEpc", rfidInfo.getEpc());
                skuInfo.put("sizeNo", rfidInfo.getSizeNo());
                skuInfo.put("skuId", rfidInfo.getSkuId());
                skuInfoList.put(skuInfo);
            }
            params.put("addListStr", skuInfoList.toString());
            params.put("userName", PreferenceUtils.getPrefString(this, "assistant_name", ""));
            params.put("assistantNo", PreferenceUtils.getPrefString(this, "assistant_no", ""));
            HttpEngine.getInstance(this).addClrfidList(params, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject response) {
                    handleSuccess(response);
                }

                @Override
                public void fail(String msg) {
                    dismissProgressDialog();
                    handleFail(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every parsed reply, success or not, is shown through handleFail using its errorMessage
     * field. optString gives an empty string when that field is absent, so the dialog can appear
     * with no message, and confirming it closes the screen either way.
     */
    private void handleSuccess(JSONObject response) {
        dismissProgressDialog();
        handleFail(response.optString("errorMessage"));
    }

    /**
     * Shows a one-button dialog with an empty title and the given text; its OK dismisses the
     * dialog and finishes the activity, which leads to onDestroy's local data wipe.
     */
    private void handleFail(String error) {
        try {
            dialog = AlertDialogUtil.createOneBtnDialog(this, new AlertDialogUtil.OneBtnCallBack() {
                @Override
                public void ok() {
                    dialog.dismiss();
                    finish();
                }
            }, "", error, getString(R.string.sure));
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteClGoodsHttp() {
        RequestParams params = new RequestParams();
        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        try {
            // EPCs are joined with a trailing comma, so records with EPCs A and B give "A,B,"; a
            // null EPC is appended as the text null.
            StringBuffer epcs = new StringBuffer();
            for (CLRfidInfoDto rfidInfo : RfidList) {
                epcs.append(rfidInfo.getEpc() + ",");
            }
            params.put("epcs", epcs.toString());
            // Posts to batchDel with its own handler, which behaves like HttpHandler.
            AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/rfid_white/batchDel"),
                    params, new AsyncHttpUtil.JsonHttpHandler() {
                        @Override
                        public void success(JSONObject errors) {
                            handleSuccess(errors);
                        }

                        @Override
                        public void success(JSONArray response) {

                        }

                        @Override
                        public void start() {

                        }

                        @Override
                        public void finish() {

                        }

                        @Override
                        public void fail(Throwable error) {
                            dismissProgressDialog();
                            handleFail(error.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same epcs string as deleteClGoodsHttp and sends it through
     * HttpEngine.deleteClrfidList.
     */
    private void deleteClGoodsHttps() {
        HashMap params = new HashMap<>();
        params.put("shopNo", PreferenceUtils.getPrefString(this, "shopNo", null));
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        try {
            StringBuffer epcs = new StringBuffer();
            for (CLRfidInfoDto rfidInfo : RfidList) {
                epcs.append(rfidInfo.getEpc() + ",");
            }
            params.put("epcs", epcs.toString());
            HttpEngine.getInstance(this).deleteClrfidList(params, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject response) {
                    handleSuccess(response);
                }

                @Override
                public void fail(String msg) {
                    dismissProgressDialog();
                    handleFail(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Local RFID data is deleted whenever the screen is destroyed, including after an upload's
        // result dialog is confirmed. This runs before super.onDestroy.
        ClRfidDbManager clRfidDbManager = ClRfidDbManager.getInstance(this);
        clRfidDbManager.deleteAllData();//删除所有数据
        super.onDestroy();
    }
}
