/*
 * Renders editable rows of supply goods detail lines, each showing item code, size, location,
 * brand and a requested quantity. When isShowAddBtn is true, the plus and minus buttons and a tap
 * on the count change the quantity. Each change writes both count fields to the same value and
 * saves the row through the ORMLite Dao from DbManager. It then asks the hosting
 * UploadSupplyGoodsActivity to refresh its total and redraws the list. All rows share one lazily
 * built SupplyGoodsChangeDialog for typed quantities, and tapping the location or item code opens
 * a LocationPopupWindow with that text.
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
import com.mibedor.bellepos.activity.supplygoods.UploadSupplyGoodsActivity;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.LocationPopupWindow;
import com.mibedor.bellepos.view.dialog.SupplyGoodsChangeDialog;

import java.sql.SQLException;
import java.util.List;

public class SupplyGoodsDetailAdapter extends MyBaseAdapter<SupplyGoodsDetailDto> {
    /**
     * Built on the first tap on a count and reused afterwards; each use points it at the tapped
     * row through setBill.
     */
    private SupplyGoodsChangeDialog changeDialog;

    /**
     * ORMLite Dao keyed by String, used to save every quantity change as soon as it is made.
     */
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
    /**
     * Fixed for the adapter's life. It chooses between editable rows (buttons, tappable count,
     * wider count column) and read-only rows.
     */
    private boolean isShowAddBtn;
    private Context context;

    public SupplyGoodsDetailAdapter(Context context, List<SupplyGoodsDetailDto> list, boolean isShowAddBtn) {
        super(list);
        this.context = context;
        // Fetched once here so the click handlers can save without looking the Dao up again.
        supplyGoodsDetailDtoHelp = DbManager.getInstance(context).getDao(SupplyGoodsDetailDto.class);
        // The host is kept only when the context is that activity; the quantity handlers call
        // updateAmountTv on it.
        if (context instanceof UploadSupplyGoodsActivity) {
            mUploadSupplyGoodsActivity = (UploadSupplyGoodsActivity) context;
        }
        this.isShowAddBtn = isShowAddBtn;
    }

    private UploadSupplyGoodsActivity mUploadSupplyGoodsActivity;

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_supply_goods_detail_item, parent, false);
        }
        final LinearLayout brand_layout = ViewHolderUtils.get(convertView, R.id.brand_layout);
        final TextView brand_tv = ViewHolderUtils.get(convertView, R.id.brand_Name);
        final TextView item_code_tv = ViewHolderUtils.get(convertView, R.id.item_code_tv);
        TextView size_tv = ViewHolderUtils.get(convertView, R.id.size_tv);
        TextView cu_wei_tv = ViewHolderUtils.get(convertView, R.id.cu_wei_tv);

        Button add_btn = ViewHolderUtils.get(convertView, R.id.add_btn);
        TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        Button sub_btn = ViewHolderUtils.get(convertView, R.id.sub_btn);
        RelativeLayout count_rl = ViewHolderUtils.get(convertView, R.id.count_rl);

        final SupplyGoodsDetailDto mSupplyGoodsDetailDto = getItem(position);
        item_code_tv.setText(mSupplyGoodsDetailDto.getGoodsItemCode());
        count_tv.setText(mSupplyGoodsDetailDto.getSupplyGoodsNotifyCount() + "");
        // An empty value and the literal text "null" both clear the size, so a recycled row never
        // keeps a stale size or shows the word null.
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
        // The brand header shows on the first row and wherever the brand differs from the row
        // above. For brands A, A, B it is visible at positions 0 and 2 and hidden at 1.
        if (position > 0) {
            if (mSupplyGoodsDetailDto.getGoodsBrandName().equals(getItem(position - 1).getGoodsBrandName())) {
                brand_layout.setVisibility(View.GONE);
            } else {
                brand_layout.setVisibility(View.VISIBLE);
            }
        } else {
            brand_layout.setVisibility(View.VISIBLE);
        }
        View.OnClickListener onClickListener;
        // One listener serves plus, minus and the count, branching on the view id; it captures
        // this row's dto.
        onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_btn:
                        // Plus turns a count of 4 into 5 and saves it. The check refuses only
                        // results of 0 or below, so a count of 0 goes to 1.
                        int addGoodsCount = mSupplyGoodsDetailDto.getSupplyGoodsNotifyCount() + 1;
                        if (addGoodsCount <= 0) {
                            ToastUtil.toastL(context, "必须大于0");
                            // Analytics is reported before each early return, as after the switch,
                            // so refused taps are still tracked.
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // The notify count and the count are kept equal after every change.
                        mSupplyGoodsDetailDto.setSupplyGoodsNotifyCount(addGoodsCount);
                        mSupplyGoodsDetailDto.setSupplyGoodsCount(addGoodsCount);
                        try {
                            supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Refresh the activity's total first, then redraw the rows so the new
                        // count and the list agree.
                        mUploadSupplyGoodsActivity.updateAmountTv(false);
                        notifyDataSetChanged();
                        break;
                    case R.id.count_tv:
                        showDialog(mSupplyGoodsDetailDto);
                        break;
                    case R.id.sub_btn:
                        // Minus turns 3 into 2, but 1 would become 0 and is refused with a toast,
                        // so this button never takes the count below 1.
                        int subCount = mSupplyGoodsDetailDto.getSupplyGoodsNotifyCount() - 1;
                        if (subCount <= 0) {
                            ToastUtil.toastL(context, context.getString(R.string.SupplyGoodsSumBigZero));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        mSupplyGoodsDetailDto.setSupplyGoodsNotifyCount(subCount);
                        mSupplyGoodsDetailDto.setSupplyGoodsCount(subCount);
                        try {
                            supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        mUploadSupplyGoodsActivity.updateAmountTv(false);
                        notifyDataSetChanged();
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        // Editable rows give the count column weight 1.2 on a zero base width, twice the 0.6 used
        // for read-only rows, to make room for the buttons.
        if (isShowAddBtn) {
            add_btn.setVisibility(View.VISIBLE);
            sub_btn.setVisibility(View.VISIBLE);

            add_btn.setOnClickListener(onClickListener);
            count_tv.setOnClickListener(onClickListener);
            sub_btn.setOnClickListener(onClickListener);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.2f);
            count_rl.setLayoutParams(params);
        } else {
            add_btn.setVisibility(View.GONE);
            sub_btn.setVisibility(View.GONE);

            // Listeners and the count's background are cleared so read-only rows take no taps and
            // the count does not look tappable.
            add_btn.setOnClickListener(null);
            count_tv.setOnClickListener(null);
            count_tv.setBackground(null);
            sub_btn.setOnClickListener(null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
            count_rl.setLayoutParams(params);
        }

        // A final copy is needed inside the anonymous listener, which looks the location view up
        // again from it.
        final View finalConvertView = convertView;
        cu_wei_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Same blank rule as when binding: no popup for an empty or "null" location.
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
                // The item code is checked only for emptiness, not for the text "null".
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
     * Shows the shared quantity dialog for the tapped row, creating it on first use so the whole
     * list has one instance.
     */
    private void showDialog(final SupplyGoodsDetailDto mSupplyGoodsDetailDto) {
        if (changeDialog == null) {
            changeDialog = new SupplyGoodsChangeDialog(context, new SupplyGoodsChangeDialog.ChangeListener() {

                @Override
                public void result(boolean isSubmit, int count, SupplyGoodsDetailDto mSupplyGoodsDetailDto) {
                    if (count <= 0) {
                        ToastUtil.toastL(context, context.getString(R.string.SupplyGoodsSumBigZero));
                        return;
                    }
                    mSupplyGoodsDetailDto.setSupplyGoodsNotifyCount(count);
                    mSupplyGoodsDetailDto.setSupplyGoodsCount(count);
                    try {
                        supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mUploadSupplyGoodsActivity.updateAmountTv(false);
                    notifyDataSetChanged();
                }
            });
        }

        // setBill runs on every call, the first included, so the dialog always holds the row just
        // tapped.
        changeDialog.setBill(mSupplyGoodsDetailDto);
        changeDialog.show();
    }

}
