/*
 * Supplies pager pages straight from the given fragment list, one page per element in list order,
 * so the page count is the list size.
 */
package com.pelvolix.ksbsender.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面订单ViewPager的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> list = null;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
