/*
 * Tests 17-character pack codes against fixed marker positions: 'C' at index 6 for shop boxes, and
 * 'C' or 'P' at index 5 for store boxes. The delivery checks also require the code to start with
 * the sending shop or store number, and isDeliveryBoxNo picks the rule by delivery type. Also
 * reads the box-barcode mode switch from preferences and checks whether a string is 0 to 30 ASCII
 * letters or digits.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.constant.BillType;

import java.util.regex.Pattern;

public class BoxNoUtil {

    /*
     *店舗扫描盒子规则：
     *17位code，有大写字母C标识“6”位。
     * 店间配送盒子规则：
     *  17位code，有大写字母C标识“6”位。以自身店号开始。
     */
    private  static final String BOX_SIGN = "C";
    //店仓调拨
    private  static final String STORE_BOX_SIGN = "P";

    public static synchronized boolean isConformBoxRules(String packNo) {
        // The length is checked before substring, so substring(6, 7) cannot throw. It reads the
        // seventh character, and that character must be 'C'.
        if (!TextUtils.isEmpty(packNo) && packNo.length() == 17 && packNo.substring(6, 7).equals(BOX_SIGN)) {
            return true;
        }
        return false;
    }

    public static synchronized boolean isBoxModeShop(Context cxt) {
        // Only the exact stored value "1" turns the mode on; a missing preference falls back to
        // the default and yields false.
        String isBox = PreferenceUtils.getPrefString(cxt, "is_open_boxbarcode_mode", "");
        if (!TextUtils.isEmpty(isBox)) {
            if (isBox.equals("1")) { //1为开启
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean isShopBoxNoOrStoreBoxNo(String packNo) {
        // Accepts any of three markers: 'C' at index 6, or 'C' or 'P' at index 5.
        if (!TextUtils.isEmpty(packNo) && packNo.length() == 17 && (packNo.substring(6, 7).equals(BOX_SIGN) ||
            packNo.substring(5, 6).equals(BOX_SIGN) || packNo.substring(5, 6).equals(STORE_BOX_SIGN) )) {
            return true;
        }
        return false;
    }


    public static synchronized boolean isShopBoxNo(Context cxt, String packNo) {
        // The prefix comes from the stored shopNo preference, not from a parameter.
        String shopNo = PreferenceUtils.getPrefString(cxt, "shopNo", "");
        if (!TextUtils.isEmpty(packNo) && packNo.length() == 17 && packNo.substring(6, 7).equals(BOX_SIGN)
                && packNo.startsWith(shopNo) ) {
            return true;
        }
        return false;
    }



    public static synchronized boolean isShopToShopBoxNo(Context cxt, String packNo,String originShopNo) {
        // originShopNo must be non-null, because String.startsWith throws on null.
        if (!TextUtils.isEmpty(packNo) && packNo.length() == 17 && packNo.substring(6, 7).equals(BOX_SIGN)
                && packNo.startsWith(originShopNo)) {
            return true;
        }
        return false;
    }

    //店仓调拨
    public static synchronized boolean isStoreToShopBoxNo(Context cxt, String packNo,String originStoreNo) {
        if (!TextUtils.isEmpty(packNo) && packNo.length() == 17 && (packNo.substring(5, 6).equals(BOX_SIGN) ||
         packNo.substring(5, 6).equals(STORE_BOX_SIGN))
                && packNo.startsWith(originStoreNo)) {
            return true;
        }
        return false;
    }


    public static synchronized boolean isDeliveryBoxNo(Context cxt, String packNo,String originNo,int deliveryType) {
        // Any delivery type other than these two yields false without looking at packNo.
        if (deliveryType == BillType.SHOP_2_SHOP){
            return  isShopToShopBoxNo(cxt,packNo,originNo);
        }else if (deliveryType == 1318){
            return isStoreToShopBoxNo(cxt,packNo,originNo);
        } else {
            return false;
        }

    }




    //判断是否包含特殊字符
    public static boolean CheckSpecialStr(String str){

        // Matches 0 to 30 ASCII letters or digits, so an empty string passes and 31 characters
        // fail. A null str throws from matcher.
        Pattern patter = Pattern.compile("^[A-Za-z0-9]{0,30}+$",Pattern.CASE_INSENSITIVE);

        boolean result = patter.matcher(str).matches();

        return result;
    }
}
