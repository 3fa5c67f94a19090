/*
 * Feeds a list of forum posts, held as a fastjson array of post objects, into row views and
 * handles the actions each row offers. getView binds the author name and avatar, text, counts,
 * date, the first attached image, praise avatars, a follow toggle and a paid tag, reusing rows
 * through a ViewHolder. Follow and unfollow go out as asynchronous xUtils POSTs whose callbacks
 * rewrite the "followed" flag in the shared array, so later binds and taps see the new state. The
 * menu listener opens delete, follow or report actions, each run as an AsyncTask that shows a
 * progress dialog, calls HttpUtil in the background and reports the outcome with a toast.
 */
package com.jalsalio.pinghua.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.forum.praiselist.EvaluatereplysAdapter;
import com.jalsalio.pinghua.forum.praiselist.LinearListView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.CircleImageView;
import com.jalsalio.pinghua.widget.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Adapter over one JSONArray that is kept by reference, not copied, and is both read for binding
 * and changed in place by the follow callbacks and by deletion.
 */
public class BaseAdapter_Forum_Main extends BaseAdapter {

    /**
     * Used for inflation, preferences, dialogs, toasts and starting the login screen.
     */
    private Context context;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    private JSONArray data;
    private String name;

    /**
     * Loads avatar bitmaps, keyed by the value its MD5 method returns for the image URL.
     */
    private ImageDownLoader mImageDownLoader;
    private SimpleDateFormat format;
    /**
     * Renders submitTime as year-month-day with no time part.
     */
    private SimpleDateFormat format_data;
    /**
     * Universal Image Loader settings for the post image: a placeholder while loading, for an
     * empty URI and on failure, memory and disk caching, stretched scaling to the view, and
     * RGB_565 bitmaps at two bytes per pixel.
     */
    private DisplayImageOptions options;
    /**
     * One xUtils client shared by the follow and unfollow requests.
     */
    private HttpUtils httpUtils = new HttpUtils();

    /**
     * Screen width in pixels, read once in the constructor and used for both sides of the post
     * image.
     */
    private int mScreenWidth;

