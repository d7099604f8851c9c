/*
 * Menu screen with two buttons that open the goods location maintenance screen and the storage
 * maintenance screen, plus a title bar back button that finishes it. onCreate sets the layout,
 * then the title bar, then the buttons, whose clicks go through this activity's click method.
 */
package com.mibedor.bellepos.activity.location;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.view.TitleBarView;

/**
 * 仓位维护选择界面
 */
public class LocationTabActivity extends BaseActivity {
    private TitleBarView title;
    private Button btn_good;
    private Button btn_storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tab);
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        btn_good = (Button) findViewById(R.id.btn_good);
        btn_storage = (Button) findViewById(R.id.btn_storage);
        btn_good.setOnClickListener(this);
        btn_storage.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        // The title bar is looked up inside the included score_head header view, not directly in
        // the layout.
        View view=findViewById(R.id.score_head);
        title = (TitleBarView) view.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        title.setTitleText(getString(R.string.GoodsLocationMaintain));

    }

    @Override
    protected void click(View view) {
        // Each button opens its target through the base class's gotoExistActivity; clicks from any
        // other view are ignored.
        if(view.getId() ==  R.id.btn_good){
            gotoExistActivity(LocationMaintainActivity.class);
        }else if(view.getId() ==  R.id.btn_storage){
            gotoExistActivity(StorageMaintainActivity.class);
        }
    }
}
