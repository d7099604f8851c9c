package com.mibedor.bellepos.util.printer;

import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.salePrint.GoodTagBean;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;

import java.util.HashMap;
import java.util.List;

/**
 * Lists every print job a printer driver must provide, from sales slips and price tags to transfer
 * and return labels, so callers can print through any driver BasePrinter.getPrinter returns. Most
 * methods take the data to print plus a copy count. PrintTest and the Tms and Box variants take no
 * copy count; the Tms and Box variants take an int type and a lookup map instead.
 */
public interface PrinterInter {
    //出厂标打印
    void PrintOutFactoryLabel(List<OutFactoryLableBean> outFactoryList, int CopyNumber);

    //自助退货打印
    void ReturnPrint(List<BillReturnListBean> secondGoodsBeans, int CopyNumber);

    //供货(限价商品)价签打印
    void SupplyGoodsPrint(SupplyGoodsDto supplyGoodsListDto, List<SupplyGoodsDetailDto> supplyGoodsDetailDtoList, int CopyNumber, boolean barcodePrinterBarcode);

    //（根据供货名单）批量供货价签打印
    void BatchSupplyGoodsPrint(List<SupplyGoodsDto> batchPrintSupplyGoodPrint, int CopyNumber);

    /**
     * PrintTest takes no data and no copy count.
     */
    void PrintTest();

    void GoodTagPrint(LocationBean locationBean, int CopyNumber);

    /**
     * The sale header, goods lines, payment ways and customer cards are passed as separate objects
     * and lists.
     */
    void localSaleListPrint(SalePrintDto mSalePrintDto, List<SalesDtlBean> mGoodsList, List<OrderPayWayBean> mPayWay, List<CustomerCards> cards, int CopyNumber);

    void batchBarcodePrint(List<TransferBean> mSectionData, int CopyNumber);

    void onlineSaleGoodListPrint(List<GoodTagBean> goodTagBeans, int CopyNumber);

    //通知箱打印
    void notifySinglePrint(TransferBean mItem, int CopyNumber, boolean barcodePrinterBarcode);

    void transferSinglePrint(TransferBean mSectionData, int CopyNumber);

    /**
     * The map has the same shape as the one ShopUtil.getshopLocation builds: bill number to a
     * TmsLocation holding area and unload point names. The type and isTransPrint arguments are
     * interpreted by each implementation.
     */
    void transferSinglePrintTms(TransferBean selectedTemplate, HashMap<String,TmsLocation> mTmsLocationMap, int type, boolean isTransPrint);
    /**
     * This Box variant takes a map from a string key to lists of string arrays in place of
     * TmsLocation values.
     */
    void transferSinglePrintBox(TransferBean selectedTemplate, HashMap<String,List<String[]>> mTmsLocationMap, int type, boolean isTransPrint);
    //箱单打印
    void transferPrintBox(List<TransferBean> mSectionData, HashMap<String,List<String[]>> mTmsLocationMap, int type);

    /**
     * This is the list form of transferSinglePrintTms and takes the same
     * bill-number-to-TmsLocation map.
     */
    void transferPrintTms(List<TransferBean> mSectionData, HashMap<String,TmsLocation> mTmsLocationMap, int type);

    /**
     * Return bills use the same bill-number-to-TmsLocation map and int type as the transfer Tms
     * methods.
     */
    void ReturnPrintTms(List<BillReturnListBean> mSectionData, HashMap<String,TmsLocation> mTmsLocationMap, int type);
}
