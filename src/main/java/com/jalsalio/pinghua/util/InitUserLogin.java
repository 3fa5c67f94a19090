/*
 * Handles a successful login by reading the token, user id, account fields and the nested
 * "baseUser" profile from the server's JSON, then applying them across the app. setInfo sets the
 * HTTP token and stores everything in MyPreferences. It then registers the id with analytics and
 * as the push alias, and sends broadcasts so other screens refresh. setInfo reads the object
 * passed to the two-argument constructor, so it needs that constructor. setBaseUser persists a
 * separately supplied profile object, and getBaseUser returns whichever profile either method set
 * last.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.jpush.PushSet;
import com.jalsalio.pinghua.net.HttpUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登陆后的一些处理
 */
public class InitUserLogin {
	
	/**
	 * Used for preference storage, push registration and sending broadcasts.
	 */
	Context context;
	
	/**
	 * Filled from obj by setInfo or replaced by setBaseUser; stays null until one of them runs.
	 */
	JSONObject baseUser;
	/**
	 * Full login response; only the two-argument constructor sets it.
	 */
	JSONObject obj;
	
	public InitUserLogin(Context context, JSONObject userObj) {
		super();
		obj = userObj;
		this.context = context;
	}
	
	public InitUserLogin(Context context){
		this.context = context;
	}
	
	/**
	 * fastjson's getString yields null for an absent key, while getIntValue and getFloatValue
	 * yield 0; a missing "baseUser" makes the next line throw, and the exception propagates to the
	 * caller.
	 */
	public void setInfo(String username, String password) throws Exception{
		
			String loginToken = obj.getString("loginToken");
			int id = obj.getIntValue("id");
			baseUser = obj.getJSONObject("baseUser");
			String nickName = baseUser.getString("nickName");
			String realName = baseUser.getString("realName");
			String photo = baseUser.getString("photo");
			String statement = baseUser.getString("statement");
			String professionTitle = baseUser.getString("professionTitle");
			String schoolName = baseUser.getString("schoolName");
			String className = baseUser.getString("className");
			String movetel = baseUser.getString("movetel");
			String instructors = baseUser.getString("instructors");
			String userType = obj.getString("type");
			float balance = obj.getFloatValue("balance");
			String wxOpenid = obj.getString("wxOpenid");
			String alipayAccount = obj.getString("alipayAccount");
			String passwordIM = obj.getString("password");
			
			// The same numeric id, as a string, also becomes the push alias below.
			MobclickAgent.onProfileSignIn(String.valueOf(id));
			
			// The token is set and preferences are written before any broadcast goes out, so
			// receivers see the new login data already stored.
			HttpUtil.getInstance().setToken(loginToken);
			// Only photo is normalised from null to ""; the other fields are stored as read, nulls
			// included.
			MyPreferences.setLoginUserInfo(context, username, password, id,
					photo == null ? "" : photo, nickName, statement, professionTitle, userType, balance,
					schoolName, className, instructors, realName, movetel, wxOpenid, alipayAccount, passwordIM);
			
			//极光推送注册
			new PushSet(context).setAlias(String.valueOf(id));
			
			//登录状态发生改变
			context.sendBroadcast(new Intent("com.jalsalio.pinghua.logstatechange"));
			//个人信息刷新
			context.sendBroadcast(new Intent("com.jalsalio.pinghua.personalrefresh"));
			//未支付的订阅主题
			context.sendBroadcast(new Intent("com.jalsalio.pinghua.unpaytopiclist.refresh"));
			//已支付的订阅主题
			context.sendBroadcast(new Intent("com.jalsalio.pinghua.paytopiclist.refresh"));
			//我创建的主题
			context.sendBroadcast(new Intent("com.jalsalio.pinghua.mytopiclist.refresh"));
	}
	/**
	 * Birthday is read as a boxed Long, so an absent key passes null through to
	 * MyPreferences.setBaseUser.
	 */
	public void setBaseUser(JSONObject baseUser) throws Exception{
		this.baseUser = baseUser;
		String nickName = baseUser.getString("nickName");
		String realName = baseUser.getString("realName");
		String movetel = baseUser.getString("movetel");
		Long birthday = baseUser.getLong("birthday");
		String sex = baseUser.getString("sex");
		String photo = baseUser.getString("photo");
		String email = baseUser.getString("email");
		baseUser.getString("address");
		String statement = baseUser.getString("statement");
		String professionTitle = baseUser.getString("professionTitle");
		String schoolName = baseUser.getString("schoolName");
		String className = baseUser.getString("className");
		String instructors = baseUser.getString("instructors");
		obj.getString("type");
		MyPreferences.setBaseUser(context, birthday, className, email, instructors, movetel, nickName, photo, realName, schoolName, sex, statement, professionTitle);
	}
	
	/**
	 * Returns null if neither setInfo nor setBaseUser has run.
	 */
	public JSONObject getBaseUser(){
		return this.baseUser;
	}
}
