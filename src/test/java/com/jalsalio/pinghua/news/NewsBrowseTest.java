/*
 * Exercises the news lists: the tabbed index, a single kind page, the home feed with its banner
 * and the discovery kinds, all backed by the test server. Static helpers here are shared with
 * other tests: rows turns an adapter count into a data-row count, and pull and scrollToEnd drive
 * an AutoListView's refresh and next-page load through touch events and scroll state. Articles are
 * added straight into server.news under the store's lock, and a route can be wrapped through
 * server.on so the server fails on demand.
 */
package com.jalsalio.pinghua.news;

import static com.jalsalio.pinghua.newpersonal.PersonalCentreTest.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.discovery.Discovery_Main;
import com.jalsalio.pinghua.server.PinghuaServer;
import com.jalsalio.pinghua.server.Req;
import com.jalsalio.pinghua.widget.AutoListView;

/**
 * Browse news by kind in the 精选 tab, the home feed with its banner, and the discovery
 * categories with News_Kind's search.
 */
public class NewsBrowseTest extends ServerTestBase {

	/** Adds n articles of the kind to the server */
	private void addArticles(int kind, int n, String title) {
		synchronized (server.store) {
			for (int i = 0; i < n; i++) {
				JSONObject a = new JSONObject();
				// Ids start at 500 plus the current article count, so repeated calls keep counting
				// up; the map is keyed by id, so an id already present would be replaced.
				a.put("id", 500 + server.news.articles.size());
				a.put("newskindId", kind);
				// Titles are numbered from 0 in each call, e.g. one article titled 最新上传 becomes
				// 最新上传0.
				a.put("fulltitle", title + i);
				a.put("keyword", "新作");
				a.put("toppic", "upload/news/new.jpg");
				server.news.articles.put(a.getIntValue("id"), a);
			}
		}
	}

	/** Rows of the list's data (without its header and footer) */
	static int rows(AbsListView lv) {
		ListAdapter a = lv.getAdapter();
		// Answers -1 while no adapter is set, so a wait for 0 rows can't pass before the list is
		// bound; otherwise two items are header and footer, e.g. 12 items give 10 rows.
		return a == null ? -1 : a.getCount() - 2;
	}

	/** Pulls the list down past its header and lets go */
	public static void pull(View lv) {
		// One gesture with the same down time t: down at y 10, a move to y 400 and release there,
		// a drag of 390 pixels.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Scrolls a RecyclerView list to its end, which loads the next page */
	public static void scrollRecyclerToEnd(View list) {
		// The list's first child is taken as a ScrollView whose content is its own first child;
		// scrolling by that content's height reaches the bottom.
		ScrollView scroll = (ScrollView) ((ViewGroup) list).getChildAt(0);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	/** Scrolls to the list's end, which loads the next page */
	static void scrollToEnd(AutoListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 2); // the last row (the footer can't be selected)
		// Idles the main looper so the selection has been applied before the scroll state is
		// reported.
		shadowOf(Looper.getMainLooper()).idle();
		// Calls the idle scroll callback by hand, as no real fling takes place.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void tabsShowKindsRefreshAndLoadMore() {
		addArticles(2, 8, "新作品"); // 3 seeded + 8
		News_Index index = Robolectric.buildActivity(News_Index.class).setup().get();
		AutoListView lv = (AutoListView) index.findViewById(R.id.lv);
		// 11 articles exist but 10 rows show, so the first page holds 10.
		waitUntil(() -> rows(lv) == 10);
		addArticles(2, 1, "最新上传");
		pull(lv);
		waitUntil(() -> ((JSONObject) lv.getAdapter().getItem(1)).getString("fulltitle").equals("最新上传0"));
		// After the pull the newest article heads the list, and the count is still one page of 10.
		assertEquals(10, rows(lv));
		scrollToEnd(lv);
		// The next page brings the total to 12, the 11 before plus the one just added.
		waitUntil(() -> rows(lv) == 12);

		// 最新活动 (kind 9)
		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		// FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
		// finds the fourth tab's fragment.
		String tag = "android:switcher:" + R.id.pager + ":3";
		waitUntil(() -> index.getSupportFragmentManager().findFragmentByTag(tag) != null);
		AutoListView events = (AutoListView) index.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.lv);
		waitUntil(() -> rows(events) == 3);
		events.performItemClick(null, 1, 0);
		Intent detail = shadowOf(index).getNextStartedActivity();
		// The first event row opens its detail with id 133, kind 9 and the joined keyword text.
		assertEquals(133, detail.getIntExtra("id", 0));
		assertEquals(9, detail.getIntExtra("newskindId", 0));
		assertEquals("最新活动 · 作品征集", detail.getStringExtra("keyword"));
	}

