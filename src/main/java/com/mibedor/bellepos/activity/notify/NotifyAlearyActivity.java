/*
 * Shows the detail rows of one transfer notice bill. The bill header arrives as an intent extra,
 * and the rows are fetched from the server, sorted by store number and listed under a total
 * quantity line. onCreate builds the title bar and views before initDate starts the request, since
 * initDate writes into the text views and the adapter that initView creates. A stored preference
 * picks whether the request goes through AsyncHttpUtil or HttpEngine. Both callback objects feed
 * the same handleNotifyDetailSuccess, which parses the JSON and refreshes the list.
 */
package com.mibedor.bellepos.activity.notify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.notify.NotifyAlearyAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异动通知单-在途查询详情
 */
public class NotifyAlearyActivity extends BaseActivity{
	
	public ListView listview;
	/**
	 * Created with an empty list in initView; handleNotifyDetailSuccess replaces its rows once a
	 * response arrives.
	 */
	private NotifyAlearyAdapter adapter;
	/**
	 * addressTextview carries the total quantity line rather than an address.
	 */
	private TextView billNotextview,dateTextview,goodsstateTextview,addressTextview,goodssumTextview;
	private TitleBarView titleBar ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_online);
		initTitleView();
		initView();
		initDate();
	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar) ;
		titleBar.setTitleText(getString(R.string.onlineQueryDetail));
		titleBar.setCommonTitle(View.VISIBLE,View.VISIBLE,View.VISIBLE);
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setBtnLeftOnclickListener(onBtnLeftClickListener);
		
	}
	
	/**
	 * Reads the bill header from the "notify_list" extra and fills in the bill number and date. It
	 * then loads the detail rows over HTTP or HTTPS. The progress dialog opened here is closed by
	 * the network callbacks, or right away when there is no network or no organTypeNo.
	 */
	private void initDate() {
		startProgressDialog();
		String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
		NotifyBean billTransferNtHeader = (NotifyBean) getIntent().getExtras().get("notify_list");
		billNotextview.setText(getString(R.string.billNo2)+billTransferNtHeader.getBillNo());
		dateTextview.setText(DateUtil.toDatebyDay(billTransferNtHeader.getNoticeDate()));
		if(NetUtil.isNetworkAvailable(getApplicationContext())){	
			boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
			if(isHttps){
				notifyDetailHttps(organTypeNo,billTransferNtHeader);
			}else{
				notifyDetailHttp(organTypeNo,billTransferNtHeader);
			}
		}else{
			showToast(getString(R.string.noNetwork));
			dismissProgressDialog();
		}
	}
		
		/**
		 * Plain HTTP path: builds query parameters from the bill number, the stored shopNo and
		 * organTypeNo, then issues a GET whose results go to detailJsonHttpHandler. When
		 * organTypeNo is empty no request is sent, so the progress dialog opened in initDate has
		 * to be dismissed here.
		 */
		void notifyDetailHttp(String organTypeNo, NotifyBean billTransferNtNo) {
			RequestParams params = new RequestParams();			
			params.put("billNo", billTransferNtNo.getBillNo());
			params.add("shopNoFrom", PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", ""));
			if(TextUtils.isEmpty(organTypeNo)){
				ToastUtil.toasts(this, R.string.organTypeNoIsNull);
				Logger.e(TAG,getString(R.string.organTypeNoIsNull));
				dismissProgressDialog();
			}else{
				params.put("organTypeNo", organTypeNo);
				AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/notice/detail/list"), params, detailJsonHttpHandler);
			}
		}
		
		/**
		 * HTTPS path with the same parameters as notifyDetailHttp, put in a map and passed to
		 * HttpEngine.notifyDetail, with results delivered to detailJsonListener; an empty
		 * organTypeNo again skips the request and closes the dialog.
		 */
		void notifyDetailHttps(String organTypeNo, NotifyBean billTransferNtNo) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("billNo", billTransferNtNo.getBillNo());
			params.put("shopNoFrom", PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", ""));
			if(TextUtils.isEmpty(organTypeNo)){
				ToastUtil.toasts(this, R.string.organTypeNoIsNull);
				Logger.e(TAG,getString(R.string.organTypeNoIsNull));
				dismissProgressDialog();
			}else{
				params.put("organTypeNo", organTypeNo);
				HttpEngine.getInstance(NotifyAlearyActivity.this).notifyDetail(
					params, detailJsonListener);
			}
		}
		
		/**
		 * Parses the response into a ResultVo holding a list of detail rows. If the result or its
		 * data is null, only a toast is shown and the list keeps whatever rows it had.
		 */
		void handleNotifyDetailSuccess(JSONObject response) {
			Logger.i(TAG, "response", response.toString());
			ResultVo<List<BillTransferNtDtlDto>> resultVo = new ResultVo<List<BillTransferNtDtlDto>>();
			Gson gson = new Gson();
			resultVo = gson.fromJson(response.toString(),
					new TypeToken<ResultVo<List<BillTransferNtDtlDto>>>() {
					}.getType());
			
			if(resultVo != null && resultVo.getData()!=null) {
				List<BillTransferNtDtlDto> bDtlDtos=resultVo.getData();
				//排序
				Collections.sort(bDtlDtos, new Comparator<BillTransferNtDtlDto>(){
		            public int compare(BillTransferNtDtlDto first, BillTransferNtDtlDto second) {
		                return first.getStoreNo().compareTo(second.getStoreNo());
		            }
		        });
						
				// Adds up each row's quantity; for example, rows with 2, 3 and 5 pieces give 10,
				// shown between the NotifySum and piece strings.
				Integer iqty = 0;
				for(int i=0;i<bDtlDtos.size();i++) {
					iqty += bDtlDtos.get(i).getQty().intValue();
				}
				addressTextview.setText(getString(R.string.NotifySum)+iqty+getString(R.string.piece));
				adapter.updateListView(bDtlDtos);
			}else{
				ToastUtil.toasts(getApplicationContext(),getString(R.string.NoDetailData));
			}
		}
	


	/**
	 * Back button closes the screen; it is wired through setBtnLeftOnclickListener, so the empty
	 * click override plays no part.
	 */
	View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Callbacks for the HTTP path. finish dismisses the progress dialog, so neither success nor
	 * fail does it themselves.
	 */
	AsyncHttpUtil.JsonHttpHandler detailJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
		
		@Override
		public void success(JSONArray response) {
			Logger.i(TAG, "response", response.toString());
		}

		@Override
		public void success(JSONObject response) {
			handleNotifyDetailSuccess(response);
			
		}

		@Override
		public void start() {

		}

		@Override
		public void finish() {
			dismissProgressDialog();

		}

		@Override
		public void fail(Throwable error) {
			showToast(error.getMessage());

		}

	};
	
	/**
	 * Callbacks for the HTTPS path. This interface has no finish hook, so each branch dismisses
	 * the progress dialog itself.
	 */
	HttpListener<JSONObject> detailJsonListener = new HttpListener<JSONObject>() {
		 
		@Override
		public void success(JSONObject response) {
			handleNotifyDetailSuccess(response);
			dismissProgressDialog();
		}

		@Override
		public void fail(String mess) {
			showToast(mess);
			dismissProgressDialog();

		}

	};

	@Override
	protected void click(View v) {
	}

	@Override
	protected void initView() {
		listview = (ListView) findViewById(R.id.listview);
		adapter = new NotifyAlearyAdapter(getApplicationContext(), new ArrayList<BillTransferNtDtlDto>());
		listview.setAdapter(adapter);
		
		billNotextview = (TextView) findViewById(R.id.billNoTv);
		dateTextview = (TextView) findViewById(R.id.dateTv);
		addressTextview = (TextView) findViewById(R.id.addressTv);
		goodsstateTextview = (TextView) findViewById(R.id.goodsstateTv);
		goodssumTextview = (TextView) findViewById(R.id.goodsSumTv);	
		
		// The state and goods-sum rows of the layout are not used on this screen.
		goodsstateTextview.setVisibility(View.GONE);
		goodssumTextview.setVisibility(View.GONE);
		
	}
}
