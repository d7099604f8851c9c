/*
 * Lists upload errors for bills, loaded from NetErrorMsgDao twenty rows at a time and filtered by
 * a bill number key typed into the title bar's search box. The first load, every search, every
 * text change and every pull-to-refresh go through initList, which resets the offset and queries
 * again from the start. Load-more moves the offset forward by 20 and appends the rows it gets.
 * pagingQuery runs the DAO call on a Task's background thread and fills the adapter in doInUI,
 * where a generation counter drops results from outdated refreshes. Tapping a row shows that row's
 * last message in a dialog.
 */
package com.mibedor.bellepos.activity.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MsgErrorAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传单据错误列表
 */
public class MsgErrorActivity extends BaseActivity {
    private static final String TAG = MsgErrorActivity.class.getSimpleName();
    private SearchTitleBarView titleBarView;
    protected CustomListView lv;
    private MsgErrorAdapter adapter;
    /**
     * Row offset of the next page passed to queryByBillNo: 0 for the first page, then 20, 40 and
     * so on as onLoadMore adds 20.
     */
    private int start = 0;
    /**
     * Read by pagingQuery when a query starts: true means the page replaces the list, false means
     * it is appended to it.
     */
    private boolean isRefresh = false;
    /**
     * Every refresh query bumps this counter. A result whose captured value differs from it is
     * discarded, so only the latest refresh, and load-mores issued after it, reach the adapter.
     */
    private int queryGeneration = 0;
    private List<NetErrorMsgBean> netErrorMsgBeans;// 上报错误的单据
    /**
     * Null until the first search, so the initial load passes null to queryByBillNo.
     */
    public String searchKey;// 搜索关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_msg_error);
        initTitleView();
        // Only starts the first query; the adapter and list it fills in doInUI are created by
        // initView on the next line.
        initList();
        initView();
    }

    protected void initTitleView() {
        titleBarView = ((SearchTitleBarView) findViewById(R.id.titleView));
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle(getString(R.string.uploadError2));
        titleBarView.setSearchHint(getString(R.string.searchBillNo));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        // Re-queries on every text change, not only on the keyboard's search action.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                search(titleBarView.getSearchText());
            }
        });
    }

    protected void initView() {
        lv = (CustomListView) findViewById(R.id.lv);
        adapter = new MsgErrorAdapter(this, new ArrayList<NetErrorMsgBean>());
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(onRefreshListener);
        lv.setOnLoadListener(onLoadMoreListener);
        lv.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Saves the key for later load-more pages and restarts paging from offset 0.
     */
    public void search(String key) {
        searchKey = key;
        initList();
    }

    private void initList() {
        start = 0;
        isRefresh = true;
        pagingQuery(start, searchKey);
    }

    /**
     * The start parameter shadows the field of the same name, so the offset queried is fixed when
     * the task is built, even if the field changes later.
     */
    private void pagingQuery(final int start, final String search) {
        final boolean refresh = isRefresh;
        // Only a refresh takes a new generation; a load-more reuses the current one. Example:
        // searching A takes generation 1 and typing B takes 2; if A's page arrives last, 1 != 2
        // and it is dropped.
        final int generation = refresh ? ++queryGeneration : queryGeneration;
        ThreadUtils.getInstance().execuse(new Task(this) {
            private List<NetErrorMsgBean> page;

            @Override
            public void doInBackground() {
                // The page travels through this task's own field, not through transfer()'s
                // payload. doInUI reads only what this query stored there.
                page = NetErrorMsgDao.getInstance(MsgErrorActivity.this).queryByBillNo(search, start);
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    if (generation != queryGeneration) {
                        return;
                    }
                    // Holds only the most recent page; the adapter holds the rows gathered so far.
                    netErrorMsgBeans = page;
                    if (refresh) {
                        // On a refresh the existing rows are cleared before the new page is
                        // appended, so the list restarts from the first page.
                        if (!ListUtils.isEmpty(adapter.getAllList())) {
                            adapter.clearAllList();
                        }
                    }
                    if (!ListUtils.isEmpty(netErrorMsgBeans)) {
                        adapter.add2Bottom(netErrorMsgBeans);
                        // A full page of 20 means more rows may follow, so the load-more footer is
                        // shown; a shorter page hides it. An empty page leaves the footer as it
                        // was.
                        if (netErrorMsgBeans.size() >= 20) {
                            lv.showFooterView();
                        } else {
                            lv.hideFooterView();
                        }
                    }
                    // Both completion calls run for either kind of query, ending any pull or
                    // load-more indicator, including when the page is empty.
                    lv.onRefreshComplete();
                    lv.onLoadMoreComplete();
                } else if (what == 101) {
                    ToastUtil.toasts(MsgErrorActivity.this, obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }
        });
    }

    @Override
    protected void click(View v) {
        finish();
    }

    /**
     * <b>功能描述：</b>列表点击事件<br>
     * <b>使用说明：</b>-<br>
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MsgErrorActivity.this);
            dialog.setTitle(getString(R.string.remind));
            // The adapter index is one less than the list position, so tapping position 1 shows
            // adapter item 0.
            dialog.setMessage(adapter.getItem(position - 1).getMessageLast());
            dialog.setCancelable(true);
            // The listener is empty; pressing the button only dismisses the dialog.
            dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    };

    /**
     * <b>功能描述：</b>搜索edittext点击事件<br>
     * <b>使用说明：</b>主要用来hid键盘<br>
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled here. It hides the keyboard, runs the
            // search and consumes the event; other actions return false so the default handling
            // applies.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive())
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                search(titleBarView.getSearchText());
                return true;
            }
            return false;
        }
    };

    /**
     * <b>功能描述：</b>删除单号监听事件<br>
     * <b>使用说明：</b>-<br>
     */
    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the search box only; this listener does not call search itself.
            titleBarView.setSearchText("");
        }
    };

    /**
     * <b>功能描述：</b>刷新监听<br>
     * <b>使用说明：</b>-<br>
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initList();
        }
    };

    /**
     * <b>功能描述：</b>加载刷新更多监听<br>
     * <b>使用说明：</b>-<br>
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The offset is advanced before the query. Because isRefresh is set to false, the rows
            // are appended rather than replacing the list. The next refresh or search resets the
            // offset to 0.
            start += 20;
            isRefresh = false;
            pagingQuery(start, searchKey);
        }
    };
}
