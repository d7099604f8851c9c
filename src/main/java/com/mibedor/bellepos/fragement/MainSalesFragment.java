/*
 * Shows the sales menu as a list of MenuModule rows read from the local ORMLite database, and
 * opens a screen for the tapped row. initView builds the list and its SalesAdapter around the
 * shared list field. initData then refills that adapter from the rows whose menuCode is 55010000,
 * so initView has to run first. A tap is routed by the row's module code either to WebActivity
 * with a URL from UrlConstants or to one of the native sales activities, and one code asks the
 * user through showDialog when the network is up. Each tap is also reported to the Sensors
 * tracking helper.
 */
package com.mibedor.bellepos.fragement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.NetUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.sales.SaleOrderActivity;
import com.mibedor.bellepos.activity.sales.SaleRecordActivity;
import com.mibedor.bellepos.activity.sales.SaleStampActivity;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BindModuleByCode;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.webview.WebActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainSalesFragment extends BaseViewPageFragment {
    private TitleBarView titleBarView;
    private ListView listView;
    private SalesAdapter adapter;
    private Dao moduleDao;
    private boolean isViewInit = false;
    private boolean isDataInit = false;
    /**
     * Shared with the adapter by reference in initView; initData replaces it with the query result
     * and hands the new list to the adapter again.
     */
    private List<BaseModel> list = new ArrayList<>();

    @Override
    protected void click(View v) {

    }

    @Override
    protected void initView() {
        titleBarView = (TitleBarView) baseView.findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(R.string.main_sale);
        listView = (ListView) baseView.findViewById(R.id.listView);
        // A transparent divider with height 10 leaves a gap between rows without drawing a line.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setDividerHeight(10);
        listView.setVerticalScrollBarEnabled(false);
        adapter = new SalesAdapter(getActivity());
        // The list is still empty here; rows appear only after initData runs.
        adapter.setList(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected View setBaseView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_inventory, null);
    }

    @Override
    protected void initData() {
        // Empties the list the adapter still holds, so if the query below throws, the adapter is
        // given this now empty list and the menu shows no rows.
        list.clear();
        moduleDao = DbManager.getInstance(getActivity()).getDao(MenuModule.class);
        try {
            // queryForEq runs synchronously on the calling thread and returns a new list of
            // matching rows, which replaces the field rather than filling it.
            list = moduleDao.queryForEq("menuCode", "55010000");
        } catch (SQLException e) {
            e.printStackTrace();

        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();


    }

    /**
     * The shared extras are set up for every tap but used only by branches that open WebActivity.
     * Codes 55010002, 55010003, 55010007 and any code not listed launch nothing, yet the tap is
     * still tracked at the end.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("web_show_title", false);
            bundle.putBoolean("web_show_bootom", false);
            bundle.putBoolean("web_show_loading", true);   //是否显示loading
            bundle.putBoolean("web_show_error", true);      //是否显示网络错误
            // Reads from the adapter's list so that the position matches the row the user sees.
            MenuModule model = (MenuModule) adapter.getList().get(position);
            if ("55010001".equals(model.getModuleCode())) {
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order"));
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("55010002".equals(model.getModuleCode())) {
                // no action
            } else if ("55010003".equals(model.getModuleCode())) {
                // no action
            } else if ("55010004".equals(model.getModuleCode())) {
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/return_exchange/index"));
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("55010005".equals(model.getModuleCode())) {
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/unfinished_order"));
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("55010006".equals(model.getModuleCode())) {
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales_record/list"));
                intent.putExtras(bundle);
                startActivity(intent);
            } else if ("55010007".equals(model.getModuleCode())) {
                // no action
            } else if ("55010008".equals(model.getModuleCode())) {
                // Same web order page as 55010001, but with the isFastBill query flag set to true.
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order?isFastBill=true"));
                intent.putExtras(bundle);
                startActivity(intent);
            }else if("55010010".equals(model.getModuleCode())){
                // Same web order page again, with businessType=6 in the query.
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order?businessType=6"));
                intent.putExtras(bundle);
                startActivity(intent);
            }else if ("55010011".equals(model.getModuleCode())) {
                    // With a network connection the user chooses between the web and native order
                    // screens in showDialog; without one, SaleOrderActivity opens directly.
                    if (NetUtil.isNetworkAvailable(getActivity())) {
                        showDialog();
                    }else{
                        startActivity(new Intent(getActivity(),SaleOrderActivity.class));
                    }
            }else if("55010012".equals(model.getModuleCode())){
                startActivity(new Intent(getActivity(),SaleRecordActivity.class));
            }else if("55010013".equals(model.getModuleCode())){
                startActivity(new Intent(getActivity(),SaleStampActivity.class));
            }else if("55010014".equals(model.getModuleCode())){
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/price_change/search"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // Runs after whichever branch was taken, including those that start nothing.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };


    /**
     * Binds each MenuModule to a row that shows its name and an icon chosen by BindModuleByCode
     * from the module code.
     */
    private class SalesAdapter extends BaseListAdapter {
        private Context context;
        public SalesAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.module_listview_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.nameText);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.icon_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MenuModule model = (MenuModule) list.get(position);
            holder.textView.setText(model.getModuleName());
            String moduleCode = model.getModuleCode();
            int imgResId = BindModuleByCode.getSalesModuleIcon(moduleCode);
            // A result of 0 means there is no icon resource for this code. Clearing the image
            // keeps a recycled row from showing the previous row's icon.
            if (imgResId != 0) {
                holder.imageView1.setImageResource(imgResId);
            } else {
                holder.imageView1.setImageDrawable(null);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
            ImageView imageView1;
        }
    }

    /**
     * Offers two ways to open the order screen. The positive button opens the web order page in
     * WebActivity with the same extras as code 55010001, and the negative button opens the native
     * SaleOrderActivity. Either choice is reported to the tracking helper after the activity
     * starts.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.saleRemind);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("web_show_title", false);
                bundle.putBoolean("web_show_bootom", false);
                bundle.putBoolean("web_show_loading", true);   //是否显示loading
                bundle.putBoolean("web_show_error", true);      //是否显示网络错误
                bundle.putString("web_url", UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order"));
                intent.putExtras(bundle);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getActivity(),SaleOrderActivity.class));
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.create().show();
    }
}
