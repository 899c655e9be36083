/*
 * Runs the sign-in screen: phone with password, phone with SMS code, email with password when the
 * static flag is set, and QQ, Weibo and WeChat through SocialManager. onClick sends each button to
 * one login method, and every method ends in a remote call. A successful callback stores the
 * session in the application's temp data, then starts syncHistory, reportPushToken, saveUserPhone
 * and dispatchLoginEvent, and finishes the activity. That order is required because syncHistory
 * and saveUserPhone read the session back from temp data. Social results arrive through
 * onLoginComplete, and a WeChat code left in temp data is handled in onResume.
 */
package cn.calsavia.easyfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.OldDetailCheckBean;
import cn.calsavia.easyfm.entity.PostHistory;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.mitano.social.SocialManager;
import com.mitano.social.listener.LoginListener;
import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.common.AesUtils;
import com.mitano.userplatform.common.DeviceInfo;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.constant.SocialNetworkType;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.SessionResultEntity;
import com.mitano.userplatform.model.ThirdToLoginResponseCode;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity running signing-in action.
 */
public class SignInActivity extends DefaultActivity implements View.OnClickListener, LoginListener {

    /**
     * Static, so every instance shares it. Nothing in this class assigns it, so it is only read:
     * initViews uses it to build the email layout, onClick uses it to pick loginWithEmail, and it
     * is passed as the "email" extra to the sign-up and retrieve-password screens.
     */
    private static boolean useEmailLogin = false;

    /**
     * Root layout that anchors every Snackbar shown by this activity, including those shown from
     * network callbacks.
     */
    private LinearLayout wholeView;
    private Toolbar toolbar;
    private EditText emailInput;

    private Button signInButton;
    private ImageView qqButton;
    private ImageView weiboButton;

    private TextView forgotPasswordButton;
    private TextView signUpButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView seePasswordButton;
    private ImageView wechatButton;
    /**
     * The visibility of this container is the only state that decides whether
     * loginWithPhonePassword runs the password path or falls through to loginWithSmsCode.
     */
    private LinearLayout passwordLoginContainer;
    private LinearLayout smsLoginContainer;
    private TextView switchLoginButton;
    private Button sendCodeButton;
    private EditText loginPhoneInput;
    private EditText verifyCodeInput;

    /**
     * Created in onCreate with this activity as its listener. onActivityResult null-checks it
     * because a result could in principle arrive before it is assigned.
     */
    private SocialManager socialLogin;
    /**
     * The countdown currently locking the send-code button. It is null until the first code is
     * sent successfully and is replaced on every later success.
     */
    private SendCodeTimer sendCodeTimer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // initViews must run before setSupportActionBar and bindListeners, because both read the
        // view fields it fills.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);

