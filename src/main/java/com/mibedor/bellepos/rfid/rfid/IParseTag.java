package com.mibedor.bellepos.rfid.rfid;

/**
 * RFID电子标签解析接口
 */
public interface IParseTag {

	/** EPC总长度为32 */
	int SIXTEEN_LIMIT = 0x20;
	/** 默认解析umic的字节总长度 */
    int TWO_LIMIT = 0x2C;
	/** 默认解析RFID的位总长度 */
    int RFID_TWO_LIMIT = 0x80; // 4 * 32
	/**
	 * 解析data数据得到相应的批次号码
	 *
	 * @param data
	 *            被解析的数据
	 * @return 批次号码
	 */
	String parseData(String data);

    /**
     * 解析data数据得到相应的批次号码,前面12位，后面4位
     *
     * @param data
     *            被解析的数据
     * @return 批次号 + 后四位批次号
     */
    String parseRfidData(String data);
}
