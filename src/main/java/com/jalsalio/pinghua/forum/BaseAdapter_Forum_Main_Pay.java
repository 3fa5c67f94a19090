/*
 * Binds a list of forum posts, held as a fastjson array, to list rows, with one extra header row
 * at position 0 ahead of every post. getView fills each post row from its JSON object: text,
 * counts, date, images, author name and avatar, follow button and, for logged-in experts, a status
 * label. Like, unlike, follow and unfollow clicks first pass a fast-click guard and a login check,
 * then call the server. On success the matching JSON objects are edited in place and
 * notifyDataSetChanged redraws the rows, so the array passed to the constructor is the only store
 * of row state.
 */
package com.jalsalio.pinghua.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.ShowImage;
import com.jalsalio.pinghua.live.adapter.BaseAdapter_Praise_RecyclerView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.LoginPage;
import com.jalsalio.pinghua.util.ClickUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.ImageDownLoader;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.BaseAdapter_Lv_Gv_Read;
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
import java.util.Date;
import java.util.Locale;

/**
 * 描述：教师主题论坛adapter
 */
public class BaseAdapter_Forum_Main_Pay extends BaseAdapter {

    /**
     * Used for inflating layouts, reading preferences, starting activities and showing toasts and
     * dialogs.
     */
    private Context context;
    /**
     * Post array shared with the caller and edited in place by the like and follow callbacks; row
     * N of the list maps to index N-1 here.
     */
    private JSONArray data;
    /**
     * Formats each post's submitTime as, for example, 2020-01-05 14:03:09.
     */
    private SimpleDateFormat sdf;
    /**
     * Current user's id, read here and read again each time a like task is built; the like task
     * uses it both to call the server and to edit praiseUserIdList.
     */
    private int userId;
    /**
     * Compared with "EXPERT" in getView to decide whether the post status label is shown.
     */
    private String userType;
    /**
     * Display options built once in the constructor and shared by every post image load.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Loads author avatars by URL plus an MD5 key; the key is also set as the avatar view's tag.
     */
    private ImageDownLoader mImageDownLoader;

