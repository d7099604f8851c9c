/*
 * Shows a searchable, paged list of locally stored inventory price records, read through ORMLite
 * with one row per item number, 20 rows per page. A search comes from the keyboard search action,
 * from text changes, from a barcode or QR scan, or from pull-to-refresh. Each new search resets
 * paging and bumps a sequence number, so results from an older background query are dropped. The
 * sync button starts five downloads, and a callback for module 19 reloads the list and refreshes
 * the last-sync label. Tapping a row opens the size screen for that item.
 */
package com.mibedor.bellepos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryPriceData;
import com.mibedor.bellepos.util.sync.SyncProMainData;
import com.mibedor.bellepos.util.sync.SyncReduceReasonData;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;
import com.mibedor.bellepos.util.sync.SyncSaleWildCardData;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.List;

public class InventoryPriceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Dao inventoryPriceDao;
	private InventoryPriceAdapter mAdapter;
	private CustomListView mListView;
	private SyncInventoryPriceData syncInvPrice;

	private SyncProMainData syncProMain;
	private SyncSaleWildCardData syncSaleWildCard;
	private SearchTitleBarView titleBarView;
	private SyncSalePayWayData syncSalePayWay;
	private SyncReduceReasonData syncReduceReason;
	/**
	 * Offset of the most recently requested page. initList resets it to 0 and load-more advances
	 * it by pageSize, so successive pages ask for rows 0, 20, 40 and so on.
	 */
	private int start = 0;
	/**
	 * Search generation counter. initList increments it and each query captures the value it
	 * started with. For example, typing "A" and then "AB" starts queries 1 and 2; if query 1
	 * finishes last, its rows are ignored.
	 */
	private int searchSeq = 0;
	/**
	 * Page length for the query, and also the row count that decides whether the load-more footer
	 * is shown.
	 */
	private int pageSize = 20;
	/**
	 * Rows gathered so far for the current search. The adapter holds this same reference, and
	 * onItemClick reads it by position.
	 */
	private List<InventoryPriceDto> invPriceList = null;
	private TextView syncTime;// 上次同步时间
	private BarcodeScanCommon barcodeScanCommon;
	private QrScanUtil qrScanUtil;

	/**
	 * Created as a field while the activity is built on the main thread, so runnables posted to it
	 * update views on that thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_price);
		// The DAO must exist before initList, because serch queries it. serch fetches it again if
		// it is still null.
		inventoryPriceDao = DbManager.getInstance(this).getDao(
				InventoryPriceDto.class);

		syncInvPrice = SyncInventoryPriceData
				.getInstance(InventoryPriceActivity.this);
		syncInvPrice.setSyncDataCallBack(syncDataCallback);

		initTitleView();
		initView();
		// An empty key loads the first page of all items without a filter.
		initList("");
	}

	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.changeSearchBackground(R.drawable.off_title_search_bg);
		titleBarView.setSearchHint(R.string.inv_title);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("");
		titleBarView.setBtnRight(getResString(R.string.sync));
		// The QR button appears only on pads, which matches initView creating QrScanUtil for pads
		// and BarcodeScanCommon otherwise.
		if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
			titleBarView.setQrBtnVisibility(View.VISIBLE);
		}

		titleBarView.setLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 删除条码按钮
		titleBarView.setDeleteBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarView.setSearchText("");
			}
		});

		// 搜索框键盘事件监听
		titleBarView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action runs a search; returning false for other actions
				// leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String searchText = titleBarView.getSearchText();
					initList(searchText);
					return true;
				}
				return false;
			}
		});

		// 搜索按钮监听
		titleBarView.setsearchTvOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarView.hideSearch();
				if (!titleBarView.getSearchText().isEmpty()) {
					titleBarView.setSearchText("");
				}
			}
		});

		titleBarView.setTextChangedListener(new CallBackInterface() {

			@Override
			public void onChange() {
				String searchText = titleBarView.getSearchText();
				initList(searchText);

			}
		});

		titleBarView.setsearchBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleBarView.showSearch();
			}
		});

		titleBarView.setRightIvOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the sync stops here and no download is started.
				if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
					showToast(getResString(R.string.netError));
					return;
				}

				// Only the inventory-price sync's loading flag is checked. While it is set, the
				// other four downloads are not started again either.
				if (syncInvPrice.isloading) {
					ToastUtil.toastL(InventoryPriceActivity.this,
							getResString(R.string.isLoading));
					syncTime.setText(getResString(R.string.isLoading));
					return;
				}
				// These helpers, apart from syncInvPrice, are created in onResume, which runs
				// before the user can tap this button.
				syncInvPrice.downloadData();
				syncSalePayWay.downloadData();
				syncProMain.downloadData();
				syncSaleWildCard.downloadData();
				syncReduceReason.downloadData();
				syncTime.setText(getResString(R.string.isLoading));
			}
		});

		titleBarView.setQrBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(InventoryPriceActivity.this,
						CaptureActivity.class);
				// The flag value is passed to CaptureActivity unchanged.
				intent.putExtra("flag", 2);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initView() {

		mListView = (CustomListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mAdapter = new InventoryPriceAdapter();
		mListView.setAdapter(mAdapter);
		syncTime= (TextView) findViewById(R.id.syncTime);

		// Scanner construction is wrapped to catch Error. If it fails, a no-device toast is shown
		// and the screen still works by typed search; both scanner fields stay null, which is why
		// each lifecycle method checks them.
		try {
			if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
				qrScanUtil = new QrScanUtil(InventoryPriceActivity.this,
						qrresultListener);
			} else {
				barcodeScanCommon = new BarcodeScanCommon(this, false,
						resultListener);
			}

		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	// 下拉刷新回调
	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 下拉刷新操作
			initList(titleBarView.getSearchText());
		}
	};

	/**
	 * Starts a fresh search: a null key becomes "", paging returns to the first page, and a new
	 * sequence number makes any query still running obsolete.
	 */
	private void initList(String key) {
		if (key == null) {
			key = "";
		}
		start = 0;
		searchSeq++;
		serch(start, pageSize, key);
	}

	// 加载更多回调
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// 加载更多操作
			start = start + pageSize;
			serch(start, pageSize, titleBarView.getSearchText());
		}
	};

	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(String result) {
			// Scanned codes longer than 14 characters are cut to their first 14 before searching;
			// a 20-character code keeps characters 0 to 13.
			if (!TextUtils.isEmpty(result) && result.length() > 14) {
				result = result.substring(0, 14);
			}
			titleBarView.setSearchText(result);
			// 通知反馈
			barcodeScanCommon.notification();
			initList(result);
		}
	};

	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
		@Override
		public void onResult(String result) {
			if (!TextUtils.isEmpty(result) && result.length() > 14) {
				result = result.substring(0, 14);
			}
			titleBarView.setSearchText(result);
			// 通知反馈
			qrScanUtil.notification();
			initList(result);
		}
	};

	/**
	 * 数据同步监听
	 */
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {

		@Override
		public void SyncResult(boolean result, int moudleId, String key,
				final String desc) {
			// Only successful results from module 19 are handled; every other module and every
			// failure is ignored. The work is posted to the handler so that the views change on
			// the main thread.
			if (result && moudleId == 19) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A key of "1" reloads the first page without a filter, dropping any
						// search text from the list.
						if (!TextUtils.isEmpty(key) && key.equals("1")) {
							initList("");
						}
						// The sync-time label changes only when the description equals the
						// sync-complete string. It then shows the stored time, unless that value
						// is empty or "unFinish".
						if (!TextUtils.isEmpty(desc)
								&& desc.equals(getResString(R.string.syncComp))) {
							String time = PreferenceUtils.getPrefString(
									getApplicationContext(),
									"SYNC_INV_PRICE_TIME", "");
							if(syncTime != null && !TextUtils.isEmpty(time) && !time.equals("unFinish")){
								syncTime.setText(String.format(getResString(R.string.syncTime), time));
							}
						}
					}
				});
			}
		}

	};

	private void serch(final int start, final int pagesize,
			final String keybord) {
		// The DAO is fetched again if it is null, because doInBackground and the adapter both use
		// it.
		if (inventoryPriceDao == null)
			inventoryPriceDao = DbManager.getInstance(this).getDao(
					InventoryPriceDto.class);
		// Captured before the task runs, so doInUI can compare it with searchSeq when the rows
		// come back.
		final int seq = searchSeq;
		ThreadUtils.getInstance().execuse(new Task(InventoryPriceActivity.this) {
			private List<InventoryPriceDto> pageList;

			@Override
			public void doInUI(Object t, Integer type) {
				// Type 100 is the success result. The database-error result, type 101, matches no
				// branch, so the list stays as it was.
				if (type == 100) {
					if (seq != searchSeq) {
						return;
					}
					// A later page (start > 0) is appended to the existing rows; the first page
					// replaces them.
					if (start > 0 && invPriceList != null) {
						invPriceList.addAll(pageList);
					} else {
						invPriceList = pageList;
					}
					// t is the boolean that doInBackground passed to transfer. It is true when a
					// full page came back.
					boolean useable = (Boolean) t;
					if (useable) {
						mListView.showFooterView();
					} else {
						mListView.hideFooterView();
					}
					if (mAdapter != null) {
						// An empty result for an empty keyword means no local data, so the label
						// asks the user to sync.
						if(invPriceList.size()<1 && TextUtils.isEmpty(keybord)){
							syncTime.setText(getResString(R.string.clickSync));
						}
						mAdapter.setData(invPriceList);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void doInBackground() {
				try {
					QueryBuilder<InventoryPriceDto, Object> builder = inventoryPriceDao
							.queryBuilder();
					// Grouping by itemNo gives one row per item, and limit/offset select the page.
					// For example, start 40 and pagesize 20 return grouped rows 41 to 60.
					builder.limit(pagesize).offset(start).groupBy("itemNo");
					if (!TextUtils.isEmpty(keybord)) {
						Where<InventoryPriceDto, Object> wh = builder.where();
						// The keyword is wrapped in % and matched as a substring of item code,
						// item name or barcode; any one match is enough.
						wh.like("itemCode", "%" + keybord + "%").or()
								.like("itemName", "%" + keybord + "%").or()
								.like("barcode", "%" + keybord + "%");
					}
					List<InventoryPriceDto> list = builder.query();
					// The page is merged into invPriceList on the UI thread.
					pageList = list;
					boolean useable = false;
					// A full page suggests more rows may follow. If exactly 20 rows exist, the
					// footer still shows and the next load returns an empty page.
					if (list != null && list.size() >= pageSize) {
						useable = true;
					}
					transfer(useable, 100);
				} catch (SQLException e) {
					transfer("db", 101);// 数据库错误
					e.printStackTrace();
				}
			}

			// Ends both the pull-to-refresh and load-more indicators, whichever of them started
			// this query.
			@Override
			public void finish() {
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
			}
		});

	}

	/**
	 * Draws rows from the list passed to setData, which is the same object as invPriceList. Pages
	 * appended to that list show up after notifyDataSetChanged.
	 */
	class InventoryPriceAdapter extends BaseAdapter {
		List<InventoryPriceDto> dataList = null;

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public void setData(List<InventoryPriceDto> dto) {
			this.dataList = dto;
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
			// Views are inflated once and reused. The Holder saved in the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.inventory_price_item, null);
				holder = new Holder();
				holder.itemCode = (TextView) convertView
						.findViewById(R.id.itemCode);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				holder.tagPrice = (TextView) convertView
						.findViewById(R.id.tagPrice);
				holder.salePrice = (TextView) convertView
						.findViewById(R.id.salePrice);
				holder.discPrice = (TextView) convertView
						.findViewById(R.id.discPrice);
				holder.proName = (TextView) convertView
						.findViewById(R.id.proName);
				holder.que = (ImageView) convertView.findViewById(R.id.que);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.invArrow);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (dataList != null && dataList.size() > position) {
				InventoryPriceDto invPriceDto = dataList.get(position);
				// Each missing price or promotion name is shown as "--"; a present price gets a ￥
				// prefix.
				String tPrice = "--";
				if (invPriceDto.getTagPrice() == null) {
					tPrice = "--";
				} else {
					tPrice = "￥" + invPriceDto.getTagPrice();
				}
				String sPrice = "--";
				if (invPriceDto.getSalePrice() == null) {
					sPrice = "--";
				} else {
					sPrice = "￥" + invPriceDto.getSalePrice();
				}
				String pro = "--";
				if (invPriceDto.getProName() == null) {
					pro = "--";
				} else {
					pro = String.valueOf(invPriceDto.getProName());
				}
				String dPrice = "--";
				// The discount-price column shows the settle price.
				if (invPriceDto.getSettlePrice() == null) {
					dPrice = "--";
				} else {
					dPrice = "￥" + invPriceDto.getSettlePrice();
				}
				holder.itemCode.setText(invPriceDto.getItemCode());
				holder.itemName.setText(invPriceDto.getItemName());
				holder.tagPrice.setText(tPrice);
				holder.salePrice.setText(sPrice);
				holder.discPrice.setText(dPrice);
				holder.proName.setText(pro);

				// A grouped row stands for every record with the same itemNo. All of those records
				// are loaded so that stock can be checked across them.
				List<InventoryPriceDto> inv = null;
				try {
					inv = inventoryPriceDao.queryBuilder().where()
							.eq("itemNo", invPriceDto.getItemNo()).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The row is marked as lacking stock unless at least one record has a positive
				// available quantity. For example, quantities null, 0 and 3 clear the marker. A
				// failed query or no records leaves it shown.
				boolean isLack = true;
				if (inv != null) {
					for (InventoryPriceDto dto : inv) {
						if (dto.getAvailableQty() != null
								&& dto.getAvailableQty().intValue() > 0) {
							isLack = false;
							break;
						}
					}
				}
				if (isLack) {
					holder.que.setVisibility(View.VISIBLE);
				} else {
					holder.que.setVisibility(View.GONE);
				}
			} else {
				return null;
			}
			return convertView;
		}

		class Holder {
			private TextView itemCode;
			private TextView itemName;
			private TextView tagPrice;
			private TextView salePrice;
			private TextView discPrice;
			private TextView proName;
			private ImageView que;
			private ImageView arrow;
		}
	}

	@Override
	protected void click(View v) {
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// position 0 is the list header
		if (invPriceList != null && position >= 1 && invPriceList.size() >= position) {
			InventoryPriceDto dto = invPriceList.get(position - 1);
			String itemNo = dto.getItemNo();
			String itemCode = dto.getItemCode();
			String itemName = dto.getItemName();
			Intent i = new Intent(InventoryPriceActivity.this,
					InventorySizeActivity.class);
			// The item number, code and name are passed to InventorySizeActivity as extras.
			i.putExtra("ITEM_NO", itemNo);
			i.putExtra("ITEM_CODE", itemCode);
			i.putExtra(("ITEM_NAME"), itemName);
			startActivity(i);
		}
	}

	@Override
	protected void onStop() {
		// Only the QR scanner is told to stop here. The barcode scanner is paused in onPause and
		// released in onDestroy.
		if (qrScanUtil != null) {
			qrScanUtil.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		if (qrScanUtil != null) {
			qrScanUtil.onResume();
		}

		// Each sync helper is created once, on the first resume, and reused on later resumes.
		if (syncProMain == null) {
			syncProMain = new SyncProMainData(InventoryPriceActivity.this);
			syncProMain.setSyncDataCallBack(syncDataCallback);
		}

		if (syncSalePayWay == null) {
			syncSalePayWay = new SyncSalePayWayData(
					InventoryPriceActivity.this);
			syncSalePayWay.setSyncDataCallBack(syncDataCallback);
		}

		if (syncSaleWildCard == null) {
			syncSaleWildCard = new SyncSaleWildCardData(
					InventoryPriceActivity.this);
			syncSaleWildCard.setSyncDataCallBack(syncDataCallback);
		}
		// This helper gets no callback, so its results never reach syncDataCallback.
		if (syncReduceReason == null) {
			syncReduceReason = new SyncReduceReasonData(
					InventoryPriceActivity.this);
		}

		// The label shows the loading text while the price sync runs. Otherwise it shows
		// "unfinished" for the "unFinish" marker, or the stored time; if nothing is stored, the
		// label is left as it was.
		if(syncInvPrice!=null&&syncInvPrice.isloading){
			syncTime.setText(getResString(R.string.isLoading));
		}else{
			String time = PreferenceUtils.getPrefString(getApplicationContext(),
					"SYNC_INV_PRICE_TIME", "");
			if (syncTime != null && !TextUtils.isEmpty(time)) {
				if(time.equals("unFinish")){
					syncTime.setText(getResString(R.string.unfinish));
				}else {
					syncTime.setText(String.format(getResString(R.string.syncTime), time));
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
	}
}
