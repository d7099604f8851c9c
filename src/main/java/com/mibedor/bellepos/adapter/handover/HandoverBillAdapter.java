/*
 * Binds the detail lines of a handover to rows showing the referenced bill number, an address with
 * a direction prefix and the actual quantity. The handover type of each line's parent handover
 * picks the prefix, the Comefrom string for delivery and the Sendto string for transfer. The
 * referenced bill type then picks whether the shop name or the store name follows. Child views are
 * fetched through ViewHolderUtils.get on every bind, and a row is inflated only when no recycled
 * view is passed.
 */
package com.mibedor.bellepos.adapter.handover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class HandoverBillAdapter extends MyBaseAdapter<BillHandOverDtlParamsDto> {

    private Context context;

    public HandoverBillAdapter(Context context, List<BillHandOverDtlParamsDto> mList) {
        super(mList);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        // Inflating against the parent without attaching keeps the layout_ attributes of the row's
        // root while leaving attachment to the list.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.handoverbill_lv_item, parent, false);

        TextView billNoTv = ViewHolderUtils.get(convertView, R.id.billNoTv);
        TextView addressTv = ViewHolderUtils.get(convertView, R.id.address_tv);
        TextView sumTv = ViewHolderUtils.get(convertView, R.id.sum_tv);

        BillHandOverDtlParamsDto billHandOverDtlParamsDto = getItem(position);
        billNoTv.setText(billHandOverDtlParamsDto.getRefBillNo());
        // getBillHandOver() is dereferenced for every line, so each detail must carry its parent
        // handover.
        if (billHandOverDtlParamsDto.getBillHandOver().getHandOverType() == Constant.HANDOVER_TYPE_DELIVERY) {//接收
            // Shop-to-shop bills, plain or area, name the shop; every other bill type names the
            // store.
            if (billHandOverDtlParamsDto.getRefBillType() == BillType.SHOP_2_SHOP || billHandOverDtlParamsDto.getRefBillType() == BillType.SHOP_2_SHOP_AREA)
                addressTv.setText(context.getString(R.string.Comefrom) + billHandOverDtlParamsDto.getShopName());
            else
                addressTv.setText(context.getString(R.string.Comefrom) + billHandOverDtlParamsDto.getStoreName());
        } else if (billHandOverDtlParamsDto.getBillHandOver().getHandOverType() == Constant.HANDOVER_TYPE_TRANSFER) {//配货交接
            if (billHandOverDtlParamsDto.getRefBillType() == BillType.SHOP_2_SHOP || billHandOverDtlParamsDto.getRefBillType() == BillType.SHOP_2_SHOP_AREA)
                addressTv.setText(context.getString(R.string.Sendto) + billHandOverDtlParamsDto.getShopName());
            else
                addressTv.setText(context.getString(R.string.Sendto) + billHandOverDtlParamsDto.getStoreName());
        }
        // The actual quantity is followed by the piece string, so 8 shows as 8 then that text.
        sumTv.setText(billHandOverDtlParamsDto.getActualQty() + context.getString(R.string.piece));
        return convertView;
    }
}
