/*
 * Shows quality reasons as rows with a checkbox and keeps the user's selection in a map keyed by
 * reason number, capped at two by the click handler. The map, not the widget, is the source of
 * truth: each bind reads the checked state from it, and each accepted toggle updates it, refreshes
 * the list and notifies the callback. The caller reads the selection with getCheckList and resets
 * it with clear.
 */
package com.mibedor.bellepos.adapter.outfactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryReasonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OutFactorySelectReasonAdapter extends MyBaseAdapter<OutFactoryReasonBean> {
    private Context context;
    /**
     * Reason number to bean; items sharing a reason number share one entry, so ticking one shows
     * all of them as checked.
     */
    private HashMap<String, OutFactoryReasonBean> checkBean;
    private OfSelectReasonCallBack mCallBack;

    public OutFactorySelectReasonAdapter(Context context, List<OutFactoryReasonBean> mList,OfSelectReasonCallBack callBack) {
        super(mList);
        this.context = context;
        checkBean = new HashMap<String, OutFactoryReasonBean>();
        this.mCallBack = callBack;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_out_factory_select_reason, parent, false);
            viewHolder.code = (TextView) convertView.findViewById(R.id.of_select_reason_no);
            viewHolder.name = (TextView) convertView.findViewById(R.id.of_select_reason_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OutFactoryReasonBean item = getItem(position);
        viewHolder.code.setText(item.getReasonNo());
        viewHolder.name.setText(item.getQualityReasons());

        // The checked state comes from the map because a recycled checkbox still carries the state
        // of the row it showed before.
        boolean isCheck=false;
        if (checkBean.containsKey(item.getReasonNo()) && checkBean.get(item.getReasonNo()) != null) {
            isCheck = true;
        }
        // Re-putting stores the current item under its key; a key mapped to null is dropped here.
        if(isCheck) {
            checkBean.put(item.getReasonNo(), item);
        }else if(checkBean.containsKey(item.getReasonNo())){
            checkBean.remove(item.getReasonNo());
        }
        viewHolder.checkBox.setChecked(isCheck);
        final ViewHolder holder=viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A CheckBox has already toggled when its click listener runs, so this is the
                // state the user just asked for.
                boolean isChecked = holder.checkBox.isChecked();
                if(isChecked){
                    // With two reasons already held, a third tick is undone and a toast is shown,
                    // e.g. A and B checked then tapping C gives size 2, so C is unchecked and the
                    // map is unchanged.
                    if(checkBean.size()>=2){
                        holder.checkBox.setChecked(false);
                        notifyDataSetChanged();
                        ToastUtil.toasts(context,context.getString(R.string.of_select_reason_item_checkError));
                    }else{
                        checkBean.put(item.getReasonNo(),item);
                        notifyDataSetChanged();
                        if(mCallBack!=null){
                            mCallBack.onReasonCheckBoxClick();
                        }
                    }
                }else{
                    // Unticking a reason that is not in the map changes nothing and fires no
                    // callback.
                    if (checkBean.containsKey(item.getReasonNo())) {
                        checkBean.remove(item.getReasonNo());
                        notifyDataSetChanged();
                        if(mCallBack!=null){
                            mCallBack.onReasonCheckBoxClick();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    /**
     * 选中的原因
     */
    public ArrayList<OutFactoryReasonBean> getCheckList() {
        // Order follows the HashMap's iteration order, not the order of the list on screen.
        Iterator<Map.Entry<String,OutFactoryReasonBean>> iter = checkBean.entrySet().iterator();
        ArrayList<OutFactoryReasonBean> list=new ArrayList<OutFactoryReasonBean>();

        while (iter.hasNext()) {
            Map.Entry<String,OutFactoryReasonBean> entry =  iter.next();
            OutFactoryReasonBean bean = entry.getValue();
            list.add(bean);
        }
        // An empty selection yields null rather than an empty list, so callers must check for
        // null.
        if(list.size()<=0){
            list=null;
        }
        return list;
    }

    public void clear(){
        // Unticks every row and redraws; the callback is not notified.
        checkBean.clear();
        notifyDataSetChanged();
    }

    public interface OfSelectReasonCallBack {
        void onReasonCheckBoxClick();//点击原因列表中的单选框
    }

    public class ViewHolder {
        private TextView code,name;
        private CheckBox checkBox;
    }
}
