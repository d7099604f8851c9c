/*
 * Lists the sale wildcard records stored in the local database, showing each one's number, name
 * and validity period, and lets the user start a fresh download from the title bar's right button.
 * onCreate registers a callback on the shared SyncSaleWildCardData instance, builds the title and
 * views, then calls initData. initData shows the last sync time from preferences and queries the
 * DAO on a background Task; the code passed to transfer (100 or 101) decides what doInUI shows. A
 * completed sync reruns initData through the main-thread handler, and onDestroy clears both the
 * callback and pending posts so the shared sync object stops reaching this activity.
 */
package com.mibedor.bellepos.activity.report;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncSaleWildCardData;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaleWildcardDataActivity extends BaseActivity {
    private static final String TAG = SaleWildcardDataActivity.class.getSimpleName();
    private TextView syncTime;
    private SyncSaleWildCardData syncSaleWildCardData;
    private ListAdapter listAdapter;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salewildcard);
        syncSaleWildCardData=SyncSaleWildCardData.getInstance(SaleWildcardDataActivity.this);
        syncSaleWildCardData.setSyncDataCallBack(syncDataCallback);
        initTitleView();
        initView();
        initData();

    }

    @Override
    protected void onDestroy() {
        syncSaleWildCardData.setSyncDataCallBack(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData(){
        // The default is an empty string, so the sync-time label keeps its layout text until a
        // time has been stored under this key.
        String time = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_SALE_WILDCARD_TIME", "");
        if (syncTime!=null&&!TextUtils.isEmpty(time)) {
            syncTime.setText(String.format(getResString(R.string.syncTime), time));
        }
        // The DAO is fetched before the task starts so the background code only has to check it
        // for null.
        saleWildCardDao= DbManager.getInstance(getApplicationContext()).getDao(SaleWildcardDto.class);
        ThreadUtils.getInstance().execuse(new Task(SaleWildcardDataActivity.this) {

            @Override
            public void doInBackground() {
                try {
                    if(saleWildCardDao!=null) {
                        // Only these four columns are read, so any other DTO field stays at its
                        // default; the result replaces the activity's list field rather than being
                        // appended to it.
                        list = saleWildCardDao.queryBuilder().selectColumns("wildcardNo","wildcardName","startDate","endDate").query();
                        transfer("成功", 100);
                    }else{
                        transfer("失败", 101);
                    }
                } catch (SQLException e) {
                    transfer("失败", 101);
                    e.printStackTrace();
                }
            }
            @Override
            public void doInUI(Object t, Integer type) {
                if (type == 100) {
                    if (list.size()==0||list==null) {
                        showToast("暂无外卡信息");
                    }else{
                        // The adapter keeps a reference to the same list object, so a reload after
                        // sync swaps in the new query result instead of adding duplicates.
                        listAdapter.addData(list);
                        listAdapter.notifyDataSetChanged();
                    }
                } else if (type == 101) {
                    showToast("无法获取外卡明细信息");
                }

            }
        });

    }
    /**
     * Row adapter over the wildcard list; getCount returns 0 until addData has been called.
     */
    public class ListAdapter extends BaseAdapter {
        private List<SaleWildcardDto> list;

        @Override
        public int getCount() {
            return null==list ?0:list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void addData(List<SaleWildcardDto> list){
            this.list=list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(null==convertView){
                convertView=getLayoutInflater().inflate(R.layout.salewildcard_listview_item,null);
                viewHolder=new ViewHolder();
                viewHolder.itemSaleWildcardNo=(TextView)convertView.findViewById(R.id.salewildcard_item_no);
                viewHolder.itemSaleWildcardName=(TextView)convertView.findViewById(R.id.salewildcard_item_name);
                viewHolder.itemSaleWildcardValiditytime=(TextView)convertView.findViewById(R.id.salewildcard_item_validitytime);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            viewHolder.itemSaleWildcardNo.setText(list.get(position).getWildcardNo());
            viewHolder.itemSaleWildcardName.setText(list.get(position).getWildcardName());
            // Start and end dates are epoch milliseconds rendered in the device's default time
            // zone, giving text like "yyyy-MM-dd HH:mm~yyyy-MM-dd HH:mm".
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(list.get(position).getStartDate());
            String starttime=formatter.format(calendar.getTime());
            // The same Calendar is reset and reused to format the end date.
            calendar.clear();
            calendar.setTimeInMillis(list.get(position).getEndDate());
            String endtime=formatter.format(calendar.getTime());
            viewHolder.itemSaleWildcardValiditytime.setText(starttime+"~"+endtime);


            return convertView;
        }
        public class ViewHolder{
            private TextView itemSaleWildcardNo;
            private TextView itemSaleWildcardName;
            private TextView itemSaleWildcardValiditytime;
            private TextView itemSaleWildcardEndtime;

        }
    }
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                // The isLoading flag keeps a second download from starting while one is running;
                // the label shows an in-progress message until the callback replaces it.
                if(!syncSaleWildCardData.isLoading){
                    syncTime.setText("正在同步数据");
                    syncSaleWildCardData.downloadData();
                }
                break;
            default:
                break;
        }

    }
    /**
     * The Handler is created while the activity is constructed on the main thread, so runnables
     * posted from the sync callback run on the UI thread.
     */
    private Handler handler = new Handler();
    private Dao saleWildCardDao;
    private List<SaleWildcardDto> list = new ArrayList<SaleWildcardDto>();
    @Override
    protected void initTitleView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleView);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnRightText(R.string.data_sync);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightOnclickListener(this);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBarView.setTitleText(R.string.salewildcarddata);

    }

    @Override
    protected void initView() {
        syncTime=(TextView)findViewById(R.id.syncTime);
        listView = (ListView) findViewById(R.id.listView);
        // A transparent 10-pixel divider leaves a gap between rows instead of drawing a line.
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
        listView.setDividerHeight(10);
        listView.setPadding(10, 0, 10, 0);
        listView.setVerticalScrollBarEnabled(false);
        listAdapter=new ListAdapter();
        if(listAdapter!=null){
            listView.setAdapter(listAdapter);
        }

    }

    /**
     * Both branches post to the handler so view updates happen on the main thread whatever thread
     * the sync reports from.
     */
    private SyncDataCallback syncDataCallback = new SyncDataCallback() {
        @Override
        public void SyncResult(boolean isComplete, int moduleCode, String extra, String desc) {
            if (isComplete) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The list is reloaded only when the description equals the sync-complete
                        // string; any other completed result leaves the list and label unchanged.
                        if (!TextUtils.isEmpty(desc) && desc.equals(getResString(R.string.syncComp))) {
                            initData();
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed sync only replaces the label text; the rows already shown stay
                        // as they are.
                        syncTime.setText(R.string.datasyncfail);

                    }
                });
            }
        }
    };

}
