/*
 * Builds checksummed command frames for an RFID reader, checks reader replies, decodes tag
 * payloads, and stores a few inventory settings in shared preferences. Most command builders fill
 * a char array with length, address, command and parameter bytes. They then append two CRC bytes
 * from GetCRC and convert the array with StringUtils.charToByte. IsRetComplete runs the same CRC
 * over a reply to check its last two bytes. AnalysisTaginfo and both AnalysisSKU overloads pick a
 * key by production date through getPswKeyByDate, XOR-decrypt with EncryptCryptographToProclam,
 * and then cut out fixed-width text fields. The settings methods need getInstance to have run
 * once, because it sets the static preferences they share.
 */
package com.zenbeno.rfid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenbeno.rfid.javabean.InventoryInfo;
import com.zenbeno.rfid.javabean.PswkeyInfo;
import com.zenbeno.rfid.javabean.TagInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TagReadUtils
{

	/**
	 * Application context kept for the life of the process, so any activity context passed to
	 * getInstance is not held.
	 */
	private static Context mContext;
	/**
	 * Polynomial XORed into the register after each right shift in GetCRC and GetCRC2.
	 */
	private static int POLYNOMIAL = 0x8408;
	/**
	 * Starting register value, so each checksum begins with all 16 bits set.
	 */
	private static int PRESET_VALUE = 0xFFFF;
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static TagReadUtils tagReadUtils = null;
	/**
	 * Private preferences file named inventoryNum, which holds the inventoryNum, group and
	 * storageSpace keys.
	 */
	private static SharedPreferences preferences;

    private TagReadUtils(Context context){
       mContext=context.getApplicationContext();
       preferences = context.getSharedPreferences(
       		"inventoryNum", Context.MODE_PRIVATE);
    }
    
    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static TagReadUtils getInstance(Context context) {
        if (tagReadUtils == null) {
        	tagReadUtils = new TagReadUtils(context);
        }
        return tagReadUtils;
    }
    
    /**设置盘库编号
     * @param inventoryNum
     * @return
     */
    public boolean SetInventoryNum(String inventoryNum){
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("inventoryNum", inventoryNum);
    	// commit writes synchronously and returns false if the write failed, so the caller learns
    	// whether the value was saved.
    	return editor.commit();
    }
    /**获取盘库编号
     * @return
     */
    public String GetInventoryNum(){
    	// Returns an empty string when no number has been saved.
    	return preferences.getString("inventoryNum", "");
    }
    /**设置读取分组
     * @param groupNum
     * @return
     */
    public boolean SetGroupNum(int groupNum){
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putInt("group", groupNum);
    	return editor.commit();
    }
    
    /**获取读取分组
     * @return
     */
    public int GetGroupNum(){
    	// Defaults to group 1 when none has been saved.
    	return preferences.getInt("group",1);
    }
    /**设置标签盘库讯号阀值
     * @param storageSpace
     * @return
     */
    public boolean SetStorageSpace(String storageSpace){
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("storageSpace", storageSpace);
    	return editor.commit();
    }
    /**获取标签盘库讯号阀值
     * @return
     */
    public String GetStorageSpace(){
    	// Defaults to the string "1"; the value is stored as text, not as a number.
    	return preferences.getString("storageSpace", "1");
    }
    /**
     * 编号，uid是否存在
     * @param newInfo
     * @param list_inventory
     * @return
     */
    public static boolean InventoryExist(InventoryInfo newInfo, List<InventoryInfo> list_inventory){
    	boolean flag = false;
    	// A null info, a null list or an empty list all give false. Inside the loop, newInfo's
    	// number and uid must be non-null because equals is called on them.
    	if(newInfo != null && list_inventory != null&&list_inventory.size()!=0){
    		int len = list_inventory.size();
    		for (int i = 0; i < len; i++) {
    			InventoryInfo oldInfo = list_inventory.get(i);
    			// Both the inventory number and the uid must match, so the same uid under another
    			// inventory number does not count.
    			if(newInfo.getInventoryNum().equals(oldInfo.getInventoryNum())
    					&&newInfo.getUid().equals(oldInfo.getUid())){
    				flag = true;
    				break;
    			}
			}
    	}
    	return flag;
    }
    
	/**
	 * 检查返回是否完整（校验末尾两字节CRC）
	 * @param byte_ret
	 * @return
	 */
	public static boolean IsRetComplete(byte[] byte_ret){
		boolean flag = false;
		// The reply must hold at least two bytes. The last two are the received CRC, and every
		// byte before them is the payload that gets checked.
		byte[] byteArray = new byte[byte_ret.length-2];
		for(int i = 0; i<byte_ret.length-2;i++){
			byteArray[i] = byte_ret[i];
		}
		char[] CRC = GetCRC(StringUtils.byteToChar2(byteArray),byte_ret.length-2);
		byte[] byte_crc = StringUtils.charToByte(CRC);
	    // GetCRC returns the low byte first. For a 6-byte reply, the CRC of bytes 0..3 has its low
	    // byte compared with byte 4 and its high byte with byte 5.
	    if(byte_ret[byte_ret.length-2]==byte_crc[0]&&byte_ret[byte_ret.length-1]==byte_crc[1]){
	    	flag = true;
	    }
		return flag;
	} 

	/**
	 * 打开开关
	 */
	public static byte[] openHFDevCmd()
	{
		// The checksum bytes here are written as literals, not computed, so any change to the
		// first four bytes means recomputing the last two with GetCRC.
		byte []openDevCmd = {0x05,(byte) 0xff,0x02,(byte) 0xf0,(byte) 0xba,0x6f};
		return openDevCmd;
	}
	
	/**
	 * 关闭开关
	 */
	public static byte[] closeHFDevCmd()
	{
		// The first byte holds the frame length minus one (a 6-byte frame gives 0x05), and only
		// the first four entries go into GetCRC.
		char openDevCmd[] = new char[6];
		int openDevCmd_Len = 4;
		openDevCmd[0] = 0x05;
		openDevCmd[1] = 0xff;
		openDevCmd[2] = 0x01;
		openDevCmd[3] = 0xf0;
		char[] crc=GetCRC(openDevCmd,openDevCmd_Len);
		openDevCmd[4] = crc[0];
		openDevCmd[5] = crc[1];
		byte[] b=StringUtils.charToByte(openDevCmd);
		return b;
	}

	/**
	 * 打开蜂鸣器
	 *
	 * @return
	 */
	public static byte[] OpenBeeperCmd()
	{
		char OpenBeeperCmd[] = new char[7];
		OpenBeeperCmd[0] = 0x06;// 长度
		OpenBeeperCmd[1] = 0xff;// 地址
		OpenBeeperCmd[2] = 0x40;// 打开蜂鸣器
		OpenBeeperCmd[3] = 0xf0;// cmd
		OpenBeeperCmd[4] = 0x01;// 打开：0x1 关闭：0x0
		// The CRC covers entries 0..4, so the on/off flag is part of the checksum.
		char[] crc = GetCRC(OpenBeeperCmd, 5);
		OpenBeeperCmd[5] = crc[0];
		OpenBeeperCmd[6] = crc[1];
		return StringUtils.charToByte(OpenBeeperCmd);
	}

	/**
	 * 关闭蜂鸣器
	 *
	 * @return
	 */
	public static byte[] CloseBeeperCmd()
	{
		char CloseBeeperCmd[] = new char[7];
		CloseBeeperCmd[0] = 0x06;
		CloseBeeperCmd[1] = 0xff;
		CloseBeeperCmd[2] = 0x40;
		CloseBeeperCmd[3] = 0xf0;
		CloseBeeperCmd[4] = 0x00;
		// Same as OpenBeeperCmd except the flag entry is 0, which changes both CRC bytes.
		char[] crc = GetCRC(CloseBeeperCmd, 5);
		CloseBeeperCmd[5] = crc[0];
		CloseBeeperCmd[6] = crc[1];
		return StringUtils.charToByte(CloseBeeperCmd);
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// A null or empty array returns null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Pads single-digit values so each byte gives exactly two lowercase hex characters;
			// {0x0A, (byte)0xFF} gives "0aff".
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	
	/**
	 * 身份识别读取卡片uid命令，这里读取卡读取的类型为0
	 */
	public static byte[] getReadUidCmd()
	{
		// Fixed frame with a precomputed CRC; it differs from getReadNewUidCmd only in the
		// read-type byte, 0 instead of 6.
		byte[] tmp = {0x05, (byte) 0xff,(byte) 0x01,(byte) 0x00,(byte) 0x5d,(byte) 0xb2};

		return tmp;
	}
	
	/**
	 * 读取卡片uid命令 
	 */
	public static byte[] getReadNewUidCmd()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;
		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x01; // 读卡
	    tmpData1[3] = 0x06; // 读取类型
		char[] crc = GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	/**
	 * 读取卡片uid命令 
	 */
	public static byte[] getReadContinueUidCmd()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;
		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x01; // 读卡
	    tmpData1[3] = 0x02; // 读取类型
		// Differs from getReadNewUidCmd only in entry 3, which also changes the CRC.
		char[] crc = GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	public static byte[] getReadStart()
	{
		// Pairs with getReadStop, which differs only in entry 4 and therefore in its CRC.
		char tmpData1[] = new char[7];
		int tmpData1_Len = 5;
		tmpData1[0] = 0x06;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x81; // 读卡 0x81为多标签读取指令
		tmpData1[3] = 0xF0;
		tmpData1[4] = 0x00; // 开启
		char[] crc = GetCRC(tmpData1,tmpData1_Len);
		tmpData1[5] = crc[0];
		tmpData1[6] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	public static byte[] getReadStop()
	{
		char tmpData1[] = new char[7];
		int tmpData1_Len = 5;
		tmpData1[0] = 0x06;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x81; // 读卡 0x81为多标签读取指令
		tmpData1[3] = 0xF0;
		tmpData1[4] = 0x01; // 停止
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[5] = crc[0];
		tmpData1[6] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}

	/**
	 * 读取单块数据
	 *
	 * @param cuid
	 * @param block
	 * @return
	 */
	public static byte[] getReadSingleBlockCmd(char[] cuid, int block)
	{
		// Fifteen-byte frame: header at 0..3, eight uid chars at 4..11, the block number at 12,
		// and the CRC of the first 13 entries at 13 and 14. cuid must hold at least 8 entries or
		// the copy throws ArrayIndexOutOfBoundsException.
		char tmpData1[] = new char[15];
		int tmpData1_Len = 13;
		tmpData1[0] = 0x0e;
		tmpData1[1] = 0;
		tmpData1[2] = 0x20;
		tmpData1[3] = 0;
		int m = 4;
		for (m = 4; m < 12; m++)
			tmpData1[m] = cuid[m - 4];

		tmpData1[12] = (char) (0 + block);
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[13] = crc[0];
		tmpData1[14] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	/**读取多块数据
	 * @param cuid
	 * @param startBlock
	 * @param num
	 * @return
	 */
	public static byte[] getReadMultipleBlockCmd(char[] cuid,int startBlock,int num)
	{
		// Same layout as getReadSingleBlockCmd plus one entry: the start block at 12 and the block
		// count at 13. The length byte is therefore 0x0f and the CRC covers 14 entries.
		char tmpData1[] = new char[16];
		int tmpData1_Len = 14;
		tmpData1[0] = 0x0f;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x23;
		tmpData1[3] = 0;
		int m = 4;
		for (m = 4; m < 12; m++){
			tmpData1[m] = cuid[m - 4];
		}
		tmpData1[12] = (char) startBlock;
		tmpData1[13] = (char) num;
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[14] = crc[0];
		tmpData1[15] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	/**
	 * 读取信息
	 *
	 * @return
	 */
	public static byte[] getReaderInfo()
	{
		// Short query frame; it differs from getSerialNumber, getCacheData, getClearCache and
		// getCacheTagNum only in entry 2 and the resulting CRC.
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;

		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x00;

		tmpData1[3] = 0xf0;
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}

	public static byte[] getSerialNumber()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;

		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x4C;

		tmpData1[3] = 0xf0;
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}

	/**
	 * 取得缓存中的数据
	 *
	 * @return
	 */
	public static byte[] getCacheData()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;

		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x72;
		tmpData1[3] = 0xf0;
		char[] crc=GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}

	/**
	 * 清除缓存
	 *
	 * @return
	 */
	public static byte[] getClearCache()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;

		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x73; // 清除缓存

		tmpData1[3] = 0xf0;
		char[] crc = GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}

	/**
	 * 取得缓存标签数量
	 *
	 * @return
	 */
	public static byte[] getCacheTagNum()
	{
		char tmpData1[] = new char[6];
		int tmpData1_Len = 4;

		tmpData1[0] = 0x05;
		tmpData1[1] = 0xff;
		tmpData1[2] = 0x74; // 缓存标签数量

		tmpData1[3] = 0xf0;
		char[] crc = GetCRC(tmpData1,tmpData1_Len);
		tmpData1[4] = crc[0];
		tmpData1[5] = crc[1];
		return StringUtils.charToByte(tmpData1);
	}
	
	/**
	 * 通过ret返回值获得多张标签的uid
	 * @return String
	 */
	public static String GetTaginfoFromRet(String strRet){
		StringBuffer strBuff_taginfo = new StringBuffer();
		int len = strRet.length();
		// Reads the reply hex as 10-character records after an 8-character header and takes the
		// first 8 characters of each record. The loop reads len/10-1 records, so a 30-character
		// string gives substrings 8..16 and 18..26 joined with no separator.
		for (int i = 0; i < (len/10-1); i++) {
			strBuff_taginfo.append(strRet.substring(8+i*10, 16+i*10));
		}
		return strBuff_taginfo.toString().trim();
	}
	/**
	 * 根据密钥解析出制令的SKU，需要传入密钥
	 *
	 * @return
	 */
	public static String AnalysisSKU(String strPSWKey,byte[] byte_sku){
		String str_sku = "";
		String method = "01";
		// Decrypts with the given key and takes characters 10..27, the same 17-character SKU slice
		// that AnalysisTaginfo reads. The key must yield at least 16 bytes, because the decryption
		// reads 16 key bytes.
		byte[] WP = EncryptCryptographToProclam(byte_sku,strPSWKey,method) ; 
		try {
			str_sku = new String(WP,"ASCII");
			str_sku = str_sku.substring(10, 27);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str_sku;
	}
	/**
	 * 	根据标签的生产日期,解析出制令的SKU，需要传入生产日期和密钥信息列表
	 * @param pswDate（日期不能为空）
	 * @param byte_sku
	 * @param list
	 * @return
	 */
	public static String AnalysisSKU(int pswDate,byte[] byte_sku,List<PswkeyInfo> list){
		String str_sku = "";
		String strPSWKey = "";
		// A date of 0 skips the lookup and uses the default key. A date with no match gets an
		// empty key from getPswKeyByDate, which fails the 16-character alphanumeric check and also
		// falls back to the default.
		if(pswDate==0){
			strPSWKey ="YOUR_DEFAULT_KEY";
		}else{
			strPSWKey = getPswKeyByDate(list, pswDate);
			String regex2 = "[a-zA-Z0-9]{16}$";
			if (!strPSWKey.matches(regex2)) {
				strPSWKey ="YOUR_DEFAULT_KEY";
			} 
		}
		String method = "01";
		byte[] WP = EncryptCryptographToProclam(byte_sku,strPSWKey,method) ; 
		try {
			str_sku = new String(WP,"ASCII");
			str_sku = str_sku.substring(10, 27);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str_sku;
	}
	
	public TagInfo AnalysisTaginfo(byte[] buid, byte[] bTagInfo,List<PswkeyInfo> list) 
	{
		TagInfo tagInfo = new TagInfo();
		// bTagInfo must hold at least 112 bytes: 4 date characters, 16 anti-count characters, then
		// the encrypted body starting at offset 20.
		char[] encrypt_info = new char[112];// 加密信息
		for (int z = 0; z < 112; z++) {
			encrypt_info[z] = (char) bTagInfo[z];
		}
		char[] c_date = new char[4];
		for (int y = 0; y < 4; y++) {
			c_date[y] = encrypt_info[y];
		}
		String strproductDate =String.valueOf(c_date).substring(0, 4);
		
		char[] c_antiCountId = new char[16];
		for (int y = 0; y < 16; y++) {
			c_antiCountId[y] = encrypt_info[y + 4];
		}
		String antiCountId =String.valueOf(c_antiCountId).substring(0, 16);
		// 位移到前部，得到真正的加密数据
		for (int z = 0; z < 92; z++) {
			// After the shift, entries 92..111 still hold their original bytes, which are the same
			// bytes now at 72..91; the buffer keeps all 112 entries.
			encrypt_info[z] =encrypt_info[z + 20];
		}
		
		byte[] barr = StringUtils.charToByte(encrypt_info);
		String strencrypt=StringUtils.bytesToHexString(barr);
		
		String aaa = "0000000000000000";
		String bbb = aaa + aaa;
		String ccc = bbb + bbb + bbb + bbb + bbb + bbb + bbb;
		
		// ccc is 224 zero characters, the hex length of the 112-entry buffer. Only a buffer of all
		// zeros marks the tag as empty and skips decryption.
		if (!ccc.equals(strencrypt)) {

			String strPSWKey = "";  //密钥
			String regex1 = "[1-9][0-9]{3}$";
			
			// The date must be exactly four digits with a nonzero first digit, such as 1234.
			// Anything else uses the default key without looking at the list.
			if (!strproductDate.matches(regex1)) {
				strPSWKey = "YOUR_DEFAULT_KEY"; // 默认密钥
			} else {
				//根据日期取秘密key	
				int pswDate = Integer.parseInt(strproductDate);
				strPSWKey = getPswKeyByDate(list, pswDate);
				String regex2 = "[a-zA-Z0-9]{16}$";
				if (!strPSWKey.matches(regex2)) {
					strPSWKey ="YOUR_DEFAULT_KEY";
				} 
			}
			
			if ("".equals(strPSWKey)) {
				System.out.println("缺少对应的密钥！");
			}
			// 传入信息包byte[]
			String method = "01";
			// Only the first 96 bytes of barr are decrypted; EncryptCryptographToProclam drops the
			// rest.
			byte[] WP = EncryptCryptographToProclam(barr,strPSWKey,method) ;
			StringUtils.bytesToHexString(WP);
			// 解密后得到的byte[]
			byte[] asciidata = new byte[47];
			// The first 47 decrypted bytes are the ASCII text that is split into schedule number
			// (10 characters), SKU (17), product code (15) and style number (5).
			for (int i = 0; i < 47; i++) {
				asciidata[i] = WP[i];
			}
			Log.v("asciidata", StringUtils.bytesToHexString(asciidata));

			// 名称为双字节编码，逐对交换字节顺序
			byte[] unicodedata = new byte[40];
			// Takes the 40 bytes at offsets 47..86 and swaps each pair, so the byte at the odd
			// offset comes first; WP[47] and WP[48] become unicodedata[1] and unicodedata[0].
			for (int m = 0; m < 40; m = m + 2) {
				unicodedata[m] = WP[m + 47 + 1];
				unicodedata[m + 1] = WP[m + 47];
			}
			Log.v("unicodedata", StringUtils.bytesToHexString(unicodedata));
			// 数组转换成字符串获得解密信息
			String blockCode;
			try
			{
				blockCode = new String(asciidata,"ASCII");
				Log.v("blockCodeblockCodeblockCode", blockCode);
				// The platform resolves the charset name UNICODE, and the decoded text becomes the
				// product name.
				String blockName = new String(unicodedata ,"UNICODE");
				Log.v("blockNameblockNameblockName", blockName);
				String strscheduleNum = blockCode.substring(0, 10);// 制令号码
				String strsku = blockCode.substring(10, 27);// SKU
				String strproCode = blockCode.substring(27, 42);// 物品号码
				String strstyleNum = blockCode.substring(42, 47);// 款号
				tagInfo.setUid(StringUtils.bytesToHexString(buid));
				tagInfo.setProductDate(strproductDate);
				tagInfo.setAntiCountId(antiCountId);
				tagInfo.setScheduleNum(strscheduleNum);
				tagInfo.setSku(strsku);
				tagInfo.setProCode(strproCode);
				tagInfo.setStyleNum(strstyleNum);
				tagInfo.setProName(blockName);
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}else{
			System.out.println("这个是空标签："+strencrypt);
			// The empty-tag branch sets the uid and blanks the text fields but leaves productDate
			// unset.
			tagInfo.setUid(StringUtils.bytesToHexString(buid));
			tagInfo.setAntiCountId("");// 防伪码
			tagInfo.setScheduleNum("");// 制令号码
			tagInfo.setSku("");// SKU
			tagInfo.setProCode("");// 物品号码
			tagInfo.setStyleNum("");// 款号
			tagInfo.setProName("");
		}
		
		return tagInfo;
	}
	
	/**
	 * 根据时间找密钥
	 * @param list
	 * @param pswDatet
	 * @return String
	 */
	public static String getPswKeyByDate(List<PswkeyInfo> list ,int pswDatet){
		// Returns the key of the first entry whose date equals pswDatet, or an empty string when
		// none matches; list must be non-null.
		String strPswKey = "";
		int len = list.size();
		for (int i = 0; i < len; i++) {
		    PswkeyInfo info = list.get(i);
			if(pswDatet==info.getPkDate()){
				strPswKey = info.getSpswKey();
				break;
			}
		}
		return strPswKey;
	}
	/**
	 * 密文与密钥异或运算得到明文
	 *@param Cryptograph
	 * 加密后密文
	 * @return byte
	 */
	private static byte[] EncryptCryptographToProclam(byte[] Cryptograph,String pswkey,String method)
	{
		byte[] bytePswKey;
		bytePswKey = StringUtils.stringToAsciiToBytes(pswkey);
		// The output is always 96 bytes: shorter input is padded with zeros and longer input is
		// cut off.
		byte[] temeCry = new byte[96];
		byte[] tess = new byte[96];
		int tem = Cryptograph.length;

		for (int m = 0; m < 96; m++)
		{

			if (m < tem)

				tess[m] = Cryptograph[m];
			else
				tess[m] = 0;
		}

		for (int i = 0; i < 96; i = i + 16)
		{
			for (int j = 0; j < 16; j++)
			{
				// Each 16-byte block is XORed with key bytes 0..15 at matching positions, so the
				// key must supply at least 16 bytes. Applying the same key twice gives back the
				// input.
				temeCry[i + j] = (byte) (tess[i + j] ^ bytePswKey[j]);
			}

		}
		return temeCry;
	}

	private static char[] GetCRC(char[] pData, int len) {
		char[] CRC = new char[2];
		int i, j;
		int current_crc_value = PRESET_VALUE;

		for (i = 0; i < len; i++) {
			// Only the low 8 bits of each char enter the register. For each of its bits the
			// register shifts right, and POLYNOMIAL is XORed in when the bit shifted out was 1.
			current_crc_value = current_crc_value ^ (pData[i] & 0xFF);
			for (j = 0; j < 8; j++) {
				if ((current_crc_value & 0x01) > 0)
					current_crc_value = (current_crc_value >> 1)
							^ POLYNOMIAL;
				else
					current_crc_value = current_crc_value >> 1;
			}
		}
		// The 16-bit result is returned low byte first, the order IsRetComplete expects in a
		// reply's last two bytes.
		CRC[0] = (char) (current_crc_value & 0xFF);
		CRC[1] = (char) ((current_crc_value >> 8) & 0xFF);
		return CRC;
	}
	
	private static  char[] GetCRC2(char[] pData, int len)
	{
		char[] CRC = new char[2];
		int i, j;
		int current_crc_value = PRESET_VALUE;
		for (i = 0; i < len; i++) {
			// Unlike GetCRC, chars are XORed in without masking, so a char above 0xFF gives a
			// different result; for values up to 0xFF the two agree.
			current_crc_value = current_crc_value ^ (pData[i]);
			for (j = 0; j < 8; j++) {
				if ((current_crc_value & 0x01) > 0){
					current_crc_value = (current_crc_value >> 1)
							^ POLYNOMIAL;
				}else
					
					current_crc_value = current_crc_value >> 1;
			}
		}
		CRC[0] = (char) (current_crc_value & 0xFF);
		CRC[1] = (char) ((current_crc_value >> 8) & 0xFF);

		return CRC;
	}

	private static int CheckCRC(char[] pData, int len) {
		GetCRC(pData, len);
		// Returns 1 only when entries len and len+1 are both zero, so pData needs at least len+2
		// entries.
		if ((pData[len + 1] == 0) && (pData[len] == 0))
			return 1;
		else
			return 0;

	}

}
