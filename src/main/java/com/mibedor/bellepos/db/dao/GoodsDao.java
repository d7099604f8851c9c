/*
 * Looks up goods SKUs for a scanned barcode and narrows the matches by brand, for delivery,
 * transfer and inventory documents. Each lookup first queries SKU rows whose own barcode column
 * equals the trimmed code. If that finds nothing, it falls back to barcode rows with status 1 and
 * takes each row's attached SKU, or re-queries SKUs by the row's skuId. The brand methods keep the
 * SKUs whose goods brand appears in a comma separated brand string. When more than one SKU
 * survives, they prefer those of a default brand read from preferences, and if none match they
 * return the wider list. One shared instance holds the DAOs; the list-based delivery overload also
 * keeps its working list and chosen default brand in instance fields between calls.
 */
package com.mibedor.bellepos.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.LocalBarcode;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsDao
{
    /**
     * Created lazily by getInstance and then reused, so the DAOs are opened only once per process.
     */
    private static GoodsDao goodsDaoInstance = null;
    /**
     * The context from the first getInstance call, used later for preference reads.
     */
    private Context context;
    /**
     * Goods, SKU and barcode DAOs come from DbMainManager with String keys; the SKU DAO is queried
     * by the "barcode", "id" and "status" columns.
     */
    private Dao<Goods, String> goodsDao = null;
    private Dao<GoodsSku, String> skuDao = null;
    private Dao<GoodsBarcode, String> barcodeDao = null;

    /**
     * Raw DAOs from DbManager: brandDao backs the shop brand lookup in getInvSkuByBrand, and
     * localBarcodeDao backs isBarcodeExit.
     */
    private Dao brandDao = null;
    private Dao localBarcodeDao = null;
    /**
     * Replaced by a new list on every call of the list-based getDeliverySkuByBarcode and returned
     * from it, so a list returned earlier is not changed by a later call.
     */
    List<GoodsSku> skuList;
    /**
     * Holds whichever default brand the last list-based delivery call chose, either the dialog's
     * brandNos or the stored preference.
     */
    String  defaultBrandCode;

    private GoodsDao(Context context)
    {
        this.context = context;
        goodsDao = DbMainManager.getInstance(context).getDao(Goods.class);
        skuDao = DbMainManager.getInstance(context).getDao(GoodsSku.class);
        barcodeDao = DbMainManager.getInstance(context).getDao(GoodsBarcode.class);
        brandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
        localBarcodeDao = DbManager.getInstance(context).getDao(LocalBarcode.class);
    }

    /**
     * The first caller's context is the one kept; contexts passed on later calls are ignored once
     * the instance exists.
     */
    public static GoodsDao getInstance(Context context)
    {
        if (null == goodsDaoInstance) {
            goodsDaoInstance = new GoodsDao(context);
        }
        return goodsDaoInstance;
    }

    /**
     * Returns null for an empty barcode, and also when no SKU is found or the found SKU has no
     * goods attached.
     */
    public Goods getGoodsByBarcode(String barcode)
            throws SQLException
    {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        GoodsSku sku = getSkuByBarcode(barcode);
        if (sku != null) {
            return sku.getGoods();
        }
        return null;
    }

    // 通过商品条码获取货号
    public GoodsSku getSkuByBarcode(String barcode)
            throws SQLException
    {
        // Empty or null input yields null without touching the database; otherwise the code is
        // trimmed before each query.
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // 先从sku表获取
        GoodsSku skuBean = skuDao.queryBuilder().where()
                .eq("barcode", barcode.trim()).queryForFirst();
        // The barcode table is consulted only when no SKU row carries the barcode itself;
        // getGoodsBarcode also requires status 1 and takes the first match.
        if (skuBean == null)
        {

            GoodsBarcode barcodeBean = getGoodsBarcode(barcode);
            if (barcodeBean != null) {
                skuBean = barcodeBean.getGoodsSku();
                // When the barcode row has no SKU object attached, the SKU is found by the row's
                // skuId instead.
                if (null == skuBean) {
                    String skuId = barcodeBean.getSkuId();
                    skuBean = skuDao.queryBuilder().where()
                            .eq("id", skuId.trim()).queryForFirst();
                }
            }
        }
        return skuBean;
    }

    // 交货单：通过条码获取SKU信息
    public List<GoodsSku> getDeliverySkuByBarcode(String barcode,String brandStr)
            throws SQLException
    {
        // Empty input gives null, while a barcode with no match gives an empty list or null from
        // the lookups below, so callers must handle both.
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // This local list hides the instance field of the same name, so this overload leaves the
        // shared field untouched.
        List<GoodsSku> skuList = new ArrayList();
        List<GoodsSku> skuNoList = null;
        // Unlike the inventory and transfer lookups, this query does not filter by SKU status.
        skuNoList = skuDao.queryBuilder().where().eq("barcode", barcode.trim()).query();
            if ((skuNoList == null) || (skuNoList.size() < 1))
            {
                GoodsBarcode barcodeBean = getGoodsBarcode(barcode);
                if (barcodeBean != null) {
                    skuNoList = new ArrayList<>();
                    // If the barcode row carries no SKU object the list stays empty, which sends
                    // control to the skuId query just below.
                    if( barcodeBean.getGoodsSku()!=null)
                    skuNoList.add(barcodeBean.getGoodsSku());
                    if ((skuNoList == null) || (skuNoList.size() < 1)) {
                        String skuId = barcodeBean.getSkuId();
                        skuNoList = skuDao.queryBuilder().where()
                                .eq("id", skuId.trim()).query();
                    }
                }
        }



        // Brand filtering runs only when the lookup found at least one SKU.
        if ((skuNoList != null) && (skuNoList.size() > 0)) {
            if (TextUtils.isEmpty(brandStr)) {
                return skuNoList;
            }
            // For example, brandStr "A,B" applied to SKUs of brands A, C and B keeps the SKUs of A
            // and B in their original order; SKUs with null goods are skipped.
            if ((brandStr.contains(","))) {
                String[] brand = brandStr.split(",");
                for (int i = 0; i < skuNoList.size(); i++) {
                    for (int j = 0; j < brand.length; j++) {
                        if ((skuNoList.get(i) != null) && (skuNoList.get(i).getGoods() != null) && (skuNoList.get(i).getGoods().getBrandNo().equals(brand[j]))) {
                            skuList.add(skuNoList.get(i));
                        }
                    }
                }
            } else {
                // A single brand code without commas must equal the goods brandNo exactly.
                for (int i = 0; i < skuNoList.size(); i++) {
                    if ((skuNoList.get(i) != null) && (skuNoList.get(i).getGoods() != null) && (skuNoList.get(i).getGoods().getBrandNo().equals(brandStr))) {
                        skuList.add(skuNoList.get(i));
                    }
                }
            }
            // The stored default brand is applied only when more than one SKU passed the brand
            // filter; a single SKU or none is returned as is.
            if ((skuList != null) && (skuList.size() > 1)) {
                String brandNo = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                if( TextUtils.isEmpty(brandNo)) {//未设默认品牌
                    return skuList;
                }
                List<GoodsSku> goodsSkuList = new ArrayList();
                for (int m = 0; m < skuList.size(); m++) {
                    // The default brand is compared as one whole string here, so a stored value
                    // such as "A,B" matches no brand at all.
                    if (skuList.get(m).getGoods().getBrandNo().equals(brandNo))
                    {
                        goodsSkuList.add(skuList.get(m));
                    }
                }
                // If no SKU has the default brand, the brand-filtered list is returned instead of
                // an empty result.
                if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                    return goodsSkuList;
                }
            }
            // This can be an empty list when no SKU matched brandStr, even though the barcode
            // lookup found SKUs.
            return skuList;
        }
        // Reached only when the lookup found nothing, so this is that empty or null result.
        return skuNoList;
    }

    // 交货单：通过条码获取SKU信息
    public List<GoodsSku> getDeliverySkuByBarcode(
                            List<GoodsSku> goodsSku, String brandStr, String brandNos)
            throws SQLException
    {
        // The shared field is reset here, which keeps SKUs from a previous call out of this
        // result.
        skuList = new ArrayList();
        // The caller supplies SKUs that were already looked up, so this overload runs no barcode
        // query and only applies the brand rules.
        if ((goodsSku != null) && (goodsSku.size() > 0)) {
            if (TextUtils.isEmpty(brandStr)) {
                return goodsSku;
            }
            if ((brandStr.contains(","))) {
                String[] brand = brandStr.split(",");
                for (int i = 0; i < goodsSku.size(); i++) {
                    for (int j = 0; j < brand.length; j++) {
                        if ((goodsSku.get(i) != null) && (goodsSku.get(i).getGoods() != null) && (goodsSku.get(i).getGoods().getBrandNo().equals(brand[j]))) {
                            skuList.add(goodsSku.get(i));
                        }
                    }
                }
            } else {
                for (int i = 0; i < goodsSku.size(); i++) {
                    if ((goodsSku.get(i) != null) && (goodsSku.get(i).getGoods() != null) && (goodsSku.get(i).getGoods().getBrandNo().equals(brandStr))) {
                        skuList.add(goodsSku.get(i));
                    }
                }
            }
            if ((skuList != null) && (skuList.size() > 1)) {
                // A brand chosen in the dialog (brandNos) takes priority over the preference, and
                // either value may list several codes.
                if( !TextUtils.isEmpty(brandNos)){//Dialog brandNo选择了就不使用默认的
                    defaultBrandCode = brandNos;
                }
                else{
                    defaultBrandCode = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                }
                // With neither a dialog choice nor a stored default, every SKU that passed the
                // brand filter is returned.
                if(TextUtils.isEmpty(defaultBrandCode)) //未设默认品牌
                {
                    return skuList;
                }
                List<GoodsSku> goodsSkuList = new ArrayList();
                for (int m = 0; m < skuList.size(); m++) {
                    // defaultBrandCode can hold several comma separated codes, each matched
                    // exactly. For example "BL,TT" keeps SKUs of either brand, but "BLX" does
                    // not keep brand "BL".
                    if (Arrays.asList(defaultBrandCode.split(",")).contains(skuList.get(m).getGoods().getBrandNo()))
                    {
                        // For example, with skuList brands [A, B, A] and defaultBrandCode "A", two
                        // SKUs are returned; with "C", nothing matches and the full skuList of
                        // three is returned.
                        goodsSkuList.add(skuList.get(m));
                    }
                }
                if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                    return goodsSkuList;
                }
            }
            return skuList;
        }
        // A null or empty input list comes back unchanged.
        return goodsSku;
    }

    // 调拨单：通过条码获取SKU信息
    public List<GoodsSku> getTransferSkuByBarcode(String barcode, String brandStr)
            throws SQLException
    {
        // This follows the same steps as the barcode-based delivery lookup, differing only in how
        // the default brand is handled below.
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // A local list, so the shared skuList field is not touched here.
        List<GoodsSku> skuList = new ArrayList();
        List<GoodsSku> skuNoList = null;
            // All SKU rows carrying the barcode, of any status.
            skuNoList = skuDao.queryBuilder().where().eq("barcode", barcode.trim()).query();
            if ((skuNoList == null) || (skuNoList.size() < 1))
            {
                GoodsBarcode barcodeBean = getGoodsBarcode(barcode);
                if (barcodeBean != null) {
                    skuNoList = new ArrayList();
                    if( barcodeBean.getGoodsSku()!=null)
                        skuNoList.add(barcodeBean.getGoodsSku());
                    if ((skuNoList == null) || (skuNoList.size() < 1))
                    {
                        String skuId = barcodeBean.getSkuId();
                        skuNoList = skuDao.queryBuilder().where().eq("id", skuId.trim()).query();
                    }
                }
            }
        if ((skuNoList != null) && (skuNoList.size() > 0)) {
            if (TextUtils.isEmpty(brandStr)) {
                return skuNoList;
            }
            if ((brandStr.contains(","))) {
                String[] brand = brandStr.split(",");
                for (int i = 0; i < skuNoList.size(); i++) {
                    for (int j = 0; j < brand.length; j++) {
                        if ((skuNoList.get(i) != null) && (skuNoList.get(i).getGoods() != null) && (skuNoList.get(i).getGoods().getBrandNo().equals(brand[j]))) {
                            skuList.add(skuNoList.get(i));
                        }
                    }
                }
            } else {
                for (int i = 0; i < skuNoList.size(); i++) {
                    if ((skuNoList.get(i) != null) && (skuNoList.get(i).getGoods() != null) && (skuNoList.get(i).getGoods().getBrandNo().equals(brandStr))) {
                        skuList.add(skuNoList.get(i));
                    }
                }
            }
            if ((skuList != null) && (skuList.size() > 1)) {
                // A local variable that hides the defaultBrandCode field, which therefore keeps
                // its value.
                String defaultBrandCode = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                if( TextUtils.isEmpty(defaultBrandCode))
                {
                    return skuList;
                }
                List<GoodsSku> goodsSkuList = new ArrayList();
                for (int m = 0; m < skuList.size(); m++) {
                    // The default is matched as a single exact code, not split at commas.
                    if (skuList.get(m).getGoods().getBrandNo().equals(defaultBrandCode)) {
                        goodsSkuList.add(skuList.get(m));
                    }
                }
                // For example, with brands [A, B] and default "C", the list [A, B] is returned
                // unchanged.
                if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                    return goodsSkuList;
                } else {
                    return skuList;
                }
            }
            return skuList;
        }
        return skuNoList;
    }

    // 调拨单：列出所有skuByBarCode
    public List<GoodsSku> getTransferSkuByBarcodeOnly(String barcode)
            throws SQLException
    {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        List<GoodsSku> skuList = new ArrayList();
        // The organ type is read through the application context and decides below whether barcode
        // rows are always merged in.
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        // Only SKUs with status 1 are returned by this query; the barcode rows consulted later
        // must also have status 1.
        List<GoodsSku> skuNoList = skuDao.queryBuilder().where().eq("barcode", barcode.trim()).and().eq("status", 1).query();

        // For every organ type except this one, barcode rows are consulted only when the direct
        // SKU query found nothing.
        if (!organTypeNo.equals("U010102"))
        {
            if ((skuNoList == null) || (skuNoList.size() < 1))
            {
                List<GoodsBarcode> goodsBarcode = getGoodsBarcodeList(barcode);
                if ((goodsBarcode != null) && (goodsBarcode.size() > 0))
                {
                    // skuId collects the skuId of every barcode row; for example, rows with ids S1
                    // and S2 give "S1,S2", which feeds the IN query when no row has an attached
                    // SKU.
                    String skuId = "";
                    skuNoList = new ArrayList();
                    for (GoodsBarcode goodsBarcodeItem : goodsBarcode)
                    {
                        if (TextUtils.isEmpty(skuId)) {
                            skuId = goodsBarcodeItem.getSkuId();
                        } else {
                            skuId = skuId + "," + goodsBarcodeItem.getSkuId();
                        }
                        if (goodsBarcodeItem.getGoodsSku() != null) {
                            skuNoList.add(goodsBarcodeItem.getGoodsSku());
                        }
                    }
                    if ((skuNoList == null) || (skuNoList.size() < 1)) {
                        // A single barcode row uses a plain equality query on its skuId, while
                        // several rows use an IN query over the split id list.
                        if (goodsBarcode.size()  == 1)
                        {
                            skuNoList = skuDao.queryBuilder().where()
                                    .eq("id", goodsBarcode.get(0).getSkuId()).and()
                                    .eq("status", 1).query();
                        }
                        else {
                            // skuId holds the comma separated ids of all barcode rows
                            skuNoList = skuDao.queryBuilder().where().in("id", (Object[]) skuId.trim().split(",")).and().eq("status", 1).query();
                        }
                    }
                }
            }
        }
        else
        {
            // For this organ type, the SKUs attached to the barcode rows are appended to the
            // direct matches, so the same SKU can be present twice.
            List<GoodsBarcode> goodsBarcode = getGoodsBarcodeList(barcode);
            if ((goodsBarcode != null) && (goodsBarcode.size() > 0))
            {
                String skuId = "";
                // Guards the append, although the direct query above normally returns a list.
                if (skuNoList == null) {
                    skuNoList = new ArrayList();
                }
                for (GoodsBarcode goodsBarcodeItem : goodsBarcode)
                {
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = goodsBarcodeItem.getSkuId();
                    } else {
                        skuId = skuId + "," + goodsBarcodeItem.getSkuId();
                    }
                    if (goodsBarcodeItem.getGoodsSku() != null) {
                        skuNoList.add(goodsBarcodeItem.getGoodsSku());
                    }
                }
                if ((skuNoList == null) || (skuNoList.size() < 1)) {
                    // The id queries replace the list only when neither the direct query nor the
                    // attached SKUs produced anything.
                    if (goodsBarcode.size()  == 1)
                    {
                        skuNoList = skuDao.queryBuilder().where()
                                .eq("id", goodsBarcode.get(0).getSkuId()).and()
                                .eq("status", 1).query();
                    }
                    else {
                        // skuId holds the comma separated ids of all barcode rows
                        skuNoList = skuDao.queryBuilder().where().in("id", (Object[]) skuId.trim().split(",")).and().eq("status", 1).query();
                    }
                }
            }
            // remove duplicate SKUs
            for (int i = 0; i < skuNoList.size(); i++) {
                // j walks down from the end, so removing index j leaves index i and the positions
                // still to be checked in place; for example, ids [a, b, a, a] become [a, b].
                for (int j = skuNoList.size() - 1; j > i; j--) {
                    if (skuNoList.get(i).getId().equals(skuNoList.get(j).getId())) {
                        skuNoList.remove(j);
                    }
                }
            }
        }
        // Only SKUs whose goods exist and have status 1 are kept; SKUs without goods are dropped
        // in both organ type branches.
        for (GoodsSku skuBean : skuNoList) {
            if ((skuBean.getGoods() != null) && (skuBean.getGoods().getStatus().byteValue() == 1)) {
                skuList.add(skuBean);
            }
        }
        return skuList;
    }

    /**
     * Narrows an already looked-up transfer SKU list by brandStr, then prefers the stored default
     * brand when several remain. An empty brandStr, or a null or empty list, returns the input
     * unchanged, and no match at all returns an empty list. The default is compared as one whole
     * code, and if no SKU carries it, the brand-filtered list is returned.
     */
    public List<GoodsSku> getTransferSkuByBrand(
            List<GoodsSku> skuList, String brandStr)
            throws SQLException
    {
        // The result is built in a new list, so the caller's list is never modified.
        List<GoodsSku> skuList2 = new ArrayList();
        if ((skuList != null) && (skuList.size() > 0)) {
            if (TextUtils.isEmpty(brandStr)) {
                return skuList;
            }
            if ((brandStr.contains(","))) {
                String[] brand = brandStr.split(",");
                for (int i = 0; i < skuList.size(); i++) {
                    for (int j = 0; j < brand.length; j++) {
                        if ((skuList.get(i) != null) && (skuList.get(i).getGoods() != null) && (skuList.get(i).getGoods().getBrandNo().equals(brand[j]))) {
                            skuList2.add(skuList.get(i));
                        }
                    }
                }
            } else {
                for (int i = 0; i < skuList.size(); i++) {
                    if ((skuList.get(i) != null) && (skuList.get(i).getGoods() != null) && (skuList.get(i).getGoods().getBrandNo().equals(brandStr))) {
                        skuList2.add(skuList.get(i));
                    }
                }
            }
            // The default brand is consulted only when at least two SKUs remain after the brand
            // filter.
            if ((skuList2 != null) && (skuList2.size() > 1)) {
                String brandCode = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                if( TextUtils.isEmpty(brandCode)) // 未设默认品牌
                {
                    return skuList2;
                }
                List<GoodsSku> goodsSkuList = new ArrayList();
                for (int m = 0; m < skuList2.size(); m++) {
                    // Comparing from brandCode avoids calling equals on the SKU's brand. The
                    // default must equal the brand exactly; unlike the delivery overload, it is
                    // not split at commas.
                    if (brandCode.equals(skuList2.get(m).getGoods().getBrandNo())) {
                        goodsSkuList.add(skuList2.get(m));
                    }
                }
                // For example, with brands [A, B] and default "B", only the B SKU is returned;
                // with default "Z", both SKUs are.
                if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                    return goodsSkuList;
                } else {
                    return skuList2;
                }
            }
            return skuList2;
        }
        return skuList;
    }

    // 盘点单：通过条码获取SKU信息
    public List<GoodsSku> getInvSkuByBarcode(String barcode)
            throws SQLException
    {
        // Empty input gives null; otherwise this returns a list that can be empty but is not null
        // when the direct query returns a list.
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // Inventory lookups accept only SKUs with status 1, and the barcode fallback below only
        // barcode rows with status 1.
        List<GoodsSku> skuNoList = skuDao.queryBuilder().where().eq("barcode", barcode.trim()).and().eq("status", 1).query();
        if ((skuNoList == null) || (skuNoList.size() < 1))
        {
            // Barcode rows are consulted only when no active SKU carries the barcode itself.
            List<GoodsBarcode> goodsBarcode = getGoodsBarcodeList(barcode);
            if ((goodsBarcode != null) && (goodsBarcode.size() > 0))
            {
                String skuId = "";
                skuNoList = new ArrayList();
                for (GoodsBarcode goodsBarcodeItem : goodsBarcode)
                {
                    if (TextUtils.isEmpty(skuId)) {
                        skuId = goodsBarcodeItem.getSkuId();
                    } else {
                        skuId = skuId + "," + goodsBarcodeItem.getSkuId();
                    }
                    if (goodsBarcodeItem.getGoodsSku() != null) {
                        skuNoList.add(goodsBarcodeItem.getGoodsSku());
                    }
                }
                if ((skuNoList == null) || (skuNoList.size() < 1)) {
                    // One barcode row is queried by equality and several by IN over the joined
                    // ids; both restrict to status 1.
                    if (goodsBarcode.size() == 1)
                    {
                        skuNoList = skuDao.queryBuilder().where()
                                .eq("id", goodsBarcode.get(0).getSkuId()).and()
                                .eq("status", 1).query();
                    }
                    else {
                        // skuId holds the comma separated ids of all barcode rows
                        skuNoList = skuDao.queryBuilder().where().in("id", (Object[]) skuId.trim().split(",")).and().eq("status", 1).query();
                    }
                }
            }
        }
        List<GoodsSku> skuList = new ArrayList();
        // Goods must exist and have status 1, so an active SKU of inactive goods is still left
        // out.
        for (GoodsSku skuBean : skuNoList) {
            if ((skuBean.getGoods() != null) && (skuBean.getGoods().getStatus().byteValue() == 1)) {
                skuList.add(skuBean);
            }
        }
        return skuList;
    }

    /**
     * With a brandStr this filters the same way as getTransferSkuByBrand. Without one, it keeps
     * the SKUs whose brand is registered to the current shop. In both cases, when more than one
     * SKU remains, the exact stored default brand is preferred if any SKU carries it.
     */
    public List<GoodsSku> getInvSkuByBrand(List<GoodsSku> skuList, String brandStr)
            throws SQLException
    {
        List<GoodsSku> skuList2 = new ArrayList();
        if ((skuList != null) && (skuList.size() > 0))
        {
            // The brandStr branch always returns inside this block, so the shop brand lookup below
            // runs only when brandStr is empty.
            if (!TextUtils.isEmpty(brandStr))
            {
                if ((brandStr.contains(","))) {
                    String[] brand = brandStr.split(",");
                    for (int i = 0; i < skuList.size(); i++) {
                        for (int j = 0; j < brand.length; j++) {
                            if ((skuList.get(i) != null) && (skuList.get(i).getGoods() != null) && (skuList.get(i).getGoods().getBrandNo().equals(brand[j]))) {
                                skuList2.add(skuList.get(i));
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < skuList.size(); i++) {
                        if ((skuList.get(i) != null) && (skuList.get(i).getGoods() != null) && (skuList.get(i).getGoods().getBrandNo().equals(brandStr))) {
                            skuList2.add(skuList.get(i));
                        }
                    }
                }
                if ((skuList2 != null) && (skuList2.size() > 1))
                {
                    String brandCode = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                    if( TextUtils.isEmpty(brandCode)) {  // 未设默认品牌
                        return skuList2;
                    }
                    List<GoodsSku> goodsSkuList = new ArrayList();
                    for (int m = 0; m < skuList2.size(); m++) {
                        if (skuList2.get(m).getGoods().getBrandNo().equals(brandCode)) {
                            goodsSkuList.add(skuList2.get(m));
                        }
                    }
                    if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                        return goodsSkuList;
                    } else {
                        return skuList2;
                    }
                }
                return skuList2;
            }
            // Collects the brandNo of every SKU that has goods, and these become the IN list for
            // the shop brand query.
            List<String> brandNoList = new ArrayList();
            for (GoodsSku sku : skuList) {
                if ((sku != null) && (sku.getGoods() != null)) {
                    brandNoList.add(sku.getGoods().getBrandNo());
                }
            }
            // Only the brandNo column is selected, so the returned ShopBrand rows carry nothing
            // else that can be relied on.
            QueryBuilder skuBuilder = this.brandDao.queryBuilder();

            // The shop number comes from preferences and defaults to null when none is stored.
            String shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);
            skuBuilder.selectColumns("brandNo")
                    .where().eq("shopNo", shopNo)
                    .and()
                    .in("brandNo", brandNoList);
            List<ShopBrand> brandList = skuBuilder.query();
            // An SKU is added once for each returned shop brand row whose brandNo equals its own,
            // so the result follows the SKU order.
            for (int i = 0; i < skuList.size(); i++) {
                for (int j = 0; j < brandList.size(); j++) {
                    if ((skuList.get(i) != null) && (skuList.get(i).getGoods() != null) && (skuList.get(i).getGoods().getBrandNo().equals(brandList.get(j).getBrandNo()))) {
                        skuList2.add(skuList.get(i));
                    }
                }
            }
            // The same default brand preference as the brandStr branch, applied here to the
            // shop-filtered list.
            if ((skuList2 != null) && (skuList2.size() > 1))
            {
                String brandCode = PreferenceUtils.getPrefString(context, "set_default_brand_code", "");
                if( TextUtils.isEmpty(brandCode)) {  // 未设默认品牌
                    return skuList2;
                }
                List<GoodsSku> goodsSkuList = new ArrayList();
                for (int m = 0; m < skuList2.size(); m++) {
                    if (skuList2.get(m).getGoods().getBrandNo().equals(brandCode)) {
                        goodsSkuList.add(skuList2.get(m));
                    }
                }
                if ((goodsSkuList != null) && (goodsSkuList.size() > 0)) {
                    return goodsSkuList;
                } else {
                    return skuList2;
                }
            }
            return skuList2;
        }
        // A null or empty input list comes back unchanged, without querying shop brands.
        return skuList;
    }

    // 通过条码获取全部信息
    public GoodsBarcode getGoodsBarcode(String barcode)
            throws SQLException
    {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // Returns only the first active (status 1) row for the trimmed barcode, or null when there
        // is none; getGoodsBarcodeList returns all such rows.
        return barcodeDao.queryBuilder().where()
                .eq("barcode", barcode.trim()).and()
                .eq("status", Integer.valueOf(1)).queryForFirst();
    }

    public List<GoodsBarcode> getGoodsBarcodeList(String barcode)
            throws SQLException
    {
        if (TextUtils.isEmpty(barcode)) {
            return null;
        }
        // Returns every active row for the barcode, which is how one code can lead to several SKUs
        // in the transfer and inventory lookups.
        return barcodeDao.queryBuilder().where().eq("barcode", barcode.trim()).and().eq("status", Integer.valueOf(1)).query();
    }

    /**
     * Reports whether the code exists in the LocalBarcode table held by DbManager, separate from
     * the goods data; this query does not check status.
     */
    public boolean isBarcodeExit(String barcode)
            throws SQLException
    {
        if (TextUtils.isEmpty(barcode)) {
            return false;
        }
        List<LocalBarcode> barcodeList = localBarcodeDao.queryBuilder().where().eq("barcode", barcode.trim()).query();
        boolean isExit = false;
        // Any row, regardless of how many, counts as present; an empty barcode returns false
        // without a query.
        if ((barcodeList != null) && (barcodeList.size() > 0)) {
            isExit = true;
        }
        return isExit;
    }
}
