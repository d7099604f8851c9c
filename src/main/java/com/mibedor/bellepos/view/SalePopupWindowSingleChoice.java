/*
 * Full-screen single-select picker of shop assistants shown from the right edge, which reports the
 * choice through OnItemClickListener. The caller sets selectUserNo and then calls setData, which
 * checks only the assistant with that number and clears the rest on the caller's list objects.
 * Tapping a row either selects that assistant alone or clears the current selection. After either
 * case it tells the listener, redraws and closes the popup. A tap does not change selectUserNo, so
 * the next setData marks whatever number the caller last set.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ShopAssistant;

import java.util.List;

/**
 * 导购单选
 */
public class SalePopupWindowSingleChoice {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ListView popList;
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private String selectUserNo;//记住导购No

    public String getSelectUserNo() {
        return selectUserNo;
    }

    public void setSelectUserNo(String selectUserNo) {
        this.selectUserNo = selectUserNo;
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    /**
     * 初始化
     *
     * @param context
     */
    public SalePopupWindowSingleChoice(Context context) {
        this.mContext = context;

        // 获取自定义布局文件的视图
        View contentView = LayoutInflater.from(this.mContext).inflate(
                R.layout.sale_pop_win, null);
        popList = (ListView) contentView.findViewById(R.id.popList);
        mAdapter = new ListAdapter();
        popList.setAdapter(mAdapter);

        // 创建PopupWindow实例,宽高充满
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        // 设置pop可点击，为false点击事件无效，默认为true
        mPopupWindow.setTouchable(true);
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
                R.color.transparent));

        // 点击内容区域关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                return false;
            }
        });
    }

    public void showPop(View view) {
        if (mPopupWindow != null) {
            // Gravity.RIGHT with zero offsets anchors the popup to the right side of the window
            // that holds view.
            mPopupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
        }
    }

    /**
     * 添加导购数据
     * @param list
     */
    public void setData(List<ShopAssistant> list) {
        // Each assistant must have a non-null number, since equals is called on it; a null
        // selectUserNo clears every flag. With selectUserNo "A2" and numbers A1, A2 and A3, only
        // A2 ends up checked.
        for (ShopAssistant assistant : list) {
            String userNo = assistant.getAssistantNo();
            // Only a match is checked. Every other flag is cleared.
            assistant.setIsCheck(userNo.equals(selectUserNo));
        }
        if (mAdapter == null) {
            mAdapter = new ListAdapter();
        }
        mAdapter.setData(list);
    }

    public List<ShopAssistant> getList() {
        return mAdapter != null ? mAdapter.getList() : null;
    }

    class ListAdapter extends BaseAdapter {
        private List<ShopAssistant> assistantList;

        public void setData(List<ShopAssistant> list) {
            assistantList = list;
            notifyDataSetChanged();
        }

        public List<ShopAssistant> getList() {
            return assistantList;
        }

        @Override
        public int getCount() {
            return assistantList == null ? 0 : assistantList.size();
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
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.sale_pop_item, null);
                holder.names = (ToggleButton) convertView
                        .findViewById(R.id.names);
                // The holder kept in the tag lets a recycled row reuse its ToggleButton without
                // another findViewById.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (assistantList != null && assistantList.size() >= position) {
                final ShopAssistant assistant = assistantList.get(position);
                final String name = assistant.getAssistantName();
                // The same label is used for both states, so the toggle shows the name whether it
                // is checked or not.
                holder.names.setTextOff(name);
                holder.names.setTextOn(name);
                holder.names.setText(name);
                holder.names.setChecked(assistant.getIsCheck());
                // Bound anew each time so a recycled row acts on its current assistant.
                holder.names.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // isCheck holds the state before the tap: false means this tap selects the
                        // row, true means it clears it.
                        boolean isCheck = assistant.getIsCheck();
                        assistant.setIsCheck(!isCheck);
                        //取消其他选择，只能单选
                        if (!isCheck) {
                            // The listener gets this assistant before the other flags are cleared,
                            // so reading getList() inside the callback can still show the previous
                            // pick as checked. With A checked, tapping B sets B true, calls the
                            // listener with B, then sets A false.
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onListener(assistant);
                            }
                            for (ShopAssistant mAssistant : assistantList) {
                                if (mAssistant != assistant) {
                                    mAssistant.setIsCheck(false);
                                }
                            }
                        } else {
                            // Tapping the already checked row leaves no assistant checked and
                            // reports null; with B checked, tapping B sets B false and calls the
                            // listener with null.
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onListener(null);
                            }
                        }
                        notifyDataSetChanged();
                        // Every tap closes the picker after the redraw, so there is one selection
                        // change per opening.
                        mPopupWindow.dismiss();

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else {
                convertView = null;
            }
            return convertView;
        }

        class Holder {
            ToggleButton names;
        }

    }

    /**
     * Receives the newly selected assistant, or null when the tap cleared the selection.
     */
    public interface OnItemClickListener {
        void onListener(ShopAssistant assistant);
    }
}
