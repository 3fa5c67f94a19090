/*
 * Lists experts page by page with filters, and lets the user open an expert's details or pick one
 * to return to the caller. The filters are the name typed in the search box, a college picked in
 * College_Main, signed or unsigned status and a price type. They live in fields that the init task
 * reads each time it runs. A refresh run resets the page counter and the data array, so
 * onPostExecute builds a new adapter. A load run asks for the next page and appends it to the same
 * array. initPriceType fills teacherTypeList separately, and a price-type click sets expertPrice
 * and reloads.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.widget.AutoListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Teacher_Main extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private SearchView sv;
	private AutoListView lv;
	/**
	 * 1 asks for signed experts and 0 for unsigned ones; it is sent with every list request.
	 */
	private Integer isSigned;
	private LinearLayout ll_school;
	private TextView tv_school;
	public int collegeID;
	private String collegeName;
	private BaseAdapter_Teacher_Main ba;
	public int pageNumber;
	private ProgressBar pb;
	private RadioButton rbSignTeacher;
	private RadioButton rbUnsignTeacher;
	private Button bt;
	/**
	 * The rows shown so far, shared with the adapter; null means the next finished task must
	 * create a fresh adapter.
	 */
	private JSONArray data;
	private String realName;
	public int userId;
	private String userName;
	private int mScreenWidth;// 屏幕宽度
	private Integer expertPrice;
	private PopupWindow popupWindow;
	private ListView lvTeacherType;
	private List<Map<String, String>> teacherTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_main);
		isSigned = 1;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
		tv.setText("专家列表");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_school = (LinearLayout)findViewById(R.id.ll_school);
		tv_school = (TextView)findViewById(R.id.tv_school);
		lv = (AutoListView) findViewById(R.id.lv);
		sv = (SearchView) findViewById(R.id.sv);
		sv.setFocusable(false);
		pb = (ProgressBar) findViewById(R.id.pb);
		bt = (Button) findViewById(R.id.bt);
		rbSignTeacher = (RadioButton)findViewById(R.id.rb_signTeacher);
		rbUnsignTeacher = (RadioButton)findViewById(R.id.rb_unsignTeacher);
		rbSignTeacher.setOnClickListener(this);
		rbUnsignTeacher.setOnClickListener(this);
		ll_school.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Teacher_Main.this, College_Main.class);
				startActivityForResult(intent, 1);
			}
		});
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the data, so position 1 opens item 0. Taps
				// outside 1..size (such as position 0) and taps before any data has loaded are
				// ignored.
				JSONArray current = data;
				if (current == null) {
					return;
				}
				Log.e("position", position+":"+current.size());
				if(position>=1&&position<=current.size()){
					userId = ba.getItem(position-1).getIntValue("userId");
					Intent intent = new Intent(Teacher_Main.this, Teacher_Detail.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}
			}
		});
		// Pulling to refresh restarts from page 0; reaching the end loads the next page and
		// appends it.
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new init(true).execute();
			}
		});
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				new init(false).execute();
			}
		});

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				new init(true).execute();
				return true;
			}

			// Typing only stores the name; it takes effect on submit, and on any later refresh or
			// load that runs before it changes again.
			public boolean onQueryTextChange(String newText) {
				realName = newText;
				return true;
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no expert is checked, so the button does nothing. In unsigned mode the
				// choice is not returned and only a notice is shown.
				if (ba != null && ba.getCheckedpostion() != -1) {
					if (isSigned == 0) {
						Toast.makeText(Teacher_Main.this, "您选择的专家, 我们即将与其签约, 请您耐心等待.", Toast.LENGTH_SHORT).show();
					} else {
						// Unlike the row-click handler, the checked position is used as the
						// adapter index with no offset.
						userId = ba.getItem(ba.getCheckedpostion()).getIntValue("userId");
						userName = ba.getItem(ba.getCheckedpostion()).getString("realName");
						Intent intent = new Intent();
						intent.putExtra("teacherId", userId);
						intent.putExtra("teacherName", userName);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
		// The list must exist before initPriceType runs, because its asynchronous callback appends
		// to it.
		teacherTypeList = new ArrayList<>();
		initPriceType();
		new init(true).execute();
	}

	/**
	 * Posts to the expert price service with no parameters and turns each returned item's id and
	 * title into a typeId and typeName map. A failure shows the library's message in a toast.
	 * Entries are appended, so a second call would add duplicates.
	 */
	public void initPriceType() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = HttpUtil.getInstance().getServiceFullUrl("expertPriceService/queryAllList");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(Teacher_Main.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				if (!TextUtils.isEmpty(jsonStr)) {
					JSONObject data = JSON.parseObject(jsonStr);
					if (data.getBoolean("success")) {
						JSONArray result = data.getJSONArray("result");
						if (result!=null && result.size()>0) {
							for (int i = 0; i < result.size(); i++) {
								Map<String, String> tempPriceTypeMap = new HashMap<>();
								JSONObject tempJson = result.getJSONObject(i);
								tempPriceTypeMap.put("typeId", tempJson.getString("id"));
								tempPriceTypeMap.put("typeName", tempJson.getString("title"));
								teacherTypeList.add(tempPriceTypeMap);
							}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the College_Main pick started from ll_school. RESULT_OK sets the
		// college filter from the returned id and name; any other result clears it to 0 and an
		// empty name. Either way the list reloads from the first page.
		if (requestCode==1) {
			if (resultCode==RESULT_OK) {
				Bundle b = data.getExtras(); //data为B中回传的Intent
				collegeID = b.getInt("id");
				collegeName = b.getString("name");
				tv_school.setText(collegeName);
			}else {
				collegeID=0;
				collegeName = "";
				tv_school.setText(collegeName);
			}
			new init(true).execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class init extends AsyncTask<Void, Void, JSONArray> {
		/**
		 * true resets to page 0 and replaces the list; false appends the next page.
		 */
		Boolean Refresh = false;

		public init(Boolean refresh) {
			Refresh = refresh;
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray result = null;
			try {
				if (Refresh) {
					// Clearing data here makes onPostExecute create a new adapter instead of
					// appending.
					pageNumber = 0;
					data=null;
				}
				JSONObject expertBaseUserSearch = new JSONObject();
				if (!TextUtils.isEmpty(realName)) {
					expertBaseUserSearch.put("realName", realName);
				}
				// collegeID 0 means no college filter; a set ID is sent as a string.
				if (collegeID!=0) {
					expertBaseUserSearch.put("collegeID", collegeID + "");
				}
				
				JSONObject expertUserSearch = new JSONObject();
				expertUserSearch.put("isSigned", isSigned);
				// expertPrice stays null, and is left out of the request, until a price type has
				// been chosen.
				if (expertPrice != null) {
					expertUserSearch.put("expertPrice", expertPrice);
				}
				Log.e("expertSearch", expertBaseUserSearch.toJSONString()+" | "+expertUserSearch.toJSONString());
				// The current page is requested and then the counter moves on, so a refresh asks
				// for page 0 and the next load for page 1. The counter advances even when the
				// request fails.
				String re = HttpUtil.getInstance().getExpertList(expertBaseUserSearch.toJSONString(), expertUserSearch.toJSONString(), pageNumber++);
				Log.e("teacher_main res", re);
				// Expects the rows in result.content. A missing object or array, or any exception,
				// ends as an empty array at the return, so onPostExecute never gets null.
				JSONObject temp = JSON.parseObject(re).getJSONObject("result");
				if (temp != null) {
					result = temp.getJSONArray("content");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result==null?new JSONArray():result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The list must be told which of the two operations finished, and how many rows this
			// page brought.
			if (Refresh) {
				lv.onRefreshComplete();
			} else {
				lv.onLoadComplete();
			}
			lv.setResultSize(result.size());
			pb.setVisibility(View.GONE);
			// After a refresh, data is null, so a new array and adapter are made; otherwise the
			// page is appended and the existing adapter is notified.
			if (data==null) {
				data=new JSONArray();
				data.addAll(result);
				ba = new BaseAdapter_Teacher_Main(Teacher_Main.this, data);
				lv.setAdapter(ba);
			} else {
				data.addAll(result);
				ba.notifyDataSetChanged();
			}
			sv.clearFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Switching between signed and unsigned experts changes isSigned and reloads from the
		// first page.
		switch (v.getId()) {
		case R.id.rb_signTeacher:
			isSigned = 1;
			new init(true).execute();
			break;
		case R.id.rb_unsignTeacher:
			isSigned = 0;
			new init(true).execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// The clicked position indexes teacherTypeList, and its typeId becomes the price filter.
		// Choosing a price type also switches back to signed experts before reloading from page 0.
		expertPrice = Integer.parseInt(teacherTypeList.get(position).get("typeId"));
		isSigned = 1;
		new init(true).execute();
	}
}
