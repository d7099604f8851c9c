/*
 * Image viewer that shows one of four pictures and moves to the next on each tap, wrapping from
 * the fourth back to the first; back returns to SelectMethodActivity.
 */
package com.milerio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.milerio.util.PictureUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

/**
 * 引导页
 *
 */
@SuppressLint("NewApi") 
public class ShowImageActivity extends Activity {

	/**
	 * Index of the picture shown, kept in 1 to 4; it starts at 1, so the first tap shows
	 * hyc_user2.
	 */
	private int num = 1;
	private ImageView iv_show;
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_showimage);
		
		iv_show = (ImageView) findViewById(R.id.showimage_iv_show);
		iv_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {	
				
				num++;
				// Wraps after the fourth picture: num 4 becomes 5 on a tap, is reset to 1, and
				// hyc_user1 is shown.
				if(num > 4){
					num = 1;
				}

				switch (num) {
				case 1:
					Log.v("num为：", ""+num);
					iv_show.setImageBitmap(PictureUtil.readBitMap(ShowImageActivity.this, R.drawable.hyc_user1));
					break;
				case 2:
					Log.v("num为：", ""+num);
					iv_show.setImageBitmap(PictureUtil.readBitMap(ShowImageActivity.this, R.drawable.hyc_user2));
					break;
				case 3:
					Log.v("num为：", ""+num);
					iv_show.setImageBitmap(PictureUtil.readBitMap(ShowImageActivity.this, R.drawable.hyc_user3));
					break;
				case 4:
					Log.v("num为：", ""+num);
					iv_show.setImageBitmap(PictureUtil.readBitMap(ShowImageActivity.this, R.drawable.hyc_user4));
					break;
				default:
					Log.v("default num为：", ""+num);
					break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens SelectMethodActivity as a new screen and finishes this one rather than
		// relying on the back stack; super.onKeyDown is still called and its result returned.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 按返回键时跳转到选择界面
			Intent intent2 = new Intent(ShowImageActivity.this,
					SelectMethodActivity.class);
			startActivity(intent2);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
