/*
 * Shows one private-letter conversation and lets the user send text or a single gallery image into
 * it. initView builds a RecyclerView with ChatAdapter, pull-to-refresh, an IME send action and a
 * picture button. initData reads the MessageEntity extra "message" and calls loadHistory, which
 * fetches the conversation over Retrofit, inserts time tips, fills in the user's own avatar and
 * name, reverses the list and hands it to the adapter. sendText and sendImage both go through
 * RetrofitClient.uploadPrivateLetter and, on status "100200", append a locally built ChatMessage
 * and save a timestamp preference. Both send paths call message.getId(), so they rely on the
 * intent having supplied the entity.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ChatAdapter;
import cn.calsavia.easyfm.constants.Constants;
import cn.calsavia.easyfm.entity.ChatMessage;
import cn.calsavia.easyfm.entity.MessageEntity;
import cn.calsavia.easyfm.entity.MessageListResponse;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ResultCallback;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.TextSanitizer;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {

    private EditText inputEditText;
    private ImageView pictureButton;
    private FrameLayout rootLayout;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout sendingTip;
    /**
     * Kept as a field because the keyboard listener, loadHistory and both appendChat helpers all
     * scroll through it.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Set once in initData from the intent; when it is null, loadHistory returns without a
     * request.
     */
    private MessageEntity message;

    private ChatAdapter messageAdapter;

    @Override
    public void initView() {
        RecyclerView messageRecyclerView = findViewById(R.id.recyclerView);
        inputEditText = findViewById(R.id.editText);
        pictureButton = findViewById(R.id.button_picture);
        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end makes a short conversation sit against the input bar instead of
        // the top of the list.
        layoutManager.setStackFromEnd(true);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageAdapter = new ChatAdapter();
        messageRecyclerView.setAdapter(messageAdapter);
        progressBar = findViewById(R.id.progressBar);
        rootLayout = findViewById(R.id.whole_view);
        sendingTip = findViewById(R.id.tip_sending);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.tag_blue),
                ContextCompat.getColor(this, R.color.tag_green),
                ContextCompat.getColor(this, R.color.tag_orange),
                ContextCompat.getColor(this, R.color.tag_purple),
                ContextCompat.getColor(this, R.color.tag_red)
        );
        // Pulling down reruns the same history request; both of its callbacks turn the spinner
        // off.
        refreshLayout.setOnRefreshListener(ChatActivity.this::loadHistory);
        inputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The label and IME_ACTION_SEND give the soft keyboard a send key in place of a newline
        // key.
        inputEditText.setImeActionLabel("SEND", EditorInfo.IME_ACTION_SEND);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // actionId is not checked, so any editor action triggers sendText; returning true consumes
        // it so the keyboard does not run its default action.
        inputEditText.setOnEditorActionListener(
                (textView, actionId, keyEvent) -> {
                    sendText();
                    return true;
                });

        // pictureClickListener is a field initializer, so it already exists when initView runs.
        pictureButton.setOnClickListener(pictureClickListener);

        // 弹出键盘时滚动到底部
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                ChatActivity.this::scrollToBottomIfKeyboardShown);
    }

    /**
     * 若可见区域明显比窗口小（判定为软键盘弹出），滚动到最后一条。
     */
    private void scrollToBottomIfKeyboardShown() {
        // The root view spans the whole window while rootLayout shrinks when the keyboard resizes
        // the window, so the difference approximates the keyboard height.
        int rootHeight = rootLayout.getRootView().getHeight();
        int keyboardHeight = rootHeight - rootLayout.getHeight();
        // A 200dp threshold keeps small differences such as system bars from counting as a
        // keyboard; at density 3 that is 600px, so a 900px gap passes and a 70px gap does not.
        if (keyboardHeight > DisplayUtils.dp2px(this, 200.0F)) {
            if (layoutManager == null || messageAdapter == null) {
                return;
            }
            // The check needs at least two items; with zero or one item nothing is scrolled.
            if (messageAdapter.getItemCount() - 1 > 0) {
                layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void initData() {
        // The extra must be a serialized MessageEntity under the key "message"; a missing extra
        // leaves message null.
        message = (MessageEntity) getIntent().getSerializableExtra("message");
        loadHistory();
        // Picked and taken images are copied into a public gallery folder named "UserAvatar", and
        // multi-pick is turned off, so the gallery returns one file.
        EasyImage.configuration(this).setImagesFolderName("UserAvatar").setCopyTakenPhotosToPublicGalleryAppFolder(true).setCopyPickedImagesToPublicGalleryAppFolder(true).setAllowMultiplePickInGallery(false);
    }

    private View.OnClickListener pictureClickListener =
            ChatActivity.this::onPictureClick;

    private void onPictureClick(View v) {
        // The result comes back through onActivityResult with Constants.requestCodeGallery, where
        // EasyImage routes it to the callbacks below.
        EasyImage.openGallery(ChatActivity.this, Constants.requestCodeGallery);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, ChatActivity.this,
                new EasyImage.Callbacks() {
                    @Override
                    public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                        // Only the first file is sent; an empty list sends nothing.
                        if (imageFiles.size() > 0) {
                            sendImage(imageFiles.get(0));
                        }
                    }

                    @Override
                    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    }

                    @Override
                    public void onCanceled(EasyImage.ImageSource source, int type) {
                        // 取消拍照时删除已生成的空照片文件
                        if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChatActivity.this);
                            if (photoFile != null) photoFile.delete();
                        }
                    }
                });
    }

    private void loadHistory() {
        // Without a conversation or a logged-in session no request is made.
        if (message == null || !EZFMApplication.getInstance().getTempData().isLogin()) return;
        RetrofitClient.getInstance().newGsonApi()
                .getPrivateLetterDetail(message.getId(), EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<MessageListResponse>() {
                    @Override
                    public void onResponse(Call<MessageListResponse> call, Response<MessageListResponse> response) {
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                        // A missing or empty data list leaves the adapter as it was, but the
                        // progress bar below is still hidden.
                        if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                            List<ChatMessage> messages = response.body().getData();
                            List<ChatMessage> tips = new ArrayList<>();
                            // formatIn parses the server's time strings, and formatOut builds the
                            // short label shown in a time tip.
                            SimpleDateFormat formatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            SimpleDateFormat formatOut = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
                            for (int i = 0; i < messages.size(); i++) {
                                if (i > 0) {
                                    try {
                                        Date dateStart = formatIn.parse(messages.get(i - 1).getTime());
                                        Date dateEnd = formatIn.parse(messages.get(i).getTime());
                                        if (dateStart != null && dateEnd != null) {
                                            // 相邻两条消息间隔超过 30 分钟时插入时间提示
                                            if ((dateStart.getTime() - dateEnd.getTime()) / 60000 > 30) {
                                                ChatMessage tip = new ChatMessage();
                                                // Type -1 separates these tips from sent messages
                                                // (type 1) and the closing notices (type 2) built in
                                                // this class.
                                                tip.setType(-1);
                                                // The id doubles as the insertion index, with each
                                                // earlier tip counted as a shift. Example: gaps
                                                // found at i=3 and i=7 give ids 3 and 8, so the
                                                // second tip still lands just before original
                                                // message 7 once the first tip is in.
                                                tip.setId(tips.size() + i);
                                                // The tip shows the time of the newer of the two
                                                // messages.
                                                tip.setTime(formatOut.format(dateStart));
                                                tips.add(tip);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Type 1 entries get the logged-in user's avatar and nickname, the
                                // same values given to messages this activity sends.
                                if (messages.get(i).getType() == 1) {
                                    messages.get(i).setAvatar(EZFMApplication.getInstance().getTempData().getAvatar());
                                    messages.get(i).setName(EZFMApplication.getInstance().getTempData().getNickname());
                                }
                            }
                            for (ChatMessage chat : tips) {
                                // Tips are inserted in ascending id order, which the id
                                // calculation above depends on.
                                messages.add(chat.getId(), chat);
                            }
                            // Reversing puts the oldest message first, so each tip now sits just
                            // after the older message and before the newer one whose time it
                            // shows.
                            Collections.reverse(messages);
                            // States 1 and 2 append a closing notice at the bottom and disable
                            // text input and the picture button; this method never enables them
                            // again.
                            if (response.body().getState() == 1) {
                                ChatMessage tip = new ChatMessage();
                                tip.setContent("当前对话已过期，如有其他问题请使用用户反馈功能");
                                tip.setType(2);
                                messages.add(tip);
                                inputEditText.setEnabled(false);
                                pictureButton.setEnabled(false);
                            } else if (response.body().getState() == 2) {
                                ChatMessage tip = new ChatMessage();
                                tip.setContent("当前对话已结束，如有其他问题请使用用户反馈功能");
                                tip.setType(2);
                                messages.add(tip);
                                inputEditText.setEnabled(false);
                                pictureButton.setEnabled(false);
                            }
                            // The list replaces whatever the adapter held, so a refresh does not
                            // duplicate messages.
                            messageAdapter.setChats(messages);
                            layoutManager.scrollToPosition(messages.size() - 1);
                        }
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<MessageListResponse> call, Throwable t) {
                        if (refreshLayout != null) refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        // Throwables without a message fall back to their toString text.
                        Snackbar.make(rootLayout,
                                Objects.toString(t.getMessage(), t.toString()),
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    private void sendText() {
        final String content = inputEditText.getText().toString();
        // Text is judged after stripping; if nothing is left, only a prompt is shown and the typed
        // text stays in the field.
        if (TextUtils.isEmpty(TextSanitizer.stripInvalidChars(content))) {
            Snackbar.make(rootLayout,
                    "请输入消息内容",
                    Snackbar.LENGTH_SHORT)
                    .show();
        } else {
            // The field is cleared before the request returns, and content is captured as final so
            // the callback can build the local message from it.
            inputEditText.setText("");
            sendingTip.setVisibility(View.VISIBLE);
            // A null file makes this a text-only upload of the stripped content.
            RetrofitClient.getInstance().uploadPrivateLetter(this, message.getId(), TextSanitizer.stripInvalidChars(content), null, new ResultCallback() {
                @Override
                public void onResult(Object object) {
                    handleResponse((String) object);
                }

                @Override
                public void onException(Throwable t) {
                    Snackbar.make(rootLayout,
                            Objects.toString(t.getMessage(), t.toString()),
                            Snackbar.LENGTH_SHORT)
                            .show();
                    // runOnUiThread is used for view changes because the callback may arrive off
                    // the main thread.
                    runOnUiThread(() -> sendingTip.setVisibility(View.GONE));
                }

                public void handleResponse(String response) {
                    // The sending indicator is hidden first, whether or not the server reports
                    // success.
                    runOnUiThread(() -> sendingTip.setVisibility(View.GONE));

                    try {
                        JSONObject jObject = new JSONObject(response);
                        String statusString = jObject.optString("status");
                        // "100200" is the only status treated as success; any other status shows
                        // the server's message text.
                        if (statusString.equals("100200")) {
                            ChatMessage chat = new ChatMessage();
                            chat.setAvatar(EZFMApplication.getInstance().getTempData().getAvatar());
                            chat.setName(EZFMApplication.getInstance().getTempData().getNickname());
                            chat.setContent(TextSanitizer.stripInvalidChars(content));
                            chat.setType(1);
                            // The message is built locally instead of reloading history, so it
                            // appears at once at the bottom.
                            runOnUiThread(() -> appendChat(chat));
                            Date date = new Date();
                            // Stores the current time plus one second under
                            // "notificationPrivateNewestTime".
                            PreferenceUtils.putLong2(ChatActivity.this,"notificationPrivateNewestTime", date.getTime() + 1000);
                        } else {
                            Snackbar.make(rootLayout,
                                    jObject.optString("message"),
                                    Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar.make(rootLayout,
                                Objects.requireNonNull(e.getMessage()),
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }

                private void appendChat(ChatMessage chat) {
                    // Adding and then scrolling to the new last index keeps the sent message in
                    // view.
                    messageAdapter.addChat(chat);
                    layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
                }
            });
        }
    }

    private void sendImage(File imageFile) {
        sendingTip.setVisibility(View.VISIBLE);
        // Empty text with a file makes this an image-only upload.
        RetrofitClient.getInstance().uploadPrivateLetter(this, message.getId(), "", imageFile, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                handleResponse((String) object);
            }

            @Override
            public void onException(Throwable t) {
                runOnUiThread(() -> sendingTip.setVisibility(View.GONE));
                Snackbar.make(rootLayout,
                        Objects.toString(t.getMessage(), t.toString()),
                        Snackbar.LENGTH_SHORT)
                        .show();
            }

            public void handleResponse(String response) {
                runOnUiThread(() -> sendingTip.setVisibility(View.GONE));
                try {
                    JSONObject jObject = new JSONObject(response);
                    String statusString = jObject.optString("status");
                    if (statusString.equals("100200")) {
                        ChatMessage chat = new ChatMessage();
                        chat.setAvatar(EZFMApplication.getInstance().getTempData().getAvatar());
                        chat.setName(EZFMApplication.getInstance().getTempData().getNickname());
                        // The local file path stands in for a URL, so the image shows from disk
                        // without a reload.
                        chat.setPicUrl(imageFile.getPath());
                        chat.setType(1);
                        runOnUiThread(() -> appendChat(chat));
                        Date date = new Date();
                        PreferenceUtils.putLong2(ChatActivity.this,"notificationPrivateNewestTime", date.getTime() + 1000);
                    } else {
                        Snackbar.make(rootLayout,
                                jObject.optString("message"),
                                Snackbar.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(rootLayout,
                            Objects.requireNonNull(e.getMessage()),
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

            private void appendChat(ChatMessage chat) {
                messageAdapter.addChat(chat);
                layoutManager.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });
    }


    @Override
    public String getTitleText() {
        // Title shown for this screen.
        return "私信";
    }

    @Override
    public boolean isNavigationBack() {
        // Enables back navigation from the toolbar.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }
}
