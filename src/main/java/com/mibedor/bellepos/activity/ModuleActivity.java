/*
 * Builds a swipeable set of module pages from the menu names stored in the local MenuModule table,
 * with a circle indicator under the pager. onCreate reads the names, removes duplicates and hands
 * them to ModuleFragmentAdapter, then records the screen height in a static field that
 * getWindowHeight returns. A database error leaves an empty name list, so the pager has no pages.
 */
package com.mibedor.bellepos.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.ModuleFragmentAdapter;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.viewpagerindicator.CirclePageIndicator;
import com.mibedor.bellepos.viewpagerindicator.PageIndicator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@Deprecated
public class ModuleActivity extends BaseFragmentActivity {

	private static final String TAG = "ModuleActivity";

	ModuleFragmentAdapter mAdapter;

	ViewPager mPager;

	PageIndicator mIndicator;

	private List<String> modules;

	private Dao menuModuleDao;
	private List<MenuModule> menuModules;

	/**
	 * Static, so the value is shared by all instances and stays 0 until an onCreate has run.
	 */
	private static int windowHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modulegridview);
		FragmentManager fm = getSupportFragmentManager();

		try {
			menuModuleDao = DbManager.getInstance(this.getApplicationContext()).getDao(
					MenuModule.class);
			List<MenuModule> menuModules = menuModuleDao.queryForAll();
			modules = new ArrayList<>();
			for (MenuModule menuModule : menuModules) {
				modules.add(menuModule.getMenuName());
			}

		} catch (SQLException e) {
			e.printStackTrace();
			modules = new ArrayList<>();
		}
		Log.i(TAG, "modules = " + modules.toString());
		mAdapter = new ModuleFragmentAdapter(fm, removeDuplicate(modules));
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The full display height in pixels, taken from the default display's metrics.
		windowHeight = outMetrics.heightPixels;
	}

	@Override
	protected void click(View view) {
		
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {

	}

	/**
	 * Removes duplicates in place: the caller's list is cleared and refilled from a HashSet, so
	 * the original order is lost and the same list object is returned. For example, [A, B, A]
	 * becomes A and B in hash order.
	 */
	public static List<String> removeDuplicate(List<String> list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
		return list;
	}

	public static int getWindowHeight() {
		Log.i(TAG, "--ModuleActivity"+"getWindowHeight");
		return windowHeight;
	}
}
