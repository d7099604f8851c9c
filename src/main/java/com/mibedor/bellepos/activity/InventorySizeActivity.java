/*
 * Shows the per-size stock rows of one item, read from the local database by item number, and lets
 * the user tick rows to pass on to the sale order screen. onCreate reads the code, name and number
 * from the launching Intent, then calls initTitleView, initView and initData in that order,
 * because initData writes into the views and notifies the adapter that initView creates. The
 * activity and its inner adapter share invList: initData fills it, the adapter renders it and
 * flips each row's check flag, and click collects the flagged rows. The selected rows travel
 * through FlashIntentUtils, and the Intent itself carries no extras.
 */
package com.mibedor.bellepos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleOrderActivity;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.NoScrollListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售单查询单品条码列表
 */
public class InventorySizeActivity extends BaseActivity {
	private TextView invCount,tagPrice,salePrice,proName,discPrice,disCount;
	private NoScrollListView mListView;
	private ListAdapter mAdapter;
	private String itemCode="",itemName="",itemNo="";
	/**
	 * Extra keys the launcher must supply; getStringExtra returns null for an absent key, which
	 * replaces the "" default of the matching field.
	 */
	public static final String ITEM_CODE="ITEM_CODE",ITEM_NAME="ITEM_NAME",ITEM_NO="ITEM_NO";
	/**
	 * Query result shared with ListAdapter; it stays null when the query throws, and the adapter
	 * then reports zero rows.
	 */
	private List<InventoryPriceDto> invList=null;
	private Dao inventoryPriceDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_size);
		Intent intent=getIntent();
		if(intent != null){
			itemCode=intent.getStringExtra(ITEM_CODE);
			itemNo=intent.getStringExtra(ITEM_NO);
			itemName=intent.getStringExtra(ITEM_NAME);
		}
		// The DAO must be fetched before initData runs, because initData queries through it.
		inventoryPriceDao=DbManager.getInstance(this).getDao(InventoryPriceDto.class);
		
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.addBtn:
			// Nothing happens when no rows are loaded; with rows, only those whose check flag is
			// set are handed on.
			if(mAdapter != null && mAdapter.getCount() >= 1){
				List<InventoryPriceDto> checkList=new ArrayList<InventoryPriceDto>();
				for(InventoryPriceDto price:mAdapter.getList()){
					if(price.getIsCheck()){
						checkList.add(price);
					}
				}
				if(ListUtils.isEmpty(checkList)){
					ToastUtil.toastL(getApplicationContext(), R.string.selectGoods);
					// This break leaves the switch, so no screen opens when nothing is ticked.
					break;
				}
				// The checked rows are stored in the FlashIntentUtils singleton before
				// SaleOrderActivity starts, so that screen has to read them from there.
				FlashIntentUtils.getInstance().putExtra(checkList);
				Intent intent=new Intent(InventorySizeActivity.this, SaleOrderActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void initTitleView() {
		TextView title=(TextView) findViewById(R.id.search_title);
		TextView itemNameTv=(TextView) findViewById(R.id.itemName);
		title.setText(itemCode);
		itemNameTv.setText(itemName);
		ImageView back=(ImageView) findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initView() {
		invCount=(TextView) findViewById(R.id.locInv);
		tagPrice=(TextView) findViewById(R.id.tagPrice);
		salePrice=(TextView) findViewById(R.id.salePrice);
		proName=(TextView) findViewById(R.id.proName);
		discPrice=(TextView) findViewById(R.id.discPrice);
		disCount=(TextView) findViewById(R.id.disCount);
		mListView=(NoScrollListView) findViewById(R.id.listView);
		mAdapter=new ListAdapter();
		mListView.setAdapter(mAdapter);
		Button addBtn=(Button) findViewById(R.id.addBtn);
		addBtn.setOnClickListener(this);
	}
	private void initData(){
		try {
			// Rows are matched on the itemNo column. An SQLException is only printed, which leaves
			// invList null, so the header and the list stay empty.
			invList=inventoryPriceDao.queryBuilder().where().eq("itemNo", itemNo).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The header prices, product name and discount come from the first row only. Each missing
		// value shows as "--", prices get a ￥ prefix, and only the tag and sale prices get a label
		// from string resources.
		if(invList != null && invList.size() >= 1){
			String tag="--";
			InventoryPriceDto invDto=invList.get(0);
			String tagPriceStr=invDto.getTagPrice()==null ? tag :"￥"+invDto.getTagPrice();
			String salePricStr=invDto.getSalePrice()==null ? tag :"￥"+invDto.getSalePrice();
			String proNameStr=invDto.getProName()==null ? tag : invDto.getProName()+"";
			String discPriceStr=invDto.getSettlePrice()==null ? tag : "￥"+invDto.getSettlePrice();
			String discountStr=invDto.getDiscount()==null ? tag :invDto.getDiscount()+"";
			tagPriceStr = getResString(R.string.tagPrice)+tagPriceStr;
			salePricStr =getResString(R.string.salePrice)+salePricStr;

			tagPrice.setText(tagPriceStr);
			salePrice.setText(salePricStr);
			proName.setText(proNameStr);
			discPrice.setText(discPriceStr);
			disCount.setText(discountStr);
			// Total stock is the sum of availableQty over all rows with nulls skipped; for
			// example, rows with 3, null and 5 show 8.
			int count=0;
			for(InventoryPriceDto dto:invList){
				if(dto.getAvailableQty() != null){
					count=count+dto.getAvailableQty();
				}
			}
			invCount.setText(String.valueOf(count));
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Reads the outer invList directly instead of holding data of its own. getItem returns null
	 * and getItemId returns 0, so callers must use getList to reach the rows.
	 */
	class ListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return invList==null ? 0 :invList.size();
		}
		public List<InventoryPriceDto> getList(){
			return invList;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			if(convertView == null){
				holder=new Holder();
				convertView = getLayoutInflater().inflate(R.layout.inventory_size_item, null);
				holder.size=(TextView) convertView.findViewById(R.id.size);
				holder.qty=(TextView) convertView.findViewById(R.id.qty);
				holder.checkBox=(CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			if(invList != null && invList.size() > position){
				final InventoryPriceDto dto=invList.get(position);
				holder.size.setText(dto.getSizeNo());
				// A null quantity is shown as 0.
				int qty = 0;
				if(dto.getAvailableQty() != null){
					qty = dto.getAvailableQty();
				}
				holder.qty.setText(String.valueOf(qty));
				// The listener is set again on every bind, so a recycled view toggles the dto of
				// its current row and not the one it showed before.
				holder.checkBox.setChecked(dto.getIsCheck());
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flipping the flag on the dto keeps the selection across view recycling,
						// and click reads this flag later; the refresh redraws the list.
						dto.setIsCheck(!dto.getIsCheck());
						notifyDataSetChanged();
					}
				});
			}else{
				convertView=null;
			}
			return convertView;
		}
		class Holder{
			private TextView size,qty;
			private CheckBox checkBox;
		}
		
	}
	
	
}
