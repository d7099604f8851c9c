/*
 * Shows a fixed list titled "实收明细" built by a RealTakeDeliveryAdapter. onCreate sets the layout,
 * wires the title bar, finds the ListView and fills it in initDate; the only action is the back
 * button, which closes the screen.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.RealTakeDeliveryAdapter;
import com.mibedor.bellepos.bean.takedelivery.ImitateDateBean2;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class RealTakeDeliveryActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private TitleBarView titleBar;
    // 数据展示列表
    private ListView lv;
    // 仿造数据
    private List<ImitateDateBean2> beans;
    private ImitateDateBean2 bean;
    private RealTakeDeliveryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtakedelivery);
        initTitleView();
        initView();
        initDate();
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleView() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setTitleText("实收明细");
        // Visibility flags for the title bar's three parts; the third is hidden.
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // Passing the activity routes the back button to click(), which finishes on
        // title_btn_left.
        titleBar.setBtnLeftOnclickListener(this);
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        lv = (ListView) findViewById(R.id.lv);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        beans = new ArrayList<ImitateDateBean2>();
        // Builds exactly three rows, each with the same fixed literal values; nothing here reads
        // the Intent or a database.
        int num = 3;
        for (int i = 0; i < num; i++) {
            bean = new ImitateDateBean2();
            bean.setBillNo("SGGP2001DU1CQ1");
            bean.setColor("U1");
            bean.setSize("230");
            bean.setSum("2");
            beans.add(bean);
        }
        adapter = new RealTakeDeliveryAdapter(getApplicationContext(), beans);
        lv.setAdapter(adapter);
        // The adapter is newly built over the full list, so this refresh and the invalidate only
        // force a redraw.
        adapter.notifyDataSetChanged();
        lv.invalidate();
    }

    @Override
    protected void click(View v) {
        // Only the left title button is handled; any other view id reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
