/*
 * Lets the user fix a storage location code and then scan product barcodes, building a list of
 * items to upload for that location. A barcode entered by hand or from the scanner is resolved
 * through the local goods database and a brand filter to one SKU, asking the user to pick when
 * several match. The server is then queried for that item's location record, and the record is
 * merged into mGoodStorageList, where a repeat scan only raises its count. initList keeps the
 * adapter, the confirm button and the total label in step with that list. Confirming uploads the
 * whole list, and restore resets every field once the upload succeeds.
 */
package com.mibedor.bellepos.fragement.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
 * 位置管理：扫描货品条码界面
 */
public class LocationLeftFragment extends BaseViewPageFragment implements
		LocationManagerActivity.ToFragmentListener, LocationLeftUploadAdapter.DeleteCallBack {

	/**
	 * Supplies the scan alarm sound; every use is guarded by a null check, so the fragment works
	 * without it.
	 */
	private LocationManagerActivity.ToSuperActivityListener toSuperActivityListener;
	private ListView listView;
	private TextView mSureBtn, mTotalTv;
	/**
	 * mLocationET is disabled once it holds text and loses focus or gets Enter, which locks the
	 * location for the batch; only restore enables it again.
	 */
	private EditText mBarcodeET, mLocationET;
	private LocationLeftUploadAdapter mAdapter;
	/**
	 * The scanned items with their scan counts: shown by the adapter, summed by setTotalTextView
	 * and uploaded as a whole by uploadData.
	 */
	private List<LocationBean.ItemsBean> mGoodStorageList = new ArrayList<>();
	/**
	 * Set by checkBarcode before threadCheckBarcode runs; threadCheckBarcode and getLocationMsg
	 * read the item code and brand number from it.
	 */
	private Goods goods;
	/**
	 * Created on the first upload and then reused for every later upload.
	 */
	private CommonProDialog uploadDialog;
	private String shop;

	public void setToSuperActivityListener(
			LocationManagerActivity.ToSuperActivityListener toSuperActivityListener) {
		this.toSuperActivityListener = toSuperActivityListener;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View setBaseView() {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_location_left, null);
	}

	@Override
	protected void initData() {
		// Defaults to null when no shop number is stored; the value is sent as shopNo in each
		// location query.
		shop = PreferenceUtils.getPrefString(getActivity().getApplicationContext(), "shopNo", null);
	}

	@Override
	protected void initView() {
		listView = (ListView) baseView
				.findViewById(R.id.location_left_frag_lv);
		mBarcodeET = (EditText) baseView
				.findViewById(R.id.location_upload_barcode_et);
		mLocationET = (EditText) baseView
				.findViewById(R.id.location_upload_no_et);
		mSureBtn = (TextView) baseView
				.findViewById(R.id.location_left_frag_sure_btn);
		mTotalTv = (TextView) baseView
				.findViewById(R.id.location_left_frag_total);
		// Stays disabled until initList sees a non-empty list.
		mSureBtn.setEnabled(false);

		mSureBtn.setOnClickListener(this);
		baseView.findViewById(R.id.location_upload_clear)
				.setOnClickListener(this);

		mBarcodeET.setOnEditorActionListener(onBarcodeEditorActionListener);

		// Uppercases the barcode as it is typed, for example "ab12" becomes "AB12", and keeps the
		// cursor at the end.
		mBarcodeET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher detaches itself before setText, because setText would otherwise call
				// onTextChanged again without end.
				mBarcodeET.removeTextChangedListener(this);
				mBarcodeET.setText(s.toString().toUpperCase());
				mBarcodeET.setSelection(s.toString().length());
				mBarcodeET.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mLocationET.setOnEditorActionListener(onLocationEditorActionListener);
		// Leaving the location field with non-blank text locks it, the same as pressing Enter in
		// it.
		mLocationET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus
						&& !TextUtils.isEmpty(mLocationET.getText().toString()
								.trim())) {
					mLocationET.setEnabled(false);
				}
			}
		});

		setTotalTextView();
	}

	/**
	 * Sums scanCount over all items and colours each digit of the label on its own; counts 2 and 3
	 * give "共： 5 件" with the 5 highlighted.
	 */
	private void setTotalTextView() {
		int total = 0;
		for (LocationBean.ItemsBean item : mGoodStorageList) {
			total += item.getScanCount();
		}

		String digest = String.format("共： %d 件", total);
		SpannableStringBuilder style = new SpannableStringBuilder(digest);
		for (int i = 0; i < digest.length(); i++) {
			if (Character.isDigit(digest.charAt(i))) {
				style.setSpan(new TextAppearanceSpan(context,
						R.style.of_text_view_style_blue), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 数字高亮
			}
		}
		mTotalTv.setText(style);
	}

	/*********************** 界面用户交互的处理函数 ***************/
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.location_left_frag_sure_btn:
			// The confirm dialog opens only when the base class's isTheButtonCanClick check passes
			// with a 1000 argument.
			if (isTheButtonCanClick(view, 1000)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getString(R.string.memo));
				builder.setMessage(R.string.location_left_sure_tip);
				builder.setNegativeButton(getString(R.string.cancle), null);
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								// Uploads the whole accumulated list, not only the rows on screen.
								uploadData(mGoodStorageList);
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				builder.create().show();
			}
			break;
		case R.id.location_upload_clear:
			// Clearing does nothing while no location has been entered.
			if (TextUtils.isEmpty(mLocationET.getText().toString().trim()))
				return;

			if (isTheButtonCanClick(view, 1000)) {
				AlertDialog.Builder tmpBuilder = new AlertDialog.Builder(
						context);
				tmpBuilder.setTitle(getString(R.string.memo));
				tmpBuilder.setMessage(getString(R.string.location_manager_reset_msg));
				tmpBuilder.setNegativeButton(getString(R.string.cancle), null);
				tmpBuilder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							@SensorsDataInstrumented
							public void onClick(DialogInterface dialog, int which) {
								restore();
								SensorsDataAutoTrackHelper.trackDialog(dialog, which);
							}
						});
				tmpBuilder.create().show();
			}
			break;
		}
	}

	// 恢复初始状态
	private void restore() {
		try {
			// Unlocks and empties both inputs, disables confirm, and empties both the adapter's
			// list and mGoodStorageList before the total is redrawn as 0.
			mLocationET.setEnabled(true);
			mLocationET.setText("");
			mBarcodeET.setText("");
			mSureBtn.setEnabled(false);
			if (mAdapter != null) {
				mAdapter.getAllList().clear();
				mAdapter.notifyDataSetChanged();
			}
			mGoodStorageList.clear();
			setTotalTextView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************** 业务处理函数 ******************************/

	/**
	 * 根据条码查询货品
	 */
	private void checkBarcode(final String barcode) {
		try {
			// Barcodes shorter than 4 characters are rejected with a toast and the alarm, and are
			// never looked up.
			if (barcode.length() < 4) {
				showToast(getString(R.string.location_manager_input_barcode_hinit));
				if (toSuperActivityListener != null) {
					toSuperActivityListener.onScanPlayAlarm();
				}
			} else {
				// The stored brand list defaults to an empty string and is passed to
				// getTransferSkuByBrand to filter the SKUs found by barcode.
				final String brandStr = PreferenceUtils
						.getPrefString(getActivity().getApplicationContext(),
								"SAVE_ALL_BRAND_ARRAY", "");

				//通过barcode获取所有的条码信息
				List<GoodsSku> skuList = GoodsDao.getInstance(
						getActivity().getApplicationContext())
						.getTransferSkuByBarcodeOnly(barcode.trim());

				final List<GoodsSku> CheckGoodsSkus = GoodsDao.getInstance(
						getActivity().getApplicationContext())
						.getTransferSkuByBrand(skuList, brandStr);
				// Zero matches clears goods so threadCheckBarcode reports "no goods". One match is
				// used directly. Two or more play the alarm and open a picker.
				if (CheckGoodsSkus.size() <= 1) {
					if (CheckGoodsSkus.size() == 0) {
						goods = null;
						threadCheckBarcode(null);
					} else {
						goods = CheckGoodsSkus.get(0).getGoods();
						threadCheckBarcode(CheckGoodsSkus.get(0));
					}
				} else {
					// 多个品牌，由用户选择
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}

					String[] array = new String[CheckGoodsSkus.size()];
					for (int i = 0; i < CheckGoodsSkus.size(); i++) {
						// Each picker row shows the brand name, then a newline and ":" followed by
						// the goods code; the row index selects the same entry in CheckGoodsSkus.
						array[i] = CheckGoodsSkus.get(i).getGoods().getBrandName() + "\n:" +
								CheckGoodsSkus.get(i).getGoods().getCode();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getString(R.string.choice_brand) + "："
							+ "\n(" + getString(R.string.barcode)
							+ CheckGoodsSkus.get(0).getBarcode() + ")");
					builder.setItems(array, new DialogInterface.OnClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog, int which) {
							goods = CheckGoodsSkus.get(which).getGoods();
							threadCheckBarcode(CheckGoodsSkus.get(which));
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
					Dialog brandDialog = builder.create();
					brandDialog.setCancelable(true);
					brandDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the calling thread. The progress dialog it opens is closed right away when goods is
	 * null; otherwise it is closed in getLocationMsg's no-network branch, its fail callback or
	 * handleGetInfoSuccess.
	 */
	private void threadCheckBarcode(GoodsSku sku) {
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

	private void getLocationMsg(GoodsSku sku) {
		// With no network the dialog is closed and a toast shown, but no alarm is played.
		if (NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {

			HashMap<String, Object> params = new HashMap<>();
			params.put("shopNo", shop);
			// goods must be non-null here, which threadCheckBarcode ensures before calling.
			params.put("itemCode", goods.getCode());
			params.put("sizeNo", sku.getSizeNo());
			params.put("brandNo", goods.getBrandNo());

			//平行门店
			String shardingFlag = PreferenceUtils.getPrefString(getActivity(), "shardingFlag", "");
			params.put("shardingFlag", shardingFlag);

			HttpEngine.getInstance(getActivity()).getLocationInfo(params, new HttpListener<JSONObject>() {
				@Override
				public void success(JSONObject response) {
					handleGetInfoSuccess(response);
				}

				@Override
				public void fail(String err) {
					dismissProgressDialog();
					ToastUtil.toasts(getActivity().getApplicationContext(),
							getString(R.string.QueryGoodNoSizeFail) + "：" + err);
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}
				}
			});
		} else {
			dismissProgressDialog();
			ToastUtil.toasts(getActivity().getApplicationContext(),
					getString(R.string.netError));
		}

	}

	/**
	 * Only the first element of data.result is used. A non-zero errorCode, an empty result, a null
	 * bean or any exception each show a failure toast and play the alarm.
	 */
	private void handleGetInfoSuccess(JSONObject response) {
		try {
			dismissProgressDialog();
			int errorCode = JsonUtil.getInt(response, "errorCode");
			String errorMessage = JsonUtil.getString(response, "errorMessage");
			// The server message is passed through MD5Util.JChineseConvertor when MD5Util.isTW
			// reports true, before it is shown.
			if (MD5Util.isTW(getActivity().getApplicationContext())) {
				errorMessage = MD5Util.JChineseConvertor(errorMessage);
			}
			if (errorCode != 0) {
				showToast(getString(R.string.dataErry) + errorMessage);
				if (toSuperActivityListener != null) {
					toSuperActivityListener.onScanPlayAlarm();
				}
			} else {
				// With org.json a missing "data" or "result" key throws a JSONException, which
				// lands in the catch block below.
				JSONObject data = response.getJSONObject("data");
				if (data == null) {
					showToast(getString(R.string.QueryGoodNoSizeFail));
					if (toSuperActivityListener != null) {
						toSuperActivityListener.onScanPlayAlarm();
					}
				} else {
					JSONArray result = data.getJSONArray("result");
					if (result != null && result.length() > 0) {
						Gson gson = new Gson();
						// 获取第一个元素
						LocationBean.ItemsBean bean = gson.fromJson(result.getString(0),
								new TypeToken<LocationBean.ItemsBean>() {
								}.getType());
						if (bean != null) {
							String currentCW = mLocationET.getText().toString();
							boolean isFind = false;

							// A row matching brandCode, itemNo and sizeNo only gets its count
							// raised, then the method returns, so the code below runs only for an
							// item not yet listed.
							for (LocationBean.ItemsBean itemBean : mGoodStorageList) {
								if (itemBean.getBrandCode().equals(bean.getBrandCode())
										&& itemBean.getItemNo().equals(bean.getItemNo())
										&& itemBean.getSizeNo().equals(bean.getSizeNo())) {
									itemBean.setScanCount(itemBean.getScanCount() + 1);

									isFind = true;
									initList();
									return;
								}
							}

							if (isFind == false) {
								// With no stored locations on the server, the current location
								// becomes the upload location and the item is added.
								if (TextUtils.isEmpty(bean.getStorage())) {
									setScanItemInfoAndAdd(bean, currentCW);
									initList();
								} else {
									// Stored locations are comma-separated and compared exactly.
									// With "A01,B02" and current "B02" the item is added with a
									// notice and keeps "A01,B02". With current "C03" a dialog
									// offers to append it.
									String[] _locationArray = bean.getStorage().split(",");
									boolean isHad = false;
									for (String cw : _locationArray) {
										if (currentCW.equals(cw)) {
											isHad = true;
											break;
										}
									}

									if (isHad) {
										showToast(String.format(
												getString(R.string.location_manager_item_had_same_storage_msg),
												currentCW));

										setScanItemInfoAndAdd(bean, bean.getStorage());
										initList();
									} else {
										if (toSuperActivityListener != null) {
											toSuperActivityListener.onScanPlayAlarm();
										}

										// The item is added only if the user confirms in this
										// dialog; cancelling drops this scan.
										checkBarcodeHadLocationDialog(bean);
									}
								}
							}
						} else {
							showToast(getString(R.string.QueryGoodNoSizeFail));
							if (toSuperActivityListener != null) {
								toSuperActivityListener.onScanPlayAlarm();
							}
						}
					} else {
						showToast(getString(R.string.QueryGoodNoSizeFail));
						if (toSuperActivityListener != null) {
							toSuperActivityListener.onScanPlayAlarm();
						}
					}
				}
			}
		} catch (Exception e) {
			ToastUtil.toasts(getActivity().getApplicationContext(),
					getString(R.string.QueryGoodNoSizeFail));
			e.printStackTrace();
			if (toSuperActivityListener != null) {
				toSuperActivityListener.onScanPlayAlarm();
			}
		}
	}

	private void checkBarcodeHadLocationDialog(final LocationBean.ItemsBean locationDtl) {
		String msg = getString(R.string.GoodsNo) + "："
				+ locationDtl.getItemCode() + "\n" + getString(R.string.brand)
				+ "："
				+ locationDtl.getBrandName() + "\n"
				+ getString(R.string.size) + "："
				+ locationDtl.getSizeNo() + "\n"
				+ getString(R.string.storage) + "："
				+ locationDtl.getStorage() + "\n"
				+ getString(R.string.location_manager_left_scan_continue_msg)
				+ "【"
				+ mLocationET.getText().toString() + "】"
				+ getString(R.string.storage) + "？";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getString(R.string.memo));
		builder.setMessage(msg);
		builder.setNegativeButton(getString(R.string.cancle), null);
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						// Appends the current location to the stored ones, so "A01,B02" plus "C03"
						// uploads as "A01,B02,C03".
						setScanItemInfoAndAdd(locationDtl, locationDtl.getStorage() + "," + mLocationET.getText().toString());
						initList();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		builder.create().show();
	}

	private void setScanItemInfoAndAdd(LocationBean.ItemsBean locationDtl, String locStr) {
		// Adds one to whatever count the parsed bean carries, copies brandCode into brandNo, and
		// appends the bean as a new row.
		locationDtl.setScanCount(locationDtl.getScanCount()+1);
		locationDtl.setUploadStorage(locStr);
		locationDtl.setBrandNo(locationDtl.getBrandCode());
		mGoodStorageList.add(locationDtl);
	}

	/**
	 * 向界面添加下列表
	 */
	private void initList() {
		// The adapter is created only on the first non-empty list; later calls refresh or clear
		// it. The confirm button tracks whether the list is empty.
		if (mAdapter == null) {
			if (!ListUtils.isEmpty(mGoodStorageList)) {
				mAdapter = new LocationLeftUploadAdapter(getActivity(),
						mGoodStorageList, this);
				listView.setAdapter(mAdapter);
				mSureBtn.setEnabled(true);
			}
		} else {
			if (ListUtils.isEmpty(mGoodStorageList)) {
				mSureBtn.setEnabled(false);
				mAdapter.clearAllList();
			} else {
				mSureBtn.setEnabled(true);
				mAdapter.updateListView(mGoodStorageList);
			}
		}

		// Runs on every path, so the total always matches the list after any change.
		setTotalTextView();
	}

	private TextView.OnEditorActionListener onLocationEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Acts on the IME Done action or on Enter key-up; the listener returns true, so every
			// editor action is consumed.
			if (actionId == EditorInfo.IME_ACTION_DONE /* "Done" */
					|| (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
					.getAction() == KeyEvent.ACTION_UP)) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				
				// Locks the location even when the field is empty; only the focus listener checks
				// for text.
				mLocationET.setEnabled(false);
			}

			return true;
		}
	};

	private TextView.OnEditorActionListener onBarcodeEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE /* "Done" */
					|| (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
					.getAction() == KeyEvent.ACTION_UP)) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}

				String barcode = mBarcodeET.getText().toString().trim();
				// A barcode is processed only after a location is entered; an empty barcode is
				// ignored without a message.
				if (mLocationET == null
						|| TextUtils.isEmpty(mLocationET.getText().toString()
								.trim())) {
					showToast(R.string.location_right_storage_not);
				} else {
					if (!TextUtils.isEmpty(barcode)) {
						checkBarcode(barcode);
					}
				}
			}

			return true;
		}
	};

	@Override
	public void onScanBarcode(String barcode) {
		// A scan counts as a product barcode when a location is set and its field lacks focus.
		// Otherwise it is taken as a location: empty, over 8 characters or failing checkLocationNo
		// gives a toast. "A-01" is accepted and locks the field.
		if (!mLocationET.isFocused()
				&& !TextUtils.isEmpty(mLocationET.getText().toString().trim())) {
			// Both the field and the lookup get the trimmed, uppercased barcode.
			mBarcodeET.setText(barcode.trim().toUpperCase());
			checkBarcode(barcode.trim().toUpperCase());
		} else {
			if (TextUtils.isEmpty(barcode)) {
				ToastUtil.toasts(getActivity().getApplicationContext(),
						getString(R.string.location_scan_msg_none));
			} else {
				if (barcode.trim().length() > 8) {
					ToastUtil.toasts(getActivity().getApplicationContext(),
							getString(R.string.location_scan_msg_8));
				} else {
					if (checkLocationNo(barcode.trim())) {
						mLocationET.setText(barcode.trim());
						mLocationET.setEnabled(false);
					} else {
						ToastUtil
								.toasts(getActivity().getApplicationContext(),
										getString(R.string.location_scan_msg_error));
					}
				}
			}
		}
	}

	@Override
	public boolean isAction() {
		// Reports true only when the location field exists and holds non-blank text.
		return mLocationET != null && mLocationET.getText() != null
				&& !TextUtils.isEmpty(mLocationET.getText().toString().trim());
	}

	private boolean checkLocationNo(String str) {
		// Allows only ASCII letters, digits and hyphens: "A-01" matches, while "A_01" and "A 01"
		// do not; an empty string fails because of the "+".
		String regexp = "^[0-9a-zA-Z-]+$"; // 限定只能输入数字、26个字母和连字符
		Pattern pattern = Pattern.compile(regexp);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	// 调取入库接口，更新到服务器
	private void uploadData(List<LocationBean.ItemsBean> itemsBeans) {
		// With no network only a toast is shown and the list is kept.
		if (NetUtil.isNetworkAvailable(getActivity().getApplicationContext())) {
			if (uploadDialog == null) {
				uploadDialog = new CommonProDialog(getActivity(),
						getString(R.string.LocationUploading));
				// The upload dialog cannot be cancelled, so it stays open until SyncResult closes
				// it.
				uploadDialog.setCancelable(false);
			}
			uploadDialog.show();

			SyncLocationData locationData = new SyncLocationData(getActivity(),
					new SyncDataCallback() {
						@Override
						public void SyncResult(boolean isSuccess, int moduleCode,
								String key, String desc) {
							// The result text is shown either way. Only a success resets the
							// screen, so after a failure the list remains for another try.
							uploadDialog.dismiss();
							ToastUtil.toasts(getActivity().getApplicationContext(),
									desc);
							if (isSuccess) {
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

	@Override
	public void onDeleteCallBack() {
		initList();
	}
}
