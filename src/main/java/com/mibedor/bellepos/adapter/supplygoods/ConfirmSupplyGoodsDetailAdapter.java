/*
 * Shows supply-goods detail rows grouped under brand headers, and saves count edits to the
 * database. When isShowAddBtn is set, the add and subtract buttons and a tap on the count change a
 * row's supply count. Each change is written through the DAO from DbManager, then the hosting
 * ConfirmSupplyGoodsActivity refreshes its amount and the list redraws. Tapping the CuWei or
 * item-code text opens a LocationPopupWindow with that text. All count changes reject results
 * below zero with the SupplyGoodsSumBigZero toast.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.supplygoods.ConfirmSupplyGoodsActivity;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.LocationPopupWindow;
import com.mibedor.bellepos.view.dialog.SupplyGoodsChangeDialog;

import java.sql.SQLException;
import java.util.List;

public class ConfirmSupplyGoodsDetailAdapter extends MyBaseAdapter<SupplyGoodsDetailDto> {
    /**
     * DAO for SupplyGoodsDetailDto with String ids; every count change is written through
     * update().
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

    private Context context;
    private boolean isShowAddBtn;
    /**
     * Set only when the constructor's context is a ConfirmSupplyGoodsActivity. Count edits call
     * updateAmountTv on it, so editing needs the adapter built with that activity as context.
     */
    private ConfirmSupplyGoodsActivity mConfirmSupplyGoodsActivity;
    /**
     * Built lazily on the first count tap and reused afterwards; setBill points it at the tapped
     * row before each show.
     */
    private SupplyGoodsChangeDialog changeDialog;

    public ConfirmSupplyGoodsDetailAdapter(Context context, List<SupplyGoodsDetailDto> beans, boolean isShowAddBtn) {
        super(beans);
        this.context = context;
        supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
        if (context instanceof ConfirmSupplyGoodsActivity) {
            mConfirmSupplyGoodsActivity = (ConfirmSupplyGoodsActivity) context;
        }
        this.isShowAddBtn = isShowAddBtn;
    }

    @Override
    protected View getViewItem(int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_confirm_supply_goods_detail_item, parent, false);
        }
        LinearLayout brand_layout = ViewHolderUtils.get(convertView, R.id.brand_layout);
        TextView brand_tv = ViewHolderUtils.get(convertView, R.id.brand_Name);
        final TextView item_code_tv = ViewHolderUtils.get(convertView, R.id.item_code_tv);
        TextView size_tv = ViewHolderUtils.get(convertView, R.id.size_tv);
        final TextView cu_wei_tv = ViewHolderUtils.get(convertView, R.id.cu_wei_tv);
        Button add_btn = ViewHolderUtils.get(convertView, R.id.add_btn);
        final TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        TextView notify_count_tv = ViewHolderUtils.get(convertView, R.id.notify_count_tv);
        Button sub_btn = ViewHolderUtils.get(convertView, R.id.sub_btn);
        RelativeLayout count_rl = ViewHolderUtils.get(convertView, R.id.count_rl);

        final SupplyGoodsDetailDto mSupplyGoodsDetailDto = getItem(position);
        item_code_tv.setText(mSupplyGoodsDetailDto.getGoodsItemCode());
        count_tv.setText("" + mSupplyGoodsDetailDto.getSupplyGoodsCount());
        notify_count_tv.setText(mSupplyGoodsDetailDto.getSupplyGoodsNotifyCount() + "");
        // Both an empty size and the literal text "null" count as absent and show as blank; CuWei
        // below uses the same rule.
        if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getSizeNo()) && !"null".equals(mSupplyGoodsDetailDto.getSizeNo())) {
            size_tv.setText(mSupplyGoodsDetailDto.getSizeNo());
        } else {
            size_tv.setText("");
        }
        if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getCuWei()) && !"null".equals(mSupplyGoodsDetailDto.getCuWei())) {
            cu_wei_tv.setText(mSupplyGoodsDetailDto.getCuWei());
        } else {
            cu_wei_tv.setText("");
        }
        brand_tv.setText(mSupplyGoodsDetailDto.getGoodsBrandName());

        // The brand header appears on the first row and wherever the brand differs from the row
        // above, so rows must be ordered by brand to group well. For example, brands A, A, B show
        // headers on rows 0 and 2 only. Rows after the first need a non-null brand name, since
        // equals is called on it.
        if (position > 0) {
            if (mSupplyGoodsDetailDto.getGoodsBrandName().equals(getItem(position - 1).getGoodsBrandName())) {
                brand_layout.setVisibility(View.GONE);
            } else {
                brand_layout.setVisibility(View.VISIBLE);
            }
        } else {
            brand_layout.setVisibility(View.VISIBLE);
        }
        // A single listener serves add_btn, count_tv and sub_btn, telling them apart by view id.
        // It closes over this row's dto, so each click edits the item bound at that moment.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_btn:
                        // Adds one to the current count. On success the dto is changed in memory,
                        // saved, the activity total refreshed, and all rows redrawn so count_tv
                        // shows the new value.
                        int addGoodsCount = mSupplyGoodsDetailDto.getSupplyGoodsCount() + 1;
                        if (addGoodsCount < 0) {
                            ToastUtil.toastL(context, context.getString(R.string.SupplyGoodsSumBigZero));
                        } else {
                            mSupplyGoodsDetailDto.setSupplyGoodsCount(addGoodsCount);
                            // A failed update is only printed. The in-memory count has already
                            // changed and the screen is still refreshed, so the display can differ
                            // from the stored row.
                            try {
                                supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            mConfirmSupplyGoodsActivity.updateAmountTv();
                            notifyDataSetChanged();
                        }

                        break;
                    case R.id.count_tv:
                        showDialog(mSupplyGoodsDetailDto);
                        break;
                    case R.id.sub_btn:
                        // Subtracting stops at zero. For example, a count of 3 becomes 2 and is
                        // saved, while a count of 0 would become -1, so the toast shows and
                        // nothing changes.
                        int subGoodsCount = mSupplyGoodsDetailDto.getSupplyGoodsCount() - 1;
                        if (subGoodsCount < 0) {
                            ToastUtil.toastL(context, context.getString(R.string.SupplyGoodsSumBigZero));
                        } else {
                            mSupplyGoodsDetailDto.setSupplyGoodsCount(subGoodsCount);
                            try {
                                supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            mConfirmSupplyGoodsActivity.updateAmountTv();
                            notifyDataSetChanged();
                        }
                        break;

                }
                // Runs after every click, whichever case handled it.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // The editable layout gives count_rl weight 1.4 to make room for the buttons. The
        // read-only layout gives it 0.6, detaches all three listeners and removes count_tv's
        // background so the count no longer looks tappable.
        if (isShowAddBtn) {
            add_btn.setVisibility(View.VISIBLE);
            sub_btn.setVisibility(View.VISIBLE);
            add_btn.setOnClickListener(onClickListener);
            count_tv.setOnClickListener(onClickListener);
            sub_btn.setOnClickListener(onClickListener);
            // The cast assumes count_rl sits inside a LinearLayout; setLayoutParams is called
            // again so the new weight takes effect.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) count_rl.getLayoutParams();
            params.weight = 1.4f;
            count_rl.setLayoutParams(params);
        } else {
            add_btn.setVisibility(View.GONE);
            sub_btn.setVisibility(View.GONE);
            add_btn.setOnClickListener(null);
            count_tv.setOnClickListener(null);
            count_tv.setBackground(null);
            sub_btn.setOnClickListener(null);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) count_rl.getLayoutParams();
            params.weight = 0.6f;
            count_rl.setLayoutParams(params);
        }
        // The anonymous listener below needs a final copy of convertView to look up cu_wei_tv when
        // clicked.
        final View finalConvertView = convertView;
        cu_wei_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Uses the same empty-or-"null" test as the binding above, so no popup opens for a
                // blank CuWei.
                if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getCuWei()) && !"null".equals(mSupplyGoodsDetailDto.getCuWei())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, mSupplyGoodsDetailDto.getCuWei());
                    popupWindow.showPop(ViewHolderUtils.get(finalConvertView, R.id.cu_wei_tv));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        item_code_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // An empty item code opens nothing; the popup anchors on the tapped item_code_tv.
                if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getGoodsItemCode())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, mSupplyGoodsDetailDto.getGoodsItemCode());
                    popupWindow.showPop(item_code_tv);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }


    /**
     * Opens the count dialog for one row. The dialog's callback writes the chosen count onto the
     * dto it passes back, then saves and refreshes in the same order as the add and subtract
     * buttons.
     */
    private void showDialog(final SupplyGoodsDetailDto mSupplyGoodsDetailDto) {
        if (changeDialog == null) {
            changeDialog = new SupplyGoodsChangeDialog(context, new SupplyGoodsChangeDialog.ChangeListener() {

                @Override
                public void result(boolean success, int count, SupplyGoodsDetailDto supplyGoodsDetailDto) {
                    // A negative count from the dialog is rejected with the same toast, and the
                    // dto is left unchanged.
                    if (count < 0) {
                        ToastUtil.toastL(context, context.getString(R.string.SupplyGoodsSumBigZero));
                    } else {
                        supplyGoodsDetailDto.setSupplyGoodsCount(count);
                        try {
                            supplyGoodsDetailDtoHelp.update(supplyGoodsDetailDto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        mConfirmSupplyGoodsActivity.updateAmountTv();
                        notifyDataSetChanged();
                    }
                }
            });
        }
        changeDialog.setBill(mSupplyGoodsDetailDto);
        changeDialog.show();
    }

}
