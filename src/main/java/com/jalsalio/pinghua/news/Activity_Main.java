/*
 * Shows a paged, pull-to-refresh list of forum topics for the event whose id comes in the
 * launching intent. The list can be narrowed to one topic id typed into the search box. Every
 * fetch runs through the init task, which reads the shared pageNumber, eventId and number fields,
 * asks HttpUtil for one page, and then either rebuilds ja_data with a new adapter or appends to
 * it. onCreate, pull-to-refresh, search submit and a RESULT_OK return from the new-topic screen
 * each start a refresh; scrolling to the end starts an append. Tapping a row opens the topic
 * detail screen with that topic's JSON.
 */
package com.jalsalio.pinghua.news;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.umeng.analytics.MobclickAgent;

public class Activity_Main extends Activity implements AdapterView.OnItemClickListener {


    private AutoListView lv;
    private SearchView sv;
    /**
     * Next page to request; init reads it and then advances it, so it stays one ahead of the last
     * page asked for.
     */
    private int pageNumber = 0;   //论坛列表当前页页码
    private BaseAdapter_Activity_Main adapter;

    /**
     * Rows shown by the list. The adapter is built over this same array, so appending to it and
     * notifying the adapter shows the new rows. It is null until the first fetch finishes.
     */
    private JSONArray ja_data = null;
    private LinearLayout ll_rank_title;
    private RadioGroup rg;
    private String id;
    private String title;
    public Boolean hasSend = true;
    private ProgressBar pb;
    private ImageButton ib;
    Button bt;
    /**
     * Topic id filter taken from the search box; only values above 0 are sent, so 0 means no
     * filter.
     */
    private int number = 0;
    private EditText mEtSearch;
    private LinearLayout mLayoutClearSearchText;
    /**
     * Event whose topics are listed, read from the launching intent (0 if absent); it is sent with
     * every fetch and passed on to the new-topic screen.
     */
    int eventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lv = (AutoListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        sv = (SearchView) findViewById(R.id.sv);

        bt = (Button) findViewById(R.id.bt);
        // An alpha of 200 out of 255 makes the post button slightly see-through.
        bt.getBackground().setAlpha(200);
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting only restarts the list from page 0; the filter was already stored in
                // number as the text changed.
                new init(true).execute();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                number = 0;
                if (!TextUtils.isEmpty(newText)) {
                    // The search text is parsed as an integer topic id. Non-numeric input leaves
                    // the filter at 0, and clearing the box resets the filter to 0,
                    // meaning no id filter.
                    try {
                        number = Integer.parseInt(newText);
                    } catch (NumberFormatException e) {
                        number = 0;
                    }
                }
                return true;
            }
        });
        pb = (ProgressBar) findViewById(R.id.forumDisplayProgressBar);
        lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new init(true).execute();
            }
        });
        lv.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Loading more keeps the current rows and fetches whatever page pageNumber now
                // points to.
                new init(false).execute();
            }
        });


        eventId = getIntent().getIntExtra("eventId", 0);
        TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(TextUtils.isEmpty(title) ? "评画" : title);
        ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
        ib_back.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Main.this, Activity_New.class);
                // Request code 0 makes onActivityResult reload the list when this screen returns
                // RESULT_OK.
                intent.putExtra("eventId", eventId);
                // 发布主题页
                startActivityForResult(intent, 0);
            }
        });
        new init(true).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 with RESULT_OK restart the list from page 0; other codes and
        // cancelled results leave it as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                case 1:
                    new init(true).execute();
                    break;
            }
        }
    }

    /**
     * Each run fetches one page. With Refresh set it first resets pageNumber, and onPostExecute
     * builds a fresh list and adapter instead of appending.
     */
    private class init extends AsyncTask<Void, Void, JSONArray> {
        Boolean Refresh;
        int page;

        public init(Boolean _Refresh) {
            Refresh = _Refresh;
        }

        @Override
        protected void onPreExecute() {
            // The shared page counter is reset and advanced on the UI thread.
            if (Refresh) {
                pageNumber = 0;
            }
            // Example: on a refresh pageNumber becomes 0, so this run asks for page 0 and leaves
            // pageNumber at 1; the next load then asks for page 1.
            page = pageNumber++;
        }

        @Override
        protected JSONArray doInBackground(Void... arg0) {
            try {
                JSONObject topicSearch = new JSONObject();
                topicSearch.put("eventId", eventId);
                if (number > 0) {
                    topicSearch.put("id", number);
                }
                topicSearch.put("userId", MyPreferences.getUserId(Activity_Main.this));

                // pageNumber has advanced even when the request fails. After an error the next load
                // asks for the following page.
                JSONObject temp = JSON.parseObject(HttpUtil.getInstance().getEventForum(topicSearch.toJSONString(), page)).getJSONObject("result");
                // A response without a result object, or any exception, ends in an empty array, so
                // onPostExecute never receives null.
                if (temp != null) {
                    return temp.getJSONArray("content");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONArray();
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            if (Refresh) {
                lv.onRefreshComplete();
            } else {
                lv.onLoadComplete();
            }
            // The list view is told how many rows this page brought, which is 0 after a failed
            // fetch.
            lv.setResultSize(result.size());
            pb.setVisibility(View.GONE);
            // A refresh or the first load builds a fresh list. Appending needs the
            // adapter that was created here.
            if (Refresh || ja_data == null) {

                ja_data = new JSONArray();
                ja_data.addAll(result);
                adapter = new BaseAdapter_Activity_Main(Activity_Main.this, ja_data, title);
                lv.setAdapter(adapter);
            } else {
                ja_data.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume is paired with the onPause call below for Umeng session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressWarnings("unused")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // Positions are offset by one: position 0 is never opened, and position p maps to row p-1
        // of ja_data, which is why the upper bound is the array size.
        if((ja_data != null) && (position >= 1) && (position <= ja_data.size())) {
            JSONObject obj = adapter.getItem(position - 1);
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, Forum_Detail_Pay.class);
            // The whole topic is handed over as a JSON string in the topic extra.
            intent.putExtra("topic",obj.toString());
            startActivity(intent);
        }
    }

}
