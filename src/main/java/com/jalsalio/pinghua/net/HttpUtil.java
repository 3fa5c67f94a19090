/*
 * Gives one shared object that turns each server call into a form POST and returns the response
 * body text that HttpCallable.getRemoteInfo gives back. Each public call names a service path and
 * its fields. post and page turn name/value pairs into a map through fields and send it through
 * getData, with page adding paging fields. The base URL is read from the system property on every
 * call, so changing the property redirects later calls without rebuilding the singleton. token is
 * the only per-instance state, and getForumContent is the one call here that sends it.
 */
package com.jalsalio.pinghua.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

/**
 * @功能描述 服务器接口的封装：每个方法把参数作为表单字段（JSON 对象以 JSON 文本）POST 到服务器的一个路径，
 * 返回服务器的 JSON 文本 {success, code, message, result}。同步调用，须在后台线程中使用。
 * 服务器地址只取自系统属性 pinghua.server（默认 http://127.0.0.1:8080/）。
 */
public class HttpUtil {

	/** 本机地址，由 getInstance() 填入 */
	public static String IP = "127.0.0.1";
	/** 每页条数 */
	public static int PAGESIZE = 10;

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static HttpUtil instance;
	/** 登录令牌，登录时设置，退出时置为 "" */
	private String token = "";

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
			IP = localAddress();
		}
		return instance;
	}

	/**
	 * Returns the first non-loopback IPv4 address (4-byte address) in interface enumeration order;
	 * if none is found, or listing the interfaces throws, it falls back to 127.0.0.1.
	 */
	private static String localAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
					if (!a.isLoopbackAddress() && a.getAddress().length == 4)
						return a.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	private String base() {
		// The property must end with a slash, since paths are appended directly.
		return System.getProperty("pinghua.server", "http://127.0.0.1:8080/");
	}

	public String getServiceFullUrl(String path) {
		return base() + "pinghua-server/cxf/pinghua/" + path;
	}

	/** 上传的图片、语音等文件的地址 */
	public String getImageUrl(String relPath) {
		return base() + "pinghua-server/" + relPath;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isLogin() {
		// A null or empty token counts as logged out; any other string counts as logged in, and
		// nothing here checks it against the server.
		return token != null && token.length() > 0;
	}

	/**
	 * method is passed unchanged to HttpCallable; every call in this class passes METHOD_POST.
	 */
	public String getData(String url, HashMap<String, String> parameter, int method) {
		return new HttpCallable(method, url, parameter).getRemoteInfo();
	}

	/** 以表单 POST 到 service/method，参数为 名,值,名,值... */
	private String post(String path, Object... namesAndValues) {
		// Example: post("userService/getNickName", "userId", "7") posts one field, userId=7, to
		// the getNickName service URL.
		return getData(getServiceFullUrl(path), fields(namesAndValues), HttpCallable.METHOD_POST);
	}

	/** 分页查询：另加 pageNumber 和 pageSize */
	private String page(String path, int pageNumber, Object... namesAndValues) {
		// Caller fields go in first and the paging fields are put after them, so a caller field
		// named pageNumber or pageSize is overwritten. Example: page 2 with the default PAGESIZE
		// sends pageNumber=2 and pageSize=10.
		HashMap<String, String> map = fields(namesAndValues);
		map.put("pageNumber", String.valueOf(pageNumber));
		map.put("pageSize", String.valueOf(PAGESIZE));
		return getData(getServiceFullUrl(path), map, HttpCallable.METHOD_POST);
	}

	private static HashMap<String, String> fields(Object... namesAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Pairs are read two at a time, and a trailing name with no value is dropped. A repeated
		// name keeps its last value, and a non-String name throws ClassCastException.
		// String.valueOf writes ints and booleans as text and null as "null".
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			map.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
		return map;
	}

	// ******************** 用户 ********************

	public String login(String userName, String password, String ip) {
		// Returns the raw response; nothing here reads it or calls setToken, so storing the token
		// is left to the caller.
		return post("userService/login", "userName", userName, "password", password, "ip", ip);
	}

	public String logout(String userName, String ip) {
		return post("userService/logout", "userName", userName, "ip", ip);
	}

	public String registerForPhone(String userStr, String baseUserStr, String captcha) {
		return post("userService/registerForPhone", "userStr", userStr, "baseUserStr", baseUserStr, "captcha", captcha);
	}

	public String getRegisterCode(String movetel) {
		return post("userService/getRegisterCode", "movetel", movetel);
	}

	public String getForgetCode(String movetel) {
		return post("userService/getForgetCode", "movetel", movetel);
	}

	public String getPaymentCode(String movetel, String userId) {
		return post("userService/getPaymentCode", "movetel", movetel, "userId", userId);
	}

	public String getBaseUserInfo(int userId) {
		return post("userService/getBaseUserInfo", "userId", userId);
	}

	public String modifyBaseUserInfo(String baseUserStr) {
		return post("userService/modifyBaseUserInfo", "baseUserStr", baseUserStr);
	}

	public String modifyUserHead(String userId, String photo) {
		return post("userService/modifyUserHead", "userId", userId, "photo", photo);
	}

	public String modifyUserInfo(String userStr) {
		return post("userService/modifyUserInfo", "userStr", userStr);
	}

	public String modifyUserPassword(String userName, String passwordOld, String passwordNew) {
		return post("userService/modifyUserPassword", "userName", userName, "passwordOld", passwordOld, "passwordNew", passwordNew);
	}

	public String modifyUserPasswordByMovetel(String movetel, String password) {
		return post("userService/modifyUserPasswordByMovetel", "movetel", movetel, "password", password);
	}

	public String modifyPaymentPassword(String movetel, String paymentPassword) {
		return post("userService/modifyPaymentPassword", "movetel", movetel, "paymentPassword", paymentPassword);
	}

	public String payment_exist(String userId) {
		return post("userService/payment_exist", "userId", userId);
	}

	public String pay_passward_check(String userName, String paymentPassword) {
		return post("userService/pay_passward_check", "userName", userName, "paymentPassword", paymentPassword);
	}

	public String getNickName(String userId) {
		return post("userService/getNickName", "userId", userId);
	}

	public String getVersion() {
		// With no pairs, fields returns an empty map and the POST carries no form fields.
		return post("userService/getVersion");
	}

	public String getSpreadList() {
		return post("userService/getSpreadList");
	}

	public String getSpread(String deviceRecordStr) {
		return post("userService/getSpread", "deviceRecordStr", deviceRecordStr);
	}

	public String setSpread(String deviceRecordStr) {
		return post("userService/setSpread", "deviceRecordStr", deviceRecordStr);
	}

	public String submitFeedback(String feedbackStr) {
		return post("userService/submitFeedback", "feedbackStr", feedbackStr);
	}

	/**
	 * Both search strings are sent as given, together with pageNumber and pageSize from page.
	 */
	public String getExpertList(String expertBaseUserSearch, String expertUserSearch, int pageNumber) {
		return page("userService/getExpertList", pageNumber, "expertBaseUserSearch", expertBaseUserSearch, "expertUserSearch", expertUserSearch);
	}

	// ******************** 好友、关注 ********************

	public String addFriend(int userId, Integer friendId) {
		// friendId is an Integer, so a null id is sent as the text "null".
		return post("followServices/addFriend", "userId", userId, "friendId", friendId);
	}

	public String deleteFriend(int userId, int friendId) {
		return post("followServices/deleteFriend", "userId", userId, "friendId", friendId);
	}

	public String findFriend(String query, int pageNumber) {
		return page("followServices/findFriend", pageNumber, "query", query);
	}

	public String getMyFriend(int userId, int pageNumber) {
		return page("followServices/getMyFriend", pageNumber, "userId", userId);
	}

	public String getMyFans(int userId, int pageNumber) {
		return page("followServices/getMyFans", pageNumber, "userId", userId);
	}

	public String getMyFollow(int userId, int pageNumber) {
		return page("followServices/getMyFollow", pageNumber, "userId", userId);
	}

	public String getMyFollowed(int userId, int pageNumber) {
		return page("followServices/getMyFollowed", pageNumber, "userId", userId);
	}

	// ******************** 资讯 ********************

	public String getHomeNews(int pageNumber) {
		// No extra fields: the request carries only pageNumber and pageSize.
		return page("newsinfoServices/getHomeNews", pageNumber);
	}

	public String getNews(int kindId, int pageNumber) {
		return page("newsinfoServices/getNews", pageNumber, "kindId", kindId);
	}

	public String getNewsBySearch(String newsSearch, int pageNumber) {
		return page("newsinfoServices/getNewsBySearch", pageNumber, "newsSearch", newsSearch);
	}

	public String getNewsContent(int id) {
		return post("newsinfoServices/getNewsContent", "id", id);
	}

	public String getNewsSpecial() {
		return post("newsinfoServices/getNewsSpecial");
	}

	public String getDiscoverList(int pageNumber) {
		return page("newsinfoServices/getDiscoverList", pageNumber);
	}

	public String getAreaList(int cityId) {
		return post("newsinfoServices/getAreaList", "cityId", cityId);
	}

	public String getCollegeList(String collegeSearch) {
		return post("newsinfoServices/getCollegeList", "collegeSearch", collegeSearch);
	}

	// ******************** 评画（主题） ********************

	public String getForumContent(int topicId) {
		// The token field goes out whatever isLogin() returns, holding the value setToken last
		// stored.
		return post("forumService/getForumContent", "topicId", topicId, "token", token);
	}

	public String submitTopic(String topicStr) {
		return post("forumService/submitTopic", "topicStr", topicStr);
	}

	public String submitReply(String replyStr) {
		return post("forumService/submitReply", "replyStr", replyStr);
	}

	public String removeTopic(String topicIds) {
		return post("forumService/removeTopic", "topicIds", topicIds);
	}

	public String submitComplain(String complainStr) {
		return post("forumService/submitComplain", "complainStr", complainStr);
	}

	public String modifyForumPraise(int userId, int topicId, boolean praise) {
		// The boolean is sent as the text "true" or "false".
		return post("forumService/modifyForumPraise", "userId", userId, "topicId", topicId, "praise", praise);
	}

	public String modifyForumLock(int userId, int topicId, boolean lock) {
		return post("forumService/modifyForumLock", "userId", userId, "topicId", topicId, "lock", lock);
	}

	public String getTopicType(int eventId) {
		return post("forumService/getTopicType", "eventId", eventId);
	}

	public String getEventForum(String topicSearch, int pageNumber) {
		return page("forumService/getEventForum", pageNumber, "topicSearch", topicSearch);
	}

	public String getAoyunForumConsume(int pageNumber) {
		return page("forumService/getAoyunForumConsume", pageNumber);
	}

	public String getAoyunForumPraise(int pageNumber) {
		return page("forumService/getAoyunForumPraise", pageNumber);
	}

	public String getMyForum(int userId, int pageNumber) {
		return page("forumService/getMyForum", pageNumber, "userId", userId);
	}

	public String getMyFreeForum(int userId, int pageNumber) {
		return page("forumService/getMyFreeForum", pageNumber, "userId", userId);
	}

	public String getMyPayForum(int userId, int pageNumber) {
		return page("forumService/getMyPayForum", pageNumber, "userId", userId);
	}

	public String getHerForum(int userId, int pageNumber) {
		return page("forumService/getHerForum", pageNumber, "userId", userId);
	}

	/**
	 * Takes pageNumber before userId, unlike the other per-user paging calls.
	 */
	public String getNoPayForum(int pageNumber, int userId) {
		return page("forumService/getNoPayForum", pageNumber, "userId", userId);
	}

	public String getExpertTopic(int userId, int type, int pageNumber) {
		return page("forumService/getExpertTopic", pageNumber, "userId", userId, "type", type);
	}

	public String getExpertUnreplayForum(int userId, int pageNumber) {
		return page("forumService/getExpertUnreplayForum", pageNumber, "userId", userId);
	}

	public String getExpertReplayedForum(int userId, int pageNumber) {
		return page("forumService/getExpertReplayedForum", pageNumber, "userId", userId);
	}

	public String queryAllKindOfPayingTopic(int userId, int pageNumber) {
		return page("forumService/queryAllKindOfPayingTopic", pageNumber, "userId", userId);
	}

	public String getOtherPersonalPraise(int userId, int pageNumber) {
		return page("forumService/getOtherPersonalPraise", pageNumber, "userId", userId);
	}

	public String sellWorkInfo(int id) {
		return post("forumService/sellWorkInfo", "id", id);
	}

	public String submitSellWork(String topicStr) {
		return post("forumService/submitSellWork", "topicStr", topicStr);
	}

	// ******************** 直播 ********************

	public String getLiveRooms(int pageNumber, int pageSize) {
		// Paging is sent here as plain fields with the caller's page size rather than through
		// page, so PAGESIZE does not apply.
		return post("neteaseVCloudServices/getLiveRooms", "pageNumber", pageNumber, "pageSize", pageSize);
	}

	public String getVodRooms(int pageNumber, int pageSize) {
		return post("neteaseVCloudServices/getVodRooms", "pageNumber", pageNumber, "pageSize", pageSize);
	}

	public String getMyLiveRooms(int pageNumber, int pageSize, String userId) {
		return post("neteaseVCloudServices/getMyLiveRooms", "pageNumber", pageNumber, "pageSize", pageSize, "userId", userId);
	}

	// ******************** 订单 ********************

	public String submitOrder(String orderStr, String productName, int expertId) {
		// The service path is orderService/add_order_info, not a name matching this method.
		return post("orderService/add_order_info", "orderStr", orderStr, "productName", productName, "expertId", expertId);
	}

	public String unifiedOrder(String tradeNo, String productName) {
		// tradeNo is sent under the field name phTradeNo.
		return post("wxpayService/unifiedOrder", "phTradeNo", tradeNo, "productName", productName);
	}

	public String queryOrder(int id) {
		return post("orderService/query_order_by_id", "id", id);
	}

	public String closeOrder(int id) {
		return post("orderService/closeOrder", "id", id);
	}
}
