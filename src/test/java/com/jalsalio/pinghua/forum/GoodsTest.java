/*
 * Tests the painting-sale flow against the local server. A work is listed in Goods_New with its
 * keypad price, cover and picture. A seeded work is bought from the feed through Goods_Detail,
 * Buy_Detail and PayActivity, then appears in the order and goods lists. A paged goods list is
 * also checked. Helpers walk view trees to press keypad buttons by their label and to read list
 * titles.
 */
package com.jalsalio.pinghua.forum;

import static com.jalsalio.pinghua.news.NewsBrowseTest.scrollRecyclerToEnd;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ServerTestBase;
import com.jalsalio.pinghua.forum.activity.Forum_Main_Teacher;

/**
 * Sell a painting (Goods_New, from the release menu's 我要卖画); view and buy one
 * from the feed (Goods_Detail, Buy_Detail, then PayActivity) and the goods lists.
 */
public class GoodsTest extends ServerTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses a key of the page's number keypad */
	private static void press(View v, String key) {
		// Every button whose label matches is clicked. The search then keeps descending, so labels
		// should be unique on the keypad.
		if (v instanceof Button && ((Button) v).getText().toString().equals(key))
			v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			press(((ViewGroup) v).getChildAt(i), key);
	}

	/** The titles a news-style list (Goods_List, Goods_Order_List) shows */
	private static List<String> titles(View v) {
		List<String> titles = new ArrayList<String>();
		// Rows are recognised by an Integer tag and a title view, the same way ForumFeedTest.rows
		// finds feed rows.
		if (v.getTag() instanceof Integer && v.findViewById(R.id.news_item_title) != null)
			titles.add(((TextView) v.findViewById(R.id.news_item_title)).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			titles.addAll(titles(((ViewGroup) v).getChildAt(i)));
		return titles;
	}

	private static View feedRow(Forum_Main_Teacher feed, String contents) {
		for (View row : ForumFeedTest.rows(feed.findViewById(R.id.rcv)))
			if (ForumFeedTest.text(row, R.id.forumDisplayContent).equals(contents))
				return row;
		// Returns null until a row with that exact text is shown, so it can serve as a waitUntil
		// condition.
		return null;
	}

	@Test
	public void sellPaintingWithKeypadPriceCoverAndPictures() throws Exception {
		JSONObject me = loginAs("seller", "STUDENT");
		Forum_Main_Teacher feed = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		// The feed is opened first, with its 3 seeded rows, so it can be checked later for the new
		// work.
		waitUntil(() -> ForumFeedTest.rows(feed.findViewById(R.id.rcv)).size() == 3);
		Goods_New g = Robolectric.buildActivity(Goods_New.class).setup().get();
		type(g, R.id.et_work_name, "秋日山居");
		type(g, R.id.et_work_type, "国画");
		type(g, R.id.et_work_material, "宣纸");
		type(g, R.id.et_work_size, "50x70");
		type(g, R.id.et_author, "老陈");
		type(g, R.id.et_author_info, "退休美术教师，专攻山水");

		// the price left empty
		g.findViewById(R.id.bt_submit).performClick();
		// Submitting with no price is refused before anything is sent.
		assertEquals("请填写作品价格", ShadowToast.getTextOfLatestToast());
		g.findViewById(R.id.ll).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.keyboard_view).getVisibility());
		// The keys build 8, 85, 8 (after delete), 80, 800.
		for (String k : new String[] { "8", "5", "删除", "0", "0" })
			press(g.findViewById(R.id.keyboard_view), k);
		// OK shows the typed price and hides the keypad.
		g.findViewById(R.id.key_ok).performClick();
		assertEquals("800", text(g, R.id.tv_work_price));
		assertEquals(View.GONE, g.findViewById(R.id.keyboard_view).getVisibility());

		// the cover, then a picture
		ForumFeedTest.tap(g.findViewById(R.id.iv_cover));
		// Tapping the cover image and picking a picture sets the cover; the extra 550 ms clears
		// the fast-click guard before the picture grid is used.
		ForumPostTest.pick(g);
		Thread.sleep(550);
		ForumPostTest.addPicture(g, (AdapterView<?>) g.findViewById(R.id.gv_cust));
		g.findViewById(R.id.bt_submit).performClick();
		waitUntil(g::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		synchronized (server.store) {
			JSONObject t = server.forum.topics.get(server.forum.topics.size() - 1);
			assertEquals(me.getIntValue("id"), t.getIntValue("userId"));
			// A work for sale is stored in section 3 with its price as text. It has 2 images: the
			// cover and the one picture.
			assertEquals(3, t.getIntValue("sectionId"));
			assertEquals("800", t.getString("price"));
			assertEquals(2, t.getJSONArray("imagePath").size());
		}
		// The open feed updates to show the new work.
		waitUntil(() -> feedRow(feed, "秋日山居") != null);
	}

	@Test
	public void viewAndBuyPaintingThenOrderListed() throws Exception {
		loginAs("buyer", "STUDENT");
		Forum_Main_Teacher feed = Robolectric.buildActivity(Forum_Main_Teacher.class).setup().get();
		waitUntil(() -> feedRow(feed, "江南春色") != null);
		// The sell area of the seeded work's row opens its detail page.
		ForumFeedTest.tap(feedRow(feed, "江南春色").findViewById(R.id.rl_sell));
		Goods_Detail gd = Robolectric.buildActivity(Goods_Detail.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		waitUntil(() -> text(gd, R.id.tv_workName).equals("江南春色"));
		assertEquals("价格: ¥1200", text(gd, R.id.tv_price));
		assertEquals("画家： 阿华", text(gd, R.id.tv_author));

		ForumFeedTest.tap(gd.findViewById(R.id.ib_buy));
		Buy_Detail b = Robolectric.buildActivity(Buy_Detail.class, shadowOf(gd).getNextStartedActivity()).setup().get();
		waitUntil(() -> text(b, R.id.tv_price).equals("¥1200"));
		b.findViewById(R.id.bt_pay).performClick();
		// Paying with no buyer name is refused with a toast and starts no activity.
		assertEquals("用户姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(b, R.id.et_buyer, "张三");
		type(b, R.id.et_phone, "13800000000");
		type(b, R.id.et_address, "杭州市西湖区");
		b.findViewById(R.id.bt_pay).performClick();
		Intent pay = shadowOf(b).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());

		// PayActivity makes the order (paying is the payments' part)
		PayActivity p = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// The total shows as 1200.0, so PayActivity has loaded the order's amount.
		waitUntil(() -> text(p, R.id.tv_total).equals("1200.0"));
		synchronized (server.store) {
			JSONObject order = server.orders.orders.get(server.orders.orders.size() - 1);
			// The order carries the phone number typed into Buy_Detail as its shipping mobile.
			assertEquals("13800000000", order.getJSONObject("shippingAddress").getString("mobile"));
		}
		Goods_Order_List orders = Robolectric.buildActivity(Goods_Order_List.class).setup().get();
		waitUntil(() -> titles(orders.findViewById(R.id.alx_recyclerView)).equals(List.of("用户购买画作")));

		Goods_List goods = Robolectric.buildActivity(Goods_List.class).setup().get();
		waitUntil(() -> titles(goods.findViewById(R.id.alx_recyclerView)).equals(List.of("江南春色")));
	}

	@Test
	public void goodsListLoadsTheNextPage() {
		List<String> works = new ArrayList<String>(List.of("江南春色"));
		synchronized (server.store) {
			// The seeded work is the first topic in section 3 and the base for 10 copies.
			JSONObject work = server.forum.topics.stream().filter(t -> t.getIntValue("sectionId") == 3).findFirst().get();
			for (int i = 0; i < 10; i++) {
				JSONObject t = (JSONObject) work.clone();
				t.put("id", 900 + i);
				t.put("contents", "新作" + i);
				// Copy i is i+1 seconds older than the seeded work, with ids 900–909. Newest
				// first, the list then reads the seeded work, then 新作0 to 新作9.
				t.put("submitTime", work.getLongValue("submitTime") - 1000 * (i + 1));
				server.forum.topics.add(t);
				works.add("新作" + i);
			}
		}
		Goods_List goods = Robolectric.buildActivity(Goods_List.class).setup().get();
		View list = goods.findViewById(R.id.alx_recyclerView);
		// The first page of 10 is the seeded work plus 新作0 to 新作8.
		waitUntil(() -> titles(list).equals(works.subList(0, 10)));
		scrollRecyclerToEnd(list);
		// Scrolling to the end loads 新作9 as the next page.
		waitUntil(() -> titles(list).equals(works));
	}
}
