/*
 * Loads notices from the server for a date range, the current shop and the organ type, twenty per
 * page, into a pull-to-refresh list. The date fields start at one week back and today. The search
 * button, pull-to-refresh and search() restart at page 1, while load-more raises pageNo first.
 * load() checks the dates, reads the search key from the hosting NotifyOrderListActivity, and
 * sends the request through either the loopj client or HttpEngine, chosen by the "isHttpsss"
 * preference. Both reply paths end in handelLoadSuccess, which parses data.result into NotifyBeans
 * (replacing the list on page 1 and appending otherwise), or in handleLoadFail, which steps pageNo
 * back. Tapping a row opens NotifyAlearyActivity with that bean.
 */
package com.mibedor.bellepos.fragement.notify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyAlearyActivity;
import com.mibedor.bellepos.activity.notify.NotifyOrderListActivity;
import com.mibedor.bellepos.adapter.notify.NotifyNoCheckAdapter;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要向服务器请求数据
 */
@SuppressLint("ValidFragment")
public class NotifyOnlineFragment extends BaseViewPageFragment {

	private static final String TAG = "NotifyOnlineFragment";
	
	/**
	 * Handle read through getInstance(); onCreateView and setBaseView set it, and onDestroy clears
	 * it.
	 */
	private static volatile NotifyOnlineFragment instance = null;
	
	public static NotifyOnlineFragment getInstance(){
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pager may destroy this page and add it again with its kept view, so the handle is
		// set again here.
		instance = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the handle only while it still points at this object, so destroying an older
		// fragment leaves a newer one's handle in place.
		if (instance == this) {
			instance = null;
		}
	}
	
	private TextView datefrom, dateto;
	private CustomListView listView;

	NotifyNoCheckAdapter notifyCheckAdapter;
	private int pageNo = 1;
	private Button serch_btn;
	private NotifyBean notifyBean;
	/**
	 * List handed to the adapter in initView; handelLoadSuccess adds parsed rows through the
	 * adapter's getAllList().
	 */
	private List<NotifyBean> notifyBeans =new ArrayList<NotifyBean>();
	/**
	 * Read once in setBaseView from preferences: shopNo defaults to null and organTypeNo to empty.
	 * If either is empty, the request is not sent and a toast is shown instead.
	 */
	private String shopNoFrom, organTypeNo;
	/**
	 * Overwritten from the activity's getSearchKey() on each load; the argument of search() is not
	 * used.
	 */
	public  String searchKey;

