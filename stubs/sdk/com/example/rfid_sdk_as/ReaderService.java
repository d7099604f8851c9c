package com.example.rfid_sdk_as;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the binder of the HYC reader app's service (action "com.example.rfid_sdk_as.APPService",
 * package "com.example.rfid_sdk_as"). A run or test makes bindService hand it to the app, e.g. with
 * Robolectric: shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
 * new ComponentName("com.example.rfid_sdk_as", "APPService"), new ReaderService()).
 * The tags it reads come from {@link SensedInput#tags}. After setStartOrStop(true, ...) a reader
 * thread reports every 100 ms each tag in range through UHFData.GetInventoryCount (with repeat on,
 * on every round; with repeat off, once per start) until setStartOrStop(false, ...) or exit.
 * Init and power results are reported at once through their callbacks.
 */
public class ReaderService extends IAPPServiceRemoteBinder.Stub {
	private static final long READ_INTERVAL = 100;
	private int power = 30;
	private boolean repeat;
	private final Map<String, Long> readCounts = new LinkedHashMap<String, Long>();
	private volatile Thread reader;

	@Override
	public void initInventory(InitDeviceCallback callback) throws RemoteException {
		callback.initSucceedOrFailure(true, "init success");
	}

	@Override
	public void startInventory(String inventoryNum, UHFData uhfData) throws RemoteException {
		setStartOrStop(true, inventoryNum, uhfData);
	}

	@Override
	public void exit() throws RemoteException {
		reader = null;
	}

	@Override
	public void setDevicestate(boolean devicestate) throws RemoteException {
	}

	@Override
	public boolean setPower(int power) throws RemoteException {
		this.power = power;
		return true;
	}

	@Override
	public int getPower() throws RemoteException {
		return power;
	}

	@Override
	public String readSingleTag() throws RemoteException {
		for (String epc : SensedInput.tags.keySet()) {
			return epc;
		}
		return null;
	}

	@Override
	public AIDLRFIDData writeTag(String targetEpc, String writeEpc, String pwd) throws RemoteException {
		return null;
	}

	@Override
	public void setSound(boolean isSound) throws RemoteException {
	}

	@Override
	public void setRepeat(boolean isRepeat) throws RemoteException {
		repeat = isRepeat;
	}

	@Override
	public synchronized List<AIDLTagData> getScanRFIDData(String orderNumber) throws RemoteException {
		List<AIDLTagData> list = new ArrayList<AIDLTagData>();
		for (String epc : readCounts.keySet()) {
			list.add(new AIDLTagData(epc));
		}
		return list;
	}

	@Override
	public void initBarcode(InitDeviceCallback callback) throws RemoteException {
		callback.initSucceedOrFailure(true, "init success");
	}

	@Override
	public void startBarcodeScan(BarCodeData barCodeData) throws RemoteException {
	}

	@Override
	public void stopBarcodeScan() throws RemoteException {
	}

	@Override
	public boolean closeBarcodeScan() throws RemoteException {
		return true;
	}

	@Override
	public synchronized void setStartOrStop(boolean start, String orderNumber, final UHFData uhfData) throws RemoteException {
		if (!start) {
			reader = null;
			return;
		}
		readCounts.clear();
		final Thread thread = new Thread() {
			@Override
			public void run() {
				while (reader == this) {
					readRound(uhfData);
					try {
						Thread.sleep(READ_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		reader = thread;
		thread.start();
	}

	private void readRound(UHFData uhfData) {
		for (Map.Entry<String, Float> tag : SensedInput.tags.entrySet()) {
			long count;
			long total;
			synchronized (this) {
				Long old = readCounts.get(tag.getKey());
				if (old != null && !repeat) {
					continue;
				}
				count = old == null ? 1 : old + 1;
				readCounts.put(tag.getKey(), count);
				total = readCounts.size();
			}
			try {
				uhfData.GetInventoryCount(total, count, tag.getKey(), String.valueOf(tag.getValue()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setReaderPower(int power, InitDeviceCallback callback) throws RemoteException {
		this.power = power;
		callback.initSucceedOrFailure(true, "set power success");
	}

	@Override
	public void getReaderPower(PowerData powerData) throws RemoteException {
		powerData.getPower(power);
	}
}
