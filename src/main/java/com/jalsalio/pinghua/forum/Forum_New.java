/*
 * Composes a new forum post from text, a category, up to nine picked or photographed images and an
 * optional paid review by a chosen teacher. onCreate wires the views, and the grid's backing list
 * keeps the add-picture tile at index 0 with image paths after it. Submitting validates the form,
 * then the upLoad task sends the text and Base64 images as JSON and stores the returned topicId.
 * Paying posts then go to Pay_New, and its result either closes the screen or locks the form.
 * Request codes 1 to 5 tie each started activity to its branch in onActivityResult, and onDestroy
 * asks the server to delete a paid topic whose order was never created.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowLocalImage;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.Pay_New;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Fileutil;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.util.StringUtils;
import com.jalsalio.pinghua.widget.BaseAdapter_Gv_New;
import com.jalsalio.pinghua.widget.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Forum_New extends Activity {
	private static final String TAG = "Forum_New";
	private MyGridView gv;
	private EditText et_content;
	private ImageButton ib_submit;
	private BaseAdapter_Gv_New ba;
	private TextView tv_type, tv_teacher;
	private LinearLayout ll_type, ll_teacher, ll_more;
	/**
	 * Index 0 always holds the add-picture drawable id (an Integer), since long-clicks on position
	 * 0 are ignored; later entries are image file paths. Code that counts or encodes images
	 * therefore uses size() - 1 and starts at index 1.
	 */
	private List<Object> list;
	private String TypeName;
	/**
	 * Sent as topicTypeId; replaced by the "TypeID" extra returned from Select_Forum_Type.
	 */
	private String TypeID = "1";
	/**
	 * Set by MyTakePhoto before the camera starts and read back when request code 1 returns.
	 */
	private File saveFile;
	/**
	 * 0 means no teacher selected; it is sent to Pay_New as expertId.
	 */
	private int teacherId = 0;
	private RadioGroup rg;
	private RadioButton rb0, rb1;
	private String teacherName;
	private Boolean pay = true; // 是否要付款
	private String theLarge;
	private Boolean isPaySuccess = false; // 是否支付成功
	/**
	 * Stays null until upLoad gets an id from the server; once set, upLoad skips resubmitting and
	 * onDestroy may use it for cleanup.
	 */
	private Integer topicId = null; // 该作品所属的主题帖子的ID
	/**
	 * One client shared by the asynchronous cleanup requests.
	 */
	private HttpUtils httpUtils = new HttpUtils();
	private String tradeNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_new);
		gv = (MyGridView) findViewById(R.id.gv);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		ib_submit = (ImageButton) findViewById(R.id.ib_submit);
		et_content = (EditText) findViewById(R.id.newThreadMessage);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		rb0 = (RadioButton) findViewById(R.id.radio0);
		rb1 = (RadioButton) findViewById(R.id.radio1);
		rg = (RadioGroup) findViewById(R.id.rg);

		// getBoolean returns false for a missing "isPay" key, so any extras without it preselect
		// the no-pay radio at child index 1.
		if (getIntent().getExtras() != null) {
			Boolean isPay = getIntent().getExtras().getBoolean("isPay");
			int selectIndex = isPay ? 0 : 1;
			((RadioButton) rg.getChildAt(selectIndex)).setChecked(true);
			ll_more.setVisibility(isPay ? View.VISIBLE : View.GONE);
			pay = isPay ? true : false; // 是否要付款
		}

		/* 设置是否要付款的单选监听 -- 付款: 可以选择老师; 不付款: 老师默认为 0 */
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The pay choice only toggles the teacher row; it is read later by upLoad and
				// onActivityResult.
				switch (checkedId) {
				case R.id.radio0: // 付款
					pay = true;
					ll_more.setVisibility(View.VISIBLE);
					break;

				case R.id.radio1: // 不付款
					pay = false;
					ll_more.setVisibility(View.GONE);
					break;
				}
			}
		});

		/* 更多: 用于跳转到选择评议老师 */
		ll_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Forum_New.this, Teacher_Main.class);
				intent.putExtra("teacherName", teacherName);
				startActivityForResult(intent, 5);
			}
		});

		/* 选择类别的 LinearLayout --> 用于跳转到选择帖子的类别 */
		ll_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Forum_New.this, Select_Forum_Type.class);
				intent.putExtra("TypeName", TypeName);
				startActivityForResult(intent, 3);
			}
		});

		/* 设置加载帖子类别的初始值 */
		String[] topicTypes = getResources().getStringArray(R.array.topic_list);
		TypeName = topicTypes[0];
		tv_type.setText(TypeName);
		// Seed the list with the add tile so the grid always shows it first.
		list = new ArrayList<Object>();
		list.add(R.drawable.addpicture);
		ba = new BaseAdapter_Gv_New(Forum_New.this, list);
		gv.setAdapter(ba);

		/* 添加评画图片的按钮 */
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size limit counts the tile: with 8 images the size is 9 and adding is still
                // allowed, giving 9; with 9 images the size is 10 and the toast is shown.
                if (position == 0) {
                    if (list.size() <= 9) {
                        addpictureClick(view);
                    } else {
                        Toast.makeText(Forum_New.this, R.string.new_post_fail__enough_photo, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Forum_New.this, ShowLocalImage.class);
                    intent.putExtra("path", ba.getItem(position).toString());
                    startActivity(intent);
                }
            }
        });

		/* 删除评画图片的按钮 */
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Consuming the long-click on the tile keeps it from being deleted, preserving the
                // index-0 layout.
                if (position == 0) {
                    return true;
                }
                CreateDialog.WarningDialogWithCancel(
                        Forum_New.this,
                        "警告",
                        "是否删除此图片？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal happens only after the user confirms, using the position
                                // captured when the long-click occurred.
                                list.remove(position); // 删除 GridView 中对应的图片
                                ba.notifyDataSetChanged();
                            }
                        }
                ).show();
                return true;
            }
        });

		ib_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the UI thread before the background task starts.
				if (checksubmit()) {
					upLoad task = new upLoad();
					task.execute();
				}
			}
		});
	}

	/**
	 * 提交前作品内容和图片的验证
	 */
	public Boolean checksubmit() {
		// Rejects empty text, text shorter than 6 characters and a list holding only the add tile.
		String msgText = et_content.getText().toString();

		/* 非空验证和长度验证 */
		if (TextUtils.isEmpty(msgText)) {
			Toast.makeText(Forum_New.this, R.string.contentempty, Toast.LENGTH_SHORT).show();
			et_content.requestFocus();
			return false;
		} else if (msgText.length() < 6) {
			String msg = getString(R.string.replyless) + "6" + getString(R.string.character);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			return false;
		} 

		/* 未添加任何评画图片 */
		if (list.size() < 2) {
			Toast.makeText(this, "请选择评画图片！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 点击添加评画图片按钮, 调用相册或拍照上传图片
	 */
	public void addpictureClick(View v) {
		String[] items = new String[] { getString(R.string.take_photo), getString(R.string.pick_photo) };
		CreateDialog.ItemsDialog(Forum_New.this, "", items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:	// 拍照
					// The camera is offered only with mounted external storage, because the photo
					// is written to a file there; otherwise the choice does nothing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						MyTakePhoto();
					}
					break;
				case 1:	// 选择照片
					SelectPhoto();
					break;
				}
			}
		}).show();
	}

	/**
	 * 从相册中选择图片
	 */
	protected void SelectPhoto() {
		try {
			// Request code 2 routes the picked URI to the gallery branch of onActivityResult; a
			// missing picker shows a toast instead.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 拍照
	 */
	protected void MyTakePhoto() {
		// An empty savePath after this block signals that storage was not mounted.
		String savePath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pinghua/";
			File savedir = new File(savePath);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		}
		if (StringUtils.isEmpty(savePath)) {
			Toast.makeText(Forum_New.this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
		} else {
			// The name is the current time down to seconds plus ".jpg", so two photos taken within
			// the same second get the same file name.
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = timeStampFormat.format(new Date());
			String fileName = filename + ".jpg";
			// Kept in a field because the camera writes to EXTRA_OUTPUT and the result handler
			// reads this field rather than the returned Intent.
			saveFile = new File(savePath, fileName);
			Uri imageUri = Uri.fromFile(saveFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes: 1 camera, 2 gallery or crop, 3 category, 4 payment, 5 teacher.
		switch (requestCode) {
		case 1:
			Log.d("tag", "resultCode:" + resultCode);
			if (resultCode == RESULT_OK) {
				try {
					Log.d("tag", "saveFile2:" + saveFile);
					// Any exception here, such as saveFile being null, is caught and reported with
					// a toast.
					list.add(saveFile.getPath());
					ba.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Forum_New.this, "图片获取失败！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				try {
					// The content URI is turned into a file path, and the path is added only if
					// that file exists; failures are only logged.
					Uri originalUri = data.getData();
					String path = Fileutil.getPath(Forum_New.this, originalUri);
					File file = new File(path);
					if (file.exists()) {
						list.add(path);
						ba.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				TypeName = data.getStringExtra("TypeName"); 
				TypeID = data.getStringExtra("TypeID");
				tv_type.setText(TypeName);
			}
			break;
		case 4: // ---> 调用 Pay_New 上传完老师信息和上传完作品信息跳转过来
			// Read even when the result is not OK, because onDestroy uses it to decide whether to
			// delete the topic.
			if (data != null) {
				isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
			}
			// 提交评稿
			if (resultCode == RESULT_OK) {
				Toast.makeText(Forum_New.this, R.string.new_post_success, Toast.LENGTH_SHORT).show();
				// pay 为 true 时, 不在 (未付款的) 帖子列表中刷新
				if (pay) {
					sendBroadcast(new Intent("com.jalsalio.pinghua.paytopiclist.refresh"));
				} else {
					sendBroadcast(new Intent("com.jalsalio.pinghua.topiclist.refresh"));
					sendBroadcast(new Intent("com.jalsalio.pinghua.unpaytopiclist.refresh"));
				}
				finish();
			} else { // 未完成支付: 作品内容不可再修改
				// The topic already exists on the server, so every editing entry point is
				// disabled; a later submit reuses topicId instead of uploading again.
				gv.setOnItemClickListener(null);
				gv.setOnItemLongClickListener(null);
				ll_type.setOnClickListener(null);
				ll_more.setOnClickListener(null);
				rb0.setEnabled(false);
				rb1.setEnabled(false);

				et_content.setFocusable(false);
				et_content.setFocusableInTouchMode(false);
			}
			break;
		case 5: // 选择带评老师后
			if (resultCode == RESULT_OK) {
				// A missing or empty name becomes ""; a cancelled selection also clears teacherId
				// back to 0.
				teacherName = data.getStringExtra("teacherName");
				teacherId = data.getIntExtra("teacherId", 0);
				if (TextUtils.isEmpty(teacherName)) {
					teacherName = "";
				}
			} else {
				teacherName = "";
				teacherId = 0;
			}
			tv_teacher.setText(teacherName);
			break;
		}
	}

	/**
	 * 裁剪图片
	 * 
	 * @param f 要裁剪的图片文件
	 */
	protected void doCropPhoto(File f) {
		// Requests a 1:1 crop scaled to 150x150; it reuses request code 2, so the result goes
		// through the gallery branch and its data.getData() path.
		try {
			String dir = ImageUtils.mSdRootPath + "/pinghua";
			File save_file = new File(dir, System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(save_file));
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
		}
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	/**
	 * upLoad 中调用, 将图片转换成 String 字符串
	 * 
	 * @return 每张图片的 Base64 字符串 (不含添加按钮)
	 */
	public String[] Bitmap2StrByBase64() {
		// One string per image: for a list of [tile, a, b] the array has 2 entries, filled from
		// list indices 1 and 2.
		String[] imageBaseString = new String[list.size() - 1];
		for (int i = 0; i < list.size() - 1; i++) {
			byte[] b = ImageUtils.getimage(list.get(i + 1).toString());
			imageBaseString[i] = Base64.encodeToString(b, Base64.DEFAULT);
		}
		return imageBaseString;
	}

	/**
	 * Reads the whole file in 1024-byte chunks into memory; returns null if opening or reading
	 * throws.
	 */
	public byte[] getContent(String filePath) {
		try {
			// 得到文件大小
			FileInputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			System.out.println("bytes available:" + in.available());

			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			System.out.println("bytes size got is:" + bytes.length);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 转换EditText文本框中的表情图片，得到对应的Unicode表情字符
	 * 
	 * @param cs
	 *            edittext文本框中显示的字符格式
	 * @return 转换后的字符格式
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {
		// Each image span whose source text contains "[" has its covered characters replaced by
		// the Unicode text from convertUnicode; span positions are read fresh per span, so earlier
		// replacements that change lengths do not misplace later ones.
		SpannableStringBuilder ss = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ss.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan s = spans[i];
			String emojiText = s.getSource();// 表情对应的文本
			int start = ss.getSpanStart(s);
			int end = ss.getSpanEnd(s);
			if (emojiText.contains("[")) {
				ss.replace(start, end, convertUnicode(emojiText));
			}
		}
		// Remaining spans are removed so only plain characters are returned.
		ss.clearSpans();
		return ss.toString();
	}

	private static String convertUnicode(String emojiText) {
		// Strips the first and last characters; 6 or more remaining characters are read as two hex
		// code points joined by "_", e.g. "[0023_20e3]" gives two chars, while "[1f600]" gives one
		// code point that becomes a two-char surrogate pair.
		String temp = emojiText.substring(1, emojiText.length() - 1);// 去掉 [] 后的十六进制码点
		if (temp.length() >= 6) {
			String[] s = temp.split("_");
			char[] chars0 = Character.toChars(Integer.parseInt(s[0], 16));
			char[] chars1 = Character.toChars(Integer.parseInt(s[1], 16));
			char[] chars = new char[chars0.length + chars1.length];
			int i;
			for (i = 0; i < chars0.length; i++)
				chars[i] = chars0[i];
			for (i = chars0.length; i < chars.length; i++)
				chars[i] = chars1[i - chars0.length];
			return new String(chars);
		} else {
			char[] chars = Character.toChars(Integer.parseInt(temp, 16));
			return new String(chars);
		}
	}

	/**
	 * 退出 Activity 的提示 Dialog
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation; confirming finishes with RESULT_CANCELED, and
		// returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CreateDialog.WarningDialogWithCancel(Forum_New.this, "警告", "是否放弃保存？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Forum_New.this.setResult(RESULT_CANCELED);
					finish();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 用于统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only when a topic was created in paying mode, payment was not reported
		// successful and no tradeNo is known locally.
		if (!isPaySuccess && topicId != null && pay && TextUtils.isEmpty(tradeNo)) { // 有付款帖子生成, 但是付款未成功
			checkPayTopic();
		}
	}

	/* 查询帖子是否已生成 tradeNo, 未生成则删除该帖子 */
	public void checkPayTopic() {
		// The server is asked for the topic's tradeNo; the topic is removed only when the query
		// succeeds and the tradeNo is null or empty, so a failed query leaves it in place.
		RequestParams params = new RequestParams();
		params.addBodyParameter("topicId", topicId + "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("forumService/query_topic_content"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "查询作品信息信息失败。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject result = JSON.parseObject(responseInfo.result);
							if (result.getBoolean("success")) {
								String tradeNoFromDB = result
										.getJSONObject("result").getString("tradeNo");
								if (tradeNoFromDB == null || TextUtils.isEmpty(tradeNoFromDB)) {
									removePayTopic(topicId);
								}
							}
						}
					}
		});
	}
	
	/**
	 * 根据帖子ID删除发帖信息
	 * @param topicId 付款未成功的帖子 ID
	 */
	public void removePayTopic(Integer topicId) {
		RequestParams params = new RequestParams();
		// The id is sent as a bracketed list string, e.g. 42 becomes "[42]".
		params.addBodyParameter("ids", "[" + topicId + "]");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("forumService/removeTopic"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d(TAG, "操作失败: 删除本来是付费发表的作品, 但没有付费成功的帖子。");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (TextUtils.isEmpty(responseInfo.result)) {
							return;
						}
						if (JSON.parseObject(responseInfo.result).getBoolean("success")) {
							Log.d(TAG, "操作成功: 删除本来是付费发表的作品, 但没有付费成功的帖子。");
						}
					}
		});
	}

	/**
	 * 上传评画信息，读取图片信息 1. 帖子未生成, 根据内容生成 TopicID 2. 帖子已生成, 不再进行任何上传任务
	 * 
	 */
	public class upLoad extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, covering the network call.
		 */
		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = CreateDialog.progressdialog(Forum_New.this, "正在提交数据，请稍后...");
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Returning true for an existing topic lets a repeated submit go straight to the
				// payment or finish step without creating a duplicate topic.
				if (topicId != null) { // 帖子生成
					return true;
				}

				/* 帖子未生成, 生成 topicId */
				String msgText = et_content.getText().toString();
				JSONObject obj_topic = new JSONObject();
				obj_topic.put("userId", MyPreferences.getUserId(Forum_New.this)); //用户ID
				// Section id is fixed at 1 for every post.
				obj_topic.put("sectionId", 1); //版块ID
				obj_topic.put("topicTypeId", TypeID); //帖子类别ID
				obj_topic.put("contents", msgText); //内容
				// Every selected image is encoded at once into the request body, so the JSON grows
				// with image count and size.
				obj_topic.put("imageData",Bitmap2StrByBase64()); //上传图片
				String topicStr = obj_topic.toJSONString(); // 转换成 JSON 字符串
				String res = HttpUtil.getInstance().submitTopic(topicStr);
				JSONObject jsonObj = JSONObject.parseObject(res);

				// topicId is taken from "result" whenever it is present, before the success flag
				// is checked.
				if (jsonObj != null && jsonObj.getJSONObject("result") != null) {
					topicId = jsonObj.getJSONObject("result").getInteger("id");
				}
				// If the response does not parse to an object, this line throws, the catch runs
				// and false is returned.
				return jsonObj.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result) {
				// pay 为 true 表示要付款, 跳转到支付页面
				if (pay && TextUtils.isEmpty(tradeNo)) { // 没有生成 tradeNo 信息时, 才发起提交
					CreateDialog.WarningDialogWithCancel(Forum_New.this, "生成订单", "是否确定发表作品并生成订单 (提示:提交后当前作品内容不可再进行修改) ?", 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Forum_New.this, Pay_New.class);
                                    // Quantity is the image count, leaving out the add tile.
                                    intent.putExtra("Quantity", list.size() - 1);
                                    intent.putExtra("From", 2);
                                    intent.putExtra("topicId", topicId);
                                    intent.putExtra("expertId", teacherId); //传入至服务器
                                    // The outcome returns through request code 4 in
                                    // onActivityResult.
                                    startActivityForResult(intent, 4);
                                }
                            }
					).show();
				} else { // 不付款, 或者已经有过付费信息生成时
					// Posts without payment, or ones that already have a tradeNo, finish at once
					// and refresh both topic lists.
					setResult(RESULT_OK);
					sendBroadcast(new Intent("com.jalsalio.pinghua.topiclist.refresh"));
					sendBroadcast(new Intent("com.jalsalio.pinghua.unpaytopiclist.refresh"));
					finish();
				}
			} else {
				// On failure the form stays editable, and any topicId already received is kept for
				// the next attempt.
				Toast.makeText(Forum_New.this, "保存失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
