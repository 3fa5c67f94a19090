/*
 * Shows the user's promotion card and lets them share or edit it. On creation, init posts the
 * stored user id to the promotion lookup service. A reply whose success flag is true fills the
 * name, description, head image and QR code, and stores id, name, detail and url in fields. The
 * head image is kept twice for the share button: as the downloaded bitmap and as a scaled copy
 * saved to a file. The share button passes those bitmaps, the file name, name, detail and url to
 * ShareUtil. The edit button opens Personal_Share_Edit with the current name and detail, and
 * returning from it runs init again.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.util.ShareUtil;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class Personal_Share extends Activity implements View.OnClickListener {
	
	private static final String TAG = Personal_Share.class.getSimpleName();
	/**
	 * Request code for the edit screen; onActivityResult compares the incoming int against it by
	 * unboxing.
	 */
	private static final Integer SAVE_PROMOTION_INFO_RESULT = 1;
	
	private ImageDownLoader mImageDownLoader;
	
	private TextView tvTitle;
	
	private CircleImageView civ_headImg;
	private TextView tv_myname;
	private TextView tv_desc;
	private ImageView iv_qrcode;
	private ViewPager pager;
	
	// 数据：推广ID、姓名、简介、二维码图片、推广的URl地址
	private Integer id;
	private String name;
	private String detail;
	private String qrcodeImagePath;
	private String url;
	
	/**
	 * These three are set only inside init's success callback, so a share tapped before the reply
	 * arrives passes null images and a null file name.
	 */
	private Bitmap originalHeadImage = null;
	private Bitmap compressHeadImage = null;
	private String saveFileName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_share);
		
		mImageDownLoader = new ImageDownLoader(this);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("我的推广");
		
		civ_headImg = (CircleImageView) findViewById(R.id.civ_head_img);
		tv_myname = (TextView) findViewById(R.id.tv_myname);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		
		ImageButton ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_share.setVisibility(View.VISIBLE);
		ib_share.setOnClickListener(this);
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		
		Button btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		
		// Runs last because the asynchronous reply writes into the views looked up above.
		init();
	}
	
	/**
	 * 初始化页面
	 */
	private void init() {
		// Only the user id from preferences is sent; the service answers with this user's single
		// promotion record.
		RequestParams params = new RequestParams();
		// 传递参数userId，至后台
		params.addBodyParameter("userId", "" + MyPreferences.getUserId(this));
		
		// 访问后台接口，获取推广内容数据
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("promotionServices/findOne"), params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The message shown is the failure text handed over by the library; the
						// page keeps whatever it showed before.
						Toast.makeText(Personal_Share.this, arg1, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// An empty body or a reply without a true success flag is silently
						// ignored, leaving the page and fields unchanged.
						if (!TextUtils.isEmpty(info.result)) {
							JSONObject data = JSON.parseObject(info.result);
							if (data.getBoolean("success")) {
								JSONObject result = data.getJSONObject("result");
								
								id = result.getInteger("id");
								name = result.getString("name");
								detail = result.getString("detail");
								qrcodeImagePath = result.getString("imagePath");
								url = result.getString("url");
								
								// 填充数据至页面
								// 1、第一步，头像图片
								String headImg = MyPreferences.getUserImage(Personal_Share.this);
								
								// The head image path comes from local preferences, not from the
								// promotion reply.
								if (!TextUtils.isEmpty(headImg)) {
									try {
										// 获取图片的url路径
										String headFullUrl = HttpUtil.getInstance().getImageUrl(headImg);
										
										// MD5获取key
										String key = mImageDownLoader.MD5(headFullUrl);
										// 设置key
										civ_headImg.setTag(key);
										
										// 先填充默认值
										civ_headImg.setImageResource(R.drawable.listitem_load_default);
										
										// 再使用网络值
										Bitmap headImage = mImageDownLoader.setImage(headFullUrl, civ_headImg, key);
										// A non-null bitmap is one the loader could return at
										// once; without it, the images used for sharing fall back
										// to the bundled pinghua drawable.
										if (headImage != null) {
											civ_headImg.setImageBitmap(headImage);
											
											// 网上下载的图像位于路径headPath处
											String headPath = ImageDownLoader.DownLoadImage(headFullUrl);
											Log.e(TAG, "head path save path: " + headPath);
											
											originalHeadImage = headImage;
											// If scaling the saved file yields nothing, the
											// bundled drawable is shared as the small image
											// instead.
											compressHeadImage = ImageUtils.getScareImage(headPath);
											if (compressHeadImage == null) {
												compressHeadImage = BitmapFactory.decodeResource(getResources(), R.drawable.pinghua);
											}
											
											// 保存压缩后的头像，分享时使用
											saveFileName = headFullUrl.substring(headFullUrl.lastIndexOf("/"), headFullUrl.length());
											saveFileName = ImageUtils.savaBitmap(saveFileName, compressHeadImage);
										}
										else {// 图片没有下载到，使用默认图片填充
											originalHeadImage = BitmapFactory.decodeResource(getResources(), R.drawable.pinghua);
											compressHeadImage = originalHeadImage;
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
								else {// 没有头像，使用默认图片填充
									civ_headImg.setImageResource(R.drawable.listitem_load_default);
									originalHeadImage = BitmapFactory.decodeResource(getResources(), R.drawable.pinghua);
									compressHeadImage = originalHeadImage;
								}
								
								// 2、文字部分
								// 我的名字
								tv_myname.setText("我是:" + Personal_Share.this.name);
								// 名片简介
								tv_desc.setText(Personal_Share.this.detail);
								
								// 3、二维码
								if (!TextUtils.isEmpty(qrcodeImagePath)) {
									// Same load pattern as the head image: MD5 of the full URL as
									// key and view tag, placeholder first, then the loader's
									// result.
									String fullQrcodeImagePath = HttpUtil.getInstance().getImageUrl(qrcodeImagePath);
									String key = mImageDownLoader.MD5(fullQrcodeImagePath);
									
									iv_qrcode.setTag(key);
									iv_qrcode.setImageResource(R.drawable.listitem_load_default);
									
									Bitmap bitmap = mImageDownLoader.setImage(fullQrcodeImagePath, iv_qrcode, key);
									// No fallback when the bitmap is null; the placeholder set
									// just above stays.
									if (bitmap != null) {
										iv_qrcode.setImageBitmap(bitmap);
									}
								}
								else {
									iv_qrcode.setImageResource(R.drawable.listitem_load_default);
								}
							}
							
						}
					}
				});
	}
	
	/**
	 * 点击事件监听方法，处理各种监听事件：
	 * 返回按钮
	 * 分享按钮
	 * 编辑按钮，编辑推广的相关属性值，主要包括姓名和详情
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_share:
				// Uses whatever the last successful load stored; nothing here triggers a reload.
				ShareUtil shareUtil = new ShareUtil(this, name, detail, url, originalHeadImage, compressHeadImage, saveFileName);
				shareUtil.ShareWindow(getWindow().getDecorView());
				break;
			case R.id.btn_edit:// 进入到编辑页面
				Intent editIntent = new Intent(this, Personal_Share_Edit.class);
				Bundle bundle = new Bundle();
				// The user id is read from preferences again rather than from the loaded promotion
				// id.
				bundle.putInt("userId", MyPreferences.getUserId(this));
				bundle.putString("name", name);
				bundle.putString("detail", detail);
				editIntent.putExtras(bundle);

				// No result data is read back; the edit screen saves to the service itself.
				startActivityForResult(editIntent, SAVE_PROMOTION_INFO_RESULT);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so leaving the edit screen with the back button also
		// reloads the page.
		if(requestCode == SAVE_PROMOTION_INFO_RESULT){//编辑个人推广信息，修改后的返回。
			init();// 重新读取数据，进行页面初始化设置
		}
	}
	
}
