/*
 * Shows the detail lines of one bill as a read-only table with a header row, adding brand, style,
 * series and storage location columns to the item, size and quantity columns. loadData reads the
 * bill number from the hosting NotifyAllDetailListSportsActivity and fetches the lines through
 * NotifyInfoDetailDao in the task's doInBackground. doInUI copies the lines into the list field
 * and then rebuilds the whole table through initListLayout, which gives it a fresh ListView and
 * adapter. Loading runs from initData and again on every onResume. Nothing on this screen writes
 * back to the database.
 */
package com.mibedor.bellepos.fragement.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyAllDetailListSportsActivity;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 单据详情按货品查看ListFragment
 */
public class DetailOrderByGoodsSportsFragment extends BaseViewPageFragment {
    private static final String TAG = DetailOrderByGoodsFragment.class.getSimpleName();
    private LinearLayout listLayout;
    /**
     * Cleared and refilled in place; MyAdapter reads this field directly for counts and rows.
     */
    private List<BaseModel> list = new ArrayList<BaseModel>();
    @Override
    protected View setBaseView() {
        return LayoutInflater.from(context).inflate(R.layout.fragment_notify_detailbygoods_sports, null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
    
    @Override
    protected void initData() {
        loadData();
    }
    
    private void loadData() {
        // The progress dialog shown here is dismissed in doInUI after the table is rebuilt.
        startProgressDialog();
    	ThreadUtils.getInstance().execuse(new Task(getActivity()){
            @SuppressWarnings("unchecked")
			@Override
            public void doInUI(Object result,Integer action) {
                // Only action 1000, the code passed to transfer below, copies new lines in. A null
                // or empty result keeps the previous lines, and the table is rebuilt from them
                // anyway.
                if(action==1000) {
                    if(result != null) {
                        // This local list shadows the field, hence the
                        // DetailOrderByGoodsSportsFragment.this qualifier below.
                        List<BillTransferNtDtlDto> list =(List<BillTransferNtDtlDto>)result;
                        if (list != null && list.size()>0 ){
                            DetailOrderByGoodsSportsFragment.this.list.clear();
                            for(int i=0; i < list.size(); i++) {
                                DetailOrderByGoodsSportsFragment.this.list.add(list.get(i));
                            }
                        }
                    }
                }
                // Uses listLayout, which initView sets, so initView must have run before this
                // callback arrives.
                initListLayout();
                dismissProgressDialog();
            };
            @Override
            public void doInBackground() {
                // The host must be NotifyAllDetailListSportsActivity with its bill set, or this
                // cast fails.
                String billNo = ((NotifyAllDetailListSportsActivity)getActivity()).bill.getBillNo();
                try {
                     List<BillTransferNtDtlDto> list = NotifyInfoDetailDao.getInstance(getActivity()).getAllDetaiList(billNo);
                     transfer(list,1000);
                } catch (SQLException e) {
    				e.printStackTrace();
    			}
            };
        });
    }
    
    @Override
    protected void initView() {
        listLayout = (LinearLayout)baseView.findViewById(R.id.listLayout);
    }
    
    /**
     * Each call first discards the current content, then inflates a fresh container, ListView and
     * adapter. Because of this, repeated loads from onResume replace the table instead of stacking
     * copies.
     */
    private void initListLayout() {
    	listLayout.removeAllViews();
		View view =  LayoutInflater.from(getActivity()).inflate(R.layout.notify_detailbyshop_item, null);
		// The inflated container has a name view that this screen hides.
		view.findViewById(R.id.name).setVisibility(View.GONE);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		// A new adapter is built on each rebuild. It reads the fragment's list field, so it shows
		// whatever that list holds at that point.
		MyAdapter adapter = new MyAdapter(getActivity());
		adapter.setList(list);
		lv.setAdapter(adapter);
		lv.setDividerHeight(0);// 去掉它的分割线
		listLayout.addView(view);
    }
    
    /**
     * Position 0 is a header of column titles from string resources, and positions 1..n show list
     * entries 0..n-1.
     */
    private class MyAdapter extends BaseListAdapter {
        public MyAdapter(Context context) {
            super(context);
        }
        
        @Override
        public int getCount() {
            // No lines means no rows, not even the header; five lines give six rows.
            return list.size() == 0 ? 0 : list.size() + 1;
        }
        
        @Override
        public Object getItem(int position) {
            // Position 0 has no item; position 3 returns list.get(2).
            return position == 0 ? null : list.get(position - 1);
        }
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycles row views. A view is inflated and its children cached in a ViewHolder tag
            // only when no view is passed in.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.notify_detailbygoods_list_sports_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemNo = (TextView)convertView.findViewById(R.id.itemCode);
                viewHolder.size = (TextView)convertView.findViewById(R.id.size);
                viewHolder.notifyQty = (TextView)convertView.findViewById(R.id.notifyQty);
                viewHolder.sendQty = (TextView)convertView.findViewById(R.id.sendQty);
                viewHolder.waitQty = (TextView)convertView.findViewById(R.id.waitQty);
                viewHolder.StyleName = (TextView)convertView.findViewById(R.id.StyleName);
                viewHolder.SeriesName = (TextView)convertView.findViewById(R.id.SeriesName);
                viewHolder.BrandName = (TextView)convertView.findViewById(R.id.BrandName);
                viewHolder.Location = (TextView)convertView.findViewById(R.id.location);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            // Header and data rows fill the same nine child views and toggle no visibility, so a
            // recycled view needs no reset between the two kinds.
            if(position == 0) {
            	viewHolder.itemNo.setText(getString(R.string.GoodsNo));
            	viewHolder.BrandName.setText(getString(R.string.brand));
            	viewHolder.size.setText(getString(R.string.size));
            	viewHolder.notifyQty.setText(getString(R.string.Notice));
            	viewHolder.sendQty.setText(getString(R.string.YiSend));
            	viewHolder.waitQty.setText(getString(R.string.NoSend));
                viewHolder.StyleName.setText(getString(R.string.StyleName));
                viewHolder.SeriesName.setText(getString(R.string.Series2));
                viewHolder.Location.setText(getString(R.string.location));
            } else {
                BillTransferNtDtlDto billTransferNtDtlDto = (BillTransferNtDtlDto)list.get(position - 1);
                if(billTransferNtDtlDto != null) {
                    viewHolder.itemNo.setText(billTransferNtDtlDto.getItemCode());
                    viewHolder.size.setText((""+billTransferNtDtlDto.getSizeNo()));
                    // Appending an empty string passes the number as text, avoiding the setText
                    // overload that treats an int as a resource id.
                    viewHolder.notifyQty.setText((billTransferNtDtlDto.getQty()+""));
                    viewHolder.sendQty.setText((billTransferNtDtlDto.getSendQty()+""));
                    // The waiting quantity is notice minus sent; for example, qty 8 and sendQty 3
                    // show 5.
                    viewHolder.waitQty.setText(((billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty())+""));
                    
                    viewHolder.StyleName.setText(billTransferNtDtlDto.getItemStyleName());
                    viewHolder.SeriesName.setText(billTransferNtDtlDto.getItemSeriesName());
                    viewHolder.BrandName.setText(billTransferNtDtlDto.getBrandName());
                    viewHolder.Location.setText(billTransferNtDtlDto.getStorage());
                }
            }
            return convertView;
        }
        
        /**
         * Holds the looked-up child views of one row, so findViewById runs only once per inflated
         * view.
         */
        class ViewHolder {
            private TextView itemNo;
            private TextView size;
            private TextView notifyQty;
            private TextView sendQty;
            private TextView waitQty;
            
            private TextView StyleName;
            private TextView SeriesName;
            private TextView BrandName;
            private TextView Location;//货位
        }
    }
}
