package com.jalsalio.pinghua.server;

import static com.jalsalio.pinghua.server.PinghuaServer.fail;
import static com.jalsalio.pinghua.server.PinghuaServer.ok;
import static com.jalsalio.pinghua.server.PinghuaServer.page;
import static com.jalsalio.pinghua.server.PinghuaServer.slice;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, news and events (newsinfoServices/..., events' entries and rankings).
 * News kinds, articles, the banner (specials) and areas come from news.json. An event is a kind-9
 * article: its id is the eventId. Event entries are forum topics with that eventId (ForumApi's
 * topics: submitted, praised and read there); this area lists and ranks them.
 */
public class NewsApi {

	/** The article whose event has the praise and spending rankings */
	static final String AOYUN_TITLE = "奥运点赞活动";

	private final PinghuaServer s;
	/** news.json as loaded */
	public final JSONObject seed;
	/** article id -> article {id, newskindId, fulltitle, shorttitle, keyword, toppic, onlinecount, content, ...} */
	public final Map<Integer, JSONObject> articles = new LinkedHashMap<Integer, JSONObject>();

	NewsApi(PinghuaServer s) {
		this.s = s;
		try (InputStream in = NewsApi.class.getResourceAsStream("news.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// 每篇资讯的题图都用同一张小图
		byte[] picture = Base64.getDecoder().decode(seed.getString("picture"));
		for (Object o : seed.getJSONArray("articles")) {
			articles.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
			s.store.files.put(((JSONObject) o).getString("toppic"), picture);
		}
		s.on("newsinfoServices/getHomeNews", r -> ok(page(news(a -> true), r)));
		s.on("newsinfoServices/getNews", r -> ok(page(news(a -> a.getIntValue("newskindId") == r.num("kindId")), r)));
		s.on("newsinfoServices/newsinfo_getNewsListById", r -> ok(page(news(a -> a.getIntValue("newskindId") == r.num("newskind_id")), r)));
		s.on("newsinfoServices/getNewsBySearch", this::getNewsBySearch);
		s.on("newsinfoServices/getNewsContent", this::getNewsContent);
		s.on("newsinfoServices/getNewsSpecial", this::getNewsSpecial);
		s.on("newsinfoServices/getDiscoverList", this::getDiscoverList);
		s.on("newsinfoServices/getAreaList", this::getAreaList);
		s.on("forumService/getEventForum", this::getEventForum);
		s.on("forumService/getAoyunForumPraise", r -> ranking(r, "praiseCount"));
		s.on("forumService/getAoyunForumConsume", r -> ranking(r, "consume"));
	}

	/** Articles matching, newest first, as the lists answer them (without the body) */
	private List<JSONObject> news(Predicate<JSONObject> match) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : articles.values())
			if (match.test(a))
				list.add(0, articleView(a));
		return list;
	}

	private JSONObject articleView(JSONObject a) {
		JSONObject v = a.clone();
		v.remove("content");
		for (Object k : seed.getJSONArray("kinds"))
			if (((JSONObject) k).getIntValue("id") == a.getIntValue("newskindId"))
				v.put("newskind", k);
		return v;
	}

	/** By title text (newsSearch {fulltitle}) */
	private JSONObject getNewsBySearch(Req r) {
		String text = r.json("newsSearch").getString("fulltitle");
		return ok(page(news(a -> text == null || a.getString("fulltitle").contains(text)), r));
	}

	/** The whole article; each reading counts */
	private JSONObject getNewsContent(Req r) {
		JSONObject a = articles.get(r.num("id"));
		if (a == null)
			return fail("error_code_data_null");
		a.put("onlinecount", a.getIntValue("onlinecount") + 1);
		JSONObject v = articleView(a);
		v.put("content", a.getString("content"));
		return ok(v);
	}

	/** The banner's articles */
	private JSONObject getNewsSpecial(Req r) {
		JSONArray list = new JSONArray();
		for (Object id : seed.getJSONArray("specials"))
			if (articles.containsKey(id))
				list.add(articleView(articles.get(id)));
		return ok(list);
	}

	/** The kinds, each with its newest articles (newsinfo) */
	private JSONObject getDiscoverList(Req r) {
		List<JSONObject> kinds = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("kinds")) {
			JSONObject k = ((JSONObject) o).clone();
			k.put("newsinfo", news(a -> a.getIntValue("newskindId") == k.getIntValue("id")));
			kinds.add(k);
		}
		return ok(page(kinds, r));
	}

	private JSONObject getAreaList(Req r) {
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("areas"))
			if (((JSONObject) o).getIntValue("cityId") == r.num("cityId"))
				list.add(o);
		return ok(list);
	}

	/** The event entries matching, as the viewer sees them with their consume, highest first by the field */
	private List<JSONObject> entries(Predicate<JSONObject> match, int viewer, String field) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : s.forum.topics)
			if (t.getIntValue("eventId") > 0 && match.test(t))
				list.add(s.forum.view(t, viewer).fluentPut("consume", consume(t)));
		list.sort(Comparator.comparing((JSONObject t) -> t.getBigDecimal(field)).reversed());
		return list;
	}

	/** The money paid on the entry: the real money of its paid orders (those that unlocked it) */
	private BigDecimal consume(JSONObject t) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject o : s.orders.orders)
			if ("SUCCESS".equals(o.getString("tradeStatus")) && o.getIntValue("topicId") == t.getIntValue("id"))
				sum = sum.add(o.getBigDecimal("realMoney"));
		return sum;
	}

	/** topicSearch {eventId, id?, userId}: the event's entries, most praised first */
	private JSONObject getEventForum(Req r) {
		JSONObject q = r.json("topicSearch");
		return ok(page(entries(t -> t.getIntValue("eventId") == q.getIntValue("eventId")
				&& (q.getIntValue("id") <= 0 || t.getIntValue("id") == q.getIntValue("id")), q.getIntValue("userId"), "praiseCount"), r));
	}

	/** The entries of the rankings' event, by praise or by spending (consume), highest first */
	private JSONObject ranking(Req r, String field) {
		List<JSONObject> list = entries(t -> articles.containsKey(t.getIntValue("eventId"))
				&& AOYUN_TITLE.equals(articles.get(t.getIntValue("eventId")).getString("fulltitle")), 0, field);
		return ok(slice(list, r));
	}
}