	@Test
	public void kindPageThatFailedIsAskedForAgain() throws Exception {
		addArticles(2, 8, "新作品"); // 3 seeded + 8
		Function<Req, JSONObject> getNews = route("newsinfoServices/getNews");
		AtomicBoolean down = new AtomicBoolean();
		// The original handler is kept so the wrapper passes requests through while down is false
		// and returns a failure while it is true.
		server.on("newsinfoServices/getNews", r -> down.get() ? PinghuaServer.fail("error_code_unknown_exception") : getNews.apply(r));
		News_Kind kind = Robolectric.buildActivity(News_Kind.class, new Intent().putExtra("id", 2).putExtra("title", "优秀作品")).setup().get();
		AutoListView lv = (AutoListView) kind.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 10);
		down.set(true);
		scrollToEnd(lv);
		TextView footer = find(lv, "正在加载...");
		// The failed page ends with the footer back at its idle text and no rows added.
		waitUntil(() -> !footer.getText().toString().equals("正在加载..."));
		assertEquals("上拉加载更多", footer.getText().toString());
		down.set(false);
		scrollToEnd(lv);
		// Asking again after the route recovers adds the 11th row, so the failed page was not
		// skipped.
		waitUntil(() -> rows(lv) == 11);
	}

	@Test
	public void homeFeedHasBanner() {
		News_Main main = Robolectric.buildActivity(News_Main.class).setup().get();
		AutoListView lv = (AutoListView) main.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 11); // the banner, then the 10 newest
		// The banner row's item holds a result array of three articles.
		JSONObject banner = (JSONObject) lv.getAdapter().getItem(1);
		assertEquals(3, banner.getJSONArray("result").size());
		assertEquals("第五届少儿绘画大赛正赛开始报名", banner.getJSONArray("result").getJSONObject(0).getString("fulltitle"));
		// Position 2 is the first news row after the banner.
		lv.performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(133, detail.getIntExtra("id", 0));
		assertEquals("最新活动", detail.getStringExtra("newskind"));
	}

	@Test
	public void discoveryOpensKindAndSearches() {
		Discovery_Main discovery = Robolectric.buildActivity(Discovery_Main.class).setup().get();
		AutoListView kinds = (AutoListView) discovery.findViewById(R.id.lv);
		waitUntil(() -> rows(kinds) == 4);
		kinds.performItemClick(null, 1, 0);
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		// The first kind row opens News_Kind titled 优秀作品.
		assertEquals("优秀作品", intent.getStringExtra("title"));

		News_Kind kind = Robolectric.buildActivity(News_Kind.class, intent).setup().get();
		AutoListView lv = (AutoListView) kind.findViewById(R.id.lv);
		waitUntil(() -> rows(lv) == 3);
		SearchView sv = (SearchView) kind.findViewById(R.id.sv);
		sv.setQuery("速写", true); // by title, in all kinds
		waitUntil(() -> rows(lv) == 1);
		// The title search finds article 112 among all kinds; a second query with no match leaves
		// 0 rows.
		assertEquals(112, ((JSONObject) lv.getAdapter().getItem(1)).getIntValue("id"));
		sv.setQuery("水粉", true);
		waitUntil(() -> rows(lv) == 0);

		// an empty search lists the kind again
		sv.setQuery("", false);
		// Clearing the query doesn't reload by itself; the pull lists the kind's three articles
		// again.
		pull(lv);
		waitUntil(() -> rows(lv) == 3);
	}
}
