/*
 * Hosts four tabs in a ViewPager driven by a TabPageIndicator. initData fills a title list and a
 * fragment list in the same order, and the adapter reads both, so index i of one belongs with
 * index i of the other. Three tabs are NewsFragment and one is ArtOrgFragment, each given a
 * "newsid" and "newskindName" argument. initData ends by notifying both the adapter and the
 * indicator, so it must run after both are wired to the pager.
 */
package com.jalsalio.pinghua.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.artorg.ArtOrgFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class News_Index extends FragmentActivity {
	private MyFramePageAdapter adapter;
	/**
	 * Parallel to titleList: getCount uses titleList's size while getItem indexes fragmentList, so
	 * both must always hold the same number of entries.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	private ViewPager pager;
	private TabPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_index);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.tv_title);
		tv.setText("评画精选");
		this.pager = (ViewPager) findViewById(R.id.pager);
		this.adapter = new MyFramePageAdapter(getSupportFragmentManager());
		this.pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Called after setViewPager so the indicator's notifyDataSetChanged rebuilds its tabs from
		// the filled lists.
		initData();

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initData() {
		titleList.clear();
		// 先移除已存在的Fragment
		List<Fragment> fragments = fragmentList;

		// Removes previously added fragments in a single transaction before the list is rebuilt;
		// on the first call the list is empty and no transaction is committed.
		FragmentTransaction transaction = adapter.getFm().beginTransaction();
		if (fragments != null && fragments.size() > 0) {
			for (int i = 0; i < fragments.size(); i++) {
				transaction.remove(fragments.get(i));
			}
			transaction.commit();
		}
		fragmentList.clear();
		this.titleList.add("优秀作品");
		this.titleList.add("绘画名师");
		this.titleList.add("艺术机构");
		this.titleList.add("最新活动");
		Fragment fragment;
		Bundle data;

		fragment = new NewsFragment(this);
		data = new Bundle();
		data.putInt("newsid", 2);
		data.putString("newskindName", "优秀作品");
		fragment.setArguments(data);
		fragmentList.add(fragment);

		fragment = new NewsFragment(this);
		data = new Bundle();
		data.putInt("newsid", 3);
		data.putString("newskindName", "绘画名师");
		fragment.setArguments(data);
		fragmentList.add(fragment);

		fragment = new ArtOrgFragment(this);
		data = new Bundle();
		data.putInt("newsid", 4);
		data.putString("newskindName", "艺术机构");
		fragment.setArguments(data);
		fragmentList.add(fragment);

		fragment = new NewsFragment(this);
		data = new Bundle();
		// The "最新活动" tab uses kind 9, the same number News_Detail checks before it shows its
		// action button.
		data.putInt("newsid", 9);
		data.putString("newskindName", "最新活动");
		fragment.setArguments(data);
		fragmentList.add(fragment);

		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	class MyFramePageAdapter extends FragmentPagerAdapter {
		/**
		 * Kept so initData can begin transactions on the same manager the adapter adds its
		 * fragments to.
		 */
		private FragmentManager fm = null;

		public MyFramePageAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public FragmentManager getFm() {
			return fm;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		/**
		 * Returning POSITION_NONE for every page makes ViewPager treat all pages as changed on
		 * notifyDataSetChanged and ask getItem for them again.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 这个方法用来告诉ViewPager数据已经发生改变
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public int getCount() {
			return titleList.size();
		}

	}

}
