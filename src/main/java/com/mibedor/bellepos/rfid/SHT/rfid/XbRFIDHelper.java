/*
 * Drives an RFID reader module through the SDK's ModuleController and turns its inventory into
 * lists of tag strings for a single RXListener. startRFID builds the controller with a
 * DataListener; on connect that listener turns the beeper off and sends parameter item 0, and the
 * first onSetParameters for item 0 completes start-up by reporting onConnect to the RXListener.
 * startScan and stopScan switch inventory on and off, while each new-tag callback schedules
 * mRunnable, which filters the controller's shared tagList and hands the result on. stopRFID stops
 * inventory, drops pending runs and closes the controller.
 */
package com.mibedor.bellepos.rfid.SHT.rfid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.supoin.rfidservice.sdk.ModuleController;
import com.mibedor.bellepos.rfid.rfid.IParseTag;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.MyParseTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class XbRFIDHelper implements IRFIDHelper {
    private static final String TAG = XbRFIDHelper.class.getSimpleName();
    /**
     * Built eagerly when the class loads, which also creates the Handler below on that thread.
     */
    private static XbRFIDHelper rfidHelper = new XbRFIDHelper();
    private Context mContext;
    private RXListener mRXListener;
    private ModuleController moduleController;
    private IParseTag parseTag = new MyParseTag();

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so that
     * thread needs a Looper and mRunnable runs on it.
     */
    private Handler handler = new Handler();
    /**
     * Reads moduleController.tagList as it stands when the run fires and reports the whole
     * filtered list, not just the newest tag; nothing is reported when the list is empty.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            int tagListSize = moduleController.tagList.size();
            if (tagListSize > 0) {
                List<String> tempList = new ArrayList<>();
                for (HashMap<String, String> map : moduleController.tagList) {
                    String epcTid = map.get("epcTid");
                    String count = map.get("count");
                    // Keeps only 32-character epcTid values with count "1"; for example, a
                    // 32-character entry with count "2" or a 24-character entry is dropped. Length
                    // is checked before trim, so surrounding spaces make an entry fail.
                    if (!TextUtils.isEmpty(epcTid) && epcTid.length() == 32 && count.equals("1")) {
                        tempList.add(epcTid.trim().toUpperCase());
                    }
                }

                Log.e("RFID", "tagListSize:" + tagListSize + ", tempList:" + tempList.size());
                if (mRXListener != null) {
                    mRXListener.onInventoryTagList(tempList);
                }
            }
        }
    };

    /**
     * False from startRFID until the first item-0 parameter result; it decides whether that result
     * is reported as onConnect or as onGetParameters(255, ...).
     */
    private boolean mInitFinished = false;

    private XbRFIDHelper() {
    }

    public static XbRFIDHelper getInstance() {
        return rfidHelper;
    }


    @Override
    public void startRFID(Context mContext) throws Exception {
        this.mContext = mContext;

        // Reset so that the first item-0 result after this start counts as the connection result
        // again.
        mInitFinished = false;

        initDevice(mContext);

    }

    @Override
    public void pauseRFID() throws Exception {

    }

    @Override
    public void reStartRFID(Context mContext) throws Exception {

    }

    /**
     * moduleController is assigned only here, so startScan, stopScan, stopRFID and setRfidGL need
     * startRFID to have run first.
     */
    private void initDevice(final Context context) {
        moduleController = ModuleController.getInstance(context, new ModuleController.DataListener() {

            @Override
            public void onServiceStarted() {
                super.onServiceStarted();

            }

            @Override
            public void onError() {
                Log.e("RFID", "onError()");
                Toast.makeText(context.getApplicationContext(), "RFID异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnect(boolean connect) {
                Log.e("RFID", "onConnect() ---- " + connect);
                // A successful connect is not reported yet; the RXListener learns of it only
                // through onSetParameters after item 0 is set. A failed connect is reported
                // straight away.
                if (connect) {
                    moduleController.moduleSetBeep(false);
                    try {
                        // If the sleep is interrupted, the parameter command is skipped, so
                        // mInitFinished stays false and the RXListener never gets onConnect.
                        Thread.sleep(50);
                        moduleController.moduleSetParameters(0, 30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (mRXListener != null) mRXListener.onConnect(connect);
                }

            }

            @Override
            public void onDisConnect(boolean isSuccess) {
                Log.e("RFID", "onDisConnect() ----" + isSuccess);
            }

            @Override
            public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
                super.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
            }

            @Override
            public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
                super.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
                // Every new tag posts one more delayed run, so a burst of tags can make the
                // RXListener receive the list several times.
                handler.postDelayed(mRunnable, 50);
            }

            @Override
            public void onSetBeep() {
                super.onSetBeep();
            }

            @Override
            public void onGetParameters(final int para_item, int para_parameter) {
                super.onGetParameters(para_item, para_parameter);
                if (mRXListener != null) mRXListener.onGetParameters(para_item, para_parameter);
            }

            @Override
            public void onSetParameters(int para_item, boolean isSuccess) {
                super.onSetParameters(para_item, isSuccess);
                switch (para_item) {
                    case 0:
                        if (!mInitFinished) {
                            mInitFinished = true;
                            if (mRXListener != null) mRXListener.onConnect(isSuccess);
                        } else {
                            // After start-up, an item-0 result, such as one caused by setRfidGL,
                            // is passed on as parameter 255 with 1 for success and 0 for failure.
                            if (mRXListener != null) mRXListener.onGetParameters(255, isSuccess ? 1 : 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void stopRFID() {
        release();
    }

    private void release() {
        moduleController.moduleStopInventoryTag();
        handler.removeCallbacks(mRunnable);
        moduleController.close();
    }

    public void startScan() {
        // tagList is cleared right after inventory starts, so the runnable reports only tags from
        // this scan.
        moduleController.moduleInventoryTag();
        moduleController.tagList.clear();
    }

    public void stopScan() {
        moduleController.moduleStopInventoryTag();
        // Removing pending runs stops lists from reaching the RXListener after the scan ends;
        // tagList keeps its contents until the next startScan.
        handler.removeCallbacks(mRunnable);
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
    public ArrayList<String> parseData(List<String> result) {
        // Null entries are skipped, so the result can be shorter than the input; a null or empty
        // input, or a null parseTag, gives an empty list.
        ArrayList<String> arr = new ArrayList<>();
        if (result != null && result.size() > 0) {
            int length = result.size();
            for (int i = 0; i < length; i++) {
                if (result.get(i) != null && parseTag != null) {
                    arr.add(parseTag.parseData(result.get(i)));
                }
            }
        }
        return arr;
    }

    @Override
    public String parseData(String result) {
        // Returns null when either the input or the current parser is null.
        if (result != null && parseTag != null) return parseTag.parseData(result);
        return null;
    }

    @Override
    public String parseRfidData(String rfidData) {
        return null;
    }

    @Override
    public void setParseTag(IParseTag tag) {
        this.parseTag = tag;
    }

    @Override
    public boolean isLegalTag(String tag) {
        // Spaces are removed before the length check; for example, 32 characters split into groups
        // by three spaces is legal, while the same string with one character missing is not.
        return !TextUtils.isEmpty(tag) && tag.replace(" ", "").trim().length() == 32;
    }

    @Override
    public void setRfidGL(int gl) {
        // Sends the value as parameter item 0, the same item set to 30 at connect time; its result
        // comes back through onSetParameters.
        moduleController.moduleSetParameters(0, gl);
    }
}
