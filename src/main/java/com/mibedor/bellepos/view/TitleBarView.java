/*
 * A plain title bar that inflates its layout into itself with a left button, a centre title and
 * several optional right-side controls: a text or icon button, a "more" button, QR code and QR
 * scan buttons, a box button and a Spinner. Callers switch each control's visibility and attach
 * click listeners through the setters; the class itself holds no state besides the widget
 * references. In the layout editor nothing is inflated, so every widget field stays null there.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibedor.base.util.DensityUtil;
import com.mibedor.bellepos.R;

public class TitleBarView extends RelativeLayout {
	private Context mContext;
	private Button title_btnLeft, title_btnRight, title_right_more, title_btnQrCode, title_btnQrSweep, title_btnBox;
	private TextView  tv_center;
	private Spinner title_RightCheckBox;
	private View view;

	public TitleBarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// Unlike SearchTitleBarView, the whole inflation is skipped in edit mode, so the editor
		// preview shows an empty layout.
		if (!isInEditMode()) {
			LayoutInflater.from(mContext).inflate(R.layout.title_view, this);
			// 布局
			view =  findViewById(R.id.titleView);
			title_btnLeft = (Button) findViewById(R.id.title_btn_left);
			title_btnRight = (Button) findViewById(R.id.title_btn_right);
			
			tv_center=(TextView)findViewById(R.id.titleText);
			
			title_right_more = (Button) findViewById(R.id.title_btn_right_more);
			
			title_btnQrCode=(Button)findViewById(R.id.title_btn_qrcode);
			title_btnQrSweep=(Button)findViewById(R.id.title_btn_right_qrsweep);
			title_btnBox=(Button)findViewById(R.id.title_btn_right_box);
			title_RightCheckBox=(Spinner) findViewById(R.id.title_huicang_checkBox);
		}
	}

	/**
	 * 普通title
	 * 
	 * @param LeftVisibility 左侧
	 * @param centerTextVisibility 中间
	 * @param rightVisibility 右侧
	 * */
	public void setCommonTitle(int LeftVisibility, int centerTextVisibility, int rightVisibility) {
		// Each argument is a View visibility constant: VISIBLE, INVISIBLE or GONE.
		title_btnLeft.setVisibility(LeftVisibility);
		title_btnRight.setVisibility(rightVisibility);
		tv_center.setVisibility(centerTextVisibility);
	}

	/**
	 * 二维码生成
	 * 
	 * @param visibility
	 * 
	 * */
	public void setQrCodeVis(int visibility) {
		title_btnQrCode.setVisibility(visibility);
	}

	/**
	 * 扫描二维码
	 * 
	 * @param visibility
	 * */
	public void setQrSweepVis(int visibility) {
		title_btnQrSweep.setVisibility(visibility);
	}

	/**
	 * 右侧多个按钮
	 * 
	 * @param visibility
	 * */
	public void setRightMoreVis(int visibility) {
		title_right_more.setVisibility(visibility);
	}

	/**
	 * 右侧盒子按钮
	 * 
	 * @param visibility
	 * */
	public void setRightBoxVis(int visibility) {
		title_btnBox.setVisibility(visibility);
	}

	/**
	 * 右侧仓库选择
	 * 
	 * @param visibility
	 * */
	public void setTitle_RightCheckBox(int visibility) {
		title_RightCheckBox.setVisibility(visibility);
	}

	// 设置左侧按钮
	public void setBtnLeft(int icon, int txtRes) {
		// Scales the icon to 30dp tall and keeps its aspect ratio. For example, a 48x64 drawable
		// at density 2 gets height 60 px and width 48*60/64 = 45 px, using integer division.
		// setBounds is required because setCompoundDrawables draws only within the bounds already
		// set.
		Drawable img  = mContext.getResources().getDrawable(icon);
		int height = DensityUtil.dipToPixels(mContext, 30);
		int width = img.getIntrinsicWidth() * height / img.getIntrinsicHeight();
		img.setBounds(0, 0, width, height);
		title_btnLeft.setText(txtRes);
		title_btnLeft.setCompoundDrawables(img, null, null, null);
	}

	public void setBtnLeft(int icon) {
		title_btnLeft.setBackgroundResource(icon);
	}

	// 设置右侧按钮
	public void setBtnRight(int icon, int txtRes) {
		// The icon is used as the background, so the text is drawn on top of it.
		title_btnRight.setBackgroundResource(icon);
		title_btnRight.setText(txtRes);
	}

	public void setBtnRight(int icon) {
		// Forces a 25dp square before applying the icon; the two-argument overload leaves the size
		// unchanged.
		title_btnRight.setHeight(DensityUtil.dipToPixels(mContext, 25));
		title_btnRight.setWidth(DensityUtil.dipToPixels(mContext, 25));
		title_btnRight.setBackgroundResource(icon);
	}

	public void setBtnRightText(int txtRes) {
		title_btnRight.setText(txtRes);
	}
	public void setBtnRightText(String txt){
		title_btnRight.setText(txt);
	}
	// 右侧多按钮设置
	/**
	 * 右侧多个按钮
	 * 
	 * @param icon
	 * */
	public void setBtnRightMore(int icon) {
		title_right_more.setHeight(DensityUtil.dipToPixels(mContext, 25));
		title_right_more.setWidth(DensityUtil.dipToPixels(mContext, 25));
		title_right_more.setBackgroundResource(icon);
	}

	public void setBtnRighMoreText(String rmstr) {
		title_right_more.setText(rmstr);
	}

	/**
	 * 右侧盒子按钮
	 * 
	 * @param icon
	 * */
	public void setBtnRighBox(int icon) {
		title_btnBox.setHeight(DensityUtil.dipToPixels(mContext, 25));
		title_btnBox.setWidth(DensityUtil.dipToPixels(mContext, 25));
		title_btnBox.setBackgroundResource(icon);
	}

	// 中心文字设置
	public void setTitleText(int txtRes) {
		// The resource-id overload also resets the size to 15sp, whereas the String overload keeps
		// whatever size is current.
		tv_center.setTextSize(TypedValue.COMPLEX_UNIT_SP,  15);
		tv_center.setText(txtRes);
	}

	public String getTtitleText() {
		return tv_center.getText().toString();

	}

	public void setTitleText(String title) {
		tv_center.setText(title);
	}

	// set方法
	public void setBtnLeftOnclickListener(View.OnClickListener listener) {
		title_btnLeft.setOnClickListener(listener);
	}

	public void setBtnRightOnclickListener(View.OnClickListener listener) {
		title_btnRight.setOnClickListener(listener);
	}

	public void setBtnRightMoreClickListener(View.OnClickListener listener) {
		title_right_more.setOnClickListener(listener);
	}

	public void setBtnQrCodeClickListener(View.OnClickListener listener) {
		title_btnQrCode.setOnClickListener(listener);
	}

	public void setBtnQrSweepClickListener(View.OnClickListener listener) {
		title_btnQrSweep.setOnClickListener(listener);
	}

	public void setBtnBoxClickListener(View.OnClickListener listener) {
		title_btnBox.setOnClickListener(listener);
	}
	/**
	 * Returns the Spinner itself so callers can set its adapter and selection listener directly.
	 */
	public Spinner getTitleRightCheckBox(){
		return title_RightCheckBox;
	}
	/**
	 * 改变背景
	 * @param id
	 */
	public void changeBackground(int id){
		// Replaces the background of the whole bar with the drawable resource id.
		view.setBackground(getResources().getDrawable(id));
	}
}
