/*
 * Shows one notification bill's detail rows, one per destination shop, and lets the user confirm a
 * shipment for each row against a transfer bill number. On every resume the rows are read from the
 * local database on a worker thread. When the network is up, pre-distribution records for the bill
 * are then fetched over plain HTTP or HTTPS, chosen by a stored preference, and those not yet
 * stored locally are inserted. initListLayout then renders the rows, inflating them into
 * listLayout on the first non-empty pass and reusing them by position on later passes, with a
 * ViewHolder kept as each row's tag. Confirming a row saves the transfer locally, uploads it when
 * online and reloads the screen. Tapping a row opens the per-bill transfer screen, whose returned
 * bill number makes the next render generate a fresh number for a row still showing it.
 */
package com.mibedor.bellepos.activity.notify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtYdDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncNotifyData;
import com.mibedor.bellepos.util.synchttps.SyncNotifyDataHttps;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:通知单详情<br>
 */
public class NotifyInfoActivity extends BaseActivity {

    private TextView billNoTextView;//通知单
    private TextView numTextView;//条数

    private TextView dateTextView;//日期
    /**
     * Bill received as the "data" extra; every local query and server request here keys on its
     * bill number, and it is forwarded unchanged to the screens this one opens.
     */
    private NotifyBean bill;

    /**
     * Stays null when construction threw on a device without a scanner, so every lifecycle call on
     * it is null-checked.
     */
    private BarcodeScanCommon barcodeScanCommon;

    private TitleBarView titleBarView;
    private TextView prepareView;

    /**
     * Detail rows for the bill, replaced on the worker thread in initData and read on the main
     * thread only after the handler post, so rendering never sees a half-filled list.
     */
    private List<BaseModel> list = new ArrayList<>();

    private LinearLayout listLayout;
    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * looper and may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Upload failure dialog, kept so that a second failure reuses the dialog already showing
     * instead of opening another.
     */
    private AlertDialog dialog;

    /**
     * Bill number handed back by the transfer screen; a row whose barcode field still holds it
     * gets a newly generated number on the next render, after which it is cleared.
     */
    private String upbillNo = "";

