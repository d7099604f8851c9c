/*
 * Renders received delivery-detail rows grouped by adjacent item code, with sent and checked
 * quantities, their difference, an optional box number and plate code, and for type 0 an
 * abnormal-quantity count that opens ycDialog for editing. Plate-code display depends on the
 * is_show_platecode preference, which is read once in the constructor. A dialog result is stored
 * back into the row bean's ycReason, and then the list is redrawn; this adapter does not persist
 * it.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.CircleView;
import com.mibedor.bellepos.view.dialog.ycDialog;

import java.util.List;

/**
 * 收货完成Adapter
 */
public class TakeDeliveryAlreadyAdapter extends MyBaseAdapter<BillDeliveryDtl> {

    private static String TAG = TakeDeliveryAlreadyAdapter.class.getSimpleName();
    private Context context;
    private ycDialog ycDialog;
    /**
     * Type 0 enables the abnormal-quantity column; any other value hides it.
     */
    private int type;
    /**
     * Only the value 1 shows plate codes. Because the value is read once at construction, a later
     * change to the preference needs a new adapter.
     */
    private int show_plateCode = 0;//是否显示板码 默认不显示1:显示0：不显示

    public TakeDeliveryAlreadyAdapter(Context context, List<BillDeliveryDtl> billDeliveryDtls, int type) {
        super(billDeliveryDtls);
        this.context = context;
        this.type = type;
        show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.takedeliveryalready_listview_item, parent, false);
        }
        TextView itemNo = (TextView) ViewHolderUtils.get(convertView, R.id.itemNo);
        RelativeLayout rel1 = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.rel1);
        TextView goodsColor = (TextView) ViewHolderUtils.get(convertView, R.id.goodsColorTv);
        TextView goodsname = (TextView) ViewHolderUtils.get(convertView, R.id.goodsnameTv);
        LinearLayout line1 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line1);
        TextView goodssize = (TextView) ViewHolderUtils.get(convertView, R.id.goodssize);
        TextView goodssum = (TextView) ViewHolderUtils.get(convertView, R.id.goodssum);
        TextView realgoodssum = (TextView) ViewHolderUtils.get(convertView, R.id.realgoodssum);
        LinearLayout boxLayout = (LinearLayout) ViewHolderUtils.get(convertView, R.id.boxNoLayout);
        TextView goodsboxon = (TextView) ViewHolderUtils.get(convertView, R.id.goodsboxNoTv);
        CircleView differentsum = (CircleView) ViewHolderUtils.get(convertView, R.id.differentsum);
        LinearLayout line3 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line3);
        final TextView ycnumTv = (TextView) ViewHolderUtils.get(convertView, R.id.yc_num);
        TextView ycTv = (TextView) ViewHolderUtils.get(convertView, R.id.yc_textview);
        RelativeLayout ycnumRa = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.yc_num_layout);
        // The plate-code views are found with findViewById directly rather than through
        // ViewHolderUtils.
        LinearLayout plateCodeView = (LinearLayout) convertView.findViewById(R.id.plateCode_layout);
        TextView plateCode = (TextView) convertView.findViewById(R.id.plateCode_text);
        final BillDeliveryDtl billDeliveryDtl = getItem(position);
        //加载数据
        if (position > 0) {
            // As in the grouped layout, a row whose item code equals the previous one hides its
            // header and first line; for example, codes A, A, B show headers at positions 0 and 2.
            if (billDeliveryDtl.getItemCode().equals(getItem(position - 1).getItemCode())) {
                rel1.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            } else {
                rel1.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);

                // The plate code is shown only on group header rows, and only when it is non-empty
                // and the preference value is 1.
                if (!TextUtils.isEmpty(getItem(position).getPlateCode()) && show_plateCode == 1) {
                    plateCodeView.setVisibility(View.VISIBLE);
                    plateCode.setText(getItem(position).getPlateCode());
                } else {
                    plateCodeView.setVisibility(View.GONE);
                }
            }
        } else {
            rel1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line3.setBackgroundResource(R.drawable.transfer_down_bg);

            if (!TextUtils.isEmpty(getItem(position).getPlateCode()) && show_plateCode == 1) {
                plateCodeView.setVisibility(View.VISIBLE);
                plateCode.setText(getItem(position).getPlateCode());
            } else {
                plateCodeView.setVisibility(View.GONE);
            }
        }

        // The bottom background is transfer_down_bg when the next code differs or this is the last
        // row, and transfer_middle_bg inside a group.
        if (position < getCount() - 1) {
            if (!billDeliveryDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
                line3.setBackgroundResource(R.drawable.transfer_down_bg);
            } else {
                line3.setBackgroundResource(R.drawable.transfer_middle_bg);
            }

        } else {
            line3.setBackgroundResource(R.drawable.transfer_down_bg);
        }
        goodsname.setText(billDeliveryDtl.getItemName());
        itemNo.setText(billDeliveryDtl.getItemCode());
        goodsColor.setText(billDeliveryDtl.getColorName());
        goodssize.setText(billDeliveryDtl.getSizeNo());
        goodssum.setText(billDeliveryDtl.getSendOutQty() + "");

        // In box-mode shops the box number is hidden even when present. Elsewhere it shows only
        // when it is non-null and non-empty.
        if (!BoxNoUtil.isBoxModeShop(context) && billDeliveryDtl.getBoxNo() != null && !billDeliveryDtl.getBoxNo().isEmpty()) {
            boxLayout.setVisibility(View.VISIBLE);
            goodsboxon.setText(billDeliveryDtl.getBoxNo());
        } else {
            boxLayout.setVisibility(View.GONE);
        }

        // An unchecked row, where the checked quantity is null, shows blank instead of the text
        // "null".
        if (billDeliveryDtl.getCheckQty() == null) {
            realgoodssum.setText("");
        } else {
            realgoodssum.setText(billDeliveryDtl.getCheckQty() + "");
        }

        // 未复核时按0计算差异
        Integer checkQty = billDeliveryDtl.getCheckQty();
        // For example, sent 6 with no check shows 6, and sent 6 checked 4 shows 2.
        differentsum.setText(billDeliveryDtl.getSendOutQty() - (checkQty == null ? 0 : checkQty) + "");
        differentsum.setBackgroundColor(Color.parseColor("#F3733F"));
        if (type == 0) {
            if (!TextUtils.isEmpty(billDeliveryDtl.getYcReason())) {
                // ycReason holds entries separated by "&". The second comma-separated field of
                // each entry is summed as an integer, so "a,2&b,3" gives 5. Empty pieces are
                // skipped, but every non-empty entry needs an integer in that position or parsing
                // throws.
                String[] split = billDeliveryDtl.getYcReason().split("&");
                int sum = 0;
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        String[] split1 = s.split(",");
                        sum += Integer.parseInt(split1[1]);
                    }
                }
                ycnumTv.setText(sum + "");
            } else {
                // A null or empty reason counts as 0.
                ycnumTv.setText("0");
            }

            // The listener captures this row's bean. The dialog opens with the row's current
            // reason string and checked quantity, and the field keeps the dialog so the result
            // callback can dismiss it.
            ycnumTv.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View view) {

                    ycDialog = new ycDialog(context, billDeliveryDtl.getYcReason(), billDeliveryDtl.getCheckQty(), new ycDialog.OnSubmitListener() {
                        @Override
                        public void onResult(String strContent, int inputNums) {
                            // The new reason string replaces the old one. notifyDataSetChanged
                            // then redraws the row, which recomputes the displayed sum from that
                            // string.
                            billDeliveryDtl.setYcReason(strContent);
                            ycDialog.dismiss();
                            notifyDataSetChanged();
                        }
                    });
                    ycDialog.show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        } else {
            // For types other than 0, the abnormal label and count area are hidden and no click
            // listener is set.
            ycTv.setVisibility(View.GONE);
            ycnumRa.setVisibility(View.GONE);
        }

        return convertView;
    }
}
