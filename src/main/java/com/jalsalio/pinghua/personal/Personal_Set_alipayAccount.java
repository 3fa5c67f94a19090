/*
 * Collects a payment account and a name and stores them in preferences as one comma-joined string,
 * with no network call. The button calls save only once both fields are non-empty, and save reads
 * the value back to choose between the success and failure toast.
 */
package com.jalsalio.pinghua.personal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.util.MyPreferences;
import com.umeng.analytics.MobclickAgent;

public class Personal_Set_alipayAccount extends Activity{
    private EditText et_alipay_account, et_name;
    private Button bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_set_alipayaccount);
        ImageButton ib_back=(ImageButton) findViewById(R.id.rl_title).findViewById(R.id.ib_back);
        ib_back.setVisibility(View.VISIBLE);
        ib_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView tv_title=(TextView) findViewById(R.id.rl_title).findViewById(R.id.tv_title);
        tv_title.setText("绑定支付宝");
        et_alipay_account=(EditText) findViewById(R.id.et_alipay_account);
        et_name=(EditText) findViewById(R.id.et_name);
        bt=(Button) findViewById(R.id.bt);
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks stop at the first empty field and focus it, so save runs only with both
                // fields filled.
                if(TextUtils.isEmpty(et_alipay_account.getText())){
                    Toast.makeText(Personal_Set_alipayAccount.this, "请输入支付宝账号！", Toast.LENGTH_SHORT).show();
                    et_alipay_account.requestFocus();
                }else if(TextUtils.isEmpty(et_name.getText())){
                    Toast.makeText(Personal_Set_alipayAccount.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
                    et_name.requestFocus();
                }else{
                    save();
                }
            }
        });
    }
    public void save(){
        String alipayaccout=et_alipay_account.getText().toString();
        String name=et_name.getText().toString();
        // The value is the untrimmed account and name joined by one comma; for example "a1" and
        // "b2" are stored as "a1,b2".
        MyPreferences.setAlipayAccount(Personal_Set_alipayAccount.this,alipayaccout+","+name);
        String str = alipayaccout+","+name;
        Log.d("tag", "str:" + str);
        Log.d("tag", "MyPreferences.getAlipayAccount:" + MyPreferences.getAlipayAccount(this));
        // Success is judged by reading the preference back and comparing it with the string just
        // built; only an exact match closes the screen.
        if(str.equals(MyPreferences.getAlipayAccount(this))){
        	Toast.makeText(Personal_Set_alipayAccount.this,"绑定成功！",Toast.LENGTH_SHORT).show();
            finish();
        }else{
        	Toast.makeText(Personal_Set_alipayAccount.this,"绑定失败！",Toast.LENGTH_SHORT).show();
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
