/*
 * Hosts a three-item user-centre menu (person, coupon, brand) above a single fragment container.
 * Each item's click handler restyles all three items, so only the chosen one has the red title,
 * the highlighted icon and a visible mark. It also puts that item's fragment into
 * R.id.fragment_root unless that fragment is already added. The three fragments are created once
 * and reused. The on-screen back button and the hardware back key both leave for the Bluetooth or
 * NFC selection screen, depending on the support flag set at startup.
 */
package com.milerio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.application.MyApplication;
import com.milerio.fragment.BrandFragment;
import com.milerio.fragment.CouponFragment;
import com.milerio.fragment.PersonFragment;
import com.milerio.util.PictureUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

/**
 * 用户中心主界面：显示person,coupon,brand.button
 * */

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener 
{
	private TextView  tv_person, tv_brand, tv_coupon;
	private ImageView iv_person_icon, iv_brand_icon, iv_coupon_icon,
			iv_person_mark, iv_brand_mark, iv_coupon_mark;
								
	/**
	 * Created once in init and reused on every switch, so a fragment keeps its instance between
	 * tab changes.
	 */
	private PersonFragment 	personFragment;
	private BrandFragment 	brandFragment;
	private CouponFragment 	couponFragment;
	private FragmentManager fm;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_usercenter);
		init();
	}

	private void init() 
	{
		findViewById(R.id.usercenter_menu_item_rl_person).setOnClickListener(this);
		findViewById(R.id.usercenter_menu_item_rl_coupon).setOnClickListener(this);
		findViewById(R.id.usercenter_menu_item_rl_brand).setOnClickListener(this);
		// The back button is routed in onClick using the same rule as the hardware back key in
		// onKeyDown.
		findViewById(R.id.usercenter_bt_back).setOnClickListener(this);
		
		//get
		tv_person = (TextView) findViewById(R.id.usercenter_menu_item_tv_person_title);
		tv_brand = (TextView) findViewById(R.id.usercenter_menu_item_tv_brand_title);
		tv_coupon = (TextView) findViewById(R.id.usercenter_menu_item_tv_coupon_title);

		iv_person_icon = (ImageView) findViewById(R.id.usercenter_menu_item_iv_person_icon);
		iv_person_mark = (ImageView) findViewById(R.id.usercenter_menu_item_iv_person_mark);
		iv_brand_icon  = (ImageView) findViewById(R.id.usercenter_menu_item_iv_brand_icon);
		iv_brand_mark  = (ImageView) findViewById(R.id.usercenter_menu_item_iv_brand_mark);
		iv_coupon_icon = (ImageView) findViewById(R.id.usercenter_menu_item_iv_coupon_icon);
		iv_coupon_mark = (ImageView) findViewById(R.id.usercenter_menu_item_iv_coupon_mark);
		

		personFragment = new PersonFragment();
		brandFragment  = new BrandFragment();
		couponFragment = new CouponFragment();
		
    	fm = getSupportFragmentManager();
    	
    	// The person item is selected as soon as the views and fragments exist; fm must be set
    	// first because click_preson uses it.
    	click_preson();   //默认人物
	}

	/**
	 * Each click_* method repaints all three items, not just the chosen one. The bitmaps are
	 * re-read through PictureUtil.readBitMap on every click.
	 */
	private void click_preson() 
	{	
		tv_person.setTextColor(Color.RED);
		tv_coupon.setTextColor(Color.BLACK);
		tv_brand.setTextColor(Color.BLACK);
		
		iv_person_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person_hover));   //红色图标
		iv_coupon_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_coupon));
		iv_brand_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person));
		
		iv_person_mark.setVisibility(View.VISIBLE);
		iv_coupon_mark.setVisibility(View.INVISIBLE);
		iv_brand_mark.setVisibility(View.INVISIBLE);										//三角
		
		// The isAdded guard skips the transaction when this fragment is already shown. Otherwise
		// replace removes whatever fragment currently sits in fragment_root.
		if (!personFragment.isAdded()) 
		{													
			fm.beginTransaction().replace(R.id.fragment_root, personFragment).commit();	    //替换
		}
	}

	/**
	 * Same pattern as click_preson, with the coupon item highlighted and couponFragment shown.
	 */
	private void click_coupon()
	{
		tv_person.setTextColor(Color.BLACK);
		tv_coupon.setTextColor(Color.RED);
		tv_brand.setTextColor(Color.BLACK);

		iv_person_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person));
		iv_coupon_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_coupon_hover)); //红色
		iv_brand_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person));
		
		iv_person_mark.setVisibility(View.INVISIBLE);
		iv_coupon_mark.setVisibility(View.VISIBLE);
		iv_brand_mark.setVisibility(View.INVISIBLE);
		
		if (!couponFragment.isAdded()) {
			fm.beginTransaction().replace(R.id.fragment_root, couponFragment).commit();
		}
	}

	/**
	 * Same pattern again, with the brand title and mark highlighted and brandFragment shown.
	 */
	private void click_brand(){
		tv_person.setTextColor(Color.BLACK);
		tv_coupon.setTextColor(Color.BLACK);
		tv_brand.setTextColor(Color.RED);									//标题

		iv_person_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person));
		iv_coupon_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_coupon));
		iv_brand_icon.setImageBitmap(PictureUtil.readBitMap(this,R.drawable.hyc_usercenter_person_hover)); // 红色图标
																											
																											
		iv_person_mark.setVisibility(View.INVISIBLE);
		iv_coupon_mark.setVisibility(View.INVISIBLE);
		iv_brand_mark.setVisibility(View.VISIBLE);
		
		if (!brandFragment.isAdded())
		{
			fm.beginTransaction().replace(R.id.fragment_root, brandFragment).commit();
		}
			
	}


	@SensorsDataInstrumented
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if (id == R.id.usercenter_menu_item_rl_person) {
			click_preson();
		} else if (id == R.id.usercenter_menu_item_rl_coupon) {
			click_coupon();
		} else if (id == R.id.usercenter_menu_item_rl_brand) {
			click_brand();
		} else if (id == R.id.usercenter_bt_back) {
			// The target follows the flag set by StartActivity: true goes to SelectMethodActivity,
			// false to SelectNFCActivity. Either way this activity finishes.
			if(MyApplication.isSupportBluetooth)
			{
				Intent intent = new Intent(UserCenterActivity.this,SelectMethodActivity.class);
				startActivity(intent);
				finish();
				// 切换动画
				UserCenterActivity.this.overridePendingTransition(
						R.anim.hyc_out_to_left,
						R.anim.hyc_in_from_right);
			}
			else {
				Intent intent = new Intent(UserCenterActivity.this,SelectNFCActivity.class);
				startActivity(intent);
				finish();
				// 切换动画
				UserCenterActivity.this.overridePendingTransition(
						R.anim.hyc_out_to_left,
						R.anim.hyc_in_from_right);
			}
		}
		// The tracking call runs for every click, including unmatched ids.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key uses the same routing as the on-screen back button.
			if (keyCode == KeyEvent.KEYCODE_BACK) 
			{
				if(MyApplication.isSupportBluetooth)
				{
					Intent intent = new Intent(UserCenterActivity.this,SelectMethodActivity.class);
					startActivity(intent);
					finish();
					// 切换动画
					UserCenterActivity.this.overridePendingTransition(
							R.anim.hyc_out_to_left,
							R.anim.hyc_in_from_right);
				}
				else {
					Intent intent = new Intent(UserCenterActivity.this,SelectNFCActivity.class);
					startActivity(intent);
					finish();
					// 切换动画
					UserCenterActivity.this.overridePendingTransition(
							R.anim.hyc_out_to_left,
							R.anim.hyc_in_from_right);
				}
			}
			// The key event is still passed to the superclass after the routing above, for the
			// back key too.
			return super.onKeyDown(keyCode, event);
			}
}
