/*
 * Keeps the signed-in user's profile in the app's default SharedPreferences file, with one key per
 * field. Each setter opens an editor, writes its keys and commits synchronously, and each getter
 * returns the stored value or a fallback: "" for strings, -1 for the id, 0.0f for the balance.
 * setLoginUserInfo first wipes the whole file through clearLoginData and then writes a full
 * record. setBaseUser and the single-field setters then overwrite only their own keys. Several
 * keys, such as "nickName", "photo" and "statement", are written by more than one method, so the
 * last commit wins.
 */
package com.jalsalio.pinghua.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

public class MyPreferences {
	/**
	 * "userinfo" lives in the same file that clearLoginData empties, so a value stored here is
	 * gone after the next setLoginUserInfo call, and getUserInfo then returns "".
	 */
	public static void setUserInfo(Context context,String phone){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("userinfo", phone);
		editor.commit();
	}
	public static String getUserInfo(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("userinfo", "");
	}
	
	/**
	 * Replaces everything stored with one account's record, so call it once per sign-in before any
	 * of the partial setters.
	 */
	public static void setLoginUserInfo(Context context,String name, String password, int id, String photo, String nickName, String statement, String professionTitle,
			String userType, float balance, String schoolName, String className, String instructors, String realName,
			String movetel, String wxOpenid, String alipayAccount, String passwordIM){
		// Clearing first drops keys this method does not write, such as "email", "sex" and
		// "birthday". Their getters then return "" until setBaseUser runs, rather than showing
		// another account's values.
		clearLoginData(context);
		Log.e("setLoginUserInfo", realName+":"+name+":"+id+":"+photo+":"+nickName+":"+userType);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		
		editor.putString("username", name);
		// getUserId falls back to -1 when this key is absent, so -1 is how readers can tell that
		// no record has been written since the last clear.
		editor.putInt("id", id);
		editor.putString("photo", photo);
		editor.putString("nickName", nickName);
		editor.putString("statement", statement);
		editor.putString("professionTitle", professionTitle);
		editor.putString("userType", userType);
		editor.putFloat("balance", balance);
		editor.putString("schoolName", schoolName);
		editor.putString("className", className);
		editor.putString("instructors", instructors);
		editor.putString("realName", realName);
		editor.putString("movetel", movetel);
		editor.putString("wxOpenid", wxOpenid);
		editor.putString("alipayAccount", alipayAccount);
		editor.putString("passwordIM", passwordIM);
		// commit writes to disk on the calling thread and returns false on failure. That result is
		// ignored here and in every other setter.
		editor.commit();
	}
	
	
	/**
	 * Overwrites only the listed profile keys without clearing. "username", "id", "userType",
	 * "balance" and the payment keys keep whatever setLoginUserInfo stored.
	 */
	public static void setBaseUser(Context context, Long birthday, 
			String className, String email, String instructors, String movetel, String nickName, String photo, String realName, 
			String schoolName, String sex, String statement, String professionTitle){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		// birthday is a boxed Long, so passing null throws NullPointerException when it is
		// unboxed, before any key is committed.
		editor.putLong("birthday", birthday);
		editor.putString("className", className);
		editor.putString("email", email);
		editor.putString("instructors", instructors);
		editor.putString("movetel", movetel);
		editor.putString("nickName", nickName);
		editor.putString("photo", photo);
		editor.putString("realName", realName);
		editor.putString("schoolName", schoolName);
		editor.putString("sex", sex);
		editor.putString("statement", statement);
		editor.putString("professionTitle", professionTitle);
		editor.commit();
	}
	
	public static void setUserPhoto(Context context,String photo){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("photo", photo);
		editor.commit();
	}
	public static void setNickName(Context context,String nickName){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("nickName", nickName);
		editor.commit();
	}
	/**
	 * Writes nothing new. It only removes the "password" key, so getPassWord returns ""
	 * afterwards.
	 */
	public static void setPassWord(Context context,String pass){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.remove("password"); // 密码不存本机，只清除旧版本存下的
		editor.commit();
	}
	public static void setWxOpenId(Context context,String wxOpenid){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("wxOpenid", wxOpenid);
		editor.commit();
	}
	
	public static void setAlipayAccount(Context context,String alipayAccount){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("alipayAccount", alipayAccount);
		editor.commit();
	}
	/**
	 * value is a boxed Float, so null throws NullPointerException on unboxing and the balance is
	 * left unchanged.
	 */
	public static void setUserBalance(Context context,Float value){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putFloat("balance", value);
		editor.commit();
	}
	
	public static String getUserName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("username", "");
	}
	
	public static String getUserType(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("userType", "");
	}
	
	public static String getNickName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("nickName", "");
	}
	
	/**
	 * Nothing in this class ever stores "password", so this returns "" unless the key already
	 * exists in the file.
	 */
	public static String getPassWord(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("password", "");
	}
	
	/**
	 * "passwordIM" is written only by setLoginUserInfo, so this returns "" before the first
	 * sign-in and after clearLoginData.
	 */
	public static String getPassWordIM(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("passwordIM", "");
	}
	
	public static int getUserId(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("id", -1);
	}
	/**
	 * Returns 0.0f both for a stored zero balance and when no balance has been stored, so callers
	 * cannot tell the two apart.
	 */
	public static float getUserBalance(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getFloat("balance", 0.0f);
	}
	
	/**
	 * Reads the same "photo" key that setUserPhoto, setBaseUser and setLoginUserInfo write.
	 */
	public static String getUserImage(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("photo", "");
	}
	
	/**
	 * "email" is written only by setBaseUser and wiped by every setLoginUserInfo, so this returns
	 * "" right after sign-in.
	 */
	public static String getEmail(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("email", "");
	}
	
	
	
	public static String getStatement(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("statement", "");
	}
	
	
	
	public static String getProfessionTitle(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("professionTitle", "");
	}
	public static void setProfessionTitle(Context context,String professionTitle){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("professionTitle", professionTitle);
		editor.commit();
	}
	public static void setStatement(Context context,String statement){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString("statement", statement);
		editor.commit();
	}
	
	
	
	public static String getRealName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("realName", "");
	}
	
	public static String getSchoolName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("schoolName", "");
	}
	
	public static String getClassName(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("className", "");
	}
	
	public static String getInstructors(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("instructors", "");
	}
	
	public static String getMovetel(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("movetel", "");
	}
	
	/**
	 * No method in this class writes "IP", and clearLoginData removes it along with every other
	 * key.
	 */
	public static String getIP(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("IP", "");
	}
	
	public static String getWxOpenid(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("wxOpenid", "");
	}
	
	public static String getAlipayAccount(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("alipayAccount", "");
	}
	
	
	
	//清除所有保存的数据
	public static void clearLoginData(Context context){
		// clear() removes every key in the default preferences file, including "userinfo", "IP"
		// and any keys that other code keeps there. It does not remove only the login fields.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
