/*
 * Builds a single Weibo share request from intent extras in onCreate, hands it to the Weibo
 * client, then waits for the client's answer. The answer arrives as a new intent to this same
 * activity, which the SDK decodes and passes to onResponse. onResponse shows a toast and closes
 * the activity. Each early exit in onCreate also finishes, so the activity lives for one share
 * only.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalsalio.pinghua.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * 分享到新浪微博（ShareUtil 打开）：extras "shorttitle"、"fulltitle"、"targeurl"、"defaultText"、
 * "imagefilename"（本地缩略图，可为空）。交给微博客户端发出，微博的结果从 onNewIntent 回来，提示后关闭；
 * 没有安装微博客户端时提示后关闭。
 */
public class SinaWeiBoShare extends Activity implements IWeiboHandler.Response {
	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(this, "未安装微博客户端", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Registration comes before sendRequest, and only after the installed-client check.
		mWeiboShareAPI.registerApp();

		Intent intent = getIntent();
		WeiboMultiMessage message = new WeiboMultiMessage();
		TextObject text = new TextObject();
		// defaultText is joined to shorttitle with no separator, and the other parts with single
		// spaces; any missing extra appears as "null".
		text.text = intent.getStringExtra("defaultText") + intent.getStringExtra("shorttitle") + " "
				+ intent.getStringExtra("fulltitle") + " " + intent.getStringExtra("targeurl");
		message.textObject = text;
		String imagefilename = intent.getStringExtra("imagefilename");
		// The image is attached only for a non-empty path; otherwise the message is text only.
		if (!TextUtils.isEmpty(imagefilename)) {
			ImageObject image = new ImageObject();
			image.imagePath = imagefilename;
			message.imageObject = image;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction tag.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		// On a false return the activity toasts and finishes; on true it stays open, waiting for
		// the client's reply through onNewIntent.
		if (!mWeiboShareAPI.sendRequest(this, request)) {
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 微博客户端返回分享结果
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The SDK reads the reply from the intent and calls onResponse on this activity.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes other than these three show no toast, but the activity still finishes.
		switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
						Toast.LENGTH_LONG).show();
				break;
		}
		finish();
	}
}
