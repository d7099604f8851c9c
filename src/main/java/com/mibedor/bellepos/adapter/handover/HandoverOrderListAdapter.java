/*
 * Lists handovers as numbered rows with bill number, consignee, due and handed-over quantities and
 * an upload status badge. A row is inflated only when no recycled view is passed, and its child
 * views are looked up through ViewHolderUtils.get on each bind. The upload flag selects both the
 * badge text and its background colour. Any flag other than the two upload constants is shown as a
 * temporary save.
 */
package com.mibedor.bellepos.adapter.handover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class HandoverOrderListAdapter extends MyBaseAdapter<BillHandOverParamsDto> {
    private Context context;
 
    public HandoverOrderListAdapter(Context context, List<BillHandOverParamsDto> mList) {
        super(mList);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.handover_wait_item, parent, false);
        TextView numTv = ViewHolderUtils.get(convertView, R.id.numText);
        TextView billNoTv = ViewHolderUtils.get(convertView, R.id.billno_tv);
        TextView realTv = ViewHolderUtils.get(convertView, R.id.should_handover_tv);
        TextView personTv = ViewHolderUtils.get(convertView, R.id.consignee_tv);
        TextView handTv = ViewHolderUtils.get(convertView, R.id.real_handover_tv);
        TextView uploadTv = ViewHolderUtils.get(convertView, R.id.result_text);

        BillHandOverParamsDto billHandOverDto = getItem(position);
        // Position is zero-based, so the first row shows 1; appending an empty string turns the
        // number into text, since setText with a plain int would look up a string resource
        // instead.
        numTv.setText((position + 1) + "");
        billNoTv.setText(billHandOverDto.getBillNo());
        if (billHandOverDto.getHandOverType() == Constant.HANDOVER_TYPE_DELIVERY)//接收
            personTv.setText(billHandOverDto.getHandOverInUser());
        else
            personTv.setText(billHandOverDto.getHandOverInUser());

        // The due and handed-over quantities each get their own label prefix, so both can be
        // compared on one row.
        realTv.setText(context.getString(R.string.YingHandOver) + billHandOverDto.getAllQty());
        handTv.setText(context.getString(R.string.HandOverQty) + billHandOverDto.getHandOverQty());
		// Uploaded shows blue, not uploaded red, and every other flag value yellow with the
		// temporary-save text; text and colour are set on every bind so a recycled row never keeps
		// an old badge.
		if(billHandOverDto.getFlag() == BillHandOverParamsDto.FLAG_UPLOAD){
            uploadTv.setText(context.getString(R.string.uploaded));
            uploadTv.setBackgroundColor(context.getResources().getColor(
                    R.color.blue));
		}else if (billHandOverDto.getFlag() == BillHandOverParamsDto.FLAG_NOT_UPLOAD) {
            uploadTv.setText(context.getString(R.string.notUploaded));
            uploadTv.setBackgroundColor(context.getResources().getColor(
                    R.color.red));
        } else {
            uploadTv.setText(context.getString(R.string.temporary_save));
            uploadTv.setBackgroundColor(context.getResources().getColor(
                    R.color.yellow));
        }
        return convertView;
    }
}
