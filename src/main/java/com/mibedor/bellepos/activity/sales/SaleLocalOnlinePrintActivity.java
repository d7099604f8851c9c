/*
 * Shows one stored sale for review and reprinting. The header amounts and item rows come from a
 * SalePrintDto passed in the launching intent, whose detail, payment and card fields are JSON
 * strings parsed into lists with Gson. The item list feeds the inner adapter, and the raw payment
 * JSON is forwarded to the payment-detail screen. All three parsed lists go to the printer chosen
 * by a saved preference. Views must be bound before the data is loaded, so onCreate calls initView
 * ahead of initData.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.bean.salePrint.SalesDtlBean;
import com.mibedor.bellepos.bean.sales.CustomerCards;
import com.mibedor.bellepos.bean.sales.SalePrintDto;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.util.List;

public class SaleLocalOnlinePrintActivity extends BaseActivity {
    private static final String TAG = "SaleLocalOnlinePrintActivity";
    /**
     * Parsed from the dto's JSON fields in initData. Each stays null if its JSON string is null,
     * and the print call receives them as they are.
     */
    private List<SalesDtlBean> orderDtlList;
    private List<OrderPayWayBean> orderPayWayList;
    private List<CustomerCards> customerCardsList;

    /**
     * Taken from the intent extra salePrintDtl. It supplies the header figures and the JSON
     * strings, and it is passed whole to the printer.
     */
    private SalePrintDto salePrintDto;

    private ListAdapter mAdapter;
    private TextView orderNoTv; //单号
    private TextView allAmountTv; //应收金额
    private TextView amountTv; //已收金额
    private TextView remainTv; //欠款金额

    /**
     * Raw JSON is kept alongside the parsed lists, because orderPay is forwarded unparsed to the
     * payment-detail screen.
     */
    private String orderDtls;
    private String orderPay;
    private String orderCard;

    private String orderNo;

    /**
     * Created in initData and recreated on demand in click, so the print button still has a
     * printer if this is null.
     */
    private BasePrinter mPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_record_detail);
        initTitleView();
        initView();
        // The launching intent must carry extras holding a SalePrintDto under salePrintDtl, and
        // this must be set before initData, which reads it straight away.
        salePrintDto = (SalePrintDto) this.getIntent().getExtras().get("salePrintDtl");
        initData();
    }

    private void initData() {
        mPrinter = new BasePrinter(this);
        orderNoTv.setText(salePrintDto.getOrderNo());
        // Amounts are shown through String.valueOf, so no currency symbol or formatting is added
        // here.
        allAmountTv.setText(String.valueOf(salePrintDto.getAllAmount()));
        amountTv.setText(String.valueOf(salePrintDto.getAmount()));
        remainTv.setText(String.valueOf(salePrintDto.getRemainAmount()));
        orderDtls = salePrintDto.getorderDtls();
        orderPay = salePrintDto.getorderPaywayList();
        orderCard = salePrintDto.getCustomerCards();

        Gson gson = new Gson();
        // Each anonymous TypeToken keeps the generic element type, so Gson builds a List of the
        // bean class rather than a list of untyped maps.
        orderDtlList = gson.fromJson(orderDtls, new TypeToken<List<SalesDtlBean>>() {
        }.getType());
        orderPayWayList = gson.fromJson(orderPay, new TypeToken<List<OrderPayWayBean>>() {
        }.getType());
        customerCardsList = gson.fromJson(orderCard, new TypeToken<List<CustomerCards>>() {
        }.getType());
        // Only the item details are listed on screen; the payment and card lists are used only
        // when printing.
        mAdapter.setData(orderDtlList);
    }

    @Override
    protected void click(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.checkBtn:
                intent = new Intent(this, CheckSaleOnlineMoneyInfoActivity.class);
                // Passes the payment JSON string exactly as it arrived in the dto.
                intent.putExtra("orderPay", orderPay);
                startActivity(intent);
                break;
            case R.id.printSaleList:
                //打印小票
                int printModelChoice = PreferenceUtils.getPrefInt(this, "printAModel", 0);
                if (mPrinter == null) {
                    mPrinter = new BasePrinter(this);
                }
                // Prints from the same parsed lists the screen shows, so the receipt matches the
                // listed rows.
                mPrinter.getPrinter(printModelChoice).localSaleListPrint(salePrintDto, orderDtlList, orderPayWayList, customerCardsList, 6);
                break;
        }
    }

    @Override
    protected void initTitleView() {
        SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setSearchVisible(View.GONE);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("商品明细");
        // The left button only closes this screen.
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SaleLocalOnlinePrintActivity.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        orderNoTv = (TextView) findViewById(R.id.orderNo);
        allAmountTv = (TextView) findViewById(R.id.allAmount);
        amountTv = (TextView) findViewById(R.id.amount);
        remainTv = (TextView) findViewById(R.id.remain);
        Button checkBtn = (Button) findViewById(R.id.checkBtn);
        checkBtn.setOnClickListener(this);
        Button printBtn = (Button) findViewById(R.id.printSaleList);
        printBtn.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);

        // The launching intent must supply a printFlag string, since equals is called on it
        // directly. The print button becomes visible only for the value print, and otherwise keeps
        // its visibility from the layout.
        if (this.getIntent().getStringExtra("printFlag").equals("print")) {
            printBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the sale detail rows. Its list is the same reference as the activity's orderDtlList,
     * set through setData.
     */
    class ListAdapter extends BaseAdapter {

        private List<SalesDtlBean> saleDtlList;

        @Override
        public int getCount() {
            // A null list, as when the detail JSON was null, shows no rows.
            return (saleDtlList == null ? 0 : saleDtlList.size());
        }

        public void setData(List<SalesDtlBean> mList) {
            this.saleDtlList = mList;
            // Tells the ListView to redraw after the list reference changes.
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Integer 0 instead of a row when no list is set.
            return (saleDtlList == null ? 0 : saleDtlList.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views through the Holder stored as the view tag, so the
            // findViewById lookups run once per inflated row.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                // Inflating with a null parent means the ListView's layout parameters are not
                // applied to the row root at inflation.
                convertView = SaleLocalOnlinePrintActivity.this.getLayoutInflater().inflate(R.layout.sale_record_detail_item, null);

                holder.itemCode = (TextView) convertView.findViewById(R.id.itemCode);
                holder.settlePrice = (TextView) convertView.findViewById(R.id.ss);
                holder.salePrice = (TextView) convertView.findViewById(R.id.ys);
                holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
                holder.color = (TextView) convertView.findViewById(R.id.color);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.qty = (TextView) convertView.findViewById(R.id.qty);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            SalesDtlBean saleBean = saleDtlList.get(position);

            // A null entry in the parsed list yields a null row view rather than a filled one.
            if (null == saleBean) {
                convertView = null;
            } else {
                holder.itemCode.setText(saleBean.getItemCode());  //商品编号
                holder.itemName.setText(saleBean.getItemName());  //商品名
                holder.size.setText(saleBean.getSizeNo());   //size
                holder.color.setText(saleBean.getColorName()); //颜色
                holder.qty.setText("X" + saleBean.getQty()); //数量

                holder.settlePrice.setText("￥" + saleBean.getSettlePrice());//结算价
                holder.salePrice.setText("￥" + saleBean.getTagPrice()); //吊牌价格
                // The tag price is drawn struck through to set it apart from the settle price. The
                // flag is OR-ed in so other paint flags stay, and because every bound row sets it,
                // recycled views stay consistent.
                holder.salePrice.setPaintFlags(holder.salePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }
            return convertView;
        }

        /**
         * Caches one row's TextViews. settlePrice is bound to the ss view and salePrice, which
         * shows the tag price, to the ys view.
         */
        class Holder {

            private TextView color; //颜色
            private TextView itemCode; //商品编码
            private TextView itemName; //商品名
            private TextView salePrice;   //吊牌价
            private TextView settlePrice; //结算价
            private TextView size;      //size
            private TextView qty; //数量
        }
    }
}
