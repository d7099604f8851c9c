/*
 * Builds the editable detail rows of an outgoing-to-factory request, each showing item code, size,
 * brand and quantity with a delete icon. With applyType 2 the return section is hidden and tapping
 * the quantity opens a dialog to change it. Otherwise the row exposes a return reason, sale and
 * return dates and a free-text explanation. Edits are written straight into the bound
 * OutFactoryDetailsBean, while deletion, reason choice and quantity changes are reported to the
 * host through OfAddAdapterCallBack. touchItemPosition is shared by all rows so the explanation
 * field last touched keeps focus when the list is redrawn.
 */
package com.mibedor.bellepos.adapter.outfactory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryDetailsBean;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.view.dialog.SumChangeDialog;

import java.util.List;

public class OutFactoryAddAdapter extends MyBaseAdapter<OutFactoryDetailsBean> {

    private Context context;
    /**
     * Host that receives row events; when it is null, delete and reason taps do nothing.
     */
    private OfAddAdapterCallBack mCallBack;
    /**
     * 2 selects the quantity-only layout; any other value shows the return fields.
     */
    private int applyType;
    /**
     * Position of the row whose explanation field was last touched; -1 means none, so no row
     * claims focus.
     */
    private int touchItemPosition = -1;

    public OutFactoryAddAdapter(Context context, List<OutFactoryDetailsBean> datas, int applyType, OfAddAdapterCallBack callBack) {
        super(datas);
        this.context = context;
        this.mCallBack = callBack;
        this.applyType = applyType;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row and cached in the view's tag, so recycled rows
        // skip findViewById.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_out_factory_add_item, parent, false);
            viewHolder.tbcLl = (LinearLayout) convertView.findViewById(R.id.of_add_tbc_ll);

            viewHolder.itemCode = (TextView) convertView.findViewById(R.id.of_main_details_lv_itemCode);
            viewHolder.sizeNo = (TextView) convertView.findViewById(R.id.of_main_details_lv_sizeNo);
            viewHolder.brandNo = (TextView) convertView.findViewById(R.id.of_main_details_lv_brandNo);
            viewHolder.total = (TextView) convertView.findViewById(R.id.of_main_details_lv_total);

            viewHolder.reason = (TextView) convertView.findViewById(R.id.of_main_add_lv_reason);
            viewHolder.explain = (EditText) convertView.findViewById(R.id.of_add_lv_explain);
            viewHolder.saleDate = (TextView) convertView.findViewById(R.id.of_main_add_lv_saleDate);
            viewHolder.returnDate = (TextView) convertView.findViewById(R.id.of_main_add_lv_returnDate);
            viewHolder.deleteIv = (ImageView) convertView.findViewById(R.id.of_add_item_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OutFactoryDetailsBean item = getItem(position);

        viewHolder.itemCode.setText(context.getString(R.string.GoodsNo2) + item.getItemCode());
        viewHolder.sizeNo.setText(context.getString(R.string.SizeNo2) + item.getSizeNo());
        viewHolder.brandNo.setText(context.getString(R.string.brand2) + item.getBrandNo());
        viewHolder.total.setText(context.getString(R.string.amount) + "：" + item.getQty());

        viewHolder.reason.setText(item.getReturnReasonStr());
        viewHolder.saleDate.setText(item.getSaleDate());
        viewHolder.returnDate.setText(item.getReturnDate());


        // Listeners are reassigned on every bind so they capture the item and position now shown,
        // not those of the row the view held before.
        viewHolder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    // Deletion goes through a confirm dialog; only its positive button calls the
                    // host.
                    showTwoBtnDialog(context.getString(R.string.of_main_adapter_tips_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mCallBack.onDeleteButtonClick(item, position);
                        }
                    });
                }
            }
        });


        if (applyType == 2) {
            viewHolder.tbcLl.setVisibility(View.GONE);
            viewHolder.total.setClickable(true);
            viewHolder.total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens with the item's current quantity as its starting value.
                    SumChangeDialog changeDialog = new SumChangeDialog(context, new SumChangeDialog.ChangeListener() {
                        @Override
                        public void result(boolean isChange, int sum) {
                            // Only 1 to 99999 is accepted. A result of 0 or 100000 is dropped and
                            // the item keeps its old quantity. A result of 25 is stored, the list
                            // is redrawn to show it, and the host is notified.
                            if (sum > 0 && sum <= 99999) {
                                item.setQty(sum);
                                notifyDataSetChanged();
                                if (mCallBack != null) {
                                    mCallBack.onUpdataSum();
                                }
                            }
                        }
                    }, item.getQty());
                    changeDialog.show();
                }
            });
        } else {
            viewHolder.tbcLl.setVisibility(View.VISIBLE);

            viewHolder.reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallBack != null) {
                        mCallBack.onReasonButtonClick(item, position);
                    }
                }
            });

            viewHolder.saleDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The date chosen in the dialog is saved into the item as a string; the return
                    // date below works the same way.
                    DatePickUtil.showOfDateDialog(context, viewHolder.saleDate, new DatePickUtil.OnDateCallBack() {
                        @Override
                        public void onDateCallBack(String date) {
                            item.setSaleDate(date);
                        }
                    }).show();
                }
            });
            viewHolder.returnDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickUtil.showOfDateDialog(context, viewHolder.returnDate, new DatePickUtil.OnDateCallBack() {
                        @Override
                        public void onDateCallBack(String date) {
                            item.setReturnDate(date);
                        }
                    }).show();
                }
            });


            // The tag tells the watcher which list position the field currently belongs to, since
            // the view holder is reused across positions.
            viewHolder.explain.setTag(position);
            // Without this each rebind would add another watcher to the same field, and every edit
            // would run all of them.
            if (viewHolder.explainWatcher != null) {
                viewHolder.explain.removeTextChangedListener(viewHolder.explainWatcher);
            }
            viewHolder.explainWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Reads the position from the tag at edit time rather than capturing it, so
                    // the remark goes to whichever item the row shows when the user types.
                    int posTag = (int) viewHolder.explain.getTag();
                    OutFactoryDetailsBean addBean = getItem(posTag);
                    addBean.setRemark(editable.toString());
                }
            };
            viewHolder.explain.addTextChangedListener(viewHolder.explainWatcher);
            viewHolder.explain.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch to the EditText, so it still gains focus
                    // and opens the keyboard; only the position is recorded.
                    touchItemPosition = (int) view.getTag();
                    return false;
                }
            });
            // When notifyDataSetChanged rebinds rows, this restores focus to the field the user
            // last touched and clears focus from every other row, with the cursor at the end of
            // the text.
            if (touchItemPosition == position) {
                viewHolder.explain.requestFocus();
                viewHolder.explain.setSelection(viewHolder.explain.getText().length());
            } else {
                viewHolder.explain.clearFocus();
            }
            // This call comes after the new watcher is attached and the tag is set, so it fires
            // that watcher and writes the remark back into the same item.
            viewHolder.explain.setText(item.getRemark());
        }

        return convertView;
    }

    /**
     * Shows a confirm dialog titled with the reminder string. The negative button has no listener
     * and only closes the dialog; the positive one runs onTrueListener.
     */
    private void showTwoBtnDialog(String tip, DialogInterface.OnClickListener onTrueListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.remind));
        builder.setMessage(tip);
        builder.setNegativeButton(context.getString(R.string.cancle), null);
        builder.setPositiveButton(context.getString(R.string.sure), onTrueListener);
        builder.create().show();
    }

    /**
     * Always false, so a ListView never switches to its empty view, even when there are no rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Per-row cache of views; explainWatcher keeps the current watcher so the next bind can remove
     * it.
     */
    public class ViewHolder {
        private LinearLayout tbcLl;// 退货UI的布局
        private TextView itemCode;
        private TextView sizeNo;
        private TextView brandNo;
        private TextView total;

        private TextView reason;
        private EditText explain;
        private TextWatcher explainWatcher;
        private TextView saleDate;
        private TextView returnDate;
        private ImageView deleteIv;

    }

    /**
     * Events passed to the host screen, each with the affected item and its position where one
     * applies.
     */
    public interface OfAddAdapterCallBack {
        void onDeleteButtonClick(OutFactoryDetailsBean item, int position);

        void onReasonButtonClick(OutFactoryDetailsBean item, int position);

        void closeKeyboard();

        void onUpdataSum();
    }


}
