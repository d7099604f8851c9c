/*
 * Activity screen for configuring two printers: a document printer (the "A" fields) and a
 * barcode/tag printer (the "B" fields), each with a Wi‑Fi SSID, an address field and a model
 * spinner, plus a ticket size spinner. setHint loads the fields from preferences, and the confirm
 * button writes them back; it also calls SavePrintSet, which can mirror them as JSON into a cache
 * file. Each test button picks a print path from its spinner position. Positions 0–2 print to the
 * typed address. Positions 3–8 use Bluetooth and pick a bonded device by the
 * "printBluetoothDeviceName" preference, which the test button writes just before printDS or
 * printPTK read it. The SmartPrint path finishes asynchronously: mHandler prints the test page
 * when the connection state reaches 3.
 */
package com.mibedor.bellepos.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendario.print.SmartPrint;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.FileHelper;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.BleAdapter;
import com.mibedor.bellepos.util.PTKBluetoothPrinterUtil;
import com.mibedor.bellepos.util.PTKPrintUtil;
import com.mibedor.bellepos.util.PrintUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.ZebraPrintUtil;
import com.mibedor.bellepos.util.printer.TscBTPrint;
import com.mibedor.bellepos.util.printer.UrovoBTPrinterUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SetPrintIpActivity extends BaseActivity {

	private Button sureBtn; // 确定按钮
	private Button cancelBtn; // 取消按钮
	private Button printABtn; // 单据打印机测试
	private Button printBBtn; // 条码打印机测试
	private TitleBarView titleBarView;
	private EditText ssidEt;
	private EditText printAEt;
	private EditText printBEt;
	private EditText printDefaultIpEt;
	private Spinner printDocChoice;
	private Spinner printTagChoice;
	private Spinner print_doc_size;
	/**
	 * Static, so SavePrintSet can use it without an instance; the file holds one JSON object and
	 * is overwritten as a whole on each write.
	 */
	public static String filePath = FileCacheUtil.getFileCacheDir()
			+ File.separator + "Print.txt";
	/**
	 * Created lazily on the first model‑0 test and then reused for both printers; the model‑1
	 * utility below follows the same pattern.
	 */
	private PrintUtil printUtil;
	private PTKPrintUtil ptkPrintUtil;
	private BleAdapter bleAdapter;
    /**
     * 已配对的蓝牙设备
     */
    Set<BluetoothDevice> bondedDevices;
	/**
	 * Replaced by a new instance on every printDS call; testDasBTPrinter prints through whichever
	 * instance is current and closes its Bluetooth link at the end.
	 */
	SmartPrint mSmartPrint;
	/**
	 * Set to true by printPTK after a successful connect; it decides whether the "not paired"
	 * toast is shown once the device loop ends.
	 */
	private boolean isConnectBtPrinter = false;
	/**
	 * Created with no explicit looper during activity construction, so it runs on the main thread
	 * and lets printPTK's worker thread show toasts. arg1 codes: 1 means no Bluetooth adapter, 2
	 * means a connect attempt failed, 3 means connected.
	 */
	Handler handler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.arg1==1)			Toast.makeText(getApplicationContext(),"本机不支持蓝牙",Toast.LENGTH_LONG).show();
			else if(msg.arg1==2)	{Toast.makeText(getApplicationContext(),"连接失败"+msg,Toast.LENGTH_LONG).show();Logger.d(TAG, "连接失败"+msg);}
			else if(msg.arg1==3)	{Toast.makeText(getApplicationContext(),"蓝牙连接成功",Toast.LENGTH_SHORT).show();
			Logger.d(TAG, "Ptk bluetooth printer: success");
		}
		}
    };
	/**
	 * Passed to SmartPrint in printDS, which reports its connection state in arg1. State 0
	 * (disconnected) and state 4 (lost) are the same idle values that printDS checks before it
	 * starts a new link.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 2:
				ToastUtil.toasts(SetPrintIpActivity.this, "连接中...");
				break;
			case 3:
				ToastUtil.toasts(SetPrintIpActivity.this, "连接成功");
				// The test page is printed here, on the main thread, only after the link is
				// confirmed. testDasBTPrinter closes the link afterwards, so every test press
				// reconnects.
				testDasBTPrinter();
				break;
			case 0:
				Logger.d(TAG, "连接已断开，请尝试重新连接");
				break;
			case 4:
				ToastUtil.toasts(SetPrintIpActivity.this, "设备丢失，请重新连接...");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setprintip);
		initTitleView();
		initView();
		setHint();
	}

	/**
	 * When no SSID has been saved, the field is pre-filled with the SSID of the Wi‑Fi network the
	 * device is currently connected to.
	 */
	private void setHint() {
		// 获取当前连接WIFI信息
		WifiManager mWifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		ssidEt.setText(PreferenceUtils.getPrefString(getApplicationContext(),
				"ssid", wifiInfo.getSSID()));
		printAEt.setText(PreferenceUtils.getPrefString(getApplicationContext(),
				"printA", ""));
		printBEt.setText(PreferenceUtils.getPrefString(getApplicationContext(),
				"printB", ""));
		printDefaultIpEt.setText(PreferenceUtils.getPrefString(
				getApplicationContext(), "printDefaultIP", "192.168.1.11"));
		// Spinners are stored by position, not by label, so the order of the spinner entries is
		// part of the saved format: reordering them changes the meaning of settings already saved.
		printDocChoice.setSelection(PreferenceUtils.getPrefInt(
				getApplicationContext(), "printAModel", 0));
		printTagChoice.setSelection(PreferenceUtils.getPrefInt(
				getApplicationContext(), "printBModel", 0));
		print_doc_size.setSelection(PreferenceUtils.getPrefInt(
				getApplicationContext(), "print_ticket_size", 0));
	}

	@Override
	protected void initView() {
		ssidEt = (EditText) findViewById(R.id.ssid);
		printAEt = (EditText) findViewById(R.id.printA);
		printBEt = (EditText) findViewById(R.id.printB);
		printDefaultIpEt = (EditText) findViewById(R.id.printDefaultIp);
		printDocChoice = (Spinner) findViewById(R.id.print_doc_choice);
		printTagChoice = (Spinner) findViewById(R.id.print_tag_choice);
		print_doc_size = (Spinner) findViewById(R.id.print_doc_size);

		sureBtn = (Button) findViewById(R.id.sureBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		printABtn = (Button) findViewById(R.id.printA_btn);
		printBBtn = (Button) findViewById(R.id.printB_btn);

		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		printABtn.setOnClickListener(this);
		printBBtn.setOnClickListener(this);
		// Built with the application context, so the adapter does not keep a reference to this
		// activity.
		bleAdapter = new BleAdapter(getApplicationContext());
		printDocChoice
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					@SensorsDataInstrumented
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// Positions 3–8 are the Bluetooth models, which never read the typed
						// address. INVISIBLE hides the field but keeps its layout space, so the
						// rows below do not shift.
						if (position == 3 || position == 4 || position == 5
								|| position == 6 || position == 7  || position == 8) {
							printAEt.setVisibility(View.INVISIBLE);
						} else {
							printAEt.setVisibility(View.VISIBLE);

						}
						SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		printTagChoice
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					@SensorsDataInstrumented
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						if (position == 3 || position == 4 || position == 5
								|| position == 6 || position == 7 || position == 8) {
							printBEt.setVisibility(View.INVISIBLE);
						} else {
							printBEt.setVisibility(View.VISIBLE);

						}
						SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * All four fields are read before the switch because the save and test branches share them.
	 */
	@Override
	protected void click(View view) {
		String ssid = ssidEt.getText().toString().trim();
		String printA = printAEt.getText().toString().trim();
		String printB = printBEt.getText().toString().trim();
		String printDefaultIp = printDefaultIpEt.getText().toString().trim();

		switch (view.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.sureBtn:
			// The toast appears only when some field is empty and both spinners are on positions
			// 0–2. If either spinner is on a Bluetooth model, saving goes ahead with empty fields.
			// For example, with the document spinner at 4, the tag spinner at 0 and printB empty,
			// the settings are saved.
			if ((TextUtils.isEmpty(ssid) || TextUtils.isEmpty(printA)
					|| TextUtils.isEmpty(printB) || TextUtils
						.isEmpty(printDefaultIp))
					&& printTagChoice.getSelectedItemPosition() != 3
					&& printTagChoice.getSelectedItemPosition() != 4
					&& printTagChoice.getSelectedItemPosition() != 5
					&& printTagChoice.getSelectedItemPosition() != 6
					&& printTagChoice.getSelectedItemPosition() != 7
				&& printTagChoice.getSelectedItemPosition() != 8
					&& printDocChoice.getSelectedItemPosition() != 3
					&& printDocChoice.getSelectedItemPosition() != 4
					&& printDocChoice.getSelectedItemPosition() != 5
					&& printDocChoice.getSelectedItemPosition() != 6
					&& printDocChoice.getSelectedItemPosition() != 7
				&& printDocChoice.getSelectedItemPosition() != 8
			) {
				ToastUtil.toasts(getApplicationContext(), "WIFI名或打印机IP不能为空");
			}else {
				PreferenceUtils.setPrefString(getApplicationContext(), "ssid",
						ssid);
				PreferenceUtils.setPrefString(getApplicationContext(),
						"printA", printA);
				PreferenceUtils.setPrefInt(getApplicationContext(),
						"printAModel",
						printDocChoice.getSelectedItemPosition());
				PreferenceUtils.setPrefString(getApplicationContext(),
						"printB", printB);
				PreferenceUtils.setPrefInt(getApplicationContext(),
						"printBModel",
						printTagChoice.getSelectedItemPosition());
				PreferenceUtils.setPrefString(getApplicationContext(),
						"printDefaultIP", printDefaultIp);
				// The device name is taken from the tag array at the tag spinner's position, so on
				// save the barcode printer's name replaces any name written earlier by the
				// document test. The array needs at least as many entries as the spinner.
				PreferenceUtils.setPrefString(
						getApplicationContext(),
						"printBluetoothDeviceName",
						getResources().getStringArray(R.array.stampModelTagChoice)[printTagChoice
								.getSelectedItemPosition()]);
				PreferenceUtils.setPrefInt(getApplicationContext(),
						"print_ticket_size",
						print_doc_size.getSelectedItemPosition());
				// isMain=false makes SavePrintSet overwrite an existing file. It reads the
				// preferences, so it must run after the writes above.
				SavePrintSet(getApplicationContext(), false);
				ToastUtil.toasts(getApplicationContext(), "已保存");
				finish();
			}
			break;
		case R.id.cancelBtn:
			finish();
			break;
		case R.id.printA_btn:
			if ((TextUtils.isEmpty(printA))
					&& printDocChoice.getSelectedItemPosition() != 3
					&& printDocChoice.getSelectedItemPosition() != 4
					&& printDocChoice.getSelectedItemPosition() != 5
					&& printDocChoice.getSelectedItemPosition() != 6
					&& printDocChoice.getSelectedItemPosition() != 7
				&& printDocChoice.getSelectedItemPosition() != 8
			) {
				ToastUtil.toasts(this, "请先输入单据打印机IP再测试");
				return;
			}
			// The address, model and device name are saved before the test so the Bluetooth paths
			// can read the name back from preferences.
			PreferenceUtils.setPrefString(getApplicationContext(),
					"printA", printA);
			PreferenceUtils.setPrefInt(getApplicationContext(),
					"printAModel", printDocChoice.getSelectedItemPosition());
			PreferenceUtils.setPrefString(getApplicationContext(), "printBluetoothDeviceName", getResources()
					.getStringArray(R.array.stampModelDocChoice)[printDocChoice
					.getSelectedItemPosition()]);

			if (printDocChoice.getSelectedItemPosition() == 0) {
				if (printUtil == null) {
					printUtil = new PrintUtil(this);
				}
				printUtil.DocTestPrint(printA, 10);
			} else if (printDocChoice.getSelectedItemPosition() == 1) {
				if (ptkPrintUtil == null)
					ptkPrintUtil = new PTKPrintUtil(this);
				ptkPrintUtil.DocTestPrint(printA, 10);

			}else if (printDocChoice.getSelectedItemPosition() == 2) {
				// Unlike models 0 and 1, a new utility is built for each test.
				new ZebraPrintUtil(this).DocTestPrint(printA, 10);

			} else if (printDocChoice.getSelectedItemPosition() == 3||
					printDocChoice.getSelectedItemPosition() == 6
					) {
				// Positions 3 and 6 share the SmartPrint path, and 4 and 5 share the BleAdapter
				// path. The barcode branch below uses the same mapping.
				printDS();
			}
			else if (printDocChoice.getSelectedItemPosition() == 4||
					printDocChoice.getSelectedItemPosition() == 5){
			  printPTK();
			} else if (printDocChoice.getSelectedItemPosition() == 7)
			{
				TscBTPrint tsc = new TscBTPrint(this);
				tsc.PrintTest();
			}
			else if (printDocChoice.getSelectedItemPosition() == 8)
			{
				UrovoBTPrinterUtil tsc = new UrovoBTPrinterUtil(this);
				tsc.PrintTest();
			}
			break;
		case R.id.printB_btn:
			if ((TextUtils.isEmpty(printB))
					&& printTagChoice.getSelectedItemPosition() != 3
					&& printTagChoice.getSelectedItemPosition() != 4
					&& printTagChoice.getSelectedItemPosition() != 5
					&& printTagChoice.getSelectedItemPosition() != 6
					&& printTagChoice.getSelectedItemPosition() != 7 &&  printTagChoice.getSelectedItemPosition() != 8) {
				ToastUtil.toasts(this, "请先输入条码打印机IP再测试");
				return;
			}

			// Same flow as the document test, but with the tag spinner, the printB address and the
			// tag name array.
			PreferenceUtils.setPrefString(getApplicationContext(),
					"printB", printB);
			PreferenceUtils.setPrefInt(getApplicationContext(),
					"printBModel", printTagChoice.getSelectedItemPosition());
			PreferenceUtils.setPrefString(getApplicationContext(), "printBluetoothDeviceName", getResources()
					.getStringArray(R.array.stampModelTagChoice)[printTagChoice
					.getSelectedItemPosition()]);

			if (printTagChoice.getSelectedItemPosition() == 0) {
				if (printUtil == null) {
					printUtil = new PrintUtil(this);
				}
				printUtil.DocTestPrint(printB, 11);
			} else if (printTagChoice.getSelectedItemPosition() == 1) {
				if (ptkPrintUtil == null)
					ptkPrintUtil = new PTKPrintUtil(this);
				ptkPrintUtil.DocTestPrint(printB, 11);

			}
			else if (2 == printTagChoice.getSelectedItemPosition()) {
				new ZebraPrintUtil(this).DocTestPrint(printB, 11);
			}
			else if (printTagChoice.getSelectedItemPosition() == 3 ||
					printTagChoice.getSelectedItemPosition() == 6
					) {
				printDS();
			}
			else if (printTagChoice.getSelectedItemPosition() == 4 ||
					printTagChoice.getSelectedItemPosition() == 5
					) {
					printPTK();
			} else if (printTagChoice.getSelectedItemPosition() == 7) {
				TscBTPrint tsc = new TscBTPrint(this);
				tsc.PrintTest();
			}
			else if (printTagChoice.getSelectedItemPosition() == 8)
			{
				UrovoBTPrinterUtil printer = new UrovoBTPrinterUtil(this);
				printer.PrintTest();
			}
			break;
		}
	}
	/**
	 * Runs the whole connect-and-print sequence on a new thread. The first bonded device whose
	 * name starts with the saved name is tried. If the connect fails, code 2 goes to handler and
	 * the next match is tried. If it succeeds, code 3 goes to handler, the test page is printed on
	 * this thread and the looper is quit.
	 */
	private void printPTK()
	{
		// 开启工作线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread needs its own Looper for the toasts shown from it, which show
				// and hide through it. Looper.loop() blocks, so after a toast this thread stays
				// alive; after a printed test page, which shows none, the looper is quit and the
				// thread ends.
				Looper.prepare();
				// 1. 查询本机是否有蓝牙设备
				{
					if (bleAdapter==null)
					{
						Message message = Message.obtain();
						message.arg1 = 1;
						handler.sendMessage(message);
						return;
					}
				}

				// 2. 打开蓝牙设备
				{
					if(bleAdapter.OpenBle()==false)
					{
						ToastUtil.toastL(getApplicationContext(), "蓝牙未开启");
						Logger.d(TAG, "bluetooth bleAdapter.OpenBle() fail. ");
						Looper.loop();
						return;
					}
				}

				// 3.查询蓝牙打印机的列表，准备连接
				{
					// The instance is discarded right away; only the constructor's effects matter
					// before the static lookup on the next line.
					new PTKBluetoothPrinterUtil(SetPrintIpActivity.this);
					List<BluetoothDevice> bluetoothDeviceList = PTKBluetoothPrinterUtil.getBoundPrinterDevice();
					if (bluetoothDeviceList.size()>0) {
						String selectPrinterName = PreferenceUtils.getPrefString(getApplicationContext(), "printBluetoothDeviceName", "");
						for (BluetoothDevice device : bluetoothDeviceList) {
							// Prefix match: a saved name "ABC" matches a device named "ABC-1234".
							// An empty saved name matches nothing, so only the "not paired" toast
							// follows.
							if (!TextUtils.isEmpty(selectPrinterName) &&
									device.getName().startsWith(selectPrinterName)) {
								if (!bleAdapter.connect(device.getAddress())) {
									Message message = Message.obtain();
									message.arg1 = 2;
									handler.sendMessage(message);
									continue;
								}
								Logger.d(TAG, "connect bluetooth devices success.");
								Message message = Message.obtain();
								message.arg1 = 3;
								Bundle bundle = new Bundle();
								bundle.putString("bluetoothName", device.getName() + "");
								message.setData(bundle);
								handler.sendMessage(message);
								isConnectBtPrinter = true;
								testPTKbtPrinter();
								Looper.myLooper().quitSafely();
								break;
							}
						}
						// Reached when no matching device connected, including when every matching
						// device failed to connect.
						if (!isConnectBtPrinter) {
							ToastUtil.toastL(getApplicationContext(), "请检查PDA设备蓝牙是否和蓝牙打印机已配对！");
						}
					}
					else{
						ToastUtil.toastL(getApplicationContext(), "请检查PDA设备蓝牙是否和蓝牙打印机已配对成功！");						
					}

				}

				Looper.loop();
			}
		}).start();
		
	}
	/**
	 * Called from printPTK's worker thread after the connect. It sets a page length of 500 and
	 * draws three text lines at heights 35, 75 and 105, then StartPrintln sends the page. Close
	 * runs 500 ms later and ends the connection, so the next test has to connect again.
	 */
	public void testPTKbtPrinter()
	{
		{
			bleAdapter.SetPageLength(500);

			bleAdapter.DSZPLPrintTextLine(20, 35, null, true, 24, "打印测试页");
			bleAdapter.DSZPLPrintTextLine(20, 75, null, true, 24, "博思得打印机 success");
			bleAdapter.DSZPLPrintTextLine(20, 105, null, true, 24, "蓝牙设备名称：EXP342");

			bleAdapter.StartPrintln();

			try
			{
				Thread.sleep(500);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			bleAdapter.Close();
		}
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setTitleText("打印参数配置");
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);// 设置返回按钮背景
		titleBarView.setBtnLeftOnclickListener(this);// 返回按钮点击事件
	}

	/**
	 * Starts the SmartPrint connection only when its state is idle (0 or 4); any other state only
	 * shows a "connecting" toast. The link is found by comparing the first six characters of the
	 * saved name with each bonded device's name, ignoring case, and DSLinkBT is asynchronous. The
	 * result arrives in mHandler, where state 3 prints the test page.
	 */
	private void printDS() {
		mSmartPrint = new SmartPrint(this,mHandler,1);
		mSmartPrint.DSOpenBT(this);
		// 状态 0、4 以外表示正在连接
		if( mSmartPrint.DSGetState() == 0 ||
				mSmartPrint.DSGetState() == 4) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
 			bondedDevices = bluetoothAdapter.getBondedDevices();
 			if (bondedDevices.size() > 0)
 			{
 				boolean isConnectDPL230 = false;
				String selectPrinterName = PreferenceUtils.getPrefString(getApplicationContext(),
						"printBluetoothDeviceName", "");
 				for (BluetoothDevice device : bondedDevices) {
					// regionMatches with length 6 returns false if either name has fewer than 6
					// characters. A saved "ABCDEFG" matches a device named "abcdef-9", but a saved
					// "ABC" matches nothing.
					if (device.getName().regionMatches(true, 0, selectPrinterName, 0, 6)) {
						mSmartPrint.DSLinkBT(device.getAddress());
						isConnectDPL230 = true;
 						Logger.d(TAG, "mSmartPrint.DSLinkBT()");
 						break;
 					}
 				}
				if(!isConnectDPL230) {
					ToastUtil.toasts(this, "PDA没有和得实蓝牙打印机DP-230L进行配对");
				}
 			}
 			else 
 			{
 				Logger.d(TAG, "PDA没有和蓝牙打印机配对,请检查蓝牙连接情况并重试");
				ToastUtil.toasts(this, "请检查蓝牙连接情况并重试");
            }
        }
        else {
 			Toast.makeText(this, "正在连接，请稍候...", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The loop body runs once. Layout is given in millimetres and converted to inches: the 60 mm
	 * page length becomes about 2.362 in. ypos shifts every line up by 1 mm, so the first line
	 * sits at 6.5−1 = 5.5 mm, about 0.2165 in. DSCloseBT ends the link after the page.
	 */
	private void testDasBTPrinter()
	{

		for (int i=0; i<1; i++) {
		mSmartPrint.SetPageLength(mm2inch(60));
		mSmartPrint.PrintText(2,30,0,0,1,1,"");

		int ypos = 1;
		mSmartPrint.DSSetDirection(0);
		mSmartPrint.DSSetDPZplPrint(true);
		mSmartPrint.PrintText(0,1,mm2inch(5),mm2inch(6.5-ypos),2,2,"打印标签测试页");
		mSmartPrint.PrintText(0,1,mm2inch(5),mm2inch(13.5-ypos),1.5,1.5,"DP-230L 得实蓝牙打印机");
		mSmartPrint.PrintText(0,1,mm2inch(5),mm2inch(18.5-ypos),1.5,1.5,"连接状态：连接成功");
		mSmartPrint.PrintText(3,2,0,0,1,1,"");
		}
		mSmartPrint.DSCloseBT();
	}
	/**
	 * Divides by 25.4 mm per inch; for example, 5 mm gives about 0.1969 in.
	 */
	private double mm2inch(double mm)
	{
		return mm/25.4;
	}
	/**
	 * Does nothing unless the saved organTypeNo equals one fixed code and a saved SSID is not
	 * empty. The work runs through ThreadUtils, so the caller returns before the file is written.
	 * If the file is missing it is created first. If it exists, isMain=true returns without
	 * writing, so such callers only seed a missing file, while this screen passes false and always
	 * overwrites. printDefaultIP and the Bluetooth device name are not written to the file.
	 */
	public static void SavePrintSet(final Context context, final boolean isMain) {
		String userCurUserOrganTypeNo = PreferenceUtils.getPrefString(context, "organTypeNo", "");
		if (!userCurUserOrganTypeNo.equals("U010102")) {
			return;
		}
		final String ssid = PreferenceUtils.getPrefString(context, "ssid", "");
		if (TextUtils.isEmpty(ssid)) {
			return;
		}
		ThreadUtils.getInstance().excute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(filePath);
					// If the file cannot be created, the method gives up quietly and nothing is
					// written.
					if (!file.exists()) {
						if (!FileHelper.createFile(filePath)) {
							return;
						}
					} else {
						if (isMain) {
							return;
						}
					}
					String printA = PreferenceUtils.getPrefString(context,
							"printA", "");
					String printB = PreferenceUtils.getPrefString(context,
							"printB", "");
					int printDoc = PreferenceUtils.getPrefInt(context,
							"printAModel", 0);
					int printTag = PreferenceUtils.getPrefInt(context,
							"printBModel", 0);
					int print_doc_size = PreferenceUtils.getPrefInt(context,
							"print_ticket_size", 0);
					// The values are read back from preferences, not passed in, so the file
					// reflects whatever was stored last.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("ssid", ssid);// WIFI名
					jsonObject.put("printA", printA);
					jsonObject.put("printB", printB);
					jsonObject.put("printAModel", printDoc);
					jsonObject.put("printBModel", printTag);
					jsonObject.put("print_ticket_size", print_doc_size);
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(jsonObject.toString().getBytes());
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
