package com.jalsalio.pinghua.server;

import static com.jalsalio.pinghua.server.PinghuaServer.fail;
import static com.jalsalio.pinghua.server.PinghuaServer.ok;
import static com.jalsalio.pinghua.server.PinghuaServer.page;
import static com.jalsalio.pinghua.server.PinghuaServer.slice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, forum and goods (forumService/..., follows, experts, colleges, works for sale):
 * topics with their pictures, types and replies (text or voice), an expert's score on a paid
 * topic, praise, an expert's lock on a paid topic, follows, the expert list with its prices and
 * colleges, and works for sale (topics of section 3). Seed data in forum.json.
 */
public class ForumApi {

	/** An expert's lock on a paid topic lapses after 20 minutes */
	static final long LOCK_TIME = 20 * 60 * 1000L;
	static final String[] ADVICE = { "shapeAdvice", "colorAdvice", "toneAdvice", "modification" };

	/**
	 * The topics in the shape the app reads: id, userId, baseUser (the author's own object in Store),
	 * sectionId (1 critique, 3 work for sale), topicTypeId, eventId, contents, imagePath[] (file
	 * paths), submitTime (ms), clickCount, replyCount, praiseCount, praiseUserIdList[],
	 * praiseUserPhotoList[], tradeNo (set once paid), expertId (the chosen expert, 0 none),
	 * replys[] (the expert's scored reply first); a work for sale also workName, price, workType,
	 * material, specifications, author, artistIntroduction, imagePathField ("a,b"). An expert's
	 * lock: lockUserId, lockTime. Lists add the viewer's "followed" and "type" (view()).
	 */
	public final List<JSONObject> topics = new ArrayList<JSONObject>();
	/** user id -> the ids of the users they follow */
	public final Map<Integer, Set<Integer>> follows = new HashMap<Integer, Set<Integer>>();
	/** Topic types and colleges {id, name}; expert prices {id, title, price}, an expert's user
	 * holding expertPrice (a price id) and isSigned (0/1) */
	public final JSONArray types, colleges, prices;
	private final Store st;

