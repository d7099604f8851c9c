/*
 * Runs a batch receive detail screen. The title bar's back button closes it. Its add button opens
 * AddBillDocumentsActivity with request code 1. Three buttons, routed through the shared click
 * handler, open the barcode receive screen or the should-receive and real-receive screens. A
 * barcode scanner helper is created in initDate and gets this activity's resume, pause and destroy
 * calls; each scan result is shown as a toast.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryDisposeBean;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryDisposeeBean;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class TakeDeliveryDisposeByMixActivty extends BaseActivity {

    private TitleBarView titleBar;
    private Button goon_takedelivery;
    private Button shoudreceiver_tv;
    private Button realreceiver_tv;
    private ListView listView;

    private BarcodeScanCommon barcodeScanCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_disposebymix2);
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void click(View view) {
        // Receives clicks from the three buttons that initView registers with this activity as
        // their listener.
        switch (view.getId()) {
            case R.id.goon_takedeliveryBtn:
                gotoActivity(TakeDeliveryBarcodeActivity.class);
                break;
            case R.id.realreceiver_tv:
                gotoExistActivity(RealTakeDeliveryActivity.class);
                break;
            case R.id.shoudreceiver_tv:
                gotoExistActivity(ShouldTakeDeliveryActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initTitleView() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitleText("批量收获详情");
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBar.setBtnRight(R.drawable.add_btn_bg);
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(TakeDeliveryDisposeByMixActivty.this, AddBillDocumentsActivity.class);
                startActivityForResult(intent, 1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        goon_takedelivery = (Button) findViewById(R.id.goon_takedeliveryBtn);
        shoudreceiver_tv = (Button) findViewById(R.id.shoudreceiver_tv);
        realreceiver_tv = (Button) findViewById(R.id.realreceiver_tv);
        goon_takedelivery.setOnClickListener(this);
        shoudreceiver_tv.setOnClickListener(this);
        realreceiver_tv.setOnClickListener(this);
    }

    private void initDate() {
        // Building the scanner can throw an Error when the device has no scanner. The screen then
        // shows a toast and carries on with barcodeScanCommon left null.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error error) {
            showToast(R.string.no_scan_device);
            error.printStackTrace();
        }
        TakeDeliveryDisposeBean serializableExtra = (TakeDeliveryDisposeBean) getIntent().getSerializableExtra("takeDeliveryDisposeBean");
        List<TakeDeliveryDisposeeBean> bean1s = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            TakeDeliveryDisposeeBean bean1 = new TakeDeliveryDisposeeBean();
            bean1.setBillNo("K308TK1701");
            bean1.setAddress("来自示例商场店");
            bean1.setSum(5);
            bean1s.add(bean1);
        }
    }

    @Override
    protected void onResume() {
        // Null check needed because the scanner may have failed to build in initDate. The helper
        // is resumed before, and paused and destroyed before, the base activity's own calls.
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
     * Called by the scanner helper with each decoded barcode, which is only echoed back in a
     * toast.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            ToastUtil.toasts(getApplicationContext(), barcodeStr);
        }
    };
}
