/*
 * Screen for either changing the login password or setting the withdrawal password, chosen by the
 * integer extra "flag" read in onCreate. A flag of 0 shows the old, new and confirm fields and
 * runs Save; a flag of 1 shows the phone and verification-code fields and runs getCode, then
 * save_pay_passward. Each AsyncTask reads the EditTexts on its background thread, calls HttpUtil
 * and parses the reply with fastjson, and onPostExecute shows a toast built from that reply.
 * getCode stores the returned code and its phone in captcha and captchaPhone, which
 * save_pay_passward checks before sending anything, so a code must be fetched first. A successful
 * fetch also starts the resend countdown in runnable.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.net.HttpUtil;
import com.jalsalio.pinghua.util.CreateDialog;
import com.jalsalio.pinghua.util.MyPreferences;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改登录密码/设置提现密码页面
 *
 */
public class Personal_Password extends Activity {
    private EditText et_pw, et_pw_new, et_pw_ensure;
    private Button bt;
    private int flag, from;
    private EditText et_phone, et_verification_entry;
    private LinearLayout ll_verification;
    private Button bt_verification_get;
    /**
     * Filled by getCode from the reply's "result" field and stays empty until a reply parses, so
     * save_pay_passward rejects every entry before then.
     */
    String captcha = "";// 验证码
    /**
     * Phone number the stored code was requested for; if et_phone is edited after the fetch,
     * save_pay_passward reports a wrong code.
     */
    String captchaPhone = "";// 验证码对应的手机号

