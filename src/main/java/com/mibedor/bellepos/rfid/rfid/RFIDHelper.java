/*
 * A process-wide singleton that implements the helper interface with empty device operations. Its
 * working methods pass EPC strings to the current IParseTag, which is MyParseTag unless replaced
 * by setParseTag, and check tag length.
 */
package com.mibedor.bellepos.rfid.rfid;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * RFID设备的相关设备工具类
 * <p>
 * 包含了RFID操作的常用方法
 * 这里也可以加入你硬件的扫描逻辑,通过修改该类来添加你的RFID读取逻辑
 */
public class RFIDHelper implements IRFIDHelper {
    private static final byte ID = 0x01;
    private static final String NAME = "dev/ttyS4";
	private static final int FREQUENCY = 115200;
	private static RFIDHelper rfidHelper = new RFIDHelper();
	private IRFIDHelper.RXListener mRXListener;
	private IParseTag parseTag = new MyParseTag();
	private boolean isConnect;

	private RFIDHelper() {
	}

	public static RFIDHelper getInstance() {
		return rfidHelper;
	}

	public void startRFID(Context mContext) throws Exception {
	}

    public void pauseRFID() throws Exception {
    }

    public void reStartRFID(Context mContext) throws Exception {
	}

    public void stopRFID() {
    }

	@Override
	public void setListener(RXListener mRXListener) {
		this.mRXListener = mRXListener;
	}

	@Override
	public void setBeeperMode(int flag) {
	}

	@Override
	public void manualScan() {
	}

	@Override
	public ArrayList<String> parseData(List<String> dataList) {
		ArrayList<String> dataResultList = new ArrayList<String>();
		// Null entries are skipped, and so is every entry when parseTag is null, so the result can
		// be shorter than the input and no longer line up by index; a null or empty list gives an
		// empty list.
		if (dataList != null && dataList.size() > 0) {
			int len = dataList.size();
			for (int i = 0; i < len; i++) {
				if (dataList.get(i) != null && parseTag != null) {
					dataResultList.add(parseTag.parseData(dataList.get(i)));
				}
			}
		}
		return dataResultList;
	}

	@Override
	public String parseData(String data) {
		// Returns null, not "", when data or parseTag is null; a tag of the wrong size instead
		// gives "" from MyParseTag.
		if (data != null && parseTag != null) {
			return parseTag.parseData(data);
		}
		return null;
	}

    @Override
    public String parseRfidData(String data) {
        if (data != null && parseTag != null) {
            return parseTag.parseRfidData(data);
        }
        return null;
    }

	@Override
	public void setParseTag(IParseTag parseTag) {
		this.parseTag = parseTag;
	}

	@Override
	public boolean isLegalTag(String tag) {
		boolean result = false;
		// Spaces anywhere in the tag are removed before counting, so a spaced 32-digit EPC passes;
		// characters are not checked for being hex.
		if (!TextUtils.isEmpty(tag)) {
			String Rfid = tag.replace(" ", "");
			Rfid = Rfid.trim();
			// Accepts exactly 32 characters, the length the parser needs.
			result = Rfid.length() == IParseTag.SIXTEEN_LIMIT ? true : false;
		}
		return result;
	}

    @Override
    public void setRfidGL(int gl) {
	}

}
