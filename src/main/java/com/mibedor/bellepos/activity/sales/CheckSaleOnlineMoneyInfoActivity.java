/*
 * Lists the payment lines of a sale from data the caller passes in, not from the database.
 * onCreate reads a JSON string from the "orderPay" extra, and initView wires the list and button,
 * then parses that string with Gson into OrderPayWayBean objects and hands them to the adapter,
 * all on the UI thread. Each row shows a pay name and an amount, and both the back arrow and
 * sureBtn close the screen.
 */
package com.mibedor.bellepos.activity.sales;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.salePrint.OrderPayWayBean;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.util.List;

public class CheckSaleOnlineMoneyInfoActivity extends BaseActivity {
    private static final String TAG =CheckSaleOnlineMoneyInfoActivity.class.getSimpleName();

    private String orderNo;
    private ListAdapter mAdapter;
    private List<OrderPayWayBean> mOrderPayWayList;
    private ListView mListView;
    private String orderPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outside_callipers);
        // Must be read before initView runs, because initView parses this string.
        orderPay=getIntent().getStringExtra("orderPay");
        initTitleView();
        initView();
    }
    @Override
    protected void initTitleView() {
        SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setSearchVisible(View.GONE);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("收银信息");
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    @Override
    protected void initView() {
        mListView=(ListView) findViewById(R.id.listView);
        mAdapter=new ListAdapter();
        // The adapter is attached while it still has no list, so it reports zero rows until
        // setData is called a few lines below.
        mListView.setAdapter(mAdapter);
        Button sureBtn=(Button) findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // OrderPayWayBean objects instead of generic maps; Gson returns null for a null input,
        // which the adapter then shows as zero rows.
        mOrderPayWayList = gson.fromJson(orderPay, new TypeToken<List<OrderPayWayBean>>(){
        }.getType());
        // setData stores the parsed list and notifies the ListView, so the rows appear as soon as
        // the layout is drawn.
        mAdapter.setData(mOrderPayWayList);
    }

    @Override
    protected void click(View v) {
        // Only sureBtn is routed here; it closes the screen just as the back arrow does.
        switch(v.getId()){
            case R.id.sureBtn:
                finish();
                break;
        }
    }

    class ListAdapter extends BaseAdapter {
        private List<OrderPayWayBean> payWayList;

        @Override
        public int getCount() {
            // A null list, for example after a missing extra, counts as zero rows.
            if(payWayList==null)
                return 0;
            return payWayList.size();
        }
        public void setData(List<OrderPayWayBean> mOrderPayWayList){
            // The list is kept by reference as given, and the notify call triggers a redraw.
            payWayList=mOrderPayWayList;
            this.notifyDataSetChanged();
        }
        public List<OrderPayWayBean> getList(){
            return payWayList;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder=null;
            // Inflate only when there is no recycled view; otherwise reuse the Holder stored in
            // the view's tag to skip the lookups.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.check_pay_way_item, null);
                holder=new Holder();
                holder.payName=(TextView)convertView.findViewById(R.id.payName);
                holder.money=(TextView)convertView.findViewById(R.id.money);
                convertView.setTag(holder);
            }else{
                holder=(Holder) convertView.getTag();
            }
            // position comes from the ListView and stays between 0 and getCount() - 1.
            OrderPayWayBean payWayDto=payWayList.get(position);
            if(payWayDto==null){
                return null;
            }else{
                holder.payName.setText(payWayDto.getPayName());
                // The amount is shown as plain String.valueOf text, with no currency sign or
                // rounding.
                holder.money.setText(String.valueOf(payWayDto.getAmount()));
            }
            return convertView;
        }

        class Holder{
            TextView payName;
            TextView money;
        }
    }
}
