/*
 * Shows every price-reduction reason from the local database as toggles, keeps at most one checked
 * by clicking, and returns that reason's name, code, class number and class name. initData queries
 * on a background task and posts 100 on success or 101 on a SQL failure; the UI side pre-checks
 * rows matching the REASON_NAME extra and hands the list to the adapter. Clicking a toggle flips
 * its DTO and clears every other row with a different name. The confirm button reads the flags and
 * sends the four fields back in the result intent under the key constants.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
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
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.ReduceReasonDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.util.List;

/**
 * 减价原因
 */
public class ReduceReasonActivity extends BaseActivity {

    /**
     * REASON_NAME is read from the incoming intent; all four keys label the returned fields.
     */
    public static final String REASON_NAME = "REASON_NAME";//减价原因名称
    public static final String REASON_CODE = "REASON_CODE";//减价原因code
    public static final String REASON_CLASS_NO = "REASON_CLASS_NO";//减价原因分类编号
    public static final String REASON_CLASS_NAME = "REASON_CLASS_NAME";//减价原因分类名称
    private Dao reasonDao;
    /**
     * Starts as the caller's current reason name; on confirm it is replaced by the chosen name, or
     * by an empty string when none is checked.
     */
    private String reasonName;
    private List<ReduceReasonDto> mList;
    private ListView mListView;
    private ListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_callipers);
        reasonDao = DbManager.getInstance(this).getDao(ReduceReasonDto.class);
        reasonName = getIntent().getStringExtra(REASON_NAME);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initTitleView() {
        SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setSearchVisible(View.GONE);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("减价原因");
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ReduceReasonActivity.this.finish();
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
                if (what == 100) {
                    if (!TextUtils.isEmpty(reasonName)) {
                        // Example: "A,B" checks rows named A and B, so several rows can start
                        // checked even though clicks keep one; confirm then returns the last
                        // checked.
                        if (reasonName.contains(",")) {
                            String array[] = reasonName.split(",");
                            for (int j = 0; j < mList.size(); j++) {
                                for (int i = 0; i < array.length; i++) {
                                    if (mList.get(j).getReasonName().equals(array[i])) {
                                        mList.get(j).setIsCheck(true);
                                    }
                                }

                            }
                        } else {
                            for (int j = 0; j < mList.size(); j++) {
                                if (mList.get(j).getReasonName().equals(reasonName)) {
                                    mList.get(j).setIsCheck(true);
                                }

                            }
                        }

                    }
                    if (mAdapter != null) {
                        mAdapter.setData(mList);
                    }
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // Loads every reason row with no filter and replaces the list.
                    mList = reasonDao.queryBuilder().query();
                    // 100 tells doInUI to mark and show the list; after 101 the adapter stays
                    // empty.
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
                // Does nothing until a successful load has given the adapter its list.
                if (mAdapter != null && mAdapter.getList() != null) {

                    List<ReduceReasonDto> mList = mAdapter.getList();
                    // Reset so that an empty selection returns empty strings instead of the
                    // caller's old name.
                    reasonName = "";
                    String reasonCode = "";
                    String reasonClassNo = "";
                    String reasonClassName = "";
                    // No break: if several rows are checked, the last one in list order wins.
                    for (ReduceReasonDto reason : mList) {
                        if (reason.getIsCheck()) {
                            reasonName = reason.getReasonName();
                            reasonCode = reason.getReasonCode();
                            reasonClassNo = reason.getReasonClassNo();
                            reasonClassName = reason.getReasonClassName();
                        }
                    }
                    Intent i = new Intent();
                    i.putExtra(REASON_NAME, reasonName);
                    i.putExtra(REASON_CODE, reasonCode);
                    i.putExtra(REASON_CLASS_NO, reasonClassNo);
                    i.putExtra(REASON_CLASS_NAME, reasonClassName);
                    setResult(RESULT_OK, i);
                    finish();
                }
                break;
        }
    }

    class ListAdapter extends BaseAdapter {

        /**
         * Same list object the activity loaded, so click sees the flags changed here.
         */
        private List<ReduceReasonDto> reduceReasonList;

        @Override
        public int getCount() {
            return reduceReasonList == null ? 0 : reduceReasonList.size();
        }

        public void setData(List<ReduceReasonDto> mList) {
            this.reduceReasonList = mList;
            notifyDataSetChanged();
        }

        public List<ReduceReasonDto> getList() {
            return reduceReasonList;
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
            final ReduceReasonDto reasonDto = reduceReasonList.get(position);
            if (reasonDto == null) {
                convertView = null;
            } else {
                // Both labels get the name so the toggle reads the same checked or not.
                holder.names.setTextOff(reasonDto.getReasonName());
                holder.names.setTextOn(reasonDto.getReasonName());
                holder.names.setText(reasonDto.getReasonName());
                // Restores the state from the DTO because a recycled toggle may keep another row's
                // state.
                holder.names.setChecked(reasonDto.getIsCheck());
                holder.names.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Flipping this row first means clicking a checked row unchecks it and
                        // leaves none checked.
                        boolean isCheck = reasonDto.getIsCheck();
                        reasonDto.setIsCheck(!isCheck);
                        // single choice: uncheck every other reason
                        for (ReduceReasonDto dto : reduceReasonList) {
                            if (!dto.getReasonName().equals(reasonDto.getReasonName())) {
                                dto.setIsCheck(false);
                            }
                        }
                        // Redraws every row so the cleared toggles show as off.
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
