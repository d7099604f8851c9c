/*
 * Shows one page of a paged grid of module names, six per page, and displays a Toast with the
 * tapped module's name. newInstance stores the page number and the name list both in fields and in
 * the fragment arguments. onCreate reads them back from the arguments when the fields are empty,
 * as after the system re-creates the fragment. onCreateView builds a GridView with a
 * GridViewAdapter over the full list and the page number, and the remaining overrides forward
 * lifecycle and visibility changes to the Sensors tracking helper.
 */
package com.mibedor.bellepos.fragement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public final class ModuleFragment extends Fragment {
    /**
     * Key for mContent in the saved instance state; mContent round-trips through
     * onSaveInstanceState and onCreate.
     */
    private static final String KEY_CONTENT = "ModuleFragment:Content";
    private static final String KEY_PAGE_NUM = "ModuleFragment:PageNum";
    private static final String KEY_MODULES = "ModuleFragment:Modules";

    private int pageNum;
    private int mContent;
    private List<String> modules;
    private final static String TAG = "ModuleFragment";

    /**
     * Create this fragment only through this method. modules and pageNum are held in fields and
     * kept in the fragment arguments, and onCreateView dereferences modules, so it must be non-null.
     */
    public static ModuleFragment newInstance(int pageNum , List<String> modules) {
        Log.i(TAG,"--ModuleFragment--getPageTitle()");
        ModuleFragment fragment = new ModuleFragment();
        fragment.modules = modules;
        fragment.pageNum = pageNum;
        Bundle args = new Bundle();
        args.putInt(KEY_PAGE_NUM, pageNum);
        args.putStringArrayList(KEY_MODULES, new ArrayList<String>(modules));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG,"--ModuleFragment--onCreate()");

        Bundle args = getArguments();
        // The fields are set only on the instance built by newInstance. A fragment re-created by
        // the framework has modules null and must rebuild both values from the arguments.
        if (modules == null && args != null) {
            modules = args.getStringArrayList(KEY_MODULES);
            pageNum = args.getInt(KEY_PAGE_NUM);
        }

        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG,"--ModuleFragment--onCreateView()");

        View gridPageView = LayoutInflater.from(getActivity()).inflate(R.layout.module_item_gridview,null);
        GridView gridView = (GridView) gridPageView.findViewById(R.id.gv_home_item);
        // A transparent selector removes the default highlight on pressed cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        Log.i(TAG,"------------------->");
        Log.i(TAG,"pageNum = " + pageNum);
        Log.i(TAG,"modules = " + modules.toString());
        Log.i(TAG,"------------------->");
        // Receives the whole list rather than a slice, together with pageNum.
        GridViewAdapter adapter = new GridViewAdapter(getActivity(),modules,pageNum);
        gridView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // six items per page
                if ((pageNum * 6 + position) < modules.size()) {
                    // Maps the page-local position to an index in the full list. On page 2,
                    // position 3 gives index 15, which is shown only when modules has at least 16
                    // entries; positions past the end, as on a short last page, show nothing.
                    Toast.makeText(getActivity(), modules.get(pageNum*6 + position), Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        gridView.setAdapter(adapter);

        return gridPageView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        Log.i(TAG,"--ModuleFragment--onSaveInstanceState()");

        super.onSaveInstanceState(outState);
        // Saved after the super call. onCreate restores it only when the key is present, and
        // otherwise it stays 0.
        outState.putInt(KEY_CONTENT, mContent);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
