/*
 * Collects scanned or typed barcodes into a local LocalBarcode table, shows them newest first, and
 * lets the user upload them. Input arrives from the launching intent, the hardware scanner
 * listener, the pad camera listener and the search field's Done or Enter key, and every path ends
 * in insertData. insertData rejects codes that GoodsDao.isBarcodeExit reports, inserts the others
 * through an ORMLite Dao, and then calls queryData to reload the adapter. The upload button runs
 * SyncLocalBarcode, whose callback posts queryData back through a Handler. Tapping a row whose
 * status is 1 offers to delete that barcode, and the activity lifecycle is forwarded to whichever
 * scanner helper exists.
 */
package com.mibedor.bellepos.activity.inventory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.LocalBarcode;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncLocalBarcode;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.List;

/**
 * 添加商品
 */
public class LocalBarcodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Title bar that doubles as the manual entry field and, on pads, carries the camera scan
     * button.
     */
    private SearchTitleBarView searchTitle;
    private ListAdapter mAdapter;
    /**
     * Untyped ORMLite Dao for LocalBarcode, fetched in onCreate; every insert, query and delete on
     * this screen goes through it.
     */
    private Dao localBarcodeDao;
    /**
     * Created lazily on the first upload click and then reused, so its isLoading flag is still
     * visible on later clicks.
     */
    private SyncLocalBarcode syncLocalBarcode;
    /**
     * Stays null if its constructor throws an Error, so every use is null-checked.
     */
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Created only on pads in initView; the calls in insertData are guarded by isPad rather than
     * by a null check.
     */
    private QrScanUtil qrScanUtil;
    /**
     * Camera results go straight to insertData without the comma check that resultListener
     * applies.
     */
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {
            insertData(barcodeStr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_download);
        initTitleView();
        initView();
        // The DAO must exist before queryData runs on the next line, and initView has already
        // created mAdapter, which queryData fills.
        localBarcodeDao = DbManager.getInstance(getApplicationContext()).getDao(LocalBarcode.class);
        queryData();
        // Catching Error means a failure to build the scanner helper leaves the field null while
        // the rest of the screen keeps working.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            e.printStackTrace();
        }

        // A barcode passed in by the caller is validated like a scan: a value containing a comma
        // only raises a dialog that quotes it, and anything else is inserted at once.
        String barcode = getIntent().getStringExtra("barcode");
        if (!TextUtils.isEmpty(barcode)) {
            if (barcode.contains(",")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remind));
                builder.setMessage("条码：" + barcode + "\n" + getString(R.string.SyncItemGoodErrorMsg));
                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.create().show();
            } else {
                searchTitle.setSearchText(barcode);
                insertData(barcode);
            }
        }
    }

    /**
     * Listener for the hardware scanner. A result containing a comma is refused with a toast and
     * an alarm on whichever scanner is active for the device type; any other result is inserted.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (barcodeStr.contains(",")) {
                ToastUtil.toastL(LocalBarcodeActivity.this, getString(R.string.SyncItemGoodErrorMsg));
                if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                    qrScanUtil.notificationAlarm();
                } else {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                }
            } else {
                insertData(barcodeStr);
            }
        }
    };

    /**
     * Created at field initialisation, so posted runnables run on the thread that built the
     * activity. This lets the sync callback refresh the list from there.
     */
    private Handler handler = new Handler();
    private SyncDataCallback syncDataCallback = new SyncDataCallback() {

        @Override
        public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            super.SyncResult(isSuccess, moduleCode, key, desc);
            // Only results for the local barcode module reload the list; other module codes are
            // passed only to the superclass.
            if (moduleCode == SyncDataCallback.SYNC_CODE_LOCAL) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryData();
                    }
                });
            }
        }
    };

    @Override
    protected void initTitleView() {
        searchTitle = (SearchTitleBarView) findViewById(R.id.title);
        searchTitle.setSearchHint(R.string.downloadSearch);
        searchTitle.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        searchTitle.setTitle("");
        searchTitle.setImeOptions();
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            searchTitle.setQrBtnVisibility(View.VISIBLE);
        }
        searchTitle.setLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTitle.setDeleteBtnOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                searchTitle.setSearchText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either the IME Done action or an Enter key event submits the current search
                // text; returning true consumes the event so the editor takes no further action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String barcode = searchTitle.getSearchText();
                    insertData(barcode);
                    handled = true;
                }
                return handled;
            }
        });
        searchTitle.setQrBtnOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the camera capture screen with flag 5; this activity does not read any
                // result back from it.
                Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                intent.putExtra("flag", 5);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        ListView listView = (ListView) findViewById(R.id.listView);
        Button btn = (Button) findViewById(R.id.downloadBtn);
        // The activity itself is the click listener, and the button is handled in click below.
        btn.setOnClickListener(this);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
            qrScanUtil = new QrScanUtil(this, qrresultListener);
        }
    }

    /**
     * Only downloadBtn is handled: it reuses the sync helper, refuses with a toast while an upload
     * is still loading, and otherwise asks the helper to show its upload prompt.
     */
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.downloadBtn:
                // 同步SQL数据到远程数据库
                if (syncLocalBarcode == null) {
                    syncLocalBarcode = new SyncLocalBarcode(this, syncDataCallback);
                }
                // 如果未完成上传，则提示用户
                if (syncLocalBarcode.isLoading) {
                    ToastUtil.toastL(this, this.getResString(R.string.isLoading));
                    return;
                }
                // 提示用户确认上传
                syncLocalBarcode.showUploadData();
                break;
        }
    }

    /**
     * Clears the field first, so the next scan or typed code starts empty. Empty input is ignored.
     * If the existence check throws SQLException, isBarcodeExit stays false and the insert is
     * still attempted.
     */
    private void insertData(String barcode) {
        searchTitle.setSearchText("");
        if (!TextUtils.isEmpty(barcode)) {
            boolean isBarcodeExit = false;
            try {
                isBarcodeExit = GoodsDao.getInstance(getApplicationContext()).isBarcodeExit(barcode);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A code the goods check reports gets a toast and the alarm tone instead of a new row.
            if (isBarcodeExit) {
                ToastUtil.toastL(getApplicationContext(), R.string.exitRemind);
                if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                    qrScanUtil.notificationAlarm();
                } else {
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notificationAlarm();
                    }
                }
            } else {
                // 记录条码不存在则插入数据
                try {
                    // A failed create raises SQLException, which plays the alarm in place of the
                    // success notification.
                    LocalBarcode localBar = new LocalBarcode();
                    localBar.setBarcode(barcode);
                    localBarcodeDao.create(localBar);
                    if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                        qrScanUtil.notification();
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notification();
                        }
                    }
                } catch (SQLException e) {
                    if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
                        qrScanUtil.notificationAlarm();
                    } else {
                        if (barcodeScanCommon != null) {
                            barcodeScanCommon.notificationAlarm();
                        }
                    }
                    e.printStackTrace();
                }
                // Reloads the list after both a successful and a failed insert.
                queryData();
            }
        }
    }

    private void queryData() {
        try {
            // Orders by the id column descending, so the latest row is shown at the top.
            List<LocalBarcode> barcodeList = localBarcodeDao.queryBuilder().orderBy("id", false).query();
            mAdapter.setData(barcodeList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        if (qrScanUtil != null) {
            qrScanUtil.onResume();
        }
    }

    @Override
    protected void onStop() {
        // The camera helper is stopped before the activity, and only the hardware helper gets
        // pause and destroy calls.
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
    }

    /**
     * Every exit path calls the analytics list tracker once, so early returns repeat it. Only rows
     * with status 1 and a non-empty barcode open the delete dialog.
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter == null || mAdapter.getItem(position) == null) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        LocalBarcode localBarcode = (LocalBarcode) mAdapter.getItem(position);
        if (localBarcode == null || localBarcode.getStatus() != 1) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        final String barcode = localBarcode.getBarcode();
        if (TextUtils.isEmpty(barcode)) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            return;
        }
        AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(this, new AlertDialogUtil.OneBtnCallBack() {
            @Override
            public void ok() {
                try {
                    DeleteBuilder db = localBarcodeDao.deleteBuilder();
                    // Matching on the barcode column deletes every row with that code, not only
                    // the tapped one, and the list is then reloaded.
                    db.where().eq("barcode", barcode);
                    db.delete();
                    queryData();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }, getString(R.string.uploadError), String.format(getResString(R.string.lbMsg), barcode), getResString(R.string.delete));
        // Cancelable, so tapping outside or pressing back dismisses it without deleting anything.
        dialog.setCancelable(true);
        dialog.show();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Holds whatever list setData last received and reads it directly; each reload replaces the
     * whole list and redraws the rows.
     */
    class ListAdapter extends BaseAdapter {
        private List<LocalBarcode> barcodeList;

        public void setData(List<LocalBarcode> mList) {
            barcodeList = mList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return barcodeList == null ? 0 : barcodeList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end yield null, which onItemClick treats as nothing to act
            // on.
            return barcodeList != null && barcodeList.size() > position ? barcodeList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Always 0; onItemClick relies on the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row only when no recycled view is given, and caches its two text views in
            // a Holder tag so they are looked up only once per row view.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.download_goods_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.goodsItem);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Returns null if the list has shrunk below this position.
            if (barcodeList.size() <= position) {
                return null;
            }
            LocalBarcode localBarcode = barcodeList.get(position);
            holder.item.setText(localBarcode.getBarcode());
            // Status 1 shows the status label; the same value is what enables deletion in
            // onItemClick.
            if (localBarcode.getStatus() == 1) {
                holder.status.setVisibility(View.VISIBLE);
            } else {
                holder.status.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            private TextView item;
            private TextView status;
        }
    }
}
