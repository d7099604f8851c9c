/*
 * Wraps a binder interface (AIDL) exposed by a service in another app so callers can drive an RFID
 * reader and a barcode scanner. Call instance first, then serviceConnectListen. That binds by
 * action and package, and once onServiceConnected stores the proxy in binderService the listener's
 * connected() fires. Until then, and after unbind, every device method finds binderService null
 * and does nothing, returning false, 0 or null where a result is declared. RemoteException is
 * printed and turned into the same default. A service disconnect runs unbind, which clears the
 * proxy and calls disConnect().
 */
package com.example.rfidlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.example.rfid_sdk_as.AIDLRFIDData;
import com.example.rfid_sdk_as.AIDLTagData;
import com.example.rfid_sdk_as.BarCodeData;
import com.example.rfid_sdk_as.IAPPServiceRemoteBinder;
import com.example.rfid_sdk_as.InitDeviceCallback;
import com.example.rfid_sdk_as.PowerData;
import com.example.rfid_sdk_as.UHFData;

import java.util.List;

/**
 * 操作RFID机器Service类
 */
public class RFIDReaderManager {
    private final static String TAG = "RFIDReaderManager";

    /**
     * Setting the package on the intent makes it explicit, which bindService requires on current
     * Android; together with BIND_ACTION it selects the remote service.
     */
    private final static String PACKAGE = "com.example.rfid_sdk_as";
    private final static String BIND_ACTION = "com.example.rfid_sdk_as.APPService";
    /**
     * One shared manager; every later call to instance returns this object.
     */
    private static RFIDReaderManager mManager;
    private RFIDReaderServiceConnectListen mListener;
    /**
     * Static and replaced on every instance call, so the last caller's application context is the
     * one used for bind and unbind.
     */
    private static Context mContext;
    /**
     * Null until onServiceConnected and again after unbind; every forwarding method checks it
     * first.
     */
    private IAPPServiceRemoteBinder binderService;
    /**
     * Records that bindService was requested so unbind calls unbindService at most once per bind.
     */
    private boolean mBound;


    /**
     * Stores the application context rather than the given one, so an Activity passed here is not
     * held by the static field.
     */
    public static RFIDReaderManager instance(Context context) {
        mContext = context.getApplicationContext();
        if (mManager != null) {
            return mManager;
        } else {
            mManager = new RFIDReaderManager();
            return mManager;
        }
    }

    /**
     * 初始化设备
     *
     * @param initDeviceCallback
     */
    public void initInventory(InitDeviceCallback initDeviceCallback) {
        // Before the connected() callback this call is dropped silently, so initialisation must
        // wait for it.
        if (binderService != null) {
            try {
                binderService.initInventory(initDeviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 开始扫描
     *
     * @param inventoryNum
     */
    public void startInventory(String inventoryNum, UHFData uhfData) {
        if (binderService != null) {
            try {
                binderService.startInventory(inventoryNum, uhfData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设备退出
     */
    public void exit() {
        if (binderService != null) {
            try {
                binderService.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置使用哪个阅读器
     *
     * @param devicestate
     */
    public void setDevicestate(boolean devicestate) {
        if (binderService != null) {
            try {
                binderService.setDevicestate(devicestate);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置功率的大小
     *
     * @param power
     * @return
     */
    public boolean setPower(int power) {
        if (binderService != null) {
            try {
                // The caller gets false both when the reader rejects the power and when no service
                // is bound or the call fails.
                return binderService.setPower(power);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取当前功率
     *
     * @return
     */
    public int getPower() {
        if (binderService != null) {
            try {
                int power = binderService.getPower();
                return power;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 0 doubles as the "not connected or failed" answer, so callers cannot tell it apart from
        // a real reading of 0.
        return 0;
    }

    /**
     * 读单个标签
     *
     * @return
     */
    public String readSingleTag() {
        if (binderService != null) {
            try {
                return binderService.readSingleTag();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Null means the service was not bound or the remote call failed.
        return null;
    }

    /**
     * 向标签写数据
     *
     * @param targetEpc
     * @param writeEpc
     * @param pwd
     * @return
     */
    public AIDLRFIDData writeTag(String targetEpc, String writeEpc, String pwd) {
        if (binderService != null) {
            try {
                return binderService.writeTag(targetEpc, writeEpc, pwd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 设置是否使用音效
     *
     * @param isSound
     */
    public void setSound(boolean isSound) {
        if (binderService != null) {
            try {
                binderService.setSound(isSound);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置是否重复读取
     *
     * @param isRepeat
     */
    public void setRepeat(boolean isRepeat) {
        if (binderService != null) {
            try {
                binderService.setRepeat(isRepeat);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 扫描到的数据
     *
     * @param orderNumber
     * @return
     */
    public List<AIDLTagData> getScanRFIDData(String orderNumber) {
        if (binderService != null) {
            try {
                return binderService.getScanRFIDData(orderNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Null rather than an empty list when unbound or on failure, so callers must check before
        // iterating.
        return null;
    }

    /**
     * 初始化条码模块
     *
     * @param initDeviceCallback
     */
    public void initBarcode(InitDeviceCallback initDeviceCallback) {
        if (binderService != null) {
            try {
                binderService.initBarcode(initDeviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启扫描头扫描条码
     *
     * @param barCodeData
     */
    public void startBarcodeScan(BarCodeData barCodeData) {
        if (binderService != null) {
            try {
                binderService.startBarcodeScan(barCodeData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopBarcodeScan() {

        if (binderService != null) {
            try {
                binderService.stopBarcodeScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void setStartOrStop(boolean devicestate, String orderNumber, UHFData uhfData) {
        if (binderService != null) {
            try {
                binderService.setStartOrStop(devicestate, orderNumber, uhfData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean closeBarcodeScan() {
        if (binderService != null) {
            try {
                return binderService.closeBarcodeScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setReaderPower(int pw, InitDeviceCallback initDeviceCallback) {
        if (binderService != null) {
            try {
                binderService.setReaderPower(pw, initDeviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getReaderPower(PowerData powerData) {
        if (binderService != null) {
            try {
                binderService.getReaderPower(powerData);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener must be set before binding because onServiceConnected calls it right away.
     */
    public void serviceConnectListen(RFIDReaderServiceConnectListen listener) {
        mListener = listener;
        // 创建Intent
        Intent it = new Intent();
        // 设置Intent Action属性
        it.setAction(BIND_ACTION);
        // 设置Intent Package属性
        it.setPackage(PACKAGE);
        // 绑定Service，连接后在回调中获取IBinder对象
        mBound = true;
        mContext.bindService(it, mserviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Android calls these callbacks on the main thread when the remote process connects or goes
     * away.
     */
    ServiceConnection mserviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Routing a disconnect through unbind makes a crash of the remote service look to the
            // listener the same as an explicit unbind.
            unbind();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw IBinder in the generated proxy that marshals each call to
            // the service.
            binderService = IAPPServiceRemoteBinder.Stub.asInterface(service);
            mListener.connected();
        }
    };

    /**
     * Clears the proxy and notifies disConnect() on every call, even when nothing was bound, so
     * device methods turn into no-ops right afterwards.
     */
    public void unbind() {
        if (mserviceConnection != null && mBound) {
            mBound = false;
            mContext.unbindService(mserviceConnection);
        }
        binderService = null;
        mListener.disConnect();
    }

    /**
     * Callers implement this to learn when device methods start and stop working.
     */
    public interface RFIDReaderServiceConnectListen {
        public void connected();

        public void disConnect();
    }
}
