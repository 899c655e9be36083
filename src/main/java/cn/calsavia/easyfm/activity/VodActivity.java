/*
 * Collects a song-request form, loads the programs on offer for a chosen date, and submits the
 * request to the server. initView binds the views and wires the listeners. initData, which relies
 * on those bound views, prefills name and phone, sets the date to tomorrow and starts
 * loadPrograms. Every text change reloads all fields through loadInputs, and every input, option
 * or program change ends in updateSubmitState, which gates the submit button. Picking a date
 * refetches programs, and submitOrder sanitizes the fields, rejects empty ones, then posts
 * everything together with the selected program.
 */
package cn.calsavia.easyfm.activity;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.SpinnerAdapter;
import cn.calsavia.easyfm.dialog.InfoDialog;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.Program;
import cn.calsavia.easyfm.entity.SongListResponse;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.TextSanitizer;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 节目点播页
 */
public class VodActivity extends BaseActivity {

    private FrameLayout wholeView;

    /**
     * Mirrors of the form fields, refreshed on each keystroke by loadInputs; orderDate holds the
     * yyyyMMdd string sent to both API calls.
     */
    private String objectName, remark, song, orderDate, username, phone, word;

    /**
     * Option flags sent to the server as 0/1 ints and updated by onOptionChecked; other-song
     * permission starts at 1 until its checkbox changes.
     */
    private int anonymous = 0, smsNotice = 0, otherSongAllowed = 1;

    private EditText editUsername, editPhone, editObjectName, editSong, editObjectPhone, editWord;

    private Switch switchAnonymity;

    private CheckBox checkboxSmsNotice, checkboxOtherSong, checkboxProtocol;

    private TextView orderDateView;

    private Spinner programSpinner;
    private SpinnerAdapter programAdapter;
    private Program selectedProgram;

    private Button submitButton;

