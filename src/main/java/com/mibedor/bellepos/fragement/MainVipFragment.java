/*
 * Shows the member menu. Rows of MenuModule whose menuCode is 55030000 are read from the local
 * database on a ThreadUtils worker, then handed to a MemberListAdapter on the thread that owns
 * handler. initView must run before initData, because the posted update uses mAdapter. Tapping the
 * row with module code 55030001 opens the member list page in WebActivity; any other row opens
 * nothing, and every tap is tracked.
 */
package com.mibedor.bellepos.fragement;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MemberListAdapter;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.webview.WebActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainVipFragment extends BaseViewPageFragment implements AdapterView.OnItemClickListener {
    private TitleBarView titleBarView;
    private ListView mListView;
    private MemberListAdapter mAdapter;
    private final static String TAG = MainVipFragment.class.getSimpleName();
    private Dao moduleDao;
    private List<BaseModel> mList = new ArrayList<>();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment. initData uses it to bring the query result back from the worker thread.
     */
    private Handler handler = new Handler();

    @Override
    protected View setBaseView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_inventory, null);
    }

    @Override
    protected void initView() {
        titleBarView = (TitleBarView) baseView.findViewById(R.id.title_bar);
        titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(R.string.main_vip);
        mListView = (ListView) baseView.findViewById(R.id.listView);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mListView.setDividerHeight(10);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new MemberListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        Logger.e(TAG, "会员模块加载数据");
        mList.clear();
        moduleDao = DbManager.getInstance(getActivity()).getDao(MenuModule.class);
        // The query runs off the calling thread. The adapter is updated only inside the posted
        // Runnable, because adapter changes and notifyDataSetChanged drive the ListView, whose
        // views belong to the UI thread.
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    mList = moduleDao.queryForEq("menuCode", "55030000");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (SQLException e) {
                    // On a failed query nothing is posted, so the adapter is neither given a new
                    // list nor notified.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuModule module = (MenuModule) mAdapter.getList().get(position);
        if (module.getModuleCode().equals("55030001")) {    //会员模块
            gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/user_list"));
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    /**
     * Unlike the sales screens, turns the loading indicator off while keeping the network error
     * view on.
     */
    private void gotoWebActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("web_show_title", false);
        bundle.putBoolean("web_show_bootom", false);
        bundle.putBoolean("web_show_loading", false);   //是否显示loading
        bundle.putBoolean("web_show_error", true);      //是否显示网络错误
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
