/*
 * Collects a feedback text, an optional contact and up to three category checkboxes, checks them,
 * and posts them with device details and the session to a suggestion endpoint. onCreate looks up
 * the views, installs the toolbar as the action bar with an up arrow, and wires the submit button.
 * Each click runs submitFeedback, which stops early with a snackbar on empty text or a rejected
 * contact. The asynchronous reply is shown as a toast and closes the screen on success. A network
 * failure leaves the form filled in so the user can send again.
 */
package cn.calsavia.easyfm.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.google.android.material.snackbar.Snackbar;

import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends DefaultActivity {

    private CheckBox inconvenienceCheckBox, bugCheckBox, notClearCheckBox;
    private EditText feedbackEditText, contactEditText;
    private Button submitButton;
    private Toolbar toolbar;
    private LinearLayout wholeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        // Must run before setupActionBar, because getSupportActionBar returns null until a toolbar
        // is installed, and setupActionBar then changes nothing.
        setSupportActionBar(toolbar);
        setupActionBar(false);
        bindListeners();
    }

    private void initViews() {
        wholeView = findViewById(R.id.whole_view);
        toolbar = findViewById(R.id.toolbar);
        inconvenienceCheckBox = findViewById(R.id.checkBoxInconvenience);
        bugCheckBox = findViewById(R.id.checkBoxBug);
        notClearCheckBox = findViewById(R.id.checkBoxNotClear);
        feedbackEditText = findViewById(R.id.editText);
        contactEditText = findViewById(R.id.edit_contact);
        submitButton = findViewById(R.id.button_submit);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        submitFeedback();
    }

    private void submitFeedback() {
        String content = feedbackEditText.getText().toString();
        // TextUtils.isEmpty is true only for null or "", so text made only of spaces passes and is
        // sent.
        if (TextUtils.isEmpty(content)) {
            Snackbar.make(wholeView, R.string.prompt_empty_feedback, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String contact = contactEditText.getText().toString();
        // An empty contact is sent as the literal "0", so the request never carries an empty
        // contact. Only a non-empty value goes through isValidContact.
        if (TextUtils.isEmpty(contact)) {
            contact = "0";
        } else if (!isValidContact(contact)) {
            Snackbar.make(wholeView, R.string.label_illegal_contact, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String phoneModel = Build.MODEL;
        String phoneVersion = Build.VERSION.RELEASE;
        // Builds one string from the text, fixed version fields, the nickname from the shared temp
        // data, and the device model and OS release, each joined with a "-" label.
        String description = content + "-" + "版本:" + "10.3.0" + "-版本号:" + "1030" + "-用户名:" + EZFMApplication.getInstance().getTempData().getNickname() + "-设备:" + phoneModel + "系统" + phoneVersion;
        // Each checked box adds its code and a comma, and the trailing comma is kept. Example:
        // inconvenience and bug checked gives "0,1,", and nothing checked gives "".
        StringBuilder types = new StringBuilder();
        if (inconvenienceCheckBox.isChecked()) {
            types.append("0").append(",");
        }
        if (bugCheckBox.isChecked()) {
            types.append("1").append(",");
        }
        if (notClearCheckBox.isChecked()) {
            types.append("2").append(",");
        }
        String type = types.toString();

        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so the views can be touched directly there.
        RetrofitClient.getInstance().newStringApi().postSuggestion(type, description, contact, EZFMApplication.getInstance().getTempData().getSession()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // Retrofit leaves the body null for non-2xx replies, so such a reply shows
                    // nothing and keeps the screen open.
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Toast.makeText(FeedbackActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        // Only status 1 closes the screen. Any other status shows the server
                        // message and leaves the form for another try.
                        if (jsonObject.optInt("status") == 1) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // A contact is accepted if it is an e-mail address or consists of digits only
    private boolean isValidContact(String contact) {
        String emailRegex = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern emailPattern = Pattern.compile(emailRegex);
        // Any run of one or more digits counts, with no length limit, so a leading plus sign,
        // spaces or dashes make a number fail.
        Pattern phonePattern = Pattern.compile("^\\d+$");
        return emailPattern.matcher(contact).matches() || phonePattern.matcher(contact).matches();
    }

    /**
     * With showLogo false the title is cleared, so the toolbar shows only the up arrow. The
     * arrow's tap reaches onOptionsItemSelected as android.R.id.home.
     */
    public void setupActionBar(boolean showLogo) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!showLogo) {
                actionBar.setTitle("");
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the item is still passed to super, whose result is
        // returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
