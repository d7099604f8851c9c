/*
 * Collects up to three pairs of quantity and reason for a stock shortfall, with each reason picked
 * by spinner position, and reports them as one encoded string plus their total. ReasonStr uses the
 * same encoding the dialog produces: groups joined by "&", each "position,quantity", so an earlier
 * result can be passed back to prefill the fields. On confirm, blank fields become 0 and the
 * quantities are summed. The total is checked against maxSum, and the pairs are encoded for the
 * nested listener.
 */
package com.mibedor.bellepos.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;

public class ycDialog extends Dialog {
    private Context context;
    private String ReasonStr;
    private OnSubmitListener onSubmitListener;
    private Button sureBtn, cancleBtn;
	private EditText editText,editText2,editText3;
	private Spinner spinner,spinner2,spinner3;
	/**
	 * Upper bound for the total quantity; a positive total above it is refused with a toast.
	 */
	private int maxSum = 0;	
	public ycDialog(Context context, String ReasonStr,int maxSum,
			OnSubmitListener onSubmitListener) {
		super(context);
		this.context = context;
		this.ReasonStr = ReasonStr;
		this.maxSum = maxSum;
		this.onSubmitListener = onSubmitListener;
		init();
	}
	 String []ycStr;
	 String []ycPair;
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ycnum);
    	spinner = (Spinner) findViewById(R.id.spinner);
    	spinner2 = (Spinner) findViewById(R.id.spinner2);
    	spinner3 = (Spinner) findViewById(R.id.spinner3);
		editText = (EditText) findViewById(R.id.edit_num);
		editText2 = (EditText) findViewById(R.id.edit_num2);
		editText3 = (EditText) findViewById(R.id.edit_num3);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);
		//初始化选择框和数量
		if(!TextUtils.isEmpty(ReasonStr)){
			// For "2,5&1,3", the first spinner moves to position 2 with quantity 5 and the second
			// to position 1 with 3. Groups past the third are ignored. A group without a comma
			// makes the index 1 lookup throw, and a non-numeric position makes parseInt throw.
			ycStr = ReasonStr.split("&");
			for (int i = 0; i < ycStr.length; i++) {
				ycPair = ycStr[i].split(",");
				
				if(i==0){//第一组
					spinner.setSelection(Integer.parseInt(ycPair[0]));
					editText.setText(ycPair[1]);
				}
				if(i==1){//第二组
					spinner2.setSelection(Integer.parseInt(ycPair[0]));
					editText2.setText(ycPair[1]);
				}
				if(i==2){//第三组
					spinner3.setSelection(Integer.parseInt(ycPair[0]));
					editText3.setText(ycPair[1]);
				}
			}
		}
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				//盘亏数量
				if(TextUtils.isEmpty(editText.getText().toString().trim())){
					// Blank quantities are written back as "0" so the parse below gets a number,
					// and the user sees the zero.
					editText.setText("0");
				}
				if(TextUtils.isEmpty(editText2.getText().toString().trim())){
					editText2.setText("0");
				}
				if(TextUtils.isEmpty(editText3.getText().toString().trim())){
					editText3.setText("0");
				}
				int num1 = Integer.parseInt(editText.getText().toString().trim());
				int num2 = Integer.parseInt(editText2.getText().toString().trim());
				int num3 = Integer.parseInt(editText3.getText().toString().trim());
				int sum = num1+num2+num3;
				// A total of zero or less sends an empty reason together with that total, and
				// maxSum is not checked on this path.
				if(sum<=0){//为空或者为0，清空盘亏原因
					onSubmitListener.onResult("",sum);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}else{
					//判断总盘亏数是否大于商品最大数
					if(sum>maxSum){
						ToastUtil.toasts(context,R.string.YcSumNotMaxTake);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					StringBuffer sb = new StringBuffer();//盘损原因
					// A pair is kept only when its quantity is positive and its spinner is past
					// position 0, yet the total still counts every quantity.
					if(num1>0 && spinner.getSelectedItemPosition()>0){//如果盘损原因存在
						sb.append(spinner.getSelectedItemPosition()+","+num1);
					}
					if(num2>0 && spinner2.getSelectedItemPosition()>0){
						sb.append("&"+spinner2.getSelectedItemPosition()+","+num2);
					}
					if(num3>0 && spinner3.getSelectedItemPosition()>0){
						sb.append("&"+spinner3.getSelectedItemPosition()+","+num3);
					}
					// When the first pair is skipped, the next one starts with "&". Quantities 0,
					// then 2 at position 3 and 1 at position 1, give "&3,2&1,1", which is trimmed
					// to "3,2&1,1".
					if(sb.toString().startsWith("&")){
						sb.delete(0, 1);
					}
					// The dialog stays open after submitting; in this class only the cancel button
					// dismisses it.
					onSubmitListener.onResult(sb.toString(),sum);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	@Override
	public void show() {
		if (!isShowing()) {
			super.show();
		}
		
	}
	/**
	 * 监听提交结果
	 * 
	 */
	public interface OnSubmitListener {
		/**
		 * Receives the encoded reasons, empty when the total is not positive, and the sum of all
		 * three quantities.
		 */
		public void onResult(String ycReason,int ycSum);
	}
}
