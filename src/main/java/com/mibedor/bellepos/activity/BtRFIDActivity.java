/*
 * Reuses the RFIDActivity screen but puts in a helper that reads tags from a Bluetooth UHF reader.
 * The instance initializer installs that helper. startRFID creates a BtAliRFIDUtil, registers a
 * listener that turns each batch of tags into a list of EPC strings for the screen's RXListener,
 * and then connects. Parsing and tag checks are handed to the shared RFIDHelper singleton, while
 * the pause, restart, manual-scan and beeper calls do nothing here.
 */
package com.mibedor.bellepos.activity;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.mibedor.bellepos.rfid.ali.BtAliRFIDUtil;
import com.mibedor.bellepos.rfid.ali.FileUtils;
import com.mibedor.bellepos.rfid.ali.IRfidBtHelper;
import com.mibedor.bellepos.rfid.rfid.IParseTag;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.RFIDHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RFID界面（蓝牙UHF读写器）
 * <p/>
 * The RFIDActivity screen, with the same extras and result, for devices without a built-in reader
 * (CRUISE). Tags come from a Bluetooth UHF reader, whose own scan key starts and stops reading.
 * The reader last connected is used, else the default address of BtAliRFIDUtil.
 */
public class BtRFIDActivity extends RFIDActivity {

    {
        // Runs after RFIDActivity's constructor and field initializers and before onCreate, so
        // this assignment replaces any helper set up there before the screen uses it.
        rfidHelper = new BtRFIDHelper();
    }

    /**
     * Static, so it holds no reference to the activity; its only context is the one passed to
     * startRFID.
     */
    private static class BtRFIDHelper implements IRFIDHelper {
        private BtAliRFIDUtil btUtil;
        private RXListener mRXListener;

        @Override
        public void startRFID(Context mContext) throws Exception {
            // btUtil comes into being only here, so stopRFID and setRfidGL work only after
            // startRFID has run.
            btUtil = new BtAliRFIDUtil(mContext, false);
            btUtil.setListener(new IRfidBtHelper.RfidBtListener() {
                @Override
                public void onConnect(boolean isConnected) {
                    // Events arriving before setListener has been called are dropped.
                    if (mRXListener != null) mRXListener.onConnect(isConnected);
                }

                @Override
                public void onInventoryTagListBT(List<UHFTAGInfo> tagInfos) {
                    // Keeps only each tag's EPC, in the reader's order; e.g. a batch of three tag
                    // infos becomes a list of three EPC strings.
                    List<String> tags = new ArrayList<>();
                    for (UHFTAGInfo info : tagInfos) {
                        tags.add(info.getEPC());
                    }
                    if (mRXListener != null) mRXListener.onInventoryTagList(tags);
                }

                // This callback and the ones after it are left empty; the screen gets only
                // connection changes and tag batches.
                @Override
                public void onInventoryTag(String EPC) {
                }

                @Override
                public void onGetParameters(int status, int retryNum) {
                }

                @Override
                public void onInventoryTagList(ArrayList<HashMap<String, String>> tagList) {
                }

                @Override
                public void onInventoryTagEnd() {
                }

                @Override
                public void onInventoryTagList(List<String> strings) {
                }

                @Override
                public void onInventoryTagBtTag(HashMap<String, String> map) {
                }

                @Override
                public void scanStatus(boolean isScanning) {
                }
            });
            List<String[]> devices = FileUtils.readXmlList();
            if (devices.isEmpty()) {
                btUtil.connect();
            } else {
                // Of the saved readers, only the first is tried, using the first field of its
                // entry as the address.
                btUtil.connect(devices.get(0)[0]);
            }
        }

        @Override
        public void setBeeperMode(int mode) {
        }

        @Override
        public void pauseRFID() throws Exception {
        }

        @Override
        public void manualScan() {
        }

        @Override
        public void reStartRFID(Context mContext) throws Exception {
        }

        @Override
        public void stopRFID() {
            // Hands the shutdown to btUtil, which exists only after startRFID.
            btUtil.onDestroy();
        }

        @Override
        public ArrayList<String> parseData(List<String> dataList) {
            // Parses just as the built-in reader does, through the RFIDHelper singleton, so a
            // parse tag set through setParseTag applies here as well.
            return RFIDHelper.getInstance().parseData(dataList);
        }

        @Override
        public String parseData(String data) {
            return RFIDHelper.getInstance().parseData(data);
        }

        @Override
        public String parseRfidData(String data) {
            return RFIDHelper.getInstance().parseRfidData(data);
        }

        @Override
        public void setListener(RXListener mRXListener) {
            this.mRXListener = mRXListener;
        }

        @Override
        public void setParseTag(IParseTag parseTag) {
            RFIDHelper.getInstance().setParseTag(parseTag);
        }

        @Override
        public boolean isLegalTag(String tag) {
            return RFIDHelper.getInstance().isLegalTag(tag);
        }

        @Override
        public void setRfidGL(int gl) {
            // Passes the value to the connected reader through btUtil.
            btUtil.setRfidGL(gl);
        }
    }
}
