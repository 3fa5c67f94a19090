/*
 * Shows reply rankings in three tabs: day, week and month. A ViewPager uses MyFramePageAdapter,
 * which reads titleList and fragmentList directly, and a TabPageIndicator shows the tabs. Both
 * lists start empty, so the pager shows no pages until the ranking reply arrives. On success the
 * reply handler removes any fragments already added, rebuilds both lists with one TopCycleFragment
 * per ranking array, and notifies the adapter and the indicator.
 */
package com.jalsalio.pinghua.personal.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.fragment.TopCycleFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Personal_Top extends FragmentActivity implements View.OnClickListener{
	private TextView tvTitle;
	
	private ViewPager pager;
	
	/**
	 * getCount uses titleList while getItem indexes fragmentList, so both lists must hold the same
	 * number of entries.
	 */
	private MyFramePageAdapter adapter;
	private List<String> titleList = new ArrayList<String>();
	private List<Fragment> fragmentList=new ArrayList<Fragment>();
	private TabPageIndicator indicator;
	
	/********数据部分：******/
	private JSONArray dayRankList;
	private JSONArray weekRankList;
	private JSONArray monthRankList;
	/*************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_top);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("排行榜");
		pager = (ViewPager) findViewById(R.id.pager);
		
		// Built before any data exists, so its count starts at 0.
		adapter = new MyFramePageAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator reads the pager's adapter, so the adapter has to be set first.
		indicator.setViewPager(pager);
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
        
		init();
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        }
    }

	private void init() {
		// The ranking service takes no parameters.
		RequestParams params = new RequestParams();
		
		// 访问后台接口，获取排行榜数据
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("forumService/reply_rank_list"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(Personal_Top.this, arg1, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!TextUtils.isEmpty(info.result)) {
							JSONObject data = JSON.parseObject(info.result);
							if (data.getBoolean("success")) {
								JSONObject result = data.getJSONObject("result");
								
								dayRankList = result.getJSONArray("dayRankList");
								weekRankList = result.getJSONArray("weekRankList");
								monthRankList = result.getJSONArray("monthRankList");
								
								
								// 先手动remove掉已有的Fragment，之后再创建，避免重复添加。
								titleList.clear();
								List<Fragment> fragments = fragmentList;
								// FragmentPagerAdapter adds its fragments to this manager, so old
								// instances are removed here before new ones are created. The
								// transaction is committed only when there is something to remove.
								FragmentTransaction transaction = adapter.getFm().beginTransaction();
								if (fragments != null && fragments.size() > 0) {
									for(int i = 0; i < fragments.size(); i++) {
										transaction.remove(fragments.get(i));
									}
									transaction.commit();
								}
								
								fragmentList.clear();
								
								titleList.add("日排名");
								titleList.add("周排名");
								titleList.add("月排名");
								
								// Each fragment receives this activity and one ranking array; any
								// array may be null if the reply lacks that key.
								Fragment fragment1=new TopCycleFragment(Personal_Top.this, dayRankList);
								fragmentList.add(fragment1);
								Fragment fragment2=new TopCycleFragment(Personal_Top.this, weekRankList);
								fragmentList.add(fragment2);
								Fragment fragment3=new TopCycleFragment(Personal_Top.this, monthRankList);
								fragmentList.add(fragment3);
								
								// Because getItemPosition returns POSITION_NONE, this makes the
								// pager drop its current pages and ask getItem for the new ones.
								adapter.notifyDataSetChanged();
								// Rebuilds the tab labels from getPageTitle, here three tabs.
								indicator.notifyDataSetChanged();
							}
						}
					}
				});
	}
    
    class MyFramePageAdapter extends FragmentPagerAdapter{
		/**
		 * Kept so the reply handler can open transactions on the same manager the adapter uses.
		 */
		private FragmentManager fm=null;
		public MyFramePageAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
		}
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every item as gone forces a full rebuild on each notifyDataSetChanged
			// instead of reusing the old fragments.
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
		public FragmentManager getFm(){
			return fm;
		}
		
	}
}
