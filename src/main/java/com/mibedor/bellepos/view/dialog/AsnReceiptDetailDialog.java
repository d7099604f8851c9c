/*
 * Displays a caller's list adapter inside a dialog, beneath one row of column titles whose set and
 * widths depend on a header type given to the constructor. The dialog and its views are created
 * lazily on the first show(), and only if the context is an Activity that is not finishing; any
 * other case just shows a toast. Each later show() reuses that one dialog. isShowing() and
 * dismiss() first check that a dialog exists, so before the first show() they return false and do
 * nothing.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;

public class AsnReceiptDetailDialog {
    protected Context context;/**上下文对象*/
    private BaseAdapter adapter;
    private Dialog dialog;
    private LinearLayout rootLayout,contentLayout;
    private ListView listView;
    /**表头类型：1、3 各有专门的列，其他值使用默认列*/
    private int headerType;
    /**
     * @param context
     * @param adapter
     * @param insert 表头类型
     */
    public AsnReceiptDetailDialog(Context context, BaseAdapter adapter, int insert){
        this.context = context;
        this.adapter = adapter;
        headerType = insert;
    }
    /**
     * The theme argument is ignored and headerType keeps its default 0, so this header uses the
     * five-column fallback branch.
     */
    public AsnReceiptDetailDialog(Context context, int theme, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /**
     * 显示
     */
    public void show(){
        // A non-Activity context, or an Activity that is already finishing, skips dialog creation
        // and only triggers the toast below.
        if(context instanceof Activity && !((Activity) context).isFinishing()) {
            // Creation happens once; after that the header layout and the adapter attached to the
            // list are fixed to what they were on the first show.
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.commonDialog);
                builder.setView(createContentView());
                dialog = builder.create();
            }
            /**允许对话框与输入法交互*/
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.show();
        }else {
            ToastUtil.toastL(context,"context must is instanceof Activity");
        }
    }

    /**
     * Stacks the header row over a wrapper that contains the ListView, all inside a vertical root
     * that becomes the dialog's view.
     */
    private View createContentView() {
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundResource(R.drawable.border_dialog);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Coming after setBackgroundResource, this swaps the border drawable for a solid colour
        // background.
        rootLayout.setBackgroundColor(Color.parseColor("#70A1E1"));
        // With bottom gravity, the header and list sit at the lower edge whenever the root is
        // taller than they are.
        rootLayout.setGravity(Gravity.BOTTOM);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);


        listView = new ListView(context);
        listView.setAdapter(adapter);

        contentLayout.addView(listView);


        // The header is added first so it appears above the list.
        rootLayout.addView(getHeader());
        rootLayout.addView(contentLayout);

        return rootLayout;
    }

    private LinearLayout getHeader() {
        LinearLayout header = new LinearLayout(context);
        // Numeric sizes here and in the addView calls below are raw pixels, so the 40 px header
        // height does not scale with screen density.
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,40));

        TextView titleTextView1 = new TextView(context);
        TextView titleTextView2 = new TextView(context);
        TextView titleTextView3 = new TextView(context);
        TextView titleTextView4 = new TextView(context);
        TextView titleTextView5 = new TextView(context);
        TextView titleTextView6 = new TextView(context);
        TextView titleTextView7 = new TextView(context);

        titleTextView1.setGravity(Gravity.CENTER);
        titleTextView1.setText(R.string.goodssize);
        titleTextView2.setGravity(Gravity.CENTER);
        titleTextView2.setText(R.string.sum);
        titleTextView2.getPaint().setFakeBoldText(true);
        titleTextView3.setGravity(Gravity.CENTER);
        titleTextView3.setText(R.string.realreceice);
        titleTextView3.getPaint().setFakeBoldText(true);
        titleTextView4.setGravity(Gravity.CENTER);
        titleTextView4.setText(R.string.different);
        titleTextView4.getPaint().setFakeBoldText(true);
        titleTextView5.setGravity(Gravity.CENTER);
        titleTextView5.setText(R.string.Take);
        titleTextView5.getPaint().setFakeBoldText(true);
        titleTextView6.setGravity(Gravity.CENTER);
        titleTextView6.setText(R.string.WaitFrom);
        titleTextView7.setGravity(Gravity.CENTER);
        titleTextView7.setText(R.string.ThisFrom);


        // Worked widths: type 1 lays out four columns, 120+70+120+100 = 410 px; type 3 lays out
        // three, 120+120+170 = 410 px; every other value, such as 0 or 2, lays out five,
        // 80+80+80+120+70 = 430 px.
        if(headerType ==1){
            header.addView(titleTextView1, 120, 40);
            header.addView(titleTextView2, 70, 40);
            header.addView(titleTextView3, 120, 40);
            header.addView(titleTextView4, 100, 40);
        } else if(headerType == 3){
            header.addView(titleTextView1, 120, 40);
            header.addView(titleTextView6, 120, 40);
            header.addView(titleTextView7, 170, 40);
        } else {//headertype 为2或者其他
            header.addView(titleTextView1, 80, 40);
            header.addView(titleTextView2, 80, 40);
            header.addView(titleTextView5, 80, 40);
            header.addView(titleTextView3, 120, 40);
            header.addView(titleTextView4, 70, 40);
        }

        return header;
    }
    /**
     * 是否正在显示
     * @return
     */
    public boolean isShowing() {
        // With no dialog yet, because show() never got past its Activity check, this returns
        // false.
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 结束
     */
    public void dismiss() {
        // The dialog object is kept after dismissing, so a later show() brings back the same
        // views; with no dialog yet this is a no-op.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
