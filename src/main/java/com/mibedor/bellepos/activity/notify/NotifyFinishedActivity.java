/*
 * Shows one row per receiving shop of a finished transfer notice, and opens that shop's transfer
 * bills when a row is tapped. onCreate takes the notice from the "data" extra, fills in the header
 * and loads the detail rows from the local database on a worker thread. Results, errors and the
 * progress dialog are then handled back on the main thread through handler. The worker writes the
 * list field, and the adapter and the item listener read it; both run only after the adapter has
 * been set.
 */
package com.mibedor.bellepos.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.List;

/**
 * 已完成通知单详情：每个收货方一行，点击查看发往该店铺的调拨单
 */
public class NotifyFinishedActivity extends BaseActivity {

    private NotifyBean bill;
    private ListView listView;
    private List<BaseModel> list;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_transferlist);
        bill = (NotifyBean) getIntent().getSerializableExtra("data");
        // With no notice the screen closes before any view setup or loading.
        if (bill == null) {
            finish();
            return;
        }
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void click(View v) {
        if (v.getId() == R.id.title_btn_left) {
            finish();
        }
    }

    @Override
    protected void initTitleView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(getString(R.string.FinishedDetail));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.billNo)).setText(getString(R.string.billNo2) + bill.getBillNo());
        ((TextView) findViewById(R.id.dateTv)).setText(DateUtil.date("yyyy-MM-dd", bill.getNoticeDate()));
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NotifyFinishedActivity.this, NotifyTransferListActivity.class);
                intent.putExtra("data", bill);
                // The position indexes the same list the adapter shows, so the shop number belongs
                // to the row that was tapped.
                intent.putExtra("shopNo", ((BillTransferNtDtlDto) list.get(position)).getShopNo());
                startActivity(intent);
                // Reports the tap to the analytics SDK after the next screen has been started.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    private void initData() {
        // Shown before the worker starts; both the error path and the success path dismiss it
        // afterwards.
        startProgressDialog();
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query runs off the main thread, and its result goes into the field the
                    // adapter reads later.
                    list = NotifyInfoDetailDao.getInstance(NotifyFinishedActivity.this)
                            .getDetailListOrderBySendShop(bill.getBillNo());
                } catch (final SQLException e) {
                    e.printStackTrace();
                    // The toast and the dismissal are posted back to the main thread instead of
                    // being run on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.toasts(getApplicationContext(), e.toString());
                            dismissProgressDialog();
                        }
                    });
                    // Returning here skips the success post, so on an error only the exception
                    // text is shown.
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result gets no adapter and only a message; the list stays
                        // blank.
                        if (ListUtils.isEmpty(list)) {
                            ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDetailData));
                        } else {
                            listView.setAdapter(new MyAdapter());
                        }
                        dismissProgressDialog();
                    }
                });
            }
        });
    }

    private class MyAdapter extends MyBaseAdapter<BaseModel> {

        MyAdapter() {
            // Hands the current list to the base adapter, so this adapter must be built only after
            // the worker has set list.
            super(list);
        }

        @Override
        protected View getViewItem(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(NotifyFinishedActivity.this).inflate(R.layout.notify_info_list_item, null);
                // Hidden once, when the row view is inflated; recycled views keep it hidden.
                convertView.findViewById(R.id.sendLayout).setVisibility(View.GONE);
            }
            // The columns show notified, sent and waiting quantities and the difference of sent
            // minus notified; e.g. 10 notified and 7 sent shows -3.
            BillTransferNtDtlDto dto = (BillTransferNtDtlDto) getItem(position);
            TextView toShop = ViewHolderUtils.get(convertView, R.id.toShop);
            // A row with no shop number shows the store name, and any other row shows the shop
            // name.
            toShop.setText(TextUtils.isEmpty(dto.getShopNo()) ? dto.getStoreName() : dto.getShopName());
            ((TextView) ViewHolderUtils.get(convertView, R.id.notifyTotal)).setText(dto.getQty() + "");
            ((TextView) ViewHolderUtils.get(convertView, R.id.sendTotal)).setText(dto.getSendQty() + "");
            ((TextView) ViewHolderUtils.get(convertView, R.id.currTotal)).setText(dto.getWaitQty() + "");
            ((TextView) ViewHolderUtils.get(convertView, R.id.diffTotal)).setText((dto.getSendQty() - dto.getQty()) + "");
            return convertView;
        }
    }
}
