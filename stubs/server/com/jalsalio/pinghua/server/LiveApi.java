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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Server stand-in, live and recorded video (neteaseVCloudServices/..., the anchor's card, nick
 * names): rooms (channels) on air or off air with their fee, who is in each room, rooms paid for,
 * and the anchors' recorded videos. Seed data in live.json. Follows are ForumApi's.
 */
public class LiveApi {

	/** The one picture served for covers and anchors' heads */
	static final String PICTURE = "upload/live/cover.png";

	/**
	 * The rooms, newest first: cid, crid (the room's id in calls), roomid (its chat room), name,
	 * creator (the anchor's user id), status ("1" on air, "0" off air), fee (yuan, "0" free),
	 * http_pull_url, pushUrl, cover. Lists add the anchor's photo and names and the userCount.
	 */
	public final List<JSONObject> rooms = new ArrayList<JSONObject>();
	/** crid -> the ids of the users in the room now */
	public final Map<String, Set<Integer>> audience = new HashMap<String, Set<Integer>>();
	/** Recorded videos: videoName, shortVideoName, userId (the anchor), fee, needCharge ("1" paid), origUrl */
	public final List<JSONObject> videos = new ArrayList<JSONObject>();
	/** user id -> the crids of the rooms and the videoNames of the videos the user has paid for */
	public final Map<Integer, Set<String>> paid = new HashMap<Integer, Set<String>>();
	private final PinghuaServer s;
	private final Store st;