	ForumApi(PinghuaServer s) {
		st = s.store;
		JSONObject seed;
		try (InputStream in = ForumApi.class.getResourceAsStream("forum.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		types = seed.getJSONArray("types");
		colleges = seed.getJSONArray("colleges");
		prices = seed.getJSONArray("prices");
		loadSeed(seed);

		s.on("forumService/getTopicType", r -> ok(types));
		s.on("forumService/submitTopic", this::submitTopic);
		s.on("forumService/removeTopic", this::removeTopic);
		s.on("forumService/getNoPayForum", r -> ok(page(list(t -> !paid(t), r.num("userId")), r)));
		s.on("forumService/query_nonpaying_topic", r -> ok(page(list(t -> !paid(t) && matches(t, r.json("topicSearch")), 0), r)));
		s.on("forumService/queryAllKindOfPayingTopic", this::payingTopics);
		s.on("forumService/getMyForum", r -> ok(page(list(t -> t.getIntValue("userId") == r.num("userId"), r.num("userId")), r)));
		s.on("forumService/getForumContent", r -> content(r, true));
		s.on("forumService/query_topic_content", r -> content(r, false));
		s.on("forumService/submitReply", this::submitReply);
		s.on("forumService/submit_reply", this::submitScore);
		s.on("forumService/modifyForumPraise", this::praise);
		s.on("forumService/modifyForumLock", this::lock);
		s.on("forumService/sellWorkInfo", this::sellWorkInfo);
		s.on("forumService/submitSellWork", this::submitSellWork);
		s.on("followServices/add_follow", r -> follow(r, true));
		s.on("followServices/remove_follow", r -> follow(r, false));
		s.on("userService/getExpertList", this::experts);
		s.on("expertPriceService/queryAllList", r -> ok(prices));
		s.on("newsinfoServices/getCollegeList", this::colleges);
	}

	// 种子数据：专家、学生、帖子（图片用同一张小图）
	private void loadSeed(JSONObject seed) {
		for (Object o : seed.getJSONArray("experts")) {
			JSONObject e = (JSONObject) o;
			JSONObject u = st.addUser(e.getString("userName"), e.getString("password"), "EXPERT", e.getJSONObject("baseUser"));
			u.put("isSigned", e.getIntValue("isSigned"));
			u.put("expertPrice", e.getIntValue("expertPrice"));
		}
		for (Object o : seed.getJSONArray("students")) {
			JSONObject e = (JSONObject) o;
			st.addUser(e.getString("userName"), e.getString("password"), "STUDENT", e.getJSONObject("baseUser"));
		}
		for (Object o : seed.getJSONArray("topics")) {
			JSONObject in = copy((JSONObject) o);
			in.put("userId", st.userByName(in.getString("user")).getIntValue("id"));
			JSONArray pictures = new JSONArray();
			for (int i = 0; i < in.getIntValue("pictures"); i++)
				pictures.add(seed.getString("picture"));
			in.put("imageData", pictures);
			JSONObject t = newTopic(in);
			t.put("submitTime", System.currentTimeMillis() - in.getLongValue("hoursAgo") * 3600000L);
			if (in.containsKey("expert"))
				t.put("expertId", st.userByName(in.getString("expert")).getIntValue("id"));
			for (String k : new String[] { "user", "hoursAgo", "pictures", "expert" })
				t.remove(k);
			if (t.getIntValue("sectionId") == 3)
				forSale(t);
			JSONArray replys = in.getJSONArray("replys");
			for (int i = 0; replys != null && i < replys.size(); i++) {
				JSONObject rep = copy(replys.getJSONObject(i));
				addReply(t, st.userByName(rep.getString("user")), rep).remove("user");
			}
		}
	}

	private static JSONObject copy(JSONObject o) {
		JSONObject c = new JSONObject();
		c.putAll(o);
		return c;
	}

	public JSONObject topic(int id) {
		for (JSONObject t : topics)
			if (t.getIntValue("id") == id)
				return t;
		return null;
	}

	static boolean paid(JSONObject t) {
		String tradeNo = t.getString("tradeNo");
		return tradeNo != null && !tradeNo.isEmpty();
	}

	static boolean scored(JSONObject t) {
		JSONArray replys = t.getJSONArray("replys");
		return replys.size() > 0 && replys.getJSONObject(0).getString("score") != null;
	}

	/** The expert holding the topic: one whose lock hasn't lapsed, else the chosen expert, else 0 */
	static int holder(JSONObject t) {
		int lock = t.getIntValue("lockUserId");
		if (lock != 0 && System.currentTimeMillis() - t.getLongValue("lockTime") < LOCK_TIME)
			return lock;
		return t.getIntValue("expertId");
	}

	/** For an expert: 2 held by him (to score), 3 open to all experts, 4 held by another, 5 scored.
	 * Viewer 0 (unknown): 2 for any held topic. */
	static int type(JSONObject t, int viewer) {
		if (scored(t))
			return 5;
		int holder = holder(t);
		return holder == 0 ? 3 : viewer == 0 || holder == viewer ? 2 : 4;
	}

	/** The topic as the given user sees it in a list (without replys) */
	public JSONObject view(JSONObject t, int viewer) {
		JSONObject v = copy(t);
		v.remove("replys");
		Set<Integer> f = follows.get(viewer);
		v.put("followed", f != null && f.contains(t.getIntValue("userId")));
		v.put("type", type(t, viewer));
		return v;
	}

	private List<JSONObject> list(Predicate<JSONObject> p, int viewer) {
		return topics.stream().filter(p).sorted(Comparator.comparingLong((JSONObject t) -> -t.getLongValue("submitTime")))
				.map(t -> view(t, viewer)).collect(Collectors.toList());
	}

	/** topicSearch {name, sectionId}: name in the contents or the author's nick name */
	private static boolean matches(JSONObject t, JSONObject search) {
		String name = search.getString("name");
		String section = search.getString("sectionId");
		String nick = t.getJSONObject("baseUser").getString("nickName");
		return (section == null || section.isEmpty() || section.equals(t.getString("sectionId")))
				&& (name == null || t.getString("contents").contains(name) || nick != null && nick.contains(name));
	}

	/** Paid topics; an expert sees first those he holds, then the open ones, by type */
	private JSONObject payingTopics(Req r) {
		List<JSONObject> list = list(t -> paid(t) && matches(t, r.json("topicSearch")), r.num("userId"));
		JSONObject u = st.user(r.num("userId"));
		if (u != null && "EXPERT".equals(u.getString("type")))
			list.sort(Comparator.comparingInt(t -> t.getIntValue("type")));
		return ok(page(list, r));
	}

	/** A new topic from the submitted fields; the pictures (imageData, base64) become files */
	private JSONObject newTopic(JSONObject in) {
		JSONObject t = copy(in);
		int id = st.nextId();
		t.remove("imageData");
		t.put("id", id);
		t.put("baseUser", st.user(in.getIntValue("userId")).getJSONObject("baseUser"));
		JSONArray paths = new JSONArray();
		JSONArray images = in.getJSONArray("imageData");
		for (int i = 0; i < images.size(); i++)
			paths.add(saveFile("upload/topic/" + id + "_" + i + ".jpg", images.getString(i)));
		t.put("imagePath", paths);
		t.put("submitTime", System.currentTimeMillis());
		t.put("clickCount", 0);
		t.put("replyCount", 0);
		t.put("praiseCount", 0);
		t.put("praiseUserIdList", new JSONArray());
		t.put("praiseUserPhotoList", new JSONArray());
		t.put("expertId", 0);
		t.put("replys", new JSONArray());
		topics.add(t);
		return t;
	}

	private String saveFile(String path, String base64) {
		st.files.put(path, Base64.getMimeDecoder().decode(base64));
		return path;
	}

	/** A topic needs its author, contents and at least one picture */
	private JSONObject submitTopic(Req r) {
		JSONObject in = r.json("topicStr");
		if (st.user(in.getIntValue("userId")) == null)
			return fail("error_code_user_not_exist");
		JSONArray images = in.getJSONArray("imageData");
		if (in.getString("contents") == null || in.getString("contents").trim().isEmpty() || images == null || images.isEmpty())
			return fail("error_code_required");
		return ok(view(newTopic(in), 0));
	}

	/** ids (or topicIds): "[id,...]" */
	private JSONObject removeTopic(Req r) {
		JSONArray ids = JSON.parseArray(r.str("ids").isEmpty() ? r.str("topicIds") : r.str("ids"));
		if (ids == null)
			return fail("error_code_required");
		topics.removeIf(t -> ids.contains(t.getIntValue("id")));
		return ok(true);
	}

	/** The topic with its replys, as the user of the login token (if any) sees it; getForumContent
	 * counts a view */
	private JSONObject content(Req r, boolean view) {
		JSONObject t = topic(r.num("topicId"));
		if (t == null)
			return fail("error_code_data_null");
		if (view)
			t.put("clickCount", t.getIntValue("clickCount") + 1);
		JSONObject v = view(t, st.tokens.getOrDefault(r.str("token"), 0));
		v.put("replys", t.getJSONArray("replys"));
		return ok(v);
	}

	/** Adds a reply by the user; one with a score goes first */
	private JSONObject addReply(JSONObject t, JSONObject u, JSONObject in) {
		JSONObject rep = copy(in);
		rep.put("id", st.nextId());
		rep.put("topicId", t.getIntValue("id"));
		rep.put("userId", u.getIntValue("id"));
		rep.put("baseUser", u.getJSONObject("baseUser"));
		rep.put("submitTime", System.currentTimeMillis());
		JSONArray replys = t.getJSONArray("replys");
		replys.add(rep.containsKey("score") ? 0 : replys.size(), rep);
		t.put("replyCount", replys.size());
		return rep;
	}

	/** replyStr {userId, topicId, contents, voiceData: [base64]}: text or voice */
	private JSONObject submitReply(Req r) {
		JSONObject in = r.json("replyStr");
		JSONObject u = st.user(in.getIntValue("userId"));
		JSONObject t = topic(in.getIntValue("topicId"));
		if (u == null || t == null)
			return fail(u == null ? "error_code_user_not_exist" : "error_code_data_null");
		JSONArray voice = in.getJSONArray("voiceData");
		String contents = in.getString("contents");
		in.remove("voiceData");
		in.remove("score");
		if (voice != null && !voice.isEmpty())
			in.put("voicePath", saveFile("upload/voice/" + st.nextId() + ".amr", voice.getString(0)));
		else if (contents == null || contents.trim().isEmpty())
			return fail("error_code_required");
		return ok(addReply(t, u, in));
	}

	/** An expert's score (0-100) on a paid topic he holds, each advice as text or voice (base64 in
	 * its ...Voice field, kept as a file path) */
	private JSONObject submitScore(Req r) {
		JSONObject in = r.json("replyStr");
		JSONObject u = st.user(in.getIntValue("userId"));
		JSONObject t = topic(in.getIntValue("topicId"));
		if (u == null || t == null)
			return fail(u == null ? "error_code_user_not_exist" : "error_code_data_null");
		if (!"EXPERT".equals(u.getString("type")) || !paid(t) || scored(t) || holder(t) != u.getIntValue("id"))
			return fail("error_code_opration_faild");
		int score;
		try {
			score = Integer.parseInt(in.getString("score").trim());
		} catch (RuntimeException e) {
			return fail("error_code_required");
		}
		if (score < 0 || score > 100)
			return fail("error_code_valid");
		for (String k : ADVICE) {
			String voice = in.getString(k + "Voice");
			if (voice != null && !voice.isEmpty())
				in.put(k + "Voice", saveFile("upload/voice/" + st.nextId() + ".amr", voice));
			else if (in.getString(k) == null || in.getString(k).trim().isEmpty())
				return fail("error_code_required");
		}
		in.put("score", String.valueOf(score));
		t.put("lockUserId", 0);
		return ok(addReply(t, u, in));
	}

	/** praise true adds the user's praise (once), false takes it back */
	private JSONObject praise(Req r) {
		JSONObject u = st.user(r.num("userId"));
		JSONObject t = topic(r.num("topicId"));
		if (u == null || t == null)
			return fail(u == null ? "error_code_user_not_exist" : "error_code_data_null");
		JSONArray ids = t.getJSONArray("praiseUserIdList");
		JSONArray photos = t.getJSONArray("praiseUserPhotoList");
		int i = ids.indexOf(u.getIntValue("id"));
		if (r.bool("praise")) {
			if (i >= 0)
				return fail("error_praise_exist");
			ids.add(0, u.getIntValue("id"));
			String photo = u.getJSONObject("baseUser").getString("photo");
			photos.add(0, photo == null ? "" : photo);
		} else if (i >= 0) {
			ids.remove(i);
			photos.remove(i);
		}
		t.put("praiseCount", ids.size());
		return ok(true);
	}

	/** An expert locks an open paid topic to score it, or gives back one he holds */
	private JSONObject lock(Req r) {
		JSONObject u = st.user(r.num("userId"));
		JSONObject t = topic(r.num("topicId"));
		if (u == null || t == null)
			return fail(u == null ? "error_code_user_not_exist" : "error_code_data_null");
		int id = u.getIntValue("id");
		if (!"EXPERT".equals(u.getString("type")) || !paid(t) || scored(t))
			return fail("error_code_opration_faild");
		if (r.bool("lock")) {
			if (holder(t) != 0)
				return fail("error_code_opration_faild");
			t.put("lockUserId", id);
			t.put("lockTime", System.currentTimeMillis());
		} else {
			if (holder(t) != id)
				return fail("error_code_opration_faild");
			t.put("lockUserId", 0);
			t.put("expertId", 0);
		}
		return ok(true);
	}

	private void forSale(JSONObject t) {
		t.put("contents", t.getString("workName"));
		t.put("imagePathField", String.join(",", t.getJSONArray("imagePath").toJavaList(String.class)));
	}

	private JSONObject sellWorkInfo(Req r) {
		JSONObject t = topic(r.num("id"));
		return t == null || t.getIntValue("sectionId") != 3 ? fail("error_code_data_null") : ok(view(t, 0));
	}

	/** topicStr: the work's name, price and details, and its pictures (the cover last) */
	private JSONObject submitSellWork(Req r) {
		JSONObject in = r.json("topicStr");
		if (st.user(in.getIntValue("userId")) == null)
			return fail("error_code_user_not_exist");
		JSONArray images = in.getJSONArray("imageData");
		for (String k : new String[] { "workName", "price", "workType", "material", "specifications", "author", "artistIntroduction" })
			if (in.getString(k) == null || in.getString(k).trim().isEmpty())
				return fail("error_code_required");
		if (images == null || images.isEmpty())
			return fail("error_code_required");
		in.put("sectionId", 3);
		JSONObject t = newTopic(in);
		forSale(t);
		return ok(view(t, 0));
	}

	/** from follows (or stops following) to */
	private JSONObject follow(Req r, boolean add) {
		int from = r.num("from");
		int to = r.num("to");
		if (st.user(from) == null || st.user(to) == null)
			return fail("error_code_user_not_exist");
		if (from == to)
			return fail("error_code_opration_faild");
		Set<Integer> f = follows.computeIfAbsent(from, k -> new HashSet<Integer>());
		if (add)
			f.add(to);
		else
			f.remove(to);
		return ok(true);
	}

	/** Experts' base users, by expertUserSearch {isSigned, expertPrice} and expertBaseUserSearch
	 * {realName (part), collegeID} */
	private JSONObject experts(Req r) {
		JSONObject us = r.json("expertUserSearch");
		JSONObject bs = r.json("expertBaseUserSearch");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : st.users.values()) {
			JSONObject b = u.getJSONObject("baseUser");
			String realName = b.getString("realName") == null ? "" : b.getString("realName");
			if ("EXPERT".equals(u.getString("type"))
					&& (us.get("isSigned") == null || us.getIntValue("isSigned") == u.getIntValue("isSigned"))
					&& (us.get("expertPrice") == null || us.getIntValue("expertPrice") == u.getIntValue("expertPrice"))
					&& (bs.get("realName") == null || realName.contains(bs.getString("realName")))
					&& (bs.get("collegeID") == null || bs.getIntValue("collegeID") == b.getIntValue("collegeID")))
				list.add(b);
		}
		return ok(page(list, r));
	}

	/** collegeSearch {name (part), pageNumber, pageSize}: one page as an array */
	private JSONObject colleges(Req r) {
		JSONObject s = r.json("collegeSearch");
		String name = s.getString("name") == null ? "" : s.getString("name");
		List<Object> list = colleges.stream().filter(c -> ((JSONObject) c).getString("name").contains(name)).collect(Collectors.toList());
		return ok(slice(list, s.getIntValue("pageNumber"), s.getIntValue("pageSize")));
	}
}
