/*
 * Shows the shop number and shop name stored in preferences, and draws the shop number as a QR
 * code with EncodingHandler at size argument 350. initView fills the content before initTitleView
 * sets up the title bar. The title bar's left button closes the screen.
 */
package com.mibedor.bellepos.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.zxing.encoding.EncodingHandler;

/**
 * 基础资料（门店信息）类
 *
 */
public class ShopDataActivity extends BaseActivity {
	private TextView shopNoT;
	private TextView shopNameT;
	private ImageView qrShopNo;
	private TitleBarView titleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shopdata);

		initView();
		initTitleView();
	}

	@Override
	protected void initView() {
		shopNoT = (TextView) findViewById(R.id.shopNo);
		shopNameT = (TextView) findViewById(R.id.shopName);
		qrShopNo = (ImageView) findViewById(R.id.qr_shopNo);
		// The default is null, so a missing number appears as "门店编码：null" because of string
		// concatenation.
		String shopNo = PreferenceUtils.getPrefString(
				getApplicationContext(), "shopNo", null);
		shopNoT.setText("门店编码：" + shopNo);
		shopNameT.setText("门店名称："
				+ PreferenceUtils.getPrefString(getApplicationContext(),
						"shopName", null));

		// An encoding failure only prints the stack trace, and the image view keeps whatever the
		// layout gave it.
		try {
			Bitmap bitmap = EncodingHandler.createQRCode(shopNo, 350);
			qrShopNo.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setTitleText("门店信息");
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
		}

	}

}
