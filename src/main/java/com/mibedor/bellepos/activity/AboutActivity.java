/*
 * Screen that shows the app's version name and a database version read from the first
 * GoodDBVersionBean row. Clicking the title bar's back button closes it. onCreate runs title
 * setup, view lookup and data loading in that order, because initData writes into the TextViews
 * that initView finds.
 */
package com.mibedor.bellepos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;

public class AboutActivity extends BaseActivity {

	private TextView versionNameTv;
	private TextView versionDbTv;
	private Dao<GoodDBVersionBean, Integer> versionDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleView();
		initView();
		initData();
	}

	/**
	 * initTitleView wires the title bar's left button to this handler, and every click here simply
	 * closes the screen.
	 */
	@Override
	protected void click(View view) {
		finish();
	}

	@Override
	protected void initTitleView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getResources().getString(R.string.about));
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		versionNameTv = (TextView) findViewById(R.id.versionNameTv);
		versionDbTv = (TextView) findViewById(R.id.versionDbTv);
	}

	protected void initData() {
		versionNameTv.setText(SystemUtils.getVersionName(this));
		versionDao = DbMainManager.getInstance(this).getDao(
				GoodDBVersionBean.class);
		// A null DAO means the database could not be reached, so a toast reports it and the
		// database version label is never filled.
		if (versionDao == null) {
			ToastUtil.toasts(getBaseContext(), "连接数据库异常");
			return;
		}
		GoodDBVersionBean versionBean = null;
		// A query failure is only printed, which leaves versionBean null so the check below shows
		// the error toast.
		try {
			versionBean = versionDao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (versionBean == null) {
			ToastUtil.toasts(getBaseContext(), "获取数据库版本号异常");
			return;
		}
		// The version gets a "V" prefix, so a stored version of 12 displays as "V12".
		versionDbTv.setText("V" + versionBean.getVersion());
	}

}
