/*
 * Shows a bottom popup grid of share targets and sends the shared title, link and image to the
 * chosen one. The choices are WeChat chat or Moments through the WeChat SDK, Sina Weibo through
 * the SinaWeiBoShare activity, QQ or Qzone through the Tencent SDK, or the system chooser. The
 * constructor fixes the content once, and every handler reads those same fields. For WeChat, the
 * thumbnail is encoded as PNG bytes from compressimage, or from a bundled drawable when that is
 * null. After any grid item is tapped, the popup is dismissed.
 */
package com.jalsalio.pinghua.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.news.BaseAdapter_ShareItem;
import com.jalsalio.pinghua.news.SinaWeiBoShare;
import com.jalsalio.pinghua.widget.MyGridView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

public class ShareUtil {
	Context context;// 上下文
	Bitmap originalimage;
	/**
	 * WeChat thumbnail source; null makes wechatShare fall back to R.drawable.pinghua.
	 */
	Bitmap compressimage;
	/**
	 * Sent as an extra to the Weibo activity and as the QQ "imageUrl" parameter.
	 */
	String imagefilename;
	String shorttitle;
	String fulltitle;
	String targeurl;// 链接
	/**
	 * Recreated by every ShareWindow call; the button and item listeners close over whichever
	 * window was assigned last.
	 */
	private PopupWindow popupWindow;

	public ShareUtil(Context context, String shorttitle, String fulltitle,
			String targeurl, Bitmap originalimage, Bitmap compressimage,
			String imagefilename) {
		super();
		this.context = context;
		this.shorttitle = shorttitle;
		this.fulltitle = fulltitle;
		this.targeurl = targeurl;
		this.imagefilename = imagefilename;
		this.originalimage = originalimage;
		this.compressimage = compressimage;
	}

	/**
	 * 创建popupWindow
	 */
	@SuppressWarnings("deprecation")
	public void ShareWindow(View parent) {

		
		// 加載popuwindow佈局
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.list_share, null);

		MyGridView gv = (MyGridView) contentView.findViewById(R.id.gv);
		Button bt = (Button) contentView.findViewById(R.id.bt);

		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button closes the popup only if it exists and is still showing.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		BaseAdapter_ShareItem ba = new BaseAdapter_ShareItem(context);
		gv.setAdapter(ba);

		// Positions 0 to 5 map to the adapter's items in order; any other position runs no share
		// branch but still dismisses the popup.
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("position", position + "");
				if (position == 0) {
					// 分享到微信好友
					wechatShare(shorttitle, fulltitle, targeurl, 0,
							compressimage);
				} else if (position == 1) {
					// 分享到微信朋友圈
					wechatShare(shorttitle, fulltitle, targeurl, 1,
							compressimage);
				} else if (position == 2) {
					// 分享到新浪微博
					Intent intent = new Intent();
					intent.setClass(context, SinaWeiBoShare.class);
					intent.putExtra("shorttitle", shorttitle);
					intent.putExtra("fulltitle", fulltitle);
					intent.putExtra("targeurl", targeurl);
					intent.putExtra("defaultText", "");
					intent.putExtra("imagefilename", imagefilename);
					context.startActivity(intent);
				} else if (position == 3) {
					// 分享到QQ
					ShareQQ(shorttitle, fulltitle, targeurl, imagefilename, 2);
				} else if (position == 4) {
					// 分享到QQ空间
					ShareQQ(shorttitle, fulltitle, targeurl, imagefilename, 1);
				} else if (position == 5) {
					// 分享到系统
					sysShare(shorttitle +targeurl+ " (分享自评画APP)", "评画");
				}

				// Runs after every branch, so the popup closes even when a share fails or opens
				// another activity.
				popupWindow.dismiss();

			}
		});
		// Created with full width and content height, focusable through the fourth argument, then
		// also made touchable outside its bounds.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// Anchored to the bottom centre of the parent's window with no offset.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 采用系统自带的分享功能
	 * 
	 * @param text
	 * @param title
	 */
	public void sysShare(String text, String title) {
		// 构造分享der intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// 指定分享的MIME类型
		shareIntent.setType("text/plain");
		// 把分享的内容添加到Intent中
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		// 在选择分享方式的Dialog中显示的标题
		context.startActivity(Intent.createChooser(shareIntent, title));
	}

	/**
	 * 分享到微信
	 */
	public void wechatShare(String shorttitle, String fulltitle,
			String targeturl, int flag, Bitmap compressimage) {

		// A new API instance is created and registered with the app id on every call.
		try {
			IWXAPI api = WXAPIFactory.createWXAPI(context,
					"YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = targeturl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shorttitle;
			msg.description = fulltitle;
			if (compressimage == null) {
				msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.pinghua), false);
			} else {
				msg.thumbData = bmpToByteArray(compressimage, false);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// flag 0 selects a chat session and any other value selects Moments; ShareWindow
			// passes 0 for position 0 and 1 for position 1.
			req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline);
			// The send result is only printed, not returned.
			boolean fla = api.sendReq(req);
			System.out.println("fla=" + fla);

		} catch (Exception e) {
			// Any exception during building or sending is shown to the user as a long toast with
			// the exception text.
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Compresses to lossless PNG, for which the quality value 100 has no effect; the bitmap is
	 * recycled only when needRecycle is true, and both callers pass false.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		// The bytes are copied out before closing; closing a ByteArrayOutputStream has no effect.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 分享到QQ或QQ空间
	 * @param title 标题
	 * @param summary 简介
	 * @param url 链接
	 * @param imageurl 图片URL
	 * @param type cflag 参数
	 */
	public void ShareQQ(String title, String summary, String url, String imageurl, int type) {
		// ShareWindow passes type 2 for its QQ item and 1 for its Qzone item as "cflag".
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imageurl);
		params.putString("appName", context.getString(R.string.app_name));
		params.putInt("cflag", type);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		// context must be an Activity here, or the cast throws ClassCastException.
		mTencent.shareToQQ((Activity)context, params, new BaseUiListener());   
	}
	
	/**
	 * Inner class so its toasts can use the outer context.
	 */
	public class BaseUiListener implements IUiListener {

	    @Override
	    public void onComplete(Object arg0) {
	    	// Shows a short confirmation toast once the Tencent SDK reports completion.
	    	Toast.makeText(context, "分享成功", 2*1000).show();
	    }

	    @Override
	    public void onCancel() {
	    	Toast.makeText(context, "分享取消", 2*1000).show();
	    	Log.e("onCancel", "");
	    }

	    @Override
	    public void onError(UiError e) {
	    	
	    }
	    
	}
}
