/*
 * Shows a messaging screen for one episode: it reads the episode id, origin, title and time from
 * the launching intent, loads the user's earlier messages for that episode into a list, and posts
 * new text typed into the input. Both network calls go through RetrofitClient with Rx, running on
 * the io scheduler and delivering results on the Android main thread so the handlers can touch
 * views. The typed text is kept as a draft in preferences under the key episodeId + origin. The
 * draft is restored in initData and saved in onDestroy. The sent flag links the two: a post
 * answered with the expected status sets it and finishes the screen, so onDestroy deletes the
 * draft instead of saving it.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.CommentAdapter;
import cn.calsavia.easyfm.entity.DevicesInfoBean;
import cn.calsavia.easyfm.entity.MsgBean;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.entity.SendMsgBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DeviceInfoUtils;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgActivity extends BaseActivity {

    /**
     * Number of messages asked for per page in loadMessages.
     */
    private static final int PAGE_SIZE = 30;
    private TextView programView;
    private TextView timeView;
    private EditText messageInput;
    private Button sendButton;
    private RecyclerView messageList;
    private LinearLayout myMsgLayout;
    private NestedScrollView rootScrollView;
    private TextView sizeView;
    /**
     * Starts at 1 and is never changed in this class, so loadMessages always asks for the first
     * page.
     */
    private int pageIndex = 1;
    /**
     * episodeId and origin are sent with both requests, and together they form the draft
     * preference key.
     */
    private String episodeId;
    private String origin;
    /**
     * Set only when a send is answered with the expected status; onDestroy reads it to choose
     * between saving and deleting the draft.
     */
    private boolean sent;

    @Override
    public String getTitleText() {
        return "留言";
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_msg;
    }

    @Override
    public void initView() {
        programView = findViewById(R.id.tv_program);
        timeView = findViewById(R.id.text_view_time);
        messageInput = findViewById(R.id.et_msg);
        sendButton = findViewById(R.id.btn_send);
        messageList = findViewById(R.id.rv_msg);
        myMsgLayout = findViewById(R.id.ll_my_msg);
        rootScrollView = findViewById(R.id.nsv_root);
        sizeView = findViewById(R.id.tv_size);

        // Scrolling the page closes an open soft keyboard; see onRootScroll.
        rootScrollView.setOnScrollChangeListener(this::onRootScroll);
        // With horizontal scrolling off and no line limit, long messages wrap and grow downward
        // instead of scrolling sideways on one line.
        messageInput.setHorizontallyScrolling(false);
        messageInput.setMaxLines(Integer.MAX_VALUE);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the input is empty the counter shows a fixed resource text; otherwise it
                // shows the current length over 150, e.g. 12 characters give "12/150". Length
                // counts UTF-16 chars, so a character outside the BMP counts as 2.
                if (s.length() == 0) {
                    sizeView.setText(getString(R.string.limit_150));
                } else {
                    sizeView.setText(String.format(Locale.CHINA, "%d/150", s.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // ignore
            }
        });
        // Sends the keyboard's send action down the same path as a button click.
        messageInput.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Hides the keyboard only when KeyboardUtils2 reports it active, so a scroll with the keyboard
     * already closed does nothing.
     */
    private void onRootScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (KeyboardUtils2.isKeyboardActive(this)) {
            KeyboardUtils2.hideKeyboard(this);
        }
    }

    /**
     * Performing a click on sendButton runs the listener installed in initData, so validation and
     * posting stay in one place. The method returns false for every action id, which reports the
     * action as not consumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendButton.performClick();
        }
        return false;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Extras may be absent. Java string concatenation turns a null episodeId or origin into
        // the text "null" inside the draft key.
        episodeId = intent.getStringExtra("episodeId");
        origin = intent.getStringExtra("origin");
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        programView.setText(title);
        timeView.setText(time);

        // One request bean is built per screen and reused for every send; each click only replaces
        // its content.
        SendMsgBean sendMsgBean = new SendMsgBean();
        sendMsgBean.setEpisodeId(episodeId);
        sendMsgBean.setOrigin(origin);

        // Device, session, user and version fields are filled only when device info could be
        // created. Otherwise the bean carries just the episode id, the origin and, later, the
        // content.
        DevicesInfoBean devicesInfoBean = DeviceInfoUtils.createDeviceInfo(this);
        if (null != devicesInfoBean) {
            sendMsgBean.setIdentification(devicesInfoBean.getIdentification());
            sendMsgBean.setModel(devicesInfoBean.getModel());
            sendMsgBean.setNetworkType(devicesInfoBean.getNetworkType());
            sendMsgBean.setPlatform(devicesInfoBean.getPlatform());
            sendMsgBean.setResolution(devicesInfoBean.getResolution());
            sendMsgBean.setSessionId(EZFMApplication.getInstance().getTempData().getSession());
            sendMsgBean.setUserName(EZFMApplication.getInstance().getTempData().getNickname());
            sendMsgBean.setUserPic(EZFMApplication.getInstance().getTempData().getAvatar());
            sendMsgBean.setVersion("10.3.0");
        }

        // The listener is installed here because it captures the bean built above.
        sendButton.setOnClickListener(v -> sendMessage(sendMsgBean, v));
        // Both calls rely on the episodeId and origin read from the intent above, so they must
        // come after those reads.
        restoreDraft();
        loadMessages();
    }

    /**
     * Validates the input, stores it in the shared bean, serializes the bean with Gson into a
     * UTF-8 JSON request body and posts it.
     */
    private void sendMessage(SendMsgBean sendMsgBean, View v) {
        String content = messageInput.getText().toString();
        // Empty or whitespace-only input stops here with a toast and sends no request.
        if (!checkContent(content)) {
            return;
        }
        sendMsgBean.setContent(messageInput.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(sendMsgBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The request runs on Schedulers.io, and its response string is observed on the main
        // thread, where handleSendResult can show a toast and finish the activity.
        RetrofitClient.getInstance().newStringApi().postMessageJson(body)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // ignore
                    }

                    @Override
                    public void onNext(Object o) {
                        handleSendResult((String) o);
                    }

                    // Parses the raw response as JSON and acts only when its status field equals
                    // "100200". The sent flag is set before finish so that onDestroy removes the
                    // draft. Any other status leaves the screen and input as they are; text that
                    // isn't JSON only prints a stack trace.
                    private void handleSendResult(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.optString("status");
                            if ("100200".equals(result)) {
                                sent = true;
                                ToastUtils.showToast(SendMsgActivity.this, "留言成功！");
                                KeyboardUtils2.hideKeyboard(SendMsgActivity.this);
                                SendMsgActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // ignore
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up the draft under the concatenated key, e.g. episodeId "42" and origin "7" give
     * "427". A non-empty draft fills the input, and the cursor is placed after its last character.
     */
    private void restoreDraft() {
        String draft = PreferenceUtils.getString2(this, episodeId + origin);
        if (!TextUtils.isEmpty(draft)) {
            messageInput.setText(draft);
            messageInput.setSelection(draft.length());
        }
    }

    /**
     * Trims only for the check, so "   " fails while "  hi " passes and is then sent untrimmed.
     */
    private boolean checkContent(String content) {
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showToast(this, "留言不能为空");
            return false;
        }
        return true;
    }

    /**
     * Requests this episode's messages for the current session with pageIndex and PAGE_SIZE, and
     * shows them in messageList when any come back.
     */
    private void loadMessages() {
        RetrofitClient.getInstance().newGsonApi().getMessages(origin, episodeId, EZFMApplication.getInstance().getTempData().getSession(), pageIndex, PAGE_SIZE)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        MsgBean data = (MsgBean) o;
                        handleMessages(data);
                    }

                    // Null data or a status other than "100200" leaves the list without an
                    // adapter. An empty or null list also leaves myMsgLayout's visibility
                    // untouched. Each call that has items creates a new adapter and layout
                    // manager.
                    private void handleMessages(MsgBean data) {
                        if (null == data) {
                            return;
                        }
                        if ("100200".equals(data.getStatus())) {
                            List<MsgDetailBean> commentBeans = data.getUserMessage();
                            if (commentBeans != null && commentBeans.size() > 0) {
                                CommentAdapter commentAdapter = new CommentAdapter(null, null);
                                commentAdapter.enableAction();
                                LinearLayoutManager layoutManager = new LinearLayoutManager(SendMsgActivity.this);
                                messageList.setLayoutManager(layoutManager);
                                // With nested scrolling off, the list moves with rootScrollView
                                // instead of scrolling on its own.
                                messageList.setNestedScrollingEnabled(false);
                                messageList.setAdapter(commentAdapter);
                                messageList.setNestedScrollingEnabled(false);
                                myMsgLayout.setVisibility(View.VISIBLE);
                                commentAdapter.setItems(commentBeans);
                                // The adapter reports data changes here: myMsgLayout is hidden
                                // once the adapter holds no items and shown again while it holds
                                // any.
                                commentAdapter.setListener(new CommentAdapter.DataChangeListener() {
                                    @Override
                                    public void onDataChanged() {
                                        if (commentAdapter.getDataSize() > 0) {
                                            myMsgLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            myMsgLayout.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-empty text that was not sent is saved as the draft. Empty text, or a message that
        // was sent, deletes any stored draft for this episode key.
        if (!TextUtils.isEmpty(messageInput.getText()) && !sent) {
            PreferenceUtils.putString2(this, episodeId + origin, messageInput.getText().toString());
        } else {
            PreferenceUtils.remove2(this, episodeId + origin);
        }
    }
}
