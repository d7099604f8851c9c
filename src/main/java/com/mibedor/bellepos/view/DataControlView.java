/*
 * Compound counter control that inflates a layout with plus and minus buttons around a number
 * field and keeps that field's text as a non-negative integer when stepped. Button clicks rewrite
 * the text by one and then call the registered OnNumberChangeListener. Releasing a digit or delete
 * key in the field also calls it, so the listener can read getStockQty() for the new value. The
 * listener must be set through setNumberChangeListener before the user touches the control,
 * because each of these paths calls change() on it directly.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

/**
 * 修改当前EditText值
 */
public class DataControlView extends LinearLayout {
    private Context mContext;
    public EditText getRealreceive() {
        return realreceive;
    }

    public void setRealreceive(EditText realreceive) {
        this.realreceive = realreceive;
    }

    private Button add , sub;
    private EditText realreceive;
    private OnNumberChangeListener numberChangeListener;

    public DataControlView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public DataControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Inflates into this layout itself, so the children become direct content of this view; in
     * layout preview only the inflation runs and add, sub and realreceive stay null.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.data_control_view, this);
        if (!isInEditMode()) {// 预览时会执行代码，其内部代码调用会报错。因此预览时不执行。
            add = (Button) findViewById(R.id.add);
            sub = (Button) findViewById(R.id.sub);
            realreceive = (EditText) findViewById(R.id.realreceive);

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The text is parsed as a decimal int, so "5" becomes "6"; empty text is left
                    // as it is, yet the listener below is still told of a change.
                    String stockQty=realreceive.getText().toString();
                    if (!TextUtils.isEmpty(stockQty)){
                        realreceive.setText("" + ((Integer.parseInt(stockQty) + 1)));
                    }
                    numberChangeListener.change();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String stockQty=realreceive.getText().toString();
                    // Decrements only above zero, so "3" becomes "2" while "0" stays "0", which
                    // keeps the count from going negative.
                    if (!TextUtils.isEmpty(stockQty) && Integer.parseInt(stockQty) > 0) {
                        realreceive.setText("" + ((Integer.parseInt(stockQty) - 1)));
                    }
                    numberChangeListener.change();

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            realreceive.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Fires on key release for the ten digit keys and delete, and consumes that
                    // release; any other key or action returns false and gets default handling.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && (
                            i == KeyEvent.KEYCODE_0 ||
                                    i == KeyEvent.KEYCODE_1 ||
                                    i == KeyEvent.KEYCODE_2 ||
                                    i == KeyEvent.KEYCODE_3 ||
                                    i == KeyEvent.KEYCODE_4 ||
                                    i == KeyEvent.KEYCODE_5 ||
                                    i == KeyEvent.KEYCODE_6 ||
                                    i == KeyEvent.KEYCODE_7 ||
                                    i == KeyEvent.KEYCODE_8 ||
                                    i == KeyEvent.KEYCODE_9 ||
                                    i == KeyEvent.KEYCODE_DEL)) {
                        numberChangeListener.change();
                        return true;
                    }
                    return false;
                }
            });

            realreceive.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Returning false leaves editor actions such as Done to the default behaviour.
                    return false;
                }
            });

        }
    }

    /**
     * Each argument is a visibility value such as View.VISIBLE or View.GONE, applied to the plus
     * button, the field and the minus button respectively.
     */
    public void setIfShow(int add,int realreceive,int sub){
        this.add.setVisibility(add);
        this.realreceive.setVisibility(realreceive);
        this.sub.setVisibility(sub);
    }

    //设置是否显示add和sub
    public void setButtonShow(int notOrVisible){
        // One value drives both buttons, so they are always shown or hidden together while the
        // field keeps its own visibility.
        add.setVisibility(notOrVisible);
        sub.setVisibility(notOrVisible);
    }
    //获取realreceive的值
    public int getStockQty() {
        // Empty text counts as 0; otherwise the text is parsed as an int, so "12" returns 12.
        String stockQty=realreceive.getText().toString();
        if( TextUtils.isEmpty(stockQty)){
            return 0;
        } else {
            return Integer.parseInt(stockQty);
        }
    }

    public void setStockQty(String stockQty) {
        realreceive.setText(stockQty);
    }

    /**
     * Callback run after any step or digit edit; it carries no value, so implementers read
     * getStockQty() themselves.
     */
    public interface OnNumberChangeListener {
        public void change();
    }

    public OnNumberChangeListener getNumberChangeListener() {
        return numberChangeListener;
    }

    public void setNumberChangeListener(OnNumberChangeListener numberChangeListener) {
        this.numberChangeListener = numberChangeListener;
    }
}
