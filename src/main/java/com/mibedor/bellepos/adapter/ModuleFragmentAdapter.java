/*
 * Feeds a pager with one ModuleFragment per page of the module list, where each page holds up to
 * six modules. The page count is worked out from the size of the list. It gives no page titles,
 * and every icon id it returns is 0.
 */
package com.mibedor.bellepos.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.mibedor.bellepos.fragement.ModuleFragment;
import com.mibedor.bellepos.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * 功能模块的fragment适配器
 *
 */
public class ModuleFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
	private static final String TAG = "ModuleFragmentAdapter";

	private List<String> modules;

	public ModuleFragmentAdapter(FragmentManager fm, List<String> modules)
	{
		super(fm);

		Log.i(TAG, "--ModuleFragmentAdapter--ModuleFragmentAdapter()");

		this.modules = modules;
	}

	@Override
	public Fragment getItem(int position)
	{
		Log.i(TAG, "--ModuleFragmentAdapter--getItem()");

		// Each fragment gets the whole list plus its page index and picks its own slice from them.
		return ModuleFragment.newInstance(position, modules);
	}

	/**
	 * 总共的页数
	 */
	@Override
	public int getCount()
	{

		Log.i(TAG, "--ModuleFragmentAdapter--getCount()");
		Log.i(TAG, "--modules.size() = " + modules.size());
		Log.i(TAG, "--modules.size()/6 = " + modules.size() / 6);
		Log.i(TAG, "--------------------------");

		// Under 6 modules gives 1 page, and 6 to 11 give 2. Above that it rounds up to whole pages:
		// 18 gives 3 and 20 gives 4.
		if (modules.size() < 6)
		{
			return 1;
		} else if (6 <= modules.size() && modules.size() <= 11)
		{
			return 2;
		} else
		{
			return (modules.size() + 5) / 6;
		}
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		Log.i(TAG, "--ModuleFragmentAdapter--getPageTitle()");
		// No page titles are supplied; null is returned for every position.
		return null;
	}

	@Override
	public int getIconResId(int index)
	{
		Log.i(TAG, "--ModuleFragmentAdapter--getPageTitle()");

		// Returning 0 means no icon resource is given for any page.
		return 0;
	}

}
