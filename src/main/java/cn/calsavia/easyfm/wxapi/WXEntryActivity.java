/*
 * Receives the result intent from WeChat, passes it to onResp through handleIntent, and closes at
 * once. Only a successful SendAuth answer is kept: its code is stored in the application's temp
 * data.
 */
package cn.calsavia.easyfm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.calsavia.easyfm.EZFMApplication;

/**
 * The WeChat SDK's entry point: WeChat answers here (package + ".wxapi.WXEntryActivity"). An
 * accepted sign-in hands its code to the temp data, which SignInActivity or ThirdBindActivity
 * redeems when it resumes; then this screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true argument asks the SDK to check the signature of the WeChat app.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.handleIntent(getIntent(), this);
        // The screen finishes in onCreate, so it never stays in front.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled answers, and answers that are not sign-ins, leave the temp data
        // unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EZFMApplication.getInstance().getTempData().setWeChatCode(((SendAuth.Resp) resp).code);
        }
    }
}
