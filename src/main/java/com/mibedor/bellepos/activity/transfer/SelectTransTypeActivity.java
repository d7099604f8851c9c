/*
 * Shows a list of transfer types chosen by the bill type passed in BILL_TYPE. The tapped entry
 * goes back with result code 22: its numeric code under "transferType" and its label under
 * "transferStr". Bill type 1319 gets codes 0 and 1. Any other value, including the default 1317,
 * gets 0 and 3, then 32 only when the can_use_initial_business preference is 1, then 64. The list
 * is filled in onCreate after initView has handed it to the adapter.
 */
package com.mibedor.bellepos.activity.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.DensityUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.GoodsDiliverMethodAdapter;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 调拨单据选择调拨类型
 */
public class SelectTransTypeActivity extends BaseActivity {
    // 标题栏
    private TitleBarView title;
    // 标题栏布局
    private View scorehead;
    // ListView
    private ListView listView;
    // ListView适配器
    private GoodsDiliverMethodAdapter adapter;
    // 可选的调拨类型
    private List<GoodsDiliverMethod> goodsDiliverMethods = new ArrayList<GoodsDiliverMethod>();
    /**
     * Intent extra key under which the caller passes the bill type.
     */
    public static final String BILL_TYPE = "BILL_TYPE";
    // 单据类型
    private int billType = 1317;
    //是否可用期初业务
    private int can_use_initial_business=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdilivermethod);
        Intent inIntent = getIntent();
        if (inIntent != null) {
            // A missing extra keeps 1317, which selects the non-1319 list.
            billType = inIntent.getIntExtra(BILL_TYPE, 1317);
        }
        // Defaults to 0 when the preference is unset, which hides code 32.
        can_use_initial_business=PreferenceUtils.getPrefInt(this, "can_use_initial_business", 0);
        initTitleView();// 设置标题
        initView();// 初始化控件
        iniDate();
        // Logging only: prints the dip value of 72 pixels and has no effect on the list.
        Logger.i(TAG, "72px = ", DensityUtil.pixelsToDip(getApplicationContext(), 72) + "");
    }

    @Override
    protected void initTitleView() {
        scorehead = findViewById(R.id.score_head);
        title = (TitleBarView) scorehead.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(titleBtnLeftlistener);
        title.setTitleText(this.getResString(R.string.transferType));
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new GoodsDiliverMethodAdapter(getApplicationContext(), goodsDiliverMethods, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = goodsDiliverMethods.get(position).getCode();
                String method = goodsDiliverMethods.get(position).getMethod();
                // Every code is built with String.valueOf of an int in iniDate, so parsing cannot
                // fail here; "64" becomes 64, the value ExpressActivity compares against its own
                // transferType extra.
                int dhCode = Integer.parseInt(code);
                Intent intent = new Intent();
                intent.putExtra("transferType", dhCode);
                intent.putExtra("transferStr", method);
                setResult(22, intent);
                finish();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Entries are added in display order, so a list position maps directly to its code; with the
     * preference off, position 2 is code 64.
     */
    private void iniDate() {
        if (billType == 1319) {
            GoodsDiliverMethod gdl = new GoodsDiliverMethod();
            gdl.setCode(String.valueOf(0));
            gdl.setMethod(this.getResString(R.string.transferNormal));
            goodsDiliverMethods.add(gdl);

            gdl = new GoodsDiliverMethod();
            gdl.setCode(String.valueOf(1));
            gdl.setMethod(this.getResString(R.string.transferGj));
            goodsDiliverMethods.add(gdl);
        } else {
            GoodsDiliverMethod gdl = new GoodsDiliverMethod();
            gdl.setCode(String.valueOf(0));
            gdl.setMethod(this.getResString(R.string.transferNormal));
            goodsDiliverMethods.add(gdl);

            gdl = new GoodsDiliverMethod();
            gdl.setCode(String.valueOf(3));
            gdl.setMethod(this.getResString(R.string.transferTm));
            goodsDiliverMethods.add(gdl);
            // Only value 1 enables this entry; any other number leaves it out.
            if(can_use_initial_business==1){
                gdl = new GoodsDiliverMethod();
                gdl.setCode(String.valueOf(32));
                gdl.setMethod(this.getResString(R.string.transferJh));
                goodsDiliverMethods.add(gdl);
            }
            gdl = new GoodsDiliverMethod();
            gdl.setCode(String.valueOf(64));
            gdl.setMethod(this.getResString(R.string.transferNG));
            goodsDiliverMethods.add(gdl);
        }

    }

    /**
     * The back button is wired to this listener directly instead of through click, which is why
     * click does nothing.
     */
    private View.OnClickListener titleBtnLeftlistener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    protected void click(View v) {
        v.getId();
    }

}
