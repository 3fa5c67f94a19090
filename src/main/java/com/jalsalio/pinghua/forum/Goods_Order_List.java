/*
 * Shows a paged list of orders of type 5 on the shared list screen. Each call to sendRequestData
 * posts the next page number to the order query service and passes the returned content array to
 * handleRequestData along with the caller's state.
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

public class Goods_Order_List extends BaseActivity_List {



	@Override
	protected void initInfo() {

	}

	@Override
	protected RecyclerViewAdapter_HuodongList getListAdapter() {
		return new RecyclerViewAdapter_HuodongList(this);
	}

	@Override
	public void sendRequestData(final String state) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("orderType", "5");
		// Post-increment sends the current page and then advances, e.g. pageNumber 1 sends "1" and
		// the next call sends 2.
		params.addBodyParameter("pageNumber", pageNumber++ + "");
		params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
		HttpUtils http = new HttpUtils();

		http.send(
				HttpRequest.HttpMethod.POST,
				HttpUtil.getInstance().getServiceFullUrl("orderService/query_order_page"),
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Rolls the counter back after a failed request so that a retry asks for
						// the same page again.
						pageNumber--;
						Toast.makeText(Goods_Order_List.this, arg1,
								Toast.LENGTH_SHORT).show();
						pb.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// An empty body or a false success flag leaves the list unchanged; the
						// progress bar is hidden in every case.
						if (!TextUtils.isEmpty(info.result)) {
							JSONObject obj = JSON.parseObject(info.result);
							if (obj.getBoolean("success")) {
								JSONArray content = obj.getJSONObject("result").getJSONArray("content");
								handleRequestData(content, state);
							}
						}
						pb.setVisibility(View.GONE);
					}

				});
	}
}