	LiveApi(PinghuaServer s) {
		this.s = s;
		st = s.store;
		JSONObject seed;
		try (InputStream in = LiveApi.class.getResourceAsStream("live.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		loadSeed(seed);

		s.on("neteaseVCloudServices/getLiveRooms", r -> ok(slice(liveRooms(room -> true), r)));
		s.on("neteaseVCloudServices/getMyLiveRooms", r -> ok(slice(liveRooms(room -> followed(r.num("userId"), room.getIntValue("creator"))), r)));
		s.on("neteaseVCloudServices/getVodRooms", r -> ok(slice(vodAnchors(""), r)));
		s.on("neteaseVCloudServices/queryPage", this::queryPage);
		s.on("neteaseVCloudServices/queryGroupedChannelRecordPage", r -> ok(slice(vodAnchors(r.json("neteaseChannelRecordSearch").getString("name")), r)));
		s.on("neteaseVCloudServices/createChannel", this::createChannel);
		s.on("neteaseVCloudServices/enterChannel", this::enterChannel);
		s.on("neteaseVCloudServices/channelWithdraw", this::channelWithdraw);
		s.on("neteaseVCloudServices/getChannelUserPage", this::getChannelUserPage);
		s.on("neteaseVCloudServices/getChannelVideoList", this::getChannelVideoList);
		s.on("neteaseVCloudServices/enterVodChannel", this::enterVodChannel);
		s.on("followServices/checkIsFollowed", r -> ok(followed(r.num("from"), r.num("to"))));
		s.on("userService/getNeteaseVCloudUserInfo", this::userInfo);
		s.on("userService/getNickName", this::getNickName);
	}

	// 种子数据：主播、直播间、录播视频（封面和头像用同一张小图）
	private void loadSeed(JSONObject seed) {
		st.files.put(PICTURE, Base64.getDecoder().decode(seed.getString("picture")));
		for (Object o : seed.getJSONArray("anchors")) {
			JSONObject a = (JSONObject) o;
			st.addUser(a.getString("userName"), a.getString("password"), "STUDENT", a.getJSONObject("baseUser"))
					.getJSONObject("baseUser").put("photo", PICTURE);
		}
		for (Object o : seed.getJSONArray("rooms")) {
			JSONObject in = (JSONObject) o;
			JSONObject room = newRoom(st.userByName(in.getString("anchor")).getIntValue("id"), in.getString("name"));
			room.put("status", in.getString("status"));
			room.put("fee", in.getString("fee"));
			rooms.add(room);
		}
		for (Object o : seed.getJSONArray("videos")) {
			JSONObject in = (JSONObject) o;
			JSONObject v = new JSONObject();
			v.put("videoName", "rec" + st.nextId() + ".mp4");
			v.put("shortVideoName", in.getString("shortVideoName"));
			v.put("userId", st.userByName(in.getString("anchor")).getIntValue("id"));
			v.put("fee", in.getString("fee"));
			v.put("needCharge", charged(in.getString("fee")) ? "1" : "0");
			v.put("origUrl", "http://vod.pinghua.example/" + v.getString("videoName"));
			videos.add(v);
		}
	}

	/** A new room of the user's, off air and free */
	private JSONObject newRoom(int creator, String name) {
		String crid = String.valueOf(st.nextId());
		JSONObject room = new JSONObject();
		room.put("cid", "ch" + crid);
		room.put("crid", crid);
		room.put("roomid", String.valueOf(100000 + Integer.parseInt(crid)));
		room.put("name", name);
		room.put("creator", creator);
		room.put("status", "0");
		room.put("fee", "0");
		room.put("http_pull_url", "http://live.pinghua.example/live/ch" + crid + ".flv");
		room.put("pushUrl", "rtmp://live.pinghua.example/live/ch" + crid);
		room.put("cover", PICTURE);
		return room;
	}

	public JSONObject room(String crid) {
		for (JSONObject room : rooms)
			if (room.getString("crid").equals(crid))
				return room;
		return null;
	}

	private Set<Integer> audience(JSONObject room) {
		return audience.computeIfAbsent(room.getString("crid"), k -> new LinkedHashSet<Integer>());
	}

	private Set<String> paid(int userId) {
		return paid.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
	}

	static boolean charged(String fee) {
		try {
			return Double.parseDouble(fee) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private boolean followed(int from, int to) {
		Set<Integer> f = s.forum.follows.get(from);
		return f != null && f.contains(to);
	}

	/** The room as the lists show it: with its anchor's photo and names and the number inside */
	public JSONObject view(JSONObject room) {
		JSONObject v = room.clone();
		JSONObject b = st.user(room.getIntValue("creator")).getJSONObject("baseUser");
		v.remove("pushUrl");
		v.put("photo", b.getString("photo"));
		v.put("creatorNickName", b.getString("nickName"));
		v.put("creatorRealName", b.getString("realName"));
		v.put("userCount", audience(room).size());
		return v;
	}

	/** The rooms as the lists show them, those matching, on air first */
	private List<JSONObject> liveRooms(Predicate<JSONObject> p) {
		return rooms.stream().map(this::view).filter(p).sorted(Comparator.comparing((JSONObject v) -> !"1".equals(v.getString("status"))))
				.collect(Collectors.toList());
	}

	/** neteaseChannelSearch {name (part of the room's or the anchor's name), cid, crid} */
	private JSONObject queryPage(Req r) {
		JSONObject q = r.json("neteaseChannelSearch");
		String name = q.getString("name") == null ? "" : q.getString("name");
		return ok(slice(liveRooms(v -> (q.getString("cid") == null || q.getString("cid").equals(v.getString("cid")))
				&& (q.getString("crid") == null || q.getString("crid").equals(v.getString("crid")))
				&& (has(v.getString("name"), name) || has(v.getString("creatorNickName"), name) || has(v.getString("creatorRealName"), name))), r));
	}

	private static boolean has(String text, String part) {
		return text != null && text.contains(part);
	}

	/** The anchors with recorded videos {user_id, nick_name, count, cover, photo}, those whose
	 * names or videos' names hold the given text */
	private List<JSONObject> vodAnchors(String name) {
		String part = name == null ? "" : name;
		Map<Integer, JSONObject> anchors = new LinkedHashMap<Integer, JSONObject>();
		Set<Integer> found = new HashSet<Integer>();
		for (JSONObject v : videos) {
			int id = v.getIntValue("userId");
			JSONObject b = st.user(id).getJSONObject("baseUser");
			JSONObject a = anchors.get(id);
			if (a == null) {
				a = new JSONObject();
				a.put("user_id", id);
				a.put("nick_name", b.getString("nickName"));
				a.put("photo", b.getString("photo"));
				a.put("cover", PICTURE);
				anchors.put(id, a);
			}
			a.put("count", a.getIntValue("count") + 1);
			if (has(b.getString("nickName"), part) || has(b.getString("realName"), part) || has(v.getString("shortVideoName"), part))
				found.add(id);
		}
		anchors.keySet().retainAll(found);
		return new ArrayList<JSONObject>(anchors.values());
	}

	/** 我要直播: a new room of the user's named name; the answer has its push address */
	private JSONObject createChannel(Req r) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		if (r.str("name").trim().isEmpty())
			return fail("error_code_required");
		JSONObject room = newRoom(u.getIntValue("id"), r.str("name").trim());
		rooms.add(0, room);
		JSONObject v = view(room);
		v.put("pushUrl", room.getString("pushUrl"));
		return ok(v);
	}

	/**
	 * A user enters a room. A room with a fee that the user (not its anchor) hasn't paid for answers
	 * the code error_live_channel_not_charged and lets nobody in; a paid order of type 3 (tradeNo)
	 * for the fee pays for it.
	 */
	private JSONObject enterChannel(Req r) {
		JSONObject room = room(r.str("crid"));
		JSONObject u = st.user(r.num("userId"));
		if (room == null || u == null)
			return fail(room == null ? "error_code_data_null" : "error_code_user_not_exist");
		int id = u.getIntValue("id");
		String crid = room.getString("crid");
		if (paidOrder(r.str("tradeNo"), id, 3, room.getString("fee"), crid))
			paid(id).add(crid);
		if (charged(room.getString("fee")) && id != room.getIntValue("creator") && !paid(id).contains(crid))
			return fail("error_live_channel_not_charged");
		audience(room).add(id);
		return ok(view(room));
	}

	private JSONObject channelWithdraw(Req r) {
		JSONObject room = room(r.str("crid"));
		if (room == null)
			return fail("error_code_data_null");
		audience(room).remove(r.num("userId"));
		return ok(true);
	}

	/** The users in the room {userId, nickName, headImagePath} */
	private JSONObject getChannelUserPage(Req r) {
		JSONObject room = room(r.str("crid"));
		if (room == null)
			return fail("error_code_data_null");
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (int id : audience(room)) {
			JSONObject b = st.user(id).getJSONObject("baseUser");
			JSONObject m = new JSONObject();
			m.put("userId", id);
			m.put("nickName", b.getString("nickName"));
			m.put("headImagePath", b.getString("photo"));
			users.add(m);
		}
		return ok(page(users, r));
	}

	/** An anchor's recorded videos */
	private JSONObject getChannelVideoList(Req r) {
		if (st.user(r.num("userId")) == null)
			return fail("error_code_user_not_exist");
		return ok(page(videos.stream().filter(v -> v.getIntValue("userId") == r.num("userId")).collect(Collectors.toList()), r));
	}

	/** As enterChannel, for a recorded video by its videoName: error_vod_not_charged, order type 4 */
	private JSONObject enterVodChannel(Req r) {
		JSONObject video = null;
		for (JSONObject v : videos)
			if (v.getString("videoName").equals(r.str("videoName")))
				video = v;
		JSONObject u = st.user(r.num("userId"));
		if (video == null || u == null)
			return fail(video == null ? "error_code_data_null" : "error_code_user_not_exist");
		int id = u.getIntValue("id");
		String name = video.getString("videoName");
		if (paidOrder(r.str("tradeNo"), id, 4, video.getString("fee"), name))
			paid(id).add(name);
		if (charged(video.getString("fee")) && id != video.getIntValue("userId") && !paid(id).contains(name))
			return fail("error_vod_not_charged");
		return ok(video);
	}

	/** Whether tradeNo is the user's paid order (OrderApi's) of the type for at least the fee, for
	 * this room or video (what) and no other */
	private boolean paidOrder(String tradeNo, int userId, int orderType, String fee, String what) {
		JSONObject o = tradeNo.isEmpty() ? null : s.orders.paidOrder(tradeNo);
		if (o == null || o.getIntValue("userId") != userId || o.getIntValue("orderType") != orderType
				|| o.getBigDecimal("realMoney").compareTo(new BigDecimal(fee)) < 0 || !what.equals(o.getOrDefault("paidFor", what)))
			return false;
		o.put("paidFor", what);
		return true;
	}

	/** The anchor's card: whether the viewer follows him, whom he follows, his fans and topics */
	private JSONObject userInfo(Req r) {
		int anchor = r.num("userId");
		if (st.user(anchor) == null)
			return fail("error_code_user_not_exist");
		Set<Integer> friends = s.forum.follows.get(anchor);
		JSONObject o = new JSONObject();
		o.put("followed", followed(r.num("curUserId"), anchor));
		o.put("friendCount", friends == null ? 0 : friends.size());
		o.put("fansCount", s.forum.follows.values().stream().filter(f -> f.contains(anchor)).count());
		o.put("topicCount", s.forum.topics.stream().filter(t -> t.getIntValue("userId") == anchor).count());
		return ok(o);
	}

	/** The nick name (else the user name) of a chat member, whose chat account is the user id */
	private JSONObject getNickName(Req r) {
		JSONObject u = st.user(r.num("userId"));
		if (u == null)
			return fail("error_code_user_not_exist");
		String nick = u.getJSONObject("baseUser").getString("nickName");
		JSONObject o = new JSONObject();
		o.put("nickName", nick == null || nick.isEmpty() ? u.getString("userName") : nick);
		return ok(o);
	}
}
