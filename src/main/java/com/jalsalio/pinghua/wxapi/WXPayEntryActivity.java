/*
 * Receives WeChat pay results and turns them into broadcasts or toasts. onCreate and onNewIntent
 * both hand the intent to the SDK, which calls onResp with the result. onResp finishes the
 * activity whatever the outcome, so it stays open only while the SDK handles the intent.
 */
package com.jalsalio.pinghua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付的回调页：微信把支付结果（PayResp）交给这里。支付成功时发出支付页等待的广播
 * "com.jalsalio.weixin.pay"（商品、活动、评画、直播）和 "com.jalsalio.weixin.recharge"（充值），
 * 各页收到后向服务器查询订单；所有 PayReq 的 extData 相同，分不出是哪一种，所以两个都发。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// 不是微信带来的结果就直接关闭
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses act; any other response type just closes the page.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				sendBroadcast(new Intent("com.jalsalio.weixin.pay"));
				sendBroadcast(new Intent(RechargeOrderConfirm.WEIXIN_RECHARGE));
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}
}
