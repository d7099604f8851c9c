/*
 * Screen for viewing and re-downloading the store's brand logo. The logo URL comes from the
 * "brand_logo_url" preference, and FileUtil.getBrandLogoFile supplies the path of the local image
 * file. initView shows that file if it exists. The update button downloads the URL into the same
 * file through AsyncHttpUtil and then displays the result. Both paths stop with a toast when no
 * URL is set.
 */
package com.mibedor.bellepos.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.io.File;

import org.apache.http.Header;

public class BrandLogoActivity extends BaseActivity {

	private ImageView logo_img;
	private TitleBarView titleBarView;
	private Button update_btn;
	/**
	 * Set from preferences in initView and read by the update button's listener, so an empty value
	 * blocks any download.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_logo);
		initTitleView();
		initView();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText("店铺品牌LOGO图片");
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		logo_img = (ImageView) findViewById(R.id.brand_logo_img);
		update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(url)) {
					showToast("没有设置品牌logo图片");
				} else {
					updateBrandLogo();
				}
			}
		});
		// The empty default makes an unset preference behave the same as a missing logo.
		url = PreferenceUtils.getPrefString(this, "brand_logo_url", "");
		if (TextUtils.isEmpty(url)) {
			showToast("没有设置品牌logo图片");
		} else {
			String path = FileUtil.getBrandLogoFile(this);
			File file = new File(path);
			// If a URL is set but nothing has been downloaded yet, the image view is left
			// unchanged.
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(path);
				logo_img.setImageBitmap(bm);
			}
		}
	}

	@Override
	protected void click(View v) {
		finish();
	}

	/**
	 * The progress dialog opened here is dismissed in the success, failure and finish callbacks
	 * alike.
	 */
	private void updateBrandLogo() {
		startProgressDialog();
		String path = FileUtil.getBrandLogoFile(this);
		AsyncHttpUtil.get(url, null,
				new FileAsyncHttpResponseHandler(new File(path)) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {
						dismissProgressDialog();
						showToast("图片更新成功");
						Bitmap bm = BitmapFactory.decodeFile(file
								.getAbsolutePath());
						logo_img.setImageBitmap(bm);
					}

					@Override
					public void onFinish() {
						dismissProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {
						dismissProgressDialog();
						showToast("图片更新失败");
					}

					// Left empty, so no progress is shown beyond the dialog.
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
					}
				});
	}
}
