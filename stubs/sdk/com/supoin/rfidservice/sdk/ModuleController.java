package com.supoin.rfidservice.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Supoin UHF reader service client (vendor SDK, not served by any registry).
 * Callbacks arrive on the main thread as from the service: getInstance connects
 * (onServiceStarted, onConnect(true)); each setting is acknowledged (onSetBeep, onSetParameters).
 * While an inventory runs, every 100 ms each tag of {@link SensedInput#tags} not yet read in this
 * inventory is added to {@link #tagList} (keys epcTid, count "1", rssi) and reported through
 * onInventoryNewTag and onInventoryTag.
 */
public class ModuleController {
	private static final long READ_INTERVAL = 100;
	private static ModuleController instance;

	public List<HashMap<String, String>> tagList = new ArrayList<HashMap<String, String>>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> readTags = new ArrayList<String>();
	private DataListener listener;

	public static class DataListener {
		public void onServiceStarted() {
		}

		public void onError() {
		}

		public void onConnect(boolean isSuccess) {
		}

		public void onDisConnect(boolean isSuccess) {
		}

		public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
		}

		public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
		}

		public void onSetBeep() {
		}

		public void onGetParameters(int key, int value) {
		}

		public void onSetParameters(int key, boolean isSuccess) {
		}
	}

	private final Runnable inventory = new Runnable() {
		@Override
		public void run() {
			for (Map.Entry<String, Float> tag : SensedInput.tags.entrySet()) {
				String epc = tag.getKey().toUpperCase();
				if (readTags.contains(epc)) {
					continue;
				}
				readTags.add(epc);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("epcTid", epc);
				map.put("count", "1");
				map.put("rssi", String.valueOf(tag.getValue()));
				tagList.add(map);
				byte[] bytes = DataUtils.hexStrToByte(epc);
				listener.onInventoryNewTag(bytes, bytes, new byte[0], new byte[2], (byte) 1, tag.getValue(), 0f);
				listener.onInventoryTag(bytes, bytes, new byte[0], new byte[2], (byte) 1, tag.getValue(), 0f);
			}
			handler.postDelayed(this, READ_INTERVAL);
		}
	};

	public static synchronized ModuleController getInstance(Context context, DataListener dataListener) {
		if (instance == null) {
			instance = new ModuleController();
		}
		instance.listener = dataListener;
		instance.handler.post(new Runnable() {
			@Override
			public void run() {
				instance.listener.onServiceStarted();
				instance.listener.onConnect(true);
			}
		});
		return instance;
	}

	public void moduleSetBeep(boolean enable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetBeep();
			}
		});
	}

	public void moduleSetParameters(final int key, int value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetParameters(key, true);
			}
		});
	}

	public void moduleInventoryTag() {
		handler.removeCallbacks(inventory);
		readTags.clear();
		handler.post(inventory);
	}

	public void moduleStopInventoryTag() {
		handler.removeCallbacks(inventory);
	}

	public void close() {
		handler.removeCallbacks(inventory);
	}
}
