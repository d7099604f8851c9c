/*
 * Activity that builds its layout in code, lists bonded Bluetooth devices and, once the scan
 * button is pressed, the devices found by discovery, then returns the tapped device's address to
 * the caller. Captions come from static fields set through setData, and an empty field falls back
 * to a built-in default. A BroadcastReceiver registered in onCreate feeds discovery results into
 * the second list and updates the title when the scan ends; onDestroy cancels discovery and
 * unregisters it. Row text is produced by two native methods, and a selection sets RESULT_OK with
 * the address as an extra; otherwise the result stays RESULT_CANCELED.
 */
package com.fendario.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Method;
import java.util.Set;

public class DeviceListActivity extends Activity {
	// Debugging
	private static final String TAG = "DeviceListActivity";
	/**
	 * Gates the debug log in doDiscovery.
	 */
	private static final boolean D = true;
	// Return Intent extra
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * Static, so it keeps the last selected address after the activity finishes; it stays null
	 * until a row is picked.
	 */
	public static String address = null;

	/**
	 * Caption overrides; an empty string means the built-in default caption is used.
	 */
	public static String scan_over = "";
	public static String no_scan_device = "";
	public static String match_device = "";
	public static String scan_usable_device = "";
	public static String start_scan = "";
	public static String no_match_device = "";
	public static String is_scanning = "";

	/**
	 * onCreate and the receiver read these fields, so call this before starting the activity. A
	 * null argument would make the isEmpty checks throw a NullPointerException.
	 */
	public static void setData(String sscan_over, String sno_scan_device,
			String smatch_device, String sscan_usable_device,
			String sstart_scan, String sno_match_device, String sis_scanning) {

		scan_over = sscan_over;
		no_scan_device = sno_scan_device;
		match_device = smatch_device;
		scan_usable_device = sscan_usable_device;
		start_scan = sstart_scan;
		no_match_device = sno_match_device;
		is_scanning = sis_scanning;

	}

	// Member fields
	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	LinearLayout device_layout = null;
	TextView title_paired_devices = null;
	ListView paired_devices = null;
	TextView title_new_devices = null;
	ListView new_devices = null;
	Button button_scan = null;

	/**
	 * Calls the public no-argument createBond of btClass on btDevice through reflection. A missing
	 * method throws NoSuchMethodException, and a null return would throw when unboxed.
	 */
	public static boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The lists get weights 1 and 2, so discovered devices take twice the paired list's share
		// of the free height.
		device_layout = new LinearLayout(this);
		device_layout.setOrientation(LinearLayout.VERTICAL);
		device_layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		title_paired_devices = new TextView(this);
		title_paired_devices.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		title_paired_devices
				.setText(match_device.isEmpty() ? "配对设备" : match_device);
		title_paired_devices.setVisibility(View.VISIBLE);
		title_paired_devices.setPadding(5, 0, 0, 0);
		device_layout.addView(title_paired_devices);

		paired_devices = new ListView(this);
		paired_devices.setStackFromBottom(true);
		paired_devices.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		device_layout.addView(paired_devices);

		title_new_devices = new TextView(this);
		title_new_devices.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		title_new_devices.setVisibility(View.VISIBLE);
		title_new_devices.setPadding(5, 0, 0, 0);
		title_new_devices.setText(scan_usable_device.isEmpty() ? "扫描可用设备"
				: scan_usable_device);
		device_layout.addView(title_new_devices);

		new_devices = new ListView(this);
		new_devices.setStackFromBottom(true);
		new_devices.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
		device_layout.addView(new_devices);

		button_scan = new Button(this);
		button_scan.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		button_scan.setText(start_scan.isEmpty() ? "开始扫描" : start_scan);
		device_layout.addView(button_scan);

		// Setup the window
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// Must come after requestWindowFeature, because window features have to be requested
		// before content is set.
		setContentView(device_layout);

		// Set result CANCELED
		setResult(Activity.RESULT_CANCELED);

		// Initialize the button to perform device discovery
		button_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The button is hidden after the first press, so discovery can't be restarted from
				// this screen.
				doDiscovery();
				v.setVisibility(View.GONE);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// This layout's rows are CheckedTextView, a TextView subclass, which the click listener
		// relies on when it casts the row view.
		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked);

		paired_devices.setAdapter(mPairedDevicesArrayAdapter);
		paired_devices.setOnItemClickListener(mDeviceClickListener);

		// Find and set up the ListView for newly discovered devices
		new_devices.setAdapter(mNewDevicesArrayAdapter);
		new_devices.setOnItemClickListener(mDeviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered twice with separate filters, and the single
		// unregisterReceiver in onDestroy removes both registrations.
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Finishing here skips the paired-device list. onDestroy still unregisters the receiver,
		// and its null check skips cancelDiscovery.
		if (mBtAdapter == null) {
			finish();
			return;
		}

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {

			title_paired_devices.setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				addpairedItem(mPairedDevicesArrayAdapter, device);
			}
		} else {

			// This placeholder row is ignored by the click listener as long as its text is under
			// 18 characters.
			mPairedDevicesArrayAdapter
					.add(no_match_device.isEmpty() ? "没有配对的设备"
							: no_match_device);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * mBtAdapter is non-null here, because onCreate finishes early without an adapter. A running
	 * discovery is cancelled before startDiscovery so that the scan restarts.
	 */
	private void doDiscovery() {
		if (D)
			Log.d(TAG, "doDiscovery()");

		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle(is_scanning.isEmpty() ? "扫描中..." : is_scanning);

		// Turn on sub-title for new devices
		title_new_devices.setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
	}

	/**
	 * Shared by both lists. Discovery is cancelled on any tap, even when the row holds no address.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			// Cancel discovery
			mBtAdapter.cancelDiscovery();

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) view).getText().toString();
			// Only rows of at least 18 characters count, so the 17-character MAC has one more
			// character before it. For "Dev\n00:11:22:33:44:55", the length is 21, substring(4)
			// gives "00:11:22:33:44:55", and the activity returns RESULT_OK.
			if (info.length() >= 18) {
				address = info.substring(info.length() - 17);

				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

				System.out.println("asss " + address);
				// Set result and finish this Activity
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
		}
	};

	// The BroadcastReceiver that listens for discovered devices and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// The native method reads the found device from the intent's extras and adds a row
				// for it.
				addnewItem(mNewDevicesArrayAdapter, intent);
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(scan_over.isEmpty() ? "扫描结束" : scan_over);
				// A placeholder row is added only when discovery found nothing.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					String noDevices = no_scan_device.isEmpty() ? "没有扫描到设备"
							: no_scan_device;
					mNewDevicesArrayAdapter.add(noDevices);
				}
			}
		}
	};

	/**
	 * Needs a native library registered in the process; calling either method without one throws
	 * UnsatisfiedLinkError.
	 */
	private native void addpairedItem(
			ArrayAdapter<String> mPairedDevicesArrayAdapter,
			BluetoothDevice device);

	private native void addnewItem(
			ArrayAdapter<String> mNewDevicesArrayAdapter, Intent intent);

}
