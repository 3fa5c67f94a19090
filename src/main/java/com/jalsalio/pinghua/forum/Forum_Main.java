/*
 * Shows a paged list of forum topics in an AutoListView and opens a topic's detail screen when a
 * row is tapped. Each page is fetched by a background init task. The userId and From extras choose
 * which server query it uses. Pull-to-refresh, a RESULT_OK return from the new-topic or detail
 * screen, and a TOPIC_LIST_REFRESH broadcast each restart at page 0 and replace the list, while
 * loading more appends the next page. Every init task reads and writes the shared pageNumber and
 * ja_data fields.
 */
package com.jalsalio.pinghua.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;

public class Forum_Main extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "Forum_Main";
    private AutoListView lv;
    private BaseAdapter_Forum_Main ba;
    /**
     * Index of the next page to request; each request post-increments it, so successive loads ask
     * for pages 0, 1, 2 and so on.
     */
    private int pageNumber = 0;
    /**
     * Stays null until the first load finishes; it then backs the adapter, and onItemClick reads
     * rows from it.
     */
    private JSONArray ja_data = null;
    private ProgressBar pb;
    TableLayout tabLayout;
    /**
     * The value -1 means no user was passed in; the general topic list is then fetched and the
     * back button stays hidden.
     */
    private int userId = -1;
    /**
     * Read only when userId is set: 1 selects getMyForum, and any other value selects
     * getExpertTopic.
     */
    private int From = 0;

    private TopicRefreshReceiver topicRefreshReceiver;
    public static final String TOPIC_LIST_REFRESH = "com.jalsalio.pinghua.topiclist.refresh";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forum_main);
        Log.i("onCreate", "onCreate");

        lv = (AutoListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);

        pb = (ProgressBar) findViewById(R.id.forumDisplayProgressBar);

        findViewById(R.id.rl_title).findViewById(R.id.ib_new).setVisibility(View.GONE);

        findViewById(R.id.rl_title).findViewById(R.id.ib_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in go to LoginPage; otherwise Forum_New opens with
                // request code 0, which onActivityResult treats as a reason to refresh.
                if (!HttpUtil.getInstance().isLogin()) {
                    Forum_Main.this.startActivity(new Intent(Forum_Main.this, LoginPage.class));
                } else {
                    Intent intent = new Intent(Forum_Main.this, Forum_New.class);
                    intent.putExtra("isPay", false);
                    Forum_Main.this.startActivityForResult(intent, 0);
                }
            }
        });

        lv.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads from page 0.
                new init(true).execute();
            }
        });
        lv.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Reaching the end of the list appends the next page to the existing data.
                new init(false).execute();
            }
        });

        From = getIntent().getIntExtra("From", 0);
        userId = getIntent().getIntExtra("userId", -1);
        TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);

        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "评画";
        }
        tv_title.setText(title);

        // The back button is shown only when the list belongs to a given user.
        if (userId != -1) {
            ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
            ib_back.setVisibility(View.VISIBLE);
            ib_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        topicRefreshReceiver = new TopicRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TOPIC_LIST_REFRESH);
        // This receiver must be unregistered in onDestroy, which is done there.
        registerReceiver(topicRefreshReceiver, filter);
        // The first load runs as a refresh so that it creates the adapter.
        new init(true).execute();
    }

    /**
     * The Refresh flag decides both whether paging restarts at 0 and whether the result replaces
     * the list or is appended to it.
     */
    private class init extends AsyncTask<Void, Void, JSONArray> {
        Boolean Refresh;

        public init(Boolean refresh) {
            this.Refresh = refresh;
        }

        protected JSONArray doInBackground(Void... arg0) {
            try {
                // A refresh restarts at page 0; onPostExecute then drops the old list and builds a
                // fresh adapter instead of appending.
                if (Refresh) {
                    pageNumber = 0;
                }
                String re;
                // For example, with userId 5 and From 1 the first call is getMyForum(5, 0), and
                // pageNumber becomes 1.
                if (userId != -1) {
                    if (From == 1) {
                        re = HttpUtil.getInstance().getMyForum(userId, pageNumber++);
                    } else {
                        re = HttpUtil.getInstance().getExpertTopic(userId, 3, pageNumber++);
                    }
                } else {
                    re = HttpUtil.getInstance().getNoPayForum(pageNumber++, MyPreferences.getUserId(Forum_Main.this));
                }

                // A missing "result" object, or any exception such as a network or parse failure,
                // falls through to an empty array, so onPostExecute never gets null.
                JSONObject temp = JSON.parseObject(re).getJSONObject("result");
                if (temp != null) {
                    return temp.getJSONArray("content");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONArray();
        }

        protected void onPostExecute(JSONArray result) {
            if (Refresh)
                lv.onRefreshComplete();
            else
                // 加载完毕！
                lv.onLoadComplete();
            // Tells the list how many items this page returned.
            lv.setResultSize(result.size());

            pb.setVisibility(View.GONE);
            // Dropping the old data sends control into the branch below, which builds a new
            // adapter.
            if (Refresh)
                ja_data = null;
            if (ja_data == null) {
                ja_data = new JSONArray();
                ja_data.addAll(result);
                ba = new BaseAdapter_Forum_Main(Forum_Main.this, ja_data);
                lv.setAdapter(ba);
            } else {
                ja_data.addAll(result);
                ba.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.e("onItemClick position", position + "");
        // List positions are one ahead of ja_data indexes: position 1 is element 0, and position 0
        // or anything past the data is ignored.
        if (position < 1 || position > ja_data.size())
            return;
        JSONObject obj = ja_data.getJSONObject(position - 1);
        Log.e("onItemClick obj", obj.toJSONString() + "");
        Intent intent = new Intent(Forum_Main.this, Forum_Detail.class);
        // The whole topic is passed as a JSON string, and request code 1 makes a RESULT_OK return
        // refresh the list.
        intent.putExtra("topic", obj.toJSONString());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从发帖或社区详情返回主界面时，需要刷新
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1))
            new Forum_Main.init(true).execute();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(topicRefreshReceiver);
        super.onDestroy();
    }

    public class TopicRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the topic-refresh action triggers a reload from page 0.
            if (intent.getAction().equals(TOPIC_LIST_REFRESH)) {
                Log.e(TAG, "topic list refresh");
                Log.d("tag", "BroadcastReceiver:收到");
                new init(true).execute();
            }
        }
    }
}
