/*
 * Shows a single-choice list of work categories and returns the one tapped to the calling
 * activity. On creation it reads the currently chosen name from the "TypeName" extra and starts
 * the init task. The task asks the server for the category list of the event given by the
 * "eventId" extra, or uses the bundled topic_list string array when that fails. Each row is a map
 * with TypeID, TypeName and a "state" flag ("1" marks the current choice), shared by the adapter
 * and the click handler. The click handler can only run after the task has set up data and the
 * adapter.
 */
package com.jalsalio.pinghua.forum;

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

public class Select_Forum_Type extends Activity {
	
	protected String UserType;
	private String TypeName;
	private ListView lv;
	private List<HashMap<String, String>> data;
	private SimpleAdapter sa;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_select);
		TextView tv = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.tv_title);
		tv.setText("作品分类");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title)
				.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv=(ListView)findViewById(R.id.lv);
		TypeName=getIntent().getStringExtra("TypeName");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row with no state counts as "0", so the tap always flips the flag between "0"
				// and "1" and redraws the tick before the screen closes.
				String state=data.get(position).get("state");
				if(state==null)state="0";
				data.get(position).remove("state");
				if(state.equals("0")){
					data.get(position).put("state", "1");
				}else{
					data.get(position).put("state", "0");
				}
				sa.notifyDataSetChanged();
				// The caller gets back only the tapped row's TypeID and TypeName, with RESULT_OK;
				// the activity then finishes at once.
				Intent intent = new Intent();
				intent.putExtra("TypeID", data.get(position).get("TypeID"));
				intent.putExtra("TypeName", data.get(position).get("TypeName"));
				setResult(Activity.RESULT_OK, intent);
				Select_Forum_Type.this.finish();
			}});
		// Until this task's onPostExecute runs, data and sa stay null and the list has no adapter,
		// so no row can be tapped yet.
		new init().execute();
		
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
	public class init extends AsyncTask<Void,Void,JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject object = null;
			try {
				// Without the extra the request goes out with event ID 0.
				final int eventId = getIntent().getIntExtra("eventId",0);//活动ID
				String res = HttpUtil.getInstance().getTopicType(eventId);
				object = JSONObject.parseObject(res);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result!=null&&result.getBooleanValue("success")){
				data=new ArrayList<HashMap<String,String>>();
				JSONArray ja=result.getJSONArray("result");
				for (int i = 0; i < ja.size(); i++) {
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("TypeID", ja.getJSONObject(i).getString("id"));
					map.put("TypeName", ja.getJSONObject(i).getString("name"));
					// A row is pre-marked when its name equals the name passed in; every equal
					// name is marked, and none is when TypeName is null.
					map.put("state", ja.getJSONObject(i).getString("name").equals(TypeName)?"1":"0");
					data.add(map);
				}
			}else{
				// If the request failed, gave no JSON or reported no success, the list is built
				// from the string array. IDs are 1-based positions, so the third entry gets TypeID
				// "3".
				String[] list=getResources().getStringArray(R.array.topic_list);
				data=new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < list.length; i++) {
					String str=list[i];
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("TypeID", (i+1)+"");
					map.put("TypeName", str);
					map.put("state", str.equals(TypeName)?"1":"0");
					data.add(map);
				}
			}
			
			// TypeName is bound to the text view and state to the image view; the binder below
			// handles both.
			sa=new SimpleAdapter(Select_Forum_Type.this, data,R.layout.list_select, 
	                new String[]{"TypeName","state"}, 
	                new int[]{R.id.txt,R.id.img});
			// Returning true tells SimpleAdapter that this binder has already set the view, so the
			// adapter's own binding is skipped for both the text and the image.
			sa.setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object data,String textRepresentation) {
					Log.i("textRepresentation", textRepresentation);
					if(view.getId()==R.id.img){
					ImageView iv=(ImageView)view;
					String state=(String)data;
					// Any state that is neither null nor "0" shows the selected icon; all others
					// show the plain icon.
					if(state!=null&&!state.equals("0")){
						iv.setImageResource(R.drawable.icon_select2);
					}else{
						iv.setImageResource(R.drawable.icon_select);
					}
					}
					if(view.getId()==R.id.txt){
						TextView tv=(TextView)view;
						String txt=(String)data;
						tv.setText(txt);
					}
					return true;
				}
			});
			lv.setAdapter(sa);
		}
	}	
}
