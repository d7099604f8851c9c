/*
 * Contract for Bluetooth RFID reader helpers. It covers a start, restart, pause and stop
 * lifecycle, settings for sound and sensitivity, and parsing of QR and RFID data, with failures
 * returned as null. A nested RfidBtListener receives connection changes, scan state and inventory
 * results.
 */
package com.mibedor.bellepos.rfid.ali;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.mibedor.bellepos.rfid.rfid.IParseTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IRfidBtHelper {

    /**
     * Named sound modes, matching the sound control described for setBeeperMode.
     */
    public static final int MUTE = 0;
    public static final int MANY_LABLE_ONE_SOUND = 1;
    public static final int ONE_LABLE_ONE_SOUND = 2;

    /**
     * Address of the connected reader.
     */
    public String getBtMac();

    /**
     * 开启后台服务,并注册相关回调
     */
    public void startRFID(Context context) throws Exception;

    /**
     * 重新RFID后台服务,并注册相关回调
     */
    public void reStartRFID(Context context) throws Exception;

    /**
     * 暂停RFID后台服务
     */
    public void pauseRFID() throws Exception;

    /**
     * 解除绑定
     */
    public void stopRFID();

    /**
     * 设置各种监听器
     */
    public void setListener(RfidBtListener rfidListener);

    /**
     * 主要实现扫描声音控制接口
     */
    public void setBeeperMode(int flag);

    /**
     * 手动主动扫描（主要实现RC180的主动盘存）
     */
    public void manualScan();

    /**
     * @功能：解析多个二维码tag
     * @参数：tagList
     * @返回：成功返回解析后的列表，失败返回null
     */
    public ArrayList<String> parseData(List<String> tagList);

    /**
     * @功能：解析二维码
     * @参数：data 要解析二维码的数据
     * @返回：成功返回解析后的串 失败返回null
     */
    public String parseData(String data);

    /**
     * @功能：解析rfid
     * @参数：rfid 要解析的rfid
     * @返回：成功返回解析后的串 失败返回null
     */
    public String parseRfidData(String rfid);

    public void setParseTag(IParseTag mParseTag);

    /**
     * @功能：判断RFID格式是否正确
     * @参数：rfid 要判断的RFID字符串
     * @返回：true是正确，false是错误
     */
    public boolean isLegalTag(String rfid);

    /**
     * @功能：设置扫描灵敏度
     */
    public void setRfidGL(int gl);


    /**
     * True while an inventory is running.
     */
    public boolean getScanning();


    /**
     * BtAliRFIDUtil uses onConnect, scanStatus and onInventoryTagListBT, the last one from its
     * handler's thread.
     */
    public interface RfidBtListener {
        public void onConnect(boolean isConnected);

        /**
         * 扫描数据回调
         */
        public void onInventoryTag(String EPC);

        public void onGetParameters(int status, int retryNum);

        /**
         * 循环回调High调用
         */
        public void onInventoryTagList(ArrayList<HashMap<String, String>> tagList);

        /**
         * 一次盘存全部完成后回调，此时才可以执行其他操作
         */
        public void onInventoryTagEnd();

        /**
         * RC180监听此接口用来处理多盘下tag分析
         */
        public void onInventoryTagList(List<String> strings);

        /**
         * Receives the reader's own tag objects, one batch per buffer read, with EPC, TID, user
         * data and RSSI left unparsed.
         */
        void onInventoryTagListBT(List<UHFTAGInfo> tagInfos);

        ///内部使用
        void onInventoryTagBtTag(HashMap<String, String> map);

        /**
         * true when a scan starts and false when it stops, whether from the reader key or from a
         * successful start message.
         */
        public void scanStatus(boolean isScanning);
    }
}