    // Handler对象,用于操作线程
    Handler handler = new Handler();
    /**
     * Seconds left before another code can be requested; runnable counts it down and resets it to
     * 60 once it reaches zero.
     */
    int time = 60;
    // 参数runnable，为更新数据的代码
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.d("tag", "线程：" + Thread.currentThread().getId());
            if (time > 0) {
                time--;
                bt_verification_get.setText(time + "秒后重发");
                // 每次执行完，启动延时1秒执行该线程
                handler.postDelayed(this, 1000);
            } else {
                time = 60;
                bt_verification_get.setText("点击获取");
                bt_verification_get.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_password);
        ImageButton ib_back = (ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
        ib_back.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        et_pw_new = (EditText) findViewById(R.id.et_pw_new);
        bt = (Button) findViewById(R.id.bt);
        Intent intent = getIntent();
        // Any value other than 0 or 1, including the default 10 when the extra is absent, runs
        // neither branch, so bt gets no listener.
        flag = intent.getIntExtra("flag", 10);// 0--设置登录密码；1--设置提现密码
        TextView tv_title = (TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
        if (flag == 0) {
            tv_title.setText("修改登录密码");
            // et_pw and et_pw_ensure are looked up only in this branch, and Save, which reads
            // et_pw, is started only from here.
            et_pw = (EditText) findViewById(R.id.et_pw);
            et_pw.setVisibility(View.VISIBLE);
            et_pw_ensure = (EditText) findViewById(R.id.et_pw_ensure);
            et_pw_ensure.setVisibility(View.VISIBLE);
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The checks run in field order and stop at the first empty field, focusing
                    // it; only a filled form whose new and confirmation text match starts Save,
                    // and the old password is left to the server.
                    if (TextUtils.isEmpty(et_pw.getText())) {
                        Toast.makeText(Personal_Password.this, "请输入原密码！", Toast.LENGTH_SHORT).show();
                        et_pw.requestFocus();
                    } else if (TextUtils.isEmpty(et_pw_new.getText())) {
                        Toast.makeText(Personal_Password.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
                        et_pw_new.requestFocus();
                    } else if (TextUtils.isEmpty(et_pw_ensure.getText())) {
                        Toast.makeText(Personal_Password.this, "请确认新密码！", Toast.LENGTH_SHORT).show();
                        et_pw_ensure.requestFocus();
                    } else {
                        String pw_new = et_pw_new.getText().toString();
                        String pw_ensure = et_pw_ensure.getText().toString();
                        if (!TextUtils.equals(pw_new, pw_ensure)) {
                            Toast.makeText(Personal_Password.this, "新密码和确认密码不同！", Toast.LENGTH_SHORT).show();
                            et_pw_ensure.requestFocus();
                        } else {
                            new Save().execute();
                        }
                    }
                }
            });
        } else if (flag == 1) {
            tv_title.setText("设置提现密码");
            from = intent.getIntExtra("from", 10);
            et_phone = (EditText) findViewById(R.id.et_phone);
            et_phone.setVisibility(View.VISIBLE);
            ll_verification = (LinearLayout) findViewById(R.id.ll_verification);
            ll_verification.setVisibility(View.VISIBLE);
            et_verification_entry = (EditText) findViewById(R.id.et_verification_entry);
            bt_verification_get = (Button) findViewById(R.id.bt_verification_get);
            bt_verification_get.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the length is checked, so any 11-character entry passes.
                    if (et_phone.getText().length() != 11) {
                        Toast.makeText(Personal_Password.this, "请正确输入手机号！", Toast.LENGTH_SHORT).show();
                        et_phone.requestFocus();
                    } else {
                        // The bound number comes from preferences, not from et_phone. If none is
                        // stored, a dialog offers to open Register_Verify with from=3 and no code
                        // is requested.
                        String movetel = MyPreferences.getMovetel(getApplicationContext()).toString().trim();
                        if (TextUtils.isEmpty(movetel)) {
                            DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(Personal_Password.this, Register_Verify.class);
                                    intent.putExtra("from", 3);
                                    startActivity(intent);
                                }
                            };
                            CreateDialog.PhoneDialog(Personal_Password.this, "提示",
                                    " 您还没有绑定手机号码！", positiveButtonClickListener).show();
                        } else {
                            new getCode().execute();
                        }
                    }
                }
            });
            bt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only non-empty fields are required here; the code itself is compared in
                    // save_pay_passward.
                    if (TextUtils.isEmpty(et_pw_new.getText())) {
                        Toast.makeText(Personal_Password.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
                        et_pw_new.requestFocus();
                    } else if (TextUtils.isEmpty(et_verification_entry.getText())) {
                        Toast.makeText(Personal_Password.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
                        et_verification_entry.requestFocus();
                    } else {
                        new save_pay_passward().execute();
                    }
                }
            });
        }
        Log.d("tag", "线程：" + Thread.currentThread().getId());
    }

    /**
     * Sends the user name from preferences with the trimmed old and new passwords while a progress
     * dialog is shown.
     */
    public class Save extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CreateDialog.progressdialog(Personal_Password.this, "正在保存数据，请稍后……");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            try {
                String userName = MyPreferences.getUserName(Personal_Password.this);
                String passwordOld = et_pw.getText().toString().trim();
                String passwordNew = et_pw_new.getText().toString().trim();
                String msg = HttpUtil.getInstance().modifyUserPassword(userName, passwordOld, passwordNew);
                Log.e("Personal_Password save", msg);
                // Any exception, including a reply fastjson cannot parse, leaves result null,
                // which onPostExecute reports as an unknown error.
                result = JSONObject.parseObject(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result == null) {
                Toast.makeText(Personal_Password.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
            } else {
                // The server's message is shown either way; only on success is the trimmed new
                // password stored in preferences and RESULT_OK returned before closing.
                Toast.makeText(Personal_Password.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                if (result.getBooleanValue("success")) {
                    MyPreferences.setPassWord(Personal_Password.this, et_pw_new.getText().toString().trim());
                    Personal_Password.this.setResult(RESULT_OK);
                    Personal_Password.this.finish();
                }
            }
        }
    }

    /**
     * Requests a payment code for the typed phone and the stored user id, without a progress
     * dialog.
     */
    public class getCode extends AsyncTask<Void, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonobject = null;
            try {
                String movetel = et_phone.getText().toString().trim();
                String uid = MyPreferences.getUserId(getApplicationContext()) + "";
                String result = HttpUtil.getInstance().getPaymentCode(movetel, uid);
                jsonobject = JSONObject.parseObject(result);
                Log.d("tag", "获取验证码之字段：" + jsonobject);
                // The code is kept whenever the reply parses, even if "success" is false, and
                // captchaPhone is set right after it so the pair stays together; a null parse
                // throws here and leaves both unchanged.
                captcha = jsonobject.getString("result");
                captchaPhone = movetel;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.getBooleanValue("success")) {
                    // Disabling the button and posting the first tick one second later starts the
                    // countdown; runnable makes it clickable again when time runs out.
                    bt_verification_get.setClickable(false);// 点击获取验证码按钮后将按钮置为不可用
                    handler.postDelayed(runnable, 1000);
                } else {
                    Toast.makeText(Personal_Password.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                // 接口数据返回为null，说明http请求发生异常
                Toast.makeText(Personal_Password.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class save_pay_passward extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = CreateDialog.progressdialog(Personal_Password.this, "正在保存数据，请稍后……");
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonobject = null;
            try {
                String movetel = et_phone.getText().toString().trim();
                String pay_passward_new = et_pw_new.getText().toString().trim();
                String code = et_verification_entry.getText().toString().trim();
                // A missing, wrong or stale code returns a local success=false object, so no
                // request is sent and onPostExecute shows its message just as it would a server
                // error.
                if (TextUtils.isEmpty(captcha) || !TextUtils.equals(captcha, code)
                        || !TextUtils.equals(captchaPhone, movetel)) {
                    jsonobject = new JSONObject();
                    jsonobject.put("success", false);
                    jsonobject.put("message", "验证码错误！");
                    return jsonobject;
                }
                String result = HttpUtil.getInstance().modifyPaymentPassword(movetel, pay_passward_new);
                jsonobject = JSONObject.parseObject(result);
                Log.d("tag", "修改支付密码之字段：" + jsonobject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonobject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result == null) {
                Toast.makeText(Personal_Password.this, R.string.unknowen_error, Toast.LENGTH_SHORT).show();
            } else {
                // "success" covers the request and "result" covers whether the password was set;
                // only both true closes the screen.
                if (result.getBooleanValue("success")) {
                    if (result.getBooleanValue("result")) {
                        Toast.makeText(Personal_Password.this, "提现密码设置成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(Personal_Password.this, "提现密码设置失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Personal_Password.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent sees when this screen is shown
        // and hidden.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
