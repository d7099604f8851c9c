/*
 * Binds one row per BillReceiptDetail with its size, ASN quantity, received quantity, the stock-in
 * quantity held in a DataControlView, and a difference badge of ASN minus stock-in minus received,
 * where a null quantity counts as 0. When the DataControlView reports a number change, the row's
 * detail takes the new stock-in quantity and a recomputed will-receipt quantity, and is written
 * through BillReceiptDao. The list is then redrawn and the registered OnAddSubItemClickLister is
 * told. focusPosition is shared by all rows, so the edit field that last gained focus gets focus
 * back after each redraw. setAddSubItemClickLister has to be called before any number change,
 * because onChange is invoked without a null check.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.view.CircleView;
import com.mibedor.bellepos.view.DataControlView;

import java.util.List;

public class AsnReceiptDetailDialogAdapter extends MyBaseAdapter<BillReceiptDetail> {
    private static final String TAG = "AsnReceiptDetailDialogAdapter";
    private OnAddSubItemClickLister mAddSubItemClickLister;
    /**
     * Row whose edit field should hold focus; -1 means none. The focus listener and setPosition
     * write it, and getViewItem reads it.
     */
    private int focusPosition = -1;
    private Context context;
    /**
     * Shared DAO instance, used by each row's change listener to store the edited detail.
     */
    private BillReceiptDao dao;

    public AsnReceiptDetailDialogAdapter(Context context, List<BillReceiptDetail> mData) {
        super(mData);
        this.context = context;
        dao = BillReceiptDao.getInstance(context);
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View tmpConvertView;
        // Inflates only when no recycled view is offered; the holder rides in the view's tag so a
        // recycled view skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.asndetail_dialog_item, null);

            holder.goodssize = (TextView) convertView.findViewById(R.id.goodssize);
            holder.goodssum = (TextView) convertView.findViewById(R.id.goodssum);
            holder.getsum = (TextView) convertView.findViewById(R.id.getsum);
            holder.datacontrolview = (DataControlView) convertView.findViewById(R.id.datacontrolview);
            holder.differentsum = (CircleView) convertView.findViewById(R.id.differentsum);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final copy so the anonymous change listener can find this row's DataControlView again.
        tmpConvertView = convertView;
        final BillReceiptDetail detail = getItem(position);
        holder.goodssize.setText(detail.getSizeNo());
        holder.goodssum.setText(
                (detail.getAsnQty() == null ? 0 : detail.getAsnQty()) + "");
        holder.getsum.setText((detail.getReceiptQty() == null ? 0 : detail.getReceiptQty()) + "");
        holder.datacontrolview
                .setStockQty((detail.getStockInQty() == null ? 0 : detail.getStockInQty()) + "");
        // Example: ASN 10, stock-in 3, received 5 gives 2 and a red badge; stock-in 8 gives -3 and
        // green; a difference of exactly 0 gets the orange colour.
        int differentsum =
                (detail.getAsnQty() == null ? 0 : detail.getAsnQty())
                        - (detail.getStockInQty() == null ? 0 : detail.getStockInQty())
                        - (detail.getReceiptQty() == null ? 0 : detail.getReceiptQty());
        holder.differentsum
                .setText(differentsum + "");
        if (differentsum > 0) {
            holder.differentsum.setBackgroundColor(Color.parseColor("#FF0000"));
        } else if (differentsum < 0) {
            holder.differentsum.setBackgroundColor(Color.parseColor("#00CC00"));
        } else {
            holder.differentsum.setBackgroundColor(Color.parseColor("#F3733F"));
        }
        final ViewHolder tmpholder = holder;
        // Each bind replaces the field's focus listener, so a recycled view records the position
        // it is showing now.
        holder.datacontrolview.getRealreceive().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusPosition = position;
                }
            }
        });

        // Restores focus lost when the list redraws and puts the cursor at the end of the text.
        if (position == focusPosition) {
            tmpholder.datacontrolview.getRealreceive().requestFocus();
            tmpholder.datacontrolview.getRealreceive().setSelection(tmpholder.datacontrolview.getRealreceive().getText().length());
        }
        // A new listener is built on every bind and captures this row's detail, so a change always
        // updates the item the view shows now.
        numberChangeListener = new DataControlView.OnNumberChangeListener() {
            @Override
            public void change() {
                Logger.i(TAG, "验货量改变");
                DataControlView dtview = (DataControlView) tmpConvertView.findViewById(R.id.datacontrolview);

                int count = dtview.getStockQty();
                setCheckQtyAndStockInQtyByStatus(detail, count);

                // Redrawing rebinds every row, which recomputes the difference badge from the
                // updated detail.
                AsnReceiptDetailDialogAdapter.this.notifyDataSetChanged();
                mAddSubItemClickLister.onChange();
            }

            private void setCheckQtyAndStockInQtyByStatus(BillReceiptDetail billReceiptDetail, int checkQty) {
                // The stock-in value is set first so the will-receipt formula below uses the new
                // value. Example: ASN 10, new stock-in 4, received 5 gives 1.
                billReceiptDetail.setStockInQty(checkQty);
                billReceiptDetail.setWillReceiptQty(
                        (billReceiptDetail.getAsnQty() == null ? 0 : billReceiptDetail.getAsnQty())
                                - (billReceiptDetail.getStockInQty() == null ? 0 : billReceiptDetail.getStockInQty())
                                - (billReceiptDetail.getReceiptQty() == null ? 0 : billReceiptDetail.getReceiptQty()));

                dao.createOrUpdateDetail(billReceiptDetail);
            }
        };
        holder.datacontrolview.setNumberChangeListener(numberChangeListener);
        return convertView;
    }

    public OnAddSubItemClickLister getAddSubItemClickLister() {
        return mAddSubItemClickLister;
    }

    public void setAddSubItemClickLister(OnAddSubItemClickLister addSubItemClickLister) {
        this.mAddSubItemClickLister = addSubItemClickLister;
    }

    /**
     * Lets the owner pick the row whose field gets focus on the next redraw; -1 clears it.
     */
    public void setPosition(int position) {
        focusPosition = position;
    }

    /**
     * Holds only the most recently created listener; each DataControlView keeps its own.
     */
    private DataControlView.OnNumberChangeListener numberChangeListener;

    private static class ViewHolder {
        public TextView goodssize;
        public TextView goodssum;
        public TextView getsum;
        public DataControlView datacontrolview;
        public CircleView differentsum;
    }
}
