/*
 * Lets the user choose which of the shop's brands are synced. On start it downloads the shop's
 * brand list over HTTP or HTTPS, depending on the "isHttpsss" preference. It pre-checks brands
 * found in the comma-separated "SAVE_BRAND_ARRAY" preference and shows them in a checkbox list.
 * Tapping a row toggles that brand and marks the screen as changed. On leaving, a changed
 * selection with at least one checked brand prompts a dialog that can save the selection and start
 * background goods, barcode and SKU syncs before the screen closes.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.report.BrandItemQtyDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetSyncGoodsActivity extends BaseActivity {

	private BrandAdapter mAdapter;
	
	/**
	 * Set only when a row is toggled. checkChange reads it to choose between asking before leaving
	 * and finishing at once.
	 */
	private boolean isChange = false;
	
	/**
	 * Filled by checkChange with the brand numbers checked at that moment. The save button's
	 * listener reads it later, so it must keep that content until the dialog is answered.
	 */
	private List<String> arrayList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_sync_goods);

		initTitleView();
		initView();
	}

	@Override
	protected void initTitleView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getResources().getString(R.string.setSyncGoods));
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		ListView listView = (ListView) findViewById(R.id.brandList);
		mAdapter = new BrandAdapter();
		listView.setAdapter(mAdapter);
		
		//下载在线品牌信息
		downloadBrandInfo();
	}

	/**
	 * 下载在线品牌信息
	 */
	private void downloadBrandInfo(){
		
        // The save handler reads the same key, so the download and the later sync use the same
        // transport.
        boolean isHttps=PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
		 
		 if(isHttps){
			 downloadBrandInfoHttps();
			 
		 }
		 else{
			 downloadBrandInfoHttp();   
		 }
	}
	
	void downloadBrandInfoHttp() {
		String url = UrlConstants.getUrl(this, "mobile_pos/itemskuQty");
		String shopNo = PreferenceUtils.getPrefString(this,
				"shopNo", "");
		RequestParams params = new RequestParams();
		// Without a shop number no request is sent, no progress dialog starts, and the list stays
		// empty.
		if (TextUtils.isEmpty(shopNo)) {
			Logger.e(TAG, getString(R.string.shopNoisNull));
			ToastUtil.toasts(getApplicationContext(),
					R.string.shopNoisNull);
		} else {
			params.put("shopNo", shopNo);
			params.put("getSku", Boolean.valueOf(false));
			AsyncHttpUtil.get(url, params, new AsyncHttpUtil.JsonHttpHandler() {

				@Override
				public void success(JSONArray jsonArray) {

				}

				@Override
				public void success(JSONObject jsonObject) {
					handleDownloadBrandInfoSuccess(jsonObject);
				}

				@Override
				public void start() {
					// This dialog is dismissed in handleDownloadBrandInfoSuccess or in fail.
					startProgressDialog();
				}

				@Override
				public void finish() {

				}

				// The success handler will not run after a failure, so the dialog opened in
				// start() must be closed here.
				@Override
				public void fail(Throwable arg0) {
					dismissProgressDialog();
					showToast(arg0.getMessage());
				}
			});
		}
	}
	
	/**
	 * Https 请求数据
	 */
	void downloadBrandInfoHttps() {
      
		String shopNo = PreferenceUtils.getPrefString(this,
				"shopNo", "");
        HashMap<String, Object> params=new HashMap<String, Object>();
        if (TextUtils.isEmpty(shopNo)) {
			Logger.e(TAG, getString(R.string.shopNoisNull));
			ToastUtil.toasts(getApplicationContext(),
					R.string.shopNoisNull);
		} else {
			params.put("shopNo", shopNo);
			params.put("getSku", false);
			// Unlike the HTTP path, this path starts no progress dialog; both paths end in
			// handleDownloadBrandInfoSuccess.
			HttpEngine.getInstance(this).getGoodsMatch(params, new HttpListener<JSONObject>() {
				
				@Override
				public void success(JSONObject jsonObject) {
				   handleDownloadBrandInfoSuccess(jsonObject);
				}
				
				@Override
				public void fail(String failString) {
					showToast(failString);
				}
			});
		}
    }
	
	
	/**
	 * Gson parses the whole response into ResultVo<List<BrandItemQtyDto>>, and the code then sets
	 * each item's check flag before the list reaches the adapter. A list with a single brand
	 * always has that brand checked. When no selection is saved, every brand is checked. Otherwise
	 * only brands whose brandNo exactly matches a saved number are checked. For example, a saved
	 * "B01,B03" with brands B01, B02 and B03 checks B01 and B03.
	 */
	void handleDownloadBrandInfoSuccess(JSONObject jsonObject){
		Logger.i(TAG, jsonObject.toString());

		ResultVo<List<BrandItemQtyDto>> resultVo = new ResultVo<List<BrandItemQtyDto>>();
		Gson gson = new Gson();
		resultVo = gson.fromJson(jsonObject.toString(),
				new TypeToken<ResultVo<List<BrandItemQtyDto>>>() {
				}.getType());
		List<BrandItemQtyDto> list = resultVo.getData();
		if (list != null) {
			if (list.size() == 1) {
				list.get(0).setCheck(true);
			} else {
				String brandArray = PreferenceUtils.getPrefString(this,
						"SAVE_BRAND_ARRAY", "");

				if (!TextUtils.isEmpty(brandArray)) {
					// A value without a comma holds one number, which the else branch compares
					// whole. Both branches use exact string equality.
					if (brandArray.contains(",")) {
						String[] split = brandArray.split(",");
						for (int i = 0; i < split.length; i++) {
							for (int j = 0; j < list.size(); j++) {
								if (split[i].equals(list.get(j).getBrandNo())) {
									list.get(j).setCheck(true);
								}
							}
						}
					} else {
						for (int i = 0; i < list.size(); i++) {
							if (brandArray.equals(list.get(i).getBrandNo())) {
								list.get(i).setCheck(true);
							}
						}
					}
				}
				else {
					for (BrandItemQtyDto item : list) {
						item.setCheck(true);
					}
				}
			}
		}

		// list can be null when the response has no data; getCount then reports zero rows.
		mAdapter.refreshList(list);

		dismissProgressDialog();
	
	}
	

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			checkChange();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		checkChange();
	}

	/**
	 * Runs from both the title back button and the system back key. If nothing was toggled, the
	 * screen just finishes. Otherwise the checked brand numbers are collected, and an empty
	 * selection shows a toast and keeps the screen open. "取消" finishes without saving. "保存" stores
	 * the selection, starts the three background syncs through the manager that matches the
	 * transport preference, and finishes.
	 */
	private void checkChange(){
		if(isChange){
			arrayList = new ArrayList<String>();
			if(mAdapter != null){
				List<BrandItemQtyDto> brandList = mAdapter.getList();
				for(BrandItemQtyDto item : brandList){
					boolean isCheck = item.isCheck();
					if(isCheck){
						arrayList.add(item.getBrandNo());
					}
				}
			}
			
			if(arrayList == null || arrayList.size() < 1){
				showToast(getResString(R.string.oneLeast));
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("是否保存修改设置？");
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setPositiveButton("保存",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Joins the numbers with commas, so ["B01","B03"] becomes "B01,B03".
							// handleDownloadBrandInfoSuccess splits this format on the next visit.
							String array = "";
							for(int i = 0; i < arrayList.size(); i++){
								if(TextUtils.isEmpty(array)){
									array = arrayList.get(i);
								}else {
									array = array + "," + arrayList.get(i);
								}
							}
							PreferenceUtils.setPrefString(SetSyncGoodsActivity.this, "SAVE_BRAND_ARRAY", array);
							
							boolean isHttps=PreferenceUtils.getPrefBoolean(SetSyncGoodsActivity.this, "isHttpsss", false);
							if(isHttps){
							
							SyncHttpsManager.getInstance(SetSyncGoodsActivity.this).SyncGoodsInBack();
				    		SyncHttpsManager.getInstance(SetSyncGoodsActivity.this).SyncBarcodeInBack();
				    		SyncHttpsManager.getInstance(SetSyncGoodsActivity.this).syncSkuInBack();
							}else{
								SyncManager.getInstance(SetSyncGoodsActivity.this).SyncGoodsInBack();
					    		SyncManager.getInstance(SetSyncGoodsActivity.this).SyncBarcodeInBack();
					    		SyncManager.getInstance(SetSyncGoodsActivity.this).syncSkuInBack();	
							}
							finish();
						}
					});
			builder.create().show();
		}else {
			finish();
		}
	}
	
	
	/**
	 * Backs the list view with the downloaded brands. Row clicks change the items in place, and
	 * getList returns that same list, so checkChange sees the current check flags.
	 */
	class BrandAdapter extends BaseAdapter{
		
		private List<BrandItemQtyDto> mList;
		
		public void refreshList(List<BrandItemQtyDto> list){
			mList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public List<BrandItemQtyDto> getList(){
			return mList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row once and caches its views in a Holder tag so recycled rows skip the
			// findViewById lookups.
			Holder holder = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.set_sync_goods_item, null);
				holder = new Holder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.brandTv = (TextView) convertView.findViewById(R.id.brandTv);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			if(mList != null && mList.size() > position){
				final BrandItemQtyDto item = mList.get(position);
				holder.brandTv.setText(item.getBrandName());
				holder.checkBox.setChecked(item.isCheck());
				// A new listener is attached on every bind and toggles the item captured for this
				// position. When there is only one brand, toggling is refused, so that brand stays
				// checked as set during the download.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mList.size() == 1){
							ToastUtil.toastL(SetSyncGoodsActivity.this, getResString(R.string.oneLeast));
						}else {
							if(item.isCheck()){
								item.setCheck(false);
							}else {
								item.setCheck(true);
							}
							isChange = true;
							// Redraws the rows so each checkbox matches its item's new flag.
							notifyDataSetChanged();
						}
					}
				});
			}else {
				convertView = null;
			}
			
			return convertView;
		}
		
		class Holder{
			private CheckBox checkBox;
			private TextView brandTv;
		}
	}

}
