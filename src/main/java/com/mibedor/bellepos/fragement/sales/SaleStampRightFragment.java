/*
 * Shows the current shop's confirmed orders as a pull-to-refresh list that loads 20 rows per page,
 * newest id first, optionally narrowed to order numbers containing a search key. initList resets
 * paging and calls queryFromDB, which runs the ORMLite query on a ThreadUtils worker and posts the
 * rows back through a Handler. Each query takes a generation number, so only the latest reply is
 * applied. The load-more listener reuses the advanced pageNo and appends, while resume, refresh
 * and search replace the list; tapping a row opens SaleRecordDetailActivity for its order number.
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
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleRecordDetailActivity;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SaleStampRightFragment extends BaseViewPageFragment {

	private Dao ocOrderMainDao;
	/**
	 * Static handle to the fragment whose view was built most recently; set in setBaseView and
	 * cleared in onDestroy only while it still points at this fragment, so destroying an old
	 * fragment does not wipe a newer one's handle.
	 */
	private static SaleStampRightFragment instance;
	/**
	 * Read once when queryFromDB starts; a null or empty key drops the orderNo filter.
	 */
	public String searchKey;
	/**
	 * Rows shown so far across all loaded pages; created on the first reply and handed to the
	 * adapter by reference, so appending to it and calling setData refreshes the view.
	 */
	private List<OcOrderMainDto> mList;
	private SaleStampAdapter mAdapter;
	protected CustomListView mListView;
	protected int total = 0;
	/**
	 * Next page to request, 1-based; advanced only after a reply that returned a full page of 20.
	 */
	protected int pageNo = 1;
	protected boolean isLoadMore = false;
	/**
	 * Built with the fragment, so replies posted from the worker run on the thread that created it
	 * rather than on the worker.
	 */
	private Handler handler = new Handler();
	private List<OcOrderMainDto> pageList;
	/**
	 * Incremented by every queryFromDB call; a reply whose captured value no longer matches was
	 * overtaken by a newer query and is dropped.
	 */
	private int queryGen = 0;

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
		mAdapter = new SaleStampAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-queries from page 1 every time the page becomes visible again.
		initList();
	}

	/**
	 * 初始化数据并查询数据库
	 */
	private void initList() {
		// These resets must come before queryFromDB, which reads pageNo and isLoadMore when it
		// starts.
		isLoadMore = false;
		pageNo = 1;
		total = 0;
		queryFromDB();
	}

	/**
	 * 从数据库中取数据
	 */
	private void queryFromDB() {
		if (getActivity() != null) {
			if (ocOrderMainDao == null) {
				ocOrderMainDao = DbManager.getInstance(getActivity()).getDao(OcOrderMainDto.class);
			}
			// Shared fields are copied on the calling thread, so later changes to pageNo,
			// isLoadMore or searchKey cannot alter this query. replace is true for a refresh, or
			// when a load-more asks for page 1.
			final int gen = ++queryGen;
			final int queryPage = pageNo;
			final boolean replace = !isLoadMore || queryPage == 1;
			final String key = searchKey;
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					// Page 3 gives offset 40, so rows 41 to 60 of the id-descending order are
					// read.
					int offset = (queryPage - 1) * 20;
					List<OcOrderMainDto> result = null;
					try {
						QueryBuilder<OcOrderMainDto, String> queryBuilder = ocOrderMainDao.queryBuilder();
						queryBuilder.orderBy("id", false).offset(offset).limit(20);
                        Where<OcOrderMainDto, String> where = queryBuilder.where();
                        where.eq("shopNo", PreferenceUtils.getPrefString(getActivity(),
                                "shopNo", "")).and().eq("confirmFlag", OcOrderMainDto.CONFIRM_YES);
						// The key is matched as a substring: key 12 matches an order number such
						// as A1234.
						if(!TextUtils.isEmpty(key)){
							where.and().like("orderNo", "%"+key+"%");
						}
						result = where.query();
					} catch (SQLException e) {
						e.printStackTrace();
						pageList = null;
					}
					// Left null when the query threw; the reply then handles it like an empty page
					// and hides the footer.
					final List<OcOrderMainDto> rows = result;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (gen != queryGen) {
								return;
							}
							pageList = rows;
							if (mList == null) {
								mList = new ArrayList<OcOrderMainDto>();
							}
							// Clearing before appending makes a refresh or search show only the
							// new first page, while a load-more reply keeps the earlier rows.
							if (replace) {
								mList.clear();
								if (mListView != null) {
									mAdapter.setData(mList);
								}
							}
							if (pageList == null || pageList.size() <= 0) {
								mListView.hideFooterView();
							} else {
								// A full page of 20 means more rows may exist, so the footer is
								// shown and the next load-more asks for queryPage + 1; a shorter
								// page ends paging by hiding it.
								if (pageList.size() >= 20) {
									pageNo = queryPage + 1;
									mListView.showFooterView();
								} else {
									mListView.hideFooterView();
								}
								for (OcOrderMainDto ocOrderMainDto : pageList) {
									mList.add(ocOrderMainDto);
								}
							}
							mAdapter.setData(mList);
							listLoadComplete();
						}
					});
				}
			});
		}
	}

	protected void listLoadComplete() {
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
	}

	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			initList();
		}
	};

	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			isLoadMore = true;
			queryFromDB();
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list position is shifted down by one before indexing the adapter, so position 1
			// opens the first order.
			if (mAdapter != null && mAdapter.getItem(position - 1) != null) {
				OcOrderMainDto ocOrderMainDto = (OcOrderMainDto) mAdapter.getItem(position - 1);
				String orderNo = ocOrderMainDto.getOrderNo();
				Intent intent = new Intent(getActivity(), SaleRecordDetailActivity.class);
                intent.putExtra("printFlag", "print");
				intent.putExtra("ORDER_NO", orderNo);
				startActivity(intent);
			}
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	public static SaleStampRightFragment getInstance() {
		return instance;
	}

	/**
	 * Stores the key and restarts from page 1, replacing the current rows.
	 */
	public void search(String keyWords) {
		searchKey = keyWords;
		initList();
	}

	class SaleStampAdapter extends BaseAdapter {

		private List<OcOrderMainDto> ocOrderList;

		@Override
		public int getCount() {
			return ocOrderList==null?0:ocOrderList.size();
		}
		public void setData(List<OcOrderMainDto> list){
			this.ocOrderList = list;
			this.notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {
			return ocOrderList==null?null:ocOrderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView==null){
				holder = new Holder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.sale_stamp_item, null);
				holder.numText = (TextView) convertView.findViewById(R.id.numText);
				holder.stampBillNo = (TextView) convertView.findViewById(R.id.stamp_billNo);
				holder.stampDate = (TextView) convertView.findViewById(R.id.stamp_dateTv);
				holder.stampPrice = (TextView) convertView.findViewById(R.id.stamp_price);
				holder.stampQty = (TextView) convertView.findViewById(R.id.stamp_qty);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			// Row numbers are 1-based positions in the combined list, so they keep counting across
			// loaded pages.
			holder.numText.setText("" + (position + 1));
			OcOrderMainDto ocOrderMainDto = ocOrderList.get(position);
			if(ocOrderMainDto==null){
				return null;
			}
			holder.stampBillNo.setText(ocOrderMainDto.getOrderNo());
			String createTime = ocOrderMainDto.getCreateTime();
			// Keeps only the first 10 characters of the creation time; values of 10 characters or
			// fewer, or empty ones, are shown unchanged.
			if (!TextUtils.isEmpty(createTime) && createTime.length() > 10) {
				createTime = createTime.substring(0, 10);
			}
			holder.stampDate.setText(createTime);
			// The quantity gets a fixed one-character suffix and the amount a fixed one-character
			// prefix.
			holder.stampQty.setText(ocOrderMainDto.getQty() + "\u4ef6");
			holder.stampPrice.setText("\uffe5" + ocOrderMainDto.getAllAmount());
			return convertView;
		}
		
		class Holder{
			private TextView numText;
			private TextView stampBillNo;
			private TextView stampDate;
			private TextView stampPrice;
			private TextView stampQty;
		}
	}
}
