/*
 * Lets the user pick one area and returns its id and name to the caller. The init task fetches the
 * area list for a fixed city id; on success each entry becomes a map of areaID, areaName and
 * state, otherwise the rows come from the topic_list string array. A state of "1" marks the row
 * whose name matches the areaName extra, and a custom view binder turns state into one of two
 * select icons. Tapping a row flips its state, then finishes with RESULT_OK and that row's id and
 * name.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Select_Area_Type extends Activity {
	protected String UserType;
	private ListView lv;
	private SimpleAdapter sa;
	/**
	 * Row maps shared by the adapter and the click handler. They are built only in onPostExecute,
	 * which is also where the adapter is first set.
	 */
	private List<HashMap<String, String>> data;
	private static int HUODONG_CITY_ID = 10008;//活动的城市ID
	private String areaName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_select);

		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("地区分类");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(R.id.lv);
		// Name of the current area, used only to preselect the matching row; if the extra is
		// absent, no row is marked.
		areaName = getIntent().getStringExtra("areaName");
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A missing state counts as unselected.
				String state = data.get(position).get("state");
				if (state == null) {
					state = "0";
				}
				data.get(position).remove("state");
				if (state.equals("0")) {
					data.get(position).put("state", "1");
				} else {
					data.get(position).put("state", "0");
				}

				// The toggled icon is redrawn, though finish follows straight away.
				sa.notifyDataSetChanged();
				Intent intent = new Intent();
				// Both extras are strings, the id included.
				intent.putExtra("areaID", data.get(position).get("areaID"));
				intent.putExtra("areaName", data.get(position).get("areaName"));
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		new init().execute();
	}


	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	public class init extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				// Any network or parse error leaves object null, which sends onPostExecute to the
				// fallback list.
				String res = HttpUtil.getInstance().getAreaList(HUODONG_CITY_ID);
				Log.e("res",res);
				object = JSONObject.parseObject(res);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			JSONArray ja;
			// This runs on the UI thread, so data and sa are replaced here without locking.
			if (result!=null&&result.getBooleanValue("success")) {
				data = new ArrayList<HashMap<String, String>>();
				ja = result.getJSONArray("result");
				for(int i=0;i<ja.size();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("areaID", ja.getJSONObject(i).getString("id"));
					map.put("areaName", ja.getJSONObject(i).getString("name"));
					// A row is preselected by exact name match with the passed areaName.
					map.put("state", ja.getJSONObject(i).getString("name").equals(areaName)?"1":"0");
					data.add(map);
	
				}
			} else {
				String[] list = getResources().getStringArray(R.array.topic_list);
				data = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < list.length; i++) {
					String str = list[i];
					HashMap<String, String> map = new HashMap<String, String>();
					// Fallback ids are 1-based array positions, so the third entry gets "3".
					map.put("areaID",String.valueOf((i+1)));
					map.put("areaName", str);
					map.put("state", str .equals(areaName)?"1":"0");
					data.add(map);
				}
			}
			// The keys areaName and state are bound to the text view and the image view, in that
			// order.
			sa = new SimpleAdapter(Select_Area_Type.this, data, R.layout.list_select, new String[]{"areaName", "state"}, new int[]{R.id.txt,R.id.img});
			
			sa.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					Log.i("textRepresentation", textRepresentation);
					if (view.getId() == R.id.img) {
						ImageView iv = (ImageView) view;
						String state = (String) data ;
						if (state == null||state.equals("0")) {
							iv.setImageResource(R.drawable.icon_select);
						} else {
							iv.setImageResource(R.drawable.icon_select2);
						}
					}
					if (view.getId() == R.id.txt) {
						TextView tv = (TextView) view;
						String txt = (String) data ;
						tv.setText(txt);
					}
					// Returning true for every view means the adapter's default binding is never
					// applied.
					return true;
				}
			});
			
			lv.setAdapter(sa);
		}
	}
}
