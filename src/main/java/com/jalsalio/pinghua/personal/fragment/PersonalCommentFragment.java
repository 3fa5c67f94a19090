/*
 * Shows one of four paged comment-topic lists for the current user in an AutoListView, picked by
 * the "type" argument: an expert's unreplied or replied topics, or a student's topics in payment
 * or not yet paid. The first page comes through the constructor. Pull-to-refresh and load-more
 * both call reloadData, which picks the request by type. Every list request shares topicsCallBack,
 * which appends the page to allData or rebuilds the list after a refresh. Tapping a row opens a
 * topic detail screen; for type 3 the full topic is fetched first.
 */
package com.jalsalio.pinghua.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.Forum_Detail;
import com.jalsalio.pinghua.forum.Forum_Detail_Pay;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.adapter.PersonalCommentAdapter;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PersonalCommentFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PersonalCommentFragment";
    Context mContext;
    /**
     * Rows passed to the constructor; used only to seed allData and the first result size.
     */
    private JSONArray data;
    /**
     * Read from the "type" argument. It also decides the response shape in setResultData and which
     * detail screen a tap opens.
     */
    private int topicsType;
    private PersonalCommentAdapter adapter;
    /**
     * Holds every loaded row. A refresh sets it to null, and setResultData and onFailure take that
     * as the signal to build a new array and adapter.
     */
    private JSONArray allData = new JSONArray();
    AutoListView listview;
    private int pageNumber = 1; // 第0页已随个人中心数据带来
    /**
     * Set by the refresh and load listeners, and read again when the response arrives to decide
     * which list indicator to close.
     */
    private boolean isRefresh = false;
    private HttpUtils httpUtils;

    public PersonalCommentFragment() {
    }

    @SuppressLint("ValidFragment")
    public PersonalCommentFragment(Context mContext, JSONArray data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_comment_fragment, null);
        // getArguments must be non-null here. A missing "type" reads as 0, and reloadData sends no
        // request for it.
        topicsType = getArguments().getInt("type");
        // A fragment recreated through the no-argument constructor has both constructor fields
        // null, so the host activity and an empty array are used instead.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (data == null) {
            data = new JSONArray();
        }

        listview = (AutoListView) view.findViewById(R.id.lv_comment);
        // The adapter receives allData itself, and the constructor rows are then added to that
        // same array.
        adapter = new PersonalCommentAdapter(mContext, topicsType, allData);
        allData.addAll(data);
        listview.setAdapter(adapter);

        listview.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                reloadData();
            }
        });
        listview.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                isRefresh = false;
                reloadData();
            }
        });
        listview.setOnItemClickListener(this);
        // Closes any refresh indicator and reports the size of the seeded page to the list.
        listview.onRefreshComplete();
        listview.setResultSize(data.size());
        httpUtils = new HttpUtils();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 页面刷新
     */
    public void reloadData() {
        // A refresh restarts paging at page 0 and drops the loaded rows. Load-more keeps
        // pageNumber, which already points at the next page because each request post-increments
        // it.
        if (isRefresh) {
            pageNumber = 0;
            allData = null;
        }

        // Type 1 calls the expert endpoint with filter "1". A type outside 1 to 4 sends nothing.
        if (topicsType == 1) {
            expertNotReplyRequest("1");
        } else if (topicsType == 2) {
            expertReplyRequest();
        } else if (topicsType == 3) {
            userPayingTopicWithStatus();
        } else if (topicsType == 4) {
            userNonPayTopicList();
        }
    }

    /**
     * 学生——还没有评议完成的评议
     */
    private void userPayingTopicWithStatus() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + MyPreferences.getUserId(mContext));
        // The post-increment sends the current page and leaves pageNumber at the next one. After a
        // refresh this sends 0 and leaves 1.
        params.addBodyParameter("pageNumber", pageNumber++ + "");
        params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("forumService/userPayingTopicWithStatus"), params,
                topicsCallBack);
    }

    /**
     * 学生——还没有付款的评议
     */
    private void userNonPayTopicList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + MyPreferences.getUserId(mContext));
        params.addBodyParameter("pageNumber", pageNumber++ + "");
        params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("forumService/userNonPayTopicList"), params,
                topicsCallBack);
    }

    /**
     * 专家——还没有评议的评议列表
     */
    private void expertNotReplyRequest(String expertCommentType) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + MyPreferences.getUserId(mContext));
        // Passes the caller's filter to the shared expert endpoint; reloadData only ever sends
        // "1".
        params.addBodyParameter("type", expertCommentType);
        params.addBodyParameter("pageNumber", pageNumber++ + "");
        params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("forumService/query_expert_related_topic"), params,
                topicsCallBack);
    }

    /**
     * 专家——已经评议的评议列表
     */
    private void expertReplyRequest() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "" + MyPreferences.getUserId(mContext));
        params.addBodyParameter("pageNumber", pageNumber++ + "");
        params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("forumService/personalReplyTopicList"), params,
                topicsCallBack);
    }

    RequestCallBack<String> topicsCallBack = new RequestCallBack<String>() {
        @Override
        public void onFailure(HttpException exception, String message) {
            // Undoes the post-increment made when the request was built, so the next load asks for
            // the same page again.
            pageNumber--;
            Toast.makeText(mContext, "刷新列表数据失败。", Toast.LENGTH_SHORT).show();
            if (isRefresh) {
                listview.onRefreshComplete();
            } else {
                listview.onLoadComplete();
            }
            // A failed refresh leaves allData null. An empty array and a new adapter are put back
            // so the list shows as empty.
            if (allData == null) {
                allData = new JSONArray();
                adapter = new PersonalCommentAdapter(mContext, topicsType, allData);
                listview.setAdapter(adapter);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> info) {
            setResultData(isRefresh, info);
        }
    };

    /**
     * The isRefresh parameter carries the field's value at the time the response arrived, and it
     * shadows that field here.
     */
    private void setResultData(boolean isRefresh, ResponseInfo<String> info) {

        // When the body is empty, all handling is skipped, including closing the list indicator.
        if (!TextUtils.isEmpty(info.result)) {
            JSONObject data = JSON.parseObject(info.result);
            if (data.getBoolean("success")) {
                JSONArray result;
                // Type 1 responses wrap the rows in result.content. Every other type returns the
                // rows directly as the result array.
                if (topicsType == 1) {
                    result = data.getJSONObject("result").getJSONArray("content");
                } else {
                    result = data.getJSONArray("result");
                }
                if (isRefresh) {
                    listview.onRefreshComplete();
                } else {
                    listview.onLoadComplete();
                }
                // Passes the row count of this page only, not the size of allData.
                listview.setResultSize(result.size());
                if (allData == null) { // 刷新后重新建立列表数据
                    allData = new JSONArray();
                    allData.addAll(result);
                    adapter = new PersonalCommentAdapter(mContext, topicsType, allData);
                    listview.setAdapter(adapter);
                } else {
                    // Load-more appends to the existing array and notifies the same adapter.
                    allData.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A response with success false still closes the indicator and reports zero rows.
                if (isRefresh) {
                    listview.onRefreshComplete();
                } else {
                    listview.onLoadComplete();
                }
                listview.setResultSize(0);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are offset by one: position 1 maps to index 0. Position 0, and any position
        // past the loaded rows, is ignored.
        if (allData != null && position >= 1 && position <= allData.size()) {
            JSONObject obj = allData.getJSONObject(position - 1);
            if (topicsType == 1 || topicsType == 2) {
                Intent intent = new Intent(mContext, Forum_Detail_Pay.class);
                // Writes "type" 1 into the stored row itself before it is serialized for the
                // detail screen.
                obj.put("type", 1);
                intent.putExtra("topic", obj.toJSONString());
                startActivityForResult(intent, 1);
            } else if (topicsType == 3) {
                // Type 3 rows are not passed on directly; the full topic is fetched by its id
                // first.
                studentPayTopicDetail(obj.getIntValue("id"));
            } else {
                // Type 4, and any other type, opens Forum_Detail with the row as it was loaded.
                Intent intent = new Intent(mContext, Forum_Detail.class);
                intent.putExtra("topic", obj.toJSONString());
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Posts the topic id to query_topic_content. When success is true, it opens Forum_Detail_Pay
     * with the returned result. A false success or an empty body does nothing and shows no
     * message.
     */
    private void studentPayTopicDetail(int topicId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("topicId", topicId + "");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("forumService/query_topic_content"), params,
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(mContext, "获取评画详情数据失败。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject data = JSON.parseObject(responseInfo.result);
                    if (data.getBoolean("success")) {
                        JSONObject result = data.getJSONObject("result");
                        Intent intent = new Intent(mContext, Forum_Detail_Pay.class);
                        intent.putExtra("topic", result.toJSONString());
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
    }
}
