/*
 * Opens News_Detail with the extras the list passes and waits for its progress bar to go away. It
 * then checks the loaded article text, the view count on the server, the QQ item of the share
 * popup, and where the bottom button leads for different articles. Kind-9 articles 131 and 132
 * each get a working button. Article 133 and a kind-2 article hide it, and an unknown id loads
 * nothing.
 */
package com.jalsalio.pinghua.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.huodong.JoinHuoDong_One;
import com.jalsalio.pinghua.net.HttpUtil;

/**
 * Read and share an article; a kind-9 "正赛" article's button opens its event's page.
 */
public class NewsDetailTest extends ServerTestBase {

	/** News_Detail as the 精选 tab opens it (NewsFragment's extras) */
	private News_Detail open(int id, int kind, String keyword, String fulltitle) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), News_Detail.class);
		intent.putExtra("id", id);
		intent.putExtra("newskind", "最新活动");
		intent.putExtra("newskindId", kind);
		intent.putExtra("keyword", keyword);
		intent.putExtra("fulltitle", fulltitle);
		intent.putExtra("imageurl", HttpUtil.getInstance().getImageUrl("upload/news/" + id + ".png"));
		News_Detail d = Robolectric.buildActivity(News_Detail.class, intent).setup().get();
		// The 999 case relies on this bar hiding even when the article isn't found.
		waitUntil(() -> d.findViewById(R.id.pb).getVisibility() == View.GONE);
		return d;
	}

	@Test
	public void readShareAndOpenRankings() {
		News_Detail d = open(132, 9, "最新活动 · 正赛点赞", "奥运点赞活动");
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("请为你喜欢的作品点赞"));
		synchronized (server.store) {
			// The article's view count is read on the server after the page has loaded.
			assertEquals(762, server.news.articles.get(132).getIntValue("onlinecount"));
		}

		// 分享到QQ: QQ isn't installed, so the share is cancelled
		d.findViewById(R.id.ib_share).performClick();
		// The share popup is the application's latest popup window; item 3 of its grid is the QQ
		// entry.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		((GridView) share.getContentView().findViewById(R.id.gv)).performItemClick(null, 3, 0);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());

		d.findViewById(R.id.bt).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(Activity_Main_Aoyun.class.getName(), next.getComponent().getClassName());
		// The event id passed on equals the article's own id, 132.
		assertEquals(132, next.getIntExtra("eventId", 0));
	}

	@Test
	public void buttonOnlyForMainContests() {
		News_Detail d = open(131, 9, "最新活动 · 正赛报名", "第五届少儿绘画大赛正赛开始报名");
		d.findViewById(R.id.bt).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(JoinHuoDong_One.class.getName(), next.getComponent().getClassName());
		assertEquals("第五届少儿绘画大赛正赛开始报名", next.getStringExtra("title"));

		// Kind 9 alone is not enough: the 作品征集 article, like the kind-2 one, hides the button.
		assertEquals(View.GONE, open(133, 9, "最新活动 · 作品征集", "“我心中的家乡”绘画作品征集").findViewById(R.id.bt).getVisibility());
		assertEquals(View.GONE, open(101, 2, "优秀作品 · 水彩", "少儿组金奖作品《春天的田野》").findViewById(R.id.bt).getVisibility());

		// an article the server doesn't have leaves the page blank
		News_Detail gone = open(999, 2, "", "");
		assertNull(shadowOf((WebView) gone.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
	}
}
