/*
 * Lets the user pick a delivery method from a fixed list and returns the choice to the calling
 * activity. iniDate fills the shared goodsDiliverMethods list with entries coded "1", "2" and "3",
 * leaving out "1" when the intent's transferType is 64, and passes the list to the adapter.
 * initView must run first so the adapter exists before refreshListView. Tapping a row sends the
 * entry's code and method back with result code 21 and closes the screen.
 */
package com.mibedor.bellepos.activity.returngoods;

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
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.GoodsDiliverMethodAdapter;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class GoodsDiliverMethodActivity extends BaseActivity {
    private TitleBarView title;
    private ListView listView;
    private View scorehead;
    private GoodsDiliverMethodAdapter adapter;
    private List<GoodsDiliverMethod> goodsDiliverMethods = new ArrayList<>();
    /**
     * The back button finishes without calling setResult, so the caller receives the default
     * cancelled result and no code or method extras.
     */
    private View.OnClickListener titleBtnLeftlistener=new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            GoodsDiliverMethodActivity.this.finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdilivermethod);
        initTitleView();
        initView();
        iniDate();
        // Logs what 72 pixels equal in density-independent pixels on this device.
        Logger.i(TAG,"72px = ",""+ DensityUtil.pixelsToDip(getApplicationContext(),72));
    }

    @Override
    protected void initTitleView() {
        scorehead = findViewById(R.id.score_head);
        title = (TitleBarView) scorehead.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(titleBtnLeftlistener);
        title.setTitleText( getString(R.string.logisticsstyle));
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new GoodsDiliverMethodAdapter(getApplicationContext(), goodsDiliverMethods);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes directly into the activity's list, the same list the
                // adapter was built with.
                String code=goodsDiliverMethods.get(position).getCode();
                String method=goodsDiliverMethods.get(position).getMethod();
                Intent intent=new Intent();
                intent.putExtra("code",code);
                intent.putExtra("method",method);
                // Callers must check for result code 21 and then read the "code" and "method"
                // extras.
                setResult(21,intent);
                GoodsDiliverMethodActivity.this.finish();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

    }

    private void iniDate() {
        Intent intent =getIntent();
        // Stays 0 when there is no intent or no transferType extra, which keeps the warehouse
        // option in the list.
        int transferType=0;
        if(intent!=null){
            transferType=intent.getIntExtra("transferType",0);
        }
        // Example: transferType 64 gives two rows (codes "2" and "3"); any other value gives three
        // rows, starting with code "1".
        if(transferType!=64) {
            GoodsDiliverMethod goodsDiliverMethod = new GoodsDiliverMethod();
            goodsDiliverMethod.setCode("1");
            goodsDiliverMethod.setMethod(getResString(R.string.warehouseTransport));
            goodsDiliverMethods.add(goodsDiliverMethod);
        }
        GoodsDiliverMethod goodsDiliverMethod1 = new GoodsDiliverMethod();
        goodsDiliverMethod1.setCode("2");
        goodsDiliverMethod1.setMethod(getResString(R.string.shopTakeTheir));
        goodsDiliverMethods.add(goodsDiliverMethod1);

        GoodsDiliverMethod goodsDiliverMethod2 = new GoodsDiliverMethod();
        goodsDiliverMethod2.setCode("3");
        goodsDiliverMethod2.setMethod(getResString(R.string.threeDistribution));
        goodsDiliverMethods.add(goodsDiliverMethod2);

        refreshListView(goodsDiliverMethods);
    }

    private void refreshListView(List<GoodsDiliverMethod> goodsDiliverMethods) {
        adapter.updateListView(goodsDiliverMethods);

    }


    /**
     * Title bar clicks are handled by the dedicated listener, so this switch has no cases of its
     * own.
     */
    @Override
    protected void click(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
