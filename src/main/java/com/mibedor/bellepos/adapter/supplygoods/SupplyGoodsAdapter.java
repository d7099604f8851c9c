/*
 * Lists supply-goods bills, one row each, showing a one-based row number, the bill number, the
 * amount, and the creation date as yyyy-MM-dd. A status text is chosen from status: 0 shows bill,
 * 1 shows AlreadySubmission, 2 shows SupplyGoodsAlready. For status 1 and 2, a second badge shows
 * whether the bill is uploaded, chosen from uploadStatus. The context passed in supplies every
 * label string.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class SupplyGoodsAdapter extends MyBaseAdapter<SupplyGoodsDto> {

    private Context context;

    public SupplyGoodsAdapter(Context context, List<SupplyGoodsDto> beans) {
        super(beans);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_supply_goods_item, parent, false);
        }
        TextView no_tv = ViewHolderUtils.get(convertView, R.id.no_tv);
        TextView supply_no_tv = ViewHolderUtils.get(convertView, R.id.supply_no_tv);
        TextView date_tv = ViewHolderUtils.get(convertView, R.id.date_tv);
        TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        TextView status_tv = ViewHolderUtils.get(convertView, R.id.status_tv);
        TextView status_2_tv = ViewHolderUtils.get(convertView, R.id.status_2_tv);

        SupplyGoodsDto mSupplyGoodsDto = getItem(position);
        // Row numbers start at one: position 0 shows "1", position 4 shows "5".
        no_tv.setText("" + (position + 1));
        supply_no_tv.setText(mSupplyGoodsDto.getSupplyGoodsNo());
        // The label and amount are joined by a full-width colon.
        count_tv.setText(context.getString(R.string.amount) + "：" + mSupplyGoodsDto.getAmount());
        date_tv.setText(DateUtil.date("yyyy-MM-dd", mSupplyGoodsDto.getCreateTime()));

        // The badge is hidden before the status checks so a recycled row never keeps an old badge.
        // Only status 1 or 2 with uploadStatus 0 or 1 shows it again.
        status_2_tv.setVisibility(View.GONE);
        int status = mSupplyGoodsDto.getStatus();
        if (status == 0) {
            status_tv.setText(context.getString(R.string.bill));
        } else if (status == 1) {
            // uploadStatus 1 shows the notUploaded badge and 0 shows the uploaded badge, each with
            // its own background. For any other value status_2_tv stays hidden.
            if (mSupplyGoodsDto.getUploadStatus() == 1) {
                status_2_tv.setVisibility(View.VISIBLE);
                status_tv.setText(context.getString(R.string.AlreadySubmission));
                status_2_tv.setText(context.getString(R.string.notUploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_goods_sum);
            } else if (mSupplyGoodsDto.getUploadStatus() == 0) {
                status_2_tv.setVisibility(View.VISIBLE);
                status_tv.setText(context.getString(R.string.AlreadySubmission));
                status_2_tv.setText(context.getString(R.string.uploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_state);
            } else {
                status_tv.setText(context.getString(R.string.AlreadySubmission));
            }

        } else if (status == 2) {
            // Uses the same badge choice as status 1, with SupplyGoodsAlready as the main text.
            // For example, status 2 with uploadStatus 0 shows SupplyGoodsAlready plus the uploaded
            // badge on the takedelivery_state background.
            if (mSupplyGoodsDto.getUploadStatus() == 1) {
                status_2_tv.setVisibility(View.VISIBLE);
                status_tv.setText(context.getString(R.string.SupplyGoodsAlready));
                status_2_tv.setText(context.getString(R.string.notUploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_goods_sum);
            } else if (mSupplyGoodsDto.getUploadStatus() == 0) {
                status_2_tv.setVisibility(View.VISIBLE);
                status_tv.setText(context.getString(R.string.SupplyGoodsAlready));
                status_2_tv.setText(context.getString(R.string.uploaded));
                status_2_tv.setBackgroundResource(R.drawable.takedelivery_state);
            } else {
                status_tv.setText(context.getString(R.string.SupplyGoodsAlready));
            }
        }
        return convertView;
    }

}
