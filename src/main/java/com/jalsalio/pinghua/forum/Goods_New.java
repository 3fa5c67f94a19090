/*
 * Runs a form for putting an artwork up for sale, with text fields, a price entered on a custom
 * keyboard, an optional cover image and a grid of photos, and posts it all to the server as one
 * JSON object. Photos and the cover come back through onActivityResult: request codes 1 and 2 add
 * a file path to list, and codes 3 and 4 set path_cover. On submit, checksubmit must pass before
 * upLoad runs. The upload encodes the images with Bitmap2StrByBase64 on a background thread and
 * closes the screen on success. list, saveFile and path_cover are kept across recreation via
 * onSaveInstanceState and restored in onCreate.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowLocalImage;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CommonUtils;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.Fileutil;
import com.jalsalio.pinghua.util.ImageUtils;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.BaseAdapter_Gv_New;
import com.jalsalio.pinghua.widget.CustomGridView;
import com.jalsalio.pinghua.widget.keyboard.KeyboardUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Goods_New extends Activity {
	/**
	 * Text inputs that checksubmit checks in this order and upLoad sends under matching JSON keys.
	 */
	private EditText et_work_name, et_work_type,et_work_material,et_work_size,et_author,et_author_info;
	/**
	 * Filled only from et_keyboard, when the custom keyboard's ok or cancel is pressed or the
	 * shadow is tapped.
	 */
	private TextView tv_work_price;
	private BaseAdapter_Gv_New ba;
	private Button bt_submit;
	/**
	 * File path of the cover image; when null or empty, no cover is sent and the image array has
	 * one slot fewer.
	 */
	private String path_cover;
	/**
	 * Index 0 holds the add-picture drawable id as the "add" tile, and every later entry is an
	 * image file path string, so photo count is size minus one.
	 */
	private List<Object> list;
	private ImageView iv_cover;
	/**
	 * Price row; tapping it opens the custom keyboard over a shadow overlay.
	 */
	private LinearLayout ll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_new);

		final View shadow = findViewById(R.id.shadow);
		final LinearLayout hint = (LinearLayout) findViewById(R.id.hint);
		final EditText et_keyboard = (EditText) findViewById(R.id.et_keyboard);
		final KeyboardUtil keyboardUtil = new KeyboardUtil(this);

		// Copies the typed value into the price, then hides the keyboard, the shadow and the hint.
		keyboardUtil.setOnOkClick(new KeyboardUtil.OnOkClick() {
			public void onOkClick() {
				tv_work_price.setText(et_keyboard.getText().toString());
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});
		
		// Cancel keeps the typed value as well, exactly like ok.
		keyboardUtil.setOnCancelClick(new KeyboardUtil.onCancelClick() {
			public void onCancellClick() {
				tv_work_price.setText(et_keyboard.getText().toString());
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});

		// Tapping outside the keyboard also commits the typed value.
		shadow.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_work_price.setText(et_keyboard.getText().toString());
				keyboardUtil.hideKeyboard();
				shadow.setVisibility(View.GONE);
				hint.setVisibility(View.GONE);
			}
		});

		// Returning false lets the EditText still handle the touch normally after the keyboard is
		// attached.
		et_keyboard.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				keyboardUtil.attachTo(et_keyboard);
				return false;
			}
		});

		ll = (LinearLayout) findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				keyboardUtil.attachTo(et_keyboard);
				shadow.setVisibility(View.VISIBLE);
				hint.setVisibility(View.VISIBLE);
				
				// Focus is forced so the custom keyboard has an active target as soon as the
				// overlay shows.
				et_keyboard.setFocusable(true);
				et_keyboard.setFocusableInTouchMode(true);
				et_keyboard.requestFocus();
			}
		});

		final View mRoot = getWindow().getDecorView();
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					public void onGlobalLayout() {

						Rect rect = new Rect();
						mRoot.getWindowVisibleDisplayFrame(rect);
						// Screen height hidden below the visible frame, e.g. a 1920 px root with a
						// visible bottom at 1200 gives 720.
						int mainInvisibleHeight = mRoot.getRootView()
								.getHeight()
								- rect.bottom;
					}
				});
		
		et_work_name = (EditText) findViewById(R.id.et_work_name);
		tv_work_price = (TextView) findViewById(R.id.tv_work_price);
		et_work_type = (EditText) findViewById(R.id.et_work_type);
		et_work_material = (EditText) findViewById(R.id.et_work_material);
		et_work_size = (EditText) findViewById(R.id.et_work_size);
		et_author = (EditText) findViewById(R.id.et_author);
		et_author_info = (EditText) findViewById(R.id.et_author_info);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		// Cover is sized to full screen width at a 3:2 ratio, e.g. width 1080 gives height 720 in
		// integer math.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_cover.getLayoutParams();
		lp.width = CommonUtils.getScreenWidth(Goods_New.this);
		lp.height = CommonUtils.getScreenWidth(Goods_New.this) * 2 / 3;
		
		// After recreation, restores the photo list, the pending camera file and the cover,
		// reloading the cover bitmap from its path.
		if (savedInstanceState != null) {
			list = (List<Object>) savedInstanceState.getSerializable("list");
			saveFile = (File) savedInstanceState.getSerializable("saveFile");
			path_cover = savedInstanceState.getString("path_cover");
			Bitmap bitmap = BitmapFactory.decodeFile(path_cover);
			iv_cover.setImageBitmap(bitmap);
		} else {
			// On a fresh start the grid shows only the add tile.
			list = new ArrayList<Object>();
			list.add(R.drawable.addpicture);
		}

		CustomGridView gv = (CustomGridView) findViewById(R.id.gv_cust);
		
		ba = new BaseAdapter_Gv_New(Goods_New.this, list);
		gv.setAdapter(ba);
		gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps that come too quickly after the previous one.
				if (!ClickUtil.isFastClick()) {
					if (position == 0) {
						// Size counts the tile, so tile plus 8 photos (9) still allows one more,
						// while tile plus 9 photos (10) is refused, capping photos at 9.
						if (list.size() > 9) {
							Toast.makeText(Goods_New.this, R.string.new_post_fail__enough_photo, Toast.LENGTH_SHORT).show();
						} else {
							addPicture(view);
						}
					} else {
						// Any other tile opens a full view of that photo's path.
						Intent intent = new Intent(Goods_New.this, ShowLocalImage.class);
						intent.putExtra("path", ba.getItem(position).toString());
						startActivity(intent);
					}
				}
			}
		});
		
		gv.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A long press on the add tile is consumed without offering deletion.
				if (position == 0) {
					return true;
				}
				CreateDialog.WarningDialogWithCancel(Goods_New.this, "警告",
						"是否删除此图片？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Removes the pressed photo; index 0 is never removed here, so the
								// add tile stays first.
								list.remove(position);
								ba.notifyDataSetChanged();
							}
						}).show();
				return true;
			}
		});

		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Validation runs first, so no upload starts with a missing field or no photos.
				if (checksubmit()) {
					new upLoad().execute();
				}
			}
		});
	}

	/**
	 * Leaves at once, without the confirmation the hardware back key shows in onKeyDown.
	 */
	public void onBackBtnClick(View v) {
		finish();
	}

	/**
	 * Guarded against rapid repeated taps before opening the cover source dialog.
	 */
	public void changeCover(View v) {
		if (!ClickUtil.isFastClick()) {
			addCover(v);
		}
	}

	public void addCover(View v) {
		String[] choices = new String[] { getString(R.string.take_photo),
				getString(R.string.pick_photo) };

		CreateDialog.ItemsDialog(this, "", choices,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						// Choice 0 takes a photo only when external storage is mounted; otherwise
						// the dialog closes with no effect.
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								TakeCoverPhoto();
							}
							break;
						case 1:
							SelectCoverPhoto();
							break;
						}
					}
				}).show();
	}

	/**
	 * Creates a timestamped file under the pinghua folder and keeps it in saveFile, because with
	 * EXTRA_OUTPUT the camera writes there and result code 3 reads the path back from saveFile.
	 */
	protected void TakeCoverPhoto() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
			}
			saveFile = new File(ImageUtils.mSdRootPath + "/pinghua",
					System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(saveFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 3);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Result code 4 turns the returned content URI into a file path for the cover.
	 */
	protected void SelectCoverPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 4);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Same two choices as addCover, but results go to the photo grid through codes 1 and 2.
	 */
	public void addPicture(View v) {
		String[] choices = new String[] { getString(R.string.take_photo),
				getString(R.string.pick_photo) };

		CreateDialog.ItemsDialog(this, "", choices,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								TakePhoto();
							}
							break;
						case 1:
							SelectPhoto();
							break;
						}
					}
				}).show();
	}
	
	/**
	 * Shared by TakePhoto and TakeCoverPhoto, so only the most recent camera request's file is
	 * remembered; it is saved with the instance state because the activity may be recreated while
	 * the camera is open.
	 */
	private File saveFile;

	protected void TakePhoto() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
			}
			saveFile = new File(ImageUtils.mSdRootPath + "/pinghua",
					System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(saveFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 1);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	protected void SelectPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 2);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Requests a square 150x150 crop into a new timestamped file and reuses request code 2, so its
	 * result follows the gallery-pick path in onActivityResult; any failure shows the
	 * picker-not-found toast.
	 */
	protected void doCropPhoto(File f) {
		try {
			File save_file = new File(ImageUtils.mSdRootPath + "/pinghua",
					System.currentTimeMillis() + ".jpg");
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
			Toast.makeText(this, R.string.photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * Stops at the first empty field with a toast and focuses it; the price is a TextView, so it
	 * gets no focus.
	 */
	public Boolean checksubmit(){
		if (et_work_name.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写作品名称", Toast.LENGTH_SHORT).show();
			et_work_name.requestFocus();
			return false;
		} else if (tv_work_price.getText().length() == 0) {
			Toast.makeText(this, "请填写作品价格", Toast.LENGTH_SHORT).show();
			return false;
		}else if (et_work_type.getText().toString().length() == 0){
			Toast.makeText(this, "请填写作品类型", Toast.LENGTH_SHORT).show();
			et_work_type.requestFocus();
			return false;
		}else if (et_work_material.getText().toString().length() == 0){
			Toast.makeText(this, "请填写作品材质", Toast.LENGTH_SHORT).show();
			et_work_material.requestFocus();
			return false;
		}else if (et_work_size.getText().toString().length() == 0){
			Toast.makeText(this, "请填写作品规格", Toast.LENGTH_SHORT).show();
			et_work_size.requestFocus();
			return false;
		}else if (et_author.getText().toString().length() == 0){
			Toast.makeText(this, "请填作者姓名", Toast.LENGTH_SHORT).show();
			et_author.requestFocus();
			return false;
		}else if (et_author_info.getText().toString().length() == 0){
			Toast.makeText(this, "请填写画家介绍", Toast.LENGTH_SHORT).show();
			et_author_info.requestFocus();
			return false;
		} else if (list.size()< 2) {
			Toast.makeText(this, "请选择评画图片！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	// 将所选图片（封面放在最后）编码为Base64字符串
	public String[] Bitmap2StrByBase64() {
		String[]imageBaseString;
		// With a cover, the array holds every photo plus the cover last, e.g. a list of tile plus
		// 3 photos (size 4) gives 4 slots: indices 0 to 2 for photos and 3 for the cover.
		if(!TextUtils.isEmpty(path_cover)){
			imageBaseString = new String[list.size()-1 +1];
			// Index i reads list entry i+1, which skips the add tile at 0.
			for(int i =0;i<list.size()-1;i++){
				byte[] bitMapByte = ImageUtils.getimage(list.get(i+1).toString());
				String imageBase = Base64.encodeToString(bitMapByte, Base64.DEFAULT);
				imageBaseString[i] = imageBase;
			}
			byte[] bitMapByte = ImageUtils.getimage(path_cover.toString());
			String imageBase = Base64.encodeToString(bitMapByte, Base64.DEFAULT);
			imageBaseString[list.size()-1 +1-1] = imageBase;
		}else{
			// Without a cover there is one slot per photo, e.g. size 4 gives 3 slots.
			imageBaseString = new String[list.size()-1];
			for(int i =0;i<list.size()-1;i++){
				byte[] bitMapByte = ImageUtils.getimage(list.get(i+1).toString());
				String imageBase = Base64.encodeToString(bitMapByte, Base64.DEFAULT);
				imageBaseString[i] = imageBase;
			}
		}
		return imageBaseString;
	}

	/**
	 * Shows a progress dialog, builds and posts the JSON off the UI thread, then dismisses the
	 * dialog and reports the result.
	 */
	public class upLoad extends AsyncTask<String, Integer, Boolean> {

		private ProgressDialog pd;

		@Override
		protected void onPreExecute() {

			pd = CreateDialog.progressdialog(Goods_New.this, "正在提交数据，请稍后...");
			pd.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				JSONObject obj_topic = new JSONObject();
				obj_topic.put("userId", MyPreferences.getUserId(Goods_New.this));
				// Fixed section and topic type values sent with every listing.
				obj_topic.put("sectionId", 3);
				obj_topic.put("topicTypeId", 5);
				// Image encoding happens here, on the background thread, so large photos do not
				// block the UI.
				obj_topic.put("imageData", Bitmap2StrByBase64());
				obj_topic.put("workName", et_work_name.getText().toString());
				obj_topic.put("price", tv_work_price.getText());
				obj_topic.put("workType", et_work_type.getText().toString());
				obj_topic.put("material", et_work_material.getText().toString());
				obj_topic.put("specifications", et_work_size.getText().toString());
				obj_topic.put("author", et_author.getText().toString());
				obj_topic.put("artistIntroduction", et_author_info.getText().toString());
				
				String topicStr = obj_topic.toJSONString();
				// The server's reply is parsed, and its success flag alone decides the outcome.
				String res = HttpUtil.getInstance().submitSellWork(topicStr);
				JSONObject jsonObj = JSONObject.parseObject(res);
				Log.d("tag", "jsonObj:" + jsonObj);
				JSONObject jsons = null;
				if (jsonObj != null) {
					jsons = jsonObj.getJSONObject("result");
				}
				// A null parse result makes this call throw, and the catch below turns that into
				// false.
				return jsonObj.getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("tag", "j:");
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success, broadcasts two refresh intents for other screens, then closes this form.
			pd.dismiss();
			if (result) {
				sendBroadcast(new Intent("com.jalsalio.pinghua.selectforum"));
				sendBroadcast(new Intent("com.jalsalio.pinghua.unpaytopiclist.refresh"));
				finish();
				Toast.makeText(Goods_New.this, "发布成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Goods_New.this, "发布失败，请重新提交！", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation and returns RESULT_CANCELED only when the user
		// confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CreateDialog.WarningDialogWithCancel(Goods_New.this, "警告", "是否放弃保存？",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
							finish();
						}
					}).show();
			// 由对话框决定是否退出，不再交给系统处理返回键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 1 and 2 add a photo to the grid; codes 3 and 4 set the cover; camera codes read
		// the saved file and gallery codes resolve the returned URI.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				try {
					// The path comes from saveFile and not from data, and the exists check skips a
					// capture that wrote no file.
					String path = saveFile.getPath();
					if (new File(path).exists()) {
						list.add(path);
						ba.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Goods_New.this, "图片获取失败！", Toast.LENGTH_LONG)
							.show();
				}
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				try {
					// Failures here are only logged, with no toast unlike the camera case.
					Uri uri = data.getData();
					String path = Fileutil.getPath(Goods_New.this, uri);
					if (new File(path).exists()) {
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
				try {
					// A cover taken with the camera replaces any earlier cover path and updates
					// the preview.
					String path = saveFile.getPath();
					if (new File(path).exists()) {
						path_cover = path;
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						iv_cover.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Goods_New.this, "图片获取失败！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				try {
					Uri uri = data.getData();
					String path = Fileutil.getPath(Goods_New.this, uri);
					if (new File(path).exists()) {
						path_cover = path;
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						iv_cover.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; each onResume call is paired with onPause below.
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// list holds only Integer and String entries inside an ArrayList, which is what lets the
		// cast to Serializable work.
		outState.putSerializable("list", (Serializable) list);
		outState.putSerializable("saveFile", saveFile);
		outState.putString("path_cover", path_cover);
		super.onSaveInstanceState(outState);

	}

}
