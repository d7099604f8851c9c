/*
 * Binds a list of stock-preparation orders (SupplyGoodsDto) to checkbox rows that show the order
 * number, total amount, creation date, a status label and an upload badge. The selection state is
 * kept on the DTOs themselves rather than in the adapter. A tap on a row's checkbox flips that
 * flag, but only for an order with status 1 and upload status 0; any other order gets a toast
 * instead. After a flip, notifyDataSetChanged rebinds the rows so the checkbox image matches the
 * flag. getSelectedList later gathers the flagged DTOs by scanning the whole list, so the chosen
 * orders stay chosen while rows scroll and are recycled.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 备货单待操作列表ADAPTER
 *
 */
public class SupplyGoodsWaitAdapter extends MyBaseAdapter<SupplyGoodsDto> {

    /**
     * Used to inflate rows, load string resources and show the toast; it must stay valid for as
     * long as the adapter is in use.
     */
    private Context context;

    public SupplyGoodsWaitAdapter(Context context, List<SupplyGoodsDto> myList) {
        super(myList);
        this.context = context;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every widget state below is set again on each bind, in both
        // branches, to avoid showing a previous item's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_supply_goods_wait_item, parent, false);
        }
        TextView supply_no_tv = ViewHolderUtils.get(convertView, R.id.supply_no_tv);
        TextView date_tv = ViewHolderUtils.get(convertView, R.id.date_tv);
        TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        TextView tvStatus = ViewHolderUtils.get(convertView, R.id.status_tv);
        final TextView status_2_tv = ViewHolderUtils.get(convertView, R.id.status_2_tv);
        final ImageView select_iv = ViewHolderUtils.get(convertView, R.id.select_iv);
        // Declared final so the click listener captures this row's DTO. The listener is replaced
        // on every bind, so a recycled row always toggles its current item and never the one it
        // showed before.
        final SupplyGoodsDto mSupplyGoodsDto = getItem(position);
        select_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Example: status 1 with upload status 0 toggles the flag; status 1 with upload
                // status 1, or status 0, shows the PrintWaitSupplyGoods toast and leaves the flag
                // unchanged.
                if (mSupplyGoodsDto.getStatus() == 1 && mSupplyGoodsDto.getUploadStatus() == 0) {//待操作已完成且已上传
                    mSupplyGoodsDto.setSelected(mSupplyGoodsDto.isSelected() ? false : true);
                    // Rebinding the visible rows redraws the checkbox image below from the flag
                    // that was just flipped.
                    notifyDataSetChanged();
                } else {
                    ToastUtil.toasts(context, context.getString(R.string.PrintWaitSupplyGoods));
                }
                // The Sensors Data analytics click event is reported in both branches, whether or
                // not the flag changed.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The image is driven only by the DTO flag, so it stays correct when the row's view is
        // reused.
        if (mSupplyGoodsDto.isSelected()) {
            select_iv.setImageResource(R.drawable.checkbox_pressed);
        } else {
            select_iv.setImageResource(R.drawable.checkbox_normal);
        }
        //备货单编号
        supply_no_tv.setText(mSupplyGoodsDto.getSupplyGoodsNo());
        //总数
        count_tv.setText(context.getString(R.string.amount) + "：" + mSupplyGoodsDto.getAmount());
        //创建时间
        date_tv.setText(DateUtil.date("yyyy-MM-dd", mSupplyGoodsDto.getCreateTime()));
        //操作状态：0:待操作 1:操作完成 2:已拣货完成
        int status = mSupplyGoodsDto.getStatus();
        // status_2_tv is hidden first. Statuses 1 and 2 show it for the upload state 0 or 1. Any
        // other status sets no text here.
        status_2_tv.setVisibility(View.GONE);
        // Status 0 sets only the bill label and leaves the upload badge hidden.
        if (status == 0) {
            tvStatus.setText(context.getString(R.string.bill));
        } else if (status == 1) {
            // A not-uploaded order gets the takedelivery_goods_sum background; an uploaded one
            // gets takedelivery_state.
            if (mSupplyGoodsDto.getUploadStatus() == 1) {//未上传，上传状态 0:上传成功 1:未上传
                status_2_tv.setVisibility(View.VISIBLE);
                tvStatus.setText(context.getString(R.string.AlreadySubmission));
                status_2_tv.setText(context.getString(R.string.notUploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_goods_sum);
            } else if (mSupplyGoodsDto.getUploadStatus() == 0) {//已上传
                status_2_tv.setVisibility(View.VISIBLE);
                tvStatus.setText(context.getString(R.string.AlreadySubmission));
                status_2_tv.setText(context.getString(R.string.uploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_state);
            } else {
                // An upload status other than 0 or 1 sets the label only, and the badge stays
                // hidden.
                tvStatus.setText(context.getString(R.string.AlreadySubmission));
            }
        } else if (status == 2) {
            // Status 2 follows the same upload-status cases as status 1, but uses the
            // SupplyGoodsAlready label.
            if (mSupplyGoodsDto.getUploadStatus() == 1) {//未上传，上传状态 0:上传成功 1:未上传
                status_2_tv.setVisibility(View.VISIBLE);
                tvStatus.setText(context.getString(R.string.SupplyGoodsAlready));
                status_2_tv.setText(context.getString(R.string.notUploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_goods_sum);
            } else if (mSupplyGoodsDto.getUploadStatus() == 0) {//已上传
                status_2_tv.setVisibility(View.VISIBLE);
                tvStatus.setText(context.getString(R.string.SupplyGoodsAlready));
                status_2_tv.setText(context.getString(R.string.uploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_state);
            } else {
                tvStatus.setText(context.getString(R.string.SupplyGoodsAlready));
            }
        }

        return convertView;
    }

    /**
     * 获取所有已选
     *
     * @return
     */
    public ArrayList<SupplyGoodsDto> getSelectedList() {
        // The result is a new list that holds references to the same DTO objects, so changes made
        // to them later show in the adapter.
        ArrayList<SupplyGoodsDto> mList = new ArrayList<>();
        // The cast needs getAllList to return an ArrayList; any other List type makes it throw
        // ClassCastException.
        ArrayList<SupplyGoodsDto> myList = (ArrayList<SupplyGoodsDto>) getAllList();
        for (SupplyGoodsDto mSupplyGoodsDto : myList) {
            if (mSupplyGoodsDto.isSelected()) {
                mList.add(mSupplyGoodsDto);
            }
        }
        // Returns an empty list when nothing is selected, with items in the adapter's order.
        return mList;
    }

}
