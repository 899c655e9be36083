/*
 * Links a phone number to an existing account identified by a uuid passed in the launching intent,
 * optionally setting a password when the passed one is missing or too weak. The user requests a
 * sign-up PIN, enters it, and the activity posts the registration request, then logs in with the
 * session the server returns. After login, the profile is stored in the app's temporary data and a
 * follow-up update reports the new user id, possibly completing an event mission. The send-code
 * button is locked by a countdown timer for two minutes after each successful PIN request.
 */
package cn.calsavia.easyfm.activity;

import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.common.AesUtils;
import com.mitano.userplatform.common.DeviceInfo;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

    private EditText authCodeEdit;
    private TextView infoText;
    private LinearLayout wholeView;
    private LinearLayout passwordLayout;
    private ImageView seePasswordButton;
    private EditText passwordEdit;
    private Button bindButton;
    private EditText phoneEdit;
    private Button sendAuthCodeButton;
    /**
     * Account key from the intent, sent unchanged as the first argument of registerUser.
     */
    private String uuid = "";
    private String initialPassword = "";
    /**
     * Set once in initView; when false, bindAccount skips the password field and sends an empty
     * password.
     */
    private boolean passwordRequired;

    @Override
    public String getTitleText() {
        return getString(R.string.label_account_bind);
    }

    @Override
    public void initView() {
        phoneEdit = findViewById(R.id.edit_phone);
        authCodeEdit = findViewById(R.id.authCodeEt);
        bindButton = findViewById(R.id.button_sign_up);
        wholeView = findViewById(R.id.whole_view);
        passwordLayout = findViewById(R.id.ll_pwd);
        passwordEdit = findViewById(R.id.passwordEt);
        infoText = findViewById(R.id.tv_info);
        seePasswordButton = findViewById(R.id.button_see_password);
        sendAuthCodeButton = findViewById(R.id.button_send_auth_code);
        // Prefills the phone field and stores the uuid and the previous password from the
        // launching intent.
        if (getIntent() != null) {
            phoneEdit.setText(getIntent().getStringExtra("phone"));
            uuid = getIntent().getStringExtra("uuid");
            initialPassword = getIntent().getStringExtra("pwd");
        }
        // A previous password that already meets the strength rule hides the password row and its
        // hint, so the user is not asked for a new one.
        if (isValidPassword(initialPassword)) {
            passwordRequired = false;
            passwordLayout.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        } else {
            passwordRequired = true;
            passwordLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passwords must be 8 to 20 ASCII letters or digits and cannot be all digits or all letters:
     * "abc12345" passes, while "12345678" and "abcdefgh" fail.
     */
    private boolean isValidPassword(String password) {
        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$");// 正则表达式用于判断密码强度
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    @Override
    public void initData() {
        bindButton.setOnClickListener(this);
        sendAuthCodeButton.setOnClickListener(this);
        seePasswordButton.setOnClickListener(this);
    }

    private void sendAuthCode() {
        // Hides the soft keyboard first so the Snackbar below is not covered by it.
        KeyboardUtils2.hideKeyboard(this);
        String phoneStr = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneStr)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        EZFMApplication.getInstance().getUserPlatform().sendPinCode(this, phoneStr, PinType.SignUp, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                BasicResultEntity response = (BasicResultEntity) o;
                if (response != null) {
                    // Only state "0" starts the cooldown; any other state leaves the button active
                    // with no message shown.
                    if ("0".equals(response.getState())) {
                        // Runs for 120000 ms and ticks every 1000 ms, so the label counts seconds
                        // down from about 120.
                        new SendCodeTimer(120000, 1000).start();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Snackbar.make(wholeView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts down on the send-code button and keeps it unclickable until the countdown ends.
     */
    private class SendCodeTimer extends CountDownTimer {
        SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 45800 ms left shows as 45.
            sendAuthCodeButton.setText(getString(R.string.label_remain_second, millisUntilFinished / 1000));
            // Cleared again on each tick, so taps during the countdown do nothing.
            sendAuthCodeButton.setOnClickListener(null);
        }

        @Override
        public void onFinish() {
            // Puts back the activity as listener, so the next tap goes through onClick to
            // sendAuthCode again.
            sendAuthCodeButton.setOnClickListener(BindingActivity.this);
            sendAuthCodeButton.setText(R.string.label_send_code);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == bindButton) {
            bindAccount();
        } else if (v == sendAuthCodeButton) {
            sendAuthCode();
        } else if (v == seePasswordButton) {
            // Compares against the exact masked-text flags: a masked field becomes plain text with
            // the open-eye icon, and any other input type goes back to masked.
            if (passwordEdit.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                seePasswordButton.setImageResource(R.mipmap.icon_eye);
            } else {
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                seePasswordButton.setImageResource(R.mipmap.icon_eye_blind);
            }
        }

    }

    /**
     * Checks the phone, then the code, then the password when one is required, stopping at the
     * first failure with a toast; then sends the registration request on the io scheduler and
     * handles the reply on the main thread.
     */
    public void bindAccount() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(BindingActivity.this, getString(R.string.prompt_empty_email_or_phone));
            return;
        }
        String code = authCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(BindingActivity.this, getString(R.string.prompt_invalid_auth_code));
            return;
        }
        String password = "";
        if(passwordRequired) {
            String pwd = passwordEdit.getText().toString();
            if (isValidPassword(pwd)) {
                try {
                    // Only the AES-encrypted form of the new password is sent; the raw text stays
                    // local.
                    password = AesUtils.encrypt(pwd, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastRes(this, R.string.hint_password_strength);
                return;
            }
        }
        String osVersion = DeviceInfo.getOsVersion();
        String deviceId = DeviceInfo.getDeviceId(this);
        String appVersionName = DeviceInfo.getAppVersionName(this);
        String platform = "Android";
        String channel = DeviceInfo.getChannel(this);
        String appVersionCode = String.valueOf(DeviceInfo.getAppVersionCode(this));
        // The phone and code are read again from the fields, so they match the values checked
        // above.
        RetrofitClient.getInstance().newStringBackupApi().registerUser(uuid, phoneEdit.getText().toString(), authCodeEdit.getText().toString(), password, osVersion, deviceId, appVersionName, platform, channel, appVersionCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    String code = jobj.optString("code");
                    // Success needs both the outer code "100200" and data.state "0"; either
                    // failing shows the server's description field as a toast.
                    if ("100200".equals(code)) {
                        JSONObject data = jobj.optJSONObject("data");
                        String state = data.optString("state");
                        if ("0".equals(state)) {
                            final String session = data.optString("session");
                            // The new session is used right away to load the profile and finish
                            // the login.
                            loginWithSession(session);
                        } else {
                            final String message = jobj.optString("description");
                            ToastUtils.showToast(BindingActivity.this, message);
                        }
                    } else {
                        final String message = jobj.optString("description");
                        ToastUtils.showToast(BindingActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(BindingActivity.this, getString(R.string.binding_error));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loginWithSession(final String session) {
        // Loads the profile for the new session, stores the session and profile in the app's
        // temporary data, reports the user id, and closes the screen.
        EZFMApplication.getInstance().getUserPlatform().getUserInfo(this, session, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                UserInfoResponseCode responseCode = (UserInfoResponseCode) o;
                if (responseCode != null) {
                    EZFMApplication.getInstance().getTempData().login(session, responseCode.getUserInfo().getNickname(), responseCode.getUserInfo().getHeadiconURL(), responseCode.getUserInfo().getUsername());
                    // Runs after login() so that reportBindingToServer reads this new session from
                    // the temporary data.
                    reportBindingToServer(responseCode.getUserInfo().getUserId());
                    // Closes the screen without waiting for reportBindingToServer to answer.
                    finish();
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Snackbar.make(wholeView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the user id with the stored session; a reply with status 1 triggers completeMission
     * for the completion event, and its result is ignored.
     */
    private void reportBindingToServer(String id) {
        Call<String> call = RetrofitClient.getInstance().newStringApi().updateUserInfo(EZFMApplication.getInstance().getTempData().getSession(),"", 2, id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An empty body is dropped without any message; only a transport failure shows a
                // Snackbar.
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject jobj = new JSONObject(response.body());
                    if (jobj.optInt("status") == 1) {
                        EZFMApplication.getInstance().completeMission(EventNames.completionEvent, new StringCallback() {
                            @Override
                            public void onSuccess(String data) {

                            }

                            @Override
                            public void onFail(String error) {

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
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding;
    }
}
