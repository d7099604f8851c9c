/*
 * Drives a reader through RFIDReaderManager. startRFID binds to the reader service, and once it
 * connects, inventory is initialised; on success the reader is muted and asked for its power.
 * startScan then opens a read session whose per-read callback forwards each 32-character EPC to
 * the listener, either as a plain list or, in search mode, as an EpcDataBean with count and RSSI.
 * A polling path reads stored tags for the same session key through a Handler. Power reads and
 * power changes come back through onGetParameters with types 0 and 255.
 */
package com.mibedor.bellepos.rfid.scan;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.example.rfid_sdk_as.AIDLTagData;
import com.example.rfid_sdk_as.InitDeviceCallback;
import com.example.rfid_sdk_as.PowerData;
import com.example.rfid_sdk_as.UHFData;
import com.example.rfidlibrary.RFIDReaderManager;
import com.mibedor.bellepos.rfid.rfid.EpcDataBean;
import com.mibedor.bellepos.rfid.rfid.IParseTag;
import com.mibedor.bellepos.rfid.rfid.IRFIDHelper;
import com.mibedor.bellepos.rfid.rfid.MyParseTag;
import com.mibedor.bellepos.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HycRFIDHelper implements IRFIDHelper {

    private static final String TAG = HycRFIDHelper.class.getSimpleName();
    /**
     * Static and reset to false by every getInstance call, so setSearch must come after the last
     * getInstance for search mode to hold.
     */
    private static  boolean mIsSearch= false;
    private static HycRFIDHelper rfidHelper = new HycRFIDHelper();
    private RXListener mRXListener;
    private Context mContext;
    private RFIDReaderManager manager;
    /**
     * The same key is passed to setStartOrStop and to getScanRFIDData.
     */
    private final String HYC_BILL_NO = "HYC_RFID_BILL_NO";
    private IParseTag parseTag = new MyParseTag();
    /**
     * Created when the static singleton is built, so it binds to the looper of the thread that
     * first loads this class, which must have one.
     */
    private Handler handler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("RFID","===========================mRunnable()" + Thread.currentThread().getName());
            inventoryData();
        }
    };

    private HycRFIDHelper() {
    }


    public static HycRFIDHelper getInstance() {
        mIsSearch = false;
        return rfidHelper;
    }

    public void setSearch(boolean isSearch){
        mIsSearch = isSearch;
    }
    @Override
    public void startRFID(Context mContext) throws Exception {
        // manager is set only in initDevice, so startScan, stopScan and stopRFID throw
        // NullPointerException until this has run.
        this.mContext = mContext;
       initDevice(mContext);
    }

    @Override
    public void pauseRFID() throws Exception {
    }

    @Override
    public void reStartRFID(Context mContext) throws Exception {
    }

    private void inventoryData() {
        // Only EPCs of exactly 32 characters are kept, then trimmed and upper-cased; the listener
        // is called whenever the reader returned any tags, even if none passed the filter.
        List<AIDLTagData> dataList =  manager.getScanRFIDData(HYC_BILL_NO);
        int size = dataList == null ? 0 : dataList.size();
        if (size > 0) {
            List<String> tempList = new ArrayList<>();
            for (AIDLTagData data : dataList) {
                String epcTid = data.getEpc();
                if(!TextUtils.isEmpty(epcTid) && epcTid.length() == 32){
                    tempList.add(epcTid.trim().toUpperCase());
                }
            }
            Log.e("RFID","tagListSize:" + size + ", tempList:" + tempList.size());
            if (mRXListener != null) {
                mRXListener.onInventoryTagList(tempList);
            }
        }
    }

    private void inventoryData(long count,String epc,String rssi) {
        // Unlike the polling path, the EPC goes out as received, without trimming or upper-casing,
        // one tag per callback.
        if (epc.length() == 32 && mRXListener != null) {
            List<String> tempList = new ArrayList<>();
            tempList.add(epc);
            mRXListener.onInventoryTagList(tempList);
        }
    }

    private void inventorySearchData(long count,String epc,String rssi) {
        if (epc.length() == 32 && mRXListener != null) {
            List<EpcDataBean> tempList = new ArrayList<>();
            EpcDataBean item = new EpcDataBean();
            item.setEPC(epc);
            item.setRSSI(rssi);
            item.setCount(count);
            tempList.add(item);
            mRXListener.onInventoryTagSaarchList(tempList);
        }
    }
    private boolean mIsInitRfid = false;
    InitDeviceCallback.Stub initDeviceCallback = new InitDeviceCallback.Stub() {
        @Override
        public void initSucceedOrFailure(boolean isSuccess, String info) throws RemoteException {
            // Recorded before the listener runs; sound is turned off and power is requested only
            // on success, but onConnect is called in both cases.
            mIsInitRfid = isSuccess;
            Log.e("RFID","onConnect() ---- " + info + ", " + info);
            if (isSuccess) {
                manager.setSound(false);
                manager.getReaderPower(powerData);
            }
            if (mRXListener != null) {
                mRXListener.onConnect(isSuccess);
            }
        }
    };
    PowerData.Stub powerData = new PowerData.Stub() {
        @Override
        public void getPower(int power) throws RemoteException {
            Log.i("SDK","-------------power --------------:" + power);
            if (mRXListener != null) {
                // Type 0 carries the reader power reported after a successful init.
                mRXListener.onGetParameters(0, power);
            }
        }
    };
    private void initDevice(Context mContext) {
        manager = RFIDReaderManager.instance(mContext);
        manager.serviceConnectListen(new RFIDReaderManager.RFIDReaderServiceConnectListen() {
            @Override
            public void disConnect() {
                Log.e("RFID","serviceConnectListen::disConnect");
            }

            @Override
            public void connected() {
                Log.e("RFID","serviceConnectListen::connected");
                // Inventory is initialised only once the service reports connected; its result
                // arrives in initDeviceCallback.
                manager.initInventory(initDeviceCallback);
                manager.closeBarcodeScan();
            }
        });
    }

    @Override
    public void stopRFID() {
        release();
    }

    private void release() {
        // Pending polling runs are removed before the manager exits and unbinds, so mRunnable does
        // not call into a released manager.
        handler.removeCallbacks(mRunnable);
        manager.exit();
        manager.unbind();
    }

    private boolean mIsStartRfid = false;

    UHFData.Stub uhfData = new UHFData.Stub() {
        @Override
        public void GetInventoryCount(long total, long count, String epc, String rssi) throws RemoteException {
            Log.e("MainActivity","总数量" + total + "\t读取次数：" + count+"\tEPC："+epc+"\tRSSI："+rssi);
            mIsStartRfid = true;
            // Reads with a zero count or an empty EPC are dropped; mIsSearch decides on each
            // callback whether the listener gets onInventoryTagSaarchList or onInventoryTagList.
            if (count>0&&!TextUtils.isEmpty(epc)){
                // total 标签总数
                // count 当前读取次数
                // epc 标签EPC
                // rssi 标签信号强度
                if (mIsSearch){
                    inventorySearchData( count, epc, rssi);
                }else{
                    inventoryData(count, epc, rssi);
                }
            }
        }
    };

    public void startScan() {
        Log.e("RFID","开始扫描：=======" + DateUtil.getCurrentDateTimeString());
        // Repeat is always on here; startScan(boolean) lets the caller choose.
        manager.setRepeat(true);
        manager.setStartOrStop(true,HYC_BILL_NO, uhfData);
    }
    public void startScan(boolean isRepeat) {
        Log.e("RFID","开始重复扫描：=======" + DateUtil.getCurrentDateTimeString());
        manager.setRepeat(isRepeat);
        manager.setStartOrStop(true,HYC_BILL_NO, uhfData);
    }
    public void stopScan(){
        Log.e("RFID","结束扫描：=======" + DateUtil.getCurrentDateTimeString());
        // Stops the session started under the same key and callback, then removes any pending
        // polling run.
        manager.setStartOrStop(false,HYC_BILL_NO, uhfData);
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
    public ArrayList<String> parseData(List<String> dataList) {
        ArrayList<String> dataResultList = new ArrayList<String>();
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
        if (data != null && parseTag != null) {
            return parseTag.parseData(data);
        }
        return null;
    }

    @Override
    public String parseRfidData(String data) {
        // Returns null for every input here, unlike RFIDHelper, which delegates to the parser.
        return null;
    }

    @Override
    public void setParseTag(IParseTag parseTag) {
        this.parseTag = parseTag;
    }

    @Override
    public boolean isLegalTag(String tag) {
        boolean result = false;
        if (!TextUtils.isEmpty(tag)) {
            String Rfid = tag.replace(" ", "");
            Rfid = Rfid.trim();
            // Same 32-character rule as the inventory paths, applied after spaces are removed.
            result = (Rfid.length() == IParseTag.SIXTEEN_LIMIT) ? true : false;
        }
        return result;
    }

    InitDeviceCallback.Stub setPowerInitDeviceCallback = new InitDeviceCallback.Stub() {
        @Override
        public void initSucceedOrFailure(boolean isSuccess, String info) throws RemoteException {
            if (mRXListener != null) {
                // Type 255 marks the result of a power change, with value 1 for success and 0 for
                // failure.
                mRXListener.onGetParameters(255, isSuccess ? 1 : 0);
            }
        }
    };
    @Override
    public void setRfidGL(int gl) {
        // Does nothing before startRFID has created the manager; the outcome arrives later through
        // setPowerInitDeviceCallback.
        if (manager != null) {
            manager.setReaderPower(gl, setPowerInitDeviceCallback);
        }

    }

}
