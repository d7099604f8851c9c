/*
 * Shows the goods of one delivery box: it reads the box number and its detail rows from the
 * launching intent and fills a header with totals of sent quantity, checked quantity and their
 * difference. The list can show either all rows, sorted by item code, or a difference view. In
 * that view, rows with the same item code and size are merged, and only items whose summed
 * send-minus-check is non-zero are kept. The right title button toggles between the two views,
 * tracked by the showDiff flag. The screen opens in the difference view because initDate calls
 * showDiff().
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryBoxAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 箱详情
 */
public class TakeDeliveryBoxActivity extends BaseActivity {
    private TitleBarView title;
    private View scoreHeadView;
    private ListView lv;
    private CommonProDialog commonProDialog;
    /**
     * Replaced in initDate by the list from the intent. Sorted in place whenever the full list is
     * shown, so its order changes after the first switch to "all".
     */
    private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
    private TakeDeliveryBoxAdapter adapter;

    private BillDeliveryDtlDao billDeliveryDetailDao;
    private TextView boxNoTV;
    private TextView goodsSumTV;
    private TextView deliverNum;
    private TextView examineNum;
    private TextView differenceNum;
    /**
     * True means the next right-button press builds the difference view. showDiff() always leaves
     * it false, so after onCreate the first press shows all rows.
     */
    private Boolean showDiff = true;//是否显示差异
    /**
     * These three totals are reset to zero and recomputed on each changeGoodsSumTextView call.
     */
    private int examineSum = 0;
    private int differenceSum = 0;
    private int sum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_box);
        initDao();
        initTitleView();
        initView();
        // Order matters: initDate writes into the views found by initView, and showDiff changes
        // the title button set up in initTitleView.
        initDate();
    }

    private void initDao() {
        billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
    }

    @Override
    protected void click(View view) {
    }

    @Override
    protected void initTitleView() {
        scoreHeadView = (View) findViewById(R.id.score_head);
        title = (TitleBarView) scoreHeadView.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(onBtnLeftClickListener);
        title.setTitleText(getString(R.string.boxDetail));
        title.setBtnRight(R.drawable.show_differ_img);
        title.setBtnRightOnclickListener(onBtnRightClickListener);
    }

    @Override
    protected void initView() {
        commonProDialog = new CommonProDialog(TakeDeliveryBoxActivity.this);
        lv = (ListView) findViewById(R.id.lv);
        boxNoTV = (TextView) findViewById(R.id.boxNoTV);
        goodsSumTV = (TextView) findViewById(R.id.goodsSumTv);
        deliverNum = (TextView) findViewById(R.id.deliver_num);//发货总件数
        examineNum = (TextView) findViewById(R.id.examine_num);
        differenceNum = (TextView) findViewById(R.id.difference_num);
    }

    private void initDate() {
        String boxNo = getIntent().getStringExtra("boxNo");
        boxNoTV.setText(boxNo);
        // The extra must hold a serializable List of BillDeliveryDtl; the cast is unchecked.
        billDeliveryDtls = (List<BillDeliveryDtl>) getIntent().getSerializableExtra("BillDeliveryDtls");
        showDiff();
        changeGoodsSumTextView();
    }

    /**
     * Totals cover every row, not only the rows listed. Example: sent 3, 1, 2 and checked 1, 2, 2
     * give sum 6, examineSum 5 and differenceSum 1, which always equals sum minus examineSum.
     */
    private void changeGoodsSumTextView() {
        sum = 0;
        examineSum = 0;
        differenceSum = 0;
        //查询箱内的商品数量
        for (int i = 0; i < billDeliveryDtls.size(); i++) {
            sum = billDeliveryDtls.get(i).getSendOutQty() + sum;
            examineSum = billDeliveryDtls.get(i).getCheckQty() + examineSum;
            differenceSum = (billDeliveryDtls.get(i).getSendOutQty() - billDeliveryDtls.get(i).getCheckQty())
                    + differenceSum;
        }
        examineNum.setText(examineSum + "");
        differenceNum.setText(differenceSum + "");
        deliverNum.setText(sum + "");
        // The same sent total also goes into the summary line, followed by a unit string from
        // resources.
        goodsSumTV.setText(sum + getString(R.string.tiao));
    }

    /**
     * Sorts the given list in place, then binds a freshly built adapter to the ListView each time
     * instead of reusing the old one.
     */
    private void refreshlistview(List<BillDeliveryDtl> billDeliveryDtls, boolean isShow) {
        Collections.sort(billDeliveryDtls, new Comparator<BillDeliveryDtl>() {
            @Override
            public int compare(BillDeliveryDtl lhs, BillDeliveryDtl rhs) {
                // Plain String order, so for example "A10" sorts before "A9".
                return lhs.getItemCode().compareTo(rhs.getItemCode());
            }
        });
        adapter = new TakeDeliveryBoxAdapter(TakeDeliveryBoxActivity.this, billDeliveryDtls);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lv.invalidate();
    }

    /**
     * 左侧按钮监听
     */
    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Difference view: recomputes the merged rows from billDeliveryDtls and swaps the
            // button icon to "show all".
            if (showDiff) {
                //显示差异
                showDiff();
                showDiff = false;
            } else {
                // 显示全部
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                title.setBtnRight(R.drawable.show_differ_img);
                showDiff = true;
                refreshlistview(billDeliveryDtls, true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Builds the difference view. If the row list is empty, only the icon and flag change and the
     * list is left untouched.
     */
    private void showDiff() {
        title.setBtnRight(R.drawable.show_all_img);

        if (!ListUtils.isEmpty(billDeliveryDtls)) {
            List<BillDeliveryDtl> Dtls = new ArrayList<BillDeliveryDtl>();
            List<BillDeliveryDtl> sameDtls = new ArrayList<BillDeliveryDtl>();
            for (BillDeliveryDtl transferDetailDtl : billDeliveryDtls) {
                int checkQty = transferDetailDtl.getCheckQty();
                int sendOutQty = transferDetailDtl.getSendOutQty();
                // Rows are split by their own difference. Rows with zero difference only count
                // toward merged items that differ elsewhere.
                int diff = sendOutQty - checkQty;
                if (diff != 0) {
                    Dtls.add(transferDetailDtl);
                } else {
                    sameDtls.add(transferDetailDtl);
                }
            }
            //需要合并了的
            List<BillDeliveryDtl> checkedDtls = new ArrayList<BillDeliveryDtl>();
            //需要显示的过滤之后的
            List<BillDeliveryDtl> totalDiffDtls = new ArrayList<BillDeliveryDtl>();
            if (!ListUtils.isEmpty(Dtls)) {
                for (int i = 0; i < Dtls.size(); i++) {
                    //外层循环
                    //校验此条差异记录是否已经被选中合并过
                    BillDeliveryDtl diffDtl = Dtls.get(i);
                    int isChecked = 0;
                    // A later row of an item code and size already merged is skipped, because the
                    // first occurrence summed all of that item's rows.
                    for (BillDeliveryDtl tmpDtl : checkedDtls) {
                        if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                && diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
                            //已经被选中合并过,跳过
                            isChecked = 1;
                            break;
                        }
                    }
                    if (isChecked == 1) {
                        continue;
                    }
                    //新记录,加入到已经选中的集合
                    checkedDtls.add(diffDtl);
                    //计算所有相同商品差异
                    int totalDif = diffDtl.getSendOutQty() - diffDtl.getCheckQty();
                    // Adds the differences of later rows of the same item code and size. Example:
                    // diffs 2 and -1 give totalDif 1.
                    for (int j = i + 1; j < Dtls.size(); j++) {
                        //内层循环
                        BillDeliveryDtl tmpDtl = Dtls.get(j);
                        if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                && diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
                            int diff = tmpDtl.getSendOutQty() - tmpDtl.getCheckQty();
                            totalDif += diff;
                        }
                    }
                    //若差异总和不为0
                    List<BillDeliveryDtl> diffDtls = new ArrayList<BillDeliveryDtl>();
                    // If the differences cancel out, for example 2 and -2, the item is left out of
                    // the view entirely.
                    if (totalDif != 0) {
                        //添加第一条
                        diffDtls.add(diffDtl);
                        //在加1,避免重复计算
                        for (int k = i + 1; k < Dtls.size(); k++) {
                            BillDeliveryDtl tmpDtl = Dtls.get(k);
                            if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                    && diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
                                diffDtls.add(tmpDtl);
                            }
                        }
                        //计算总记录数
                        int totalSendQty = 0;
                        int totalCheckQty = 0;
                        for (BillDeliveryDtl tmpDtl : diffDtls) {
                            totalSendQty += tmpDtl.getSendOutQty();
                            totalCheckQty += tmpDtl.getCheckQty();
                        }
                        int i1 = totalCheckQty - totalSendQty;
                        //相同商品最后完全合并到一个对象
                        BillDeliveryDtl tmpTotDtl = new BillDeliveryDtl();
                        // Only the code, colour, name and size are copied from the first row; any
                        // other fields keep the bean's defaults.
                        tmpTotDtl.setItemCode(diffDtls.get(0).getItemCode());
                        tmpTotDtl.setColorName(diffDtls.get(0).getColorName());
                        tmpTotDtl.setItemName(diffDtls.get(0).getItemName());
                        tmpTotDtl.setSizeNo(diffDtls.get(0).getSizeNo());
                        tmpTotDtl.setSendOutQty(totalSendQty);
                        tmpTotDtl.setCheckQty(totalCheckQty);
                        totalDiffDtls.add(tmpTotDtl);
                    }
                }
                //差异记录合并完成,接下来合并相同记录入显示集合
                if (!ListUtils.isEmpty(totalDiffDtls)) {
                    //加入相同记录
                    for (BillDeliveryDtl sameDtl : sameDtls) {
                        for (BillDeliveryDtl diffDtl : totalDiffDtls) {
                            if (sameDtl.getItemCode().equals(diffDtl.getItemCode())
                                    && sameDtl.getSizeNo().equals(diffDtl.getSizeNo())) {
                                // Zero-difference rows of an item that is shown are folded in.
                                // Example: merged sent 4 / checked 3 plus a same row of 2 / 2
                                // gives 6 / 5.
                                diffDtl.setSendOutQty(diffDtl.getSendOutQty() + sameDtl.getSendOutQty());
                                diffDtl.setCheckQty(diffDtl.getCheckQty() + sameDtl.getCheckQty());
                            }
                        }
                    }
                }
            }
            // An empty result still replaces the adapter, clearing the list before the "no
            // difference" view is shown.
            refreshlistview(totalDiffDtls, false);
            if (ListUtils.isEmpty(totalDiffDtls)) {
                findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
            }
        }
        showDiff = false;
    }
}
