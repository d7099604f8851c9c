/*
 * Builds document numbers and ids from fixed prefixes, the shop number stored in preferences under
 * "shopNo", the current date or epoch milliseconds, and random characters from RandomUtils. It
 * also answers a few yes/no checks on number formats and stored settings. Every method is static
 * and synchronized on the class, so calls run one at a time. Uniqueness rests on the date or time
 * part plus the random part; nothing here checks a generated value against earlier ones.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibedor.base.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提供各种单据号规则
 */
public class BillNoUtil {

	private static final String TRANSFER_ID_PREFIX = "TM"; // 转店出库ID

	private static final String HANDOVER_ID_PREFIX = "JM"; // 交接流水号ID

	private static final String CHECK_ID_PREFIX = "CM"; // 盘点ID

	private static final String SALE_ORDER_ID_PREFIX = "M"; // 销售订单ID
	
	private static final String RETURN_ID_PREFIX = "TC";   //退货单ID

	private static final String CHANGE_SALE_TYPE_ID_PREFIX = "KT";	// 消耗品单号

	/**
	 * Layout is TM, shop number, yyMMdd and 3 random characters, all upper-cased. For example,
	 * shop A01 gives TMA01, six date digits and 3 characters, 14 characters in all.
	 */
	public synchronized static String generateTransferBillNo(Context context) {
		StringBuffer stringBuffer = new StringBuffer(TRANSFER_ID_PREFIX);
		String shopNo = PreferenceUtils
				.getPrefString(context, "shopNo", "");
		stringBuffer.append(shopNo);
		String dateString = DateUtil.dateToString(new Date(), "yyMMdd");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(3));
		return stringBuffer.toString().toUpperCase();
	}

	/**
	 * Here the random part comes before the time: JM, 2 random characters and yyMMddHHmmss, 16
	 * characters in all.
	 */
	public synchronized static String generateHandoverBillNo(Context context) {
		StringBuffer stringBuffer = new StringBuffer(HANDOVER_ID_PREFIX);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(2));
		String dateString = DateUtil.dateToString(new Date(), "yyMMddHHmmss");
		stringBuffer.append(dateString);
		return stringBuffer.toString().toUpperCase();
	}

	public synchronized static String generateChackDetailId(Context context) {
        
		StringBuffer stringBuffer = new StringBuffer(CHECK_ID_PREFIX);
		stringBuffer.append(PreferenceUtils.getPrefString(context, "shopNo", ""));
		// Not upper-cased; the tail is the epoch millisecond count, currently 13 digits, so CM
		// plus shop A01 gives an 18-character id.
		stringBuffer.append(System.currentTimeMillis());
		return stringBuffer.toString();
	}
	
	public synchronized static String getChackDetailId(Context context) {
        
		StringBuffer stringBuffer = new StringBuffer();
		// No prefix, shop or date; the whole result, including the value from getCreateUUID, is
		// upper-cased.
		stringBuffer.append(RandomUtils.getRandomNumbersAndCapitalLetters(6));
        stringBuffer.append(RandomUtils.getCreateUUID());
        
		return stringBuffer.toString().toUpperCase();
	}
	
	
	public synchronized static String generateTransferId(Context context) {
		StringBuffer stringBuffer = new StringBuffer(TRANSFER_ID_PREFIX);
		// No shop number or date text; the value depends only on the current milliseconds and
		// getRandomNumbers(2).
		stringBuffer.append(System.currentTimeMillis()+RandomUtils.getRandomNumbers(2));
		return stringBuffer.toString();
	}

	public synchronized static String generateTransferBillNoId(Context context, String id) {
		// The caller's id becomes the prefix, and a null id makes the StringBuffer constructor
		// throw NullPointerException before anything is appended.
		StringBuffer stringBuffer = new StringBuffer(id);
		stringBuffer.append(System.currentTimeMillis()+RandomUtils.getRandomNumbers(2));
		return stringBuffer.toString();
	}

    /**判断箱号或单号第6、7位是否为NP或NS,是则返回false
     * @param boxNOrBillNo
     */
	public synchronized static boolean queryByBoxNoorBillBo(String boxNOrBillNo) {
		boolean isFitBoxOrBillNO=true;
		try {
			// Positions 6 and 7 are indexes 5 and 6: "12345NP9" returns false and "12345AB9"
			// returns true. Null or input shorter than 7 characters throws inside the try, is
			// printed, and yields true.
			if (boxNOrBillNo.substring(5, 7).equals("NP")
					|| boxNOrBillNo.substring(5, 7).equals("NS")) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFitBoxOrBillNO;
	}

	public synchronized static boolean queryByBillNo(Context context,String billNo) {
		boolean isQueryFromNusfoo=false;
		try {
			if (!TextUtils.isEmpty(billNo)) {
				String attr = PreferenceUtils.getPrefString(context, "shopNo", "");
				// True when the number starts with TM plus the shop number, or with the shop
				// number alone. Null or empty input skips this block and returns false.
				if (billNo.startsWith(TRANSFER_ID_PREFIX+attr) || billNo.startsWith(attr)) {
					isQueryFromNusfoo=true;
				} else {
					isQueryFromNusfoo = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isQueryFromNusfoo;
	}
	
	public synchronized static String generateSaleOrderId(Context context) {
		StringBuffer stringBuffer = new StringBuffer(SALE_ORDER_ID_PREFIX);
		stringBuffer.append(PreferenceUtils
				.getPrefString(context, "shopNo", ""));
		long ts = System.currentTimeMillis();
		// Same M, shop and yyMMdd shape as the other numbers, but with 4 random characters and no
		// upper-casing.
		SimpleDateFormat formart = new SimpleDateFormat("yyMMdd");
		String date = formart.format(new Date(ts));
		stringBuffer.append(date);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(4));
		return stringBuffer.toString();
	}

	public synchronized static boolean queryMustBoxBarcode(Context context) {
		// True only when the stored is_must_boxbarcode value is exactly "1" and BoxNoUtil reports
		// the shop is not in box mode; a missing value defaults to "0".
		boolean isMustBoxBarcode = (PreferenceUtils
										.getPrefString(context.getApplicationContext(), "is_must_boxbarcode",
												"0").equals("1")&&!BoxNoUtil.isBoxModeShop(context));
		return isMustBoxBarcode;
	}

	/**
     * 生成退货单号
	 * @param context
	 * @return
	 */
	public synchronized static String generateReturnBillNo(Context context) {
		StringBuffer stringBuffer = new StringBuffer(RETURN_ID_PREFIX);
		String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
		stringBuffer.append(shopNo);
		String dateString = DateUtil.dateToString(new Date(), "yyMMdd");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(3));
		return stringBuffer.toString().toUpperCase();
	}

    /**
     * Unlike generateReturnBillNo, this carries no shop or date and is not upper-cased.
     */
    public synchronized static String generateReturnId(Context context) {
        StringBuffer stringBuffer = new StringBuffer(RETURN_ID_PREFIX);
        stringBuffer.append(System.currentTimeMillis()+RandomUtils.getRandomNumbers(2));
        return stringBuffer.toString();
    }

    /**
     * The lower-case "dtl" stays as written because nothing upper-cases this id, which keeps
     * detail ids apart from TC ids made by generateReturnId.
     */
    public synchronized static String generateReturnDtlId(Context context) {
        StringBuffer stringBuffer = new StringBuffer(RETURN_ID_PREFIX);
        stringBuffer.append("dtl");
        stringBuffer.append(System.currentTimeMillis()+RandomUtils.getRandomNumbers(2));
        return stringBuffer.toString();
    }

	/**
	 * asn单号生成规则（店号+'YS'+日期(yyMMdd)+4位随机）
	 * @param context
	 * @return
	 */
	public synchronized static String generateAsnBillNo(Context context){
		// The shop number comes first here, then YS, so shop A01 gives A01YS, six date digits and
		// 4 random characters, 15 characters in all.
		StringBuffer stringBuffer = new StringBuffer();

		String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
		stringBuffer.append(shopNo);
		stringBuffer.append("YS");
		String dateString = DateUtil.dateToString(new Date(), "yyMMdd");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(4));
		return stringBuffer.toString().toUpperCase();
	}

	/**
	 * 新增出库 单号生成规则（店号+'FY'+日期(yyMMdd)+3位随机）
	 * @param context
	 * @return
	 */
	public synchronized static String generateOutTreasuryBillNo(Context context){
		// Shop A01 gives A01FY, six date digits and 3 random characters, 14 characters in all.
		StringBuffer stringBuffer = new StringBuffer();
		String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
		stringBuffer.append(shopNo);
		stringBuffer.append("FY");//FY
		String dateString = DateUtil.dateToString(new Date(), "yyMMdd");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(3));
		return stringBuffer.toString().toUpperCase();
	}

	/**
	 * 生成消耗品单号  KT+店号+年月+4位随机
	 * @param context
	 * @return
	 */
	public synchronized static String generateCSTBillNo(Context context) {
		StringBuffer stringBuffer = new StringBuffer(CHANGE_SALE_TYPE_ID_PREFIX);
		String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
		stringBuffer.append(shopNo);
		// Only the year and month are used, so within one month uniqueness rests on the 4 random
		// characters alone.
		String dateString = DateUtil.dateToString(new Date(), "yyMM");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbersAndLetters(4));
		return stringBuffer.toString().toUpperCase();
	}
}
