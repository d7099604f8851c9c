/*
 * Lists completed inventory-count bills with a single-select checkbox on each row and reports
 * selection changes to an InventoryCheckListener. getView binds the bill fields and status label,
 * adds a tag for checkAgain bills and hides their checkbox. checkIndex holds the one selected
 * position, and checkMap mirrors it per position. A click on an uploaded or reloaded bill updates
 * both and notifies the listener, while a click on any other bill unticks the box and shows a
 * toast.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.util.TimeUtil;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;

import java.util.HashMap;

public class InventoryCompleteListAdapter extends BaseListAdapter {

    private boolean editable = false;

    /**
     * May be null; every call is guarded, and it receives the live checkMap itself, not a copy.
     */
    private InventoryCheckListener mListener;

    /**
     * Position of the single ticked row, or -1 when none; getView ticks only the box at this
     * position.
     */
    private int checkIndex = -1;

    /**
     * Per-position checked flags; entries are added as rows are drawn or clicked.
     */
    private HashMap<Integer,Boolean> checkMap = new HashMap<>();

    public InventoryCompleteListAdapter(Context context ,InventoryCheckListener listenter) {
        super(context);
        mListener = listenter;
    }

    /**
     * With -1, keys 0 to size-1 are set false and the listener hears of it before the redraw; any
     * other value is only stored and redrawn.
     */
    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
        if (this.checkIndex == -1) {
            for (int i = 0; i < checkMap.size(); i++) {
                checkMap.put(i, false);
            }
            if (mListener != null) {
                mListener.checkChange(checkMap);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inventory_order_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            viewHolder.orderNoTextView = (TextView) convertView.findViewById(R.id.order_no_text);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.order_date_text);
            viewHolder.resultTextView = (TextView) convertView.findViewById(R.id.result_text);
            viewHolder.counTextView = (TextView) convertView.findViewById(R.id.order_count_text);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.invCheck);
            viewHolder.checkAgain = (TextView) convertView.findViewById(R.id.type_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final BillCheckstkDto billDto = (BillCheckstkDto) list.get(positon);

        viewHolder.dateTextView.setText(TimeUtil.getData(billDto.getCheckDate()));
        viewHolder.resultTextView.setText(billDto.getShopName());
        viewHolder.orderNoTextView.setText(billDto.getBillNo());
        // STATUS_YES rows hide both the upload label and the checkAgain tag, leaving the shop name
        // in the count field.
        if (billDto.getStatus() == BillCheckstkDto.STATUS_YES) {
            viewHolder.counTextView.setText(billDto.getShopName());
            viewHolder.resultTextView.setVisibility(View.GONE);
            viewHolder.checkAgain.setVisibility(View.GONE);
        } else {
            viewHolder.resultTextView.setVisibility(View.VISIBLE);
            viewHolder.counTextView.setText(String.format(mContext.getResources().getString(R.string.order_amount), billDto.getRealTotalQtys()));
            if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_NOT) {
                viewHolder.resultTextView.setText(billDto.getCheckTypeName());
                viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else {
                // Each branch sets both the color and the text, so a recycled row keeps neither
                // from its earlier item.
                if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_UPLOAD
                        || billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_RELOAD) {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    viewHolder.resultTextView.setText(mContext.getString(R.string.uploaded));
                } else if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_LOADING) {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                    viewHolder.resultTextView.setText(mContext.getString(R.string.uploadedIng));
                } else {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.resultTextView.setText(mContext.getString(R.string.notUploaded));
                }
            }
            // checkAgain picks the tag: 4 shows the xp string, 0 hides the tag, and any other
            // value shows the fp string.
            if (billDto.getCheckAgain() == 4) {
                viewHolder.checkAgain.setText(mContext.getString(R.string.xp));
                viewHolder.checkAgain.setVisibility(View.VISIBLE);
            } else {
                if (billDto.getCheckAgain() == 0) {
                    viewHolder.checkAgain.setVisibility(View.GONE);
                } else {
                    viewHolder.checkAgain.setText(mContext.getString(R.string.fp));
                    viewHolder.checkAgain.setVisibility(View.VISIBLE);
                }
            }
        }

        // The box is made visible and clickable again on each bind, because a recycled view may
        // come from a checkAgain row that hid it.
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        viewHolder.rel.setVisibility(View.GONE);
        viewHolder.checkBox.setClickable(true);
        if (checkMap != null && checkMap.get(positon) == null) {
            checkMap.put(positon, false);
        }
        // The listener is told only when such a row was ticked, so redrawing an already unticked
        // row stays silent.
        if (billDto.getCheckAgain() != 0) {
            //复盘、续盘单据不可选择
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            if (checkMap.get(positon) != null && checkMap.get(positon)) {
                checkMap.put(positon, false);
                if (mListener != null) {
                    mListener.checkChange(checkMap);
                }
            }
        }

        // The shown tick comes from checkIndex, not checkMap. Example: checkIndex 2 ticks row 2
        // and unticks every other row drawn.
        if (checkIndex != -1) {
            //已经选择了某一个
            if (positon == checkIndex) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // A final copy lets the click listener reach the box this row was bound with.
        final ViewHolder holder = viewHolder;
        // A new listener is set on each bind, capturing this position and bill and replacing the
        // one from the view's earlier row.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Only uploaded or reloaded bills can be selected; by the time onClick runs the
                // CheckBox has already toggled, so isChecked gives the new state.
                if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_UPLOAD
                        || billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_RELOAD) {

                    boolean ischecked = holder.checkBox.isChecked();
                    checkMap.put(positon, ischecked);
                    // Keeps the selection single. Example: with {0:true,1:false}, ticking row 1
                    // gives {0:false,1:true} and checkIndex 1.
                    for (int i = 0; i < checkMap.size(); i++) {
                        if (i != positon) {
                            checkMap.put(i, false);
                        }
                    }

                    if (ischecked) {
                        checkIndex = positon;
                        notifyDataSetChanged();
                    } else {
                        if (!ischecked) {
                            if (checkIndex == positon) {
                                checkIndex = -1;
                                notifyDataSetChanged();
                            }
                        }
                    }
                    if (mListener != null) {
                        mListener.checkChange(checkMap);
                    }
                }else{

                    // A refused click undoes the toggle and shows the checkAgainError toast,
                    // leaving the map, checkIndex and listener untouched.
                    holder.checkBox.setChecked(false);
                    ToastUtil.toastL(mContext,mContext.getResources().getString(R.string.checkAgainError));

                }

                // Reports the click to the Sensors Data helper after either branch.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;

    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private static class ViewHolder {
        private TextView orderNoTextView;
        private TextView dateTextView;
        private TextView counTextView;
        private TextView resultTextView;
        private CheckBox checkBox;
        private TextView checkAgain;
        private RelativeLayout rel;
    }

    /**
     * Called with checkMap after a click, a reset to -1, or a checkAgain row being unticked.
     */
    public interface InventoryCheckListener {
        void checkChange(HashMap<Integer,Boolean> positions);
    }
}
