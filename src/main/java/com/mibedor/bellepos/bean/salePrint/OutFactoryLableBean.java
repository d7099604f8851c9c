/*
 * Data holder for a returned-goods label. It has bill, item, brand, size, supplier, shop contact
 * and date fields, all plain strings, plus a list of quality reasons that each pair a reason
 * number with its text. Dates and times are kept as text in the formats shown in the sample, with
 * no parsing or checking, so callers must format them before setting. Getters return the stored
 * references directly, including the reason list, so changes made to a returned list show up in
 * the bean.
 */
package com.mibedor.bellepos.bean.salePrint;

import com.mibedor.bellepos.bean.BaseBean;

import java.util.List;

public class OutFactoryLableBean extends BaseBean {

    /**
     * qrCode : 2_20220718001332__816037753_01
     * supplierName : SNIDEL
     * ntReamrk : 不良 备注
     * returnDate : 2022-07-18 09:52
     * createTime : 2022-07-15 17:00
     * itemCode : 81ZZ2-J1401
     * saleDate : 2022-07-15
     * reasonList : [{"qualityReasons":"吊牌被重新粘贴","reasonNo":"008"},{"qualityReasons":"其他质量问题（粘贴备注后打印给送货人员）","reasonNo":"016"},{"qualityReasons":"吊牌被剪掉","reasonNo":"022"}]
     * remark : 盲区/问题商品
     * billNo : 2_20220718001332
     * brandNo : NC15
     * itemNo : 441557031446
     */

    private String qrCode;
    /**
     * Fields without an entry in the sample above, such as shop contact, address, phone, store
     * name and size, are set the same way and stay null when not set.
     */
    private String shopliasionMan;
    private String supplierName;
    private String shopAddress;
    /**
     * The name ntReamrk is used as it stands, so any mapping by field or property name must use
     * that exact spelling.
     */
    private String ntReamrk;
    private String shopPhone;
    private String returnDate;
    private String createTime;
    private String itemCode;
    private String saleDate;
    private String storeNameForm;
    private String remark;
    /**
     * In the sample above, the qrCode value begins with the billNo value, but nothing here builds
     * or checks that link; the two are set separately.
     */
    private String billNo;
    private String sizeNo;
    private String brandNo;
    private String itemNo;
    /**
     * Stays null until setReasonList is called, so an empty reason list and a missing one are
     * distinct states here.
     */
    private List<ReasonListEntity> reasonList;

    public void setNtReamrk(String ntReamrk) {
        this.ntReamrk = ntReamrk;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setReasonList(List<ReasonListEntity> reasonList) {
        this.reasonList = reasonList;
    }

    public void setShopliasionMan(String shopliasionMan) {
        this.shopliasionMan = shopliasionMan;
    }

    public void setStoreNameForm(String storeNameForm) {
        this.storeNameForm = storeNameForm;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public String getNtReamrk() {
        return ntReamrk;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public List<ReasonListEntity> getReasonList() {
        return reasonList;
    }

    public String getShopliasionMan() {
        return shopliasionMan;
    }

    public String getStoreNameForm() {
        return storeNameForm;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBrandNo() {
        return brandNo;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    /**
     * Being a non-static inner class, each ReasonListEntity holds a reference to an enclosing
     * OutFactoryLableBean, so code that creates one directly needs an outer instance, as in
     * bean.new ReasonListEntity().
     */
    public class ReasonListEntity {

        public void setQualityReasons(String qualityReasons) {
            this.qualityReasons = qualityReasons;
        }

        public void setReasonNo(String reasonNo) {
            this.reasonNo = reasonNo;
        }

        public String getQualityReasons() {
            return qualityReasons;
        }

        public String getReasonNo() {
            return reasonNo;
        }

        /**
         * qualityReasons : 吊牌被重新粘贴
         * reasonNo : 008
         */

        private String qualityReasons;
        /**
         * reasonNo is text, so leading zeros such as those in "008" are kept; converting it to a
         * number would turn it into 8.
         */
        private String reasonNo;
    }
}
