/*
 * Shows a paged list of messages from messageServices/query_by_target, with the value from
 * MyPreferences.getMovetel sent as the target. The AutoListView's refresh and load-more callbacks
 * both go through init, which posts the page request and appends the returned items to one shared
 * JSONArray behind a single adapter. A refresh resets pageNumber and all_msg_data; a load-more
 * keeps both and asks for the next page.
 */
package com.jalsalio.pinghua.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.adapter.PersonalNoteAdapter;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.AutoListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PersonalMessage extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	AutoListView lv_msg;
	/**
	 * Next page index to request. It advances when a request is built and steps back when that
	 * request fails, so a failed page is asked for again.
	 */
	int pageNumber;// 页码
	private PersonalNoteAdapter adapter;
	/**
	 * Messages gathered across pages. Null means nothing has been shown since the last refresh, so
	 * the next successful reply creates a fresh adapter.
	 */
	private JSONArray all_msg_data = null;
	Boolean isRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_message);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		lv_msg = (AutoListView) findViewById(R.id.lv_note);
		lv_msg.setOnRefreshListener(this);
		lv_msg.setOnLoadListener(this);
		ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
		tvTitle.setText("消息中心");
		ib_back.setVisibility(View.VISIBLE);

		ib_back.setOnClickListener(this);
		pageNumber = 0;
		init(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void init(final boolean isRefresh) {
		if (isRefresh) {
			pageNumber = 0;
			all_msg_data = null;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("target", MyPreferences.getMovetel(this));
		// The post-increment sends the current page and advances the counter in one step. After a
		// refresh the request carries 0 and pageNumber becomes 1, so the next load-more sends 1.
		params.addBodyParameter("pageNumber", pageNumber++ + "");
		params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("messageServices/query_by_target"),
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Undoes the advance made when the request was built, so a retry asks for
						// the same page.
						pageNumber--;
						if (isRefresh) {
							lv_msg.onRefreshComplete();
						} else {
							lv_msg.onLoadComplete();
						}
						Toast.makeText(PersonalMessage.this, arg1,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Completion is signalled for every response, so the list always
						// leaves its refreshing or loading state.
						if (isRefresh) {
							lv_msg.onRefreshComplete();
						} else {
							lv_msg.onLoadComplete();
						}
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject data = JSON
									.parseObject(responseInfo.result);
							if (data.getBoolean("success")) {
								JSONArray resultAry = data
										.getJSONArray("result");
								// Hands the page's item count to the list view, even when the page
								// is empty.
								lv_msg.setResultSize(resultAry.size());
								// After a refresh the array is rebuilt and bound to a new adapter.
								// Otherwise the page is appended to the existing array and the
								// adapter is told to redraw.
								if (all_msg_data == null) {
									all_msg_data = new JSONArray();
									all_msg_data.addAll(resultAry);
									adapter = new PersonalNoteAdapter(
											PersonalMessage.this,
											all_msg_data);
									lv_msg.setAdapter(adapter);
								} else {
									all_msg_data.addAll(resultAry);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	@Override
	public void onLoad() {
		init(false);
	}

	@Override
	public void onRefresh() {
		init(true);

	}

}
