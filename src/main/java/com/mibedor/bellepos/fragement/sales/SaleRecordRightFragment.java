/*
 * Shows the current shop's sales orders from the local database as a paged list of 20 rows per
 * page, highest id first, optionally narrowed by an order-number substring. Resume,
 * pull-to-refresh, search and a successful upload all call initList, which resets paging and runs
 * queryFromDB; load-more calls queryFromDB with the current pageNo. Each query runs on a worker
 * thread and posts its rows back through handler, where a generation counter drops results from
 * any query overtaken by a later one. Tapping a row opens the edit or detail screen depending on
 * the order's confirm flag, and the upload button starts a sales-order sync whose callback reloads
 * the list.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleOrderActivity;
import com.mibedor.bellepos.activity.sales.SaleRecordDetailActivity;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncSaleOrderData;
import com.mibedor.bellepos.view.CustomListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售记录
 * 
 */
public class SaleRecordRightFragment extends BaseViewPageFragment {

	protected SaleRecordAdapter mAdapter;
	protected CustomListView mListView;
	// 查询结果总条数
	protected int total = 0;

	/**
	 * Next page to load, 1-based; it only advances when a full page of 20 rows comes back.
	 */
	protected int pageNo = 1;
	/**
	 * True while a load-more is pending; it decides whether queryFromDB appends rows or replaces
	 * the list.
	 */
	protected boolean isLoadMore = false;
	private Handler handler = new Handler();
	public String searchKey;

	private SyncSaleOrderData syncSaleOrderData;
	private Dao ocOrderMainDao;
	/**
	 * Set when the view is built and cleared in onDestroy only if it still refers to this
	 * fragment, so getInstance returns the latest live instance or null.
	 */
	private static SaleRecordRightFragment instance;
	/**
	 * Rows of the most recent page only, while mList accumulates every page shown so far.
	 */
	private List<OcOrderMainDto> pageList;
	private List<OcOrderMainDto> mList;
	/**
	 * Each queryFromDB increments this; a posted result is applied only if its captured value
	 * still matches, so an older query that finishes late cannot overwrite newer rows.
	 */
	private int queryGen = 0;