    /**
     * Scanner input goes through the same validation as typed input, with toasts on failure, and
     * only a passing barcode is written into the focused field.
     */
    private OnScanResultListener onScanResultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            if (queryByBillNo(barcodeStr, true)) {
                View view = NotifyInfoActivity.this.getCurrentFocus();
                if (view != null && view instanceof EditText) {
                    ((EditText) view).setText(barcodeStr);
                }
            }
        }
    };
    /**
     * Shared by the render loop and the click listeners; each listener reloads it from the clicked
     * view's tag before use, because after the loop it points at the last row.
     */
    ViewHolder viewHolder = null;
    View convertView = null;
    /**
     * True until a pass with at least one row has added its views; after that, rows are looked up
     * by index in listLayout instead of inflated.
     */
    boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_info);

        // Without a bill nothing on this screen can be queried, so the activity closes before any
        // view is bound.
        bill = (NotifyBean) getIntent().getSerializableExtra("data");
        if (bill == null) {
            finish();
            return;
        }
        initTitleView();
        initView();

        // The DAO is only used once a server response arrives, which happens after onResume starts
        // loading, so setting it at the end of onCreate is early enough.
        billTransferNtYdDao = DbManager.getInstance(this).getDao(BillTransferNtYdDto.class);
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            // Refresh skips the local reload and only re-runs the server fetch, which ends in
            // initListLayout and closes this progress dialog.
            case R.id.title_btn_right:
                startProgressDialog();
                initBillNo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBarView.setBtnRightText(getString(R.string.RefreshBarcode));
        titleBarView.setTitleText(getString(R.string.NotifyDetail));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightOnclickListener(this);
    }

    @Override
    protected void initView() {
        billNoTextView = (TextView) findViewById(R.id.billNo);
        numTextView = (TextView) findViewById(R.id.num);
        dateTextView = (TextView) findViewById(R.id.dateTv);
        billNoTextView.setText(getString(R.string.billNo2) + bill.getBillNo());
        dateTextView.setText(getString(R.string.Date)
                + DateUtil.date("yyyy-MM-dd", bill.getNoticeDate()));
        prepareView = (TextView) findViewById(R.id.prepare);
        prepareView.setText(getString(R.string.StockUp));
        prepareView.setOnClickListener(this);

        listLayout = (LinearLayout) findViewById(R.id.listLayout);
    }

    /**
     * Runs on every resume, after each upload attempt and after the transfer screen returns. The
     * scanner helper is created here on the first call, which comes from onResume just before
     * barcodeScanCommon.onResume, so the receiver is registered on the first resume too.
     */
    private void initData() {
        startProgressDialog();
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs on a worker thread, and the result is applied on the main
                    // thread through handler. When the query fails, the error is shown.
                    list = NotifyInfoDetailDao.getInstance(NotifyInfoActivity.this)
                            .getDetailListOrderBySendShop(bill.getBillNo());
                } catch (final SQLException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toasts(getApplicationContext(), e.toString());
                            dismissProgressDialog();
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result or a null one stops the chain here: no server fetch and
                        // no render, so rows from an earlier pass stay on screen unchanged.
                        if (list != null && list.size() > 0) {

                            numTextView.setText(list.size() + getString(R.string.tiao));
                            // The progress dialog started above stays open through the server
                            // fetch; initListLayout closes it.
                            initBillNo();
                        } else {
                            ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDetailData));
                            dismissProgressDialog();
                        }
                    }
                });
            }
        });
        // BarcodeScanCommon can throw an Error on devices without a scanner. The activity then
        // keeps working without scan input. It is made once, so onPause unregisters the receiver
        // that onResume registered.
        if (barcodeScanCommon == null)
            try {
                barcodeScanCommon = new BarcodeScanCommon(this, true, onScanResultListener);
            } catch (Error e) {
                showToast(R.string.no_scan_device);
                e.printStackTrace();
            }
    }

    /**
     * Every branch ends in initListLayout, either directly or from a response callback, so the
     * rows are always rendered from the local data even when the fetch cannot run or fails.
     */
    private void initBillNo() {
        if (NetUtil.isNetworkAvailable(this)) {
            // The stored flag picks the transport; both paths send the same three parameters and
            // share handleInitBillNoSuccess.
            boolean isHttps =
                    PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if (isHttps) {
                initBillNoHttps();
            } else {
                initBillNoHttp();
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork_again));
            initListLayout();
        }
    }

    /**
     * Query parameters are the bill number, the shop it is sent from, and the organ type number
     * saved in preferences.
     */
    void initBillNoHttp() {
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(),
                "organTypeNo", "");
        RequestParams params = new RequestParams();
        params.put("billNoSearch", bill.getBillNo());
        params.put("shopNoFrom", bill.getShopNoFrom());
        // With no organ type number stored, the request is not sent and the rows are rendered from
        // local data alone.
        if (TextUtils.isEmpty(organTypeNo)) {
            ToastUtil.toasts(this, R.string.organTypeNoIsNull);
            Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            initListLayout();
        } else {
            params.put("organTypeNo", organTypeNo);
            AsyncHttpUtil.get(
                    UrlConstants.getUrl(this, "mobile_pos/notice/preDistributionQuery"), params,
                    JsonHttpHandler);
        }
    }

    void initBillNoHttps() {
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(),
                "organTypeNo", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("billNoSearch", bill.getBillNo());
        params.put("shopNoFrom", bill.getShopNoFrom());
        if (TextUtils.isEmpty(organTypeNo)) {
            ToastUtil.toasts(this, R.string.organTypeNoIsNull);
            Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            initListLayout();
        } else {
            params.put("organTypeNo", organTypeNo);

            // The HTTPS path sends the same parameters in a plain map and reports through
            // JsonHttpListener instead of JsonHttpHandler.
            HttpEngine.getInstance(this).notifyPreDistributionQuery(params, JsonHttpListener);
        }

    }

    /**
     * Only the object-shaped success and the failure callback do anything; an array response,
     * start and finish are ignored, so an array reply renders nothing until the next load.
     */
    private AsyncHttpUtil.JsonHttpHandler JsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void success(JSONObject response) {
            handleInitBillNoSuccess(response);
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        // A failed request still renders the rows from what is already stored locally.
        @Override
        public void fail(Throwable e) {
            initListLayout();
        }
    };

    /**
     * Counterpart of JsonHttpHandler for the HTTPS engine, with the same success and failure
     * handling.
     */
    private HttpListener JsonHttpListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            handleInitBillNoSuccess(response);
        }

        @Override
        public void fail(String e) {
            initListLayout();
        }
    };

    /**
     * Stores the pre-distribution records from a response with errorCode 0 in one batch, then
     * always renders. A missing errorCode throws JSONException, which is caught, so the render
     * still happens.
     */
    void handleInitBillNoSuccess(JSONObject response) {
        try {
            int errorcode = response.getInt("errorCode");
            if (errorcode == 0) {
                JSONArray data = response.optJSONArray("data");


                // An empty or absent data array leaves the database untouched and skips the batch
                // and commit.
                if (data != null && data.length() > 0) {
                    try {
                        // Auto-commit is switched off so every insert in the loop is written by
                        // the single commit after it.
                        DbManager.setAutoCommit(billTransferNtYdDao, false);
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                // Each element is parsed into the shared billTransferNtYdDto
                                // field, which serves only as scratch space for this loop.
                                billTransferNtYdDto = GsonImpl.get()
                                        .toObject(data.get(i).toString(),
                                                BillTransferNtYdDto.class);

                                // A record counts as present when both billNo and refBillNo match;
                                // only the first match is fetched.
                                BillTransferNtYdDto transferNtYdDto =
                                        (BillTransferNtYdDto) billTransferNtYdDao.queryBuilder()
                                                .where().eq("billNo",
                                                        billTransferNtYdDto.getbillNo()).and()
                                                .eq("refBillNo",
                                                        billTransferNtYdDto.getrefBillNo())
                                                .queryForFirst();

                                // Existing records are left as they are, so a repeated fetch never
                                // overwrites locally stored data.
                                if (transferNtYdDto == null) {
                                    billTransferNtYdDao.createOrUpdate(billTransferNtYdDto);
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DbManager.commit(billTransferNtYdDao, null);
                }
            } else {
                // A non-zero errorCode is only logged; nothing is stored and the render below
                // still runs.
                String errorMessage = response.getString("errorMessage");
                Logger.i(TAG, "errorMessage", errorMessage);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initListLayout();
    }

    /**
     * Raw ORMLite DAO for the pre-distribution records, fetched in onCreate and used with
     * auto-commit switched off during a batch.
     */
    private Dao billTransferNtYdDao;
    private BillTransferNtYdDto billTransferNtYdDto;

    /**
     * Fills or refreshes one row per detail record, reattaches its listeners, then closes the
     * progress dialog. Later passes assume listLayout already holds a child at every index of the
     * list, since they call getChildAt(i) for each position.
     */
    private void initListLayout() {


        for (int i = 0; i < list.size(); i++) {
            final int position = i;

            // First pass: inflate the row and keep one holder as the tag of both the row and its
            // send button, so either listener can get the holder back from the clicked view.
            if (isfirst) {
                viewHolder = new ViewHolder();

                convertView =
                        LayoutInflater.from(this).inflate(R.layout.notify_info_list_item, null);

                viewHolder.toShopTextView = (TextView) convertView.findViewById(R.id.toShop);
                viewHolder.toShopTextView.getPaint()
                        .setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线(U)
                viewHolder.toShopTextView.getPaint().setAntiAlias(true);
                viewHolder.notifyTotalTextView =
                        (TextView) convertView.findViewById(R.id.notifyTotal);
                viewHolder.sendTotalTextView = (TextView) convertView.findViewById(R.id.sendTotal);
                viewHolder.currToralTextView = (TextView) convertView.findViewById(R.id.currTotal);
                viewHolder.diffTextView = (TextView) convertView.findViewById(R.id.diffTotal);
                viewHolder.barcodeEditText =
                        (BarcodeEditText) convertView.findViewById(R.id.barcodeEdtTxt);
                viewHolder.sendLayout = (RelativeLayout) convertView.findViewById(R.id.sendLayout);
                viewHolder.sendBtn = (Button) convertView.findViewById(R.id.sendBtn);

                convertView.setTag(viewHolder);
                viewHolder.sendBtn.setTag(viewHolder);
            } else {
                // Later passes reuse the row at the same position, so barcode text typed or
                // generated earlier is still there when it is checked below.
                viewHolder = (ViewHolder) listLayout.getChildAt(i).getTag();
                convertView = listLayout.getChildAt(i);
            }

            final BillTransferNtDtlDto billTransferNtDtlDto =
                    (BillTransferNtDtlDto) list.get(position);

            // A row without a shop number is labelled with its store name, otherwise with its shop
            // name.
            if (TextUtils.isEmpty(billTransferNtDtlDto.getShopNo())) {
                viewHolder.toShopTextView.setText(billTransferNtDtlDto.getStoreName());
            } else {
                viewHolder.toShopTextView.setText(billTransferNtDtlDto.getShopName());
            }

            int wait = billTransferNtDtlDto.getWaitQty();
            // Difference is sent minus notified; for example qty 10 and sendQty 7 give -3. It is
            // left blank while nothing has been sent.
            int diff = billTransferNtDtlDto.getSendQty() - billTransferNtDtlDto.getQty();
            viewHolder.notifyTotalTextView.setText(billTransferNtDtlDto.getQty() + "");
            viewHolder.sendTotalTextView.setText(billTransferNtDtlDto.getSendQty() + "");
            viewHolder.currToralTextView.setText(wait + "");
            if (billTransferNtDtlDto.getSendQty() <= 0) {
                viewHolder.diffTextView.setText("");
            } else {
                viewHolder.diffTextView.setText(diff + "");
            }
            // All detail lines for the same bill, shop and store are read again so that the
            // pending quantity can be recomputed line by line, not taken from the summary row.
            List<BillTransferNtDtlDto> billTransferNtDtlDtos =
                    NotifyInfoDetailDao.getInstance(getApplicationContext())
                            .queryBillTransferNtDtlDtoList(billTransferNtDtlDto.getNotifyBean()
                                            .getBillNo(), billTransferNtDtlDto.getShopNo(),
                                    billTransferNtDtlDto.getStoreNo());
            // Stays true only when no line has a positive pending quantity, which hides the send
            // controls for the row.
            boolean isWait = true;
            for (BillTransferNtDtlDto billTransferNtDtlDto2 : billTransferNtDtlDtos) {
                // A line counts as pending only while isNull holds for its diff reason and its
                // status is 0. Its pending quantity is qty minus sendQty with null read as 0; for
                // example 5 and 2 give 3, which makes isWait false.
                if (isNull(billTransferNtDtlDto2.getDiffReason())
                        && (billTransferNtDtlDto2.getStatus() == 0)) {
                    billTransferNtDtlDto2.setWaitQty((billTransferNtDtlDto2.getQty() == null ? 0 : billTransferNtDtlDto2.getQty())
                            - (billTransferNtDtlDto2.getSendQty() == null ? 0 : billTransferNtDtlDto2.getSendQty()));
                } else {
                    billTransferNtDtlDto2.setWaitQty(0);
                }
                // These recomputed values are set on the freshly queried copies only; the row
                // still displays the waitQty of its own summary record.
                if (billTransferNtDtlDto2.getWaitQty() > 0) {
                    isWait = false;
                }
            }
            Logger.e(TAG, wait + "");
            if (isWait) {
                viewHolder.isprint = true;
                viewHolder.sendLayout.setVisibility(View.GONE);
                viewHolder.currToralTextView.setText("0");
            } else {//默认带出单号
                // Read before the field may be overwritten, so the check below sees what the row
                // showed on the previous pass.
                String barcode = viewHolder.barcodeEditText.getText().toString();

                BillTransferNtYdDto billTransferNtYdDto;

                // A bill type of 1317 looks up the pre-distribution record by shop number, any
                // other type by store number; both also key on the sending shop and pass 0.
                if (billTransferNtDtlDto.getBillType() == 1317) {
                    billTransferNtYdDto = NotifyDao.getInstance(getBaseContext())
                            .getBillTransferNtYdDto(bill.getBillNo(),
                                    billTransferNtDtlDto.getShopNo(),
                                    billTransferNtDtlDto.getShopNoFrom(), 0);
                } else {
                    billTransferNtYdDto = NotifyDao.getInstance(getBaseContext())
                            .getBillTransferNtYdDto(bill.getBillNo(),
                                    billTransferNtDtlDto.getStoreNo(),
                                    billTransferNtDtlDto.getShopNoFrom(), 0);
                }

                // A stored pre-distribution record fixes the transfer number: the field is locked
                // and shows its refBillNo, and isprint lets the send button skip barcode
                // validation.
                if (billTransferNtYdDto != null) {

                    viewHolder.isprint = true;
                    viewHolder.barcodeEditText.setEnabled(false);
                    viewHolder.barcodeEditText.setBackgroundResource(R.drawable.barcode_bg_s);
                    viewHolder.barcodeEditText.setText(billTransferNtYdDto.getrefBillNo());
                } else if (!queryByBillNo(barcode, false) || upbillNo.equals(barcode)) {
                    viewHolder.isprint = false;
                    viewHolder.barcodeEditText.setEnabled(true);
                    viewHolder.barcodeEditText.setBackgroundResource(R.drawable.barcode_bg);
                    // A freshly generated number must pass queryByBillNo when the user sends,
                    // because isprint is false here.
                    viewHolder.barcodeEditText.setText(BillNoUtil.generateTransferBillNo(getApplicationContext()));
                }
                viewHolder.sendLayout.setVisibility(View.VISIBLE);
                viewHolder.currToralTextView.setText(billTransferNtDtlDto.getWaitQty() + "");
            }
            // Listeners are set again on every pass so they capture this pass's detail record
            // rather than one from an earlier load.
            viewHolder.sendBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    viewHolder = (ViewHolder) view.getTag();
                    String barcode = viewHolder.barcodeEditText.getText().toString().trim();
                    // A row marked isprint skips validation; otherwise an invalid barcode is
                    // rejected here with a toast.
                    if (viewHolder.isprint || queryByBillNo(barcode, true)) {
                        // The length window is 13 to 18 characters; a barcode that came through
                        // queryByBillNo already has at least 16, so only isprint rows can pass
                        // with 13 to 15.
                        if (barcode.length() >= 13 && barcode.length() <= 18) {
                            showConfirmDialog(billTransferNtDtlDto, barcode);
                        } else {
                            ToastUtil.toasts(getApplicationContext(), getString(R.string.transfer_barcode_length));

                        }

                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    viewHolder = (ViewHolder) view.getTag();
                    String barcode = viewHolder.barcodeEditText.getText().toString().trim();
                    // Opening the transfer screen needs the same barcode check as sending, and the
                    // barcode is passed on with the detail record and bill.
                    if (viewHolder.isprint || queryByBillNo(barcode, true)) {
                        Intent intent = new Intent(getApplicationContext(),
                                NotifyTransferByBillActivity.class);
                        intent.putExtra("billTransferNtDtlDto", billTransferNtDtlDto);
                        intent.putExtra("barcode", barcode);
                        intent.putExtra("transferType", bill.getTransferType());
                        if (!TextUtils.isEmpty(bill.getRemark())) {
                            intent.putExtra("remark", bill.getRemark());
                        }

                        intent.putExtra("data", bill);
                        // Request code 200 is not checked in onActivityResult, which acts on
                        // result code 200 instead.
                        startActivityForResult(intent, 200);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            // Only the first pass adds rows; later passes have only updated the views already in
            // listLayout.
            if (isfirst) {
                listLayout.addView(convertView);
            }
        }
        dismissProgressDialog();
        // An empty pass keeps isfirst true, so a later non-empty load still inflates its rows.
        if (list.size() > 0) {
            isfirst = false;
        }
        // The returned bill number affects a single render pass and is cleared afterwards.
        upbillNo = "";
    }

    /**
     * Description：发货确认，先保存再上传
     */
    private void sendConfirm(final BillTransferNtDtlDto billTransferNtDtlDto, final String barcode) {
        // Saves the transfer locally first and uploads only if that succeeds. The progress dialog
        // is closed at the end of this method even while an upload is still running; the upload
        // callback then reloads, which opens it again.
        startProgressDialog();
        // This object is only read later for its bill number, which is compared with the key
        // reported by the upload callback.
        final NotifyDeliveryDto notifyDeliveryDto = new NotifyDeliveryDto();
        notifyDeliveryDto.setBillNo(barcode);
        notifyDeliveryDto.setLogisticsMode(2);
        notifyDeliveryDto.setOperatorUser(
                PreferenceUtils.getPrefString(getApplicationContext(),
                        "assistant_name", ""));
        notifyDeliveryDto.setSendOutDate(new Date(System.currentTimeMillis()));
        notifyDeliveryDto.setOutAuditTime(new Date(System.currentTimeMillis()));

        try {
            // A delivery already stored under this barcode stops the send, so the same transfer
            // number cannot be used twice.
            NotifyDeliveryDto deliveryDto =
                    NotifyDao.getInstance(getApplicationContext()).getNotifeDelivery(barcode);
            if (deliveryDto != null) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.transfer_bill_exist));
                dismissProgressDialog();
                return;
            }
            // A false result and a SQLException both end with the same failure toast.
            boolean result = NotifyDao.getInstance(getApplicationContext())
                    .saveNotifyTransfer(billTransferNtDtlDto, barcode);
            if (result) {

                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    boolean isHttps =
                            PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                    if (isHttps) {

                        syncNotifyDataHttps(notifyDeliveryDto);
                    } else {
                        syncNotifyDataHttp(notifyDeliveryDto);
                    }
                } else {
                    // Offline, the transfer stays saved locally, the screen reloads and the save
                    // is reported as a success.
                    initData();
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
                }

            } else {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptFail));

            }
        } catch (SQLException e) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptFail));
            e.printStackTrace();
        }
        dismissProgressDialog();
    }

    /**
     * Uploads pending data over plain HTTP. The callback reloads the rows first, so the screen
     * reflects the new send whatever the outcome.
     */
    void syncNotifyDataHttp(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyData syncNotifyData =
                new SyncNotifyData(getApplicationContext(), new SyncDataCallback() {
                    @Override
                    public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {

                        initData();
                        try {
                            // On failure the dialog is shown only when the callback gives no key
                            // or a key equal to this transfer's barcode; failures reported for
                            // another key are silent.
                            if (isSuccess) {
                                ToastUtil.toasts(getApplicationContext(),
                                        getString(R.string.receiptSuccess));
                            } else if (TextUtils.isEmpty(key) || (key != null && key.equals(
                                    notifyDeliveryDto.getBillNo()))) {

                                // The dialog is rebuilt with the current message unless it is
                                // already visible, so repeated failures do not stack.
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = AlertDialogUtil.createOneBtnDialog(NotifyInfoActivity.this,
                                            new AlertDialogUtil.OneBtnCallBack() {
                                                @Override
                                                public void ok() {
                                                    dialog.dismiss();
                                                }
                                            }, getString(R.string.uploadFail), desc,
                                            getString(R.string.sure));
                                }
                                // Covers both a newly built dialog and one that exists but was
                                // dismissed.
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgressDialog();
                    }
                });
        syncNotifyData.uploadData();
    }

    /**
     * Same flow as syncNotifyDataHttp, using the HTTPS sync class.
     */
    void syncNotifyDataHttps(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyDataHttps syncNotifyData = new SyncNotifyDataHttps(getApplicationContext(),
                new SyncDataCallback() {
                    @Override
                    public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {

                        // Reloads before reporting, as in the HTTP path.
                        initData();
                        try {
                            if (isSuccess) {
                                ToastUtil.toasts(getApplicationContext(),
                                        getString(R.string.receiptSuccess));
                            } else if (TextUtils.isEmpty(key) || (key != null && key.equals(
                                    notifyDeliveryDto.getBillNo()))) {
                                if (dialog == null || !dialog.isShowing()) {
                                    dialog = AlertDialogUtil.createOneBtnDialog(NotifyInfoActivity.this,
                                            new AlertDialogUtil.OneBtnCallBack() {
                                                @Override
                                                public void ok() {
                                                    dialog.dismiss();
                                                }
                                            }, getString(R.string.uploadFail), desc,
                                            getString(R.string.sure));
                                }
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgressDialog();
                    }
                });
        syncNotifyData.uploadData();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Opens the full detail list for the bill; the organ type number U010102 picks the
            // sports variant, and any other value, including an empty one, picks the general list.
            case R.id.prepare:
                String organTypeNo =
                        PreferenceUtils.getPrefString(getApplicationContext(),
                                "organTypeNo", "");
                Intent intent = new Intent();
                intent.putExtra("data", bill);
                if (organTypeNo.equals("U010102")) {
                    intent.setClass(this, NotifyAllDetailListSportsActivity.class);
                } else {
                    intent.setClass(this, NotifyAllDetailListActivity.class);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onResume() {

        // Reloading on every resume keeps the rows current after returning from any screen,
        // including the ones this activity opens.
        initData();
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Errors from the scanner are caught here too, so a scanner failure cannot stop the pause.
        if (barcodeScanCommon != null)
            try {
                barcodeScanCommon.onPause();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner helper before the activity is torn down.
        if (barcodeScanCommon != null) barcodeScanCommon.onDestroy();

        super.onDestroy();
    }

    private void showConfirmDialog(final BillTransferNtDtlDto billTransferNtDtlDto,
                                   final String barcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        // The quantity shown is the row's stored waitQty, the same value the row displays as the
        // current shipment.
        builder.setMessage("本次发货数量：" + billTransferNtDtlDto.getWaitQty() + ",是否确认发货?");
        builder.setNegativeButton(getString(R.string.cannel),
                new DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {

                // Sending happens only after this confirmation; cancelling records the click and
                // nothing else.
                sendConfirm(billTransferNtDtlDto, barcode);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * Returns true only for a non-empty barcode of at least 16 characters that BillNoUtil also
     * accepts; show decides whether the failing check is reported in a toast.
     */
    private boolean queryByBillNo(String barcode, boolean show) {
        // 物流单号为空
        boolean flag = false;
        if (TextUtils.isEmpty(barcode)) {
            if (show) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.Input_Barcode));
            }

        } else if (barcode.length() < 16) {
            if (show) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.InputBarcodeLessSixteen));
            }
        } else if (!BillNoUtil.queryByBillNo(getBaseContext(), barcode)) {
            if (show) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.InputBarcodeError));
            }
        } else {
            // 通过验证
            flag = true;
        }
        return flag;
    }

    /**
     * One holder per row, stored as the tag of both the row view and its send button.
     */
    class ViewHolder {
        private TextView toShopTextView;//发往门店
        private TextView notifyTotalTextView;//通知单数量
        private TextView sendTotalTextView;//发货总数
        private TextView currToralTextView;// 本次发货
        private TextView diffTextView;//差异
        private BarcodeEditText barcodeEditText;//条码
        private RelativeLayout sendLayout;//发货layout
        private Button sendBtn;// 发货确认
        /**
         * Set when the row has a stored pre-distribution record or nothing is pending; it lets
         * send and row clicks skip barcode validation.
         */
        private boolean isprint = false;//已发货
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts on result code 200, not RESULT_OK. This callback runs before onResume, so the
        // returned bill number is already set when the resume reload renders the rows.
        if (resultCode == 200) {
            upbillNo = data.getStringExtra("billNo");
            initData();
        }
    }
}