        initViews();
        setSupportActionBar(toolbar);
        setupActionBar(false);
        bindListeners();
        // Registering this activity as the LoginListener is what routes QQ, Weibo and WeChat
        // results into onLoginComplete.
        socialLogin = new SocialManager(this, getString(R.string.app_name));
        socialLogin.setLoginListener(this);
    }

    /**
     * Looks up every view once. The layout defaults to the phone flows, and in email mode it hides
     * the SMS container, the switch link, the phone group and the third-party row.
     */
    private void initViews(){
        wholeView = findViewById(R.id.whole_view);
        toolbar = findViewById(R.id.toolbar);
        signInButton = findViewById(R.id.button_sign_in);
        qqButton = findViewById(R.id.button_qq);
        weiboButton = findViewById(R.id.button_weibo);
        forgotPasswordButton = findViewById(R.id.button_forgot_password);
        signUpButton  = findViewById(R.id.button_sign_up);
        phoneInput = findViewById(R.id.edit_phone);
        passwordInput = findViewById(R.id.passwordEt);
        seePasswordButton = findViewById(R.id.button_see_password);
        wechatButton = findViewById(R.id.button_wechat);
        passwordLoginContainer = findViewById(R.id.container_login_password);
        smsLoginContainer = findViewById(R.id.container_login_sms);
        switchLoginButton = findViewById(R.id.button_switch_login);
        sendCodeButton = findViewById(R.id.button_sendCode);
        loginPhoneInput = findViewById(R.id.edit_phone_for_login);
        verifyCodeInput = findViewById(R.id.edit_verifyCode);
        emailInput = findViewById(R.id.edit_email);

        LinearLayout emailGroup = findViewById(R.id.view_email);
        LinearLayout phoneGroup = findViewById(R.id.view_phone);
        LinearLayout thirdPartyGroup = findViewById(R.id.view_other_way_login);

        // Email mode forces the password container visible and hides the switch link, so
        // loginWithPhonePassword's container check is never the deciding factor there. The sign-in
        // button then calls loginWithEmail.
        if (useEmailLogin) {
            smsLoginContainer.setVisibility(View.GONE);
            passwordLoginContainer.setVisibility(View.VISIBLE);
            switchLoginButton.setVisibility(View.GONE);
            emailGroup.setVisibility(View.VISIBLE);
            phoneGroup.setVisibility(View.GONE);
            signUpButton.setVisibility(View.VISIBLE);
            signInButton.setText(R.string.login);
            thirdPartyGroup.setVisibility(View.GONE);
        }
    }

    /**
     * A single click listener serves every button, and onClick tells them apart by view identity.
     */
    private void bindListeners() {
        signInButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        seePasswordButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        switchLoginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // The keyboard's done action goes to loginWithPhonePassword. That method checks which
        // container is visible, so pressing done can also trigger SMS login.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // The "phone" preference is written only after a successful phone or SMS login. It fills
        // both phone fields so that either login mode starts with the last used number.
        String phone = PreferenceUtils.getString2(this, "phone");
        phoneInput.setText(phone);
        loginPhoneInput.setText(phone);
        // When a saved number exists, focus moves straight to the password field so the user only
        // has to type the password.
        if (!TextUtils.isEmpty(PreferenceUtils.getString2(this, "phone"))) {
            passwordInput.requestFocus();
        }
    }

    /**
     * Consumes only IME_ACTION_DONE by returning true. Any other action returns false, so the
     * default editor handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            loginWithPhonePassword();
            return true;
        }
        return false;
    }

    /**
     * Matches exactly eleven digits starting with 1. For example "13812345678" passes, while
     * "23812345678" and "+8613812345678" fail. The pattern is compiled again on every call.
     */
    private boolean isValidPhone(String phone) {
        String regex = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        if (v == signInButton) {
            // The sign-in button's label changes with the mode, but its action depends only on the
            // static flag here and on container visibility inside loginWithPhonePassword.
            if (useEmailLogin) {
                loginWithEmail();
            } else {
                loginWithPhonePassword();
            }
        } else if (v == signUpButton) {
            // Sign-up finishes this activity, so going back from sign-up does not return to
            // sign-in. Forgot-password below keeps it on the back stack.
            Intent intent = new Intent(this, SignUpActivity.class);
            intent.putExtra("email", useEmailLogin);
            startActivity(intent);
            finish();
        } else if (v == qqButton) {
            // Each social button initialises its SDK just before logging in. The result comes back
            // through onLoginComplete, for some SDKs after passing through onActivityResult.
            socialLogin.initTencent("YOUR_QQ_APP_ID");
            socialLogin.loginQQ();
        } else if (v == weiboButton) {
            socialLogin.initWeiboSso("YOUR_WEIBO_APP_KEY");
            socialLogin.loginWeibo();
        } else if (v == forgotPasswordButton) {
            Intent intent = new Intent(this, RetrievePasswordActivity.class);
            intent.putExtra("email", useEmailLogin);
            startActivity(intent);
        } else if (v == seePasswordButton) {
            // The toggle tests for the exact password input type. If the field starts with any
            // other type, the first tap hides the text rather than revealing it. Each branch also
            // swaps the eye icon to match the new state.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                seePasswordButton.setImageResource(R.mipmap.icon_eye);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePasswordButton.setImageResource(R.mipmap.icon_eye_blind);
            }
        } else if (v == wechatButton) {
            socialLogin.initWeChat("YOUR_WECHAT_APP_ID");
            socialLogin.loginWeChat();
        } else if (v == switchLoginButton) {
            // Toggles between the SMS and password containers and relabels both buttons. The new
            // visibility is what the next sign-in tap acts on.
            if (smsLoginContainer.getVisibility() == View.VISIBLE) {
                smsLoginContainer.setVisibility(View.GONE);
                passwordLoginContainer.setVisibility(View.VISIBLE);
                switchLoginButton.setText(R.string.login_via_sms);
                signInButton.setText(R.string.label_login);
            } else {
                smsLoginContainer.setVisibility(View.VISIBLE);
                passwordLoginContainer.setVisibility(View.GONE);
                switchLoginButton.setText(R.string.login_via_password);
                signInButton.setText(R.string.login_and_register);
            }
        } else if (v == sendCodeButton) {
            sendVerifyCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (socialLogin != null) {
            // The social SDKs need the activity result forwarded so their login flow can complete
            // and reach onLoginComplete.
            socialLogin.onActivityResult(requestCode, resultCode, data);
        }
    }


    private void loginWithPhonePassword() {
        // Hiding the keyboard here also covers the SMS branch, because loginWithSmsCode does not
        // hide it itself.
        KeyboardUtils2.hideKeyboard(this);

        // Validation order is phone, then password, then network, and the first failure shows its
        // Snackbar and stops. The SMS branch below does no network check.
        if (passwordLoginContainer.getVisibility() == View.VISIBLE) {
            final String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
                return;
            }

            final String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Snackbar.make(wholeView, R.string.prompt_empty_password, Snackbar.LENGTH_SHORT).show();
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(this)) {
                Snackbar.make(wholeView, getString(R.string.net_error), Snackbar.LENGTH_SHORT).show();
                return;
            }

            // If encryption throws, the stack trace is printed and the check is still sent with
            // the initial value. Its outcome, including an error, then flows into the branches
            // below.
            String encryptPwd = "";
            try {
                encryptPwd = AesUtils.encrypt(password, this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The pre-login check runs on the IO scheduler and delivers to the main thread, so the
            // observer can start activities and show toasts.
            RetrofitClient.getInstance().newGsonBackupApi().loginUuid(phone, encryptPwd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<OldDetailCheckBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OldDetailCheckBean bean) {
                            // Only code "100200" with non-null data leads to BindingActivity,
                            // which receives the phone, the UUID and the unencrypted password
                            // before this screen finishes. Code "100301" only shows a toast. Every
                            // other case falls back to loginWithAccount: "100200" without data,
                            // any other code, a null bean, or onError.
                            if (bean != null) {
                                if ("100200".equals(bean.getCode())) {
                                    Intent intent = new Intent(SignInActivity.this, BindingActivity.class);
                                    if (bean.getData() != null) {
                                        intent.putExtra("phone", bean.getData().getPhone());
                                        intent.putExtra("uuid", bean.getData().getUserUUID());
                                        intent.putExtra("pwd", password);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // The fallback reads the fields again rather than using
                                        // the captured values, so any edit made during the request
                                        // is what gets sent.
                                        loginWithAccount(phoneInput.getText().toString(), passwordInput.getText().toString());
                                    }
                                } else if ("100301".equals(bean.getCode())) {
                                    ToastUtils.showToast(SignInActivity.this, "您的用户名已绑定手机，请使用手机号进行登录");
                                } else {
                                    loginWithAccount(phoneInput.getText().toString(), passwordInput.getText().toString());
                                }
                            } else {
                                loginWithAccount(phoneInput.getText().toString(), passwordInput.getText().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed check does not block sign-in and goes straight to the user
                            // platform login.
                            loginWithAccount(phoneInput.getText().toString(), passwordInput.getText().toString());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            loginWithSmsCode();
        }
    }

    /**
     * Validates email, then password, then network, and passes the raw password to the user
     * platform login without the AES step used by the phone path.
     */
    private void loginWithEmail() {
        KeyboardUtils2.hideKeyboard(this);

        final String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        final String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Snackbar.make(wholeView, R.string.prompt_empty_password, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Snackbar.make(wholeView, getString(R.string.net_error), Snackbar.LENGTH_SHORT).show();
            return;
        }

        EZFMApplication.getInstance().getUserPlatform().login(this, email, password,
                new ResultCallback<LoginResponseCode>() {
                    @Override
                    public void onSuccess(LoginResponseCode response) {
                        handleLoginResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, R.string.login_failure, Snackbar.LENGTH_SHORT).show();
                    }

                    private void handleLoginResponse(LoginResponseCode response) {
                        if (response != null) {
                            // State "0" is the only success. Unlike loginWithAccount, this path
                            // does not save the "phone" preference, so the phone fields are not
                            // filled on the next visit.
                            if ("0".equals(response.getState())) {
                                EZFMApplication.getInstance().getTempData().login(response.getSession(),
                                        response.getNickname(), response.getHeadiconUrl(), "");
                                syncHistory();
                                EZFMApplication.getInstance().reportPushToken();
                                saveUserPhone();
                                dispatchLoginEvent();

                                finish();
                            } else {
                                // A non-zero state shows the server's own message text. A null
                                // response is treated as a network error.
                                Snackbar.make(wholeView, response.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Shared fallback for the phone-password path. The phone and password parameters are captured
     * by the callback, so the values saved later are the ones actually sent.
     */
    private void loginWithAccount(String phone, String password) {
        EZFMApplication.getInstance().getUserPlatform().login(this, phone, password,
                new ResultCallback<LoginResponseCode>() {
                    @Override
                    public void onSuccess(LoginResponseCode response) {
                        handleLoginResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, R.string.login_failure, Snackbar.LENGTH_SHORT).show();
                    }

                    private void handleLoginResponse(LoginResponseCode response) {
                        if (response != null) {
                            if ("0".equals(response.getState())) {
                                EZFMApplication.getInstance().getTempData().login(response.getSession(),
                                        response.getNickname(), response.getHeadiconUrl(), "");
                                // Saving "phone" only after success keeps a mistyped number from
                                // being prefilled next time.
                                PreferenceUtils.putString2(SignInActivity.this, "phone", phone);
                                syncHistory();
                                EZFMApplication.getInstance().reportPushToken();
                                saveUserPhone();
                                dispatchLoginEvent();

                                finish();
                            } else {
                                Snackbar.make(wholeView, response.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Checks only that the number and code are non-empty. Network failures surface through onError
     * as the net_error message.
     */
    private void loginWithSmsCode() {
        String phone = loginPhoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String code = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Snackbar.make(wholeView, R.string.tip_empty_verify_code, Snackbar.LENGTH_SHORT).show();
            return;
        }

        EZFMApplication.getInstance().getUserPlatform().loginWithPin(this, phone, code,
                new ResultCallback<SessionResultEntity>() {
                    @Override
                    public void onSuccess(SessionResultEntity result) {
                        handleSmsResponse(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }

                    private void handleSmsResponse(SessionResultEntity result) {
                        if (result != null){
                            // On state "0" three actions start together. loginWithSession fetches
                            // the profile and completes the local login, syncUserProfile writes
                            // the phone into the remote profile, and dispatchLoginEvent reports
                            // the mission.
                            if ("0".equals(result.getState())){
                                // The session returned here is not yet in temp data.
                                // loginWithSession stores it only after its getUserInfo call
                                // returns.
                                loginWithSession(phone, result.getSession());
                                syncUserProfile(phone, result.getSession());
                                dispatchLoginEvent();
                            }else {
                                Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        }else {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requires only a non-empty number; isValidPhone is not applied. PinType.SignIn selects the
     * sign-in code type on the user platform.
     */
    private void sendVerifyCode() {
        KeyboardUtils2.hideKeyboard(this);
        final String phone = loginPhoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }

        EZFMApplication.getInstance().getUserPlatform().sendPinCode(this, phone, PinType.SignIn,
                new ResultCallback<BasicResultEntity>() {
                    @Override
                    public void onSuccess(BasicResultEntity result) {
                        handleSendCodeResponse(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }

                    private void handleSendCodeResponse(BasicResultEntity result) {
                        if (result != null) {
                            if ("0".equals(result.getState())) {
                                // Before a new countdown starts, the old timer's onFinish restores
                                // the button and the reference is dropped.
                                if (sendCodeTimer != null) {
                                    sendCodeTimer.onFinish();
                                    sendCodeTimer = null;
                                }
                                // Counts 120000 ms in 1000 ms ticks. The label shows whole seconds
                                // by integer division, so 119999 ms left reads 119 and 999 ms
                                // reads 0.
                                sendCodeTimer = new SendCodeTimer(120000, 1000);
                                sendCodeTimer.start();

                            } else {
                                Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Inner class so it can reach the activity's sendCodeButton and getString. The null checks
     * guard ticks that arrive before the views are assigned.
     */
    private class SendCodeTimer extends CountDownTimer {

        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick clears the click listener as well as disabling the button, so no resend
            // can start until onFinish restores both.
            if (sendCodeButton != null) {
                sendCodeButton.setText(getString(R.string.label_remain_second, millisUntilFinished / 1000));
                sendCodeButton.setOnClickListener(null);
                sendCodeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // onFinish is the only place that reattaches the click listener, so sendVerifyCode's
            // direct call to it is what unlocks the button for a new countdown.
            if (sendCodeButton != null) {
                sendCodeButton.setOnClickListener(SignInActivity.this);
                sendCodeButton.setText(R.string.label_send_code);
                sendCodeButton.setEnabled(true);
            }
        }
    }

    /**
     * Completes the SMS login by turning a bare session into the nickname and avatar that
     * temp-data login needs. If the response holds no user info, nothing is stored and no message
     * is shown.
     */
    private void loginWithSession(String phone, String session) {
        EZFMApplication.getInstance().getUserPlatform().getUserInfo(this, session,
                new ResultCallback<UserInfoResponseCode>() {
                    @Override
                    public void onSuccess(UserInfoResponseCode result) {
                        handleUserInfoResponse(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }

                    private void handleUserInfoResponse(UserInfoResponseCode result) {
                        if (result != null) {
                            UserInfo2 userInfo = result.getUserInfo();
                            if (userInfo != null) {
                                // The session must be stored first, because syncHistory and
                                // saveUserPhone read it back from temp data.
                                EZFMApplication.getInstance().getTempData().login(session,
                                        userInfo.getNickname(), userInfo.getHeadiconURL(), "");
                                PreferenceUtils.putString2(SignInActivity.this, "phone", phone);
                                syncHistory();
                                EZFMApplication.getInstance().reportPushToken();
                                saveUserPhone();
                                dispatchLoginEvent();
                                finish();
                            }
                        } else {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Shared handler for all three social networks, fed by thirdPartyLogin after it parses the
     * createSession reply.
     */
    private ResultCallback<ThirdToLoginResponseCode> loginCallback = new ResultCallback<ThirdToLoginResponseCode>() {
        @Override
        public void onSuccess(ThirdToLoginResponseCode result) {
            handleLoginResult(result);
        }

        @Override
        public void onError(Throwable e) {
            // Objects.toString returns the second argument when the exception has no message, so
            // the Snackbar never shows null.
            Snackbar.make(wholeView, Objects.toString(e.getMessage(), e.toString()), Snackbar.LENGTH_SHORT).show();
        }

        private void handleLoginResult(ThirdToLoginResponseCode result) {
            if (result != null) {
                // Both state "0" and state "17" count as success. Any other state shows the server
                // message, and a null result shows the network error.
                if ("0".equals(result.getState()) || "17".equals(result.getState())) {
                    EZFMApplication.getInstance().getTempData().login(result.getSession(),
                            result.getNickname(), result.getHeadiconUrl(), "");
                    syncHistory();
                    EZFMApplication.getInstance().reportPushToken();
                    saveUserPhone();

                    dispatchLoginEvent();
                    finish();
                } else {
                    Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Maps loginWay 1, 2 and 3 to QQ, Weibo and WeChat and silently ignores any other value. The
     * access token is not passed on to thirdPartyLogin.
     */
    @Override
    public void onLoginComplete(int loginWay, String openID, String accessToken, String nickname, String avatarURL) {
        switch (loginWay) {
            case 1:
                thirdPartyLogin(this, SocialNetworkType.QQ, openID, nickname, avatarURL, loginCallback);
                break;
            case 2:
                thirdPartyLogin(this, SocialNetworkType.Weibo, openID, nickname, avatarURL, loginCallback);
                break;
            case 3:
                thirdPartyLogin(this, SocialNetworkType.Wechat, openID, nickname, avatarURL, loginCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the profile for the SMS session, then writes it back with the same email and sex plus
     * the login phone. The completion mission is reported only when the update returns status 1.
     */
    private void syncUserProfile(String phone, String session) {
        RetrofitClient.getInstance().newStringApi().getUserInfo(session).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String responseStr = response.body();
                    // A missing body or a missing "data" object throws here. The outer catch
                    // prints it, and the profile update is skipped without any message.
                    JSONObject jsonObject = new JSONObject(responseStr);
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    String email = dataObject.optString("email");
                    // optString already returns an empty string for a missing key, so this line
                    // keeps an empty email rather than passing anything else to the update.
                    email = TextUtils.isEmpty(email) ? "" : email;
                    // optInt yields 0 when "sex" is missing or not numeric, and that 0 is then
                    // written back to the profile.
                    int sex = dataObject.optInt("sex");

                    RetrofitClient.getInstance().newStringApi().updateUserInfo(session, email, sex, phone).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            try {
                                String result = response.body();
                                int status = new JSONObject(result).optInt("status");
                                if (status == 1) {
                                   // Both mission outcomes are ignored, so a failed report does
                                   // not affect the login.
                                   EZFMApplication.getInstance().completeMission(EventNames.completionEvent, new StringCallback() {
                                       @Override
                                       public void onSuccess(String data) {
                                           //DONOTHING
                                       }

                                       @Override
                                       public void onFail(String errorMsg) {
                                           //DONOTHING
                                       }
                                   });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 第三方登录
     */
    public void thirdPartyLogin(Activity context, SocialNetworkType type, String openid,
                                String nick, String headiconUrl, final ResultCallback<ThirdToLoginResponseCode> callback) {
        RetrofitClient.getInstance().newStringBackupApi()
                .createSession(openid, nick, headiconUrl, type.rawValue, DeviceInfo.getDeviceModel(),
                        DeviceInfo.getDeviceId(this), DeviceInfo.getDeviceSerial(this), "Android",
                        DeviceInfo.getAppVersionName(this), String.valueOf(DeviceInfo.getAppVersionCode(this)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String result) {
                        // A null reply is dropped, and the parse-error catch and the empty onError
                        // also end the flow without any message.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // If "data" is absent, the null object throws on the next line, and
                            // the catch below drops the login without feedback.
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            String session = dataObj.optString("session");
                            String nickname = dataObj.optString("nickname");
                            String headiconUrl = dataObj.optString("headiconUrl");
                            String state = dataObj.optString("state");
                            String message = dataObj.optString("message");
                            ThirdToLoginResponseCode response = new ThirdToLoginResponseCode();
                            response.setHeadiconUrl(headiconUrl);
                            response.setNickname(nickname);
                            response.setSession(session);
                            response.setState(state);
                            response.setMessage(message);
                            loginCallback.onSuccess(response);
                        } catch (Exception e) {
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
     * Exchanges a WeChat authorization code for an access token and openid using the
     * authorization_code grant, and moves on only when both values are non-empty.
     */
    private void fetchWechatAccessToken(String code) {
        String appId = "YOUR_WECHAT_APP_ID";
        String secret = "YOUR_WECHAT_APP_SECRET";
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("secret", secret);
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        RetrofitClient.getInstance().newStringApi().getWeixinAccessToken(appId, secret, code, "authorization_code")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            // Parse errors and request errors end the flow quietly, so the user
                            // stays on this screen without a message.
                            JSONObject jsonResult = new JSONObject(result);
                            String accessToken = jsonResult.optString("access_token");
                            String openid = jsonResult.optString("openid");
                            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openid)) {
                                fetchWechatUserInfo(accessToken, openid);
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
     * Fetches the WeChat nickname and avatar for the token and openid. It then calls
     * onLoginComplete with way 3, which joins the same createSession path as the SDK logins.
     */
    private void fetchWechatUserInfo(String accessToken, String openid) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("openid", openid);
        RetrofitClient.getInstance().newStringApi().getWeixinUserInfo(accessToken, openid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String result) {
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            String nickname = jsonResult.optString("nickname");
                            String headimgurl = jsonResult.optString("headimgurl");

                            // openid and accessToken are captured from the method parameters, so
                            // they match the token used for this request.
                            onLoginComplete(3, openid, accessToken, nickname, headimgurl);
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
     * Checks temp data on every resume for a WeChat code. The code is cleared right after the
     * exchange starts, so a later resume does not redeem it twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(EZFMApplication.getInstance().getTempData().getWeChatCode())) {
            fetchWechatAccessToken(EZFMApplication.getInstance().getTempData().getWeChatCode());
            EZFMApplication.getInstance().getTempData().setWeChatCode("");
        }
    }

    /**
     * With showTitle false the title becomes empty. The up button is enabled either way, and
     * nothing happens when no action bar is set.
     */
    public void setupActionBar(boolean showTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!showTitle) {
                actionBar.setTitle("");
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow hides the keyboard and then finishes. super is still called, and its
            // return value is passed back.
            case android.R.id.home:
                //Hide keyboard
                KeyboardUtils2.hideKeyboard(this);

                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pulls the server history for the current temp-data session. The local HistoryDao is replaced
     * only when the list is non-empty, so an empty list or a failed request keeps the local
     * history.
     */
    private void syncHistory() {
        RetrofitClient.getInstance().newGsonApi().getHistoryList(EZFMApplication.getInstance().getTempData().getSession()).enqueue(new Callback<PostHistory>() {
            @Override
            public void onResponse(Call<PostHistory> call, retrofit2.Response<PostHistory> response) {
                if (response.body() != null && response.body().getHistory() != null &&
                        response.body().getHistory().size() > 0
                ) {
                    HistoryDao historyDao = new HistoryDao(SignInActivity.this);
                    historyDao.replaceAll(response.body().getHistory());
                }
            }

            @Override
            public void onFailure(Call<PostHistory> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the profile for the stored session and saves its phone under "user_phone". That key is
     * separate from the "phone" key used to prefill the login fields.
     */
    private void saveUserPhone() {
        RetrofitClient.getInstance().newStringApi().getUserInfo(
                EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            JSONObject data = jsonObject.optJSONObject("data");
                            // optString returns an empty string when the profile has no phone, and
                            // that empty value is what gets stored.
                            String phone = data.optString("phone");
                            PreferenceUtils.putString2(SignInActivity.this, "user_phone", phone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reports the first-login mission after each successful login and ignores both outcomes, so
     * reporting never blocks finishing the activity.
     */
    private void dispatchLoginEvent() {
        EZFMApplication.getInstance().completeMission(EventNames.firstLoginEvent, new StringCallback() {
            @Override
            public void onSuccess(String data) {
                //DONOTHING
            }

            @Override
            public void onFail(String errorMsg) {
                //DONOTHING
            }
        });
    }
}
