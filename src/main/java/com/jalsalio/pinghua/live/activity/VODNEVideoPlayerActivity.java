/*
 * Plays a video in an NEVideoView and, when the video is unpaid, covers it with a dimmed overlay
 * and takes payment before entering the channel. onCreate configures the view from intent extras,
 * or from a VIEW intent's data URI, and starts playback before any payment check. uploadLiveOrder
 * fills tradeNo, productName, productDetail and the three amounts; the dialog, both AsyncTasks and
 * enterChannel later read these. enterChannel is reached through a zero amount due, an Alipay
 * result or a WeChat broadcast caught by PayReceiver, and its success clears the overlay.
 */
package com.jalsalio.pinghua.live.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayUtil;
import com.alipay.sdk.pay.PayResult;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.live.player.NEMediaController;
import com.jalsalio.pinghua.live.player.NEVideoView;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.personal.BaseAdapter_Pay_New;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MathUtil;
import com.jalsalio.pinghua.util.MyPreferences;
import com.jalsalio.pinghua.widget.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.neliveplayer.NEMediaPlayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点播界面，未付费时弹出支付对话框（支付宝或微信），支付后进入点播频道
 */

public class VODNEVideoPlayerActivity extends Activity {

    /**
     * Action string that both the receiver's IntentFilter and PayReceiver.onReceive match on; the
     * broadcast announcing a finished WeChat payment must use exactly this action.
     */
    public final static String WEIXIN_PAY_RESULT_SUCESS = "com.jalsalio.weixin.pay";

    public final static String TAG = "NELivePlayer/NEVideoPlayerActivity";

    /**
     * Used by the exit button, the controller listeners and the lifecycle methods;
     * release_resource is called on it from both the exit button and onDestroy.
     */
    public NEVideoView mVideoView;

    private Uri mUri;
    private String mTitle;
    private String mMediaType;
    private String mDecodeType;
    private String mVideoPath;
    /**
     * Intent extras: code decides whether the payment flow runs, videoName and fee build the order
     * text, and videoName, creator and needCharge are forwarded to enterVodChannel.
     */
    private String code, videoName, creator, needCharge, fee;
    private RelativeLayout mPlayToolbar;
    private ImageButton mPlayBack;
    private NEMediaController mMediaController;
    private TextView mFileName;
    private View mLoadingView;

    /**
     * Stays true unless decode_type is exactly "software"; "hardware" or any other value leaves
     * hardware decoding on.
     */
    private boolean mHardware = true;
    /**
     * Never reassigned in this class, so the view is told not to pause in the background and the
     * onPause/onResume branches are skipped.
     */
    private boolean pauseInBackgroud = false;

    /**
     * Player log levels; of these only NELP_LOG_SILENT is used, passed to setLogLevel in onCreate.
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG = 3;
    public static final int NELP_LOG_INFO = 4;
    public static final int NELP_LOG_WARN = 5;
    public static final int NELP_LOG_ERROR = 6;
    public static final int NELP_LOG_FATAL = 7;
    public static final int NELP_LOG_SILENT = 8;

    /**
     * A player separate from mVideoView, used here only for setLogLevel and getVersion; playback
     * itself goes through mVideoView.
     */
    NEMediaPlayer mMediaPlayer = new NEMediaPlayer();

