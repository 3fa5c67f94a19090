/*
 * Lists entries from the news-list service for one fixed kind id, using the paged list behaviour
 * of BaseActivity_List. sendRequestData posts the page number, kind id and page size, advancing
 * the inherited pageNumber as it sends. The content array of a successful response goes to
 * handleRequestData with the caller's state. A failed request steps the page back and shows the
 * error message, and the inherited progress bar is hidden on both outcomes.
 */
package com.jalsalio.pinghua.huodong;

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

public class Huodong_Main extends BaseActivity_List {

    @Override
    protected RecyclerViewAdapter_HuodongList getListAdapter() {
        return new RecyclerViewAdapter_HuodongList(this);
    }

    @Override
    public void sendRequestData(final String state) {
        RequestParams params = new RequestParams();
        // The current page is sent and the counter advanced at once. onFailure undoes the step so
        // the next request asks for the same page again, while an empty body or a false success
        // flag keeps the advance.
        params.addBodyParameter("pageNumber", pageNumber++ + "");
        params.addBodyParameter("newskind_id", "9");
        params.addBodyParameter("pageSize", String.valueOf(HttpUtil.PAGESIZE));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("newsinfoServices/newsinfo_getNewsListById"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pageNumber--;
                        Toast.makeText(Huodong_Main.this, msg, Toast.LENGTH_SHORT).show();
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        if (!TextUtils.isEmpty(info.result)) {
                            JSONObject obj = JSON.parseObject(info.result);
                            // Only a true success flag hands the content array on; otherwise the
                            // list is left unchanged and only the progress bar is hidden.
                            if (obj.getBoolean("success")) {
                                JSONArray content = obj.getJSONObject("result").getJSONArray("content");
                                handleRequestData(content, state);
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
