/*
 * Lists locally stored receipt records as a paged list of 20 per page, newest createTime first,
 * optionally narrowed by an order-number substring, and opens the print screen for a tapped
 * receipt. Resume, pull-to-refresh and search call initList, which resets to page one; load-more
 * queries the page pageNo points to. Queries run on a worker thread and post their rows back
 * through handler, where queryGen discards the results of any query that a later one has replaced.
 */
package com.mibedor.bellepos.fragement.sales;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleLocalOnlinePrintActivity;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 小票查询，本地小票查询
 */
public class SaleStampLeftFragment extends BaseViewPageFragment {

	private SaleStampLeftAdapter mAdapter;
	protected CustomListView mListView;
	/**
	 * DAO for SalePrintDto records, looked up on the first query and then reused.
	 */
	private Dao salePrintDto;
	protected int total = 0, pageNo = 1;
	protected boolean isLoadMore = false;
	private Handler handler = new Handler();
	public String searchKey;
	private List<SalePrintDto> pageList;
	private List<SalePrintDto> mList;
	/**
	 * Incremented by each queryFromDB; only the newest query's posted result is applied.
	 */
	private int queryGen = 0;

	/**
	 * Set when the view is built and cleared in onDestroy only while it still refers to this
	 * fragment.
	 */
	private static SaleStampLeftFragment instance;

	@Override
	protected View setBaseView() {
		instance = this;
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sale_stamp, null);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initView() {
		mListView = (CustomListView) baseView.findViewById(R.id.listview);
		mAdapter = new SaleStampLeftAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		initList();
	}

	/**
	 * 从第一页重新加载列表
	 */
	private void initList() {
		// Resetting paging here makes the next result replace the list rather than append to it.
		isLoadMore = false;
		pageNo = 1;
		total = 0;
		queryFromDB();
	}

	/**
	 * 分页查询本地小票数据
	 */
	private void queryFromDB() {

		if (getActivity() == null) {
			return;
		}

		if (salePrintDto == null) {
			salePrintDto = DbManager.getInstance(getActivity()).getDao(SalePrintDto.class);
		}

		// These values are captured before the worker runs, so later changes to paging or the
		// search key cannot alter this query.
		final int gen = ++queryGen;
		final int queryPage = pageNo;
		final boolean replace = !isLoadMore || queryPage == 1;
		final String key = searchKey;
		ThreadUtils.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				final int limitSize = 20;
				// Example: page 2 gives offset 20, which reads the 21st to 40th newest receipts.
				int offset = (queryPage - 1) * limitSize;
				List<SalePrintDto> result = null;
				try {
					QueryBuilder<SalePrintDto, String> updateBuilder = salePrintDto.queryBuilder();
					updateBuilder.orderBy("createTime", false).offset(offset).limit(limitSize);
					// There is no shop filter here; without a key every stored receipt is paged.
					if (!TextUtils.isEmpty(key)) {
						Where<SalePrintDto, String> where = updateBuilder.where();
						where.like("orderNo", "%" + key + "%");
						result = where.query();
					} else {
						result = updateBuilder.query();
					}
				} catch (SQLException e) {
					e.printStackTrace();
					pageList = null;
				}
				final List<SalePrintDto> rows = result;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Drops rows from a query that a newer one has superseded.
						if (gen != queryGen) {
							return;
						}
						pageList = rows;
						if (mList == null) {
							mList = new ArrayList<SalePrintDto>();
						}
						// The list is cleared and handed to the adapter first, so stale rows
						// vanish even if this page is empty.
						if (replace) {
							mList.clear();
							if (mListView != null) {
								mAdapter.setData(mList);
							}
						}
						if (null != pageList && pageList.size() > 0) {
							// Exactly 20 rows advance pageNo and show the load-more footer; fewer
							// rows end paging.
							if (pageList.size() >= limitSize) {
								pageNo = queryPage + 1;
								mListView.showFooterView();
							} else {
								mListView.hideFooterView();
							}
							for (SalePrintDto dto : pageList) {
								mList.add(dto);
							}
						} else {
							mListView.hideFooterView();
						}
						mAdapter.setData(mList);
						listLoadComplete();
					}
				});

			}

		});
	}

	/**
	 * 刷新监听事件
	 */
	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			initList();
		}
	};

	/**
	 * 加载更多
	 * 
	 */
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			isLoadMore = true;
			queryFromDB();
		}
	};

	/**
	 * 数据加载完成
	 * 
	 */
	protected void listLoadComplete() {
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

			if (mAdapter != null) {
				// The click position is treated as one ahead of the adapter index. Passing the
				// object as an extra requires SalePrintDto to be Serializable or Parcelable.
				if (null != mAdapter.getItem(position - 1)) {
					SalePrintDto salePrintDto = (SalePrintDto) mAdapter.getItem(position - 1);
					Intent intent = new Intent(context, SaleLocalOnlinePrintActivity.class);
					intent.putExtra("printFlag", "print");
					intent.putExtra("salePrintDtl", salePrintDto);
					startActivity(intent);
				}
				SensorsDataAutoTrackHelper.trackListView(arg0, view, position);
			} else {
				SensorsDataAutoTrackHelper.trackListView(arg0, view, position);
			}
		}
	};

	public static SaleStampLeftFragment getInstance() {
		return instance;
	}

	public void search(String key) {
		searchKey = key;
		initList();
	}

	class SaleStampLeftAdapter extends BaseAdapter {

		private List<SalePrintDto> salePrintList;

		@Override
		public int getCount() {
			return null == salePrintList ? 0 : salePrintList.size();
		}

		public void setData(List<SalePrintDto> mList) {
			salePrintList = mList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return null == salePrintList ? null : salePrintList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = (View) getActivity().getLayoutInflater().inflate(R.layout.sale_stamp_item, null);
				holder.numText = (TextView) convertView.findViewById(R.id.numText);
				holder.stampBillNo = (TextView) convertView.findViewById(R.id.stamp_billNo);
				holder.stampDate = (TextView) convertView.findViewById(R.id.stamp_dateTv);
				holder.stampPrice = (TextView) convertView.findViewById(R.id.stamp_price);
				holder.stampQty = (TextView) convertView.findViewById(R.id.stamp_qty);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Shows a 1-based row number.
			holder.numText.setText(String.valueOf(position + 1));
			SalePrintDto dto = salePrintList.get(position);
			if (dto == null) {
				return null;
			}

			// 订单号
			holder.stampBillNo.setText(dto.getOrderNo());
			// 销售时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				String time = sdf.format(sdf.parse(dto.getPayTime()));
				holder.stampDate.setText(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 件数
			holder.stampQty.setText("" + dto.getQty());
			// 金额
			holder.stampPrice.setText("￥" + dto.getAmount());
			return convertView;
		}

		/**
		 * Caches the row's views in the view tag so recycled rows skip findViewById.
		 */
		class Holder {
			private TextView stampBillNo;// 订单号
			private TextView stampDate; // 销售日期
			private TextView stampQty;// 件数
			private TextView stampPrice;// 金额
			private TextView numText;// 序号
		}

	}
}
