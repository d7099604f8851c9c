/*
 * Settles payment for one order at the till. Order and pay-way data are read on a background task.
 * The pay way whose name matches the literal in doInUI is pre-filled with the order amount. The
 * cashier types an amount per pay way (card pay ways also take a card id), and every edit
 * recomputes the amount received and the change. After the dialog is confirmed, collectMoney
 * writes one OcOrderPaywayDto per non-zero pay way, updates the order record with pay time,
 * totals, change, an optional ticket number and the confirm flag, and returns RESULT_OK. The
 * fields amount, allAmount and remainAmount, and the SalePayWayDto objects that the row watchers
 * mutate, are the state shared between these steps.
 */
package com.mibedor.bellepos.activity.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CollectMoneyActivity extends BaseActivity {
    /**
     * Intent extra key the caller must set to the order number being settled.
     */
    public final static String ORDER_NO = "ORDER_NO";
    /**
     * Total due, taken from the order record in setData and written back unchanged in
     * collectMoney.
     */
    private BigDecimal allAmount;
    /**
     * Starts as the order's amount, then becomes the sum of all entered pay-way amounts each time
     * countMoney runs.
     */
    private BigDecimal amount;
    /**
     * Change owed: amount minus allAmount when more was received, otherwise zero; it stays null
     * until countMoney first runs.
     */
    private BigDecimal remainAmount;
    private TextView allAmountTv;
    private TextView amountTv;
    private TextView remainTv;
    private OcOrderMainDto ocOrderMain;
    private Dao salePayWayDao;
    private Dao ocOrderMainDao;
    private Dao ocOrderPaywayDao;
    private ListAdapter mAdapter;
    private String orderNo;
    /**
     * Every configured pay way; the row watchers set money and card id directly on these objects,
     * and collectMoney reads them back.
     */
    private List<SalePayWayDto> mList;
    /**
     * Footer field for a ticket number, copied onto the order in collectMoney only when non-empty.
     */
    private EditText ticketEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money);
        salePayWayDao = DbManager.getInstance(this).getDao(SalePayWayDto.class);
        ocOrderMainDao = DbManager.getInstance(this).getDao(OcOrderMainDto.class);
        ocOrderPaywayDao = DbManager.getInstance(this).getDao(OcOrderPaywayDto.class);
        orderNo = getIntent().getStringExtra(ORDER_NO);
        if (TextUtils.isEmpty(orderNo)) {
            // finish() does not return from onCreate, so the setup below still runs before the
            // activity closes.
            finish();
        }
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initView() {
        ListView mListView = (ListView) findViewById(R.id.payWayList);
        // The footer reuses the pay-way row layout, but only its money EditText is used, as the
        // ticket number input.
        View footerView = this.getLayoutInflater().inflate(R.layout.pay_way_item, null);
        ticketEt = (EditText) footerView.findViewById(R.id.money);
        ticketEt.setHint("请输入");
        // Added before setAdapter, which older platform versions require for list footers.
        mListView.addFooterView(footerView);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        allAmountTv = (TextView) findViewById(R.id.allAmount);
        amountTv = (TextView) findViewById(R.id.amount);
        remainTv = (TextView) findViewById(R.id.remain);
        Button sureBtn = (Button) findViewById(R.id.confirmBtn);
        sureBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setSearchVisible(View.GONE);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("收银/结算");
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initData() {
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInUI(Object obj, Integer what) {
                // 100 is sent only after both queries succeed; the 101 sent on SQLException is
                // ignored, so a failure leaves the screen empty.
                if (what == 100) {
                    setData(ocOrderMain);
                    // The matching pay way gets the order amount before setData, so its field
                    // shows it pre-filled; for an amount of 120 that field shows "120". countMoney
                    // is not called here, so the change text stays blank until an edit.
                    for (SalePayWayDto payway : mList) {
                        if (payway != null && !TextUtils.isEmpty(payway.getPayName()) && payway.getPayName().equals("现金")) {
                            payway.setMoney(amount);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.setData(mList);
                    }
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // queryForFirst gives the first matching row or null; with null, setData
                    // leaves the totals unset.
                    ocOrderMain = (OcOrderMainDto) ocOrderMainDao.queryBuilder()
                            .where()
                            .eq("orderNo", orderNo)
                            .queryForFirst();
                    // Loads every pay way with no filter, so every configured method appears as a
                    // row.
                    mList = salePayWayDao.queryBuilder().query();
                    transfer("db", 100);
                } catch (SQLException e) {
                    transfer("db", 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void finish() {

            }
        });
    }

    private void setData(OcOrderMainDto ocOrderMain) {
        // With no order record, allAmount and amount keep their previous values, which are null on
        // first load.
        if (ocOrderMain != null) {
            allAmount = ocOrderMain.getAllAmount();
            allAmountTv.setText("￥" + allAmount);
            amount = ocOrderMain.getAmount();
            amountTv.setText("￥" + amount);
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                showDialog();
                break;
        }
    }

    private void countMoney() {
        if (mAdapter != null && mAdapter.getList() != null) {
            // Re-sums from zero on each edit and skips blank fields. Cash 100 plus card 50 gives
            // 150; with allAmount 120 the change is 30, and with allAmount 200 it is 0.
            amount = new BigDecimal(0);
            List<SalePayWayDto> saleWayList = mAdapter.getList();
            for (SalePayWayDto dto : saleWayList) {
                if (dto.getMoney() != null) {
                    BigDecimal m = dto.getMoney();
                    amount = amount.add(m);
                }
            }
            amountTv.setText("￥" + amount);
            // BigDecimal.compareTo returns 1 only when amount is larger, and it ignores scale, so
            // 120.00 against 120 counts as equal and gives zero change.
            if (amount.compareTo(allAmount) == 1) {
                remainAmount = amount.subtract(allAmount);
            } else {
                remainAmount = new BigDecimal(0);
            }
            remainTv.setText("￥" + remainAmount);
        }
    }

    /**
     * Only the positive button runs collectMoney; the negative button just records the tap and
     * lets the dialog close.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.collectMoney);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                collectMoney();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    private void collectMoney() {
        if (mAdapter != null && mAdapter.getList() != null) {
            // compareTo != -1 means the amount received is at least the total due; below that,
            // nothing is saved and a toast is shown instead.
            if(amount!=null&&amount.compareTo(allAmount)!=-1){
                List<SalePayWayDto> saleWayList = mAdapter.getList();
                // One formatter is shared for all timestamps in this call; the pattern keeps the
                // time of day even though a java.sql.Date is formatted.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (SalePayWayDto dto : saleWayList) {
                    OcOrderPaywayDto paywayDto = new OcOrderPaywayDto();
                    // Blank or zero amounts produce no payment row; compareTo treats 0.00 as zero
                    // too.
                    if (dto.getMoney() == null||dto.getMoney().compareTo(BigDecimal.ZERO)==0)
                        continue;
                    paywayDto.setOrderNo(orderNo);
                    paywayDto.setOcOrderMainDto(ocOrderMain);
                    paywayDto.setOutDate(ocOrderMain.getOutDate());
                    paywayDto.setPayCode(dto.getPayCode());
                    paywayDto.setPayName(dto.getPayName());
                    // The card id typed in a card row is stored as the payment's way number.
                    paywayDto.setPaywayNum(dto.getCardId());
                    paywayDto.setAmount(dto.getMoney());
                    // Each payment row reads the clock on its own, so rows written in one call can
                    // differ by a second.
                    String date = format.format(new Date(System.currentTimeMillis()));
                    paywayDto.setPaywayDatetime(date);
                    paywayDto.setOrderType(ocOrderMain.getOrderType());
                    // The creator is the "username" preference, or an empty string when it is
                    // unset.
                    paywayDto.setCreateUser(PreferenceUtils.getPrefString(getApplicationContext(), "username", ""));
                    paywayDto.setCreateTime(date);
                    paywayDto.setUpdateTime(date);
                    try {
                        // A failed insert is only logged; the loop continues and any rows already
                        // inserted stay saved.
                        ocOrderPaywayDao.create(paywayDto);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                String payTime = format.format(new Date(System.currentTimeMillis()));
                if(ticketEt != null && ticketEt.getEditableText()!=null)
                {
                	String tickt = ticketEt.getEditableText().toString();
                	// An empty ticket field leaves any existing ticket number on the order
                	// untouched.
                	if (!TextUtils.isEmpty(tickt))
                	{
                		ocOrderMain.setMarketTicketNo(tickt);
                	}
                }
                ocOrderMain.setPayTime(payTime);
                ocOrderMain.setAllAmount(allAmount);
                ocOrderMain.setAmount(amount);
                // remainAmount is still null when no field was ever edited; the fallback subtracts
                // directly, so 120 received against 120 due stores 0.
                ocOrderMain.setRemainAmount(remainAmount != null ? remainAmount : amount.subtract(allAmount));
                ocOrderMain.setConfirmFlag(OcOrderMainDto.CONFIRM_YES);
                try {
                    // An update failure is only logged; the screen still returns RESULT_OK and
                    // closes.
                    ocOrderMainDao.update(ocOrderMain);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Tells the caller that settlement finished, so it can refresh the order.
                setResult(RESULT_OK);
                finish();
            }else{
                ToastUtil.toastL(getApplicationContext(),"实收金额不足");
            }
        }
    }

    class ListAdapter extends BaseAdapter {
        private List<SalePayWayDto> salePayWayList;

        @Override
        public int getCount() {
            if (salePayWayList == null)
                return 0;
            return salePayWayList.size();
        }

        public void setData(List<SalePayWayDto> mList) {
            salePayWayList = mList;
            this.notifyDataSetChanged();
        }

        public List<SalePayWayDto> getList() {
            return salePayWayList;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so the watchers added below
            // never pile up on a reused view, at the cost of re-inflating while scrolling.
            Holder holder = new Holder();
            View view = getLayoutInflater().inflate(R.layout.pay_way_item, null);
            holder.defaultView = (LinearLayout) view.findViewById(R.id.defaultView);
            holder.cardView = (LinearLayout) view.findViewById(R.id.cardView);
            holder.payName = (TextView) view.findViewById(R.id.payName);
            holder.cardPayName=(TextView) view.findViewById(R.id.cardPayName);
            holder.cardId=(EditText) view.findViewById(R.id.cardId);
            holder.cardMoney=(EditText) view.findViewById(R.id.cardMoney);
            holder.money = (EditText) view.findViewById(R.id.money);
            view.setTag(holder);

            final SalePayWayDto salePayWay = salePayWayList.get(position);
            // A cardFlag of 1 selects the card layout with card id and amount fields; any other
            // value uses the plain amount field.
            Byte cardFlag = salePayWay.getCardFlag();
            String payName=salePayWay.getPayName();
            // A null amount shows as an empty field rather than the text "null".
            String money=salePayWay.getMoney()==null?"":String.valueOf(salePayWay.getMoney());
            // card payments show the card number and amount fields
            if (cardFlag.byteValue() == 1) {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.defaultView.setVisibility(View.GONE);
                holder.cardPayName.setText(payName);
                holder.cardMoney.setText(money);
                String cardNo=salePayWay.getCardId();
                if(!TextUtils.isEmpty(cardNo))
                    holder.cardId.setText(cardNo);
            } else {
                holder.cardView.setVisibility(View.GONE);
                holder.defaultView.setVisibility(View.VISIBLE);
                holder.payName.setText(payName);
                holder.money.setText(money);
            }
            // Watchers go on both amount fields whatever the layout; only the visible one can be
            // edited, so only it updates the pay way.
            holder.money.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Typing "12.5" stores 12.5 and recomputes the totals. Clearing the field
                        // stores null, which countMoney skips. Text BigDecimal cannot parse, such
                        // as ".", throws, and the catch keeps the previous amount without
                        // recomputing.
                        if (s != null && !TextUtils.isEmpty(s.toString())) {
                            String str = s.toString();
                            BigDecimal money = new BigDecimal(str);
                            salePayWay.setMoney(money);
                        } else {
                            salePayWay.setMoney(null);
                        }
                        countMoney();
                    } catch (Exception e) {

                    }
                }
            });
            holder.cardMoney.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Same parsing as the plain amount field; card rows feed countMoney in
                        // exactly the same way.
                        if (s != null && !TextUtils.isEmpty(s.toString())) {
                            String str = s.toString();
                            BigDecimal money = new BigDecimal(str);
                            salePayWay.setMoney(money);
                        } else {
                            salePayWay.setMoney(null);
                        }
                        countMoney();
                    } catch (Exception e) {

                    }
                }
            });
            holder.cardId.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The card id is stored as typed, including an empty string when the field is
                    // cleared.
                    salePayWay.setCardId(s.toString());
                }
            });
            return view;
        }

        class Holder {
            private TextView payName;
            private TextView cardPayName;
            private EditText money;
            private EditText cardId;
            private EditText cardMoney;
            private LinearLayout defaultView;
            private LinearLayout cardView;
        }
    }
}