    // 点击监听器
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        // Only the exit button is handled; the player resources are released before finish so
        // playback stops with the screen.
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.player_exit:// 返回
                    mVideoView.release_resource();
                    finish();
                    break;
            }
        }
    };

    /**
     * Relayouts the toolbar and redraws the video when the controller appears; it does not change
     * the toolbar's visibility.
     */
    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        public void onShown() {
            mPlayToolbar.requestLayout();
            mVideoView.invalidate();
            mPlayToolbar.postInvalidate();
        }
    };

    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            mPlayToolbar.setVisibility(View.INVISIBLE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in order: read extras, let a VIEW intent override the path, pick the decoder,
        // wire the views, configure and start playback, register the pay receiver, then branch on
        // code for payment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_vod);

        // 获取相关参数
        // 直播，或者是点播
        mMediaType = getIntent().getStringExtra("media_type");
        // 解码类型
        mDecodeType = getIntent().getStringExtra("decode_type");
        // 直播源/点播源地址
        mVideoPath = getIntent().getStringExtra("videoPath");
        // 进入点播界面需要用到
        code = getIntent().getStringExtra("code");
        videoName = getIntent().getStringExtra("videoName");
        creator = getIntent().getStringExtra("creator");
        needCharge = getIntent().getStringExtra("needCharge");
        fee = getIntent().getStringExtra("fee");
        //判断是否已经关注过主播
        Boolean followed = getIntent().getBooleanExtra("followed", false);

        // 外部的url跳转进入(demo页面点击别的app，可以选择用视频播放器)
        Intent intent = getIntent();
        // Only for ACTION_VIEW launches does the data URI replace the videoPath extra; all other
        // extras are still read as above.
        String intentAction = intent.getAction();
        if (!TextUtils.isEmpty(intentAction) && intentAction.equals(Intent.ACTION_VIEW)) {
            mVideoPath = intent.getDataString();
            Log.d(TAG, "videoPath = " + mVideoPath);
        }

        // 解码设置(硬解，软解),二选一
        if (mDecodeType.equals("hardware")) {
            mHardware = true;
        } else if (mDecodeType.equals("software")) {
            mHardware = false;
        }

        // 退出的按钮
        mPlayBack = (ImageButton) findViewById(R.id.player_exit);
        // 设置这个按钮背景的透明度
        mPlayBack.getBackground().setAlpha(0);

        // 显示的文件名称
        mFileName = (TextView) findViewById(R.id.file_name);

        // 取出最后一部分的url作为文件名..
        mUri = Uri.parse(mVideoPath);
        // Uses the last path segment as the title: a path of "/vod/abc.mp4" gives segments [vod,
        // abc.mp4] and shows "abc.mp4"; no segments shows the literal text "null".
        if (mUri != null) {
            List<String> segments = mUri.getPathSegments();
            setFileName((segments == null || segments.isEmpty()) ?
                    "null" : segments.get(segments.size() - 1));
        }

        // 播放工具栏
        mPlayToolbar = (RelativeLayout) findViewById(R.id.play_toolbar);
        // 默认是IVISIBLE,不显示
        mPlayToolbar.setVisibility(View.INVISIBLE);

        // 缓冲的载入界面
        mLoadingView = findViewById(R.id.buffering_prompt);

        // 播放控制器
        mMediaController = new NEMediaController(this, mMediaType, creator, followed);

        mVideoView = (NEVideoView) findViewById(R.id.video_view);

        //播放器参数设置
        if (mMediaType.equals("livestream")) {
            // The buffer strategy value is chosen only by whether media_type equals "livestream":
            // 0 for it, 1 for anything else.
            mVideoView.setBufferStrategy(0);
        } else {
            mVideoView.setBufferStrategy(1);
        }

        //设置播放器的控制器
        mVideoView.setMediaController(mMediaController);
        //设置等待界面
        mVideoView.setBufferingIndicator(mLoadingView);
        //设置视频类型（点播还是直播）
        mVideoView.setMediaType(mMediaType);
        //是否开启硬解
        mVideoView.setHardwareDecoder(mHardware);
        //设置后台是否暂停
        mVideoView.setPauseInBackground(pauseInBackgroud);
        //设置播放地址
        mVideoView.setVideoPath(mVideoPath);

        //设置日志级别
        mMediaPlayer.setLogLevel(NELP_LOG_SILENT);


        // 获得焦点
        mVideoView.requestFocus();
        // 播放
        mVideoView.start();

        // Logs the version reported by the separate mMediaPlayer instance.
        Log.d(TAG, "Version = " + mMediaPlayer.getVersion());

        //关联监听器
        mPlayBack.setOnClickListener(mOnClickEvent);
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);

        // 建立广播监听，获取微信支付成功以后发送过来的广播。
        receiver = new PayReceiver();
        // Registered before the payment dialog is shown, so a WeChat result broadcast sent while
        // this screen exists reaches PayReceiver.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(WEIXIN_PAY_RESULT_SUCESS);
        registerReceiver(receiver, mFilter);

        // Only code "error_vod_not_charged" starts payment; playback has already begun underneath.
        // setDialog runs before uploadLiveOrder because the order response writes into the amount
        // TextViews that setDialog assigns.
        if (code.equals("error_vod_not_charged")) {

            View v = findViewById(R.id.transparent);
            // Alpha 200 of 255 makes the overlay mostly opaque over the playing video until
            // enterChannel succeeds.
            v.getBackground().setAlpha(200);
            setDialog();
            uploadLiveOrder();

        } else {
            View v = findViewById(R.id.transparent);
            // Alpha 0 leaves the overlay fully transparent when no payment is needed.
            v.getBackground().setAlpha(0);
        }
    }

    // 弹出对话框
    public void setDialog() {
        // 布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 显示的布局
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_player, null);
        // 对应的视图
        tv_realMoney = (TextView) layout.findViewById(R.id.tv_realMoney);
        // 对应的视图
        tv_thirdPartyMoney = (TextView) layout.findViewById(R.id.tv_thirdPartyMoney);
        // 对应的视图
        tv_balancePayMoney = (TextView) layout.findViewById(R.id.tv_balancePayMoney);
        // 支付方式列表
        lv_pay_way = (MyListView) layout.findViewById(R.id.lv);

        // 一些数据，支付宝和微信支付
        data_pay_way = new ArrayList<HashMap<String, Object>>();
        // 支付宝支付
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Row order matters: Alipay is position 0 and WeChat position 1, which is how the positive
        // button picks a task. BaseAdapter_Pay_New reads the name, icon and state keys.
        map.put("name", "支付宝");
        map.put("icon", R.drawable.icon_alipay);
        map.put("state", true);
        data_pay_way.add(map);
        // 微信支付
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("name", "微信");
        map1.put("icon", R.drawable.icon_wx_pay);
        map1.put("state", false);
        data_pay_way.add(map1);

        // setItemChecked(0) preselects Alipay, so the button sees position -1 only if the list
        // clears its checked item.
        ba_pay_way = new BaseAdapter_Pay_New(this, data_pay_way);
        // 支付宝和微信支付列表设置成功
        lv_pay_way.setAdapter(ba_pay_way);
        // 默认选中某个
        lv_pay_way.setItemChecked(0, true);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(layout);
        dialog.setPositiveButton("立即支付", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // thirdPartyMoney stays 0.0 until the order response sets it, and any amount at or
                // below zero skips payment and calls enterChannel directly; e.g. a response with
                // thirdPartyMoney 0 enters at once.
                dialogInterface.dismiss();
                // 如果应付金额 <= 0，则直接走进房逻辑接口
                if (MathUtil.compare(thirdPartyMoney, Double.parseDouble("0")) <= 0) {
                    enterChannel();
                } else {
                    // The WeChat API object is created on each paid press and stored in api, which
                    // pay_weixin.onPostExecute uses to send the request.
                    api = WXAPIFactory.createWXAPI(VODNEVideoPlayerActivity.this, "YOUR_WX_APP_ID", true);
                    api.registerApp("YOUR_WX_APP_ID");
                    int position = lv_pay_way.getCheckedItemPosition();
                    if (position == -1) {
                        Toast.makeText(VODNEVideoPlayerActivity.this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
                    } else if (position == 0) {
                        new pay_ali().execute();
                    } else if (position == 1) {
                        // WeChat must be installed and support the pay API before pay_weixin is
                        // started; otherwise only a toast is shown.
                        if (!api.isWXAppInstalled()) {
                            Toast.makeText(VODNEVideoPlayerActivity.this, "微信未安装，无法支付！", Toast.LENGTH_SHORT).show();
                        } else if (!api.isWXAppSupportAPI()) {
                            Toast.makeText(VODNEVideoPlayerActivity.this, "当前版本不支持支付功能", Toast.LENGTH_SHORT).show();
                        } else {
                            new pay_weixin().execute();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Assigned in the positive button handler and read by pay_weixin.
     */
    private IWXAPI api;
    private TextView tv_realMoney, tv_thirdPartyMoney, tv_balancePayMoney;
    private MyListView lv_pay_way;
    private ArrayList<HashMap<String, Object>> data_pay_way;
    private BaseAdapter_Pay_New ba_pay_way;
    /**
     * Generated once per uploadLiveOrder call and reused by both payment tasks and enterChannel,
     * tying the server order, the payment and channel entry to one number.
     */
    private String tradeNo;
    // 真实金额，第三方金额，余额支付金额
    private double realMoney, thirdPartyMoney, balancePayMoney;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private PayReceiver receiver;
    /**
     * productName and productDetail are set to the same text in uploadLiveOrder; they become the
     * Alipay subject and body, and productName is also the WeChat product name.
     */
    private String productName;
    private String productDetail;

    /**
     * One HttpUtils instance serves both the order upload and the channel entry request.
     */
    private HttpUtils httpUtils = new HttpUtils();

    /**
     * Registers the order with the server before payment. With videoName "abc" and fee "9.9",
     * productDesc becomes "用户进入付费点播间abc : 9.9元". The response supplies the amounts the dialog
     * displays and the pay button compares.
     */
    public void uploadLiveOrder() {

        RequestParams params = new RequestParams();

        // A fresh trade number replaces any earlier one each time an order is uploaded.
        tradeNo = AlipayUtil.getOutTradeNo();

        JSONObject obj = new JSONObject();
        obj.put("phTradeNo", tradeNo);// 订单号
        obj.put("productDesc", "用户进入付费点播间" + videoName + " : " + fee + "元");
        obj.put("realMoney", fee);
        obj.put("orderType", "4");
        productDetail = "用户进入付费点播间" + videoName + " : " + fee + "元";


        // The user is nested as an object holding only its id, read from preferences as a string.
        JSONObject user = new JSONObject();
        // 用户id
        user.put("id", MyPreferences.getUserId(getApplicationContext()) + "");

        obj.put("user", user);

        // The whole order goes as one JSON string in the orderStr parameter, with productName sent
        // alongside.
        String orderStr = obj.toJSONString();
        params.addQueryStringParameter("orderStr", orderStr);
        productName = "用户进入付费点播间" + videoName + " : " + fee + "元";
        params.addQueryStringParameter("productName", "用户进入付费点播间" + videoName + " : " + fee + "元");

        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("orderService/add_order_info"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("tag", "上传直播订单到服务器sucess");
                        // An empty body, or one without a result object, leaves the amounts at
                        // their previous values (0.0 at first) and the labels blank.
                        if (!TextUtils.isEmpty(responseInfo.result)) {

                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (obj == null || obj.getJSONObject("result") == null) return;

                            // fastjson's getDoubleValue yields 0 for an absent key, so a result
                            // lacking thirdPartyMoney takes the zero-amount path.
                            realMoney = obj.getJSONObject("result").getDoubleValue("realMoney");
                            balancePayMoney = obj.getJSONObject("result").getDoubleValue("balancePayMoney");
                            thirdPartyMoney = obj.getJSONObject("result").getDoubleValue("thirdPartyMoney");

                            tv_realMoney.setText("房间收费：" + realMoney);
                            tv_balancePayMoney.setText("账户余额：" + balancePayMoney);
                            tv_thirdPartyMoney.setText("应付金额：" + thirdPartyMoney);


                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure is only logged; the amounts stay 0.0, so pressing pay would go
                        // straight to enterChannel.
                        Log.d("tag", "上传直播订单到服务器false");
                    }
                });

    }

    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check before entering the channel.
            if (intent.getAction().equals(WEIXIN_PAY_RESULT_SUCESS)) {
                enterChannel();
            }
        }
    }

    /**
     * Reports entry with the trade number so the server can relate it to the payment; called after
     * a zero amount, an Alipay status of 9000 or 8000, or a WeChat broadcast.
     */
    public void enterChannel() {

        RequestParams params = new RequestParams();
        // 付费点播的视频的名字
        params.addQueryStringParameter("videoName", videoName);
        // 进入点播视频的用户的id
        params.addQueryStringParameter("userId", MyPreferences.getUserId(getApplicationContext()) + "");
        // 是否付费，付费的金额
        params.addQueryStringParameter("needCharge", needCharge);
        // 创建人的名字
        params.addQueryStringParameter("creator", creator);
        // 交易订单号
        params.addQueryStringParameter("tradeNo", tradeNo);


        httpUtils.send(HttpRequest.HttpMethod.POST,
                HttpUtil.getInstance().getServiceFullUrl("neteaseVCloudServices/enterVodChannel"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("tag", "再次登入点播频道sucess");
                        // The response body is not examined: any HTTP success clears the overlay
                        // and reveals the video.
                        View v = findViewById(R.id.transparent);
                        v.getBackground().setAlpha(0);


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("tag", "再次登入点播频道false");
                        // On failure the overlay stays dimmed and the user is told entry failed.
                        Toast.makeText(VODNEVideoPlayerActivity.this, "进入频道失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * 支付宝支付
     */
    public class pay_ali extends AsyncTask<Void, Integer, Boolean> {

        private String orderInfo;
        private String res;

        @Override
        protected Boolean doInBackground(Void... params) {

            // Builds the order string with thirdPartyMoney turned to text by concatenation (9.9
            // becomes "9.9"), signs it and runs the blocking PayTask off the UI thread. Any
            // exception returns false, and onPostExecute then shows nothing.
            try {
                orderInfo = AlipayUtil.getOrderInfo(productName, productDetail, thirdPartyMoney + "", tradeNo);
                Log.e("orderInfo", orderInfo);


                String sign = AlipayUtil.sign(orderInfo);
                Log.e("sign", sign);

                try {
                    //仅需对sign 做URL编码
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Only the URL-encoded signature is quoted and appended, followed by the sign type
                // parameter, to form the string PayTask expects.
                final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayUtil.getSignType();
                Log.e("payInfo", payInfo);

                PayTask alipay = new PayTask(VODNEVideoPlayerActivity.this);
                // pay() blocks until the Alipay flow ends and returns its raw result string, which
                // PayResult parses later.
                res = alipay.pay(payInfo);

                Log.e("result", res);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result, meaning an exception in doInBackground, produces no message.
            if (result) {
                PayResult payResult = new PayResult(res);
                String resultStatus = payResult.getResult();
                // Only the result status decides the outcome; the getResult value read just above
                // is overwritten.
                resultStatus = payResult.getResultStatus();
                Log.d("tag", "resultStatus:" + resultStatus);
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(VODNEVideoPlayerActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

                    // 支付成功之后，请求接口进入频道
                    enterChannel();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // “8000”代表支付结果还在等待确认，同样请求接口进入频道
                    enterChannel();
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    Toast.makeText(VODNEVideoPlayerActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 微信支付
     */
    public class pay_weixin extends AsyncTask<Void, Integer, JSONObject> {

        private String res;
        /**
         * Shown in onPreExecute and dismissed in onPostExecute's finally, so it covers the whole
         * order request whatever the outcome.
         */
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CreateDialog.progressdialog(VODNEVideoPlayerActivity.this, "获取订单中...");
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // Asks the server to place the WeChat order for this trade number; any exception,
                // including a parse failure, returns null, which onPostExecute reports with a
                // retry toast.
                String res = HttpUtil.getInstance().unifiedOrder(tradeNo, productName);
                Log.e("result", res);
                return JSONObject.parseObject(res);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    // Expects success true and a result object with appid, partnerid, prepayid,
                    // noncestr, timestamp, package and paysign; otherwise the server's message is
                    // toasted.
                    if (result.getBooleanValue("success")) {
                        JSONObject json = result.getJSONObject("result");
                        PayReq req = new PayReq();
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("paysign");
                        req.extData = "app data"; // optional
                        Log.e("onPostExecute", "appId:" + req.appId + ",partnerId:" + req.partnerId + ",prepayId:" + req.prepayId + ",nonceStr：" + req.nonceStr + ",timeStamp:" + req.timeStamp + ",sign:" + req.sign);

                        // sendReq only hands the request to WeChat; its boolean is logged, and the
                        // payment outcome arrives later through the WEIXIN_PAY_RESULT_SUCESS
                        // broadcast.
                        Boolean re = api.sendReq(req);
                        Log.e(TAG, "weixin pay result: " + re);

                    } else {
                        Toast.makeText(VODNEVideoPlayerActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VODNEVideoPlayerActivity.this, "发起微信支付请求失败，请重新提交支付！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                pd.dismiss();
            }
        }
    }

    /**
     * Stores the title in mTitle and shows it centered in the file name view.
     */
    public void setFileName(String name) {
        mTitle = name;
        if (mFileName != null) {
            mFileName.setText(mTitle);
        }
        mFileName.setGravity(Gravity.CENTER);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "NEVideoPlayerActivity onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "NEVideoPlayerActivity onPause");

        // Pauses playback only when background pausing is enabled.
        if (pauseInBackgroud) {
            mVideoView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "NEVideoPlayerActivity onDestroy");
        // 释放播放器
        mVideoView.release_resource();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "NEVideoPlayerActivity onStart");

        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "NEVideoPlayerActivity onResume");

        // Resumes playback only when background pausing is enabled and the view is not paused.
        if (pauseInBackgroud && !mVideoView.isPaused()) {
            mVideoView.start();
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "NEVideoPlayerActivity onRestart");

        super.onRestart();
    }

}
