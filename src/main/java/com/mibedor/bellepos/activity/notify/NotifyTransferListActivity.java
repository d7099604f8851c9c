/*
 * Lists the transfer records linked to one notification and opens the detail screen for a tapped
 * record. `onCreate` reads the notification bean (extra "data") and a shop number (extra
 * "shopNo"), and closes the screen at once if the bean is missing. It then gets the DAO, builds
 * the header and list, and loads data. The database query runs on a worker thread. Its result is
 * handed back to the main thread through a `Handler`, and only then is the adapter attached, so
 * the adapter and click listener only ever see a non-empty `transferBeans`.
 */
package com.mibedor.bellepos.activity.notify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.transfer.TransferAlreadyActivity;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

/**
 * 调拨已收货单据列表
 */
public class NotifyTransferListActivity extends BaseActivity {

    /**
     * Required input: without it `onCreate` finishes before any view is filled, because `initView`
     * dereferences it for the header.
     */
    private NotifyBean notifyBean;
    private TextView billNoTextView;
    private TextView dateTextView;
    /**
     * Written by the worker thread in `initData` and read on the main thread by the posted
     * runnable, the adapter and the item click listener. It stays null if the query throws.
     */
    private List<TransferBean> transferBeans;
    private Dao<TransferBean, String> transferDao;
    private TitleBarView titleBarView;
    private ListView listView;
    /**
     * Second query filter next to the notice bill number, so only transfers of this shop are
     * listed.
     */
    private String shopNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_transferlist);
        // `shopNo` is read before the null check, but it is only used after the check passes.
        notifyBean = (NotifyBean) getIntent().getSerializableExtra("data");
        shopNo=getIntent().getStringExtra("shopNo");
        if (notifyBean == null) {
            finish();
            return;
        }
        // The DAO must be set before `initData`, because the background query uses it.
        transferDao = DbManager.getInstance(this).getDao(TransferBean.class);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(getString(R.string.transferlist));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);

    }

    @Override
    protected void initView() {
        billNoTextView = (TextView) findViewById(R.id.billNo);
        dateTextView = (TextView) findViewById(R.id.dateTv);

        billNoTextView.setText(getString(R.string.billNo2) + notifyBean.getBillNo());
        // The notice date is shown in year-month-day form only; the time part is dropped.
        dateTextView.setText(DateUtil.date("yyyy-MM-dd", notifyBean.getNoticeDate()));

        listView = (ListView) findViewById(R.id.listview);
        // A transparent divider of 10 pixels acts as spacing between the rows; the selector is
        // transparent too, so tapped rows show no highlight.
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setDividerHeight(10);
        listView.setSelector(getResources().getDrawable(R.color.transparent));
        // Indexes `transferBeans` by the clicked position. This is only reachable once the adapter
        // has been set, which happens only for a non-empty list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(NotifyTransferListActivity.this, TransferAlreadyActivity.class);
                // The bean is passed as a `Serializable` extra under "transferBean", together with
                // a title for the detail screen.
                intent.putExtra("transferBean", (Serializable)transferBeans.get(position));
                intent.putExtra("title", getString(R.string.transferdetail));

                startActivity(intent);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();

    private void initData() {
        // The progress dialog opened here is closed in the posted runnable, on both the empty and
        // the non-empty path.
        startProgressDialog();
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Matches rows where `refBillNo` equals the notice bill number and `shopNo`
                    // equals the passed shop. An `SQLException` is only printed, and control still
                    // reaches the post below.
                    transferBeans = transferDao.queryBuilder().where().eq("refBillNo", notifyBean.getBillNo()).and().eq("shopNo", shopNo).query();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Posting always happens, even after a failed query, so the progress dialog is
                // never left open.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With no rows, only a toast is shown and no adapter is set, so the list
                        // stays blank.
                        if (ListUtils.isEmpty(transferBeans)) {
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

    /**
     * listView的适配器
     *
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Safe to call `size()` here only because the adapter is created after the emptiness
            // check.
            return transferBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return transferBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // First use inflates the row and caches its views in a holder stored as the tag;
            // recycled rows reuse that holder, skipping the `findViewById` calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(NotifyTransferListActivity.this).inflate(R.layout.notify_transfer_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.billNo = (TextView) convertView.findViewById(R.id.billNoTv);
                viewHolder.name = (TextView) convertView.findViewById(R.id.address_tv);
                viewHolder.sendQty = (TextView) convertView.findViewById(R.id.sum_tv);
                viewHolder.state = (TextView) convertView.findViewById(R.id.state);
                viewHolder.mExpressBillNo = (TextView) convertView.findViewById(R.id.nt_finished_transfer_ExpressBillNo);
                viewHolder.mExpressCompany = (TextView) convertView.findViewById(R.id.nt_finished_transfer_ExpressCompany);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TransferBean transferBean = transferBeans.get(position);
            viewHolder.billNo.setText(transferBean.getBillNo());
            viewHolder.name.setText(transferBean.getShopName());
            // Appending "" turns the quantity into text; passing a bare int to `setText` would be
            // taken as a string resource id.
            viewHolder.sendQty.setText(transferBean.getSendOutQtys() + "");
            // Both express fields are hidden only when the number and the company are both empty.
            // If either is present, both are shown, and the other may display empty. Visibility is
            // set on both branches, because recycled rows would otherwise keep the previous row's
            // state.
            if (TextUtils.isEmpty(transferBean.getTransportNo()) && TextUtils.isEmpty(transferBean.getTransportCompany())) {
                viewHolder.mExpressBillNo.setVisibility(View.GONE);
                viewHolder.mExpressCompany.setVisibility(View.GONE);
            } else {
                viewHolder.mExpressBillNo.setVisibility(View.VISIBLE);
                viewHolder.mExpressCompany.setVisibility(View.VISIBLE);
                viewHolder.mExpressBillNo.setText(transferBean.getTransportNo());
                viewHolder.mExpressCompany.setText(transferBean.getTransportCompany());
            }
            // Sets text and background on both branches (blue for uploaded, red otherwise), so a
            // recycled row never shows another record's upload state.
            if (transferBean.isIsupLoad()) {
                viewHolder.state.setText(getString(R.string.uploaded));
                viewHolder.state.setBackgroundColor(getBaseContext().getResources().getColor(R.color.blue));
            } else {
                viewHolder.state.setText(getString(R.string.notUploaded));
                viewHolder.state.setBackgroundColor(getBaseContext().getResources().getColor(R.color.red));
            }
            return convertView;
        }

        /**
         * Caches the row's text views so each bind only sets values.
         */
        class ViewHolder {
            private TextView billNo;// 单据号
            private TextView name;// 地点名称
            private TextView sendQty;// 总数量
            private TextView state;// 上传状态
            // 快递单号
            private TextView mExpressBillNo;
            // 快递公司
            private TextView mExpressCompany;
        }

    }

}
