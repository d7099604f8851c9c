/*
 * Shows the detail of one sale order. onCreate reads the order number from the ORDER_NO extra, and
 * initData loads the order header, its item lines and its payment lines from three ORMLite DAOs on
 * a background Task. The Task reports back through transfer with code 100 on success or 101 on
 * SQLException, and doInUI fills the total labels and hands the item lines to the inner
 * ListAdapter. The same three loaded fields are later passed to the printer helper chosen by the
 * printAModel preference, and the check button forwards the order number to
 * CheckMoneyInfoActivity.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.PTKPrintUtil;
import com.mibedor.bellepos.util.PrintUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.ZebraPrintUtil;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

public class SaleRecordDetailActivity extends BaseActivity {

	private TextView amountTv;//订单满减金额
	private TextView allAmountTv;//商品金额
	private TextView remainTv;//剩余找零
	private TextView orderNoTv;//订单号
	private ListAdapter mAdapter;

	private PrintUtil printUtil;
	private PTKPrintUtil ptkPrintUtil;

	private Dao ocOrderMainDao;//主数据操作类
	private Dao ocOrderDtlDao;//商品数据操作类
	private Dao paywayDao;//支付方式数据操作类

	private OcOrderMainDto mainDto;
	private List<OcOrderDtlDto> ocOrderDtlList;
	private List<OcOrderPaywayDto> paywayList;
	private String orderNo;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_sale_record_detail);
		// The DAOs are fetched before initData runs, because the background task queries all
		// three.
		ocOrderMainDao = DbManager.getInstance(this).getDao(OcOrderMainDto.class);
		ocOrderDtlDao = DbManager.getInstance(this).getDao(OcOrderDtlDto.class);
		paywayDao = DbManager.getInstance(this).getDao(OcOrderPaywayDto.class);
		initTitleView ();
		initView();
		// orderNo is read after initView but before initData, which uses it both as the label text
		// and as the query key.
		orderNo = getIntent().getStringExtra("ORDER_NO");
		initData();
	}

	@Override
	protected void initTitleView() {
		SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.setSearchVisible(View.GONE);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("商品明细");
		titleBarView.setLeftOnclickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	@Override
	protected void initView() {
		orderNoTv = (TextView)findViewById(R.id.orderNo);
		allAmountTv =(TextView)findViewById(R.id.allAmount);
		amountTv = (TextView)findViewById(R.id.amount);
		remainTv = (TextView)findViewById(R.id.remain);
		Button checkBtn = (Button)findViewById(R.id.checkBtn);
		// Both buttons register the activity itself as listener, and click below tells them apart
		// by view id.
		checkBtn.setOnClickListener(this);

		Button printBtn = (Button)findViewById(R.id.printSaleList);
		printBtn.setOnClickListener(this);
		ListView listView = (ListView)findViewById(R.id.listView);
		mAdapter = new ListAdapter();
		listView.setAdapter(mAdapter);
		// The print button becomes visible only when the printFlag extra equals "print"; otherwise
		// it keeps the visibility from the layout.
		if (getIntent().getStringExtra("printFlag").equals("print")) {
			printBtn.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// The two printer helpers are built here so that click can reuse them; click rebuilds
		// either one if it is still null.
		printUtil = new PrintUtil(this);
		ptkPrintUtil = new PTKPrintUtil(this);
		// With a null or empty order number no query runs, so mainDto and both lists stay null and
		// the screen keeps its layout defaults.
		if (!TextUtils.isEmpty(orderNo)) {
			orderNoTv.setText(orderNo);
			ThreadUtils.getInstance().execuse(new Task(this) {

				@Override
				public void finish() {

				}

				@Override
				public void doInBackground() {
					try {
						// Each of the three queries filters on the orderNo column; queryForFirst
						// yields null when no header row matches.
						mainDto = (OcOrderMainDto)ocOrderMainDao.queryBuilder()
								.where().eq("orderNo", orderNo).queryForFirst();
						ocOrderDtlList = ocOrderDtlDao.queryBuilder()
								.where().eq("orderNo", orderNo).query();
						System.out.println();
						paywayList = paywayDao.queryBuilder().where().eq("orderNo", orderNo).query();
						// Code 100 is sent only after all three queries succeed. doInUI handles
						// only 100, so after a SQLException (code 101) nothing is displayed, even
						// if an earlier query had already filled its field.
						transfer("db",100);
					} catch (SQLException e) {
						transfer("db",101);
						e.printStackTrace();
					}

				}

				@Override
				public void doInUI(Object t, Integer type) {
					switch(type) {
					case 100:
						if (mainDto != null) {
							// A null total falls back to zero, so the label reads "￥0" rather than
							// "￥null".
							BigDecimal zero = new BigDecimal(0);
							BigDecimal amount = mainDto.getAmount() ==null?zero:mainDto.getAmount();
							BigDecimal allAmount = mainDto.getAllAmount() ==null?zero:mainDto.getAllAmount();
							BigDecimal remain = mainDto.getRemainAmount() ==null?zero:mainDto.getRemainAmount();
							amountTv.setText("￥" +amount);
							allAmountTv.setText("￥" + allAmount) ;
							remainTv.setText("￥" + remain);
						}

						// Each part is shown independently: a missing header leaves the amount
						// labels unchanged, and a null item list leaves the adapter empty.
						if (ocOrderDtlList != null) {
							if (mAdapter != null) {
								mAdapter.setData(ocOrderDtlList);
							}
						}
						break;
					}

				}

			});

		}
	}
	@Override
	protected void click(View v) {
		switch(v.getId()) {
		case R.id.checkBtn:
			Intent i = new Intent(this,CheckMoneyInfoActivity.class);
			i.putExtra("ORDER_NO", orderNo);
			startActivity(i);
			break;
		case R.id.printSaleList:
			//按设置的打印机类型打印
			int printModelChoice = PreferenceUtils.getPrefInt(this,"printAModel", 0);
			if(printModelChoice == 0){
				if(printUtil == null){
					printUtil = new PrintUtil(this);
				}
				printUtil.onlineSaleListPrint(paywayList,ocOrderDtlList,mainDto,5);
			}else if(printModelChoice == 1){
				if(ptkPrintUtil == null){
					ptkPrintUtil = new PTKPrintUtil(this);
				}
				ptkPrintUtil.onlineSaleListPrint(paywayList,ocOrderDtlList,mainDto,5);
			}else if(printModelChoice == 2){
				// Unlike the other two helpers, the Zebra helper is created anew on every press
				// instead of being kept in a field.
				ZebraPrintUtil zebraPrintUtil = new ZebraPrintUtil(this);
				zebraPrintUtil.onlineSaleListPrint(paywayList,ocOrderDtlList,mainDto,5);
			}
			break;
		}
	}



	/**
	 * The adapter keeps its own list reference, replaced through setData. getItem and getItemId
	 * return fixed placeholders, so rows are drawn only through getView.
	 */
	class ListAdapter extends BaseAdapter {
		private List<OcOrderDtlDto> ocOrderDtlList;

		@Override
		public int getCount() {
			return ocOrderDtlList == null ? 0: ocOrderDtlList.size();
		}

		public void setData(List<OcOrderDtlDto> mList){
			this.ocOrderDtlList = mList;
			notifyDataSetChanged();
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
			if(convertView == null) {
				holder = new Holder();
				// The row view is created once and then recycled; the Holder set as its tag saves
				// repeated findViewById calls on reuse.
				convertView = getLayoutInflater().inflate(R.layout.sale_record_detail_item, null);
				holder.itemCode = (TextView)convertView.findViewById(R.id.itemCode);
				holder.settlePrice = (TextView)convertView.findViewById(R.id.ss);
				holder.salePrice = (TextView)convertView.findViewById(R.id.ys);
				holder.itemName = (TextView)convertView.findViewById(R.id.itemName);
				holder.color = (TextView)convertView.findViewById(R.id.color);
				holder.size = (TextView)convertView.findViewById(R.id.size);
				holder.qty = (TextView)convertView.findViewById(R.id.qty);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}

			OcOrderDtlDto dto = ocOrderDtlList.get(position);
			if (dto == null) {
				convertView = null;
			}else {
				holder.itemCode.setText(dto.getItemCode());
				holder.itemName.setText(dto.getItemName());
				holder.size.setText(dto.getSizeNo());
				holder.color.setText(dto.getColorName());
				holder.qty.setText("X"+dto.getQty());
				holder.settlePrice.setText("￥"+dto.getSettlePrice());
				holder.salePrice.setText("￥"+dto.getSalePrice());
				// The sale price gets a strike-through next to the settle price. OR-ing the flag
				// keeps any paint flags already set on the text view.
				holder.salePrice.setPaintFlags(holder.salePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中划线
			}
			return convertView;
		}

		class Holder {
			private TextView itemCode;
			private TextView qty;
			private TextView settlePrice;
			private TextView salePrice;
			private TextView itemName;
			private TextView color;
			private TextView size;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
