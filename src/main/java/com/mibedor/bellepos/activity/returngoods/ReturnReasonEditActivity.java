/*
 * Edits the order number and return reason of one BillDeliveryReturnDtl received under billDtl,
 * and returns it under returnDtl with result code 21. initData fills the two fields after initView
 * has found them. Back and cancel finish without setting a result.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.view.TitleBarView;

public class ReturnReasonEditActivity extends BaseActivity{


    private EditText noEdit;
    private EditText reasonEdit;

    private BillDeliveryReturnDtl billDeliveryReturnDtl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_reason_edit);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initTitleView() {
        View score_head = this.findViewById(R.id.score_head);
        TitleBarView title = (TitleBarView)score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(this);
        title.setTitleText(this.getString(R.string.ReturnGoodsWaitEdit));
    }

    @Override
    protected void initView() {
        noEdit = (EditText) findViewById(R.id.noEdit);
        reasonEdit = (EditText) findViewById(R.id.reasonEdit);
        Button sureBtn = (Button) findViewById(R.id.sureBtn);
        Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void initData() {

        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null; if billDtl is absent, the fields stay blank and confirming
        // returns a null returnDtl.
        billDeliveryReturnDtl = (BillDeliveryReturnDtl) extras.get("billDtl");
        if(billDeliveryReturnDtl != null){
            String returnNo = billDeliveryReturnDtl.getOrderNo();
            String reason = billDeliveryReturnDtl.getReturnReason();
            // Only non-empty stored values are filled in, so the hint stays visible otherwise.
            if(!TextUtils.isEmpty(reason)){
                reasonEdit.setText(reason);
            }
            if(!TextUtils.isEmpty(returnNo)){
                noEdit.setText(returnNo);
            }
        }
    }

    @Override
    protected void click(View v) {
        switch (v.getId()){
        case R.id.title_btn_left:
            finish();
            break;
        case R.id.cancelBtn:
            finish();
            break;
        case R.id.sureBtn:
            // Empty text stays "", so confirming with a blank field clears the stored value
            // instead of keeping the old one.
            String reason = "";
            String retuenNo = "";
            if(noEdit != null && noEdit.getEditableText() != null && !TextUtils.isEmpty(noEdit.getEditableText().toString())){
                retuenNo = noEdit.getText().toString();
            }
            if(reasonEdit != null && reasonEdit.getEditableText() != null && !TextUtils.isEmpty(reasonEdit.getEditableText().toString())){
                reason = reasonEdit.getText().toString();
            }
            // Changes the object read from this intent's extras; the caller sees the edits only
            // through the result intent.
            if(billDeliveryReturnDtl != null){
                billDeliveryReturnDtl.setOrderNo(retuenNo);
                billDeliveryReturnDtl.setReturnReason(reason);
            }
            Intent intent = new Intent();
            intent.putExtra("returnDtl",billDeliveryReturnDtl);
            // The caller must look for result code 21; back and cancel leave the default result.
            setResult(21,intent);
            finish();
            break;
        }

    }
}
