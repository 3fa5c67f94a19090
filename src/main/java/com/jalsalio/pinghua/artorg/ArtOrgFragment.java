/*
 * Adds nothing of its own: both constructors only delegate to NewsFragment, so any change in
 * behaviour belongs there.
 */
package com.jalsalio.pinghua.artorg;

import android.content.Context;

import com.jalsalio.pinghua.news.NewsFragment;

/**
 * 艺术机构（资讯首页第3个标签）：艺术机构的资讯（newsid 4）列表，参数与 NewsFragment 相同
 * （"newsid"、"newskindName"），列表、分页和详情都沿用 NewsFragment。
 */
public class ArtOrgFragment extends NewsFragment {

	public ArtOrgFragment() {
		super();
	}

	public ArtOrgFragment(Context context) {
		super(context);
	}
}
