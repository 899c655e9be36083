/*
 * Lets the user reset a forgotten password in one of two ways. By default it uses a phone number,
 * a pin code and a new password; when the email extra is true, it requests a reset email instead.
 * onCreate reads the mode, binds the views, installs the toolbar as the action bar and attaches
 * listeners, and in email mode initViews hides the pin, password and phone rows. Each request goes
 * through the application's user platform object with a ResultCallback whose onSuccess casts the
 * data to a result entity. A state of "0" closes the screen after either reset call and starts a
 * 120-second resend countdown after a pin request.
 */
package cn.calsavia.easyfm.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.KeyboardUtils2;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.ErrorResultEntity;
import com.mitano.userplatform.model.PlainResponseCode;
import com.mitano.userplatform.constant.PasswordEmailLanguage;
import com.mitano.userplatform.constant.PinType;
import com.google.android.material.snackbar.Snackbar;

/**
 * Activity to retrieve password
 */
public class RetrievePasswordActivity extends DefaultActivity implements View.OnClickListener {

    private LinearLayout wholeView;
    private Toolbar toolbar;

    private Button retrieveButton;
    private Button sendCodeButton;

    private EditText phoneInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText authCodeInput;
    private ImageView seePasswordImage;

    /**
     * Set once from the email extra. It decides which rows are visible and which reset path the
     * button takes.
     */
    private boolean emailMode;

    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        emailMode = getIntent().getBooleanExtra("email", false);
       // initViews must run first, because toolbar is assigned there before setSupportActionBar
       // uses it and the buttons are assigned there before bindListeners uses them.
       initViews();
       setSupportActionBar(toolbar);
       setupActionBar(false);
       bindListeners();
    }

    private void initViews() {
        wholeView = findViewById(R.id.whole_view);
        toolbar = findViewById(R.id.toolbar);
        retrieveButton = findViewById(R.id.button_retrieve);
        sendCodeButton = findViewById(R.id.button_send_auth_code);

        phoneInput = findViewById(R.id.edit_phone);
        emailInput = findViewById(R.id.edit_email);
        passwordInput = findViewById(R.id.passwordEt);

        authCodeInput = findViewById(R.id.authCodeEt);
        seePasswordImage = findViewById(R.id.button_see_password);
        emailLayout = findViewById(R.id.view_email_retrieve);
        phoneLayout = findViewById(R.id.view_phone);

        if (emailMode) {
            findViewById(R.id.view_auth_code).setVisibility(View.GONE);
            findViewById(R.id.view_password).setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        retrieveButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        seePasswordImage.setOnClickListener(this);

        // Only the phone path uses the password field, so Done on its keyboard submits by phone.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                retrieveByPhone();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v == retrieveButton) {
            if (emailMode) retrieveByEmail();
            else retrieveByPhone();
        } else if (v == sendCodeButton) {
            sendAuthCode();
        } else if (v == seePasswordImage) {
            // The toggle compares against the exact masked input type. Any other type is switched
            // to masked, and the eye icon follows the new state.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                seePasswordImage.setImageResource(R.mipmap.icon_eye);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePasswordImage.setImageResource(R.mipmap.icon_eye_blind);
            }
        }
    }

    private void sendAuthCode() {
        KeyboardUtils2.hideKeyboard(this);
        String phone = phoneInput.getText().toString();
        // Only emptiness is checked before the pin request is sent.
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        EZFMApplication.getInstance().getUserPlatform().sendPinCode(this, phone, PinType.RetrievePassword, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((BasicResultEntity) data);
            }

            public void handleResult(BasicResultEntity basicResultEntity) {
                if (basicResultEntity != null) {
                    // The countdown starts only on state "0", and other states show nothing.
                    // 120000 ms with 1000 ms ticks gives 120 seconds during which the button
                    // ignores taps.
                    if ("0".equals(basicResultEntity.getState())) {
                        //倒计时
                        new ResendCountDown(120000L, 1000L).start();
                    }
                } else {
                    // A successful callback with no entity is reported as a network error.
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Snackbar.make(wholeView, throwable.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void retrieveByPhone() {
        KeyboardUtils2.hideKeyboard(this);
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        String authCode = authCodeInput.getText().toString();
        // Checks phone, then password, then pin code, showing only the first failure.
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Snackbar.make(wholeView, R.string.prompt_empty_password, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            Snackbar.make(wholeView, R.string.prompt_invalid_auth_code, Snackbar.LENGTH_SHORT).show();
            return;
        }

        EZFMApplication.getInstance().getUserPlatform().resetPasswordByPhone(this, phone, password, authCode, new ResultCallback() {
            @Override
            public void onSuccess(Object plainResponseCode) {
                handleResult((PlainResponseCode) plainResponseCode);
            }

            public void handleResult(PlainResponseCode plainResponseCode) {
                if (plainResponseCode != null) {
                    // The server message goes in a Toast because a Toast stays visible after
                    // finish(), unlike a Snackbar attached to this screen's view.
                    Toast.makeText(RetrievePasswordActivity.this, plainResponseCode.getMessage(), Toast.LENGTH_SHORT).show();
                    // Only state "0" closes the screen; any other state keeps the form open so the
                    // user can retry.
                    if (plainResponseCode.getState().equals("0")) finish();
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Snackbar.make(wholeView, throwable.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void retrieveByEmail() {
        KeyboardUtils2.hideKeyboard(this);
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The reset email is requested in Chinese. The Toast-then-finish handling below matches
        // the phone path.
        EZFMApplication.getInstance().getUserPlatform().sendPasswordResetEmail(this, PasswordEmailLanguage.Chinese, email, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                handleResult((ErrorResultEntity) object);
            }

            public void handleResult(ErrorResultEntity errorResultEntity) {
                if (errorResultEntity != null) {
                    Toast.makeText(RetrievePasswordActivity.this, errorResultEntity.getMessage(), Toast.LENGTH_SHORT).show();
                    if (errorResultEntity.getState().equals("0")) finish();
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
     * Set up the support action bar with a home button; the title is cleared unless needTitle is set.
     */

    public void setupActionBar(boolean needTitle) {
        // Does nothing when no action bar is installed.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!needTitle) actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen. The superclass handler still runs afterwards, and its result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 验证码倒数类
     */
    private class ResendCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are shown by integer division, so 119500 ms displays 119. The listener
            // is cleared on each tick, which keeps taps ignored while counting.
            sendCodeButton.setText(getString(R.string.label_remain_second, millisUntilFinished / 1000));
            sendCodeButton.setOnClickListener(null);
        }

        @Override
        public void onFinish() {
            // Reattaches this activity as the click listener so the pin can be requested again,
            // and restores the button's label.
            sendCodeButton.setOnClickListener(RetrievePasswordActivity.this);
            sendCodeButton.setText(R.string.label_send_code);
        }
    }
}
