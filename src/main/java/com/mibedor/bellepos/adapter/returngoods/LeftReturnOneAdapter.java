/*
 * Lists outbound return bills and, in type 1 mode, lets the user tick bills. Ticked bills are kept
 * in a map keyed by bill number, so the selection survives scrolling and row recycling: each bind
 * reads the checkbox state back from the map, and the click listener adds or removes the bill.
 * getCheckList reads the selection out. removeBill drops a bill from both the list and the
 * selection, while clearBill empties only the selection. A bill whose sent-out quantity is zero or
 * less can't be ticked.
 */
package com.mibedor.bellepos.adapter.returngoods;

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
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * @desc : 出库的单据
 */
public class LeftReturnOneAdapter extends MyBaseAdapter<BillReturnListBean> {

    private Context context;
    /**
     * Ticked bills by bill number. Two rows with the same bill number share one entry, so they
     * show and change the same checked state.
     */
    private HashMap<String, BillReturnListBean> checkBean = new HashMap<String, BillReturnListBean>();
    /**
     * 1 shows the checkbox and hides the row number; any other value, including the default 0 from
     * the two-argument constructor, shows the number.
     */
    private int mType;

    public LeftReturnOneAdapter(Context context, List<BillReturnListBean> list) {
        super(list);
        this.context = context;
    }

    public LeftReturnOneAdapter(Context context, List<BillReturnListBean> list, int type) {
        super(list);
        this.context = context;
        this.mType = type;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_two_listview_item, parent, false);
        }
        TextView numText = (TextView) ViewHolderUtils.get(convertView, R.id.numText);
        final TextView goodsnoTextview = (TextView) ViewHolderUtils.get(convertView, R.id.goodsno_textview);
        TextView warehouseTextview = (TextView) ViewHolderUtils.get(convertView, R.id.warehouse_textview);
        TextView dateTextview = (TextView) ViewHolderUtils.get(convertView, R.id.dateTv);
        TextView goodsstateTextview = (TextView) ViewHolderUtils.get(convertView, R.id.goodsstateTv);
        TextView goodssumTextview = (TextView) ViewHolderUtils.get(convertView, R.id.goodsSumTv);
        final CheckBox checkBox = (CheckBox) ViewHolderUtils.get(convertView, R.id.checkBox);
        final BillReturnListBean returnBean = getItem(position);
        final String billNo = returnBean.getBillNo();
        boolean isCheck = false;
        if (mType == 1) {
            // Only this mode makes the checkbox visible and clickable; other modes leave it as the
            // layout defines it.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(true);
            numText.setVisibility(View.GONE);
        } else {
            numText.setText(position + 1 + "");
        }

        if (checkBean == null) {
            checkBean = new HashMap<String, BillReturnListBean>();
        }

        // A key that maps to null counts as unchecked, and the next step drops such an entry.
        if (checkBean.containsKey(billNo) && checkBean.get(billNo) != null) {
            isCheck = true;
        }

        // 保存选择状态或移除map
        if (isCheck) {
            checkBean.put(billNo, returnBean);
        } else if (checkBean.containsKey(billNo)) {
            checkBean.remove(billNo);
        }
        // 设置checkBox选择状态
        checkBox.setChecked(isCheck);

        goodsnoTextview.setText(billNo);
        warehouseTextview.setText(returnBean.getStoreNo() + returnBean.getStoreName());
        // A bill with no send-out date gets an empty date, so a recycled row doesn't keep its old
        // text.
        if (returnBean.getSendOutDate() != null) {
            dateTextview.setText(DateUtil.date("yyyy-MM-dd", returnBean.getSendOutDate()));
        } else {
            dateTextview.setText("");
        }
        // Captured as final so the click listener can check it; the label is the number followed
        // by the piece unit, e.g. "5" plus that string.
        final int qty = returnBean.getSendOutTotalQty();
        goodssumTextview.setText(qty + context.getString(R.string.piece));
        goodsstateTextview.setText(returnBean.getStatusStr());

        // Each bind sets a new listener, so a recycled checkbox acts on the bill it currently
        // shows.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so this is the new state.
                boolean checked = checkBox.isChecked();
                // A quantity of 0 or less undoes the tick, shows a toast and leaves the map
                // unchanged.
                if (qty <= 0) {
                    checkBox.setChecked(false);
                    ToastUtil.toastL(context, context.getString(R.string.FromSumBigZero));
                } else {
                    if (checked) {
                        checkBean.put(billNo, returnBean);
                    } else if (checkBean.containsKey(billNo)) {
                        checkBean.remove(billNo);
                    }
                }
                // Reports the click to the analytics helper after the selection is updated.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

    /**
     * Copies the ticked bills in the order the HashMap iterates them, which is not tied to list
     * order. Returns null, not an empty list, when nothing is ticked, so callers must check for
     * null.
     */
    public List<BillReturnListBean> getCheckList() {
        Iterator<Map.Entry<String, BillReturnListBean>> iter = checkBean.entrySet().iterator();
        List<BillReturnListBean> list = new ArrayList<BillReturnListBean>();
        while (iter.hasNext()) {
            Map.Entry<String, BillReturnListBean> entry = iter.next();
            BillReturnListBean bean = entry.getValue();
            list.add(bean);
        }
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    public void removeBill(BillReturnListBean bean) {
        String billNo = bean.getBillNo();
        // Removes the bean from the adapter's list by object and from the selection by bill
        // number, then refreshes the list view.
        getAllList().remove(bean);
        if (checkBean != null && checkBean.containsKey(billNo)) {
            checkBean.remove(billNo);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only the selection; the checkboxes show the change when their rows are bound again.
     */
    public void clearBill() {
        if (checkBean != null) {
            checkBean.clear();
        }
    }

}
