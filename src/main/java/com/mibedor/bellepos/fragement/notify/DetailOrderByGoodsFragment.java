/*
 * Shows the detail lines of one bill as a list, one row per line, with a header row on top and a
 * check box on each row to mark that line as chosen. loadData reads the bill number from the
 * hosting NotifyAllDetailListActivity and fetches the lines through NotifyInfoDetailDao in the
 * task's doInBackground. The task's doInUI copies them into the fragment's list field, which
 * MyAdapter reads directly for counts, items and rows. Loading runs from initData and again on
 * every onResume, so returning to the screen reloads from the database. Ticking a box writes the
 * choice straight back through the DAO.
 */
package com.mibedor.bellepos.fragement.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyAllDetailListActivity;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 单据详情按货品查看ListFragment
 */
public class DetailOrderByGoodsFragment extends BaseViewPageFragment {
    private static final String TAG = DetailOrderByGoodsFragment.class.getSimpleName();
    private CustomListView listView;
    private MyAdapter adapter;
    /**
     * Shared by the fragment and MyAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter, which reads this field directly, sees the current rows.
     */
    private List<BaseModel> list = new ArrayList<BaseModel>();
    @Override
    protected View setBaseView() {
        return LayoutInflater.from(context).inflate(R.layout.fragment_notify_detailbygoods, null);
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
    
    /**
     * The progress dialog shown here is dismissed again in doInUI after the adapter is refreshed.
     */
    private void loadData() {
    	startProgressDialog();
    	ThreadUtils.getInstance().execuse(new Task(getActivity()){
    		@SuppressWarnings("unchecked")
			@Override
    		public void doInUI(Object result,Integer action) {
    			// Only a result tagged 1000, the code doInBackground passes to transfer, is
    			// applied. A null or empty result leaves the previous rows in place instead of
    			// clearing them. The adapter is still refreshed and the dialog dismissed.
    			if(action==1000){
    				if(result != null) {
    					// This local list shadows the field, which is why the copy below names the
    					// field through DetailOrderByGoodsFragment.this.
    					List<BillTransferNtDtlDto> list =(List<BillTransferNtDtlDto>)result;
    					if (list != null && list.size()> 0 ){
    						DetailOrderByGoodsFragment.this.list.clear();
    						for(int i=0; i < list.size(); i++) {
    							DetailOrderByGoodsFragment.this.list.add(list.get(i));
    						}
    					}
    				}
    			}
    			// The adapter is created in initView, so initView must have run before this
    			// callback arrives.
    			adapter.notifyDataSetChanged();
    			dismissProgressDialog();
    		};
    		@Override
    		public void doInBackground() {
    			// Assumes the fragment is hosted by NotifyAllDetailListActivity with its bill
    			// already set; any other host fails this cast.
    			String billNo = ((NotifyAllDetailListActivity)getActivity()).bill.getBillNo();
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
        listView = (CustomListView)baseView.findViewById(R.id.lv);
        adapter = new MyAdapter(getActivity());
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.onRefreshComplete();//记得做完异步后执行此语句，关闭刷新头。
    }
    
    /**
     * Row 0 is a column header built from string resources, and rows 1..n map to list entries
     * 0..n-1.
     */
    private class MyAdapter extends BaseListAdapter {
        public MyAdapter(Context context) {
            super(context);
        }
        
        @Override
        public int getCount() {
            // An empty list gives no rows at all, not even the header; three lines give four rows.
            return list.size() == 0 ? 0 : list.size() + 1;
        }
        
        @Override
        public Object getItem(int position) {
            // Position 0 is the header, so it has no item; position 2 returns list.get(1).
            return position == 0 ? null : list.get(position - 1);
        }
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new view is inflated only when none is passed in, and its child
            // views are cached in a ViewHolder stored as the view's tag.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.notify_detailbygoods_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemNo = (TextView)convertView.findViewById(R.id.itemCode);
                viewHolder.size = (TextView)convertView.findViewById(R.id.size);
                viewHolder.notifyQty = (TextView)convertView.findViewById(R.id.notifyQty);
                viewHolder.sendQty = (TextView)convertView.findViewById(R.id.sendQty);
                viewHolder.waitQty = (TextView)convertView.findViewById(R.id.waitQty);
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                viewHolder.ChoiceType = (TextView)convertView.findViewById(R.id.Choice_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            if(position == 0) {
                viewHolder.itemNo.setText(getString(R.string.GoodsNo));
                viewHolder.size.setText(getString(R.string.size));
                viewHolder.notifyQty.setText(getString(R.string.Notice));
                viewHolder.sendQty.setText(getString(R.string.YiSend));
                viewHolder.waitQty.setText(getString(R.string.NoSend));
                // A recycled view may have shown a data row before, so the header hides the check
                // box and shows the ChoiceType label, and data rows reverse this below.
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.ChoiceType.setVisibility(View.VISIBLE);
            } else {
                BillTransferNtDtlDto billTransferNtDtlDto = (BillTransferNtDtlDto)list.get(position - 1);
                if(billTransferNtDtlDto != null) {
                    viewHolder.ChoiceType.setVisibility(View.GONE);
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.itemNo.setText(billTransferNtDtlDto.getItemCode());
                    viewHolder.size.setText((""+billTransferNtDtlDto.getSizeNo()));
                    // Appending an empty string turns the number into text, so the CharSequence
                    // overload of setText is used and not the one that reads an int as a resource
                    // id.
                    viewHolder.notifyQty.setText((billTransferNtDtlDto.getQty()+""));
                    viewHolder.sendQty.setText((billTransferNtDtlDto.getSendQty()+""));
                    // The waiting quantity is derived as notice minus sent; for example, qty 10
                    // and sendQty 4 show 6.
                    viewHolder.waitQty.setText(((billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty())+""));
                    // The list index is stored on the check box so the listener finds its line
                    // from the view itself, since this view may later be reused for another
                    // position.
                    viewHolder.checkBox.setTag(position-1);
                    // A null or zero isChoice shows as unchecked; any other value shows as
                    // checked.
                    viewHolder.checkBox.setChecked(billTransferNtDtlDto.getIsChoice() != null && billTransferNtDtlDto.getIsChoice() != 0);
                    viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						@SensorsDataInstrumented
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							// Sets isChoice to 1 or 0 on the in-memory line and persists it at
							// once through NotifyInfoDetailDao.update. It then reports the click
							// to Sensors Data tracking.
							BillTransferNtDtlDto billTransferNtDtlDto = (BillTransferNtDtlDto)list.get((Integer)buttonView.getTag());
							if (isChecked){
								billTransferNtDtlDto.setIsChoice(1);
							}else{
								billTransferNtDtlDto.setIsChoice(0);
							}
							NotifyInfoDetailDao.getInstance(DetailOrderByGoodsFragment.this.context).update(billTransferNtDtlDto);
							SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
						}
					});
                }
            }
            return convertView;
        }
        
        /**
         * Caches a row's child views so findViewById runs only when a row view is first inflated.
         */
        class ViewHolder {
            private TextView itemNo;
            private TextView size;
            private TextView notifyQty;
            private TextView sendQty;
            private TextView waitQty;
            private CheckBox checkBox;
            private TextView ChoiceType;
        }
    }
}
