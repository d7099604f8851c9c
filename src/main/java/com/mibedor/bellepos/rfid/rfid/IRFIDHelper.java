package com.mibedor.bellepos.rfid.rfid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * RFID分装的工具接口
 */
public interface IRFIDHelper {
	/**
	 * 静音模式
	 */
	int MUTE = 0;
	/**
	 * 多条电子标签响一次
	 */
	int MANY_LABLE_ONE_SOUND = 1;
	/**
	 * 一条电子标签响一次
	 */
	int ONE_LABLE_ONE_SOUND = 2;

	/**
	 * RFID返回接口回调监听
	 */
	interface RXListener {
		/**
		 * RFID连接成功的回调监听
		 * 
		 * @param isSuccess
		 *            当前连接是否成功
		 */
		void onConnect(boolean isSuccess);

		/**
		 * 接受电子标签扫描的List回调
		 * 
		 * @param list
		 *            电子标签List
		 */
		void onInventoryTagList(List<String> list);

		/**
		 * 接受周边电子标签扫描的callBack
		 * @param tagDataList 周边电子标签信息
		 */
		void onInventoryTagSaarchList(List<EpcDataBean> tagDataList);

		void onInventoryTagEnd();

		/**
		 * type 0 carries the reader power; type 255 carries a power-set result, 1 for success and
		 * 0 for failure.
		 */
		void onGetParameters(int type, int value);

		/**
		 * 接收RFID数据主动回调
		 * @param tag 返回tag
		 */
		public void onInventoryTag(final String tag);
	}

	/**
	 * 开始RFID读取
	 * 
	 * @param mContext
	 *            应用程序上下文
	 * @throws Exception
	 */
	void startRFID(Context mContext) throws Exception;

	/**
	 * 设置RFID电子标签的扫描模式
	 * 
	 * @param mode
	 *            扫描模式
	 */
	void setBeeperMode(int mode);

	/**
	 * 暂停RFID读取
	 * 
	 * @throws Exception
	 */
	void pauseRFID() throws Exception;

	/**
	 * 手动开启连续扫描，注意调用此命令后需要手动调用pauseRFID暂停扫描
	 */
	void manualScan();

	/**
	 * 重新启动RFID读取，如果之前有暂停，则此命令会重启RFID扫描，如果只是调用了startRFID没有暂停，则此命令无效
	 * 
	 * @param mContext
	 *            应用程序上下文
	 * @throws Exception
	 */
	void reStartRFID(Context mContext) throws Exception;

	/**
	 * 停止RFID扫描，如果仅仅是暂停扫描，可以考虑用pauseRFID,然后用reStartRFID重启，稳定性更好
	 */
	void stopRFID();

	/**
	 * 对电子标签批量进行解析
	 * 
	 * @param dataList
	 *            需要被解析的电子标签数据
	 * @return 解析后的结果
	 */
	ArrayList<String> parseData(List<String> dataList);

	/**
	 * 对电子扫描的结果进行解析
	 * 
	 * @param data
	 *            需要被解析的电子标签数据
	 * @return 解析后的结果
	 */
	String parseData(String data);


	/**
	 * In MyParseTag this returns the 13-digit number plus four hex characters of the input; the
	 * Hyc helper always returns null.
	 */
	String parseRfidData(String data);
	/**
	 * 设置相应的RFID扫描Listener 
	 * 
	 * @param mRXListener
	 */
	void setListener(RXListener mRXListener);

	/**
	 * 设置相应的RFID电子标签解析类
	 * 
	 * @param parseTag
	 *            电子标签解析类
	 */
	void setParseTag(IParseTag parseTag);

	/**
	 * 判断电子标签是否是符合的标不标签
	 * 
	 * @param tag
	 *            电子标签数据
	 * @return 是否是正确的电子标签
	 */
	boolean isLegalTag(String tag);


	/**
	 * The Hyc helper passes gl to the reader as its power and reports the result through
	 * onGetParameters(255, ...).
	 */
	void setRfidGL(int gl);
}
