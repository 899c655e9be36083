/*
 * Screen where a logged-in user enters a username and password to recover points. The sign-in
 * button runs checkInput, and only if it passes does submitFindScore send the username, the
 * password and the session held in the application's temp data through updateIntegral. The request
 * runs on an IO thread and its reply comes back on the main thread. handleResponse reads the JSON
 * reply: code "100200" shows a success toast and closes the screen, and any other code shows the
 * server's description. An eye icon switches the password field between masked and plain text, and
 * the info text opens a two-item list dialog.
 */
package cn.calsavia.easyfm.activity;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class FindScoreActivity extends BaseActivity {
    private ImageView passwordToggle;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private TextView infoText;
    private Button signInButton;

    @Override
    public String getTitleText() {
        return getString(R.string.label_find_score);
    }

    @Override
    public void initView() {
        userNameEdit = findViewById(R.id.et_user_name);
        passwordEdit = findViewById(R.id.passwordEt);
        passwordToggle = findViewById(R.id.button_see_password);
        infoText = findViewById(R.id.tv_info);
        signInButton = findViewById(R.id.button_sign_in);
    }

    @Override
    public void initData() {
        // The request goes out only when checkInput returns true, so empty fields or a logged-out
        // state never reach the network.
        signInButton.setOnClickListener(v -> {
            if (checkInput()) {
                submitFindScore();
            }
        });

        passwordToggle.setOnClickListener(view -> {
            // Text with the password variation is the masked state. Any other input type counts
            // as visible, so the next tap masks the field again.
            if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordToggle.setImageResource(R.mipmap.icon_eye);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggle.setImageResource(R.mipmap.icon_eye_blind);
            }
        });

        // The dialog items are the two string resources in this order, and no click listener is
        // passed for them.
        infoText.setOnClickListener(view -> new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.find_by_info), getString(R.string.find_by_men)}, null).show());
    }

    private void submitFindScore() {
        // Arguments go in the order username, password, session. subscribeOn puts the network work
        // on the IO scheduler and observeOn delivers the results on the main thread, so the toasts
        // and finish() run on the UI thread.
        RetrofitClient.getInstance().newStringApi().updateIntegral(userNameEdit.getText().toString(), passwordEdit.getText().toString(), EZFMApplication.getInstance().getTempData().getSession()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull String response) {
                handleResponse(response);
            }

            // optString returns an empty string when a key is missing, so a reply without "code"
            // takes the else branch. For example, {"code":"100200"} shows the success toast and
            // finishes. {"code":"1","description":"x"} shows "x" and the screen stays open. Text
            // that is not valid JSON is caught here and only logged, with no toast.
            public void handleResponse(@io.reactivex.annotations.NonNull String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if ("100200".equals(code)) {
                        ToastUtils.showToast(FindScoreActivity.this, "找回积分成功");
                        finish();
                    } else {
                        String description = jsonObject.optString("description");
                        ToastUtils.showToast(FindScoreActivity.this, description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                // A request failure shows the generic failure toast and leaves the screen open, so
                // the user can retry.
                e.printStackTrace();
                ToastUtils.showToast(FindScoreActivity.this, "找回积分失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_score;
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast. The
     * login check comes last, so empty fields are reported even for a logged-out user.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(userNameEdit.getText())) {
            ToastUtils.showToast(this, this.getString(R.string.prompt_empty_username));
            return false;
        } else if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtils.showToast(this, this.getString(R.string.prompt_empty_password));
            return false;
        } else if (!EZFMApplication.getInstance().getTempData().isLogin()) {
            ToastUtils.showToast(this, this.getString(R.string.need_login));
            return false;
        } else {
            return true;
        }
    }
}
