/*
 * Collects RFID tags from a Bluetooth LE reader, drops any tag already stored for this order or
 * already scanned in this session, and then resolves each tag to a product barcode and stores one
 * record per tag through a database manager chosen per operation. onCreate reads the order, box
 * and handleType extras and loads the stored tags in the background. It then creates the Bluetooth
 * handler, scans for a reader and starts a key update. BLEHandler passes each reported tag to
 * handleData, which fills currentRfidMap, parseDataList and the list adapter in scan order. After
 * the user confirms, the reader is disconnected and tags are either looked up remotely 100 per
 * request (online) or paired with the SKUs sent by the reader (offline). parseDataThread then
 * inserts the records and finishes with RESULT_OK or shows the valid and invalid counts.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbeno.rfid.utils.BluetoothLeClass;
import com.zenbeno.rfid.utils.InventoryMethod;
import com.zenbeno.rfid.utils.PswKeyUtils;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.RfidBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.BaseRfidDbManager;
import com.mibedor.bellepos.rfid.InventoryRfidDbManager;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.RoundProgressBar2;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PRFIDActivity extends BaseActivity {

	private TitleBarView mTitleBar;
	private RoundProgressBar2 mRoundProgressBar;
	private ImageButton mNegativeBtn;
	private TextView order_no_tv;
	private TextView box_no_tv;
	private ListView data_lv;
	private Button parse_btn;
	private Button connectBtn;
	private TextView deviceName;
	private ImageButton update_pwd_ib;

	private ArrayAdapter<String> adapter;
	/**
	 * Tags already stored for this order and shop, filled by getDBRfid on a worker thread; only
	 * its keys are read, by search.
	 */
	private HashMap dbRfidMap = new HashMap();
	/**
	 * LinkedHashMap so that key iteration follows scan order; insertRfidToDB relies on this to
	 * pair the n-th key with the n-th entry of parseDataList. Values are always "".
	 */
	private HashMap currentRfidMap = new LinkedHashMap();
	/**
	 * One entry per accepted tag, in the same order as currentRfidMap; the entry is "" when the
	 * reader sent a tag without a SKU.
	 */
	private ArrayList<String> parseDataList = new ArrayList<String>();
	private ArrayList<String> tempList = new ArrayList<String>();
	/**
	 * Records whether the clear dialog was opened to leave the screen, so confirming it also
	 * finishes the activity.
	 */
	private boolean isBack = false;
	/**
	 * Set once the stored-tag load task ends, whether the load succeeded or failed.
	 */
	private boolean isLoadDbFinished = false;
	private CommonProDialog loadDBDialog;
	private CommonProDialog parseTagDialog;
	private String boxNo;
	private String orderNo;
	/**
	 * These values come from the "handleType" extra; any other value makes initDate call finish.
	 */
	public static final int HANDLE_TAKE_DELIVERY = 1;// 进货
	public static final int HANDLE_TRANSFER = 2;// 调拨
	public static final int HANDLE_INVENTORY = 3;// 采购入库
	public static final int HANDLE_NOTIFY = 4;// 正取
	public static final int HANDLE_RETURN_GOODS = 5;// 退货
	/**
	 * Example: 250 tags give three requests carrying 100, 100 and 50 tags.
	 */
	private static final int PAGE_ITEM_COUNT = 100;// 每页请求的数据量
	private int handleType;
	private UIAlertDialog clearDataDialog;
	private UIAlertDialog confirmDialog;
	private UIAlertDialog parseResultDialog;
	private BaseRfidDbManager mBaseRfidDbManager;
	/**
	 * Table queried for stored tags; it is fixed by handleType in initDate.
	 */
	private String tableName;
	/**
	 * Stays "" except in the notify flow, where it scopes the stored-tag query and is written into
	 * every record.
	 */
	private String shopNo = "";
	private SoundPool soundPool;// 声明一个SoundPool
	private int soundid;// 创建某个声音对应的音频ID
	private long lastSoundTime;// 最后声音所在时间
	private String matchDeviceName;
	private String matchDeviceAddress;
	/**
	 * The first two actions report the result of the device scan started by connectBluetooth, and
	 * the last two report the result of the key update started by updateKey.
	 */
	private String str_action_dev_found = "cn.abel.action.broadcast.Found";
	private String str_action_dev_not_found = "cn.abel.action.broadcast.NotFound";
	private String str_action_update_successed = "cn.abel.action.broadcast.UpdateSuccessed";
	private String str_action_update_unSuccessed = "cn.abel.action.broadcast.UpdateUnsuccessed";
	/**
	 * Two instances of the same receiver class, so the scan listener and the key listener can be
	 * registered and unregistered independently.
	 */
	private MyBroadcastReceiver myBroadcastReceiver = new MyBroadcastReceiver();
	private MyBroadcastReceiver keyBroadcastReceiver = new MyBroadcastReceiver();
	private BluetoothLeClass mBluetoothLeClass = null;
	/**
	 * These flags make sure each receiver is unregistered only while it is registered, whether
	 * that happens in onReceive or in onDestroy.
	 */
	private boolean isRegister = false;
	private boolean isKeyRegister = false;
	/**
	 * Marks a disconnect that this activity asked for, so the handler's what==3 branch skips the
	 * reconnect prompt once and then clears the flag.
	 */
	private boolean isDisconnect = false;
	/**
	 * True when the stored preference "rfidPraseType" is 0; it selects the remote lookup over the
	 * SKUs sent by the reader.
	 */
	private boolean isOnline;
	private BLEHandler mBLEHandler;
	/**
	 * Paging state for the remote lookup; totalPage stays 0 when there are 100 tags or fewer,
	 * which means a single request.
	 */
	private int currentPage;
	private int totalPage;
	/**
	 * Tag and barcode pairs collected from the remote responses across all pages and later
	 * inserted by the list form of insertRfidToDB.
	 */
	private List<RfidBarcode> barcodeDataList = new ArrayList<RfidBarcode>();
	/**
	 * Set by the parseData methods on the worker thread and read afterwards by doInUI and
	 * showParseResultDialog.
	 */
	private int rfidCount;
	private int successCount;
	private int failCount;

	private static final int RFID_ONGOING = 1;
	private static final int RFID_COMPLETED = 2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_prfid);
		// Order matters here: initView creates the text views and the adapter that initDate and
		// handleData write to, and initDate sets up the manager and the sound before initBLEData
		// starts the reader that feeds handleData.
		initDao();
		initTitleView();
		initView();
		initDate();
		initBLEData();
	}

	private void initDao() {
	}

	@Override
	protected void initTitleView() {
		mTitleBar = (TitleBarView) findViewById(R.id.titleBar);
		mTitleBar.setTitleText(getString(R.string.scanRFID));
		mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		mTitleBar.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		mRoundProgressBar = (RoundProgressBar2) findViewById(R.id.roundProBar);
		mNegativeBtn = (ImageButton) findViewById(R.id.negativeImgBtn);
		mNegativeBtn.setOnClickListener(this);
		order_no_tv = (TextView) findViewById(R.id.order_no_tv);
		box_no_tv = (TextView) findViewById(R.id.box_no_tv);
		data_lv = (ListView) findViewById(R.id.data_lv);
		parse_btn = (Button) findViewById(R.id.parse_btn);
		connectBtn = (Button) findViewById(R.id.connectBtn);
		deviceName = (TextView) findViewById(R.id.deviceName);
		update_pwd_ib = (ImageButton) findViewById(R.id.update_pwd_ib) ;
		parse_btn.setOnClickListener(this);
		connectBtn.setOnClickListener(this);
		update_pwd_ib.setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this,
				R.layout.layout_rfid_lv_item, R.id.content_tv);
		data_lv.setAdapter(adapter);
		initClearDataDialog();
		initConfirmDialog();
		initParseResultDialog();
	}

	private void initDate() {
		boxNo = getIntent().getStringExtra("boxNo");
		// Missing extras become "" so that queries and stored records never receive null order or
		// box numbers.
		if (!TextUtils.isEmpty(boxNo)) {
			box_no_tv.append(boxNo);
		} else {
			boxNo = "";
		}
		orderNo = getIntent().getStringExtra("orderNo");
		if (!TextUtils.isEmpty(orderNo)) {
			order_no_tv.append(orderNo);
		} else {
			orderNo = "";
		}
		handleType = getIntent().getIntExtra("handleType", 0);
		// Each operation type gets its own singleton manager and table, so stored tags are looked
		// up and written per operation.
		switch (handleType) {
		case HANDLE_TAKE_DELIVERY:
			mBaseRfidDbManager = TakeDeliveryRfidDbManager.getInstance(this);
			tableName = "take_delivery_rfid_info";
			break;
		case HANDLE_TRANSFER:
			mBaseRfidDbManager = TransferRfidDbManager.getInstance(this);
			tableName = "transfer_rfid_info";
			break;
		case HANDLE_INVENTORY:
			mBaseRfidDbManager = InventoryRfidDbManager.getInstance(this);
			tableName = "inventory_rfid_info";
			break;
		case HANDLE_NOTIFY:
			mBaseRfidDbManager = NotifyRfidDbManager.getInstance(this);
			tableName = "notify_rfid_info";
			shopNo = getIntent().getStringExtra("shopNo");
			break;
		case HANDLE_RETURN_GOODS:
			mBaseRfidDbManager = ReturnGoodsRfidDbManager.getInstance(this);
			tableName = "return_goods_rfid_info";
			break;
		default:
			finish();
			break;
		}
		// 将已经扫码的RFID放入到集合中
		getDBRfid();
		// 初始化声音
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
		// The load is asynchronous, so a beep requested before loading completes may stay silent.
		soundid = soundPool.load(this, R.raw.scan_new, 1);
	}

	/**
	 * 获取数据库中所有的RFID数据
	 */
	private void getDBRfid() {

		// onstart shows a non-cancellable progress dialog on the UI thread, doInBackground runs
		// the query, and finish dismisses the dialog and marks the load done. Until the query
		// returns, dbRfidMap is the empty map from the field initializer, so tags scanned
		// meanwhile are checked only against this session's tags.
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void onstart() {
				super.onstart();
				loadDBDialog = new CommonProDialog(PRFIDActivity.this);
				loadDBDialog.setCancelable(false);
				loadDBDialog
						.setTitle(PRFIDActivity.this.getString(R.string.dataLoading));
				loadDBDialog.show();
			}

			@Override
			public void doInBackground() {

				// Replaces the whole map reference instead of merging into it.
				dbRfidMap = mBaseRfidDbManager.queryAllData(tableName, orderNo, shopNo);
			}

			@Override
			public void doInUI(Object hand, Integer what) {
			}

			@Override
			public void onErray(Object hand, Integer what) {
				// A toast appears only when the task supplies an error object.
				if(hand != null){
					showToast(PRFIDActivity.this.getString(R.string.errortext)
							+ "：" + hand.toString());
				}

			}

			@Override
			public void finish() {
				super.finish();
				if (loadDBDialog != null && loadDBDialog.isShowing()) {
					loadDBDialog.dismiss();
				}
				isLoadDbFinished = true;
			}
		});
	}

	/**
	 * Accepts a tag only when isHas finds it neither stored nor already scanned. It records the
	 * tag with a "" value, appends its SKU at the matching index, lists the tag and sets the
	 * progress to the scanned count, so the third new tag sets the progress to 3.
	 */
	private void handleData(String rfid, String sku) {
		if (!isHas(rfid.trim())) {
			sound();
			currentRfidMap.put(rfid, "");
			parseDataList.add(sku);
			adapter.add(rfid);// 在适配器中刷新数据：
			adapter.notifyDataSetChanged();
			mRoundProgressBar.setProgress(currentRfidMap.size());
		}
	}

	/**
	 * This variant checks duplicates against tempList only, ignoring stored tags, and tracks its
	 * progress by the size of tempList.
	 */
	private void handleData(String rfid) {
		if (!tempList.contains(rfid)) {
			Log.w(TAG, rfid + "----");
			sound();// 播放声音
			tempList.add(rfid);
			adapter.add(rfid);// 在适配器中刷新数据：
			adapter.notifyDataSetChanged();
			mRoundProgressBar.setProgress(tempList.size());
		}
	}

	private void sound() {
		Log.i("tag", "播放了声音");
		// Plays the loaded beep once (loop 0) at full left and right volume and normal rate.
		soundPool.play(soundid, 1, 1, 0, 0, 1);
	}

	/**
	 * 判断扫描的内容是否已经存在于本地和本次扫描中，内容为空时视为已存在
	 */
	private boolean isHas(String content) {
		// Starting at true means a null or empty tag counts as present, so handleData never adds
		// it.
		boolean b = true;
		if (!TextUtils.isEmpty(content)) {
			// The lookup uses the form without spaces, so " E2 80 " is looked up as "E280".
			content = content.replace(" ", "").trim();
			if (!search(content, dbRfidMap) && !search(content, currentRfidMap)) {
				b = false;
			}
		}
		return b;
	}

	/**
	 * 搜索集合中是否包含某个对象
	 */
	private boolean search(String content, HashMap map) {
		// Only keys are compared; the stored values play no part.
		return map.containsKey(content);
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		// The title-bar back button and the clear button share one dialog; isBack decides whether
		// confirming it also leaves the screen.
		case R.id.title_btn_left:
			isBack = true;
			showClearDataDialog();
			break;
		case R.id.negativeImgBtn:
			isBack = false;
			showClearDataDialog();
			break;
		case R.id.parse_btn:
			// The completion dialog opens only when at least one tag was scanned.
			if (currentRfidMap == null || currentRfidMap.size() <= 0) {
				showToast(getString(R.string.noDataAnalysis));
			} else {
				if (confirmDialog != null && !confirmDialog.isShowing()) {
					confirmDialog.show();
				}
			}
			break;
		case R.id.connectBtn:
			// While the label shows the not-connected text, the full Bluetooth init and scan runs;
			// otherwise the user is asked before dropping the current connection.
			if (deviceName == null || deviceName.getText() == null ||
					deviceName.getText().toString().equals(getResString(R.string.noConnect))) {
				initBluetooth();
			} else {
				showReconnectDialog();
			}
			break;
		case R.id.update_pwd_ib:
			updateKey();
			break;
		default:
			break;
		}
	}

	private void showClearDataDialog() {
		// With nothing scanned, the back action leaves at once and the clear action only shows a
		// toast.
		if (currentRfidMap.isEmpty()) {
			if (isBack) {
				finish();
			} else {
				showToast(getString(R.string.noDataClean));
			}
		} else {
			if (clearDataDialog != null && !clearDataDialog.isShowing()) {
				if (isBack) {
					clearDataDialog
							.setTitle(getString(R.string.cleanScanRecordAndReturn));
				} else {
					clearDataDialog.setTitle(getString(R.string.cleanScanRecord));
				}
				clearDataDialog.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that leaving always goes through the clear-data dialog instead
		// of discarding scans silently.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			isBack = true;
			showClearDataDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 删除数据确认对话框
	 */
	private void initClearDataDialog() {
		clearDataDialog = new UIAlertDialog(PRFIDActivity.this);
		clearDataDialog.setActionButton(getString(R.string.sure),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 清除数据
						clearData();
						// isBack is read when the button is pressed, so it reflects whichever
						// action opened the dialog.
						if (isBack) {
							finish();
						}
						clearDataDialog.dismiss();
					}
				});
		clearDataDialog.setCancelButton(getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearDataDialog.dismiss();
					}
				});

	}

	/**
	 * 扫描完成确认对话框
	 */
	private void initConfirmDialog() {
		confirmDialog = new UIAlertDialog(PRFIDActivity.this);
		confirmDialog.setTitle(getString(R.string.sureScanComplete));
		confirmDialog.setActionButton(getString(R.string.yes),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Disconnects the reader first so no new tag changes currentRfidMap while
						// the lookup and insert run; stopRFID also sets isDisconnect so the
						// handler does not offer to reconnect.
						stopRFID();

						confirmDialog.dismiss();
						// The online path calls parseDataThread itself after its last page
						// arrives; the offline path inserts the SKUs the reader sent right away.
						if (isOnline) {
							getBarcodeGms();
						} else {
							parseDataThread();
						}
					}
				});
		confirmDialog.setCancelButton(getString(R.string.no), null);
	}

	private void clearData() {
		// Resets all scan state for this session but leaves dbRfidMap, so stored tags are still
		// rejected afterwards.
		currentRfidMap.clear();
		parseDataList.clear();
		adapter.clear();// 清除所有的item
		adapter.notifyDataSetChanged();// 更新
		mRoundProgressBar.setProgress(0);
		barcodeDataList.clear();
	}

	private void parseDataThread() {
		// onstart reuses the progress dialog across runs, doInBackground writes the records,
		// doInUI either finishes or reports the counts, and finish dismisses the dialog.
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void onstart() {
				super.onstart();
				if (parseTagDialog == null) {
					parseTagDialog = new CommonProDialog(PRFIDActivity.this);
					parseTagDialog.setCancelable(false);
					parseTagDialog.setTitle(getString(R.string.resolveDataIng));
				}
				if (!parseTagDialog.isShowing()) {
					parseTagDialog.show();
				}
			}

			@Override
			public void doInBackground() {
				if (isOnline) {
					parseData(barcodeDataList);
				} else {
					parseData();
				}

			}

			@Override
			public void doInUI(Object hand, Integer what) {
				// Example: 10 tags scanned and 7 pairs returned give failCount 3, so the result
				// dialog opens instead of the activity finishing.
				if (failCount == 0) {//解析的数据都在数据库中
					setResult(RESULT_OK);
					PRFIDActivity.this.finish();
				} else {
					showParseResultDialog(successCount, failCount);
				}
			}

			@Override
			public void finish() {
				super.finish();
				if (parseTagDialog != null && parseTagDialog.isShowing()) {
					parseTagDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 解析数据
	 */
	private void parseData() {
		// handleData adds one parseDataList entry per accepted tag, including "" SKUs, and
		// clearData empties both together, so the two sizes match here and failCount comes out 0.
		rfidCount = currentRfidMap.size();
		successCount = parseDataList.size();
		failCount = rfidCount - successCount;
		if (currentRfidMap == null || currentRfidMap.isEmpty()
				|| parseDataList == null || parseDataList.isEmpty()) {
			return;
		}
		// 将数据保存到数据库中
		insertRfidToDB();
	}

	/**
	 * 解析数据
	 */
	private void parseData(List<RfidBarcode> data) {
		// Tags the server did not return count as failures; 120 tags with 115 returned pairs give
		// successCount 115 and failCount 5.
		rfidCount = currentRfidMap.size();
		successCount = data.size();
		failCount = rfidCount - successCount;
		if (data == null || data.isEmpty()) {
			return;
		}
		// 将数据保存到数据库中
		insertRfidToDB(data);
	}

	/**
	 * 将数据插入到数据库中
	 */
	private void insertRfidToDB() {
		// Pairs each tag with the SKU at the same index; this depends on currentRfidMap iterating
		// in insertion order and on both collections growing together in handleData.
		BaseRfidInfoDto mRfidInfoDto;
		Iterator mIterator = currentRfidMap.keySet().iterator();
		int index = 0;
		while (mIterator.hasNext()) {
			String rfid = mIterator.next().toString();// 保存RFID到数据库
			String productBarcode = parseDataList.get(index);
			mRfidInfoDto = getBaseRfidInfoDto(rfid, productBarcode);
			mBaseRfidDbManager.insertData(mRfidInfoDto);
			index++;
		}
	}

	/**
	 * 将数据插入到数据库中
	 */
	private void insertRfidToDB(List<RfidBarcode> data) {
		// Writes only the returned pairs, so tags missing from the server response are never
		// stored.
		BaseRfidInfoDto mRfidInfoDto;
		Iterator<RfidBarcode> mIterator = data.iterator();
		while (mIterator.hasNext()) {
			RfidBarcode mRfidBarcode = mIterator.next();
			// 保存RFID到数据库
			mRfidInfoDto = getBaseRfidInfoDto(mRfidBarcode.getRfid(),
					mRfidBarcode.getBarcode());
			mBaseRfidDbManager.insertData(mRfidInfoDto);
		}
	}

	/**
	 * Builds a record that uses one timestamp for both create and modify time and has import and
	 * upload status 0. When the barcode matches a local SKU, it also fills the item, size and
	 * brand numbers. A SQL error is only logged, and the record is still returned without those
	 * fields.
	 */
	private BaseRfidInfoDto getBaseRfidInfoDto(String rfid, String BARCODE) {
		BaseRfidInfoDto mRfidInfoDto = new BaseRfidInfoDto();
		long time = System.currentTimeMillis();
		mRfidInfoDto.setCreateTime(time);
		mRfidInfoDto.setModifyTime(time);
		mRfidInfoDto.setBoxNo(boxNo);
		mRfidInfoDto.setOrderNo(orderNo);
		mRfidInfoDto.setEpc(rfid);
		mRfidInfoDto.setParsedDetail(BARCODE);
		mRfidInfoDto.setShopNo(shopNo);
		mRfidInfoDto.setImportStatus(0);
		mRfidInfoDto.setUploadStatus(0);
		try {
			GoodsSku goodsSku = GoodsDao.getInstance(this).getSkuByBarcode(
					mRfidInfoDto.getParsedDetail());
			if (goodsSku != null) {
				mRfidInfoDto.setItemNo(goodsSku.getItemNo());
				mRfidInfoDto.setSizeNo(goodsSku.getSizeNo());
				mRfidInfoDto.setBrandNo(goodsSku.getGoods().getBrandNo());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mRfidInfoDto;
	}

	/**
	 * 解析后确认
	 */
	private void initParseResultDialog() {
		// Not cancellable, so the only way out is the confirm button, which finishes with
		// RESULT_OK even when some tags failed.
		parseResultDialog = new UIAlertDialog(PRFIDActivity.this);
		parseResultDialog.setCancelable(false);
		parseResultDialog.setActionButton(getString(R.string.sure), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				PRFIDActivity.this.finish();
			}
		});
	}

	/**
	 * The total comes from the rfidCount field, while the valid and invalid counts come from the
	 * parameters.
	 */
	private void showParseResultDialog(int successCount, int failCount) {
		if (parseResultDialog == null) {
			initParseResultDialog();
		}
		StringBuffer content = new StringBuffer(
				getString(R.string.rfidResolveComplete));
		content.append(rfidCount).append(getString(R.string.number))
				.append(getString(R.string.effectiveRfid))
				.append(successCount).append(getString(R.string.number))
				.append(getString(R.string.invalidRfid)).append(failCount)
				.append(getString(R.string.number));
		parseResultDialog.setTitle(content.toString());
		if (!parseResultDialog.isShowing()) {
			parseResultDialog.show(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters any receiver still registered and disconnects the reader so it stops posting
		// to this activity's handler.
		if (isRegister) {
			unregisterReceiver(myBroadcastReceiver);
		}
		if (isKeyRegister) {
			unregisterReceiver(keyBroadcastReceiver);
			isKeyRegister = false;
		}

		stopRFID();

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initBLEData() {
		try {
			// 初始化蓝牙handler
			mBLEHandler = new BLEHandler();
			// 初始化蓝牙工具
			mBluetoothLeClass = new BluetoothLeClass(this, mBLEHandler);

			// Stores the preference as a string in the static InventoryMethod.TYPE field, which is
			// shared with the reader utilities.
			InventoryMethod.TYPE = PreferenceUtils.getPrefInt(this,
					"rfidPraseType", 0)
					+ "";
			if (("0").equals(InventoryMethod.TYPE)) {
				isOnline = true;
			} else {
				isOnline = false;
			}
			initBluetooth();
			updateKey();
		} catch (Exception e) {
			// Any exception during setup is reported as a device without RFID support, and the
			// activity closes.
			e.printStackTrace();
			Logger.d(TAG, e.getLocalizedMessage());
			showToast(getString(R.string.deviceNonRfid));
			finish();
		}
	}
	private void updateKey(){
		// 判断网络情况，如果网络存在则更新最新的秘钥
				if (NetUtil.isNetworkAvailable(getApplicationContext())) {
					IntentFilter updateKeyFilter = new IntentFilter();
					updateKeyFilter.addAction(str_action_update_successed);
					updateKeyFilter.addAction(str_action_update_unSuccessed);
					registerReceiver(keyBroadcastReceiver, updateKeyFilter);
					isKeyRegister = true;
					PswKeyUtils pswKeyUtils = PswKeyUtils
							.getInstance(PRFIDActivity.this);
					pswKeyUtils.UpdatePswkeyInfo();
				} else {
					showToast(getString(R.string.noNetwork));
				}
	}
	/**
	 * 初始化蓝牙
	 */
	private void initBluetooth() {

		// When bluetoothInit reports false, the user can retry, which calls this method again, or
		// leave.
		boolean result = mBluetoothLeClass
				.bluetoothInit(getApplicationContext());
		if (result) {
			connectBluetooth();
		} else {
			showBluetoothDialog();
		}

	}

	private void connectBluetooth() {
		IntentFilter connectIntentFilter = new IntentFilter();
		connectIntentFilter.addAction(str_action_dev_found);
		connectIntentFilter.addAction(str_action_dev_not_found);
		// The receiver is registered before scanning so the found or not-found broadcast is
		// caught; the scan runs for 5 * 1000 = 5000 ms.
		registerReceiver(myBroadcastReceiver, connectIntentFilter);
		isRegister = true;
		mBluetoothLeClass.scanLeDevice(true, 5 * 1000);
	}

	/**
	 * 显示蓝牙提示框对话框
	 */
	private void showBluetoothDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setTitle(getString(R.string.openBluetoothLeTitle))
				.setMessage(getString(R.string.reconnectBluetoothLeTitle))
				.setPositiveButton(getString(R.string.retry),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initBluetooth();

							}
						})
				.setNegativeButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								finish();
							}
						});
		alertDialog.create().show();
	}

	private void showReconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置显示内容
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.reConnect);
		// 确定
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (null != mBluetoothLeClass) {
							// The flag is set before disconnecting so the disconnect message does
							// not trigger the reconnect prompt; a fresh init and scan follows.
							isDisconnect = true;
							mBluetoothLeClass.disconnect();
						}
						initBluetooth();

					}
				});
		// 取消
		builder.setNegativeButton(R.string.cannel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 让对话框显示到界面上
		builder.create().show();
	}

	private void stopRFID() {
		if(mBluetoothLeClass != null){
			// Flags the disconnect as requested so the handler's what==3 branch only clears the
			// flag instead of prompting.
			isDisconnect = true;
			mBluetoothLeClass.disconnect();
		}
	}

	/**
	 * 获取条码
	 */
	private void getBarcode() {
		// 判断网络情况，如果网络存在则请求接口获取条码
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(getString(R.string.noNetwork));
		} else {
			// The stored boolean "isHttpsss" chooses between the HttpEngine request and the form
			// POST; both send the same rfidsData payload.
			boolean isHttps = PreferenceUtils.getPrefBoolean(this,
					"isHttpsss", false);
			if (isHttps) {
				// Https请求
				getBarcodeHttps();
			} else {
				// Http请求
				getBarcodeHttp();
			}
		}
	}

	private void getBarcodeHttps() {
		startProgressDialog();
		// All scanned tags go in one request, as a JSON array string under "rfidsData".
		HashMap mHashMap = new HashMap();
		Iterator mIterator = currentRfidMap.keySet().iterator();
		JSONArray array = new JSONArray();
		while (mIterator.hasNext()) {
			array.put(mIterator.next().toString());
		}
		mHashMap.put("rfidsData", array.toString());
		HttpEngine.getInstance(this).getRfidBarcode(mHashMap,
				new HttpListener<JSONObject>() {

					@Override
					public void fail(String errorMessage) {
						dismissProgressDialog();
						showToast(errorMessage);
					}

					@Override
					public void success(JSONObject data) {
						handleGetBarcodeSuccess(data);
					}
				});
	}

	private void getBarcodeHttp() {
		startProgressDialog();
		AsyncHttpUtil.JsonHttpHandler mJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

			@Override
			public void start() {
			}

			@Override
			public void finish() {
				// The progress dialog is dismissed here whether the request succeeded or failed.
				dismissProgressDialog();
			}

			@Override
			public void success(JSONObject obj) {
				handleGetBarcodeSuccess(obj);
			}

			@Override
			public void success(JSONArray obj) {
			}

			@Override
			public void fail(Throwable throwable) {
				showToast(throwable.getLocalizedMessage());
			}
		};
		RequestParams params = new RequestParams();
		Iterator mIterator = currentRfidMap.keySet().iterator();
		JSONArray array = new JSONArray();
		while (mIterator.hasNext()) {
			array.put(mIterator.next().toString());
		}
		params.put("rfidsData", array.toString());
		AsyncHttpUtil.post(
				UrlConstants.getUrl(this.getApplicationContext(),
						"mobile_pos/rfid/getRfid"), params, mJsonHttpHandler);
	}

	private void handleGetBarcodeSuccess(JSONObject data) {
		if (data == null) {// 请求失败
			showToast(getString(R.string.networkError));
			dismissProgressDialog();
		} else {
			// The anonymous TypeToken subclass keeps the generic List<RfidBarcode> type available
			// to Gson at runtime.
			Gson gson = new Gson();
			ResultVo<List<RfidBarcode>> resultVo = gson.fromJson(
					data.toString(),
					new TypeToken<ResultVo<List<RfidBarcode>>>() {
					}.getType());
			if (resultVo == null) {// 数据解析异常
				showToast(getString(R.string.dataHandleErry));
			} else {
				int errorCode = resultVo.getErrorCode();
				// An errorCode of 0 means success; any other value shows the server message and
				// stores nothing.
				if (errorCode != 0) {// 解析异常返回非0
					showToast(resultVo.getErrorMessage());
				} else {// 解析成功
					// 解析数据
					barcodeDataList = resultVo.getData();
					parseDataThread();
				}
			}
		}

	}

	private void getBarcodeGms() {
		// Resets paging and the collected pairs so a repeated confirm does not mix in results from
		// an earlier run.
		totalPage = 0;
		currentPage = 0;
		barcodeDataList.clear();
		// 判断网络情况，如果网络存在则请求接口获取条码
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(getString(R.string.noNetwork));
		} else {
			getBarcodeHttpGms();
		}

	}

	private void getBarcodeHttpGms() {
		startProgressDialog();
		Iterator mIterator = currentRfidMap.keySet().iterator();
		ArrayList<String> rfidsData = new ArrayList<String>();
		while (mIterator.hasNext()) {
			rfidsData.add(mIterator.next().toString());
		}
		// Example: 250 tags give 250 / 100 = 2 with remainder 50, so totalPage becomes 3; 100 tags
		// or fewer leave it at 0, and one request is sent.
		if (rfidsData.size() > PAGE_ITEM_COUNT) {
			totalPage = rfidsData.size() / PAGE_ITEM_COUNT;
			int increment = rfidsData.size() % PAGE_ITEM_COUNT;
			if (increment > 0) {
				totalPage++;
			}
		}
		excuteHttp(rfidsData);
	}

	private void excuteHttp(final ArrayList<String> rfidsData) {
		StringBuffer sb = new StringBuffer();
		// Takes the slice for currentPage, so page 1 covers indexes 100 to 199, and stops early at
		// the end of the list; each tag is followed by a comma, including the last one.
		for (int i = currentPage * PAGE_ITEM_COUNT; i < (currentPage + 1)
				* PAGE_ITEM_COUNT;
				i++) {
			if (i >= rfidsData.size()) {
				break;
			}
			sb.append(rfidsData.get(i) + ",");
		}
		// With totalPage 0, currentPage stays 0, so the check currentPage >= totalPage passes
		// after the single response. With totalPage 3, the third call sets currentPage to 3, and
		// its response starts the insert.
		if (totalPage > 0) {
			currentPage++;// 当前页加1
		}
		String UID = "YOUR_API_UID";
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String date = sb.toString();
		// The signature is the MD5 of data, timestamp in seconds and uid joined in that order with
		// the key, in upper case; the same data and timestamp are also sent as parameters.
		String signStr = "data=" + date + "&timestamp=" + timestamp + "&uid="
				+ UID + "&key=YOUR_SIGN_KEY";
		String signMd5 = MD5Util.MD5Encode(signStr, "UTF-8").toUpperCase();
		RequestParams params = new RequestParams();
		params.put("uid", UID);
		params.put("timestamp", timestamp);
		params.put("data", date);
		params.put("sign", signMd5);
		// 正式环境的URL
		String getBarcodeUrl = "http://" + System.getProperty("mes.host", "rp.mes-service.example:9090") + "/blsf-mesV1-web/tblastwriteinfo/getProduct.json";
		AsyncHttpUtil.post(getBarcodeUrl, params,
				new AsyncHttpUtil.JsonHttpHandler() {

					@Override
					public void start() {
					}

					@Override
					public void finish() {
						// Keeps the dialog up between pages and dismisses it only once the last
						// page has been requested.
						if (currentPage >= totalPage) {
							dismissProgressDialog();
						}
					}

					@Override
					public void success(JSONObject obj) {
						handleGetBarcodeSuccessGMS(obj, rfidsData);
					}

					@Override
					public void success(JSONArray obj) {

					}

					@Override
					public void fail(Throwable throwable) {
						// A failed page ends the run: no further pages are requested and
						// parseDataThread is not started.
						dismissProgressDialog();
						showToast(getString(R.string.networkError));
					}
				});
	}

	private void handleGetBarcodeSuccessGMS(JSONObject data, ArrayList<String> rfidsData) {
		if (data == null) {// 请求失败

			// A null body counts as an empty page, and paging continues.
			if (currentPage >= totalPage) {
				parseDataThread();
			} else {
				excuteHttp(rfidsData);
			}
		} else {
			try {
				// Each element of "list" supplies the tag in "uid" and the barcode as "popn"
				// followed by "fuds".
				JSONArray jsonArray = data.getJSONArray("list");
				String popn;
				String fuds;
				String uid;// rfid
				for (int i = 0; i < jsonArray.length(); i++) {
					popn = jsonArray.getJSONObject(i).getString("popn");
					fuds = jsonArray.getJSONObject(i).getString("fuds");
					uid = jsonArray.getJSONObject(i).getString("uid");
					RfidBarcode mRfidBarcode = new RfidBarcode();
					mRfidBarcode.setRfid(uid);
					mRfidBarcode.setBarcode(popn + fuds);
					barcodeDataList.add(mRfidBarcode);
				}
			} catch (Exception e) {
				// 请求失败
				e.printStackTrace();
			}
			if (currentPage >= totalPage) {
				parseDataThread();
			} else {
				excuteHttp(rfidsData);
			}
		}

	}

	/**
	 * 广播接收器
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(str_action_dev_found)) {
				if (isRegister) {
					unregisterReceiver(myBroadcastReceiver);
					isRegister = false;
				}
				String matchDevice_name = intent.getStringExtra("matchDevice_name");
				String matchDevice_address = intent.getStringExtra("matchDevice_address");
				// Only a non-empty address leads to a connection, after the ongoing scan is
				// stopped.
				if (!TextUtils.isEmpty(matchDevice_address)) {
					// 搜索到的设备名称和地址
					Log.v("matchDevice_name", matchDevice_name);
					Log.v("matchDevice_address", matchDevice_address);
					matchDeviceAddress = matchDevice_address;
					matchDeviceName = matchDevice_name;
					mBluetoothLeClass.scanLeDevice(false);
					if (mBluetoothLeClass != null) {
						mBluetoothLeClass.connect(matchDevice_address);
						dismissProgressDialog();
					} else {
						dismissProgressDialog();
					}

				} else {
					dismissProgressDialog();
					showToast(getResString((R.string.addressNull)));
				}
			} else if (action.equals(str_action_dev_not_found)) {
				// The scan ended without a match; the user can start it again with the connect
				// button.
				if (isRegister) {
					unregisterReceiver(myBroadcastReceiver);
					isRegister = false;
				}
				dismissProgressDialog();
				// 没有搜索到设备
				showToast(getResString(R.string.bleSearchFail));
			} else if (action.equals(str_action_update_successed)) {
				// Both key update results release the key receiver before reporting, so a later
				// updateKey can register it again.
				if (isKeyRegister) {
					unregisterReceiver(keyBroadcastReceiver);
					isKeyRegister = false;
				}
				dismissProgressDialog();
				showToast(getResString(R.string.keySuccess));
			} else if (action.equals(str_action_update_unSuccessed)) {
				if (isKeyRegister) {
					unregisterReceiver(keyBroadcastReceiver);
					isKeyRegister = false;
				}
				dismissProgressDialog();
				showToast(getResString(R.string.keyFail));
			}
		}
	}

	/**
	 * super.dispatchMessage runs first, then the switch reacts to the message codes the reader
	 * utilities send through this handler.
	 */
	private class BLEHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 7:
				String rfid = msg.obj.toString();
				// Upper-casing makes the same tag reported in different letter case count as one.
				rfid = rfid.toUpperCase();
				handleData(rfid, "");
				break;
			case 8:
				Bundle bundle = msg.getData();
				// This message carries the tag and its SKU in a Bundle, and both are upper-cased
				// before the duplicate check.
				String uid = bundle.getString("uid").toUpperCase();
				String sku = bundle.getString("sku").toUpperCase();
				handleData(uid, sku);
				Log.e(TAG, uid + "----" + sku);
				break;
			case 6:
				String str_err_sku = (String) msg.obj;
				System.out.println("获取SKUError: " + str_err_sku);
				showToast("sku" + str_err_sku + "不符合规范");
				break;
			case 3:
				// The label change here also drives the connect button, which then runs a full
				// init instead of offering a reconnect.
				deviceName.setText(getResString(R.string.noConnect));// 连接失败
				if (!isDisconnect) {
					if (!isFinishing()) {// Activity正在结束时不提示重新连接
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								PRFIDActivity.this);
						alertDialog
								.setTitle(getString(R.string.PDPConnectTitle))
								.setMessage(
										getString(R.string.PDPreconnectTitle))
								.setPositiveButton(getString(R.string.sure),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retries the scan directly, without repeating the
												// bluetoothInit check.
												connectBluetooth();

											}
										})
								.setNegativeButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (null != mBluetoothLeClass) {

													mBluetoothLeClass
															.disconnect();
												}
											}
										});
						alertDialog.create().show();
					}
				} else {
					isDisconnect = false;
				}
				break;
			case 2:
				dismissProgressDialog();
				showToast(getString(R.string.luetoothLeSuccess));// 连接成功
				// Shows the address saved when the device-found broadcast arrived.
				deviceName.setText(getString(R.string.deviceNo)
						+ matchDeviceAddress);
				break;
			case 4:
				AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
						PRFIDActivity.this);
				alertDialog2
						.setTitle(getString(R.string.inventoryHint))
						.setMessage(
								getString(R.string.luetoothLeKeyLoseHint))
						.setPositiveButton(getString(R.string.sure),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Starts the key update again, which registers the key
										// receiver and requests a new key.
										updateKey();
									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										
									}
								});
				alertDialog2.create().show();
				break;
			}
		}
	}

}
