package com.mibedor.bellepos.activity;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * An HF (ISO 15693) RFID reader on Bluetooth LE, played through Robolectric's own Bluetooth shadows:
 * it answers the app's LE scan under a name the app looks for, accepts the GATT connection, offers
 * the data characteristic (ffe1) and notifies the reader's replies on it, in 20-byte notifications.
 * A reply frame is: length, address, command, status, data, CRC-16 (preset 0xFFFF, polynomial 0x8408,
 * low byte first) over the bytes before it.
 */
public final class HfReader {

	private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

	private final BluetoothGatt gatt;
	private final BluetoothGattCharacteristic data;

	private HfReader(BluetoothGatt gatt, BluetoothGattCharacteristic data) {
		this.gatt = gatt;
		this.data = data;
	}

	/** A phone with Bluetooth LE, switched on. */
	public static void switchOn() {
		Context c = RuntimeEnvironment.getApplication();
		shadowOf(c.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
	}

	/** The reader comes into range of the app's running scan, takes the connection the app opens and offers its service. */
	public static HfReader found(String name, String mac) {
		BluetoothDevice device = adapter().getRemoteDevice(mac);
		shadowOf(device).setName(name);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -40, new byte[0]);
		}
		StoreRig.idle();
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		assertFalse("the app did not connect", gatts.isEmpty());
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(data);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).notifyConnection(mac);
		StoreRig.idle();
		return new HfReader(gatt, data);
	}

	/** The HF module is open: the short status reply (length 4). */
	public void ready() {
		send(frame(new byte[] {0x04, 0x00, 0x02}));
	}

	/** A tag answers the inventory command with its 8-byte UID (16 hex digits) and then the read of its 12 blocks. */
	public void tag(String uid, byte[] blocks) {
		byte[] head = {0x0d, 0x00, 0x00, 0x00};
		byte[] uidBytes = hex(uid);
		byte[] reply = Arrays.copyOf(head, 12);
		System.arraycopy(uidBytes, 0, reply, 4, 8);
		send(frame(reply));
		if (blocks != null) {
			// read-multiple-blocks reply: length, address, command, status, then the 12 blocks of 4 bytes with a status byte between them
			byte[] read = new byte[63];
			read[0] = 0x40;
			read[2] = 0x23;
			for (int i = 0; i < 12; i++) System.arraycopy(blocks, i * 4, read, 4 + i * 5, 4);
			byte[] all = frame(read);
			for (int at = 0; at < all.length; at += 20) send(Arrays.copyOfRange(all, at, Math.min(at + 20, all.length)));
		}
	}

	/** A tag only seen, not read: its UID reply alone. */
	public void seen(String uid) {
		tag(uid, null);
	}

	/**
	 * The 48 bytes of blocks 0-11 of a tag written for the key of date yyMM: the date, an anti-counterfeit id, and in bytes
	 * 30-46 the goods barcode (padded with spaces to 17), masked byte by byte with the key (byte k of the 96-byte record
	 * whose bytes 10-26 are the barcode, with key byte k mod 16).
	 */
	public static byte[] written(String yyMM, String key, String barcode) {
		byte[] b = new byte[48];
		System.arraycopy(yyMM.getBytes(StandardCharsets.US_ASCII), 0, b, 0, 4);
		System.arraycopy("AC00000000000001".getBytes(StandardCharsets.US_ASCII), 0, b, 4, 16);
		byte[] code = String.format("%-17s", barcode).getBytes(StandardCharsets.US_ASCII);
		byte[] k = key.getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < 17; i++) b[30 + i] = (byte) (code[i] ^ k[(10 + i) % 16]);
		return b;
	}

	/** The reader key of date yyMM in the key server stand-in's seed. */
	public static String seedKey(int yyMM) {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/rfid-keys.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		for (JsonElement k : seed.getAsJsonArray("keys")) {
			if (k.getAsJsonObject().get("pkDate").getAsInt() == yyMM) return k.getAsJsonObject().get("spswKey").getAsString();
		}
		throw new AssertionError("no key of " + yyMM);
	}

	private void send(byte[] value) {
		data.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
		StoreRig.idle();
	}

	private static byte[] frame(byte[] body) {
		byte[] f = Arrays.copyOf(body, body.length + 2);
		int crc = 0xFFFF;
		for (byte x : body) {
			crc ^= x & 0xFF;
			for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
		}
		f[body.length] = (byte) crc;
		f[body.length + 1] = (byte) (crc >> 8);
		return f;
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}
}
