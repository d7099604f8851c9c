/*
 * Shows a list of return grade options and hands the chosen one back to the caller. onCreate sets
 * up the title bar, binds an empty list to the adapter in initView, and only then fills that same
 * list in initData, so the list must exist before initData runs. Which entries appear depends on
 * two stored preferences. Tapping an entry returns its code and label with result code 25 and
 * closes the screen.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.GoodsDiliverMethodAdapter;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class ReturnStyleActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Backs both the adapter and the click handler, so a clicked position is read straight from
     * this list.
     */
    private List<GoodsDiliverMethod> goodsDiliverMethodList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdilivermethod);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initTitleView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.score_head).findViewById(R.id.title_bar);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitleText(R.string.returnStyle);
        titleBarView.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        ListView listView = (ListView) findViewById(R.id.listview);
        // The adapter receives this same list instance and initData adds to it afterwards, which
        // is why initView has to run first.
        goodsDiliverMethodList = new ArrayList<GoodsDiliverMethod>();
        GoodsDiliverMethodAdapter mAdapter = new GoodsDiliverMethodAdapter(this, goodsDiliverMethodList, 1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");// 组织机构类型
        String isCanRecall = PreferenceUtils.getPrefString(getApplicationContext(), "is_can_recall", "0");//是否允许门店召回商品

        // Codes are numbered from 1 in the order entries are added, so they shift with the
        // preferences. With is_can_recall at its default "0" and the matching organTypeNo, yc gets
        // "1", kc "2" and sz "3". With any other is_can_recall value and any other organ type, kc
        // alone gets "1".
        int index = 1;
        GoodsDiliverMethod method1 = null;
        if (isCanRecall.equals("0")){
            method1 = new GoodsDiliverMethod();
            method1.setCode(String.valueOf(index++));
            method1.setMethod(getResString(R.string.yc));
            goodsDiliverMethodList.add(method1);
        }
        
        GoodsDiliverMethod method3 = new GoodsDiliverMethod();
        method3.setCode(String.valueOf(index++));
        method3.setMethod(getResString(R.string.kc));
        goodsDiliverMethodList.add(method3);
        
        // The sz entry appears only for this one organ type value; a missing preference falls back
        // to "" and skips it.
        if (!TextUtils.isEmpty(organTypeNo) && organTypeNo.equals("U010105")) {
            GoodsDiliverMethod method4 = new GoodsDiliverMethod();
            method4.setCode(String.valueOf(index++));
            method4.setMethod(getResString(R.string.sz));
            goodsDiliverMethodList.add(method4);
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String code = goodsDiliverMethodList.get(position).getCode();
        String method = goodsDiliverMethodList.get(position).getMethod();
        
        // Both code and label are returned, but the caller in this document reads only the
        // "method" extra.
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("method", method);
        // Result code 25 is the value the caller's onActivityResult matches to treat the extra as
        // the grade choice.
        setResult(25, intent);
        finish();
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
}