	// 上拉加载
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Switches to append mode before querying; pageNo already points past the last full
			// page.
			isLoadMore = true;
			queryFromDB();
		}
	};

	@Override
	protected View setBaseView() {
		instance = this;
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sale_record_left, null);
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
	public void onResume() {
		super.onResume();
		// Reloads from page one on every resume, so orders changed on other screens show up on
		// return.
		initList();
	}

	public void search(String key) {
		searchKey = key;
		initList();
	}

	@Override
	protected void initView() {
		mListView = (CustomListView) baseView.findViewById(R.id.listview);
		mAdapter = new SaleRecordAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
		View checkView = (View) baseView.findViewById(R.id.checkView);
		Button uploadBtn = (Button) baseView.findViewById(R.id.uploadBtn);
		checkView.setVisibility(View.GONE);
		uploadBtn.setVisibility(View.VISIBLE);
		uploadBtn.setOnClickListener(this);

	}

	/**
	 * Resetting these before the query makes replace true, so the result clears the old rows
	 * instead of appending to them.
	 */
	protected void initList() {
		isLoadMore = false;
		pageNo = 1;
		total = 0;
		queryFromDB();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.uploadBtn:
			// Without a network connection the click does nothing.
			if (NetUtil.isNetworkConnected(context)) {
				// The sync helper is fetched and given this fragment's callback on the first click
				// only; later clicks reuse it.
				if (syncSaleOrderData == null) {
					syncSaleOrderData = SyncSaleOrderData.getInstance(getActivity());
					syncSaleOrderData.setSyncDataCallBack(syncDataCallback);
				}
				// Refuses to start a second upload while one is still running.
				if (syncSaleOrderData.isLoading) {
					ToastUtil.toastL(getActivity(), "已在上传中");
					return;
				}
				startProgressDialog();
				syncSaleOrderData.upLoadData(null);
			}
			break;

		default:
			break;
		}

	}

	private SyncDataCallback syncDataCallback = new SyncDataCallback() {

		@Override
		public void SyncResult(boolean result, int httype, String otherString, String desc) {

			super.SyncResult(result, httype, otherString, desc);

			// Only type 20, the sales order upload, is handled: success reloads the list from page
			// one, while failure closes the progress dialog and names the failed item when one is
			// given.
			switch (httype) {
			// 销售单上传
			case 20:
				if (result) {

					initList();
				} else {
					dismissProgressDialog();
					if (!TextUtils.isEmpty(otherString)) {
						ToastUtil.toastL(getActivity(), otherString + "上传失败");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 刷新监听事件
	 */
	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			initList();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (mAdapter != null) {
				// The click position is treated as one ahead of the adapter index, so position 1
				// reads item 0.
				if (null != mAdapter.getItem(position - 1)) {
					OcOrderMainDto ocOrderMaindto = (OcOrderMainDto) mAdapter.getItem(position - 1);
					String orderNo = ocOrderMaindto.getOrderNo();
					Intent intent;
					// Unconfirmed orders open the order screen for editing, cancelled orders open
					// nothing, and any other flag opens the detail screen with an empty printFlag.
					if (ocOrderMaindto.getConfirmFlag() == OcOrderMainDto.CONFIRM_NOT.intValue()) { // 未确认订单可修改
						intent = new Intent(getActivity(), SaleOrderActivity.class);
						intent.putExtra("ORDER_NO", orderNo);
						startActivity(intent);
					} else {
						if (ocOrderMaindto.getConfirmFlag() == OcOrderMainDto.CONFIRM_CANCEL.intValue()) {
							// The analytics call is repeated on every exit path, including this
							// early return.
							SensorsDataAutoTrackHelper.trackListView(parent, view, position);
							return;
						}
						intent = new Intent(getActivity(), SaleRecordDetailActivity.class);
						intent.putExtra("printFlag", "");
						intent.putExtra("ORDER_NO", orderNo);
						startActivity(intent);
					}

				}
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			} else {
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		}
	};

	public static SaleRecordRightFragment getInstance() {
		return instance;
	}

	/**
	 * 数据加载完成
	 * 
	 */
	protected void listLoadComplete() {
		mListView.onRefreshComplete();
		mListView.onLoadMoreComplete();
	}

	// 分页查询当前店铺的销售订单

	protected void queryFromDB() {

		// Skips the query when detached, since both the DAO lookup and the shop preference need
		// the activity.
		if (getActivity() == null) {
			return;
		}

		if (ocOrderMainDao == null) {
			ocOrderMainDao = DbManager.getInstance(getActivity()).getDao(OcOrderMainDto.class);
		}

		// These values are captured now because the worker reads them later, after pageNo,
		// isLoadMore or searchKey may have changed; replace is true for any non-append load and
		// for an append that starts at page 1.
		final int gen = ++queryGen;
		final int queryPage = pageNo;
		final boolean replace = !isLoadMore || queryPage == 1;
		final String key = searchKey;
		ThreadUtils.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				final int limitSize = 20;
				// Example: page 3 gives offset 40, which reads rows 41 to 60 in descending id
				// order.
				int offset = (queryPage - 1) * limitSize;
				List<OcOrderMainDto> result = null;
				try {
					QueryBuilder<OcOrderMainDto, String> queryBuilder = ocOrderMainDao.queryBuilder();
					queryBuilder.orderBy("id", false).offset(offset).limit(limitSize);
					Where<OcOrderMainDto, String> where = queryBuilder.where();
					where.eq("shopNo", PreferenceUtils.getPrefString(getActivity(), "shopNo", ""));
					// A non-empty key adds a substring match on orderNo, combined with the shop
					// filter by AND.
					if (!TextUtils.isEmpty(key)) {
						where.and().like("orderNo", "%" + key + "%");
					}
					result = where.query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				final List<OcOrderMainDto> rows = result;

				handler.post(new Runnable() {

					@Override
					public void run() {
						// A later queryFromDB has started since this one, so these rows are
						// discarded.
						if (gen != queryGen) {
							return;
						}
						pageList = rows;
						if (mList == null) {
							mList = new ArrayList<OcOrderMainDto>();
						}
						// The adapter gets the emptied list at once, so old rows disappear even
						// when the new page is empty.
						if (replace) {
							mList.clear();
							if (mListView != null) {
								mAdapter.setData(mList);
							}
						}
						if (null != pageList && pageList.size() > 0) {
							// A full page suggests more rows may follow, so pageNo moves past it
							// and the load-more footer shows. Example: 20 rows from page 1 set
							// pageNo to 2, while 7 rows leave it at 1 and hide the footer.
							if (pageList.size() >= limitSize) {
								pageNo = queryPage + 1;
								mListView.showFooterView();
							} else {
								mListView.hideFooterView();
							}
							for (OcOrderMainDto dto : pageList) {
								mList.add(dto);
							}
						} else {
							mListView.hideFooterView();
						}
						mAdapter.setData(mList);
						// Ends both the refresh and load-more indicators, whichever of the two
						// started this query.
						listLoadComplete();
					}
				});

			}

		});
	}

	// 销售记录适配器
	class SaleRecordAdapter extends BaseAdapter {

		private List<OcOrderMainDto> ocOrderList;

		@Override
		public int getCount() {
			return null == ocOrderList ? 0 : ocOrderList.size();
		}

		/**
		 * Keeps the caller's list object itself, so later additions to mList appear after the next
		 * notify.
		 */
		public void setData(List<OcOrderMainDto> mList) {
			ocOrderList = mList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {

			return null == ocOrderList ? null : ocOrderList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = (View) getActivity().getLayoutInflater().inflate(R.layout.sale_record_item, null);
				holder.orderNo = (TextView) convertView.findViewById(R.id.orderNo);
				holder.date = (TextView) convertView.findViewById(R.id.dateTv);
				holder.qty = (TextView) convertView.findViewById(R.id.qty);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.saleType = (TextView) convertView.findViewById(R.id.type);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.numText = (TextView) convertView.findViewById(R.id.numText);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 隐藏选择框，显示序号
			holder.checkBox.setVisibility(View.GONE);
			holder.numText.setVisibility(View.VISIBLE);
			// Row numbers are 1-based: position 0 shows 1.
			holder.numText.setText(String.valueOf(position + 1));

			OcOrderMainDto dto = ocOrderList.get(position);
			if (dto == null) {
				return null;
			}

			// 订单号
			holder.orderNo.setText(dto.getOrderNo());
			// 订单创建日期
			String time = dto.getCreateTime();
			// Keeps only the first ten characters of a longer creation time.
			if (!TextUtils.isEmpty(time) && time.length() > 10) {
				time = time.substring(0, 10);
			}
			holder.date.setText(time);
			// 件数
			holder.qty.setText(dto.getQty() + "件");
			// 金额
			holder.price.setText("￥" + dto.getAllAmount());
			// 订单类型
			holder.saleType.setText("正常销售");

			int status = dto.getConfirmFlag();
			if (status == OcOrderMainDto.CONFIRM_NOT.intValue()) {
				holder.status.setText("未完成");
				holder.status.setBackground(getResources().getDrawable(R.drawable.takedelivery_goods_sum));
			} else if (status == OcOrderMainDto.CONFIRM_YES.intValue()) {
				holder.status.setText("未上传");
				holder.status.setBackground(getResources().getDrawable(R.drawable.takedelivery_goods_sum));
			} else if (status == OcOrderMainDto.CONFIRM_YES_UPLOAD.intValue()) {
				holder.status.setText("已上传");
				holder.status.setBackground(getResources().getDrawable(R.color.saleGrayL));
			} else if (status == OcOrderMainDto.CONFIRM_CANCEL.intValue()) {
				holder.status.setText("已作废");
				holder.status.setBackground(getResources().getDrawable(R.color.saleGrayL));
			}
			return convertView;
		}

		/**
		 * Caches the row's views in the view tag so recycled rows skip findViewById.
		 */
		class Holder {
			private TextView orderNo;// 订单号
			private TextView date; // 下单日期
			private TextView qty;// 件数
			private TextView price;// 金额
			private TextView saleType;// 销售类型
			private TextView status;// 销售状态
			private TextView numText;// 序号
			private CheckBox checkBox;// 选择框
		}

	}

}
