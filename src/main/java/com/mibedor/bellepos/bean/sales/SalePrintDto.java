/*
 * ORMLite entity for the sale_print table, which holds the receipt print data for an order:
 * amounts, payment, member and points data. Each column name is a public constant that its
 * @DatabaseField uses, so query code can reuse it. Order details, payment methods and member cards
 * are each stored as a single text column, and money is stored as BigDecimal. Only getRemainAmount
 * substitutes a default for null; every other getter returns the stored value as is.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

import java.math.BigDecimal;

/**
 * 打印小票信息表 实体类
 *
 */
@DatabaseTable(tableName = SalePrintDto.TABLE_NAME)
public class SalePrintDto extends BaseBean {

    private static final long serialVersionUID = 1L;
    public static final String ID = "id";
    /**
     * generatedId lets the database assign the id on insert, so a new instance should leave it
     * null and read it back after the create call.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    public static final String TABLE_NAME = "sale_print";

    public static final String CREATE_TIME = "createTime";
    @DatabaseField(columnName = CREATE_TIME)
    private String createTime;
    public static final String PAY_TIME = "payTime";
    @DatabaseField(columnName = PAY_TIME)
    private String payTime;

    /**
     * printSum is a nullable Integer, and nothing in this class increments it; callers set the
     * full value.
     */
    public static final String PRINT_SUM = "printSum";
    @DatabaseField(columnName = PRINT_SUM)
    private Integer printSum;
    public static final String ORDER_NO = "orderNo";
    /**
     * index=true speeds up lookups by order number but does not make the column unique, so several
     * rows may share one orderNo.
     */
    @DatabaseField(columnName = ORDER_NO,index=true)
    private String orderNo;
    public static final String MARKET_TICKE_NO = "marketTicketNo";
    /**
     * The constant is spelled MARKET_TICKE_NO while its column is marketTicketNo; use the constant
     * as it stands.
     */
    @DatabaseField(columnName = MARKET_TICKE_NO )
    private String marketTicketNo; //营销券

    /**
     * ORMLite needs a no-argument constructor to build instances from query results, so keep this
     * one if other constructors are added.
     */
    public SalePrintDto() {
        super();
    }

    public static final String QTY = "qty";
    @DatabaseField(columnName = QTY )
    private Integer qty; //总数量
    public static final String REMAIN_AMOUNT = "remainAmount";
    @DatabaseField(columnName = REMAIN_AMOUNT )
    private  BigDecimal remainAmount; //找零金额
    public static final String ALL_AMOUNT = "allAmount";
    @DatabaseField(columnName = ALL_AMOUNT )
    private  BigDecimal allAmount; //合计金额
    public static final String AMOUNT = "amount";
    @DatabaseField(columnName = AMOUNT )
    private  BigDecimal amount; //收款金额
    public static final String ORDER_DELS = "orderDtls";
    /**
     * The constant ORDER_DELS maps to the orderDtls column, and the detail lines are stored as one
     * string that is not parsed here.
     */
    @DatabaseField(columnName = ORDER_DELS)
    private String orderDtls;//明细
    public static final String ORDER_PAYWAY_LIST = "orderPaywayList";
    @DatabaseField(columnName = ORDER_PAYWAY_LIST)
    private String orderPaywayList;//付款
    public static final String BUSINESS_TYPESTR = "businessTypeStr";
    @DatabaseField(columnName = BUSINESS_TYPESTR)
    private String businessTypeStr;//业务类型
    public static final String OUT_DATE = "outDate";
    @DatabaseField(columnName = OUT_DATE)
    private String outDate;//货场日期
    public static final String ASSISTANT_NAME = "assistantName";
    @DatabaseField(columnName = ASSISTANT_NAME)
    private String assistantName; //导购
    public static final String VIP_NO = "vipNo";
    @DatabaseField(columnName = VIP_NO )
    private String vipNo;
    public static final String SHOP_NAME = "shopName";
    @DatabaseField(columnName = SHOP_NAME)
    private String shopName;//门店名
    public static final String CUSTOMER_CARDS = "customerCards";
    /**
     * Holds a JSON array as text, with each element shaped like CustomerCards; this class stores
     * and returns it without parsing.
     */
    @DatabaseField(columnName = CUSTOMER_CARDS)
    private String customerCards; //品牌会员[{"brandName":"2018世界杯会员卡（友谊时代）","accumulatedIntegral":0,"remainIntegral":516}]
    public static final String WILDCARD_NAME = "wildcardName";
    @DatabaseField(columnName = WILDCARD_NAME)
    private String wildcardName; //通用卡[{"brandName":"好街坊","accumulatedIntegral":0,"remainIntegral":1},{"brandName":"羅蕾蓮","accumulatedIntegral":0,"remainIntegral":0}]
    public static final String BASE_SCORE = "baseScore";
    /**
     * baseScore and proScore are nullable Integers, so unset scores read as null, not 0.
     */
    @DatabaseField(columnName = BASE_SCORE)
    private Integer baseScore;//基础积分120
    public static final String PROSCORE = "proScore";
    @DatabaseField(columnName = PROSCORE)
    private Integer proScore;//促销积分121


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }


    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public BigDecimal getRemainAmount() {
        // Returns a zero BigDecimal when no change amount is set, so receipt code can format or
        // add it without a null check. The field itself stays null, and a new zero object is made
        // on each call.
        return remainAmount==null?new BigDecimal(0):remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getAllAmount() {
        // Unlike getRemainAmount, this returns null when the value is unset.
        return allAmount;
    }

    public void setAllAmount(BigDecimal allAmount) {
        this.allAmount = allAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * The lowercase names getorderDtls and setorderDtls break the usual bean naming. ORMLite reads
     * the annotated field, but code that looks up accessors by the standard name getOrderDtls will
     * not find them.
     */
    public String getorderDtls() {
        return orderDtls;
    }

    public void setorderDtls(String orderDtls) {
        this.orderDtls = orderDtls;
    }

    public String getorderPaywayList() {
        return orderPaywayList;
    }

    public void setorderPaywayList(String orderPaywayList) {
        this.orderPaywayList = orderPaywayList;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    /**
     * Uses the same lowercase accessor naming as getorderDtls, and printSum may be null.
     */
    public Integer getprintSum() {
        return printSum;
    }

    public void setprintSum(Integer printSum) {
        this.printSum = printSum;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public String getBusinessTypeStr() {
        return businessTypeStr;
    }

    public void setBusinessTypeStr(String businessTypeStr) {
        this.businessTypeStr = businessTypeStr;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public String getVipNo() {
        return vipNo;
    }

    public void setVipNo(String vipNo) {
        this.vipNo = vipNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCustomerCards() {
        return customerCards;
    }

    public void setCustomerCards(String customerCards) {
        this.customerCards = customerCards;
    }

    public String getWildcardName() {
        return wildcardName;
    }

    public void setWildcardName(String wildcardName) {
        this.wildcardName = wildcardName;
    }

    public Integer getBaseScore() {
        return baseScore;
    }

    public void setBaseScore(Integer baseScore) {
        this.baseScore = baseScore;
    }

    public Integer getProScore() {
        return proScore;
    }

    public void setProScore(Integer proScore) {
        this.proScore = proScore;
    }

    public String getMarketTicketNo() {
        return marketTicketNo;
    }

    public void setMarketTicketNo(String marketTicketNo) {
        this.marketTicketNo = marketTicketNo;
    }
}
