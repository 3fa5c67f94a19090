/*
 * Shows a paged, searchable list of schools and hands the chosen one back to the caller as an
 * activity result. Every load goes through the init task, which builds a JSON request from the
 * shared query and pageNumber fields, fetches one page and stores it in list. Its onPostExecute
 * then rebuilds the adapter from list. The first load, pull-to-refresh and search submit all start
 * over from page zero, while load-more appends the next page. Tapping a row returns its "name" and
 * integer "id" extras and closes the screen.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.JsonManager;
import com.jalsalio.pinghua.widget.AutoListView;

import java.util.HashMap;
import java.util.List;

public class School_Main extends Activity {
	
	AutoListView lv;
	private ProgressBar pb;
	/**
	 * Rows parsed from the server. It is null until the first successful load, replaced on refresh
	 * and grown on load-more.
	 */
	public List<HashMap<String, Object>> list;
	SearchView sv;
	/**
	 * Latest search text, kept current by onQueryTextChange and read on the background thread when
	 * a request is built.
	 */
	String query;
	/**
	 * Index of the next page to request; each request sends the current value and then increments
	 * it.
	 */
	public int pageNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_main);
		
		((TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title))
		.setText("学校列表");
		ImageButton ib_back = (ImageButton)findViewById(R.id.rl_title).findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv = (AutoListView) findViewById(R.id.lv);
		pb = (ProgressBar) findViewById(R.id.pb);
		sv = (SearchView) findViewById(R.id.sv);
		
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query field set in onQueryTextChange is sent with the request as "name".
				new init(true).execute();
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing only records the text; no request is made until the query is submitted.
				query = newText;
				return true;
			}
		});
		
		lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull restarts from page zero with the current query.
            	new init(true).execute();
            }
        });
        
		lv.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
            	// Load-more keeps pageNumber and list as they are; doInBackground appends the new page.
            	new init(false).execute();
            }
        });
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position minus one indexes list, and the stored id is parsed from its
				// string form into an int extra. RESULT_OK lets the caller read both.
				Intent intent = new Intent();
				intent.putExtra("name", list.get(position-1).get("name").toString());
				intent.putExtra("id", Integer.parseInt(list.get(position-1).get("id").toString()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// First load is page zero, and since query is still null no name filter is sent.
		new init(true).execute();
	}
	
	/**
	 * Background loader. The constructor flag chooses between restarting at page zero (true) and
	 * appending the next page (false).
	 */
	private class init extends AsyncTask<Void, Integer, Boolean> {

		Boolean Refresh;
		private int postion;
		
		public init(Boolean _Refresh) {
			this.Refresh = _Refresh;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if(Refresh){
					// Only the page counter is reset here; list is replaced once the new page arrives.
					pageNumber = 0;
				}
				JSONObject collegeSearchStr = new JSONObject();
				// A null or empty query leaves out the name key, so the request carries no name
				// filter.
				if(!TextUtils.isEmpty(query)){
					collegeSearchStr.put("name", query);
				}
				// Post-increment: after a refresh page 0 is sent and pageNumber becomes 1, so the
				// following load-more asks for page 1.
				collegeSearchStr.put("pageNumber", pageNumber++);
				collegeSearchStr.put("pageSize", HttpUtil.PAGESIZE);
		        String res = HttpUtil.getInstance().getCollegeList(collegeSearchStr.toJSONString());
		        Log.e("Setting_Main", res);
		        // Network or parse errors fall to the catch block and return false, leaving list
		        // as it was.
		        JSONObject jo  = JSONObject.parseObject(res);
		        if(jo.getBooleanValue("success")){
			        JSONArray ja = jo.getJSONArray("result");
			        List<HashMap<String, Object>> page = JsonManager.Json2List(ja);
			        // On load-more the earlier rows go in front of the new page, keeping server
			        // order; 20 old rows plus 20 new gives 40.
			        if(!Refresh){
			        	page.addAll(0, list);
			        }
			        list = page;
			        return true;
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;		
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The matching completion call is made whether or not the load succeeded, so the list
			// view's refresh or load state is cleared either way.
			if(Refresh){
				lv.onRefreshComplete();
			}else{
				lv.onLoadComplete();
			}
			if(result){
				// The adapter is rebuilt from list on each success; list holds every page so far.
				SimpleAdapter sa = new SimpleAdapter(School_Main.this, list, android.R.layout.simple_list_item_single_choice, new String[]{"name"}, new int[]{android.R.id.text1});
				final DialogInterface.OnClickListener slct = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        postion = which;
				    }
				};
				lv.setAdapter(sa);
			}
			// The progress bar is hidden after the first completed attempt, whether it succeeded
			// or not.
			pb.setVisibility(View.GONE);
		}
	}
}
