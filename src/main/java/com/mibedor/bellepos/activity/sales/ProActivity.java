/*
 * Lists the promotions stored in the local database that are running now, lets the user toggle any
 * number of them, and hands the checked ones back. initData loads rows on a background task, keeps
 * those whose start-end window contains the current time, and posts code 100, or 101 on a SQL
 * failure, to the UI side. The UI side pre-checks promotions whose number is in the
 * comma-separated PRO_NO extra and gives the list to the adapter. Toggles flip each DTO's isCheck
 * in place, and the confirm button puts the checked DTOs into FlashIntentUtils before returning
 * RESULT_OK.
 */
package com.mibedor.bellepos.activity.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择活动
 */
public class ProActivity extends BaseActivity {

    private Dao proMainDao;
    /**
     * Comma-separated promotion numbers already chosen by the caller, such as "P1,P3"; may be null
     * or empty.
     */
    private String proNoArray;
    /**
     * Assigned and filled on the background thread before transfer posts 100, then read by doInUI.
     */
    private List<ProMainDto> mList;
    private ListView mListView;
    private ListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_callipers);
        proMainDao = DbManager.getInstance(this).getDao(ProMainDto.class);
        proNoArray = getIntent().getStringExtra("PRO_NO");
        initTitleView();
        initView();
        // Runs after initView so mAdapter exists when the load finishes.
        initData();
    }

    @Override
    protected void initTitleView() {
        SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setSearchVisible(View.GONE);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("活动");
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ProActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }

    @Override
    protected void initView() {
        Button sureBtn = (Button) findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void initData() {
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void finish() {

            }

            @Override
            public void doInUI(Object object, Integer what) {
                // Only code 100 fills the list; after 101 the adapter has no data and getCount
                // returns 0.
                if (what == 100) {
                    if (!TextUtils.isEmpty(proNoArray)) {
                        // Example: "P1,P3" splits into P1 and P3 and checks rows with either
                        // number; a single value such as "P2" takes the else branch and must match
                        // exactly.
                        if (proNoArray.contains(",")) {
                            String array[] = proNoArray.split(",");
                            for (int j = 0; j < mList.size(); j++) {
                                for (int i = 0; i < array.length; i++) {
                                    if (mList.get(j).getProNo().equals(array[i])) {
                                        mList.get(j).setIsCheck(true);
                                    }
                                }

                            }
                        } else {
                            for (int j = 0; j < mList.size(); j++) {
                                if (mList.get(j).getProNo().equals(proNoArray)) {
                                    mList.get(j).setIsCheck(true);
                                }

                            }
                        }

                    }
                    // The adapter keeps this same list object, so toggles in getView change these
                    // DTOs directly.
                    if (mAdapter != null) {
                        mAdapter.setData(mList);
                    }
                }
            }

            @Override
            public void doInBackground() {
                try {
                    List<ProMainDto> list = proMainDao.queryBuilder().query();
                    mList = new ArrayList<ProMainDto>();
                    // keep only promotions whose time window contains the current time
                    for (ProMainDto proMainDto : list) {
                        String startTime = proMainDto.getStartTime();
                        String endTime = proMainDto.getEndTime();
                        // Both times must fit this pattern; a row that fails to parse throws
                        // ParseException and is left out.
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date date = simpleDateFormat2.parse(startTime);
                            long m_start = date.getTime();
                            Date date2 = simpleDateFormat2.parse(endTime);
                            long m_end = date2.getTime();
                            long m_now = System.currentTimeMillis();
                            // Both ends are inclusive. Example: start 10:00:00, end 12:00:00; now
                            // 12:00:00 is kept, now 12:00:01 is dropped.
                            if (m_now < m_start || m_now > m_end) {
                            } else {
                                mList.add(proMainDto);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // 100 tells doInUI the list is ready; 101 below reports the failed query.
                    transfer("db", 100);
                } catch (SQLException e) {
                    transfer("db", 101);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.sureBtn:
                // getList() stays null until a successful load has called setData, so the toast
                // covers that case; once loaded, confirming with nothing checked returns an empty
                // list.
                if (mAdapter != null && mAdapter.getList() != null) {
                    List<ProMainDto> proMainList = mAdapter.getList();
                    List<ProMainDto> iList = new ArrayList<ProMainDto>();
                    for (ProMainDto proMainDto : proMainList) {
                        if (proMainDto.getIsCheck()) {
                            iList.add(proMainDto);
                        }
                    }
                    // The chosen DTOs travel through the shared holder; the result intent carries
                    // no extras.
                    FlashIntentUtils.getInstance().putExtra(iList);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.toastL(this.getApplicationContext(), "未选择活动");
                }
                break;

        }
    }

    /**
     * The checked state lives in each DTO's isCheck, not in the view, so it survives row
     * recycling.
     */
    class ListAdapter extends BaseAdapter {

        private List<ProMainDto> proMainList;

        @Override
        public int getCount() {
            return proMainList == null ? 0 : proMainList.size();
        }

        public void setData(List<ProMainDto> mList) {
            this.proMainList = mList;
            notifyDataSetChanged();
        }

        public List<ProMainDto> getList() {
            return proMainList;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row once and keeps its holder in the view tag for reuse when the list
            // recycles rows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.sale_wild_card_item, null);
                holder = new Holder();
                holder.names = (ToggleButton) convertView.findViewById(R.id.names);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final ProMainDto proMainDto = proMainList.get(position);
            if (proMainDto == null) {
                convertView = null;
            } else {
                // Both labels get the name so the toggle shows it whether checked or not.
                holder.names.setTextOff(proMainDto.getProName());
                holder.names.setTextOn(proMainDto.getProName());
                holder.names.setText(proMainDto.getProName());
                // Re-applied on every bind because a recycled toggle may still show another row's
                // state.
                holder.names.setChecked(proMainDto.getIsCheck());
                // Multiple choice: a click flips only this DTO, then notifyDataSetChanged redraws
                // every row from the flags.
                holder.names.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        boolean isCheck = proMainDto.getIsCheck();
                        proMainDto.setIsCheck(!isCheck);
                        notifyDataSetChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            return convertView;
        }

        class Holder {
            ToggleButton names;
        }
    }

}
