package com.jalsalio.pinghua.server;

import static com.jalsalio.pinghua.server.PinghuaServer.fail;
import static com.jalsalio.pinghua.server.PinghuaServer.ok;
import static com.jalsalio.pinghua.server.PinghuaServer.page;
import static com.jalsalio.pinghua.server.PinghuaServer.slice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, personal centre: a user's centre and another user's page, follow and fan lists
 * (ForumApi's follows; a "friend" is a user one follows), a user's topic lists (ForumApi's topics),
 * messages, incomes and withdrawals (balances in Store), promotion cards and the reply rankings.
 */
public class PersonalApi {

	/** The least amount of one withdrawal (yuan) */
	static final BigDecimal WITHDRAW_LIMIT = BigDecimal.TEN;
	static final long DAY = 24 * 3600 * 1000L;

	/** Messages {target (a phone number), content, sendTime (ms)}; queried by target */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** Withdrawals {id, userId, amount, channel (WEIXIN, ALIPAY), account, productDesc, time} */
	public final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	/** user id -> promotion card {id, userId, name, detail, url} */
	public final Map<Integer, JSONObject> promotions = new HashMap<Integer, JSONObject>();
	private final PinghuaServer s;
	private final Store st;

	PersonalApi(PinghuaServer s) {
		this.s = s;
		st = s.store;
		s.on("userService/user_personal_center_new", r -> centre(r, false));
		s.on("userService/expert_personal_center_new", r -> centre(r, false));
		s.on("userService/user_personal_center", r -> centre(r, true));
		s.on("userService/expert_personal_center", r -> centre(r, true));
		s.on("userService/other_user_personal_center", this::otherCentre);
		s.on("userService/student_income_center", r -> income(r, false));
		s.on("userService/expert_income_center", r -> income(r, true));
		s.on("followServices/getMyFollowed", r -> ok(page(members(following(r.num("userId"))), r)));
		s.on("followServices/getMyFollow", r -> ok(page(members(fans(r.num("userId"))), r)));
		s.on("followServices/getMyFriend", r -> ok(page(users(following(r.num("userId"))), r)));
		s.on("followServices/getMyFans", r -> ok(page(users(fans(r.num("userId"))), r)));
		s.on("followServices/findFriend", this::findFriend);
		s.on("followServices/addFriend", r -> friend(r, true));
		s.on("followServices/deleteFriend", r -> friend(r, false));
		s.on("forumService/getMyFreeForum", r -> ok(page(topics(free(r.num("userId")), r), r)));
		s.on("forumService/getMyPayForum", r -> ok(page(topics(paid(r.num("userId")), r), r)));
		s.on("forumService/getHerForum", r -> ok(page(topics(repliedBy(r.num("userId")), r), r)));
		s.on("forumService/getOtherPersonalPraise", r -> ok(page(topics(t -> t.getJSONArray("praiseUserIdList").contains(r.num("userId")), r), r)));
		s.on("forumService/getExpertUnreplayForum", r -> ok(page(topics(toScore(r.num("userId")), r), r)));
		s.on("forumService/getExpertReplayedForum", r -> ok(page(topics(scoredBy(r.num("userId")), r), r)));
		s.on("forumService/query_expert_related_topic", r -> ok(page(topics(r.num("type") == 1 ? toScore(r.num("userId")) : scoredBy(r.num("userId")), r), r)));
		s.on("forumService/personalReplyTopicList", r -> ok(slice(topics(scoredBy(r.num("userId")), r), r)));
		s.on("forumService/userNonPayTopicList", r -> ok(slice(topics(free(r.num("userId")), r), r)));
		s.on("forumService/userPayingTopicWithStatus", r -> ok(slice(withStatus(topics(paid(r.num("userId")), r)), r)));
		s.on("forumService/remind_expert", this::remindExpert);
		s.on("forumService/reply_rank_list", this::rankLists);
		s.on("messageServices/query_by_target", this::messagesOf);
		s.on("wxpayService/getTransfersMoneyLimit", r -> ok(WITHDRAW_LIMIT));
		s.on("wxpayService/transfers", r -> transfer(r, "WEIXIN"));
		s.on("ailpayService/transfers", r -> transfer(r, "ALIPAY"));
		s.on("promotionServices/findOne", r -> st.user(r.num("userId")) == null ? fail("error_code_user_not_exist") : ok(card(r.num("userId"))));
		s.on("promotionServices/modify", this::modifyCard);
	}

	/** The user without the passwords */
	private static JSONObject open(JSONObject u) {
		JSONObject o = new JSONObject();
		o.putAll(u);
		o.remove("password");
		o.remove("paymentPassword");
		return o;
	}

	// 关注：from 关注 to 的关系在 ForumApi.follows
	private Set<Integer> following(int id) {
		return s.forum.follows.getOrDefault(id, Collections.emptySet());
	}

	private List<Integer> fans(int id) {
		return s.forum.follows.entrySet().stream().filter(e -> e.getValue().contains(id)).map(Map.Entry::getKey).collect(Collectors.toList());
	}

	/** Follow list items {user_id, nick_name, photo} */
	private List<JSONObject> members(Iterable<Integer> ids) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int id : ids) {
			JSONObject b = st.user(id).getJSONObject("baseUser");
			JSONObject m = new JSONObject();
			m.put("user_id", id);
			m.put("nick_name", b.getString("nickName"));
			m.put("photo", b.getString("photo"));
			list.add(m);
		}
		return list;
	}

	private List<JSONObject> users(Iterable<Integer> ids) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int id : ids)
			list.add(open(st.user(id)));
		return list;
	}

	// 帖子：自己的免费（点评区）、付费，专家待点评、已点评，回复过的
	private static Predicate<JSONObject> free(int id) {
		return t -> t.getIntValue("userId") == id && !ForumApi.paid(t) && t.getIntValue("sectionId") == 1;
	}

	private static Predicate<JSONObject> paid(int id) {
		return t -> t.getIntValue("userId") == id && ForumApi.paid(t);
	}

	private static Predicate<JSONObject> toScore(int expert) {
		return t -> ForumApi.paid(t) && !ForumApi.scored(t) && ForumApi.holder(t) == expert;
	}

	private static Predicate<JSONObject> scoredBy(int expert) {
		return t -> ForumApi.scored(t) && t.getJSONArray("replys").getJSONObject(0).getIntValue("userId") == expert;
	}

	private static Predicate<JSONObject> repliedBy(int id) {
		return t -> t.getJSONArray("replys").stream().anyMatch(rep -> ((JSONObject) rep).getIntValue("userId") == id);
	}

	/** The topics matching, newest first, as the asking user (userId) sees them */
	private List<JSONObject> topics(Predicate<JSONObject> p, Req r) {
		return s.forum.topics.stream().filter(p).sorted(Comparator.comparingLong((JSONObject t) -> -t.getLongValue("submitTime")))
				.map(t -> s.forum.view(t, r.num("userId"))).collect(Collectors.toList());
	}

	private long count(Predicate<JSONObject> p) {
		return s.forum.topics.stream().filter(p).count();
	}

	/** A student's paid topics with their state: needNotify while an expert holds it unscored */
	private List<JSONObject> withStatus(List<JSONObject> list) {
		for (JSONObject v : list) {
			JSONObject t = s.forum.topic(v.getIntValue("id"));
			boolean held = ForumApi.holder(t) != 0;
			v.put("needNotify", !ForumApi.scored(t) && held);
			v.put("status", ForumApi.scored(t) ? "已点评" : held ? "专家点评中" : "等待专家接单");
		}
		return list;
	}

	/** The page head: the user, follow counts and topic counts */
	private JSONObject head(JSONObject u) {
		int id = u.getIntValue("id");
		JSONObject c = new JSONObject();
		c.put("user", open(u));
		c.put("followCount", following(id).size());
		c.put("beFollowedCount", fans(id).size());
		c.put("nonPayingTopicCount", count(free(id)));
		c.put("payingTopicCount", count(paid(id)));
		return c;
	}

	/** The user's own centre; the older one also carries the first page of its two lists */
	private JSONObject centre(Req r, boolean lists) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		int id = u.getIntValue("id");
		JSONObject c = head(u);
		c.put("replyCount", replyCounts(0).getOrDefault(id, 0));
		List<JSONObject> week = rank(System.currentTimeMillis() - 7 * DAY);
		c.put("weekRank", week.stream().map(e -> e.getIntValue("userId")).collect(Collectors.toList()).indexOf(id) + 1);
		Req first = new Req();
		first.params.put("userId", String.valueOf(id));
		if (lists && "EXPERT".equals(u.getString("type"))) {
			c.put("notReplyTopicList", slice(topics(toScore(id), first), first));
			c.put("replyTopicList", slice(topics(scoredBy(id), first), first));
		} else if (lists) {
			c.put("payTopicListWithStatus", slice(withStatus(topics(paid(id), first)), first));
			c.put("nonPayTopicList", slice(topics(free(id), first), first));
		}
		return ok(c);
	}

	/** Another user's page; followed: whether curUserId follows them */
	private JSONObject otherCentre(Req r) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		JSONObject c = head(u);
		c.put("followed", following(r.num("curUserId")).contains(u.getIntValue("id")));
		return ok(c);
	}

	/** user id -> the number of replies given since the time (ms) */
	private Map<Integer, Integer> replyCounts(long since) {
		Map<Integer, Integer> n = new HashMap<Integer, Integer>();
		for (JSONObject t : s.forum.topics)
			for (Object o : t.getJSONArray("replys"))
				if (((JSONObject) o).getLongValue("submitTime") >= since)
					n.merge(((JSONObject) o).getIntValue("userId"), 1, Integer::sum);
		return n;
	}

	/** The users by their replies since the time, most first: {userId, nickName, photo, rankNum} */
	private List<JSONObject> rank(long since) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		replyCounts(since).forEach((id, n) -> {
			JSONObject b = st.user(id).getJSONObject("baseUser");
			JSONObject e = new JSONObject();
			e.put("userId", id);
			e.put("nickName", b.getString("nickName"));
			e.put("photo", b.getString("photo"));
			e.put("rankNum", n);
			list.add(e);
		});
		list.sort(Comparator.comparingInt(e -> -e.getIntValue("rankNum")));
		return list;
	}

	private JSONObject rankLists(Req r) {
		long now = System.currentTimeMillis();
		JSONObject o = new JSONObject();
		o.put("dayRankList", rank(now - DAY));
		o.put("weekRankList", rank(now - 7 * DAY));
		o.put("monthRankList", rank(now - 30 * DAY));
		return ok(o);
	}

	/** Incomes: a student's points are his replies (one a reply) and his recharges are his paid
	 * recharge orders (OrderApi); an expert earns his price (ForumApi.prices) for each topic he
	 * scored. percent: the share of users of the same type with fewer replies. */
	private JSONObject income(Req r, boolean expert) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		int id = u.getIntValue("id");
		Map<Integer, Integer> n = replyCounts(0);
		int replies = n.getOrDefault(id, 0);
		List<JSONObject> peers = st.users.values().stream().filter(p -> Objects.equals(p.getString("type"), u.getString("type"))).collect(Collectors.toList());
		JSONObject o = new JSONObject();
		o.put("replyCount", replies);
		o.put("percent", peers.stream().filter(p -> n.getOrDefault(p.getIntValue("id"), 0) < replies).count() * 100 / peers.size());
		o.put("balance", u.get("balance"));
		o.put("friendCount", following(id).size());
		if (expert) {
			BigDecimal price = BigDecimal.ZERO;
			for (Object p : s.forum.prices)
				if (((JSONObject) p).getIntValue("id") == u.getIntValue("expertPrice"))
					price = ((JSONObject) p).getBigDecimal("price");
			List<JSONObject> scored = s.forum.topics.stream().filter(scoredBy(id)).collect(Collectors.toList());
			o.put("totalIncome", price.multiply(BigDecimal.valueOf(scored.size())));
			o.put("moneyOfTopicNeedToBeReply", price.multiply(BigDecimal.valueOf(count(toScore(id)))));
			o.put("replyUserCount", scored.stream().map(t -> t.getIntValue("userId")).distinct().count());
			o.put("minusCount", peers.stream().mapToInt(p -> n.getOrDefault(p.getIntValue("id"), 0)).max().orElse(0) - replies);
		} else {
			o.put("totalPoint", replies);
			o.put("point", replies);
			o.put("totalRecharge", s.orders.orders.stream().filter(d -> d.getIntValue("userId") == id && d.getIntValue("orderType") == OrderApi.RECHARGE
					&& "SUCCESS".equals(d.getString("tradeStatus"))).map(d -> d.getBigDecimal("realMoney")).reduce(BigDecimal.ZERO, BigDecimal::add));
		}
		return ok(o);
	}

	/** Users whose user name, nick name or real name holds the query, as base users */
	private JSONObject findFriend(Req r) {
		String q = r.str("query").trim();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : st.users.values()) {
			JSONObject b = u.getJSONObject("baseUser");
			if (!q.isEmpty() && (u.getString("userName").contains(q) || String.valueOf(b.getString("nickName")).contains(q)
					|| String.valueOf(b.getString("realName")).contains(q)))
				list.add(b);
		}
		return ok(page(list, r));
	}

	/** userId follows (or stops following) friendId */
	private JSONObject friend(Req r, boolean add) {
		int from = r.num("userId");
		int to = r.num("friendId");
		if (st.user(from) == null || st.user(to) == null)
			return fail("error_code_user_not_exist");
		if (from == to)
			return fail("error_code_opration_faild");
		if (add)
			s.forum.follows.computeIfAbsent(from, k -> new HashSet<Integer>()).add(to);
		else
			following(from).remove(to);
		return ok(true);
	}

	/** Keeps a message to the user's phone (seen in the message centre if the user has one) */
	public JSONObject message(JSONObject u, String content) {
		JSONObject m = new JSONObject();
		String phone = u.getJSONObject("baseUser").getString("movetel");
		m.put("target", phone == null ? "" : phone);
		m.put("content", content);
		m.put("sendTime", System.currentTimeMillis());
		messages.add(m);
		return m;
	}

	private JSONObject messagesOf(Req r) {
		String target = r.str("target");
		List<JSONObject> list = messages.stream().filter(m -> !target.isEmpty() && target.equals(m.getString("target")))
				.sorted(Comparator.comparingLong((JSONObject m) -> -m.getLongValue("sendTime"))).collect(Collectors.toList());
		return ok(slice(list, r));
	}

	/** topic_id: a paid topic an expert holds unscored; he gets a message */
	private JSONObject remindExpert(Req r) {
		JSONObject t = s.forum.topic(r.num("topic_id"));
		if (t == null)
			return fail("error_code_data_null");
		if (!ForumApi.paid(t) || ForumApi.scored(t) || ForumApi.holder(t) == 0)
			return fail("error_code_opration_faild");
		return ok(message(st.user(ForumApi.holder(t)), "学员提醒您尽快点评：" + t.getString("contents")));
	}

	/** A withdrawal of amount (at least WITHDRAW_LIMIT, at most the balance) to the user's bound
	 * WeChat (wxOpenid) or to alipayAccount ("account,name"); lowers the balance. The payout
	 * itself is the payment service's. */
	private JSONObject transfer(Req r, String channel) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		String account = channel.equals("WEIXIN") ? u.getString("wxOpenid") : r.str("alipayAccount");
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.str("amount").trim());
		} catch (NumberFormatException e) {
			return fail("error_code_required");
		}
		if (account == null || account.isEmpty())
			return fail("error_code_required");
		BigDecimal balance = u.getBigDecimal("balance");
		if (amount.compareTo(WITHDRAW_LIMIT) < 0 || amount.compareTo(balance) > 0)
			return fail("error_code_opration_faild");
		u.put("balance", balance.subtract(amount));
		if (channel.equals("ALIPAY"))
			u.put("alipayAccount", account);
		JSONObject w = new JSONObject();
		w.put("id", st.nextId());
		w.put("userId", u.getIntValue("id"));
		w.put("amount", amount);
		w.put("channel", channel);
		w.put("account", account);
		w.put("productDesc", r.str("productDesc"));
		w.put("time", System.currentTimeMillis());
		withdrawals.add(w);
		message(u, "您的提现申请已受理：" + amount + " 元");
		return ok(w);
	}

	/** The user's promotion card, made from the nick name on first use */
	private JSONObject card(int userId) {
		return promotions.computeIfAbsent(userId, k -> {
			JSONObject b = st.user(userId).getJSONObject("baseUser");
			JSONObject c = new JSONObject();
			c.put("id", st.nextId());
			c.put("userId", userId);
			c.put("name", b.getString("nickName") == null ? st.user(userId).getString("userName") : b.getString("nickName"));
			c.put("detail", "我在评画学画画，邀请你一起来！");
			c.put("url", "http://www.artreview.example/website/promotion/" + c.getIntValue("id"));
			return c;
		});
	}

	/** promotionStr {userId, name, detail} */
	private JSONObject modifyCard(Req r) {
		JSONObject in = r.json("promotionStr");
		if (st.user(in.getIntValue("userId")) == null)
			return fail("error_code_user_not_exist");
		String name = in.getString("name");
		String detail = in.getString("detail");
		if (name == null || name.trim().isEmpty() || detail == null || detail.trim().isEmpty())
			return fail("error_code_required");
		JSONObject c = card(in.getIntValue("userId"));
		c.put("name", name);
		c.put("detail", detail);
		return ok(c);
	}
}
