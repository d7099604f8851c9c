/*
 * Pages a fixed list of fragments in the list's order; the page count is the list size.
 */
package com.mibedor.bellepos.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen: the given fragments, in order.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// Keeps the caller's own list rather than a copy.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