    /**
     * Shared by the anonymity switch and all three checkboxes; onOptionChecked tells them apart by
     * object identity.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> onOptionChecked(buttonView, isChecked);

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reloads every field, not just the edited one, so one watcher can serve all the edit
            // texts.
            loadInputs();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public String getTitleText() {
        return getString(R.string.label_vod);
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vod;
    }

    @Override
    public void initView() {
        wholeView = findViewById(R.id.whole_view);
        editUsername = findViewById(R.id.edit_vod_username);
        editPhone = findViewById(R.id.edit_vod_phone_num);
        editObjectName = findViewById(R.id.edit_vod_order_object_name);
        editObjectPhone = findViewById(R.id.edit_vod_object_phone);
        editSong = findViewById(R.id.edit_vod_order_song);
        editWord = findViewById(R.id.edit_vod_word);

        switchAnonymity = findViewById(R.id.switch_anonymity);

        checkboxSmsNotice = findViewById(R.id.checkbox_agree_sms_notice);
        checkboxOtherSong = findViewById(R.id.checkbox_agree_other_song);
        checkboxProtocol = findViewById(R.id.checkbox_agree_protocol);

        LinearLayout selectDateLayout = findViewById(R.id.button_select_date);
        orderDateView = findViewById(R.id.textView_order_date);
        programSpinner = findViewById(R.id.spinner_program);
        ImageView otherSongButton = findViewById(R.id.button_about_arrange_other_song);
        selectDateLayout.setOnClickListener((v) -> showDatePicker(v));
        switchAnonymity.setOnCheckedChangeListener(checkedListener);
        checkboxSmsNotice.setOnCheckedChangeListener(checkedListener);
        checkboxOtherSong.setOnCheckedChangeListener(checkedListener);
        checkboxProtocol.setOnCheckedChangeListener(checkedListener);
        submitButton = findViewById(R.id.button_submit);

        editUsername.addTextChangedListener(inputWatcher);
        editPhone.addTextChangedListener(inputWatcher);
        editObjectName.addTextChangedListener(inputWatcher);
        editSong.addTextChangedListener(inputWatcher);
        editObjectPhone.addTextChangedListener(inputWatcher);
        editWord.addTextChangedListener(inputWatcher);

        //节目spinner的下拉选择
        programSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0,
                                       View arg1, int position, long arg3) {
                // Guards against selection events that arrive before initData creates the adapter;
                // loadPrograms also presets selectedProgram to the first item.
                if (programAdapter != null) {
                    selectedProgram = programAdapter.getItem(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        otherSongButton.setOnClickListener((v) -> showOtherSongTip(v));
    }

    private void showDatePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR), m = calendar.get(Calendar.MONTH), d = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (v, y1, m1, d1) -> onDateSet(v, y1, m1, d1), y, m, d);
        // The minimum is now plus 86,400,000 ms, so today cannot be picked and tomorrow is the
        // earliest date.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() + (24 * 60 * 60 * 1000));
        datePickerDialog.show();
    }

    private void onDateSet(DatePicker v, int y, int m, int d) {
        // DatePicker months are zero-based, hence m + 1; month index 2 and day 5 give the suffix
        // 0305.
        orderDate = String.format(Locale.CHINA, "%04d%02d%02d", y, (m + 1), d);
        orderDateView.setText(String.format(Locale.CHINA, "%d年%d月%d日", y, (m + 1), d));
        // Programs depend on the date, so changing it refetches the list and may clear
        // selectedProgram.
        loadPrograms();
    }

    private void showOtherSongTip(View view) {
        InfoDialog dialog = new InfoDialog(this, true);
        dialog.setDialogTitle(getString(R.string.info));
        dialog.show();
        dialog.setText(getString(R.string.tip_vod_arrange_other_song));
    }

    @Override
    public void initData() {
        // The name comes from the in-memory session data, while the phone comes from saved
        // preferences.
        username = EZFMApplication.getInstance().getTempData().getNickname();
        editUsername.setText(EZFMApplication.getInstance().getTempData().getNickname());
        phone = PreferenceUtils.getString2(this, "phone");
        editPhone.setText(phone);
        // Records page entry with operation code 0; submitOrder later records code 1.
        StatisticsUtils.recordVodOperation(this, 0, username);
        // Focus goes to the phone field if none was saved, otherwise to the first field the user
        // still has to fill.
        if (TextUtils.isEmpty(phone)) {
            editPhone.requestFocus();
        } else {
            editObjectName.requestFocus();
        }

        // The default order date is tomorrow, matching the picker's minimum, so the initial
        // program fetch targets a selectable day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        orderDate = String.format(Locale.CHINA, "%04d%02d%02d", y, (m + 1), d);
        orderDateView.setText(String.format(Locale.CHINA, "%d年%02d月%02d日", y, (m + 1), d));

        programAdapter = new SpinnerAdapter(this, R.layout.item_spinner);
        programSpinner.setAdapter(programAdapter);
        loadPrograms();
        submitButton.setOnClickListener((v) -> submitOrder(v));
    }

    private void submitOrder(View view) {
        // Sanitizing can leave a field empty when it held only unsupported characters, which is
        // why each empty check shows the unsupported-character tip. The cleaned values replace the
        // fields but not the edit texts, so the next keystroke restores the raw text. The phone is
        // sent unsanitized.
        username = TextSanitizer.stripInvalidChars(username);
        objectName = TextSanitizer.stripInvalidChars(objectName);
        song = TextSanitizer.stripInvalidChars(song);
        word = TextSanitizer.stripInvalidChars(word);
        if (TextUtils.isEmpty(username)) {
            Snackbar.make(wholeView, R.string.tip_not_support_character, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(song)) {
            Snackbar.make(wholeView, R.string.tip_not_support_character, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(objectName)) {
            Snackbar.make(wholeView, R.string.tip_not_support_character, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(word)) {
            Snackbar.make(wholeView, R.string.tip_not_support_character, Snackbar.LENGTH_SHORT).show();
            return;
        }
        StatisticsUtils.recordVodOperation(this, 1, username);
        // selectedProgram is dereferenced here; updateSubmitState disables the button whenever it
        // is null.
        RetrofitClient.getInstance().newGsonApi()
                .saveSongRequest(EZFMApplication.getInstance().getTempData().getSession(),
                        username, anonymous, phone, song, otherSongAllowed, smsNotice, orderDate, objectName, remark, word,
                        selectedProgram.getTitle(), selectedProgram.getId())
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // A response without a body is ignored, with no message to the user.
                        if (response.body() != null) {
                            // Only status 100200 counts as success and closes the page; any other
                            // status shows the server's message and keeps the form for another
                            // try.
                            if (response.body().getStatus().equals("100200")) {
                                Toast.makeText(VodActivity.this, R.string.tip_vod_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(VodActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Transport failures leave the form intact so the user can resubmit.
                        Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only the anonymity, SMS and other-song controls set flags; the protocol checkbox falls
     * through and affects only the button state.
     */
    private void onOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchAnonymity) {
            anonymous = isChecked ? 1 : 0;
        } else if (buttonView == checkboxSmsNotice) {
            smsNotice = isChecked ? 1 : 0;
        } else if (buttonView == checkboxOtherSong) {
            otherSongAllowed = isChecked ? 1 : 0;
        }
        updateSubmitState();
    }

    private void loadInputs() {
        username = editUsername.getText().toString();
        phone = editPhone.getText().toString();
        objectName = editObjectName.getText().toString();
        // Remark has no input field and is always sent empty.
        remark = "";
        song = editSong.getText().toString();
        word = editWord.getText().toString();
        updateSubmitState();
    }

    private void updateSubmitState() {
        // Requires all five text values to be non-empty, a program to be chosen and the protocol
        // box to be ticked; phone format is not checked here.
        boolean enabled = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(objectName) && !TextUtils.isEmpty(song)
                && !TextUtils.isEmpty(word) && selectedProgram != null
                && checkboxProtocol.isChecked();
        submitButton.setEnabled(enabled);
    }

    private void loadPrograms() {
        RetrofitClient.getInstance().newGsonApi()
                .getSongProgramList(EZFMApplication.getInstance().getTempData().getSession(), orderDate)
                .enqueue(new Callback<SongListResponse>() {
                    @Override
                    public void onResponse(Call<SongListResponse> call, Response<SongListResponse> response) {
                        // A non-empty list preselects its first program, so submission is possible
                        // without touching the spinner.
                        if (response.body() != null && response.body().getData() != null
                                && response.body().getData().size() > 0) {
                            List<Program> list = response.body().getData();
                            selectedProgram = list.get(0);
                            updateSubmitState();
                            // Clearing before adding replaces the previous date's programs instead
                            // of appending to them.
                            programAdapter.clear();
                            programAdapter.addAll(list);
                            programAdapter.notifyDataSetChanged();
                        } else {
                            // Missing or empty data clears both the list and the selection, which
                            // disables submit until another date yields programs.
                            Snackbar.make(wholeView, R.string.label_no_program_for_vod, Snackbar.LENGTH_SHORT).show();
                            selectedProgram = null;
                            updateSubmitState();
                            programAdapter.clear();
                            programAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<SongListResponse> call, Throwable t) {
                        // A network failure is handled like an empty list: the selection and list
                        // are cleared and submit is disabled.
                        Snackbar.make(wholeView, R.string.tip_vod_not_available, Snackbar.LENGTH_SHORT).show();
                        selectedProgram = null;
                        updateSubmitState();
                        programAdapter.clear();
                        programAdapter.notifyDataSetChanged();
                    }
                });
    }
}
