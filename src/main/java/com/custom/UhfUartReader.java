package com.custom;

import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.text.DecimalFormat;
import java.util.Arrays;

class UhfUartReader extends RFIDWithUHFUART {

    private static final String logTag = StringUtility.b + "UHFUARTUAE";
    private static UhfUartReader instance;
    private boolean userModeEnabled = false;
    private char[] receiveBuffer = new char[512];
    protected UhfUartReader() throws ConfigurationException {
        super();
    }

    private synchronized boolean enableEpcUserMode() {
        int err;
        boolean result = true;

        err = getDeviceAPI().UHFSetEPCUserMode('\u0003', '\u0020', 0x01, 0);
        if (err != 0) {
            Log.e(UhfUartReader.logTag, "setEPCAndTamperAlarm() err :" + err);
            result = false;
        }

        return result;
    }

    public static synchronized UhfUartReader getInstance() throws ConfigurationException {
        if (instance == null) {
            synchronized (UhfUartReader.class) {
                if (instance == null) {
                    instance = new UhfUartReader();
                }
            }
        }
        return instance;
    }

    public synchronized boolean activateUserMode() {
        boolean result = true;

        if (this.enableEpcUserMode()) {
            userModeEnabled = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public boolean free(){
        this.userModeEnabled = false;
        return super.free();
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        UHFTAGInfo result;
        if (this.userModeEnabled)
            result = readUserModeTag(true);
        else
            result = super.inventorySingleTag();

        return result;
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        UHFTAGInfo result;

        if (this.userModeEnabled)
            result = readUserModeTag(false);
        else
            result = super.readTagFromBuffer();

        return result;
    }

    @Override
    public synchronized boolean setEPCMode() {
        boolean result = false;

        if (super.setEPCMode()) {
            this.userModeEnabled = false;
            result = true;
        }

        return result;
    }

    private UHFTAGInfo readUserModeTag(boolean singleInventoryMode) {
        char[] singleInventory;
        UHFTAGInfo result = null;
        if (!singleInventoryMode) {
            for (int i = 0; i < this.receiveBuffer.length; i++) {
                this.receiveBuffer[i] = '\u0000';
            }
            if ((getDeviceAPI().UHFGetReceived_EX2(this.receiveBuffer) != -1) && (this.receiveBuffer[0] == '\u0000'))
                    result = parseTagInfo(this.receiveBuffer);

        } else {
            singleInventory = getDeviceAPI().UHFInventorySingleEPCTIDUSER();
            if (singleInventory != null && singleInventory[0] == 0)
                result = parseTagInfo(singleInventory);
        }

        return result;
    }

    private UHFTAGInfo parseTagInfo(char[] data) {
        UHFTAGInfo uhfTagInfo = new UHFTAGInfo();

        int epcLenOffset = data[2] + 3;
        int epcStartOffset = epcLenOffset + 1;
        int epcEndOffset = epcStartOffset + data[epcLenOffset];
        int userEndOffset;
        int userStartOffset;

        if (epcEndOffset - epcStartOffset > 1) {
            char[] user = Arrays.copyOfRange(data, epcStartOffset, epcEndOffset);
            uhfTagInfo.setUser(StringUtility.chars2HexString(user, user.length));

            userStartOffset = epcEndOffset + 2;
            userEndOffset = userStartOffset + 2;
        } else {
            uhfTagInfo.setUser("");

            userStartOffset = epcStartOffset + 2;
            userEndOffset = userStartOffset + 2;
            epcEndOffset = epcStartOffset;
        }

        char[] msg = Arrays.copyOfRange(data, userStartOffset, userEndOffset);
        char[] crc = Arrays.copyOfRange(data, epcEndOffset, userStartOffset);
        char[] pc = Arrays.copyOfRange(data, 3, 5);
        char[] epc = Arrays.copyOfRange(data, 5, epcLenOffset);

        String ant = "" + ((msg[1] & 0xFF) << 8 | (msg[0] & 0xFF));
        String rssiHex = StringUtility.chars2HexString(crc, crc.length);
        String epcHex = StringUtility.chars2HexString(pc, pc.length);
        String epcInfo = StringUtility.chars2HexString(epc, epc.length);
        float rssi = (65535 - Integer.parseInt(rssiHex, 16)) / 10.0F;

        String rssiString = "N/A";
        if (rssi < 200 && rssi > 0) {
            DecimalFormat df = new DecimalFormat("##0.00");
            rssiString = "-" + df.format(rssi);
        }

        uhfTagInfo.setAnt(ant);
        uhfTagInfo.setRssi(rssiString);
        uhfTagInfo.setPc(epcHex);
        uhfTagInfo.setEPC(epcInfo);

        return uhfTagInfo;
    }
}
