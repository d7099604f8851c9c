/*
 * Binds transfer bills into list rows with bill number, warehouse column, send-out date, quantity
 * and status, and keeps a map of ticked bills keyed by bill number. getViewItem sets each row's
 * checkbox from that map. It also registers a click listener that adds or removes the bill, and
 * refuses bills whose send-out quantity is zero or less. Callers read the ticked bills with
 * getCheckList, change single bills with setCheckBill and empty the map with clearBill. removeBill
 * drops a bill from both the list and the map, then refreshes the rows.
 */
package com.mibedor.bellepos.adapter.transfer;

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
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 业务描述 货后 adapter
 */
public class LeftTransferOneAdapter extends MyBaseAdapter<TransferBean> {
    private static final String TAG = "LeftTransferOneAdapter";
    private Context context;
    /**
     * Only the value 1 shows the checkbox and hides the row number. The two-argument constructor
     * leaves it at 0, so those rows show their position instead.
     */
    private int mType;
    /*这个包含正确的校验单据*/
    private HashMap<String, TransferBean> checkBean = new HashMap<String, TransferBean>();

    public LeftTransferOneAdapter(Context context, List<TransferBean> saleLiushuiList) {
        super(saleLiushuiList);
        this.context = context;
    }

    public LeftTransferOneAdapter(Context context, List<TransferBean> saleLiushuiList, int mType) {
        super(saleLiushuiList);
        this.context = context;
        this.mType = mType;
    }

    /**
     * Reuses convertView when given and finds child views through ViewHolderUtils. Because rows
     * are recycled, each field is set again on every call, and a fresh click listener replaces the
     * one bound for the row's previous bill.
     */
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_two_listview_item, parent, false);
        }
        TextView numText = ViewHolderUtils.get(convertView, R.id.numText);
        TextView goodsnoTextview = ViewHolderUtils.get(convertView, R.id.goodsno_textview);
        TextView warehouseTextview = ViewHolderUtils.get(convertView, R.id.warehouse_textview);
        TextView dateTextview = ViewHolderUtils.get(convertView, R.id.dateTv);
        TextView goodsstateTextview = ViewHolderUtils.get(convertView, R.id.goodsstateTv);
        TextView goodssumTextview = ViewHolderUtils.get(convertView, R.id.goodsSumTv);
        final CheckBox checkBox = ViewHolderUtils.get(convertView, R.id.checkBox);
        TransferBean transferBean = getItem(position);
        final String billNo = transferBean.getBillNo();
        //设置校验
        if (mType == 1) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setClickable(true);
            numText.setVisibility(View.GONE);
        } else {
            // Row numbers start at 1, so position 0 shows "1".
            numText.setText("" + (position + 1));
        }
        if (checkBean == null) {
            checkBean = new HashMap<String, TransferBean>();
        }
        // A bill counts as ticked only when the map holds a non-null value for its number. A key
        // that maps to null is removed below, so its row shows unticked.
        boolean ischeck = false;
        if (checkBean.containsKey(billNo) && checkBean.get(billNo) != null) {
            ischeck = true;
        }
        // Putting the current bean under its number makes the map hold the latest object for that
        // bill, and that object is what getCheckList returns.
        if (ischeck) {
            checkBean.put(billNo, transferBean);
        } else {
            if (checkBean.containsKey(billNo)) {
                checkBean.remove(billNo);
            }
        }
        checkBox.setChecked(ischeck);

        goodsnoTextview.setText(billNo);
        // 1317 and 1320 show shop number and name joined with no separator, and 1319 and 1322 show
        // the store. Any other type clears the text the recycled view already held.
        if (transferBean.getBillType() == BillType.SHOP_2_SHOP) {
            warehouseTextview.setText(transferBean.getShopNo() + transferBean.getShopName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_STORE) {
            warehouseTextview.setText(transferBean.getStoreNo() + transferBean.getStoreName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_SHOP_AREA) {
            warehouseTextview.setText(transferBean.getShopNo() + transferBean.getShopName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
            warehouseTextview.setText(transferBean.getStoreNo() + transferBean.getStoreName());
        } else {
            warehouseTextview.setText("");
        }

        dateTextview.setText(DateUtil.date("yyyy-MM-dd", transferBean.getSendOutDate()));
        // Kept final so the click listener can read it; it decides whether the row may be ticked
        // at all.
        final int qty = transferBean.getSendOutQtys();
        goodssumTextview.setText(qty + context.getString(R.string.piece));
        goodsstateTextview.setText(transferBean.getStatusName());


        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                boolean ischeck = checkBox.isChecked();
                // With a quantity of 0 or less, the box is forced off and a toast is shown. The
                // map is not changed on this branch.
                if (qty <= 0) {
                    checkBox.setChecked(false);
                    ToastUtil.toastL(context, context.getString(R.string.transfer_sum_no_zero));
                } else {
                    if (ischeck) {
                        checkBean.put(billNo, transferBean);
                    } else {
                        if (checkBean.containsKey(billNo)) {
                            checkBean.remove(billNo);//取消选择时候，移出map
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return convertView;
    }

    /**
     * Copies the map's values into a new list in HashMap iteration order, which need not match row
     * order. When nothing is ticked it returns null rather than an empty list, so callers must
     * check for null.
     */
    public List<TransferBean> getCheckList() {
        //获取位置1:迭代器
        java.util.Iterator<java.util.Map.Entry<java.lang.String, TransferBean>> iter = checkBean.entrySet().iterator();
        //创建一个list，用于装载数据
        List<TransferBean> list = new ArrayList<TransferBean>();
        //循环
        while (iter.hasNext()) {
            java.util.Map.Entry<java.lang.String, TransferBean> entry = iter.next();
            TransferBean bean = entry.getValue();
            list.add(bean);
        }
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    /*移出调拨货后单据*/
    public void removeBill(TransferBean bean) {
        String billNo = bean.getBillNo();

        // The bean leaves the adapter's list by equals and its bill number leaves the map before
        // notifyDataSetChanged redraws the rows.
        this.getAllList().remove(bean);
        if (checkBean != null && checkBean.containsKey(billNo)) {
            checkBean.remove(billNo);
        }
        notifyDataSetChanged();
    }

    /*全选时勾选，全不选时移出*/
    public void setCheckBill(TransferBean bean, boolean isCheck) {
        // Changes only the map, so visible boxes show the new state after their next rebind.
        // Unlike a row click, it ticks a bill whatever its quantity.
        if (isCheck) {
            checkBean.put(bean.getBillNo(), bean);
        } else {
            checkBean.remove(bean.getBillNo());
        }
    }

    /*清空所有勾选*/
    public void clearBill() {
        // Empties the ticked set without redrawing; visible boxes keep their state until rebound.
        if (checkBean != null) {
            checkBean.clear();
        }
    }

}
