/*
 * Shows which sign-in methods are bound to the current session's account and binds or unbinds
 * them. loadBindState fills the four state fields and boundCount from the bind list, and onClick
 * reads those states. An unbound entry starts a social login, or opens BindPhoneActivity for
 * phone; a bound one asks to confirm an unbind. QQ and Weibo logins report through loginCallback,
 * while WeChat leaves a code in temp data that onResume exchanges for a token and user info before
 * calling loginCallback itself. handleLoginResult turns each login into bindAccount, and every
 * successful bind or unbind updates the matching button and boundCount.
 */
package cn.calsavia.easyfm.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.mitano.social.SocialManager;
import com.mitano.social.listener.LoginListener;
import com.mitano.userplatform.model.PlainResultEntity;
import com.mitano.userplatform.model.CheckThirdBindResultEntity;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.mitano.userplatform.model.BindThirdAccountResultEntity;
import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.constant.SocialNetworkType;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThirdBindActivity extends BaseActivity implements View.OnClickListener {
    private Button phoneBindButton;
    private Button qqBindButton;
    private Button wechatBindButton;
    private Button weiboBindButton;
    private LinearLayout wholeView;
    /**
     * Each bind state is 0 before the bind list arrives, 1 when bound (button shows unbind on red)
     * and 2 when not bound (button shows bind).
     */
    private int phoneBindState;
    private int qqBindState;
    private int wechatBindState;
    private int weiboBindState;
    /**
     * Number of bound methods. It starts at 1 until the list arrives, is then set to the list
     * size, and moves by one with each successful bind or unbind. Unbinding is refused unless it
     * is above 1, so the last method cannot be removed.
     */
    private int boundCount;
    private SocialManager socialLogin;
    private String phone;
    /**
     * Shared by SocialManager and the WeChat path, so every login, whatever its source, ends in
     * handleLoginResult.
     */
    private LoginListener loginCallback = (loginType, openId, accessToken, nickName, headImage) -> handleLoginResult(
            loginType, openId, accessToken, nickName, headImage);

    @Override
    public String getTitleText() {
        return getString(R.string.label_account_bind);
    }

    @Override
    public void initView() {
        // The SocialManager gets this activity and the shared listener here, before any button can
        // be pressed; onActivityResult later passes results on to it.
        socialLogin = new SocialManager(this, getString(R.string.app_name));
        socialLogin.setLoginListener(loginCallback);
        wholeView = findViewById(R.id.whole_view);
        phoneBindButton = findViewById(R.id.button_bind_phone);
        phoneBindButton.setOnClickListener(this);
        wechatBindButton = findViewById(R.id.button_bind_wechat);
        wechatBindButton.setOnClickListener(this);
        qqBindButton = findViewById(R.id.button_bind_qq);
        qqBindButton.setOnClickListener(this);
        weiboBindButton = findViewById(R.id.button_bind_weibo);
        weiboBindButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        phoneBindState = 0;
        qqBindState = 0;
        wechatBindState = 0;
        weiboBindState = 0;
        // States and count are reset before the requests, so a click before the list arrives sees
        // state 0 and boundCount 1.
        boundCount = 1;
        loadBindState();
        EZFMApplication.getInstance().getUserPlatform().getUserInfo(this,
                EZFMApplication.getInstance().getTempData().getSession(), new ResultCallback<UserInfoResponseCode>() {
                    @Override
                    public void onSuccess(UserInfoResponseCode entity) {
                        handleUserInfo(entity);
                    }

                    public void handleUserInfo(UserInfoResponseCode entity) {
                        // Kept only for phone unbind, which sends the number; a failed request
                        // leaves it null, since onError does nothing.
                        phone = entity.getUserInfo().getPhoneNumber();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A nonempty code means a WeChat login has returned. It is cleared right after the
        // exchange starts, so a later resume does not send the same code again.
        if (!TextUtils.isEmpty(EZFMApplication.getInstance().getTempData().getWeChatCode())) {
            requestWeChatToken(EZFMApplication.getInstance().getTempData().getWeChatCode());
            EZFMApplication.getInstance().getTempData().setWeChatCode("");
        }
    }

    private void loadBindState() {
        String currentSession = EZFMApplication.getInstance().getTempData().getSession();
        // Asks for the bind list of the current session; its reply sets each button's text,
        // background and state, and boundCount.
        EZFMApplication.getInstance().getUserPlatform().requestBindList(this, currentSession, new ResultCallback<CheckThirdBindResultEntity>() {
            @Override
            public void onSuccess(CheckThirdBindResultEntity bindResult) {
                handleBindState(bindResult);
            }

            public void handleBindState(CheckThirdBindResultEntity bindResult) {
                // A null list counts as a failed request: its message is shown, and the buttons
                // keep their text, states and enabled flags.
                if (bindResult.getList() != null) {
                    // All four buttons are enabled on any non-null list, empty included.
                    phoneBindButton.setEnabled(true);
                    wechatBindButton.setEnabled(true);
                    qqBindButton.setEnabled(true);
                    weiboBindButton.setEnabled(true);
                    boundCount = bindResult.getList().size();
                    // The types are joined as "a,b," and matched by case-sensitive substring. A
                    // list of "phone" and "WeiXin" gives "phone,WeiXin,", so phone and WeChat
                    // become 1, Weibo and QQ become 2, and boundCount is 2.
                    StringBuilder bindList = new StringBuilder();
                    for (String type : bindResult.getList()) {
                        bindList.append(type).append(",");
                    }
                    String bindLists = bindList.toString();
                    if (bindLists.contains("phone")) {
                        phoneBindState = 1;
                        phoneBindButton.setText(R.string.label_unbind);
                        phoneBindButton.setBackgroundResource(R.drawable.button_common_red);
                    } else {
                        phoneBindState = 2;
                        phoneBindButton.setText(R.string.label_bind);
                        phoneBindButton.setBackgroundResource(R.drawable.button_common);
                    }
                    if (bindLists.contains("WeiXin")) {
                        wechatBindState = 1;
                        wechatBindButton.setText(R.string.label_unbind);
                        wechatBindButton.setBackgroundResource(R.drawable.button_common_red);
                    } else {
                        wechatBindState = 2;
                        wechatBindButton.setText(R.string.label_bind);
                        wechatBindButton.setBackgroundResource(R.drawable.button_common);
                    }
                    if (bindLists.contains("WeiBo")) {
                        weiboBindState = 1;
                        weiboBindButton.setText(R.string.label_unbind);
                        weiboBindButton.setBackgroundResource(R.drawable.button_common_red);
                    } else {
                        weiboBindState = 2;
                        weiboBindButton.setText(R.string.label_bind);
                        weiboBindButton.setBackgroundResource(R.drawable.button_common);
                    }
                    if (bindLists.contains("QQ")) {
                        qqBindState = 1;
                        qqBindButton.setText(R.string.label_unbind);
                        qqBindButton.setBackgroundResource(R.drawable.button_common_red);
                    } else {
                        qqBindState = 2;
                        qqBindButton.setText(R.string.label_bind);
                        qqBindButton.setBackgroundResource(R.drawable.button_common);
                    }
                } else {
                    Snackbar.make(wholeView, bindResult.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text "null" for the Snackbar.
                Snackbar.make(wholeView, String.valueOf(e.getMessage()), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (socialLogin != null) {
            // Passes every activity result on to SocialManager, which handles those belonging to
            // its logins.
            socialLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only state 2 starts a bind; state 1, and also the initial 0, open the unbind dialog.
        // Phone binding goes to BindPhoneActivity, while the others set up their SDK with an app
        // id and start a login that later reaches handleLoginResult.
        if (view == phoneBindButton) {
            if (phoneBindState == 2) {
                startActivity(new Intent(this, BindPhoneActivity.class));
            } else {
                showUnbindDialog(null);
            }
        } else if (view == qqBindButton) {
            if (qqBindState == 2) {
                socialLogin.initTencent("YOUR_QQ_APP_ID");
                socialLogin.loginQQ();
            } else {
                showUnbindDialog(SocialNetworkType.QQ);
            }
        } else if (view == wechatBindButton) {
            if (wechatBindState == 2) {
                socialLogin.initWeChat("YOUR_WECHAT_APP_ID");
                socialLogin.loginWeChat();
            } else {
                showUnbindDialog(SocialNetworkType.Wechat);
            }
        } else if (view == weiboBindButton) {
            if (weiboBindState == 2) {
                socialLogin.initWeiboSso("YOUR_WEIBO_APP_KEY");
                socialLogin.loginWeibo();
            } else {
                showUnbindDialog(SocialNetworkType.Weibo);
            }
        }
    }

    /**
     * A null type stands for the phone binding; the type is carried to unbindAccount when Yes is
     * tapped.
     */
    private void showUnbindDialog(SocialNetworkType type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.tip_unbind);
        builder.setPositiveButton(R.string.label_yes, (dialogInterface, i) -> unbindAccount(type, dialogInterface, i));
        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        builder.show();
    }

    /**
     * Runs when Yes is tapped. The boundCount check comes first, so nothing is sent while only one
     * method is bound.
     */
    private void unbindAccount(SocialNetworkType type, DialogInterface dialogInterface, int i) {
        // Example: with boundCount 2, a QQ unbind is sent and its success drops the count to 1, so
        // a following unbind only shows tip_bind_left without a request.
        if (boundCount > 1) {
            if (type == null) {
                // Phone unbind passes the phone number and no type. The number is still null if
                // getUserInfo has not returned yet.
                EZFMApplication.getInstance().getUserPlatform().unbind(this,
                        EZFMApplication.getInstance().getTempData().getSession(), phone, null,
                        new ResultCallback<PlainResultEntity>() {
                            @Override
                            public void onSuccess(PlainResultEntity entity) {
                                handlePhoneUnbind(entity);
                            }

                            public void handlePhoneUnbind(PlainResultEntity entity) {
                                Snackbar.make(wholeView, entity.getMessage(), Snackbar.LENGTH_SHORT).show();
                                // A state of "0" marks success; any other state only shows the
                                // message.
                                if (entity.getState().equals("0")) {
                                    phoneBindState = 2;
                                    phoneBindButton.setText(R.string.label_bind);
                                    phoneBindButton.setBackgroundResource(R.drawable.button_common);
                                    boundCount--;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Snackbar.make(wholeView, String.valueOf(e.getMessage()), Snackbar.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // A third-party unbind passes the type and no phone number.
                EZFMApplication.getInstance().getUserPlatform().unbind(this,
                        EZFMApplication.getInstance().getTempData().getSession(), null, type,
                        new ResultCallback<PlainResultEntity>() {
                            @Override
                            public void onSuccess(PlainResultEntity entity) {
                                handleThirdUnbind(entity);
                            }

                            public void handleThirdUnbind(PlainResultEntity entity) {
                                Snackbar.make(wholeView, entity.getMessage(), Snackbar.LENGTH_SHORT).show();
                                if (entity.getState().equals("0")) {
                                    // The type chooses which button to reset; boundCount drops on
                                    // any success.
                                    if (type == SocialNetworkType.Wechat) {
                                        wechatBindState = 2;
                                        wechatBindButton.setText(R.string.label_bind);
                                        wechatBindButton.setBackgroundResource(R.drawable.button_common);
                                    } else if (type == SocialNetworkType.Weibo) {
                                        weiboBindState = 2;
                                        weiboBindButton.setText(R.string.label_bind);
                                        weiboBindButton.setBackgroundResource(R.drawable.button_common);
                                    } else if (type == SocialNetworkType.QQ) {
                                        qqBindState = 2;
                                        qqBindButton.setText(R.string.label_bind);
                                        qqBindButton.setBackgroundResource(R.drawable.button_common);
                                    }
                                    boundCount--;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Snackbar.make(wholeView, String.valueOf(e.getMessage()), Snackbar.LENGTH_SHORT).show();
                            }
                        });
            }
        } else {
            Snackbar.make(wholeView, R.string.tip_bind_left, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * The negative button closes the dialog without unbinding.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Binds the third-party openId to the account of the current session, with null for the two
     * arguments before the type. On success, a nonzero getMergedUserid is sent to mergeUser on the
     * main API and to mergeUserV2 on the backup API. Both replies are ignored.
     */
    private void bindAccount(SocialNetworkType type, String thirdId) {
        EZFMApplication.getInstance().getUserPlatform().bind(this,
                EZFMApplication.getInstance().getTempData().getSession(), null, null, type, thirdId,
                new ResultCallback<BindThirdAccountResultEntity>() {
                    @Override
                    public void onSuccess(BindThirdAccountResultEntity bindResult) {
                        handleBindAccountResult(bindResult);
                    }

                    public void handleBindAccountResult(BindThirdAccountResultEntity bindResult) {
                        Snackbar.make(wholeView, bindResult.getMessage(), Snackbar.LENGTH_SHORT).show();
                        // A successful bind flips the matching button to unbind and raises
                        // boundCount, so that a later unbind can pass the count check.
                        if (bindResult.getState().equals("0")) {
                            if (type == SocialNetworkType.Wechat) {
                                wechatBindState = 1;
                                wechatBindButton.setText(R.string.label_unbind);
                                wechatBindButton.setBackgroundResource(R.drawable.button_common_red);
                            } else if (type == SocialNetworkType.Weibo) {
                                weiboBindState = 1;
                                weiboBindButton.setText(R.string.label_unbind);
                                weiboBindButton.setBackgroundResource(R.drawable.button_common_red);
                            } else if (type == SocialNetworkType.QQ) {
                                qqBindState = 1;
                                qqBindButton.setText(R.string.label_unbind);
                                qqBindButton.setBackgroundResource(R.drawable.button_common_red);
                            }
                            boundCount++;
                            if (bindResult.getMergedUserid() != 0) {
                                RetrofitClient.getInstance().newGsonApi().mergeUser(
                                        EZFMApplication.getInstance().getTempData().getSession(),
                                        bindResult.getMergedUserid()
                                ).enqueue(new Callback<ApiResponse>() {
                                    @Override
                                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    }
                                });
                                RetrofitClient.getInstance().newGsonBackupApi().mergeUserV2(
                                        EZFMApplication.getInstance().getTempData().getSession(),
                                        bindResult.getMergedUserid()
                                ).enqueue(new Callback<ApiResponse>() {
                                    @Override
                                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Exchanges the WeChat authorization code for an access token. The request runs on the io
     * scheduler and the reply is handled on the main thread. A failed request, a reply that is not
     * JSON, or one missing access_token or openid ends the login with no message.
     */
    private void requestWeChatToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        RetrofitClient.getInstance().newStringApi().getWeixinAccessToken(
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET",
                code,
                "authorization_code"
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String Response) {
                parseAccessToken(Response);
            }

            public void parseAccessToken(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    String accessToken = data.optString("access_token");
                    String openId = data.optString("openid");
                    // Both values are needed for the profile request, so the flow stops unless
                    // both are present.
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)) {
                        fetchWeChatUserInfo(accessToken, openId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches the WeChat profile, then calls loginCallback with type 3, the same entry point the
     * QQ and Weibo logins use, so a WeChat login also ends in bindAccount with the openId.
     */
    private void fetchWeChatUserInfo(String accessToken, String openId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        RetrofitClient.getInstance().newStringApi().getWeixinUserInfo(accessToken, openId).subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
                parseUserInfo(s);
            }

            public void parseUserInfo(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // optString turns a missing nickname or headimgurl into an empty string;
                    // handleLoginResult uses only the openId.
                    loginCallback.onLoginComplete(3, openId, accessToken, data.optString("nickname"), data.optString("headimgurl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Maps the login type to a network: 1 is QQ, 2 is Weibo, 3 is WeChat, and any other value
     * binds nothing. Only the openId is passed on.
     */
    private void handleLoginResult(int type, String openId, String accessToken, String nickname, String headImage) {
        switch (type) {
            case 1:
                bindAccount(SocialNetworkType.QQ, openId);
                break;
            case 2:
                bindAccount(SocialNetworkType.Weibo, openId);
                break;
            case 3:
                bindAccount(SocialNetworkType.Wechat, openId);
                break;
        }
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_bind;
    }
}
