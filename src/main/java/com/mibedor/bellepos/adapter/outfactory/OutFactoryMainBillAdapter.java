/*
 * Binds out-of-factory bills to list rows, showing bill number, receiving store, quantity, apply
 * time and two status labels, with a row of action buttons picked by the bill's status code. Rows
 * are recycled through a ViewHolder kept in the view's tag, so every bind must set each label and
 * button visibility it relies on. Button taps are routed by view id to the caller's callback, and
 * commit, resubmit and void are gated behind a confirmation dialog. Binding can also overwrite the
 * bean's status text for some statuses.
 */
package com.mibedor.bellepos.adapter.outfactory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryBillBean;

import java.util.List;

public class OutFactoryMainBillAdapter extends MyBaseAdapter<OutFactoryBillBean> {
    private Context context;
    private List<OutFactoryBillBean> mList;
    /**
     * May be null; in that case button taps are only recorded by the click tracker and reach no
     * handler.
     */
    private OfMainAdapterCallBack mCallBack;

    public OutFactoryMainBillAdapter(Context context, List<OutFactoryBillBean> mList, OfMainAdapterCallBack callBack) {
        super(mList);
        this.context = context;
        this.mList = mList;
        this.mCallBack = callBack;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated and its views are looked up once, then cached in the tag; a
        // recycled row reuses the cached holder, so its widgets still show the previous bill's
        // values until overwritten below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_out_factory_main_item, parent, false);
            viewHolder.billNo = (TextView) convertView.findViewById(R.id.of_main_billNo);
            viewHolder.status1 = (TextView) convertView.findViewById(R.id.of_main_status1);
            viewHolder.status2 = (TextView) convertView.findViewById(R.id.of_main_status2);
            viewHolder.total = (TextView) convertView.findViewById(R.id.of_main_total);
            viewHolder.time = (TextView) convertView.findViewById(R.id.of_main_time);
            viewHolder.store = (TextView) convertView.findViewById(R.id.of_main_store);
            viewHolder.llBtn = (LinearLayout) convertView.findViewById(R.id.of_main_ll_btn);
            viewHolder.invalidBtn = (TextView) convertView.findViewById(R.id.of_main_invalid_btn);
            viewHolder.printBtn = (TextView) convertView.findViewById(R.id.of_main_print_btn);
            viewHolder.sendBtn = (TextView) convertView.findViewById(R.id.of_main_send_btn);
            viewHolder.tryCommitBtn = (TextView) convertView.findViewById(R.id.of_main_try_commit_btn);
            viewHolder.commitBtn = (TextView) convertView.findViewById(R.id.of_main_commit_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener and dialog lambdas built below capture the bean for
        // this position.
        final OutFactoryBillBean item = getItem(position);
        viewHolder.billNo.setText(item.getBillNo());
        viewHolder.store.setText(context.getString(R.string.of_bill_receiveStore) + item.getStoreName());
        viewHolder.total.setText(context.getString(R.string.amount) + "：" + item.getQtyTotal() + "件");
        viewHolder.time.setText(context.getString(R.string.of_bill_applyTime) + item.getApplyDate());
        viewHolder.status2.setText(item.getStatusStr());
        // An apply type of 1 always gets its own label, whatever the return type; otherwise return
        // type 0 appends the residual suffix, 1 appends the repair suffix, and any other value
        // shows the plain label, e.g. applyType 2 with returnFactoryType 1 gives the label plus
        // "-" plus the repair text.
        if(item.getApplyType()==1){
            viewHolder.status1.setText(R.string.of_search_tbc);
        } else if (item.getReturnFactoryType() == 0) {
            //剩余
            viewHolder.status1.setText(context.getString(R.string.of_search_twc) + "-" + context.getString(R.string.Residual));
        } else if (item.getReturnFactoryType() == 1) {
            //返修
            viewHolder.status1.setText(context.getString(R.string.of_search_twc) + "-" + "返修");
        } else {
            viewHolder.status1.setText(context.getString(R.string.of_search_twc));
        }

        // Hidden first because a recycled row may still show the button row of an earlier bill;
        // only statuses 0, 42 and 3 turn it back on, so 4, 5 and any other code end with no
        // buttons.
        viewHolder.llBtn.setVisibility(View.GONE);
        if (item.getStatus() == 0) {
            //待提交
            viewHolder.llBtn.setVisibility(View.VISIBLE);
            // A status-0 bill that already has a submit time was sent before and came back, so it
            // is relabelled as not approved, and that label is also written into the bean, and it
            // offers resubmit instead of first-time commit.
            if (!TextUtils.isEmpty(item.getSubmitTime())) {
                item.setStatusStr(context.getString(R.string.of_search_notApproved));
                viewHolder.status2.setText(item.getStatusStr());
                viewHolder.tryCommitBtn.setVisibility(View.VISIBLE);
                viewHolder.commitBtn.setVisibility(View.GONE);
            } else {
                viewHolder.tryCommitBtn.setVisibility(View.GONE);
                viewHolder.commitBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.invalidBtn.setVisibility(View.VISIBLE);
            viewHolder.printBtn.setVisibility(View.GONE);
            viewHolder.sendBtn.setVisibility(View.GONE);
        } else if (item.getStatus() == 42) {
            // Status 42 offers only the print button.
            viewHolder.llBtn.setVisibility(View.VISIBLE);
            viewHolder.invalidBtn.setVisibility(View.GONE);
            viewHolder.tryCommitBtn.setVisibility(View.GONE);
            viewHolder.commitBtn.setVisibility(View.GONE);
            viewHolder.printBtn.setVisibility(View.VISIBLE);
            viewHolder.sendBtn.setVisibility(View.GONE);
        } else if (item.getStatus() == 3) {
            //已审批
            item.setStatusStr(context.getString(R.string.of_search_approved));
            // The approved label replaces the bean's status text as well as the on-screen one, and
            // the row then offers only the send button.
            viewHolder.status2.setText(item.getStatusStr());
            viewHolder.llBtn.setVisibility(View.VISIBLE);
            viewHolder.invalidBtn.setVisibility(View.GONE);
            viewHolder.tryCommitBtn.setVisibility(View.GONE);
            viewHolder.commitBtn.setVisibility(View.GONE);
            viewHolder.printBtn.setVisibility(View.GONE);
            viewHolder.sendBtn.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == 4) {
            // Statuses 4 and 5 only relabel; their button row stays hidden from the reset above,
            // so their child button visibilities are not touched.
            item.setStatusStr(context.getString(R.string.of_search_toAudit));
            viewHolder.status2.setText(item.getStatusStr());
        } else if (item.getStatus() == 5) {
            item.setStatusStr(context.getString(R.string.of_search_confirmed));
            viewHolder.status2.setText(item.getStatusStr());
        }

        // A fresh listener is made on each bind so it holds the current item rather than whichever
        // bill the recycled row showed before; it tells the buttons apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mCallBack == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                switch (v.getId()) {
                    case R.id.of_main_commit_btn://提交审批
                        // Commit, resubmit and void call the callback only when the dialog's
                        // positive button is pressed; send and print below call it at once.
                        showTwoBtnDialog(context.getString(R.string.of_main_adapter_tips_commit), (dialog, which) -> {
                            mCallBack.onCommitButtonClick(item);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        break;
                    case R.id.of_main_try_commit_btn://重新提交
                        showTwoBtnDialog(context.getString(R.string.of_main_adapter_tips_retry), (dialog, which) -> {
                            mCallBack.onTryCommitButtonClick(item);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        break;
                    case R.id.of_main_send_btn://送达配货
                        mCallBack.onSendButtonClick(item);
                        break;
                    case R.id.of_main_print_btn://打印单据
                        mCallBack.onPrintButtonClick(item);
                        break;
                    case R.id.of_main_invalid_btn://作废单据
                        showTwoBtnDialog(context.getString(R.string.of_main_adapter_tips_delete), (dialog, which) -> {
                            mCallBack.onInvalidButtonClick(item);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });
                        break;
                }
                // Every tap reaching the switch is tracked after dispatch, including taps whose
                // action waits on a dialog.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        viewHolder.printBtn.setOnClickListener(listener);
        viewHolder.invalidBtn.setOnClickListener(listener);
        viewHolder.sendBtn.setOnClickListener(listener);
        viewHolder.tryCommitBtn.setOnClickListener(listener);
        viewHolder.commitBtn.setOnClickListener(listener);
        return convertView;
    }


    /**
     * 弹出确认提示对话框
     */
    private void showTwoBtnDialog(String tip, DialogInterface.OnClickListener listener) {
        // The negative button has no listener, so it just closes the dialog; the positive button
        // calls the given listener with the dialog and the button index.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.remind);
        builder.setMessage(tip);
        builder.setNegativeButton(R.string.cancle, null);
        builder.setPositiveButton(R.string.sure, listener);
        builder.create().show();
    }

    /**
     * Each method gets the bean of the row whose button was tapped, already confirmed by the user
     * where a dialog applies.
     */
    public interface OfMainAdapterCallBack {
        void onCommitButtonClick(OutFactoryBillBean bean);//提交审批按钮

        void onTryCommitButtonClick(OutFactoryBillBean bean);//重新提交按钮

        void onSendButtonClick(OutFactoryBillBean bean);//送达配货按钮

        void onPrintButtonClick(OutFactoryBillBean bean);//打印单据按钮

        void onInvalidButtonClick(OutFactoryBillBean bean);//作废单据按钮
    }

    public class ViewHolder {
        public TextView billNo, store, total, time, status1, status2, invalidBtn, printBtn, sendBtn, tryCommitBtn, commitBtn;
        public LinearLayout llBtn;
    }

}
