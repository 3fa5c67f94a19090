package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Sina Weibo SDK (not served here): a Weibo user as the users API answers it.
 */
public class User {
	public String idstr;
	public String screen_name;
	public String avatar_large;

	/**
	 * Reads only these three of the SDK User's many fields.
	 */
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User user = new User();
			user.idstr = o.optString("idstr");
			user.screen_name = o.optString("screen_name");
			user.avatar_large = o.optString("avatar_large");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
