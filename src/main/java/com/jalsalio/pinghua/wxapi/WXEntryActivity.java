/*
 * Receives callbacks from the WeChat SDK and turns them into app events. The SDK hands the
 * launching intent to onResp, which first saves a summary of the response in preferences. A
 * successful login passes the authorization code to a background task, which swaps it for an
 * access token and openid, then fetches the user profile. That profile text is broadcast locally
 * to both the login and bind listeners. Cancelled or denied logins are broadcast globally instead,
 * and share results only show a toast.
 */
package com.jalsalio.pinghua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.net.HttpCallable;
import com.jalsalio.pinghua.net.HttpUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK instance must exist before handleIntent runs, because handleIntent calls back
		// onReq or onResp synchronously with this activity as the handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		String msg ="errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction+",getType:"+resp.getType();
		Log.e("WXEntryActivity resp",msg);
		// Every response type is recorded under "resp" before branching, so the last raw result
		// can be read back even when the switch below matches no case.
		SharedPreferences sp = getSharedPreferences("WXEntryActivity", 0);
		SharedPreferences.Editor ed;
		ed=sp.edit();
		ed.putString("resp", msg);
        ed.commit();
        
		switch(resp.getType()) {
		
		case 1://登錄
            switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                String code = ((SendAuth.Resp) resp).code;
                
                ed=sp.edit();
        		ed.putString("code", code);
                ed.commit();
                
                // Only this branch starts network work. The task outlives the activity, because
                // the outer finish() below still runs right after execute.
                new getWeixinAccess().execute(code);
                break;
                
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            	// Cancellation uses the context-wide sendBroadcast, unlike the success path's
            	// LocalBroadcastManager, so a cancel receiver must be registered with the context.
            	Intent login=new Intent("com.jalsalio.pinghua.weixinLoginCancel");
                this.sendBroadcast(login);
				this.finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            	Intent login1=new Intent("com.jalsalio.pinghua.weixinLoginCancel");
                this.sendBroadcast(login1);
				this.finish();
                break;
            }
			break;
		case 2://分享
			switch(resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(getApplicationContext(), "分享拒绝", 2000).show();
				System.out.println("ERR_AUTH_DENIED");
				break;
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(getApplicationContext(), "分享成功", 2000).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(getApplicationContext(), "分享取消", 2000).show();
				break;
			}
			break;
		}
		// Reached for every response type, including unmatched ones, so this activity never stays
		// on screen after a callback.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are only logged; the switch has no cases, so nothing else happens.
		Log.e("WXEntryActivity","resp.errCode:");
        switch(req.getType()) {
        default:
              break;
		}
        
	}
	/**
	 * Being an inner class, the task reads preferences through the enclosing activity and uses
	 * that activity for the local broadcasts and the final finish.
	 */
	public class getWeixinAccess extends AsyncTask<String, Void, Boolean> {
		
		private String res="";
		
		SharedPreferences sp = getSharedPreferences("getWeixinAccess", 0);

		@Override
		protected Boolean doInBackground(String... params) {
			
			try {

				HashMap<String, String> parameter = new HashMap<String, String>();

				parameter.put("appid", "YOUR_WEIXIN_APP_ID");

				parameter.put("secret", "YOUR_WEIXIN_APP_SECRET");

				parameter.put("code", params[0]);

				parameter.put("grant_type", "authorization_code");
				
				// The first call trades the one-time code for a JSON body, whose access_token and
				// openid fields feed the profile request.
				res = HttpUtil.getInstance().getData(
						"https://api.weixin.qq.com/sns/oauth2/access_token", parameter, HttpCallable.METHOD_GET);
                
				JSONObject access_token=JSONObject.parseObject(res);
				
				// res is cleared between the two requests. If the second call or any step after
				// parsing throws, onPostExecute broadcasts either an empty string or the token
				// response text.
				res="";

                
                HashMap<String, String> userinfo=new  HashMap<String, String>();
                
                userinfo.put("access_token", access_token.getString("access_token"));
                
                userinfo.put("openid", access_token.getString("openid"));
                
                res=HttpUtil.getInstance().getData("https://api.weixin.qq.com/sns/userinfo", userinfo, HttpCallable.METHOD_GET);
                
                // The profile is stored only when both requests finish without an exception.
                SharedPreferences.Editor ed=sp.edit();
        		ed.putString("weixin", res);
                ed.commit();
                
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				
				// The exception text is kept under "Exception" in the same preferences file.
				SharedPreferences.Editor ed=sp.edit();
        		ed.putString("Exception", e.toString());
                ed.commit();
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			
			try {
	                // The Boolean result is not checked, so both intents carry res on success and
	                // failure alike.
	                Intent weixinLogin=new Intent("com.jalsalio.pinghua.weixinLogin");
	                weixinLogin.putExtra("result", res);
	                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(weixinLogin);
	                
	                Intent weixinBind=new Intent("com.jalsalio.pinghua.weixinbind");
	                weixinBind.putExtra("result", res);
	                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(weixinBind);
	               

				// Finishing again is harmless, since onResp has usually finished the activity
				// already.
				WXEntryActivity.this.finish();
			} catch (Exception e) {			
				SharedPreferences sp_error = getSharedPreferences("WEIXIN_ERROR", 0);
				SharedPreferences.Editor ed=sp_error.edit();
				ed.putString("Exception1", e.toString());
	            ed.commit();
			}
		}

	}


}
