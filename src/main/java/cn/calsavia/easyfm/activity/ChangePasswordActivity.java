/*
 * Lets a logged-in user change their password by entering the old one and the new one twice.
 * Either tapping the change button or pressing Done on the confirmation field runs the same submit
 * path. That path checks the fields locally, then calls the user platform with the stored session
 * and closes the screen when the reply state is "0". The toolbar acts as the action bar with an
 * empty title, and its home arrow finishes the activity.
 */
package cn.calsavia.easyfm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.KeyboardUtils2;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.model.SessionResponseCode;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

public class ChangePasswordActivity extends DefaultActivity implements View.OnClickListener {
    private Button changeButton;
    private EditText oldPasswordEdit, newPasswordEdit, rePasswordEdit;
    private LinearLayout wholeView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, or findViewById would return null.
        setContentView(R.layout.activity_change_password);
        initViews();
        // The toolbar must be installed before configureActionBar, since getSupportActionBar only
        // returns it after this call.
        setSupportActionBar(toolbar);
        configureActionBar(false);
        bindListeners();
    }

    private void initViews() {
        wholeView = findViewById(R.id.whole_view);
        toolbar = findViewById(R.id.toolbar);
        changeButton = findViewById(R.id.button_change);
        newPasswordEdit = findViewById(R.id.edit_new_password);
        oldPasswordEdit = findViewById(R.id.edit_old_password);
        rePasswordEdit = findViewById(R.id.edit_re_password);
    }

    private void bindListeners() {
        changeButton.setOnClickListener(this);
        // Pressing Done on the confirmation field submits as if the button were tapped; other IME
        // actions return false and keep their default handling.
        rePasswordEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId== EditorInfo.IME_ACTION_DONE) {
                submitChange();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        if (v == changeButton) {
            submitChange();
        }
    }

    /**
     * Checks in order that the old, new and repeat fields are non-empty and that new equals
     * repeat, showing one Snackbar and stopping at the first failure.
     */
    private void submitChange() {
        KeyboardUtils2.hideKeyboard(this);
        String oldStr = oldPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldStr)) {
            Snackbar.make(wholeView, R.string.prompt_field_empty, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String newStr = newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(newStr)) {
            Snackbar.make(wholeView, R.string.prompt_field_empty, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String reStr = rePasswordEdit.getText().toString();
        if (TextUtils.isEmpty(reStr)) {
            Snackbar.make(wholeView, R.string.prompt_field_empty, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!newStr.equals(reStr)) {
            Snackbar.make(wholeView, R.string.prompt_password_not_match, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // Both passwords are sent as typed, along with the session stored in the app's temporary
        // data.
        EZFMApplication.getInstance().getUserPlatform().changePassword(this, EZFMApplication.getInstance().getTempData().getSession(), oldStr, newStr, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                SessionResponseCode response = (SessionResponseCode) o;
                if (response != null) {
                    // Only state "0" closes the screen; any other state shows the server's message
                    // and leaves the fields as entered.
                    if ("0".equals(response.getState())) {
                        finish();
                    } else {
                        Snackbar.make(wholeView, response.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Falls back to the exception's toString when getMessage is null, so the Snackbar
                // always gets text.
                Snackbar.make(wholeView, Objects.toString(e.getMessage(), e.toString()), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    public void configureActionBar(boolean showTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With showTitle false, the title is cleared and the toolbar shows only the up arrow.
            if (!showTitle)
                actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
