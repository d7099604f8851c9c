/*
 * Lists the count records of one stocktake bill passed in the intent under the key data, with a
 * search bar that filters them. onCreate reads the bill, builds the list and the title bar, then
 * loads with an empty filter. Every search path goes through initList, which empties the list and
 * calls serch. serch queries InventoryDao on a ThreadUtils worker and rebuilds mList on the UI
 * thread, keeping only records that have a real quantity. RecordAdapter shares mList with the
 * activity and draws each record as a numbered row, in red when the record is flagged as deleted.
 */
package com.mibedor.bellepos.activity.inventory;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.inventory.InventoryRecordDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 盘点记录
 */
public class InventoryRecordActivity extends BaseActivity
{
    private SearchTitleBarView searchTv;
    /**
     * The bill whose records are listed; every query in serch passes it to InventoryDao.
     */
    public BillCheckstkDto bill;
    private RecordAdapter mAdapter;
    /**
     * Shared with mAdapter through setList; change it only on the UI thread and then notify the
     * adapter.
     */
    private List<BaseModel> mList = new ArrayList<BaseModel>(); // 盘点记录
    /**
     * Fetched from DbManager the first time serch runs and reused after that.
     */
    private Dao billDao;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_record);
        bill = (BillCheckstkDto) getIntent().getSerializableExtra("data");
        if (bill == null)
        {
            finish();
        }
        // initView must run before initList, because initList notifies mAdapter at once.
        initView();
        initTitleView();
        initList("");
    }

    @Override
    protected void initView()
    {
        ListView listview = (ListView) findViewById(R.id.listview);
        mAdapter = new RecordAdapter(InventoryRecordActivity.this);
        mAdapter.setList(mList);
        listview.setAdapter(mAdapter);
    }

    @Override
    protected void initTitleView()
    {
        searchTv = (SearchTitleBarView) findViewById(R.id.title);
        searchTv.setTitle("");
        searchTv.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        searchTv.setSearchHint(R.string.searchNo);
        searchTv.setLeftOnclickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( View arg0 )
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        searchTv.setDeleteBtnOnclickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( View v )
            {
                searchTv.setSearchText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTv.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                // Only the keyboard search action reloads here; other actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String bill = searchTv.getSearchText();
                    initList(bill);
                    return true;
                }
                return false;
            }
        });
        searchTv.setsearchTvOnclickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( View v )
            {
                // Closes the search box and clears any leftover text.
                searchTv.hideSearch();
                if (!searchTv.getSearchText().isEmpty())
                {
                    searchTv.setSearchText("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchTv.setTextChangedListener(new CallBackInterface()
        {
            @Override
            public void onChange()
            {
                String searchText = searchTv.getSearchText();
                // Reloads on every text change, so the list filters as the user types.
                if (searchText != null)
                {
                    initList(searchText);
                }
            }
        });
        searchTv.setsearchBtnOnclickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick( View v )
            {
                searchTv.showSearch();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    /**
     * Clears the rows at once so stale results vanish while the query runs; null or empty text
     * becomes "".
     */
    private void initList( String searchText )
    {
        mList.clear();
        mAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(searchText))
        {
            serch(searchText);
        }
        else
        {
            serch("");
        }
    }

    private void serch( final String searchText )
    {
        if (billDao == null)
        {
            billDao = DbManager.getInstance(InventoryRecordActivity.this).getDao(InventoryRecordDto.class);
        }
        // The database query runs on a worker thread so the UI thread is not blocked.
        ThreadUtils.getInstance().excute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The filter is read from the title bar when the task runs, so it is the
                    // latest text there, not necessarily the searchText argument.
                    String _searchText = "";
                    if (searchTv != null && searchTv.getSearchText() != null)
                    {
                        _searchText = searchTv.getSearchText();
                    }
                    final List<InventoryRecordDto> inventoryRecordDtos = InventoryDao.getInstance(getApplicationContext()).getInvRecordList(bill, _searchText);
                    // The list and adapter are changed back on the UI thread, since the adapter is
                    // bound to the ListView.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mList.clear();
                            for (InventoryRecordDto info : inventoryRecordDtos)
                            {
                                // Null entries and records with no real quantity are dropped, so
                                // the row count can be lower than the query result.
                                if (info != null && info.getRealQty() != null)
                                {
                                    mList.add(info);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    showToast(R.string.load_error);
                }
            }
        });
    }

    /**
     * Draws mList as rows; it adds no state beyond what BaseListAdapter supplies.
     */
    class RecordAdapter extends BaseListAdapter
    {
        public RecordAdapter(Context context)
        {
            super(context);
        }

        class Holder
        {
            private TextView num;
            private TextView fz;
            private TextView cw;
            private TextView orderNo;
            private TextView count;
            private TextView size;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            Holder holder = null;
            // A new row view gets a Holder stored as its tag, and a recycled row reuses its Holder
            // to avoid repeated findViewById calls.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.inv_record_list_item, null);

                holder.num = (TextView) convertView.findViewById(R.id.numText);
                holder.fz = (TextView) convertView.findViewById(R.id.fz);
                holder.cw = (TextView) convertView.findViewById(R.id.cw);
                holder.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.size = (TextView) convertView.findViewById(R.id.goodsSize);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }

            // Rows come from the adapter's list as set by setList in initView, so each entry is an
            // InventoryRecordDto added by serch.
            InventoryRecordDto record = (InventoryRecordDto) list.get(position);
            // Row numbers start at one: position 0 shows 1.
            holder.num.setText(String.valueOf(position + 1));
            holder.fz.setText(String.valueOf(record.getGroupNo()));
            holder.cw.setText(String.valueOf(record.getLocationNo()));
            holder.orderNo.setText(record.getItemCode());
            holder.count.setText(String.valueOf(record.getRealQty()));
            holder.size.setText(record.getSizeNo());

            // Both colours are set on every call because row views are recycled; without the black
            // branch, a reused red row would stay red for a record that is not deleted.
            if (record.isDel())
            {
                holder.fz.setTextColor(getResources().getColor(R.color.red));
                holder.cw.setTextColor(getResources().getColor(R.color.red));
                holder.orderNo.setTextColor(getResources().getColor(R.color.red));
                holder.count.setTextColor(getResources().getColor(R.color.red));
                holder.size.setTextColor(getResources().getColor(R.color.red));
            }
            else
            {
                holder.fz.setTextColor(getResources().getColor(R.color.black));
                holder.cw.setTextColor(getResources().getColor(R.color.black));
                holder.orderNo.setTextColor(getResources().getColor(R.color.black));
                holder.count.setTextColor(getResources().getColor(R.color.black));
                holder.size.setTextColor(getResources().getColor(R.color.black));
            }

            return convertView;
        }

    }

    /**
     * The title bar's actions use the anonymous listeners above, so this has no cases.
     */
    @Override
    protected void click( View v )
    {
    }

}