	@Override
	protected View setBaseView() {
		instance = this;
		shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);
		organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
		return LayoutInflater.from(context).inflate(R.layout.fragment_list_date, null);
	}

	@Override
	protected void initData() {
	}

	
	private void loadData(){
		// Clears the shown rows first so stale rows do not stay on screen while the request runs.
		notifyCheckAdapter.clearAllList();
		pageNo = 1;
		load();
	}
	
	@Override
	protected void initView() {
		listView = (CustomListView) baseView.findViewById(R.id.lv);
		datefrom = (TextView) baseView.findViewById(R.id.datefromTv);
		dateto = (TextView) baseView.findViewById(R.id.datetoTv);
		// Default range runs from DateUtil.getPreviousWeek() to the current time and is sent until
		// the user picks other dates.
		datefrom.setText(DateUtil.getPreviousWeek());
		dateto.setText(DateUtil.getCurrenttime());
		serch_btn = (Button) baseView.findViewById(R.id.serchBtn);
		datefrom.setOnClickListener(this);
		dateto.setOnClickListener(this);
		serch_btn.setOnClickListener(this);
		notifyCheckAdapter = new NotifyNoCheckAdapter(context, notifyBeans,false);
		listView.setAdapter(notifyCheckAdapter);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadListener(onLoadMoreListener);
		listView.setOnItemClickListener(onItemClickListener);
	}

	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loadData();
		}
	};

	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Advances before requesting; if the request fails or there is no network, pageNo is
			// stepped back so the next load-more retries this page.
			pageNo = pageNo + 1;
			Logger.i(TAG, "----加载更多----");
			load();
		}
	};

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		if (view == serch_btn) {
			// Either branch ends in loadData(), which clears the adapter and resets to page 1.
			if (!ListUtils.isEmpty(notifyCheckAdapter.getAllList())) {
				notifyCheckAdapter.clearAllList();
				loadData();
			} else {
				loadData();
			}
		} else if (view == datefrom) {
			// The start date uses the previous-week picker and the end date the plain one; each
			// writes into its TextView, which load() reads back.
			DatePickUtil.showPreviousWeekDateDialog(context, datefrom).show();
		} else if (view == dateto) {
			DatePickUtil.showDateDialog(context, dateto).show();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	
	public void search(String searchKey) {
		// The key comes from the hosting activity, which must be a NotifyOrderListActivity or the
		// cast throws.
		this.searchKey = ((NotifyOrderListActivity) getActivity()).getSearchKey();
		notifyCheckAdapter.clearAllList();
		pageNo = 1;
		load();
	}
	
	private void load(){
		String dateFrom = datefrom.getText().toString().trim();
		String dateTo = dateto.getText().toString().trim();
		// If checkDate rejects the range, only a hint toast appears and no request is sent.
		if(DatePickUtil.checkDate(dateFrom, dateTo)){
			this.searchKey = ((NotifyOrderListActivity) getActivity()).getSearchKey();
			// The preference key is used exactly as spelled; the default, false, takes the loopj
			// path.
			boolean isHttpss = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
			if(isHttpss){
				loadHttps();
			}else{
				loadHttp();
			}
		}else{
			ToastUtil.toastL(getActivity(),getString(R.string.datePickHint));
		}
	}

	/**
	 * 通知单列表请求回调（http的方式加载）
	 */
	private AsyncHttpUtil.JsonHttpHandler onLinenotifyListJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void fail(Throwable throwable) {
			handleLoadFail(throwable.getMessage());
		}

		@Override
		public void success(JSONObject object) {
			handelLoadSuccess(object);
		}

		// Replies whose top level is an array are ignored; only object bodies reach
		// handelLoadSuccess.
		@Override
		public void success(JSONArray array) {
		}

		@Override
		public void start() {

		}

		@Override
		public void finish() {
		}
	};
	
	/**
	 * 通知单列表请求回调（https的方式加载）
	 */
	private HttpListener<JSONObject> onLinenotifyListListener = new HttpListener<JSONObject>() {
		@Override
		public void fail(String reason) {
			handleLoadFail(reason);
		}

		@Override
		public void success(JSONObject response) {
			handelLoadSuccess(response);
		}

	};

	void loadHttp() {
		if (NetUtil.isNetworkConnected(context)) {
			RequestParams params = new RequestParams();
			// pageNo is one-based, and pageSize 20 matches the footer test in handelLoadSuccess.
			params.put("pageNo", pageNo);
			params.put("pageSize", 20);
			params.put("searchKey", searchKey);
			// Checked after the params are built; if the shop number is empty, the method returns
			// with a toast and a log line and sends nothing.
			if(TextUtils.isEmpty(shopNoFrom)){
				ToastUtil.toasts(context, R.string.shopNoisNull);
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
				return;
			}
			params.put("shopNoFrom", shopNoFrom);
			params.put("createTimeStart", datefrom.getText().toString().trim());
			params.put("createTimeEnd", dateto.getText().toString().trim());
			if(TextUtils.isEmpty(organTypeNo)){
				ToastUtil.toasts(context, R.string.organTypeNoIsNull);
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
				return;
			}
			params.put("organTypeNo", organTypeNo);
			// The relative path is resolved by UrlConstants.getUrl, and the reply comes back in
			// onLinenotifyListJsonHttpHandler.
			AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/notice/list"), params,
					onLinenotifyListJsonHttpHandler);
		} else {
			// The no-network toast appears only while the fragment is visible, but the page is
			// stepped back and both indicators are always stopped.
			if(isVisible()){
				ToastUtil.toastL(getActivity(),getString(R.string.noNetwork));
			}
			// Undoes the load-more increment so the same page is asked for again; page 1 is never
			// lowered.
			if (pageNo > 1) {
				pageNo = pageNo - 1;
			}
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
	}
	
	void loadHttps(){
		if (NetUtil.isNetworkConnected(context)) {
			// Same parameters as loadHttp, in a raw map for HttpEngine.notifyList.
			HashMap params = new HashMap();
			params.put("pageNo", pageNo);
			params.put("pageSize", 20);
			params.put("searchKey", searchKey);
			if(TextUtils.isEmpty(shopNoFrom)){
				ToastUtil.toasts(context, R.string.shopNoisNull);
				Logger.e(TAG, context.getString(R.string.shopNoisNull));
				return;
			}
			params.put("shopNoFrom", shopNoFrom);
			params.put("createTimeStart", datefrom.getText().toString().trim());
			params.put("createTimeEnd", dateto.getText().toString().trim());
			if(TextUtils.isEmpty(organTypeNo)){
				ToastUtil.toasts(context, R.string.organTypeNoIsNull);
				Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
				return;
			}
			params.put("organTypeNo", organTypeNo);
			// The reply goes to onLinenotifyListListener, which calls the same success and failure
			// handlers as the loopj path.
			HttpEngine.getInstance(context).notifyList(params, onLinenotifyListListener);
		} else {
			if(isVisible()){
				ToastUtil.toastL(getActivity(),getString(R.string.noNetwork));
			}
			if (pageNo > 1) {
				pageNo = pageNo - 1;
			}
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
	}
	
	void handelLoadSuccess(JSONObject object){
		try {
			// If data or result is missing, the array is null and the rows are left alone, but the
			// list is still redrawn and both indicators stop.
			JSONObject data = object.optJSONObject("data");
			JSONArray array = data == null ? null : data.optJSONArray("result");
			if (array != null) {
				// Page 1 replaces the rows; later pages append.
				if (pageNo == 1) {
					if (notifyCheckAdapter != null)
						notifyCheckAdapter.clearAllList();
				}
				for (int i = 0; i < array.length(); i++) {
					// Each element is turned back into a string and parsed by Gson into a
					// NotifyBean; the field notifyBean ends up holding the last row parsed.
					notifyBean = GsonImpl.get().toObject(array.get(i).toString(), NotifyBean.class);
					notifyCheckAdapter.getAllList().add(notifyBean);
				}

				// 控制尾部
				if (array.length() <= 0) {
					listView.hideFooterView();
				} else {
					if (array.length() >= 20) {
						listView.showFooterView();
					} else {
						listView.hideFooterView();
					}
				}
			}
			notifyCheckAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	void handleLoadFail(String reason){
		Logger.i(TAG, "error", reason);
		// Steps back the page that load-more raised: a failed page 3 leaves pageNo at 2, so the
		// next load-more asks for page 3 again.
		if (pageNo > 1) {
			pageNo = pageNo - 1;
		}
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		// The reason is shown to the user as received, whether it is the throwable's message or
		// the HttpEngine reason.
		showToast(reason);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), NotifyAlearyActivity.class);
			// The adapter index is the list position minus one, as in the finished list.
			intent.putExtra("notify_list", notifyCheckAdapter.getItem(position - 1));
			startActivity(intent);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

}