    /**
     * The array must not be null, because getCount calls data.size() straight away.
     */
    public BaseAdapter_Forum_Main_Pay(Context context, JSONArray JO) {
        mImageDownLoader = new ImageDownLoader(context);
        this.context = context;
        this.data = JO;
        // Locale.CHINA is fixed so the formatted digits and separators do not change with the
        // device locale.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        userId = MyPreferences.getUserId(context);
        userType = MyPreferences.getUserType(context);
        DisplayImageOptions.Builder builder1 = new DisplayImageOptions.Builder();
        // Every loading, empty-URI and failure state shows the same placeholder, and images are
        // cached in memory and on disk. RGB_565 uses two bytes per pixel instead of four, and
        // resetViewBeforeLoading clears a recycled row's old image before the new one arrives.
        builder1
                .showImageOnLoading(R.drawable.listitem_load_default)
                .showImageForEmptyUri(R.drawable.listitem_load_default)
                .showImageOnFail(R.drawable.listitem_load_default)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100));
        options = builder1.build();
    }

    @Override
    public int getCount() {
        // One more than the post count, for the header row; an empty array still gives a list with
        // just the header.
        return data.size() + 1;
    }

    @Override
    public JSONObject getItem(int position) {
        // Shifts the list position down by one to skip the header, so list position 3 reads data
        // index 2. Only positions of 1 or more map to a post.
        return data.getJSONObject(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header row at position 0; every other position is a post row of type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle header and post views apart, so the convertView cast in
        // each branch of getView matches the holder it was tagged with.
        return 2;
    }

    private View myConvertView;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The header only inflates the search layout and hides its inner LinearLayout; it binds no
        // data.
        if (getItemViewType(position) == 0) {
            ViewSearchHolder holder;
            if (convertView == null) {
                holder = new ViewSearchHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.icon_search, parent, false);
                LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
                ll.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewSearchHolder) convertView.getTag();
            }
        } else if (getItemViewType(position) == 1) {
            // Post row: child views are looked up once when the view is inflated and kept in the
            // tagged holder, so recycled views skip the findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_forum_main_teacher_pay, parent, false);
                //内容
                holder.tv_content = (TextView) convertView.findViewById(R.id.forumDisplayContent);
                //浏览次数
                holder.tv_scan_count = (TextView) convertView.findViewById(R.id.tv_scan_count);
                //评论数
                holder.tv_replycount = (TextView) convertView.findViewById(R.id.replyCnt);
                //点赞
                holder.ll_praise = (LinearLayout) convertView.findViewById(R.id.ll_praise);
                holder.recyclerview_guanzhu = (RecyclerView) convertView.findViewById(R.id.recyclerview_guanzhu);
                holder.icon_praise_more = (ImageView) convertView.findViewById(R.id.iv_more);
                holder.iv_praise = (ImageView) convertView.findViewById(R.id.iv_praise);
                holder.rl_praise = (RelativeLayout) convertView.findViewById(R.id.rl_praise);
                //点赞数
                holder.tv_praisecount = (TextView) convertView.findViewById(R.id.tv_praisecount);
                //帖子用户名
                holder.tv_nickname = (TextView) convertView.findViewById(R.id.postUserName);
                //创建时间
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                //标记
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_follow = (TextView) convertView.findViewById(R.id.tv_follow);
                holder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
                holder.gv = (MyGridView) convertView.findViewById(R.id.gv);
                holder.ll_double = (LinearLayout) convertView.findViewById(R.id.ll_double);
                holder.iv_single = (ImageView) convertView.findViewById(R.id.iv_single);
                holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
                holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each listener below captures this item and position, so clicks act on the post the
            // row is bound to now, not on one it showed earlier.
            final JSONObject item = getItem(position);
            //浏览次数
            holder.tv_scan_count.setText(item.getString("clickCount"));
            //内容
            holder.tv_content.setText(Html.fromHtml(item.getString("contents")));
            //评论数
            holder.tv_replycount.setText(item.getString("replyCount"));
            //创建时间
            Date submitTime = item.getDate("submitTime");
            // Assumes submitTime is present; fastjson turns the JSON value into a Date before it
            // is formatted.
            holder.tv_date.setText(sdf.format(submitTime));
            //点赞数
            holder.tv_praisecount.setText(item.getString("praiseCount"));
            JSONArray praiseUserIdList = item.getJSONArray("praiseUserIdList");
            // If the current user's id is already among the likers, the row shows the filled icon
            // and a click sends an unlike (false). Otherwise it shows the empty icon and a click
            // sends a like (true).
            if (praiseUserIdList.contains(MyPreferences.getUserId(context))) {
                holder.iv_praise.setImageResource(R.drawable.iv_praise1);
                holder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quick repeat taps are dropped, and a logged-out user is sent to the
                        // login page before any request is made.
                        if (!ClickUtil.isFastClick()) {
                            if (!HttpUtil.getInstance().isLogin()) {
                                context.startActivity(new Intent(context, LoginPage.class));
                            } else {
                                new praise(false, position).execute();
                            }
                        }
                    }
                });
            } else {
                holder.iv_praise.setImageResource(R.drawable.iv_praise0);
                holder.rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtil.isFastClick()) {
                            if (!HttpUtil.getInstance().isLogin()) {
                                context.startActivity(new Intent(context, LoginPage.class));
                            } else {
                                new praise(true, position).execute();
                            }
                        }
                    }
                });
            }
            //点赞用户头像
            BaseAdapter_Praise_RecyclerView mAdapter = new BaseAdapter_Praise_RecyclerView(context, item.getJSONArray("praiseUserPhotoList"));
            holder.recyclerview_guanzhu.setLayoutManager(new StaggeredGridLayoutManager(1,
                    StaggeredGridLayoutManager.HORIZONTAL));
            holder.recyclerview_guanzhu.setAdapter(mAdapter);
            //点赞用户大于三个时，显示icon_praise_more
            if (item.getJSONArray("praiseUserPhotoList").size() > 3) {
                holder.icon_praise_more.setVisibility(View.VISIBLE);
            } else {
                holder.icon_praise_more.setVisibility(View.GONE);
            }
            //用户评论图片
            if (item.getJSONArray("imagePath") != null) {
                final JSONArray ja = item.getJSONArray("imagePath");

                if (ja.size() == 1) {
                    holder.iv_single.setVisibility(View.VISIBLE);
                    holder.ll_double.setVisibility(View.GONE);
                    holder.gv.setVisibility(View.GONE);
                    imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)),
                            holder.iv_single, options);
                    // Each image listener gets the whole path array, so the viewer can receive
                    // every image of the post, not just the one tapped.
                    holder.iv_single.setOnClickListener(new onImageClick(context, ja));

                } else if (ja.size() == 2) {
                    holder.iv_single.setVisibility(View.GONE);
                    holder.ll_double.setVisibility(View.VISIBLE);
                    holder.gv.setVisibility(View.GONE);
                    imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(0)),
                            holder.iv1, options);
                    imageLoader.displayImage(HttpUtil.getInstance().getImageUrl(ja.getString(1)),
                            holder.iv2, options);
                    holder.iv1.setOnClickListener(new onImageClick(context, ja));
                    holder.iv2.setOnClickListener(new onImageClick(context, ja));
                } else {
                    holder.iv_single.setVisibility(View.GONE);
                    holder.ll_double.setVisibility(View.GONE);
                    holder.gv.setVisibility(View.VISIBLE);
                    final BaseAdapter_Lv_Gv_Read gva = new BaseAdapter_Lv_Gv_Read(
                            context,
                            ja,
                            imageLoader);
                    holder.gv.setAdapter(gva);
                    holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent();
                            intent.setClass(context, ShowImage.class);
                            // The whole path array is sent to ShowImage as a JSON string under
                            // "path"; the tapped grid position is not passed on.
                            intent.putExtra("path", ja.toString());
                            context.startActivity(intent);
                        }
                    });
                    // The listener returns false for every touch outside a grid item.
                    holder.gv.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {

                        @Override
                        public boolean onTouchInvalidPosition(int motionEvent) {
                            return false;
                        }
                    });
                }
            } else {
                holder.iv_single.setVisibility(View.GONE);
                holder.ll_double.setVisibility(View.GONE);
                holder.gv.setVisibility(View.GONE);
            }

            //用户名称、头像
            final JSONObject baseUser = item.getJSONObject("baseUser");
            // Without a baseUser object, the name and avatar views keep whatever a recycled row
            // last showed.
            if (baseUser != null) {
                String nickName = "";
                String realName = "";
                if (!TextUtils.isEmpty(baseUser.getString("nickName")) && baseUser.getString("nickName") != null) {
                    nickName = baseUser.getString("nickName");
                }
                if (!TextUtils.isEmpty(baseUser.getString("realName")) && baseUser.getString("realName") != null) {
                    realName = baseUser.getString("realName");
                }
                // The nickname wins, and the real name is used only when the nickname is empty or
                // missing. Either one is rendered as HTML.
                holder.tv_nickname.setText(Html.fromHtml(nickName.equals("") ? realName : nickName));
                if (!TextUtils.isEmpty(baseUser.getString("photo"))) {
                    String path = HttpUtil.getInstance().getImageUrl(
                            baseUser.getString("photo"));
                    // The MD5 key is set as the view's tag and a placeholder is drawn before
                    // setImage runs. A non-null bitmap returned by setImage is shown at once.
                    String key = mImageDownLoader.MD5(path);
                    holder.img.setTag(key);
                    holder.img.setImageResource(R.drawable.listitem_load_default);
                    final Bitmap bitmap = mImageDownLoader.setImage(path, holder.img, key);
                    if (bitmap != null) {
                        holder.img.setImageBitmap(bitmap);
                    }
                } else {
                    holder.img.setImageResource(R.drawable.default_user_head_img);
                }
            }

            //是否关注
            if (item.getBooleanValue("followed")) {
                holder.tv_follow.setText("取消关注");
            } else {
                holder.tv_follow.setText("+ 关注");
            }
            holder.tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickUtil.isFastClick()) {
                        if (!HttpUtil.getInstance().isLogin()) {
                            context.startActivity(new Intent(context, LoginPage.class));
                        } else {
                            if (item.getBooleanValue("followed")) {
                                cancelFollow(position, item.getIntValue("userId"));
                            } else {
                                doFollow(position, item.getIntValue("userId"));
                            }
                        }
                    }
                }
            });

            // Only logged-in users whose stored type is "EXPERT" see the label. Types 1 to 5 each
            // get their own text, and any other type gets empty text.
            if (HttpUtil.getInstance().isLogin() && userType.equals("EXPERT")) {
                if (item.getIntValue("type") == 1) {
                    holder.tv_type.setText("要我评");
                } else if (item.getIntValue("type") == 2) {
                    holder.tv_type.setText("已抢评");
                } else if (item.getIntValue("type") == 3) {
                    holder.tv_type.setText("大家评");
                } else if (item.getIntValue("type") == 4) {
                    holder.tv_type.setText("别人评");
                } else if (item.getIntValue("type") == 5) {
                    holder.tv_type.setText("已评画");
                } else {
                    holder.tv_type.setText("");
                }
            } else {
                holder.tv_type.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Asks the server to remove the follow from the current user to creator. The position argument
     * is not used in the request. On a non-empty reply with success true, every post by creator is
     * marked unfollowed, not just the tapped one.
     */
    private void cancelFollow(final int position, final int creator) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("from", MyPreferences.getUserId(context) + "");
        params.addQueryStringParameter("to", creator + "");
        // The xUtils send is asynchronous, and the callbacks run on the main thread, so they can
        // edit data and call notifyDataSetChanged.
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("followServices/remove_follow"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "取消关注sucess");
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject json = JSON.parseObject(responseInfo.result);
                    if (json.getBooleanValue("success")) {
                        // Starts at 1 because position 0 is the header. With 3 posts, getCount is
                        // 4 and i runs 1 to 3, which covers data indices 0 to 2.
                        for (int i = 1; i < getCount(); i++) {
                            if (getItem(i).getIntValue("userId") == creator) {
                                getItem(i).put("followed", false);
                            }
                        }
                        BaseAdapter_Forum_Main_Pay.this.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request is only logged, and the row keeps its current follow state.
                Log.d("tag", "取消关注false");
            }
        });
    }

    /**
     * Same flow as cancelFollow but calls add_follow. On success it sets followed to true on every
     * post whose userId equals creator, then redraws.
     */
    private void doFollow(final int position, final int creator) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("from", MyPreferences.getUserId(context) + "");
        params.addQueryStringParameter("to", creator + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, HttpUtil.getInstance().getServiceFullUrl("followServices/add_follow"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("tag", "执行关注sucess");
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    JSONObject json = JSON.parseObject(responseInfo.result);
                    if (json.getBooleanValue("success")) {
                        for (int i = 1; i < getCount(); i++) {
                            if (getItem(i).getIntValue("userId") == creator) {
                                getItem(i).put("followed", true);
                            }
                        }
                        BaseAdapter_Forum_Main_Pay.this.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("tag", "执行关注false");
            }
        });
    }

    private class ViewHolder {
        TextView tv_content, tv_replycount, tv_date, tv_follow, tv_nickname, tv_type, tv_praisecount, tv_scan_count;
        LinearLayout ll_praise, ll_double;
        RecyclerView recyclerview_guanzhu;
        RelativeLayout rl_praise;
        ImageView icon_praise_more, iv_praise, iv_single, iv1, iv2;
        private CircleImageView img;
        private MyGridView gv;
    }

    public class ViewSearchHolder {

        ImageView icon_search;

    }

    /**
     * Sends a like (p true) or an unlike (p false) for the post at list position, while showing a
     * modal progress dialog. On success it edits the post's count, liker ids and liker photos in
     * place, then redraws.
     */
    private class praise extends AsyncTask<String, Integer, JSONObject> {

        boolean p;
        int position;
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = CreateDialog.progressdialog(context, "正在提交数据，请稍后...");
            pd.show();
        }

        public praise(boolean p, int position) {
            super();
            this.p = p;
            this.position = position;
            // Writes to the adapter's shared userId field, not a field of this task, so the
            // request and the list edits use the id stored in preferences at the time of the
            // click.
            userId = MyPreferences.getUserId(context);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject res = null;
            try {
                // Runs off the main thread. Any exception, including a failed parse, leaves res
                // null, which onPostExecute reports as a failed submission.
                String result = HttpUtil.getInstance().modifyForumPraise(userId, getItem(position).getIntValue("id"), p);
                res = JSONObject.parseObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getBooleanValue("success")) {
                    // Assumes praiseCount is present; a like on a count of 5 stores 6, and an
                    // unlike stores 4.
                    int praiseCount = getItem(position).getInteger("praiseCount");
                    JSONArray praiseUserIdList = getItem(position).getJSONArray("praiseUserIdList");
                    if (p) {
                        praiseCount++;
                    } else {
                        praiseCount--;
                    }
                    getItem(position).put("praiseCount", praiseCount);
                    if (p) {
                        // The contains checks keep an id from being added twice or removed when it
                        // is absent.
                        if (!praiseUserIdList.contains(userId)) {
                            praiseUserIdList.add(userId);
                        }
                    } else {
                        if (praiseUserIdList.contains(userId)) {
                            // remove the element, not the index
                            praiseUserIdList.remove(Integer.valueOf(userId));
                        }
                    }
                    getItem(position).put("praiseUserIdList", praiseUserIdList);
                    String userImage = MyPreferences.getUserImage(context);
                    JSONArray praiseUserPhotoList = getItem(position).getJSONArray("praiseUserPhotoList");
                    if (p) {
                        if (!praiseUserPhotoList.contains(userImage)) {
                            // Inserted at index 0, so the current user's photo shows first in the
                            // liker row. It is matched by the photo string kept in preferences.
                            praiseUserPhotoList.add(0, userImage);
                        }
                    } else {
                        if (praiseUserPhotoList.contains(userImage)) {
                            praiseUserPhotoList.remove(userImage);
                        }
                    }
                    getItem(position).put("praiseUserPhotoList", praiseUserPhotoList);
                    notifyDataSetChanged();
                } else {
                    // The server refused the change, and its message is shown. The dialog is
                    // dismissed below on every path.
                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "数据提交失败，请重新尝试！", Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }
    }

    /**
     * Sends params[0] to the complaint service while showing a progress dialog, then shows a saved
     * toast on success or the server's message otherwise.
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
                String str = params[0];
                String res = HttpUtil.getInstance().submitComplain(str);
                obj = JSONObject.parseObject(res);
                // A reply without success, or any exception, counts as a failure.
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
                Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }
    }

    /**
     * Sends a friend request from the adapter's userId to the friend id in params[0], with the
     * same dialog and result handling as report.
     */
    private class AddFriend extends AsyncTask<Integer, Integer, Boolean> {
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
                String res = HttpUtil.getInstance().addFriend(userId, friendId);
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
                Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
            }
            pd.dismiss();
        }
    }

    private int dip2px(float dip) {
        // Converts density-independent pixels to pixels, with the added 0.5 rounding to the
        // nearest whole pixel. At density 1.5, 3dp gives 4.5 + 0.5 = 5 pixels.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
