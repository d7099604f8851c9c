/*
 * Builds the byte frames sent to an RFID reader, checks the CRC on its replies, decodes tag memory
 * into TagInfo objects, and stores inventory settings in SharedPreferences. Each built frame has
 * the layout given in its header comments: a first byte equal to the frame length minus one, the
 * command word, a data-length byte, any parameters, and a two-byte CRC from GetCRC over everything
 * before it. AnalysisTaginfo and both AnalysisSKU overloads choose a key with getPswKeyByDate and
 * undo the XOR in EncryptCryptographToProclam before slicing fixed-width fields out of the result.
 * The settings methods are instance methods and depend on getInstance having run once, because
 * that call is what fills the static preferences field.
 */
package com.zenbeno.rfid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenbeno.rfid.javabeans.InventoryInfo;
import com.zenbeno.rfid.javabeans.PswkeyInfo;
import com.zenbeno.rfid.javabeans.TagInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TagReadUtils {

	/**
	 * Static and set only by the constructor, so every instance and every later getInstance call
	 * shares the first context's preferences file.
	 */
	private static Context mContext;
	private static SharedPreferences preferences;

	/**
	 * Reflected CRC polynomial: the register shifts right and XORs this value when the bit shifted
	 * out is 1.
	 */
	private static int POLYNOMIAL = 0x8408;
	private static int PRESET_VALUE = 0xFFFF;
	private static TagReadUtils tagReadUtils = null;

	/**
	 * Private so that the single instance comes from getInstance; it stores the application
	 * context, not the caller's context.
	 */
	private TagReadUtils(Context context) {
		mContext = context.getApplicationContext();
		preferences = context.getSharedPreferences("inventoryNum",
				Context.MODE_PRIVATE);
	}

	/**
	 * Not synchronized: two threads arriving here at once can each build an instance, and both
	 * overwrite the same static fields.
	 */
	public static TagReadUtils getInstance(Context context) {
		if (tagReadUtils == null) {
			tagReadUtils = new TagReadUtils(context);
		}
		return tagReadUtils;
	}

	// 设置盘点号
	public boolean SetInventoryNum(String inventoryNum) {
		// commit writes synchronously, so the returned flag tells whether the value reached
		// storage before the method returns.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("inventoryNum", inventoryNum);
		boolean flag = editor.commit();
		return flag;
	}

	// 获取盘点号
	public String GetInventoryNum() {
		// Returns "" until SetInventoryNum has stored a value.
		return preferences.getString("inventoryNum", "");
	}

	// 设置盘点组
	public boolean SetGroupNum(int groupNum) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("group", groupNum);
		boolean flag = editor.commit();
		return flag;
	}

	// 获取盘点组（多区一盘不同区）
	public int GetGroupNum() {
		// Group defaults to 1 when nothing has been stored.
		return preferences.getInt("group", 1);
	}

	// 设置空间
	public boolean SetStorageSpace(String storageSpace) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("storageSpace", storageSpace);
		boolean flag = editor.commit();
		return flag;
	}

	// 获取空间
	public String GetStorageSpace() {
		// Storage space defaults to "1" when nothing has been stored.
		return preferences.getString("storageSpace", "1");
	}

	// 判断本次读到的标签是否存在
	public static boolean InventoryExist(InventoryInfo inventoryInfo,
			List<InventoryInfo> list_inventory) {
		boolean flag = false;
		// A null or empty list returns false, so callers treat the record as new.
		if (inventoryInfo == null || list_inventory == null
				|| list_inventory.size() == 0) {
			return flag;
		}

		int len = list_inventory.size();
		for (int i = 0; i < len; i++) {
			InventoryInfo inventoryInfoTemp = list_inventory.get(i);
			// A record counts as present only when both its inventory number and its UID equal
			// those of one list entry; the first such entry ends the loop.
			if (inventoryInfo.getInventoryNum().equals(
					inventoryInfoTemp.getInventoryNum())
					&& inventoryInfo.getUid()
							.equals(inventoryInfoTemp.getUid())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private static byte charToByte(char c) {
		// Gives the digit's position in the uppercase table, e.g. 'C' -> 12; this is why
		// hexStringToBytes uppercases its input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static byte[] hexStringToBytes(String hexString) {
		// Returns null, not an empty array, for null or "".
		if (hexString == null || hexString.equals("")) {
			return null;
		}

		hexString = hexString.toUpperCase();
		// Integer division gives one byte per pair of digits; an odd trailing digit produces no
		// byte.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// High digit shifted into the upper nibble, e.g. "1F" gives 1<<4 | 15 = 0x1F.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	public static boolean IsRetComplete(byte[] byte_ret) {
		boolean flag = false;
		// The reply must be at least two bytes long; a shorter array makes this size negative and
		// the allocation throws.
		byte[] byte_forCRC = new byte[byte_ret.length - 2];
		for (int i = 0; i < byte_ret.length - 2; i++) {
			byte_forCRC[i] = byte_ret[i];
		}

		char[] charRet_forCRC = StringUtils.byteToChar2(byte_forCRC);
		char[] CRC_pc = GetCRC(charRet_forCRC, byte_ret.length - 2);
		byte[] byte_crc = StringUtils.charToByte(CRC_pc);

		// The reply is complete when its last two bytes equal the CRC recomputed over the rest,
		// low byte first, matching the order GetCRC produces.
		if (byte_ret[byte_ret.length - 2] == byte_crc[0]
				&& byte_ret[byte_ret.length - 1] == byte_crc[1]) {
			flag = true;
		}
		return flag;
	}

	/* 打开HF设备命令 */
	public static byte[] openHFDevCmd() {
		// 长度+0xFF+命令字+数据域长度+2字节CRC
		return new byte[] { 5, -1, 2, -16, -70, 111 };
	}

	/* 关闭HF设备命令 */
	public static byte[] closeHFDevCmd() {
		// The frame is 6 bytes, so the first byte is 0x05, and the CRC covers the 4 bytes before
		// it.
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x01; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		/* 根据前面的内容计算crc检验码，并分别赋值给buf[4]和buf[5]; */
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		// GetCRC returns the low byte first, so the low byte goes at index 4 and the high byte at
		// index 5.
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 打开蜂鸣器命令 */
	public static byte[] OpenBeeperCmd() {
		// Opening and closing the beeper use the same 7-byte frame and differ only in the
		// parameter at index 4 (0x01 opens, 0x00 closes).
		char[] cmdbuf = new char[7];
		cmdbuf[0] = 0x06;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x40; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		cmdbuf[4] = 0x01; // 参数：打开蜂鸣器
		// The CRC covers 5 bytes here because the parameter byte is part of the checked content.
		char[] CRC = GetCRC(cmdbuf, 5); // 进行crc校验
		cmdbuf[5] = CRC[0]; // 赋值
		cmdbuf[6] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 关闭蜂鸣器命令 */
	public static byte[] CloseBeeperCmd() {
		char[] cmdbuf = new char[7];
		cmdbuf[0] = 0x06;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x40; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		cmdbuf[4] = 0x00; // 参数：关闭蜂鸣器
		char[] CRC = GetCRC(cmdbuf, 5); // 进行crc校验
		cmdbuf[5] = CRC[0]; // 赋值
		cmdbuf[6] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/**
	 * 将byte数组转换为表示16进制值的字符串， 如：byte[]{8,18}转换为：0812
	 * 
	 * @param src
	 *            byte数组
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking turns a negative byte into 0..255, e.g. -1 becomes 0xFF and prints as "ff";
			// the hex digits come out lowercase.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// A value below 16 gives one hex digit, so a leading 0 keeps every byte at exactly two
			// characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/* 读UID命令 */
	public static byte[] getReadUidCmd1() {
		// getReadUidCmd1, getReadNewUidCmd and getReadContinueUidCmd build the same command word
		// 0x01 and differ only in the data-length byte (0x00, 0x06, 0x02).
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x01; // 命令字
		cmdbuf[3] = 0x00; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	public static byte[] getReadUidCmd() {
		// 长度+0xFF+命令字+数据域长度+2字节CRC
		return new byte[] { 5, -1, 1, 6, 107, -41 };
	}

	/* 读新标签UID命令 */
	public static byte[] getReadNewUidCmd() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x01; // 命令字
		cmdbuf[3] = 0x06; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读继续标签UID命令 */
	public static byte[] getReadContinueUidCmd() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x01; // 命令字
		cmdbuf[3] = 0x02; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读标签开始命令 */
	public static byte[] getReadStart() {
		// getReadStart and getReadStop share command word 0x81 and differ only in the parameter at
		// index 4 (0x00 starts, 0x01 stops).
		char[] cmdbuf = new char[7];
		cmdbuf[0] = 0x06;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x81; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		cmdbuf[4] = 0x00; // 参数：就加载参数
		char[] CRC = GetCRC(cmdbuf, 5); // 进行crc校验
		cmdbuf[5] = CRC[0]; // 赋值
		cmdbuf[6] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读标签停止命令 */
	public static byte[] getReadStop() {
		char[] cmdbuf = new char[7];
		cmdbuf[0] = 0x06;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x81; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		cmdbuf[4] = 0x01; // 参数：就加载参数
		char[] CRC = GetCRC(cmdbuf, 5); // 进行crc校验
		cmdbuf[5] = CRC[0]; // 赋值
		cmdbuf[6] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读单块命令 */
	public static byte[] getReadSingleBlockCmd(char[] cuid, int block) { // block块号从0开始
		// 15-byte frame: a 4-byte header, the 8-byte UID at indexes 4..11, the block number at 12,
		// and the CRC at 13..14; cuid must hold at least 8 chars.
		char[] cmdbuf = new char[15];
		cmdbuf[0] = 0x0E;
		cmdbuf[1] = 0x00;
		cmdbuf[2] = 0x20; // 命令字
		cmdbuf[3] = 0x00; // 数据域长度
		/* 读取8个字节的UID */
		for (int m = 4; m < 12; m++)
			cmdbuf[m] = cuid[m - 4];
		cmdbuf[12] = (char) (0 + block);

		// The CRC covers the header, the UID and the block number, 13 bytes in all.
		char[] CRC = GetCRC(cmdbuf, 13); // 进行crc校验
		cmdbuf[13] = CRC[0]; // 赋值
		cmdbuf[14] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读多块命令 */
	public static byte[] getReadMultipleBlockCmd(char[] cuid, int startBlock,
			int num) { // block块号从0开始
		char[] cmdbuf = new char[16];
		cmdbuf[0] = 0x0F;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x23; // 命令字
		cmdbuf[3] = 0x00; // 数据域长度
		/* 读取8个字节的UID */
		for (int m = 4; m < 12; m++)
			cmdbuf[m] = cuid[m - 4];
		// The start block and the block count take one byte each at indexes 12 and 13, followed by
		// a CRC over those first 14 bytes.
		cmdbuf[12] = (char) startBlock;
		cmdbuf[13] = (char) num;

		char[] CRC = GetCRC(cmdbuf, 14); // 进行crc校验
		cmdbuf[14] = CRC[0]; // 赋值
		cmdbuf[15] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读设备信息命令 */
	public static byte[] getReaderInfo() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x00; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读设备序列号命令 */
	public static byte[] getSerialNumber() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x4C; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 读取缓存标签数据命令 */
	public static byte[] getCacheData() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x72; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 清空缓存标签数据命令 */
	public static byte[] getClearCache() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x73; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	/* 查询缓存标签数目命令 */
	public static byte[] getCacheTagNum() {
		char[] cmdbuf = new char[6];
		cmdbuf[0] = 0x05;
		cmdbuf[1] = 0xFF;
		cmdbuf[2] = 0x74; // 命令字
		cmdbuf[3] = 0xF0; // 数据域长度
		char[] CRC = GetCRC(cmdbuf, 4); // 进行crc校验
		cmdbuf[4] = CRC[0]; // 赋值
		cmdbuf[5] = CRC[1];
		return StringUtils.charToByte(cmdbuf);
	}

	// 解析读出的Taginfo,返回拼接的UID字符串
	public static String GetTaginfoFromRet(String strRet) {
		StringBuffer strBuff_taginfo = new StringBuffer();
		int len = strRet.length();
		// The input is read as 10-character records, and one record is dropped from the count;
		// e.g. length 35 gives count 2 and takes characters 8..15 and 18..25.
		int count = len / 10 - 1;

		for (int i = 0; i < count; i++) {
			strBuff_taginfo.append(strRet.substring(i * 10 + 8, i * 10 + 16));
		}
		return strBuff_taginfo.toString().trim();
	}

	// 根据厂家密钥解析商品ID
	public static String AnalysisSKU(String strPSWKey, byte[] byte_sku) {
		String str_sku = "";
		String method = "01";
		// Decrypting uses the same XOR routine as encrypting, because XOR with the same key gives
		// back the original bytes.
		byte[] WP = EncryptCryptographToProclam(byte_sku, strPSWKey, method);

		try {
			str_sku = new String(WP, "ASCII");
			// The SKU occupies characters 10..26 (17 characters) of the decoded ASCII; the XOR
			// result is always 96 bytes long, so this range always exists.
			str_sku = str_sku.substring(10, 27);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str_sku;
	}

	// 根据批次日期解析商品ID
	public static String AnalysisSKU(int pswDate, byte[] byte_sku,
			List<PswkeyInfo> list) {
		String str_sku = "";
		String strPSWKey = "";

		// A batch date of 0 skips the lookup and uses the fixed fallback key.
		if (pswDate == 0) {
			strPSWKey = "YOUR_PSWKEY_HERE";
		} else {
			strPSWKey = getPswKeyByDate(list, pswDate);

			// A key found by the lookup is used only when it is exactly 16 letters or digits; ""
			// from a failed lookup fails this test and falls back.
			String regex2 = "[a-zA-Z0-9]{16}$";
			if (!strPSWKey.matches(regex2)) {
				strPSWKey = "YOUR_PSWKEY_HERE";
			}
		}

		String method = "01";
		byte[] WP = EncryptCryptographToProclam(byte_sku, strPSWKey, method);

		try {
			str_sku = new String(WP, "ASCII");
			str_sku = str_sku.substring(10, 27);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return str_sku;
	}

	// 解析标签信息,返回tagInfoEnt
	public TagInfo AnalysisTaginfo(byte[] buid, byte[] bTagInfo,
			List<PswkeyInfo> list) {
		TagInfo tagInfo = new TagInfo();

		// bTagInfo must hold at least 112 bytes. Bytes 0..3 are the production date, 4..19 the
		// anti-counterfeit ID, and the rest is ciphertext.
		char[] encrypt_info = new char[112];
		for (int z = 0; z < 112; z++) {
			// Casting a negative byte to char sign-extends it, e.g. (byte)0x80 becomes the char
			// 0xFF80.
			encrypt_info[z] = (char) bTagInfo[z];
		}

		char[] c_date = new char[4];
		for (int y = 0; y < 4; y++) {
			c_date[y] = encrypt_info[y];
		}
		String strproductDate = String.valueOf(c_date); // 制造日期

		strproductDate = strproductDate.substring(0, 4);

		char[] c_antiCountId = new char[16];
		for (int y = 0; y < 16; y++) {
			c_antiCountId[y] = encrypt_info[y + 4];
		}
		String antiCountId = String.valueOf(c_antiCountId); // 防伪ID

		antiCountId = antiCountId.substring(0, 16);

		// Moves the ciphertext (original bytes 20..111) to the front; indexes 92..111 keep their
		// old values, so the array stays 112 long.
		for (int z = 0; z < 92; z++) {
			encrypt_info[z] = encrypt_info[z + 20];
		}

		byte[] barr = StringUtils.charToByte(encrypt_info); // 密文

		String strencrypt2 = StringUtils.bytesToHexString(barr);
		String aaa = "0000000000000000";
		String bbb = aaa + "" + aaa;
		// Each of aaa is 16 zeros, bbb 32, and ccc 224: the hex form of 112 zero bytes.
		String ccc = bbb + bbb + bbb + bbb + bbb + bbb + bbb;

		// An all-zero area means a blank tag: only the UID is filled, the text fields are set to
		// "", and the production date is left unset.
		if (ccc.equals(strencrypt2)) {
			System.out.println("这个是空标签：" + strencrypt2);

			tagInfo.setUid(StringUtils.bytesToHexString(buid)); // UID
			tagInfo.setAntiCountId(""); // 防伪ID
			tagInfo.setScheduleNum(""); // 表务号
			tagInfo.setSku(""); // 商品ID
			tagInfo.setProCode(""); // 款号
			tagInfo.setStyleNum(""); // 产品货号
			tagInfo.setProName(""); // 定制内容
			return tagInfo;
		}

		String pswkey_v = "";
		// 是否是厂家ID或批次日期
		String regex1 = "[1-9][0-9]{3}$";// 假设以1-9开头的可以解析
		// Only a four-digit date not starting with 0 is looked up, e.g. "2103" gives batch 2103;
		// anything else uses the fallback key.
		if (strproductDate.matches(regex1)) {

			int pswDate = Integer.parseInt(strproductDate);
			pswkey_v = getPswKeyByDate(list, pswDate);

			// 是否存在密钥
			String regex2 = "[a-zA-Z0-9]{16}$";
			// The same 16-character test as in AnalysisSKU, so a missing or malformed key falls
			// back.
			if (!pswkey_v.matches(regex2)) {
				pswkey_v = "YOUR_PSWKEY_HERE";
			}

		} else {
			pswkey_v = "YOUR_PSWKEY_HERE";
		}

		if ("".equals(pswkey_v)) {
			System.out.println("缺少对应的密钥！");
		}

		String method = "01";
		byte[] WP = EncryptCryptographToProclam(barr, pswkey_v, method);
		StringUtils.bytesToHexString(WP);

		// Decrypted bytes 0..46 hold the ASCII fields that are cut up below.
		byte[] byte_encrypt = new byte[47];
		for (int i = 0; i < 47; i++) {
			byte_encrypt[i] = WP[i];
		}
		String str_encrypt = StringUtils.bytesToHexString(byte_encrypt);
		Log.v("asciidata", str_encrypt);

		// 名称为双字节编码，交换每对字节的顺序
		byte[] byte_name = new byte[40];
		// Bytes 47..86 hold 20 two-byte characters stored low byte first; swapping each pair, e.g.
		// byte_name[0] = WP[48], gives high-byte-first order.
		for (int m = 0; m < 40; m += 2) {
			byte_name[m] = WP[m + 48];
			byte_name[m + 1] = WP[m + 47];
		}
		String str_name = StringUtils.bytesToHexString(byte_name);
		Log.v("unicodedata", str_name);

		try {
			String blockCode = new String(byte_encrypt, "ASCII");
			Log.v("blockCodeblockCodeblockCode", blockCode);

			// Java's "UNICODE" charset is UTF-16, which reads big-endian when there is no
			// byte-order mark, and the swap above produces that order.
			String blockName = new String(byte_name, "UNICODE");
			Log.v("blockNameblockNameblockName", blockName);

			// Fixed widths 10 + 17 + 15 + 5 add up to the 47 ASCII bytes.
			String strscheduleNum = blockCode.substring(0, 10); // 表务号
			String strsku = blockCode.substring(10, 27); // 商品ID
			String strproCode = blockCode.substring(27, 42); // 款号
			String strstyleNum = blockCode.substring(42, 47); // 产品货号

			tagInfo.setUid(StringUtils.bytesToHexString(buid)); // UID
			tagInfo.setProductDate(strproductDate); // 制造日期
			tagInfo.setAntiCountId(antiCountId); // 防伪ID
			tagInfo.setScheduleNum(strscheduleNum); // 表务号
			tagInfo.setSku(strsku); // 商品ID
			tagInfo.setProCode(strproCode); // 款号
			tagInfo.setStyleNum(strstyleNum); // 产品货号
			tagInfo.setProName(blockName); // 定制内容

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tagInfo;
	}

	// 根据生产批次获取对应的密钥
	public static String getPswKeyByDate(List<PswkeyInfo> list, int pswDatet) {
		String strPswKey = "";

		// The first entry whose batch date matches wins; "" comes back when none match, and a null
		// list throws.
		int len = list.size();
		for (int i = 0; i < len; i++) {
			PswkeyInfo pswkeyInfo = list.get(i);
			if (pswDatet == pswkeyInfo.getPkDate()) {
				strPswKey = pswkeyInfo.getSpswKey();
				break;
			}
		}
		return strPswKey;
	}

	// --------------------------加解密算法-------------------------------------

	private static byte[] EncryptCryptographToProclam(byte[] Cryptograph,
			String pswkey, String method) {

		// The loop below reads key bytes 0..15, so the key's byte form must be at least 16 long.
		byte[] bytePswKey = StringUtils.stringToAsciiToBytes(pswkey);

		byte[] temeCry = new byte[96];
		byte[] tess = new byte[96];
		int tem = Cryptograph.length;

		// 输入补零到96字节
		for (int m = 0; m < 96; m++) {
			// Input is zero-padded up to 96 bytes, and bytes past 96 are dropped.
			if (m < tem) {
				tess[m] = Cryptograph[m];
			} else {
				tess[m] = 0;
			}
		}

		// 每16字节与密钥逐字节异或
		for (int i = 0; i < 96; i += 16) {
			for (int j = 0; j < 16; j++) {
				// Every 16-byte block is XORed with the same 16 key bytes, e.g. tess[17] ^ key[1].
				temeCry[i + j] = (byte) (tess[i + j] ^ bytePswKey[j]);
			}

		}

		return temeCry;

	}

	private static char[] GetCRC(char[] pData, int len) {

		char CRC[] = new char[2];
		int i, j; // 循环用计数器

		// Register starts at 0xFFFF, and no final XOR is applied after the loop.
		int current_crc_value = PRESET_VALUE;
		for (i = 0; i < len; i++) {
			// Only the low 8 bits of each char enter the register, so sign-extended chars count as
			// their byte value.
			current_crc_value = current_crc_value ^ (pData[i] & 0xFF);
			for (j = 0; j < 8; j++) {
				// Processes bits least-significant first: when the bit shifted out is 1, the
				// register is XORed with POLYNOMIAL.
				if ((current_crc_value & 0x01) > 0) {
					current_crc_value = (current_crc_value >> 1)
							^ POLYNOMIAL;
				} else {
					current_crc_value = current_crc_value >> 1;
				}
			}
		}
		// Splits the 16-bit result low byte first, e.g. 0x1234 gives {0x34, 0x12}.
		CRC[0] = (char) (current_crc_value & 0xff);
		CRC[1] = (char) ((current_crc_value >> 8) & 0xff);

		return CRC;
	}

	private static char[] GetCRC2(char[] pData, int len) {

		char CRC[] = new char[2];
		int i, j; // 循环用计数器

		int current_crc_value = PRESET_VALUE;
		for (i = 0; i < len; i++) {
			// Same as GetCRC except that the whole char is XORed in, so a char above 0xFF changes
			// the register's upper bits.
			current_crc_value = current_crc_value ^ pData[i];
			for (j = 0; j < 8; j++) {
				if ((current_crc_value & 0x01) > 0) {
					current_crc_value = (current_crc_value >> 1)
							^ POLYNOMIAL;
				} else {
					current_crc_value = current_crc_value >> 1;
				}
			}
		}

		CRC[0] = (char) (current_crc_value & 0xff);
		CRC[1] = (char) ((current_crc_value >> 8) & 0xff);

		return CRC;
	}

	private static int CheckCRC(char[] pData, int len) {

		GetCRC(pData, len);
		if (pData[len + 1] == 0 && pData[len] == 0)
			return 1;
		else
			return 0;
	}
}
