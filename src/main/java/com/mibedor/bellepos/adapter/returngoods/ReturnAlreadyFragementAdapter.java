/*
 * Lists bills that have already been returned, each with a checkbox, and tracks which bills are
 * ticked. Two stores of selection work together. One is a per-adapter map keyed by bill number.
 * The other is a static map keyed by position, shared by all instances and replaced from outside
 * through setIsSelected. When the static map covers a row's position, it decides the checkbox and
 * the bill-number map is brought in line; otherwise the checkbox follows the bill-number map
 * alone. Clicks update both maps, and getCheckList reads the bill-number map.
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
 * @desc : 已退货的单据
 */
public class ReturnAlreadyFragementAdapter extends MyBaseAdapter<BillReturnListBean> {
	
	private static final String TAG = "ReturnAlreadyFragementAdapter";
	private Context context;
	/**
	 * Ticked bills by bill number; every bind reads it back, so ticks survive scrolling.
	 */
	private HashMap<String, BillReturnListBean> checkBean = new HashMap<String, BillReturnListBean>();

	public ReturnAlreadyFragementAdapter(Context context, List<BillReturnListBean> list) {
		super(list);
		LayoutInflater.from(context);
		this.context = context;
	}

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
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
        // Every row in this adapter is selectable, so the checkbox is always shown and the row
        // number is hidden.
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setClickable(true);
        numText.setVisibility(View.GONE);

        if (checkBean == null) {
            checkBean = new HashMap<String, BillReturnListBean>();
        }
        // Created here when it is still null, because the static field starts as null until
        // setIsSelected or this line sets it.
        if (isSelected == null) {// 初始化
            isSelected = new HashMap<Integer, Boolean>();
        }
        // An empty map marks no row, so each box follows this adapter's own selection.
        if (isSelected.isEmpty()) {// 初始化
            checkBox.setChecked(checkBean.containsKey(billNo));
        } else if (isSelected.size() > position) {// 只有当前页有数据时
            checkBox.setChecked(getIsSelected().get(position));
            if (getIsSelected().get(position)) {
                // Brings the bill-number map in line with the position flag, so getCheckList
                // matches what the box shows.
                checkBean.put(billNo, returnBean);
            } else if (checkBean.containsKey(billNo)) {
                checkBean.remove(billNo);
            }
        } else {
            checkBox.setChecked(checkBean.containsKey(billNo));
        }

        goodsnoTextview.setText(returnBean.getBillNo());
        // Store number and store name separated by one space.
        warehouseTextview.setText(returnBean.getStoreNo() + " " + returnBean.getStoreName());

        dateTextview.setText(DateUtil.date("yyyy-MM-dd", returnBean.getCreateTime()));
        goodssumTextview.setText(returnBean.getSendOutTotalQty() + context.getString(R.string.piece));
        // Picks the uploaded or not-uploaded label from the bill's upload flag.
        Boolean isupload = returnBean.isUpLoad();
        if (isupload) {
            goodsstateTextview.setText(context.getString(R.string.uploaded));
        } else {
            goodsstateTextview.setText(context.getString(R.string.notUploaded));
        }

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                boolean checked = checkBox.isChecked();
                // Writes only positions the shared map already covers; other rows rely on the
                // bill-number map alone.
                if (isSelected.size() > position) isSelected.put(position, checked);
                if (checked) {
                    checkBean.put(billNo, returnBean);
                } else if (checkBean.containsKey(billNo)) {
                    checkBean.remove(billNo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

	
	/**
	 * Returns null, not an empty list, when nothing is ticked; the order follows HashMap
	 * iteration, not list order.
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
	
	/**
	 * clearAllCheckList:清除checkBean
	 */
	public void clearAllCheckList(){
		// Empties the selection; the checkboxes show the change when their rows are bound again.
		// The shared position map is left as it is, so rows it covers put their bills back into
		// the selection on their next bind.
		if (checkBean!=null) {
			checkBean.remove(getCheckList());
			checkBean.clear();
		}
	}
	/**
	 * Static, so all instances of this adapter share one position-to-checked map, and it starts as
	 * null. Keys are row positions, so the map stops matching the rows if the list is reordered or
	 * items are removed.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * getIsSelected:获取isSelected
	 * @return HashMap<Integer,Boolean>
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}
	/**
	 * setIsSelected:设置isSelected
	 * @param isSelected
	 */
	public static void setIsSelected(
			HashMap<Integer, Boolean> isSelected) {
		// Replacing the map affects every instance. An empty map makes rows follow the bill-number
		// selection, and null makes the next bind create an empty map.
		ReturnAlreadyFragementAdapter.isSelected = isSelected;
	}
}