    /**
     * The date formats, screen width and image options are all set up here once, so getView does
     * no per-row setup of them.
     */
    public BaseAdapter_Forum_Main(Context context, JSONArray ja) {
        mImageDownLoader = new ImageDownLoader(context);
        this.context = context;
        data = ja;
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format_data = new SimpleDateFormat("yyyy-MM-dd");
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;// 屏幕宽度
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.listitem_load_default)
                .showImageForEmptyUri(
                        R.drawable.listitem_load_default)
                .showImageOnFail(
                        R.drawable.listitem_load_default).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(1500))
                .build();

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns the post object at position; the follow callbacks and moreClick read rows
        // through this same method.
        return data.getJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift after a post is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated and its child views looked up once, then stored as the tag;
        // recycled rows take the holder from the tag instead, so each value set below has to be
        // set again on every bind or the previous post's value stays visible.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_forum_main, parent, false);
            holder.tv_scan_count = (TextView) convertView
                    .findViewById(R.id.tv_scan_count);
            holder.tv_content = (TextView) convertView
                    .findViewById(R.id.forumDisplayContent);
            holder.tv_replycount = (TextView) convertView
                    .findViewById(R.id.replyCnt);
            holder.tv_praisecount = (TextView) convertView
                    .findViewById(R.id.tv_praisecount);
            holder.iv_praise = (ImageView) convertView
                    .findViewById(R.id.iv_praise);
            holder.ll_praise = (LinearLayout) convertView
                    .findViewById(R.id.ll_praise);
            holder.lv_comments_details = (LinearListView) convertView
                    .findViewById(R.id.lv_comments_details);
            holder.icon_praise_more = (ImageView) convertView
                    .findViewById(R.id.iv_more);
            holder.rl_praise = (RelativeLayout) convertView
                    .findViewById(R.id.rl_praise);
            holder.tv_nickname = (TextView) convertView.findViewById(R.id.postUserName);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
            holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.rl_single = (RelativeLayout) convertView.findViewById(R.id.rl_single);
            holder.iv_single = (ImageView) convertView.findViewById(R.id.iv_single);
            holder.ll_double = (LinearLayout) convertView.findViewById(R.id.ll_double);
            holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
            holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
            holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final JSONObject item = getItem(position);
        // Without a baseUser object the name and avatar views are not touched on this bind.
        JSONObject baseUser = item.getJSONObject("baseUser");
        if (baseUser != null) {
            // A missing or empty nickName leaves this as the empty string; realName below is
            // handled the same way.
            String nickName = "";
            if (!TextUtils.isEmpty(baseUser.getString("nickName"))
                    && baseUser.getString("nickName") != null) {
                nickName = baseUser.getString("nickName");
            }
            String realName = "";
            if (!TextUtils.isEmpty(baseUser.getString("realName"))
                    && baseUser.getString("realName") != null) {
                realName = baseUser.getString("realName");
            }
            // The nickname wins when present, otherwise realName; with both absent the name is
            // empty. Html.fromHtml turns any markup in the name into styled text.
            holder.tv_nickname.setText(Html.fromHtml(!nickName.equals("") ? nickName : realName));
            if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
                String path = HttpUtil.getInstance().getImageUrl(
                        baseUser.getString("photo"));
                // The key is set as the view's tag and passed to setImage with the path; the
                // placeholder is shown first and replaced here only when setImage returns a
                // non-null bitmap.
                String key = mImageDownLoader.MD5(path);
                holder.img.setTag(key);
                holder.img.setImageResource(R.drawable.listitem_load_default);
                Bitmap bitmap = mImageDownLoader.setImage(path, holder.img, key);
                if (bitmap != null) {
                    holder.img.setImageBitmap(bitmap);
                }
            } else {
                // Authors without a photo get the default head image.
                holder.img.setImageResource(R.drawable.default_user_head_img);
            }

        }

        // Counts are shown as the raw strings from the JSON; TextView shows an absent key's null
        // as empty text.
        holder.tv_scan_count.setText(item.getString("clickCount"));
        holder.tv_content.setText(Html.fromHtml(item.getString("contents")));
        holder.tv_replycount.setText(item.getString("replyCount"));
        // fastjson converts submitTime to a Date, which is then shown as a day only.
        holder.tv_date.setText(format_data.format(item.getDate("submitTime")));
        // Only the first path in imagePath is displayed, in the single-image block; the double and
        // grid blocks are hidden whenever an image exists.
        if (item.getJSONArray("imagePath") != null && item.getJSONArray("imagePath").size() > 0) {
            JSONArray ja = item.getJSONArray("imagePath");
            holder.rl_single.setVisibility(View.VISIBLE);
            holder.ll_double.setVisibility(View.GONE);
            holder.gv.setVisibility(View.GONE);
            // Forces the image into a square as wide as the screen, e.g. 1080 by 1080 pixels on a
            // display 1080 pixels wide.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.iv_single.getLayoutParams();
            lp.width = mScreenWidth;
            lp.height = mScreenWidth;
            holder.iv_single.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)), holder.iv_single, options);
            // The click listener receives the whole path array, not just the first path.
            holder.iv_single.setOnClickListener(new onImageClick(context, ja));
        } else {
            holder.rl_single.setVisibility(View.GONE);
        }
        // 点赞数
        holder.tv_praisecount.setText(item.getString("praiseCount"));
        // 点赞头像列表
        if (item.getJSONArray("praiseUserPhotoList") != null && item.getJSONArray("praiseUserPhotoList").size() > 0) {
            // The more icon is made visible when there are over five praisers, e.g. six entries
            // show it, five do not.
            if (item.getJSONArray("praiseUserPhotoList").size() > 5)
                holder.icon_praise_more.setVisibility(View.VISIBLE);
            holder.lv_comments_details.setVisibility(View.VISIBLE);
            holder.lv_comments_details.setOrientation(LinearLayout.HORIZONTAL);

            // A new EvaluatereplysAdapter is created on every bind over the praise photo list, and
            // the horizontal LinearListView lays its avatars out in a row.
            EvaluatereplysAdapter evaluatereplysAdapter = new EvaluatereplysAdapter(
                    context, item.getJSONArray("praiseUserPhotoList"));

            holder.lv_comments_details.setAdapter(evaluatereplysAdapter);
        } else {
            holder.lv_comments_details.setVisibility(View.GONE);
        }
        // Filled praise icon when the current user's id appears in praiseUserIdList, otherwise the
        // empty one.
        if (item.getJSONArray("praiseUserIdList").contains(
                MyPreferences.getUserId(context))) {
            holder.iv_praise.setImageResource(R.drawable.iv_praise1);
        } else {
            holder.iv_praise.setImageResource(R.drawable.iv_praise0);
        }

        // The label follows the "followed" flag, which the follow callbacks rewrite for every post
        // by the same author.
        if (item.getBooleanValue("followed")) {
            holder.tv_follow.setText("取消关注");
        } else {
            holder.tv_follow.setText("+ 关注");
        }

        // Final copy so the anonymous listener can capture the holder bound for this row.
        final ViewHolder viewHolder = holder;
        holder.tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps for which ClickUtil.isFastClick returns true are ignored.
                if (!ClickUtil.isFastClick()) {
                    // Logged-out users are sent to LoginPage and no request is made.
                    if (!HttpUtil.getInstance().isLogin()) {
                        context.startActivity(new Intent(context, LoginPage.class));
                    } else {
                        // The flag is read at tap time from the shared item, so after a successful
                        // follow the next tap on this row unfollows.
                        if (item.getBooleanValue("followed")) {
                            cancelFollow(item.getIntValue("userId"), viewHolder);
                        } else {
                            doFollow(item.getIntValue("userId"), viewHolder);
                        }

                    }
                }

            }
        });

        // A non-empty tradeNo marks the post as paid; otherwise the tag is hidden.
        if (!TextUtils.isEmpty(item.getString("tradeNo"))) {
            holder.tv_type.setVisibility(View.VISIBLE);
            holder.tv_type.setText("付费");
        } else {
            holder.tv_type.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Asks the service to remove the current user's follow of creator, then, on success, clears
     * the flag on that author's posts and relabels the tapped row.
     */
    private void cancelFollow(int creator, final ViewHolder holder) {
        final int uid = creator;
        RequestParams params = new RequestParams();
        // from is the current user's id and to is the author's id, both sent as query parameters
        // on the POST.
        params.addQueryStringParameter("from", MyPreferences.getUserId(context) + "");
        params.addQueryStringParameter("to", uid + "");
        String url = HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow");
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
        // send returns at once; the callback runs later, when the response arrives.
        httpUtils.send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "取消关注sucess");
                // An empty body or a false success leaves the flags and the label unchanged.
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getBooleanValue("success")) {
                        // Mark every post of this user as no longer followed
                        for (int i = 0; i < getCount(); i++) {
                            // Every post by that author is updated, not only the tapped one; other
                            // rows on screen show the new flag the next time getView binds them,
                            // since notifyDataSetChanged is not called here.
                            if (getItem(i).getIntValue("userId") == uid) {
                                getItem(i).put("followed", false);
                            }
                        }
                        // Only the row that was tapped has its label changed.
                        holder.tv_follow.setText("关注");
                    }
                }

            }

            // Failure is only logged; the flag and the label stay as they were.
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("tag", "取消关注false");
            }
        });
    }

    /**
     * Counterpart of cancelFollow against add_follow, setting the flag to true on success.
     */
    private void doFollow(int creator, final ViewHolder holder) {
        final int uid = creator;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("from", MyPreferences.getUserId(context) + "");
        params.addQueryStringParameter("to", uid + "");
        String url = HttpUtil.getInstance().getServiceFullUrl("followServices/add_follow");
        HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
        httpUtils.send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "执行关注sucess");
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject obj = JSON.parseObject(responseInfo.result);

                    if (obj.getBooleanValue("success")) {
                        // Mark every post of this user as followed
                        for (int i = 0; i < getCount(); i++) {
                            // Same author match as in cancelFollow; e.g. with three posts by user
                            // 7, all three get followed set to true.
                            if (getItem(i).getIntValue("userId") == uid) {
                                getItem(i).put("followed", true);
                            }
                        }
                        holder.tv_follow.setText("取消关注");

                    }
                }

            }

            // As with unfollow, a failed request is only logged.
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("tag", "执行关注false");
            }
        });
    }

    private void updateItem(int index) {
    }


    /**
     * Click listener for a post's menu, built with the row position. The post's author is offered
     * delete; anyone else is offered follow and report.
     */
    public class moreClick implements View.OnClickListener {
        /**
         * position is fixed at construction; topicId and userId are filled in on each click.
         */
        int position;
        int topicId;
        int userId;

        public moreClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Logged-out users go to LoginPage instead of the menu.
            if (!HttpUtil.getInstance().isLogin()) {
                context.startActivity(new Intent(context, LoginPage.class));
            } else {
                // The author id and topic id are read from the item at position when the click
                // happens.
                userId = getItem(position).getIntValue("userId");
                topicId = getItem(position).getIntValue("id");
                // The current user owns the post when their stored id equals its userId.
                if (MyPreferences.getUserId(context) == userId) {
                    CreateDialog.ItemsDialog(context,
                            new String[]{"删除"},
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            // DeleteForum receives the topic id and the position,
                                            // and removes that position from the array once the
                                            // server confirms.
                                            new DeleteForum().execute(topicId, position);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }).show();
                } else {
                    CreateDialog.ItemsDialog(context,
                            new String[]{"关注", "举报"},
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            // Follows through HttpUtil.addFriend in an AsyncTask,
                                            // not through the add_follow request used by the row's
                                            // follow label, and leaves the "followed" flags as
                                            // they are.
                                            new AddFriend().execute(userId);
                                            break;
                                        case 1:
                                            // A three-line input whose text starts at the top.
                                            final EditText et = new EditText(context);
                                            et.setMinLines(3);
                                            et.setHint("请说明投诉原因");
                                            et.setGravity(Gravity.TOP);
                                            CreateDialog.EditTextDialog(context,
                                                    "举报",
                                                    et,
                                                    new android.content.DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Report payload: the topic, the reporting user and
                                                            // the trimmed reason; an empty reason is sent as an
                                                            // empty string.
                                                            JSONObject obj = new JSONObject();
                                                            obj.put("topicId", topicId);
                                                            obj.put("userId", MyPreferences.getUserId(context));
                                                            obj.put("content", et.getText().toString().trim());
                                                            String json = obj.toJSONString();
                                                            new report().execute(json);
                                                        }
                                                    }).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Holds a row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView tv_scan_count, tv_content
                , tv_replycount, tv_praisecount, tv_nickname, tv_type, tv_date, tv_follow;
        ImageView iv_praise, icon_praise_more, iv_single, iv1, iv2;
        RelativeLayout rl_praise, rl_single;
        LinearLayout ll_double, ll_praise;
        MyGridView gv;
        public LinearListView lv_comments_details;
        CircleImageView img;
    }


    /**
     * Deletes one topic by id in the background and, on success, drops its row from the list.
     */
    private class DeleteForum extends AsyncTask<Integer, Integer, Boolean> {
        private JSONObject obj;
        private ProgressDialog pd;
        /**
         * Row index taken from the second parameter and kept for onPostExecute.
         */
        private int position;

        @Override
        protected void onPreExecute() {
            pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean b;
            try {
                Integer topicid = params[0];
                position = params[1];
                // The id is wrapped as a one-element JSON array string, e.g. topic 42 is sent as
                // "[42]".
                String res = HttpUtil.getInstance().removeTopic("[" + topicid + "]");
                // Any exception, including a null or unparseable response, becomes false; obj
                // stays null when parsing did not finish, which selects the generic toast.
                obj = JSONObject.parseObject(res);
                b = obj.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                // Removes by index, so it hits the intended post only while the array order
                // matches the one the menu was built from; notifyDataSetChanged then rebinds all
                // rows.
                data.remove(position);
                notifyDataSetChanged();
            } else {
                // Shows the server's message when a response was parsed, otherwise the generic
                // failure text.
                Toast.makeText(context, obj != null ? obj.getString("message") : "提交失败", Toast.LENGTH_SHORT)
                        .show();
            }
            pd.dismiss();
        }
    }


    /**
     * Submits a report JSON string in the background and toasts the outcome; the list is not
     * changed.
     */
    private class report extends AsyncTask<String, Integer, Boolean> {
        private JSONObject obj;

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b;
            try {
                String json = params[0];
                // submitComplain receives the JSON string built in moreClick.
                String res = HttpUtil.getInstance().submitComplain(json);
                obj = JSONObject.parseObject(res);
                b = obj.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, obj != null ? obj.getString("message") : "提交失败", Toast.LENGTH_SHORT)
                        .show();
            }
            pd.dismiss();
        }
    }

    /**
     * Sends a friend request from the current user to the given user id in the background and
     * toasts the outcome.
     */
    private class AddFriend extends AsyncTask<Integer, Integer, Boolean> {
        private int userId;

        private JSONObject obj;

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Boolean b;
            try {
                Integer friendId = params[0];
                // The current user's id is read inside the background task and stored in userId
                // for the call.
                userId = MyPreferences.getUserId(context);
                String res = HttpUtil.getInstance().addFriend(userId,
                        friendId);
                obj = JSONObject.parseObject(res);
                b = obj.getBoolean("success");
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        /**
         * Same outcome handling as DeleteForum, without any change to the list.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(context, obj != null ? obj.getString("message") : "提交失败", Toast.LENGTH_SHORT)
                        .show();
            }
            pd.dismiss();
        }
    }
}
