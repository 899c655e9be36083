/*
 * Binds a phone number to the signed-in account. The user asks for a verification code, then
 * submits the number and the code, and both requests go through the application's user platform
 * with the session from its temp data. A successful code request starts a two-minute countdown
 * that locks the send button. A bind result that reports a merged user id also triggers merge
 * requests on the primary and backup APIs, and the screen closes itself only when the bind state
 * is "0".
 */
package cn.calsavia.easyfm.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.BindThirdAccountResultEntity;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Button sendCodeButton, bindButton;
    /**
     * Only one countdown is held at a time; each successful code request replaces it.
     */
    private SendCodeTimer countDownTimer;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Root view that anchors every Snackbar on this screen.
     */
    private LinearLayout wholeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {
        wholeView = findViewById(R.id.whole_view);
        phoneEdit = findViewById(R.id.edit_phone_for_login);
        codeEdit = findViewById(R.id.edit_verifyCode);
        sendCodeButton = findViewById(R.id.button_sendCode);
        sendCodeButton.setOnClickListener(this);
        bindButton = findViewById(R.id.button_bind);
        bindButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Compares against the button fields directly, so both buttons share this one listener.
        if (v == sendCodeButton) {
            sendVerifyCode();
        } else if (v == bindButton) {
            bindPhone();
        }
    }

    private void bindPhone() {
        KeyboardUtils2.hideKeyboard(this);
        String phone = phoneEdit.getText().toString();
        // The checks run in order, so an empty phone is reported before an empty code.
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Snackbar.make(wholeView, R.string.tip_empty_verify_code, Snackbar.LENGTH_SHORT).show();
            return;
        }
        ResultCallback result = new ResultCallback() {

            @Override
            public void onSuccess(Object resultBean) {
                // The callback hands back an Object, which is cast here to the bind result entity.
                handleBindResult((BindThirdAccountResultEntity) resultBean);
            }

            public void handleBindResult(BindThirdAccountResultEntity resultBean) {
                // The server's message is shown as a toast whatever the outcome.
                ToastUtils.showToast(BindPhoneActivity.this, resultBean.getMessage());
                // A nonzero merged user id is sent with the current session to both merge
                // endpoints. Their callbacks are empty, so neither result affects this screen.
                if (resultBean.getMergedUserid() != 0) {
                    RetrofitClient.getInstance().newGsonApi().mergeUser(EZFMApplication.getInstance().getTempData().getSession(), resultBean.getMergedUserid()).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        }
                    });
                    RetrofitClient.getInstance().newGsonBackupApi().mergeUserV2(EZFMApplication.getInstance().getTempData().getSession(), resultBean.getMergedUserid()).enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        }
                    });
                }
                // Only state "0" closes the screen; any other state leaves the user on it with the
                // toast shown above.
                if (resultBean.getState().equals("0")) {
                    BindPhoneActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable error) {
                Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        };
        // The two null arguments are passed as they are to the platform's bind call.
        EZFMApplication.getInstance().getUserPlatform().bind(this, EZFMApplication.getInstance().getTempData().getSession(), phone, code, null, null, result);
    }

    private void sendVerifyCode() {
        KeyboardUtils2.hideKeyboard(this);
        String email = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Requests a code of type PinType.SignIn for the number in the phone field.
        EZFMApplication.getInstance().getUserPlatform().sendPinCode(this, email, PinType.SignIn, new ResultCallback() {

            @Override
            public void onSuccess(Object resultBean) {
                handleSendCodeResult((BasicResultEntity) resultBean);
            }

            public void handleSendCodeResult(BasicResultEntity result2) {
                // A null result is reported the same way as a network error.
                if (result2 != null) {
                    if ("0".equals(result2.getState())) {
                        if (countDownTimer != null) {
                            // Resets the button to its idle state before the new countdown starts.
                            countDownTimer.onFinish();
                            countDownTimer = null;
                        }
                        // 2 * 60 * 1000 is 120000 ms with a tick every 1000 ms, so the label
                        // counts down from about 119 seconds.
                        countDownTimer = new SendCodeTimer(2 * 60 * 1000, 1000);
                        countDownTimer.start();
                    } else {
                        Snackbar.make(wholeView, result2.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.label_bind_phone);
    }

    /**
     * Drives the send button during the wait. Each tick shows the remaining seconds and keeps the
     * button disabled, and finishing restores the label, the listener and the enabled state.
     */
    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long arg0) {
            if (sendCodeButton != null) {
                // Integer division drops the fraction, so 119500 ms left shows as 119.
                sendCodeButton.setText(getString(R.string.label_remain_second,
                        arg0 / 1000));
                // The listener is cleared as well as the button being disabled; onFinish puts this
                // activity back as the listener.
                sendCodeButton.setOnClickListener(null);
                sendCodeButton.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            if (sendCodeButton != null) {
                sendCodeButton.setOnClickListener(BindPhoneActivity.this);
                sendCodeButton.setText(R.string.label_send_code);
                sendCodeButton.setEnabled(true);
            }
        }

    }
}
