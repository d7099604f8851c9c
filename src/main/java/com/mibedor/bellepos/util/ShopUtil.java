/*
 * Reads the shop's RFID settings from stored preferences, looks up a transfer bill's unloading
 * location in the local database, and maps brand codes to brand numbers through fixed tables. The
 * two RFID checks read separate preference keys, and isRfidEdit needs both to pass.
 * getshopLocation returns a map from bill number to TmsLocation with one entry, or an empty map
 * when the lookup fails. The brand lookups compare strings exactly and return an empty string when
 * nothing matches.
 */
package com.mibedor.bellepos.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.maindata.ShopLocation;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;

import java.util.HashMap;

/**
 * 提供获取门店的一类信息
 */
public class ShopUtil {

    /**
     * RFID_SUPER_HIGH_FREQUENCY and RFID_HIGH_FREQUENCY are the only is_open_rfid values that
     * count as enabled; any other value, including the default 0, means off.
     */
    public static final int RFID_SUPER_HIGH_FREQUENCY = 1;
    public static final int RFID_HIGH_FREQUENCY = 2;
    /***判断门店是否允许开RFID功能***/
    public static boolean IsOpenRfid(Context context) {
        // A missing key reads as 0, so a shop that never saved this setting counts as having RFID
        // off.
        int isOpenRfid = PreferenceUtils.getPrefInt(context, "is_open_rfid", 0);
        if (isOpenRfid == RFID_SUPER_HIGH_FREQUENCY || isOpenRfid == RFID_HIGH_FREQUENCY) {
            return true;
        }
        return false;
    }

    public static boolean IsOpenRfidRecord(Context context){
        // Only the exact value 1 counts; a missing key reads as 0 and gives false.
        int canUseRfid = PreferenceUtils.getPrefInt(context, "can_use_rfid", 0);
        if(canUseRfid==1){
            return true;
        }
        return false;
    }

    /**
     * 获取Map<调拨单号，TmsLocation>
     */
    public static HashMap<String,TmsLocation> getshopLocation(Context mContext,TransferBean transferBean){
        // The queries below take the first ShopLocation row whose status is 1.
        Dao<ShopLocation, Integer>  shopLocationDao=DbManager.getInstance(mContext).getDao(ShopLocation.class);
        ShopLocation shopLocation = null;
        HashMap<String,TmsLocation> map=new HashMap<String, TmsLocation>();
        try {
            // bill types 1317 and 1320 are located by shop, all others by store
            if(transferBean.getBillType()==BillType.SHOP_2_SHOP || transferBean.getBillType()==BillType.SHOP_2_SHOP_AREA){
                // If several active rows share a shopNo, queryForFirst returns whichever comes
                // first in the database's order.
                shopLocation=shopLocationDao.queryBuilder().where().eq("shopNo", transferBean.getShopNo()).and().eq("status", 1).queryForFirst();
            }else{
                shopLocation=shopLocationDao.queryBuilder().where().eq("shopNo", transferBean.getStoreNo()).and().eq("status", 1).queryForFirst();
            }

            // When no active row matched, shopLocation is null here and the next call throws. The
            // catch below logs it, and the method returns the still-empty map, so callers must
            // allow for the bill number key being absent.
            TmsLocation tmsLocation=new TmsLocation();
            tmsLocation.setLocateAreaName(shopLocation.getLocateAreaName());
            tmsLocation.setUnloadPointName(shopLocation.getUnloadPointName());

            // The map is keyed by the bill number and never holds more than this one entry.
            map.put(transferBean.getBillNo(), tmsLocation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;

    }

    /**
     * 获取品牌编号
     */
    public static String getBrandNo(String brand) {
        // Any brand other than "S" returns the empty string; brand must not be null, because
        // equals is called on it.
        String brandNo = "";
        if(brand.equals("S")){// 促销品
            brandNo="ST01";
        }
        return brandNo;
    }


    /**
     * 根据返回的brand获得rfid电子标签的品牌
     */
    public static String getRfidBrandNo(String brand) {
        String brandNo = "";
        // The match is exact and case-sensitive: "000A" maps, but "000a" returns "". Codes missing
        // from the chain, such as "000F", fall through to "". A null brand throws.
        if (brand.equals("0001")) {
            brandNo = "BA06";
        } else if (brand.equals("0002")) {
            brandNo = "BA02";
        } else if (brand.equals("0003")) {
            brandNo = "BA01";
        } else if (brand.equals("0004")) {
            brandNo = "BA13";
        } else if (brand.equals("0005")) {
            brandNo = "RE01";
        } else if (brand.equals("0006")) {
            brandNo = "FF01";
        } else if (brand.equals("0007")) {
            brandNo = "FX01";
        } else if (brand.equals("0008")) {
            brandNo = "CP01";
        } else if (brand.equals("0009")) {
            brandNo = "IN01";
        } else if (brand.equals("000A")) {
            brandNo = "HO01";
        } else if (brand.equals("000B")) {
            brandNo  = "BA16";
        } else if (brand.equals("000C")) {
            brandNo  = "BA03";
        } else if (brand.equals("000D")) {
            brandNo  = "BA04";
        } else if (brand.equals("000E")) {
            brandNo  = "BA05";
        }

        else if(brand.equals("0010")){
            brandNo="BA07";
        }

        else if(brand.equals("0011")){
            brandNo="BA08";
        }
        else if(brand.equals("0012")){
            brandNo="BA09";
        }
        else if(brand.equals("0013")){
            brandNo="BA10";
        }
        else if(brand.equals("0014")){
            brandNo="BA11";
        }
        else if(brand.equals("0015")){
            brandNo="BA12";
        }
        else if(brand.equals("0016")){
            brandNo="BA14";
        }
        else if(brand.equals("0017")){
            brandNo="BA15";
        }else if(brand.equals("0018")){
            brandNo="FF03";
        }else if(brand.equals("0019")){
            brandNo="FF02";
        }else if(brand.equals("001A")){
            brandNo="CH01";
        }
        return brandNo;
    }

    public static boolean isRfidEdit(Context context) {
        // True only when is_open_rfid is 1 or 2 and can_use_rfid is 1; for example, the values 2
        // and 0 give false.
        return IsOpenRfid(context) && IsOpenRfidRecord(context);
    }

}
