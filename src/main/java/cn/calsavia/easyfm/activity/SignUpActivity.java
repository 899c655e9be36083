/*
 * Runs the registration screen in one of two modes, chosen once from the "email" intent extra:
 * phone mode takes a phone number, a password and a texted pin, and email mode takes an email and
 * a password. A tap on the sign-up button or the keyboard's done action checks the fields and
 * calls register on the application's user platform. When the returned state is "0", the session
 * goes to fetchUserInfo, which stores the login in the application's temp data, reports the phone
 * number through a Retrofit string API and closes the screen. Requesting a pin starts a Countdown
 * that detaches the send button's listener until it finishes. Most failures are shown as Snackbars
 * on wholeView.
 */
package cn.calsavia.easyfm.activity;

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
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.utils.KeyboardUtils2;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.mitano.userplatform.constant.PinType;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends DefaultActivity implements View.OnClickListener {
    private LinearLayout wholeView;
    private Toolbar     toolbar;
    private Button signUpButton;
    private Button sendAuthCodeButton;
    private EditText phoneEdit;
    private ImageView seePasswordButton;

    private EditText passwordEdit;
    private EditText authCodeEdit;


    private LinearLayout phoneView;
    private LinearLayout emailView;
    private LinearLayout authCodeView;

    private EditText emailEdit;
    /**
     * Set only in initViews from the "email" extra; it decides which register path the sign-up
     * button and the done action take.
     */
    private boolean isEmailMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Must run before setSupportActionBar and bindListeners, because toolbar and the buttons
        // stay null until findViewById has filled them.
        initViews();

        setSupportActionBar(toolbar);
        setupActionBar(false);

        bindListeners();
    }

    private void initViews() {
        wholeView = findViewById(R.id.whole_view);
        toolbar = findViewById(R.id.toolbar);
        signUpButton = findViewById(R.id.button_sign_up);
        sendAuthCodeButton = findViewById(R.id.button_send_auth_code);
        passwordEdit = findViewById(R.id.passwordEt);
        phoneEdit = findViewById(R.id.edit_phone);
        authCodeEdit = findViewById(R.id.authCodeEt);
        seePasswordButton = findViewById(R.id.button_see_password);

        phoneView = findViewById(R.id.view_phone);
        emailView = findViewById(R.id.view_email);
        authCodeView = findViewById(R.id.view_auth_code);
        emailEdit = findViewById(R.id.edit_email);

        // Defaults to false, so a launch without the extra gets phone mode and keeps the layout's
        // own visibilities.
        isEmailMode = getIntent().getBooleanExtra("email", false);

        // Email mode hides the phone and pin rows; phone mode leaves the visibilities untouched.
        if (isEmailMode) {
            emailView.setVisibility(View.VISIBLE);
            authCodeView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        signUpButton.setOnClickListener(this);
        sendAuthCodeButton.setOnClickListener(this);
        seePasswordButton.setOnClickListener(this);
        passwordEdit.setOnEditorActionListener(this::handleEditorAction);
    }

    /**
     * Only IME_ACTION_DONE from the password field starts a sign-up, and returning true consumes
     * it; other actions return false so the default editor handling still runs.
     */
    private boolean handleEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            if (isEmailMode) {
                signUpWithEmail();
            } else {
                signUp();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == signUpButton) {
            if (isEmailMode) {
                signUpWithEmail();
            } else {
                signUp();
            }
        } else if (view == sendAuthCodeButton) {
            sendAuthCode();
        } else if (view == seePasswordButton) {
            // The masked type is the exact type set in the else branch. A masked field therefore
            // becomes plain text, and any other input type becomes masked.
            if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                seePasswordButton.setImageResource(R.mipmap.icon_eye);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                seePasswordButton.setImageResource(R.mipmap.icon_eye_blind);
            }
        }
    }

    /**
     * Asks for a sign-up pin for the phone field. On a "0" state it starts a Countdown of 60 * 2 *
     * 1000 = 120000 ms that ticks every 1000 ms, so the button counts remaining seconds down from
     * about 120.
     */
    private void sendAuthCode() {
        KeyboardUtils2.hideKeyboard(this);

        String phone = phoneEdit.getText().toString();

        // An empty phone stops here with a prompt and sends no request.
        if (TextUtils.isEmpty(phone)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // PinType.SignUp selects the sign-up pin. onSuccess casts the result to BasicResultEntity,
        // so the platform must hand back that type for this call.
        EZFMApplication.getInstance().getUserPlatform().sendPinCode(SignUpActivity.this, phone, PinType.SignUp, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleCodeResponse((BasicResultEntity) result);
            }

            public void handleCodeResponse(BasicResultEntity result) {
                // A null result is shown as a network error. Any state other than "0" shows the
                // server's own message and starts no countdown.
                if (result != null) {
                    String state = result.getState();
                    if ("0".equals(state)) {
                        new Countdown(60 * 2 * 1000, 1000).start();
                    } else {
                        Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable error) {
                // The throwable's message is shown as it is.
                Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the phone, the password and the pin in that order and stops at the first empty one.
     * With both phone and password empty, only the phone prompt appears.
     */
    private void signUp() {
        KeyboardUtils2.hideKeyboard(this);
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String authCode = authCodeEdit.getText().toString();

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

        // A successful register does not log the user in by itself; it only yields the session
        // that fetchUserInfo needs.
        EZFMApplication.getInstance().getUserPlatform().register(SignUpActivity.this, phone, password, authCode, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSignUpResponse((SignUpResultEntity) result);
            }

            public void handleSignUpResponse(SignUpResultEntity result) {
                if (result != null) {
                    String state = result.getState();
                    if ("0".equals(state)) {
                        // Only a "0" state reaches fetchUserInfo, which is the single path that
                        // logs the user in and closes the screen.
                        String session = result.getSession();
                        fetchUserInfo(session);
                    } else {
                        Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Same flow as signUp without the pin check: it validates the email and then the password, and
     * passes an empty string where signUp passes the pin.
     */
    private void signUpWithEmail() {
        KeyboardUtils2.hideKeyboard(this);
        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Snackbar.make(wholeView, R.string.prompt_empty_email_or_phone, Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Snackbar.make(wholeView, R.string.prompt_empty_password, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // Shares fetchUserInfo with the phone path, so both modes end the same way after a "0"
        // state.
        EZFMApplication.getInstance().getUserPlatform().register(SignUpActivity.this, email, password, "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleEmailSignUpResponse((SignUpResultEntity) result);
            }

            public void handleEmailSignUpResponse(SignUpResultEntity result) {
                if (result != null) {
                    String state = result.getState();
                    if ("0".equals(state)) {
                        String session = result.getSession();
                        fetchUserInfo(session);
                    } else {
                        Snackbar.make(wholeView, result.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * The session captured here is the one passed to login; later steps read it back from temp
     * data rather than from this parameter.
     */
    private void fetchUserInfo(String session) {
        EZFMApplication.getInstance().getUserPlatform().getUserInfo(SignUpActivity.this, session, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleUserInfoResponse((UserInfoResponseCode) result);
            }

            public void handleUserInfoResponse(UserInfoResponseCode result) {
                if (result != null) {
                    UserInfo2 userInfo = result.getUserInfo();

                    // When the response holds no user info, nothing is shown and the screen stays
                    // open.
                    if (userInfo != null) {
                        // login has to come before reportRegistration, because reportRegistration
                        // reads the session from getTempData().getSession().
                        EZFMApplication.getInstance().getTempData().login(session,
                                userInfo.getNickname(),
                                userInfo.getHeadiconURL(),
                                userInfo.getUsername());

                        reportRegistration(userInfo.getPhoneNumber());

                        // finish runs right after the report is enqueued, so the report's callback
                        // can arrive after the screen has closed.
                        finish();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Snackbar.make(wholeView, error.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the session, an empty string, 2 and the phone number to updateUserInfo, then parses
     * the plain string body as JSON. Only a status of 1 triggers completeMission with
     * EventNames.completionEvent, and that call's callbacks ignore its outcome.
     */
    private void reportRegistration(String phone) {
        Call<String> call = RetrofitClient
                .getInstance()
                .newStringApi()
                .updateUserInfo(EZFMApplication.getInstance().getTempData().getSession(), "", 2, phone);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit leaves body() null for unsuccessful responses, so those end here
                // without a message.
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject o = new JSONObject(response.body());
                    // optInt gives 0 when "status" is missing or not numeric, so such a body skips
                    // the mission.
                    int status = o.optInt("status");

                    if (status == 1) {
                        EZFMApplication.getInstance().completeMission(EventNames.completionEvent, new StringCallback() {
                            @Override
                            public void onFail(String msg) {

                            }

                            @Override
                            public void onSuccess(String result) {

                            }
                        });
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the user sees nothing.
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
     * Enables the up button on the support action bar and clears the title unless showTitle is set.
     */
    public void setupActionBar(final boolean showTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!showTitle)
                actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home item is handled: it hides the keyboard and then finishes. Every item, home
        // included, is still passed to super, whose result is returned.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                KeyboardUtils2.hideKeyboard(this);
                finish();
                break;
        }
        return(super.onOptionsItemSelected(item));
    }

    /**
     * While it runs, each tick clears the send button's listener so that taps do nothing. onFinish
     * puts this activity back as the listener and restores the original label.
     */
    private class Countdown extends CountDownTimer {

        Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 119500 ms left is shown as 119.
            sendAuthCodeButton.setText(getString(R.string.label_remain_second, millisUntilFinished / 1000));
            sendAuthCodeButton.setOnClickListener(null);
        }

        @Override
        public void onFinish() {
            sendAuthCodeButton.setOnClickListener(SignUpActivity.this);
            sendAuthCodeButton.setText(R.string.label_send_code);
        }
    }
}
