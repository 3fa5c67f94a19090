/*
 * Shows the "more" list of best-selling goods on top of BaseActivity_List, which supplies
 * pageNumber, pb and handleRequestData. sendRequestData posts a topic search for section "3" with
 * an empty name, the current page and the page size. On a successful response it passes the
 * result's content array to handleRequestData along with the caller's state.
 */
package com.jalsalio.pinghua.forum;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.base.BaseActivity_List;
import com.jalsalio.pinghua.huodong.adapter.RecyclerViewAdapter_HuodongList;
import com.jalsalio.pinghua.net.HttpUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 
 * 畅销商品—  更多
 */

public class Goods_List extends BaseActivity_List {
	@Override
	protected RecyclerViewAdapter_HuodongList getListAdapter() {
		return new RecyclerViewAdapter_HuodongList(Goods_List.this);
	}

	@Override
	public void sendRequestData(final String state) {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", "");
		jsonObject.put("sectionId", "3");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("topicSearch", jsonObject.toJSONString());
		// Post-increment sends the current page and then advances, e.g. pageNumber 1 sends 1 and
		// the next call sends 2.
		params.addQueryStringParameter("pageNumber", pageNumber++ + "");
		params.addQueryStringParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("forumService/query_nonpaying_topic"), params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment so the next call asks for the same page again.
				pageNumber--;
				Toast.makeText(Goods_List.this, msg, Toast.LENGTH_SHORT).show();
				pb.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When the body is empty or success is false, handleRequestData is not called and
				// only the progress bar is hidden.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject obj = JSON.parseObject(responseInfo.result);
					if (obj.getBoolean("success")) {
						JSONArray jsonArray = obj.getJSONObject("result").getJSONArray("content");
						handleRequestData(jsonArray, state);
					}
				}
				pb.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initInfo() {
		
	}


	
	
}
