/*
 * Shows the read-only details of one RFID goods record passed in the launching intent under the
 * extra "CLRfidInfoBean". onCreate reads the extra in initData before initView fills the text
 * views from it. The only action is the title bar's back button, which closes the screen.
 */
package com.mibedor.bellepos.activity.maintain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoBean;
import com.mibedor.bellepos.view.TitleBarView;

/**
 * @class name：com.mibedor.bellepos.activity.maintain.RfidGoodsDetailActivity
 */
public class RfidGoodsDetailActivity extends BaseActivity {
    private View score_head;
    private TitleBarView title;
    /**
     * Taken from the intent extras; initView reads it without a null check, so the caller must
     * supply the extra.
     */
    private CLRfidInfoBean clRfidInfoBean;
    private TextView itemCode, itemName, brandName, styleNo, sizeNo, colorName, operatorType, operatorUser, operatorTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfidgoods_detail);
        initTitleView();
        // initData must precede initView, which dereferences clRfidInfoBean.
        initData();
        initView();
    }

    @Override
    protected void initView() {
        itemCode = (TextView) findViewById(R.id.itemCode);
        itemName = (TextView) findViewById(R.id.itemName);
        brandName = (TextView) findViewById(R.id.brandName);
        styleNo = (TextView) findViewById(R.id.styleNo);
        sizeNo = (TextView) findViewById(R.id.sizeNo);
        colorName = (TextView) findViewById(R.id.colorName);
        operatorType = (TextView) findViewById(R.id.operatorType);
        operatorUser = (TextView) findViewById(R.id.operatorUser);
        operatorTime = (TextView) findViewById(R.id.operatorTime);
        itemCode.setText(clRfidInfoBean.getItemCode());
        itemName.setText(clRfidInfoBean.getItemName());
        brandName.setText(clRfidInfoBean.getBrandName());
        styleNo.setText(clRfidInfoBean.getStyleNo());
        sizeNo.setText(clRfidInfoBean.getSizeNo());
        colorName.setText(clRfidInfoBean.getColorName());
        // The operator fields show the record's bill type name and its last update user and time.
        operatorType.setText(clRfidInfoBean.getBillTypeName());
        operatorUser.setText(clRfidInfoBean.getUpdateUser());
        operatorTime.setText(clRfidInfoBean.getUpdateTime());
    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setTitleText(getString(R.string.goodsDetail));
        title.setBtnLeftOnclickListener(this);
    }

    private void initData() {
        // getExtras() and the cast both assume the caller put a CLRfidInfoBean under this exact
        // key.
        clRfidInfoBean = (CLRfidInfoBean) getIntent().getExtras().get("CLRfidInfoBean");
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
        }
    }
}
