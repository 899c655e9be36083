/*
 * Receives the payment result intent from WeChat, passes it to onResp through handleIntent, and
 * closes at once. The error code of a payment answer is stored in the application's temp data.
 */
package cn.calsavia.easyfm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.calsavia.easyfm.EZFMApplication;

/**
 * Where WeChat hands back its answer to a payment that RewardFragment asked for. The WeChat SDK
 * reads the answer; its result code (0 paid, -1 failed, -2 cancelled) goes to the shared temp
 * data, which RewardFragment shows when it is back in front. It shows nothing itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the sign-in entry, this call passes no signature-check flag.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        // The screen finishes in onCreate, so it never stays in front.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment answers are stored, and every error code is stored, whether it is success
        // or not.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EZFMApplication.getInstance().getTempData().setWeChatPayResult(resp.errCode);
        }
    }
}
