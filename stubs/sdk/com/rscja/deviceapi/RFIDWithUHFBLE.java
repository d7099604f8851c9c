package com.rscja.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Chainway Bluetooth UHF reader SDK (vendor jar, not served by any registry).
 * connect reports CONNECTED with the BluetoothDevice of the given address on the main thread, as
 * the SDK does, and disconnect reports DISCONNECTED. While an inventory runs,
 * readTagFromBufferList returns each tag of {@link SensedInput#tags} once per inventory. Key presses
 * come from {@link SensedInput#pressKey(int)}.
 */
public class RFIDWithUHFBLE {
	private static RFIDWithUHFBLE instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private ConnectionStatusCallback<Object> statusCallback;
	private KeyEventCallback keyEventCallback;
	private BluetoothDevice device;
	private volatile boolean inventory;
	private final List<String> readTags = new ArrayList<String>();

	public static synchronized RFIDWithUHFBLE getInstance() {
		if (instance == null) {
			instance = new RFIDWithUHFBLE();
		}
		return instance;
	}

	public boolean init(Context context) {
		return true;
	}

	public void setKeyEventCallback(KeyEventCallback callback) {
		keyEventCallback = callback;
	}

	void keyDown(int keycode) {
		if (keyEventCallback != null) {
			keyEventCallback.onKeyDown(keycode);
		}
	}

	public ConnectionStatus getConnectStatus() {
		return status;
	}

	public void connect(String address, ConnectionStatusCallback<Object> callback) {
		statusCallback = callback;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		status = ConnectionStatus.CONNECTING;
		handler.post(new Runnable() {
			@Override
			public void run() {
				status = ConnectionStatus.CONNECTED;
				statusCallback.getStatus(ConnectionStatus.CONNECTED, device);
			}
		});
	}

	public void disconnect() {
		if (status == ConnectionStatus.DISCONNECTED) {
			return;
		}
		inventory = false;
		status = ConnectionStatus.DISCONNECTED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				statusCallback.getStatus(ConnectionStatus.DISCONNECTED, device);
			}
		});
	}

	public boolean free() {
		inventory = false;
		status = ConnectionStatus.DISCONNECTED;
		return true;
	}

	public boolean setEPCMode() {
		return status == ConnectionStatus.CONNECTED;
	}

	public boolean setEPCAndTIDMode() {
		return status == ConnectionStatus.CONNECTED;
	}

	public synchronized boolean startInventoryTag() {
		if (status != ConnectionStatus.CONNECTED) {
			return false;
		}
		readTags.clear();
		inventory = true;
		return true;
	}

	public boolean stopInventory() {
		inventory = false;
		return status == ConnectionStatus.CONNECTED;
	}

	public synchronized List<UHFTAGInfo> readTagFromBufferList() {
		List<UHFTAGInfo> list = new ArrayList<UHFTAGInfo>();
		if (!inventory) {
			return list;
		}
		for (Map.Entry<String, Float> tag : SensedInput.tags.entrySet()) {
			if (!readTags.contains(tag.getKey())) {
				readTags.add(tag.getKey());
				UHFTAGInfo info = new UHFTAGInfo();
				info.setEPC(tag.getKey());
				info.setRssi(String.valueOf(tag.getValue()));
				info.setAnt("1");
				list.add(info);
			}
		}
		return list;
	}

	/**
	 * Writes data into the bank of the tag in range whose EPC equals filterData; only the EPC bank
	 * (1) of a tag is modelled, so the tag's EPC becomes data.
	 */
	public boolean writeData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
							 int bank, int ptr, int cnt, String data) {
		if (status != ConnectionStatus.CONNECTED || bank != 1) {
			return false;
		}
		Float rssi = SensedInput.tags.remove(filterData);
		if (rssi == null) {
			return false;
		}
		SensedInput.tags.put(data, rssi);
		return true;
	}
}
