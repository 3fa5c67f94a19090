/*
 * Lets the user pick a college from a paged server list and returns the pick to the calling
 * activity. A search query, a pull-to-refresh and the first load each reload from page 0. Reaching
 * the end of the list fetches the next page and appends it. The background task and the UI
 * callbacks share pageNumber, the search text and the data list, and the adapter is rebuilt
 * whenever the data list is set back to null. Tapping a row marks it, then finishes the activity
 * with the college name and id as RESULT_OK extras.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.JsonManager;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class College_Main extends Activity{

	private SearchView sv;
	private AutoListView lv;
	private ProgressBar pb;
	
	/**
	 * Row maps built from the server's "result" array and bound by sa. A null value means the next
	 * page is loaded into a new adapter.
	 */
	private List<HashMap<String,Object>> data;
	private SimpleAdapter sa;
	public int pageNumber;
	
	/**
	 * Latest search text. It is sent with every request, so load-more pages follow what is typed
	 * even before the query is submitted.
	 */
	private String name;
	private String TypeName;
	public int Id;
	protected String UserType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_main);
		((TextView)findViewById(R.id.rl_title).findViewById(R.id.tv_title)).setText("院校列表");
		ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				College_Main.this.finish();
			}			
		});
		
		sv = (SearchView) findViewById(R.id.sv);
		lv = (AutoListView) findViewById(R.id.lv);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			String state = "0";
			// The clicked row is at position - 1 in data. Its "state" is replaced with "1" so that
			// the binder shows the selected icon.
			data.get(position-1).remove("state");
	        if(state.equals("0")){
	        	data.get(position-1).put("state", "1");
	        }else{
	        	data.get(position-1).put("state", "0");
	        }
	        sa.notifyDataSetChanged();
	        Intent intent = new Intent();
	        intent.putExtra("name", data.get(position-1).get("name").toString());
	        // The caller gets the name as text and the id parsed to an int.
	        intent.putExtra("id", Integer.parseInt(data.get(position-1).get("id").toString()));
	        setResult(RESULT_OK, intent);
	        College_Main.this.finish();		
		}
	});
		
	lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Refresh restarts paging at page 0 and replaces the list.
			new init(true).execute();
		}
	});
	
	lv.setOnLoadListener(new AutoListView.OnLoadListener() {
		
		@Override 
		public void onLoad() {
			// Load-more asks for the next page and appends it.
			new init(false).execute();
		}
	});
	
	sv.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

		@Override
		public boolean onQueryTextSubmit(String query) {
			new init(true).execute();
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Only the stored text changes here. A reload happens when the query is submitted.
			name = newText;
			return true;
		}
		
	});
		
	new init(true).execute();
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
	
	// 分页加载院校列表
	private class init extends AsyncTask<Void, Void, JSONObject> {
				
				/**
				 * True to restart from page 0 and rebuild the list, false to append the next page.
				 */
				Boolean Refresh;
				
				public init(Boolean _Refresh){
					this.Refresh = _Refresh;
				}
				
				@Override 
				protected JSONObject doInBackground(Void... params) {
					
					JSONObject object = null;					
					try { 																				
						if(Refresh){
							// Reset paging here; the list is cleared on the UI thread in
							// onPostExecute, so the check there builds a new adapter.
							pageNumber = 0;
						}												
						
						JSONObject collegeSearchStr = new JSONObject();
						if(!TextUtils.isEmpty(name)){
							collegeSearchStr.put("name", name);
						}
						// The current page is sent and then the counter is incremented. For
						// example, after a refresh 0 is sent and pageNumber becomes 1, so the next
						// load-more asks for page 1.
						collegeSearchStr.put("pageNumber", pageNumber ++);
						collegeSearchStr.put("pageSize", HttpUtil.PAGESIZE);
						
						String re = HttpUtil.getInstance().getCollegeList(collegeSearchStr.toJSONString());
						
						Log.e("School_Main res", re);
						object = JSON.parseObject(re);
						
					}catch(Exception e){
						e.printStackTrace();
						// On failure an empty object is returned; the result size below is then 0.
						object = new JSONObject();
					}	
					return object;
				}
				
				@Override
				protected void onPostExecute(JSONObject result) { 
					
					if(Refresh){
						lv.onRefreshComplete();
						// Dropping the old rows makes the check below build a new adapter instead
						// of appending.
						data = null;
					}else{
						lv.onLoadComplete();
					}
					
					// Passes the number of colleges in the response.
					JSONArray resultArray = result.getJSONArray("result");
					// The list is given the size of the page just received.
					lv.setResultSize(resultArray == null ? 0 : resultArray.size());
					
					// The progress bar is hidden after any response, including an empty one after
					// a failure.
					pb.setVisibility(View.GONE);					
					
					if(data == null){					
						data = JsonManager.Json2List(result.getJSONArray("result"));
												
						sa = new SimpleAdapter(College_Main.this, data, R.layout.list_select, new String[] { "name", "state"}, new int[] {R.id.txt, R.id.img });
						sa.setViewBinder(new SimpleAdapter.ViewBinder() {
						
						// data          JSON 数据
						// textRepresentation  替换后的字符串        like 'null'、'0'、'我'
						@Override
						public boolean setViewValue(View view, Object data, String textRepresentation) {
							
							Log.i("textRepresentation", textRepresentation);
							
							// An image shows the selected icon when its state is present and not
							// "0". Rows with no state, or with state "0", show the plain icon.
							if (view.getId() == R.id.img) {
								
								ImageView iv = (ImageView) view;  
								String state = (String) data;
								if(state != null && !state.equals("0")){
									iv.setImageResource(R.drawable.icon_select2);  
								}else{
									iv.setImageResource(R.drawable.icon_select);  
								}								
							}
							
							if (view.getId() == R.id.txt) {								
								TextView tv = (TextView) view;  
								String txt = (String) data;							
								tv.setText(txt);
							}								
							// Returning true for every view stops SimpleAdapter from doing its own
							// binding.
							return true;  
						}
						});						
						lv.setAdapter(sa);
						
					} else{
						// Later pages are added to the same list object, so notifying the existing
						// adapter is enough.
						data.addAll(JsonManager.Json2List(result.getJSONArray("result")));
						sa.notifyDataSetChanged();
					}
				}				
			}
	
}
