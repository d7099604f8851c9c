/*
 * Drives a Bluetooth UHF reader through the RFIDWithUHFBLE library. BTStatus tracks connection
 * changes, and inventory runs on a TagThread that polls the reader buffer and posts tag batches to
 * a Handler, which passes them to the RfidBtListener. Scanning is toggled by the reader key
 * (keycode 1) or by startScan and stopScan. loopFlag, isScanning and isRuning are plain fields
 * shared by the key callback, TagThread, the handler and the status callback. The constructor
 * initialises the library and sounds, and onDestroy frees them.
 */
package com.mibedor.bellepos.rfid.ali;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFBLE;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.rfid.rfid.IParseTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BtAliRFIDUtil implements IRfidBtHelper {
    private static final int RECONNECT_NUM = Integer.MAX_VALUE;// 尝试重新连接的次数
    public static final String TAG_EPC = "tagEpc";
    public static final String TAG_TID = "tagTid";
    public static final String TAG_DATA = "tagData";
    public static final String TAG_LEN = "tagLen";
    public static final String TAG_COUNT = "tagCount";
    public static final String TAG_RSSI = "tagRssi";
    public static final String SHOW_HISTORY_CONNECTED_LIST = "showHistoryConnectedList";

    /**
     * Handler message codes. For FLAG_START and FLAG_STOP, arg1 holds FLAG_SUCCESS or FLAG_FAIL.
     * FLAG_UHFINFO carries one UHFTAGInfo in obj, and FLAG_UHFINFO_LIST carries a list.
     */
    private final int FLAG_START = 0;
    private final int FLAG_STOP = 1;
    private final int FLAG_UPDATE_TIME = 2;
    private final int FLAG_UHFINFO = 3;
    private final int FLAG_UHFINFO_LIST = 5;
    private final int FLAG_SUCCESS = 10;
    private final int FLAG_FAIL = 11;
    /**
     * Library singleton, also handed out by getUhf; it is initialised in the constructor and freed
     * in onDestroy.
     */
    public RFIDWithUHFBLE uhf = RFIDWithUHFBLE.getInstance();
    BTStatus btStatus = new BTStatus();
    public String remoteBTName = "";
    public String remoteBTAdd = "";

    /**
     * Starts true, so reConnect does nothing until BTStatus has seen a first CONNECTED.
     */
    private boolean mIsActiveDisconnect = true;// 是否主动断开连接
    private int mReConnectCount = RECONNECT_NUM;// 尝试重新连接的当前次数
    private BluetoothDevice mDevice = null;// 连接的设备信息
    private boolean isExit = false;
    private boolean mIsShoes = false;
    private int mCurrentEpcOrTidMode = 0;// 当前为EPC模式还是tid模式//0,未设置，1.Epc模式，2.Tid模式



    private Context mContext;
    private IRfidBtHelper.RfidBtListener mRXListener;

    public BtAliRFIDUtil(Context context, boolean isShoes) {
        mContext = context;
        uhf.init(context.getApplicationContext());
        Utils.initSound(context.getApplicationContext());
        isExit = false;
        tagList = new ArrayList<HashMap<String, String>>();
        mIsShoes = isShoes;
        // Key presses are ignored after onDestroy or while not connected. Keycode 1 stops the
        // inventory when loopFlag is set and reports false. Otherwise it starts one and reports
        // true.
        uhf.setKeyEventCallback(new KeyEventCallback() {

            @Override
            public void onKeyDown(int keycode) {
                if (!isExit) {
                    if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
                        // 设备扫描键
                        if (keycode == 1) {
                            if (loopFlag) {
                                stopInventory();
                                if (mRXListener != null)
                                    mRXListener.scanStatus(false);
                            } else {
                                if (mIsShoes) {
                                    // The mode command is sent only when the cached mode differs.
                                    // A failed switch is just logged, inventory still starts, and
                                    // the old cache value makes the next press retry.
                                    if (getEpcOrTidMode() != 2) {
                                        boolean result = setTidMod();
                                        Log.e("RFIDUtil", "设置TID模式：" + result);
                                    }
                                } else {
                                    if (getEpcOrTidMode() != 1) {
                                        boolean result = setEpcMod();
                                        Log.e("RFIDUtil", "设置EPC模式：" + result);
                                    }
                                }
                                startThread();
                                // On the key path the listener hears true at once; a failed start
                                // shows up later only as the FLAG_START handler's sound.
                                if (mRXListener != null)
                                    mRXListener.scanStatus(true);
                            }
                        }
                    }
                }
            }

        });
    }

    public int getEpcOrTidMode() {
        return mCurrentEpcOrTidMode;
    }

    /**
     * Mode 2 (EPC plus TID output) is cached only when connected and the library returns true.
     * Otherwise false is returned and the cache is left as it was; setEpcMod does the same with
     * mode 1.
     */
    public boolean setTidMod() {
        boolean result = false;
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            result = uhf.setEPCAndTIDMode();
            if (result)
                mCurrentEpcOrTidMode = 2;
        }
        return result;
    }

    public boolean setEpcMod() {
        boolean result = false;
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            result = uhf.setEPCMode();
            if (result)
                mCurrentEpcOrTidMode = 1;
        }
        return result;
    }

    public void onDestroy() {
        // isExit silences the key callback, and clearing loopFlag ends TagThread's loop before the
        // library and sounds are released and status observers dropped.
        isExit = true;
        loopFlag = false;
        uhf.free();
        Utils.freeSound();
        connectStatusList.clear();
    }

    public void connect() {
        // An existing connection is dropped as an active disconnect, so no automatic retry
        // follows. The device for the built-in address is then kept in mDevice and a connection is
        // started to it.
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            disconnect(true);
        }
        String mBtDevAddress = "C8:D9:D4:55:1D:C4";
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mBtDevAddress);
        connect(mBtDevAddress);
    }

    public RFIDWithUHFBLE getUhf() {
        return uhf;
    }

    public BluetoothDevice getDeviceInfo() {
        return mDevice;
    }

    /**
     * 断开连接
     *
     * @param isAcitveDisconnect 是否手动断开连接
     */
    public void disconnect(boolean isAcitveDisconnect) {
        mIsActiveDisconnect = isAcitveDisconnect;
        uhf.disconnect();
        // Clearing the cached mode forces the next key start to send the mode command again.
        mCurrentEpcOrTidMode = 0;
    }

    /**
     * 连接设备
     */
    public int connect(String btDevAddrss) {
        // Returns 9 without acting while a connection is already in progress, or 0 once the
        // request is issued. The outcome arrives later through btStatus.
        int code = 0;
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTING) {
            code = 9;
        } else {
            uhf.connect(btDevAddrss, btStatus);
        }
        return code;
    }

    /**
     * 主要实现扫描声音控制接口
     */
    @Override
    public void setBeeperMode(int flag) {

    }

    @Override
    public void manualScan() {

    }

    @Override
    public String getBtMac() {
        // Last address BTStatus recorded. It is empty before any connect, and after a disconnect
        // callback that carried no device.
        return remoteBTAdd;
    }

    @Override
    public void startRFID(Context mContext) throws Exception {

    }

    @Override
    public void reStartRFID(Context mContext) throws Exception {

    }

    @Override
    public void pauseRFID() throws Exception {

    }

    @Override
    public void stopRFID() {

    }

    /**
     * This class does no parsing or tag checks. Both parseData methods and parseRfidData return
     * null, which the interface treats as failure, and isLegalTag rejects every tag.
     */
    @Override
    public ArrayList<String> parseData(List<String> tagList) {
        return null;
    }

    @Override
    public String parseData(String data) {
        return null;
    }

    @Override
    public String parseRfidData(String rfid) {
        return null;
    }

    @Override
    public void setParseTag(IParseTag parseTag) {

    }

    @Override
    public boolean isLegalTag(String rfid) {
        return false;
    }

    @Override
    public void setRfidGL(int gl) {

    }

    @Override
    public void setListener(RfidBtListener rfidListener) {
        // Must be set before tags arrive, because addEPCToList calls the listener without checking
        // it.
        mRXListener = rfidListener;
    }

    /**
     * 重新连接
     */
    private void reConnect(String deviceAddress) {
        // Retries only after a disconnect that was not requested. The counter starts at
        // Integer.MAX_VALUE and is reset on every successful connect.
        if (!mIsActiveDisconnect && mReConnectCount > 0) {// 自动连接
            connect(deviceAddress);
            mReConnectCount--;
        }
    }

    /**
     * 是否应该显示断开连接
     */
    private boolean shouldShowDisconnected() {
        return mIsActiveDisconnect || mReConnectCount == 0;// 手动断开连接或者自动连接次数为0(尝试已失败)
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread. Listener calls,
     * sounds and toasts made here therefore run on that thread, not on TagThread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_START:
                    // A successful start reports scanning to the listener; a failure only plays
                    // sound 2.
                    if (msg.arg1 == FLAG_SUCCESS) {
                        if (mRXListener != null)
                            mRXListener.scanStatus(true);
                    } else {
                        Utils.playSound(2);
                    }
                    break;
                case FLAG_STOP:
                    // A failed stop gives a sound and a toast. stopInventory has already turned a
                    // failure after disconnect into success, so nothing is shown in that case.
                    if (msg.arg1 != FLAG_SUCCESS) {
                        Utils.playSound(2);
                        ToastUtil.toasts(mContext, "停止失败");
                    }
                    break;
                // Posted about every 100 ms by TagThread, but nothing is done with it here.
                case FLAG_UPDATE_TIME:
                    break;
                case FLAG_UHFINFO:
                    // A single tag is wrapped in a one-element list so that both cases reach the
                    // listener the same way.
                    UHFTAGInfo tag = (UHFTAGInfo) msg.obj;
                    List<UHFTAGInfo> list = new ArrayList<>();
                    list.add(tag);
                    addEPCToList(list);
                    break;
                case FLAG_UHFINFO_LIST:
                    List<UHFTAGInfo> listTag = (List<UHFTAGInfo>) msg.obj;
                    addEPCToList(listTag);
                    break;
            }
        }
    };

    /**
     * 启动扫描
     */
    public void startScan() {
        // Ignored unless connected. Unlike the key path, it does not set EPC or TID mode, and
        // scanStatus comes only from the FLAG_START message.
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            startThread();
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        if (uhf.getConnectStatus() == ConnectionStatus.CONNECTED) {
            stopInventory();
        }
    }

    /**
     * 是否正在扫描
     */
    @Override
    public boolean getScanning() {
        return isScanning;
    }

    /**
     * Connection callback from the library. Name and address are cleared on every call, then
     * refilled on CONNECTED, or on DISCONNECTED when a device is supplied. A connect resets the
     * disconnect flag and retry counter, stores the device first in the history and notifies the
     * listener. A disconnect clears the mode cache and the scan flags, so TagThread exits, and
     * then notifies. Each non-null registered IConnectStatus is told afterwards.
     */
    class BTStatus implements ConnectionStatusCallback<Object> {

        @Override
        public void getStatus(final ConnectionStatus connectionStatus, final Object device) {
            BluetoothDevice btDev = (BluetoothDevice) device;
            remoteBTName = "";
            remoteBTAdd = "";

            if (connectionStatus == ConnectionStatus.CONNECTED) {
                remoteBTName = btDev.getName();
                remoteBTAdd = btDev.getAddress();
                mIsActiveDisconnect = false;//手动断开连接为false，表示可以自动重连
                mReConnectCount = RECONNECT_NUM;//重置重新连接次数
                if (!TextUtils.isEmpty(remoteBTAdd)) {
                    saveConnectedDevice(remoteBTAdd, remoteBTName);
                }
                if (mRXListener != null) {
                    mRXListener.onConnect(true);
                }

            } else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                if (device != null) {
                    remoteBTName = btDev.getName();
                    remoteBTAdd = btDev.getAddress();
                }
                if (shouldShowDisconnected()) {

                }
                mCurrentEpcOrTidMode = 0;//断开连接将模式也更新
                loopFlag = false;
                isScanning = false;
                if (mRXListener != null) {
                    mRXListener.onConnect(false);
                }
                boolean reconnect = false;//断开后是否再连接的开关
                if (mDevice != null && reconnect) {
                    reConnect(mDevice.getAddress());
                }
            }

            for (IConnectStatus s : connectStatusList) {
                if (s != null) {
                    s.getStatus(connectionStatus);
                }
            }
        }

    }


    /**
     * Raw EPC bytes kept index for index with tagList by insertTag; clearData empties both
     * together.
     */
    private List<byte[]> tempDatas = new ArrayList<byte[]>();
    private HashMap<String, String> tagMap = new HashMap<String, String>();
    /**
     * loopFlag keeps TagThread polling. isScanning records that a FLAG_STOP is still owed.
     * isRuning blocks another start only until the thread has tried startInventoryTag.
     */
    private boolean loopFlag = false;
    public boolean isScanning = false;
    private boolean isRuning = false;
    /**
     * volatile, so an older TagThread sees that it has been replaced and leaves its loop.
     */
    private volatile TagThread mTagThread = null;

    /**
     * Observers told of every status change after BTStatus has done its own handling.
     */
    private List<IConnectStatus> connectStatusList = new ArrayList<>();

    /**
     * On disconnect it clears the scan flags and reports false. On connect, when not scanning, it
     * sleeps 500 ms on the calling thread.
     */
    class ConnectStatus implements IConnectStatus {

        @Override
        public void getStatus(ConnectionStatus conStatus) {
            if (conStatus == ConnectionStatus.CONNECTED) {
                if (!loopFlag) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (conStatus == ConnectionStatus.DISCONNECTED) {
                loopFlag = false;
                isScanning = false;
                if (mRXListener != null)
                    mRXListener.onConnect(false);
            }
        }

    }

    public void startThread() {
        // A second call returns early until the running thread has sent FLAG_START. A later call
        // replaces mTagThread, and the older loop then exits on its identity check without
        // stopping the reader.
        if (isRuning) {
            return;
        }
        isRuning = true;
        mTagThread = new TagThread();
        mTagThread.start();
    }

    class TagThread extends Thread {
        public void run() {
            // The start result is posted first, and isRuning is cleared only after that.
            Message msg = handler.obtainMessage(FLAG_START);
            if (uhf.startInventoryTag()) {
                loopFlag = true;
                isScanning = true;
                msg.arg1 = FLAG_SUCCESS;
            } else {
                msg.arg1 = FLAG_FAIL;
            }
            handler.sendMessage(msg);
            isRuning = false;
            long startTime = System.currentTimeMillis();
            // A null or empty read sleeps 1 ms rather than spinning. Any non-empty list is posted
            // whole as FLAG_UHFINFO_LIST.
            while (loopFlag && mTagThread == this) {
                List<UHFTAGInfo> list = getUHFInfo();
                if (list == null || list.size() == 0) {
                    SystemClock.sleep(1);
                } else {
                    handler.sendMessage(handler.obtainMessage(FLAG_UHFINFO_LIST, list));
                }

                // For example, with startTime at 0, a check at 101 ms posts FLAG_UPDATE_TIME and
                // restarts the window from 101.
                if (System.currentTimeMillis() - startTime > 100) {
                    startTime = System.currentTimeMillis();
                    handler.sendEmptyMessage(FLAG_UPDATE_TIME);
                }
            }
            // Reached once loopFlag is cleared elsewhere or a newer TagThread has started. Only the
            // current thread sends the reader a stop command again,
            // but no second FLAG_STOP is posted because isScanning is already false by then.
            if (mTagThread == this) {
                stopInventory();
            }
        }
    }


    private void addEPCToList(List<UHFTAGInfo> listInfo) {
        mRXListener.onInventoryTagListBT(listInfo);
    }


    private void insertTag(UHFTAGInfo strEPC, int position) {
        // Builds a tagList row with count 1, and a null RSSI becomes empty. TAG_DATA is the EPC
        // alone, or EPC and TID lines, plus a USER line when user data is present. position must
        // lie within 0..tagList.size(), or the add throws.
        String strRSSI = strEPC.getRssi();
        String strEPCTID = strEPC.getEPC();
        String strData = strEPCTID;
        if (!TextUtils.isEmpty(strEPC.getTid())) {
            StringBuilder sbEpcTip = new StringBuilder();
            sbEpcTip.append("EPC:");
            sbEpcTip.append(strEPC.getEPC());
            sbEpcTip.append("\n");
            sbEpcTip.append("TID:");
            sbEpcTip.append(strEPC.getTid());
            if (!TextUtils.isEmpty(strEPC.getUser())) {
                sbEpcTip.append("\n");
                sbEpcTip.append("USER:");
                sbEpcTip.append(strEPC.getUser());
            }
            strData = sbEpcTip.toString();
        }
        tagMap = new HashMap<String, String>();
        tagMap.put(TAG_EPC, strEPC.getEPC());
        tagMap.put(TAG_TID, strEPC.getTid());
        tagMap.put(TAG_DATA, strData);
        tagMap.put(TAG_COUNT, String.valueOf(1));
        tagMap.put(TAG_RSSI, strRSSI == null ? "" : strRSSI);
        tagList.add(position, tagMap);
        tempDatas.add(position, strEPC.getEpcBytes());
    }

    /**
     * 比较两个byte[]的大小，以便把TAG按顺序排列
     */
    private static int compareBytes(byte[] a, byte[] b) {
        // Bytes are compared unsigned, so 0x80 counts as 128. The first difference gives 1 or -1.
        // When one array is a prefix of the other, the longer one wins with 2 or -2. For example,
        // {01,FF} against {01,10} gives 1, and {01} against {01,00} gives -2.
        int l1 = a.length < b.length ? a.length : b.length;
        for (int i = 0; i < l1; i++) {
            int val1 = a[i] & 0xFF;
            int val2 = b[i] & 0xFF;
            if (val1 > val2) {
                return 1;
            } else if (val1 < val2) {
                return -1;
            }
        }
        return a.length > b.length ? 2 : (a.length < b.length ? -2 : 0);
    }

    private ArrayList<HashMap<String, String>> tagList;

    public void clearData() {
        tagList.clear();
        tempDatas.clear();
    }

    private void stopInventory() {
        // loopFlag is cleared before the library stop so that TagThread leaves its loop. FLAG_STOP
        // is posted, and isScanning cleared, only while isScanning is set, so repeated calls post
        // at most one. A failed stop counts as success once the reader is disconnected.
        loopFlag = false;
        boolean result = uhf.stopInventory();
        if (isScanning) {
            ConnectionStatus btConnectStatus = uhf.getConnectStatus();
            Message msg = handler.obtainMessage(FLAG_STOP);
            if (!result) {
                if (btConnectStatus != ConnectionStatus.DISCONNECTED) {//断开连接则不提示
                    msg.arg1 = FLAG_FAIL;
                } else {
                    msg.arg1 = FLAG_SUCCESS;
                }
            } else {
                msg.arg1 = FLAG_SUCCESS;
            }
            isScanning = false;
            handler.sendMessage(msg);
        }
    }

    /**
     * Synchronized on this object. It may return null or an empty list, and TagThread treats both
     * alike.
     */
    private synchronized List<UHFTAGInfo> getUHFInfo() {
        List<UHFTAGInfo> list = uhf.readTagFromBufferList();
        return list;
    }


    /**
     * 保存连接的设备信息
     */
    public void saveConnectedDevice(String address, String name) {
        // Moves the device to the front of the stored history, each entry being {address, name].
        // The first entry with the same address is removed and the new pair inserted at index 0.
        // For example, [B, A, C] becomes [A, B, C] when A connects.
        String[] items;
        List<String[]> listDev = FileUtils.readXmlList();//取出旧的数据
        for (int j = 0; j < listDev.size(); j++) {
            String tempAddress = listDev.get(j)[0];
            if (address.equals(tempAddress)) {
                listDev.remove(listDev.get(j));
                break;
            }
        }
        items = new String[2];
        items[0] = address;
        items[1] = name;
        listDev.add(0, items);
        FileUtils.saveXmlList(listDev);
    }


    public interface IConnectStatus {
        void getStatus(ConnectionStatus connectionStatus);
    }

    public void addConnectStatusNotice(IConnectStatus connectStatus) {
        // Duplicates are kept, and each removal drops only the first matching entry.
        connectStatusList.add(connectStatus);
    }

    public void removeConnectStatusNotice(IConnectStatus connectStatus) {
        connectStatusList.remove(connectStatus);
    }

    /**
     * Toggles the character at index 24 of the EPC string: '8' becomes '0', and anything else
     * becomes '8'. The result is written with the old EPC passed alongside. epcOld needs at least
     * 25 characters, or substring throws StringIndexOutOfBoundsException.
     */
    public boolean writeEPC(String accessPwd, String epcOld) {
        boolean result = false;
        StringBuffer epcBuffer = new StringBuffer(epcOld);
        String strIsSold = epcOld.substring(24, 25);
        if ("8".equals(strIsSold)) {
            epcBuffer = epcBuffer.replace(24, 25, "0");

        } else {
            epcBuffer = epcBuffer.replace(24, 25, "8");
        }

        boolean data = uhf.writeData(accessPwd, 1, 32, 128, epcOld, 1, 2, 8, epcBuffer.toString().trim());
        result = data;
        return result;
    }
}
