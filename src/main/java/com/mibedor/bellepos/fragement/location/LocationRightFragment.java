/*
 * Runs a screen that moves goods from a source storage location to a new one. A barcode, typed or
 * scanned, is resolved to one SKU through the local goods database and the saved brand list. The
 * SKU's current storage is then queried from the server, and each accepted item goes into
 * mGoodStorageList, which feeds the list view and the total count. Confirming recomputes each
 * item's upload storage from the two location fields and sends the list through SyncLocationData;
 * a successful upload resets the screen. The field `goods` carries the chosen product from
 * checkBarcode into the server query, so the query must follow the selection.
 */
package com.mibedor.bellepos.fragement.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.location.LocationManagerActivity;
import com.mibedor.bellepos.adapter.location.LocationLeftUploadAdapter;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncLocationData;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes scan events from the hosting activity and deletion callbacks from the list adapter, so
 * both paths end up refreshing the same scanned list.
 */
public class LocationRightFragment extends BaseViewPageFragment implements LocationManagerActivity.ToFragmentListener,
		LocationLeftUploadAdapter.DeleteCallBack {

	private EditText mLocationET;
	private EditText mBarcodeET;
	private EditText mNewLocationET;
	private TextView mSureBtn;
	private TextView mTotalTv;
	private ListView listView;
	/**
	 * Shop number read from preferences in initData and sent with every location query; it is null
	 * when no shop has been saved.
	 */
	private String shop;
	/**
	 * Product chosen by the most recent barcode lookup, or null when none matched; getLocationMsg
	 * reads its code and brand number.
	 */
	private Goods goods;
	/**
	 * Created on the first upload and reused afterwards; it is not cancelable, so it stays up
	 * until the sync callback dismisses it.
	 */
	private CommonProDialog uploadDialog;

	public void setToSuperActivityListener(LocationManagerActivity.ToSuperActivityListener toSuperActivityListener) {
		this.toSuperActivityListener = toSuperActivityListener;
	}

	/**
	 * Guards checkBarcode: a lookup only runs while this is false.
	 */
	private boolean isLoading = false;
	private LocationManagerActivity.ToSuperActivityListener toSuperActivityListener;
	private LocationLeftUploadAdapter mAdapter;
	/**
	 * Scanned items, one entry per brand code, item number and size number, each with its own scan
	 * count; the adapter is built from this list.
	 */
	private List<LocationBean.ItemsBean> mGoodStorageList = new ArrayList<LocationBean.ItemsBean>();

	@Override
	protected View setBaseView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_location_right, null);
	}

	@Override
	protected void initData() {
		// Read once at setup, so a shop change made elsewhere is not seen until the fragment
		// reinitialises.
		shop = PreferenceUtils.getPrefString(getActivity().getApplicationContext(), "shopNo", null);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void initView() {
		listView = (ListView)baseView.findViewById(R.id.location_left_frag_lv);
		mBarcodeET = (EditText) baseView.findViewById(R.id.location_upload_barcode_et);
		mLocationET = (EditText) baseView.findViewById(R.id.location_right_old);
		mNewLocationET = (EditText) baseView.findViewById(R.id.location_right_new);
		mSureBtn = (TextView) baseView.findViewById(R.id.location_right_frag_sure_btn);
		mTotalTv = (TextView) baseView.findViewById(R.id.location_right_frag_total);
		// Confirm stays disabled until initList sees at least one scanned item.
		mSureBtn.setEnabled(false);
		mSureBtn.setOnClickListener(this);
		baseView.findViewById(R.id.location_upload_clear).setOnClickListener(this);
		
		mBarcodeET.setOnEditorActionListener(onBarcodeEditorActionListener);
		mBarcodeET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is removed while the uppercased text is written back, because
				// setText would otherwise call onTextChanged again without end; the cursor is then
				// moved to the end.
				mBarcodeET.removeTextChangedListener(this);
				mBarcodeET.setText(s.toString().toUpperCase());
				mBarcodeET.setSelection(s.toString().length());
				mBarcodeET.addTextChangedListener(this);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mLocationET.setOnEditorActionListener(onLocationEditorActionListener);
		mLocationET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Once the source location loses focus with text in it, the field is locked so
				// that items already scanned keep matching it; restore unlocks it.
				if(!hasFocus){
					if(!TextUtils.isEmpty(mLocationET.getText().toString().trim())){
						mLocationET.setEnabled(false);
					}
				}
			}
		});
		mNewLocationET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Checks the new location against the source location when the field loses
					// focus, and then hides the keyboard.
					checkNewStorageEditView(mNewLocationET.getText().toString().trim());
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
		
		setTotalTextView();
	}
	
	/**
	 * Adds up the scan counts rather than counting list entries, so an item scanned three times
	 * adds 3. Each digit character gets its own blue span: a total of 12 gives "共： 12 件", with
	 * spans on '1' and '2'.
	 */
	private void setTotalTextView(){
		int total = 0;
		for (LocationBean.ItemsBean itemsBean : mGoodStorageList) {
			total += itemsBean.getScanCount();
		}
		String digest = String.format("共： %d 件", total);
		SpannableStringBuilder style = new SpannableStringBuilder(digest);
		for (int i = 0; i < digest.length(); i++) {
			if (Character.isDigit(digest.charAt(i))) {
				style.setSpan(new TextAppearanceSpan(context, R.style.of_text_view_style_blue), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// 将加工后的字符串传入TextView
		mTotalTv.setText(style);
	}
	
	
	private TextView.OnEditorActionListener onLocationEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Finishes on Done, Next or an Enter key release (action 1 is KeyEvent.ACTION_UP) by
			// hiding the keyboard and locking the source location. Returning true consumes every
			// editor action, including ones that do nothing here.
			if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == 1)) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				mLocationET.setEnabled(false);
			}

			return true;
		}
	};

	private TextView.OnEditorActionListener onBarcodeEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A typed barcode is looked up only after a source location exists, since each item's
			// storage is later matched against that location; an empty barcode is ignored without
			// a message.
			if (actionId == EditorInfo.IME_ACTION_DONE ||
					(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == 1)) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				String barcode = mBarcodeET.getText().toString().trim();
				if (mLocationET != null && !TextUtils.isEmpty(mLocationET.getText().toString().trim())) {
					if(!TextUtils.isEmpty(barcode)){
						checkBarcode(barcode);
					}
				} else {
					showToast(R.string.location_right_storage_not);
				}
			}

			return true;
		}
	};
	
	/**
	 * Returns false, with a toast, when a new location is given while the source is still empty,
	 * or when it equals the source, in which case the new field is also cleared. An empty new
	 * location returns true, because the move may just drop the source location.
	 */
	private boolean checkNewStorageEditView(String src){
		boolean result = true;
		String sclStorage = mLocationET.getText().toString().trim();
		if (!TextUtils.isEmpty(src)) {
			if (TextUtils.isEmpty(sclStorage)) {
				result = false;
				ToastUtil.toasts(getActivity().getApplicationContext(),
						getString(R.string.location_right_storage_not));
			} else {
				if (src.equals(sclStorage)) {
					result = false;
					mNewLocationET.setText("");
					ToastUtil.toasts(getActivity().getApplicationContext(),
							getString(R.string.locatiion_right_storage_not_same));
				}
			}
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void click(View view) {
		switch (view.getId()) {
			case R.id.location_right_frag_sure_btn:
				// Both buttons go through isTheButtonCanClick with 1000 before showing their
				// confirmation dialog.
				if (isTheButtonCanClick(view, 1000)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(getString(R.string.memo));
					dialog.setMessage(R.string.location_right_sure_tip);
					dialog.setNegativeButton(getString(R.string.cancle), null);
					dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog, int which) {
							// Sends the whole scanned list; uploadData recomputes each item's
							// upload storage from the current field values first.
							uploadData(mGoodStorageList);
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});

					dialog.create().show();
				}
				break;
			case R.id.location_upload_clear:
				// Reset is offered only after a source location has been entered; with an empty
				// source there is nothing to clear.
				if(!TextUtils.isEmpty(mLocationET.getText().toString().trim())){
					if (isTheButtonCanClick(view, 1000)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(getString(R.string.memo));
						builder.setMessage(getString(R.string.location_manager_reset_msg));
						builder.setNegativeButton(getString(R.string.cancle), null);
						builder.setPositiveButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(DialogInterface dialog, int which) {
										restore();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								});
						builder.create().show();
					}
				}
				break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the screen back to its start state: the source field is unlocked, all three fields are
	 * emptied, confirm is disabled, and both the adapter's list and the fragment's list are
	 * cleared before the total is redrawn.
	 */
	private void restore(){
		try {
			mLocationET.setEnabled(true);
			mLocationET.setText("");
			mNewLocationET.setText("");
			mBarcodeET.setText("");
			mSureBtn.setEnabled(false);
			if(mAdapter != null){
				mAdapter.getAllList().clear();
				mAdapter.notifyDataSetChanged();
			}
			mGoodStorageList.clear();
			setTotalTextView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 检查并取当前条形码匹配的商品对象
	 **/
	private void checkBarcode(String barcode) {
		try {

			if (!isLoading) {
				// Barcodes shorter than 4 characters are rejected with a toast and the alarm
				// sound, before any database access.
				if (barcode.length() < 4) {
					showToast(getString(R.string.location_manager_input_barcode_hinit));
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}
				} else {
					String brandStr = PreferenceUtils.getPrefString(getActivity().getApplicationContext(),"SAVE_ALL_BRAND_ARRAY", "");
					final List<GoodsSku> skuList = GoodsDao.getInstance(getActivity().getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
					// The SKUs found for the barcode are narrowed by the brand list saved in
					// preferences. No match leads to the "no goods" path, one match is used
					// directly, and several matches make the user pick a brand.
					final List<GoodsSku> CheckGoodsSkus = GoodsDao.getInstance(getActivity().getApplicationContext()).getTransferSkuByBrand(skuList, brandStr);
					if (CheckGoodsSkus.size() <= 1) {
						if (CheckGoodsSkus.size() == 0) {
							goods = null;
							threadCheckBarcode(null);
						} else {
							goods = CheckGoodsSkus.get(0).getGoods();
							threadCheckBarcode(CheckGoodsSkus.get(0));
						}
					}
					// 存在多个品牌
					else {
						if (toSuperActivityListener != null) {
							toSuperActivityListener.onScanPlayAlarm();
						}
						String[] array = new String[CheckGoodsSkus.size()];
						for (int i = 0; i < CheckGoodsSkus.size(); i++) {
							// Each choice shows the brand name, then a line break and the product
							// code, so brands that share a barcode can be told apart; the index
							// picked matches the index in CheckGoodsSkus.
							array[i] = CheckGoodsSkus.get(i).getGoods().getBrandName() 
										+ "\n:" + CheckGoodsSkus.get(i).getGoods().getCode() ;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.choice_brand)+ "：\n("+getString(R.string.barcode) + CheckGoodsSkus.get(0).getBarcode()+")");
						builder.setItems(array, new DialogInterface.OnClickListener() {

							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								goods = CheckGoodsSkus.get(which).getGoods();
								threadCheckBarcode(CheckGoodsSkus.get(which));
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
						Dialog dialog = builder.create();// 创建空间
						dialog.setCancelable(true);// 是否可以取消
						dialog.show();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询商品的储位信息
	 */
	private void threadCheckBarcode(final GoodsSku sku) {
			// The progress dialog opened here is dismissed on every path: right away when no
			// product was found, when the network is missing, on request failure, and at the start
			// of handleGetInfoSuccess.
			startProgressDialog();
			if (goods == null) {
				dismissProgressDialog();
				showToast(getString(R.string.no_barcode_goods));
				if (toSuperActivityListener != null) {
					toSuperActivityListener.onScanPlayAlarm();
				}
			} else {
				getLocationMsg(sku);
			}
	}
	
	private void getLocationMsg(GoodsSku sku){
		
		// With no network the query is skipped and only a network error is shown; no alarm sound
		// is played on this path.
		if (NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("shopNo", shop);
			// Product code and brand come from the field `goods` and the size from the SKU, so
			// `goods` must be set before this call, as checkBarcode does.
			params.put("itemCode", goods.getCode());
			params.put("sizeNo", sku.getSizeNo());
			params.put("brandNo", goods.getBrandNo());
			params.put("shardingFlag", PreferenceUtils.getPrefString(getActivity(), "shardingFlag", ""));
			HttpEngine.getInstance(getActivity()).getLocationInfo(params, new HttpListener<JSONObject>() {

				@Override
				public void success(JSONObject response) {
					handleGetInfoSuccess(response);
				}
				@Override
				public void fail(String err) {
					dismissProgressDialog();
					ToastUtil.toasts(getActivity().getApplicationContext(), getString(R.string.QueryGoodNoSizeFail)+"："
							+err);
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}
				}
			});
		}else{
			dismissProgressDialog();
			ToastUtil.toasts(getActivity().getApplicationContext(), getString(R.string.netError));
		}
		
	}
	
	/**
	 * 处理储位查询结果
	 * @param response
	 */
	private void handleGetInfoSuccess(JSONObject response){
		try {
			dismissProgressDialog();
			// 错误代码
			int errorCode = JsonUtil.getInt(response, "errorCode");
			// 错误原因
			String errorMessage = JsonUtil.getString(response, "errorMessage");
			if (MD5Util.isTW(getActivity().getApplicationContext())) {
				// 进行简体和繁体转换
				errorMessage = MD5Util.JChineseConvertor(errorMessage);
			}
			if (errorCode != 0) {
				showToast(getString(R.string.dataErry)+ errorMessage);
				if (toSuperActivityListener != null) {
					toSuperActivityListener.onScanPlayAlarm();
				}
			} else {
				// 取出result数据
				JSONObject data = response.getJSONObject("data");
				if(data == null){
					showToast(getString(R.string.QueryGoodNoSizeFail));
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}
				}else{
					JSONArray result = data.getJSONArray("result");
					if(result != null && result.length() > 0){
						Gson gson = new Gson();
						// Only the first element of the result array is used.
						LocationBean.ItemsBean locationDtl = gson.fromJson(result.getString(0), new TypeToken<LocationBean.ItemsBean>() {}.getType());
						if(locationDtl != null){
							String currCW = mLocationET.getText().toString();
							String newStorage = mNewLocationET.getText().toString();
							
							//判断是否已经扫描过此商品
							for (LocationBean.ItemsBean itemsBean : mGoodStorageList) {
								// An item already in the list, matched by brand code, item number
								// and size number, only has its count raised. The method returns
								// before any storage check, so a repeat scan is accepted even if
								// the location fields changed in between.
								if(itemsBean.getBrandCode().equals(locationDtl.getBrandCode()) &&
										itemsBean.getItemNo().equals(locationDtl.getItemNo()) &&
										itemsBean.getSizeNo().equals(locationDtl.getSizeNo())){
									itemsBean.setScanCount(itemsBean.getScanCount() + 1);
									initList();
									return;
								}
							}
							// An item with no storage on record cannot be moved; the alarm sounds
							// and nothing is added.
							if(locationDtl.getStorage() == null || TextUtils.isEmpty(locationDtl.getStorage().trim())){
								showToast("该商品无储位信息，不能移架");
								if (toSuperActivityListener != null) {
									toSuperActivityListener.onScanPlayAlarm();
								}
								return;
							}
							// The stored value is a comma-separated list of locations. The first
							// entry equal to the source location is replaced by the new location,
							// for example "A01,B02" with source "B02" and new "C03" becomes
							// {"A01","C03"}.
							String[] tmpStorage = locationDtl.getStorage().split(",");
							boolean isExist = false;
							for (int i = 0; i < tmpStorage.length; i++) {
								if(currCW.equals(tmpStorage[i].trim())){
									tmpStorage[i] = newStorage;
									isExist = true;
									break;
								}
							}
							// The source location must be one of the item's current locations,
							// otherwise the move is refused.
							if(isExist == false){
								showToast(String.format("源储位【%s】和商品的储位【%s】不一致，不能移架", currCW, locationDtl.getStorage()));
								if (toSuperActivityListener != null) {
									toSuperActivityListener.onScanPlayAlarm();
								}
								return;
							}
							String tmpStr;
							// With no new location the source entry becomes empty and is dropped
							// on rejoin: "A01,B02" with source "A01" gives "B02". A single-entry
							// storage gives " ", a blank that is not empty, so the item is
							// uploaded with no location at all.
							if (TextUtils.isEmpty(newStorage)) {
								if (tmpStorage.length > 1){
									StringBuffer value = new StringBuffer();
									for (String tmp : tmpStorage){
										if(!TextUtils.isEmpty(tmp.trim())){
											value.append(tmp + ",");
										}
									}
									tmpStr = value.toString().substring(0, value.toString().length() - 1);
								} else{
									tmpStr = " ";
								}
							} else {
								StringBuffer value = new StringBuffer();
								for (String tmp : tmpStorage){
									if(!TextUtils.isEmpty(tmp.trim())){
										value.append(tmp + ",");
									}
								}
								tmpStr = value.toString().substring(0, value.toString().length() - 1);
							}
							//设置扫描信息
							setScanItemInfoAndAdd(locationDtl, tmpStr);
							initList();
							
						}else{
							showToast(getString(R.string.QueryGoodNoSizeFail));
							if (toSuperActivityListener != null) {
								toSuperActivityListener.onScanPlayAlarm();
							}
						}
					}else{
						showToast(getString(R.string.QueryGoodNoSizeFail));
						if (toSuperActivityListener != null) {
							toSuperActivityListener.onScanPlayAlarm();
						}
					}
				}
			}
		} catch (Exception jsonflt) {
			ToastUtil.toasts(getActivity().getApplicationContext(),
					getString(R.string.QueryGoodNoSizeFail));
			jsonflt.printStackTrace();
			if (toSuperActivityListener != null) {
				toSuperActivityListener.onScanPlayAlarm();
			}
		}
	}
	
	/**
	 * 设置扫描到商品信息
	 * @param locationDtl
	 */
	private void setScanItemInfoAndAdd(LocationBean.ItemsBean locationDtl, String tempStorage){
		// Counts the first scan and copies the brand code into brandNo.
		locationDtl.setScanCount(locationDtl.getScanCount() + 1);
		locationDtl.setUploadStorage(tempStorage);
		locationDtl.setBrandNo(locationDtl.getBrandCode());
		mGoodStorageList.add(locationDtl);
	}
	
	/**
	 * The adapter is created only when the list first becomes non-empty and is reused after that.
	 * Confirm is enabled exactly when the list has items, and the total is redrawn in every case.
	 */
	private void initList(){
		if(mAdapter == null){
			if(!ListUtils.isEmpty(mGoodStorageList)){
				mAdapter = new LocationLeftUploadAdapter(getActivity(), mGoodStorageList, this);
				listView.setAdapter(mAdapter);
				mSureBtn.setEnabled(true);
			}
		}else{
			if(ListUtils.isEmpty(mGoodStorageList)){
				mSureBtn.setEnabled(false);
				mAdapter.clearAllList();
			}else{
				mSureBtn.setEnabled(true);
				mAdapter.updateListView(mGoodStorageList);
			}
		}
		setTotalTextView();
	}

	/**
	 * Scans are routed by focus. A scan goes to the source location when that field is focused or
	 * still empty, to the new location when that field is focused, and otherwise it is treated as
	 * a goods barcode, uppercased and looked up.
	 */
	@Override
	public void onScanBarcode(String barcode) {
		//源储位获得焦点或尚未录入时，扫描结果作为源储位
		if(mLocationET.isFocused() || TextUtils.isEmpty(mLocationET.getText().toString().trim())){
			if(TextUtils.isEmpty(barcode)){
				ToastUtil.toasts(getActivity().getApplicationContext(),
						getString(R.string.location_scan_msg_none));
			}else{
				// Location codes longer than 8 characters after trimming are rejected, so
				// "A1-02-003" (9 characters) fails and "A1-02-03" passes.
				if (barcode.trim().length()>8) {
					ToastUtil.toasts(getActivity().getApplicationContext(),
							getString(R.string.location_scan_msg_8));
				} else {
					if (checkLocationNo(barcode.trim())) {
							mLocationET.setText(barcode.trim());
							// Locks the source location as soon as a valid code is scanned into
							// it, the same as leaving the field by keyboard.
							mLocationET.setEnabled(false);
					} else {
						ToastUtil.toasts(getActivity().getApplicationContext(),
								getString(R.string.location_scan_msg_error));
					}
				}
			}
		} else if(mNewLocationET.isFocused()){
			// The same-as-source and source-missing checks run first. An empty scan passes those
			// checks and is then reported as missing.
			if (checkNewStorageEditView(barcode.trim())) {
				if(TextUtils.isEmpty(barcode)){
					ToastUtil.toasts(getActivity().getApplicationContext(),
							getString(R.string.location_scan_new_msg_none));
				}else{
					if (barcode.trim().length()>8) {
						ToastUtil.toasts(getActivity().getApplicationContext(),
								getString(R.string.location_scan_new_msg_8));
					} else {
						if (checkLocationNo(barcode.trim())) {
							mNewLocationET.setText(barcode.trim());
							mNewLocationET.setEnabled(false);
							mNewLocationET.setEnabled(true);
						} else {
							ToastUtil.toasts(getActivity().getApplicationContext(),
									getString(R.string.location_scan_new_msg_error));
						}
					}
				}
			}
		}else{
			mBarcodeET.setText(barcode.trim().toUpperCase());
			checkBarcode(barcode.trim().toUpperCase());
		}
	}

	@Override
	public boolean isAction() {
		return mLocationET != null && mLocationET.getText() != null
				&& !TextUtils.isEmpty(mLocationET.getText().toString().trim());
	}

	/**
	 * 验证条码或储位等是否正确
	 */
	private boolean checkLocationNo(String str) {
		// Accepts one or more ASCII letters, digits or hyphens only: "A1-02" matches, while "A1
		// 02" and "" do not.
		String regexp = "^[0-9a-zA-Z-]+$";
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	private void uploadData(List<LocationBean.ItemsBean> itemsBeans){
		// Upload is skipped with a network error toast when offline, and the scanned list is kept.
		if (NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
			if(uploadDialog == null) {
				uploadDialog =new CommonProDialog(getActivity(),getString(R.string.LocationUploading));
				uploadDialog.setCancelable(false);
			}
			uploadDialog.show();
			// Must run before the sync starts, since it fills in the uploadStorage value of every
			// item from the current location fields.
			setUploadNewStorage(itemsBeans);
			SyncLocationData locationData = new SyncLocationData(getActivity(), new SyncDataCallback() {

				@Override
				public void SyncResult(boolean issuccess, int modeCode, String key,
						String errmsg) {
					// The server message is shown whatever the outcome, but the screen is reset
					// only on success, so after a failure the list stays on screen for another
					// try.
					uploadDialog.dismiss();
					ToastUtil.toasts(getActivity().getApplicationContext(), errmsg);
					if (issuccess) {
						restore();
					}
				}
			});
			locationData.uploadDataHttps(itemsBeans);
		} else {
			ToastUtil.toasts(getActivity().getApplicationContext(),
					getString(R.string.netError));
		}
	}
	
	/**
	 * Rebuilds each item's upload storage from its original storage and the current fields, so
	 * edits to the new location after scanning still apply. An item whose storage has no entry
	 * equal to the source location keeps its entries unchanged.
	 */
	private void setUploadNewStorage(List<LocationBean.ItemsBean> itemsBeans){
		String currCW = mLocationET.getText().toString();
		String newStorage = mNewLocationET.getText().toString();
		String tmpStr;
		for (LocationBean.ItemsBean itemsBean : itemsBeans) {
			String[] tmpStorage = itemsBean.getStorage().split(",");
			for (int i = 0; i < tmpStorage.length; i++) {
				if(currCW.equals(tmpStorage[i].trim())){
					tmpStorage[i] = newStorage;
					break;
				}
			}
			// With no new location, the empty entry left by the source is dropped, or " " is sent
			// when it was the only entry, the same as during scanning.
			if (TextUtils.isEmpty(newStorage)) {
				if (tmpStorage.length > 1){
					StringBuffer value = new StringBuffer();
					for (String tmp : tmpStorage){
						if(!TextUtils.isEmpty(tmp.trim())){
							value.append(tmp + ",");
						}
					}
					//删除最后一个逗号
					tmpStr = value.toString().substring(0, value.toString().length() - 1);
				} else{
					tmpStr = " ";
				}
			} else {
				//去重
				HashMap<String, String> list = new HashMap<String, String>();
				StringBuffer value = new StringBuffer();
				for (String tmp : tmpStorage){
					if(!TextUtils.isEmpty(tmp.trim()) && !list.containsKey(tmp.trim())){
						list.put(tmp.trim(), "");
						value.append(tmp.trim() + ",");
					}
				}
				//删除最后一个逗号
				tmpStr = value.toString().substring(0, value.toString().length() - 1);
			}
			itemsBean.setUploadStorage(tmpStr);
		}
		
	}

	@Override
	public void onDeleteCallBack() {
		// Called by the adapter after a row is deleted, so the confirm button state and the total
		// follow the shortened list.
		initList();
		
	}
	
	/**
	 * 使用正则表达式去除空白字符
	 *
	 */
	public static String stringFilter(String str) {
		// Every run of whitespace is removed, so "A 1\t2\n" becomes "A12"; a null argument is not
		// handled.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

}
