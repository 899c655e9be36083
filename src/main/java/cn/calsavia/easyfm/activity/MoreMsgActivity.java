/*
 * Lists the comments for one episode, named by the "origin" and "episodeId" extras, with
 * pull-to-refresh and pages of 30, and posts a new comment written in a PostCommentDialog.
 * loadFirstPage replaces the adapter items and loadNextPage appends them; both set the shared
 * loading flag first and clear it in onError or onComplete, and the scroll listener asks for
 * another page only while loading is false. The dialog's listener calls sendComment, which
 * requires login and non-blank text, posts a JSON body and finishes the activity when the reply
 * status is "100200". dispatchTouchEvent hides the keyboard when a press lands outside the focused
 * EditText.
 */
package cn.calsavia.easyfm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.CommentAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dialog.PostCommentDialog;
import cn.calsavia.easyfm.entity.DevicesInfoBean;
import cn.calsavia.easyfm.entity.MsgBean;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.entity.SendMsgBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DeviceInfoUtils;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreMsgActivity extends BaseActivity {
    /**
     * Number of comments requested per page.
     */
    private static final int pageSize = 30;
    private SwipeRefreshLayout refreshLayout;
    private CommentAdapter messageAdapter;
    /**
     * One-based page number: reset to 1 by loadFirstPage, raised by loadNextPage and lowered again
     * if that request fails.
     */
    private int page = 1;

    private ProgressBar progressBar;
    /**
     * Set while a request is running so scrolling does not start a second load.
     */
    private boolean loading = false;
    public static final String TYPE_MSG = "msg";
    public static final String TYPE_MORE = "more";
    private String title = "";
    private String origin;
    private String episodeId;
    private RelativeLayout rootLayout;
    private TextView sendButton;
    private PostCommentDialog postDialog;
    private boolean sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the title is already set if the base class reads
        // getTitleText during creation.
        title = getString(R.string.label_special_comment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_msg;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.rv_msg_selection);
        rootLayout = findViewById(R.id.rl_root);
        refreshLayout = findViewById(R.id.refresh);
        sendButton = findViewById(R.id.tv_send_msg);
        progressBar = findViewById(R.id.progressBar);

        // The "title" and "time" extras go to the adapter along with the comments.
        String newsTitle = getIntent().getStringExtra("title");
        String time = getIntent().getStringExtra("time");
        messageAdapter = new CommentAdapter(newsTitle, time);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(messageAdapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Pull-to-refresh reloads page 1 and replaces the list.
        refreshLayout.setOnRefreshListener(() -> { refreshMessages(); });

        // When the last laid-out child is the adapter's last item and no load is running, the next
        // page is fetched; it needs more than 4 items, so a short list never pages. For example,
        // with 30 items and position 29 on screen, page 2 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager != null) {
                    if (manager.getChildCount() > 0) {
                        int itemCount = manager.getItemCount();
                        View lastChildView = manager.getChildAt(manager.getChildCount() - 1);
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChildView.getLayoutParams();
                        int lastPosition = params.getViewLayoutPosition();
                        if (lastPosition == itemCount - 1 && !loading) {
                            if(messageAdapter.getItemCount() > 4) {
                                loadNextPage(origin, episodeId);
                            }
                        }
                    }
                }
            }

        });

        postDialog = new PostCommentDialog(this);
        postDialog.setListener(inputListener);
    }
    /**
     * A field initializer, so it exists before initView passes it to the dialog.
     */
    private PostCommentDialog.PostListener inputListener = (content)->{
        sendComment(content);
    };

    private void refreshMessages() {
        loadFirstPage(origin, episodeId);
    }

    @Override
    public void initData() {
        origin = getIntent().getStringExtra("origin");
        episodeId = getIntent().getStringExtra("episodeId");

        // origin and episodeId are read before the first load uses them; onRetry repeats this
        // whole method.
        loadFirstPage(origin, episodeId);

        sendButton.setOnClickListener((view)->{onSendClick(view);});
    }

    /**
     * Opens the input dialog and brings up its keyboard at once.
     */
    private void onSendClick(View view){
        postDialog.show();
        postDialog.showKeyboard();
    }

    /**
     * bindToLifecycle ties the subscription to the activity's lifecycle, and the callbacks run on
     * the main thread because they update views.
     */
    private void loadFirstPage(String origin, String episodeId) {
        loading = true;
        page = 1;
        RetrofitClient.getInstance().newGsonApi().getMessages(origin, episodeId,
                EZFMApplication.getInstance().getTempData().getSession(), page, pageSize).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MsgBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MsgBean msgBean) {
                setMessages(msgBean);
            }

            public void setMessages(MsgBean messages) {
                progressBar.setVisibility(View.GONE);
                // A null reply or a status other than "100200" shows the network error view
                // instead of the list.
                if (messages == null || !"100200".equals(messages.getStatus())) {
                    MoreMsgActivity.this.setNetErrorVisible(true);
                    return;
                }
                MoreMsgActivity.this.setNetErrorVisible(false);

                List<MsgDetailBean> items = messages.getEpisodeMessage();
                // A null or empty list leaves the items the adapter already shows.
                if (items != null && items.size() > 0) {
                    messageAdapter.setItems(items);
                }
            }

            @Override
            public void onError(Throwable e) {
                MoreMsgActivity.this.setNetErrorVisible(true);
                progressBar.setVisibility(View.GONE);
                // Both end callbacks stop the refresh spinner and clear loading, so a later scroll
                // or pull can load again.
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onComplete() {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * page is raised before the request, for example from 2 to 3; onError lowers it again so the
     * next scroll asks for the same page, while a reply with another status is ignored.
     */
    private void loadNextPage(String origin, String episodeId) {
        loading = true;
        page += 1;
        RetrofitClient.getInstance().newGsonApi().getMessages(origin, episodeId,
                EZFMApplication.getInstance().getTempData().getSession(), page, pageSize).compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<MsgBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MsgBean msgBean) {
                appendMessages(msgBean);
            }

            public void appendMessages(MsgBean messages) {
                if (messages == null || !"100200".equals(messages.getStatus())) {
                    return;
                }

                List<MsgDetailBean> items = messages.getEpisodeMessage();
                if (items != null && items.size() > 0) {
                    messageAdapter.appendItems(items);
                }
            }

            @Override
            public void onError(Throwable e) {
                page -= 1;
                refreshLayout.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onComplete() {
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        });
    }

    /**
     * Retrying after a network error reloads the first page.
     */
    @Override
    protected void onRetry() {
        initData();
    }

    /**
     * Logged-out users go to sign-in; blank text is rejected. The body carries the episode,
     * origin, device details, session, nickname, avatar, a fixed client version and the content.
     */
    private void sendComment(String content) {
        if(!EZFMApplication.getInstance().getTempData().isLogin()){
            startActivity(new Intent(this, SignInActivity.class));
            return;
        }

        if (!isContentValid(content)) {
            return;
        }

        SendMsgBean msgBean = new SendMsgBean();
        msgBean.setEpisodeId(episodeId);
        msgBean.setOrigin(origin);
        DevicesInfoBean deviceInfo = DeviceInfoUtils.createDeviceInfo(this);
        msgBean.setIdentification(deviceInfo.getIdentification());
        msgBean.setModel(deviceInfo.getModel());
        msgBean.setNetworkType(deviceInfo.getNetworkType());
        msgBean.setPlatform(deviceInfo.getPlatform());
        msgBean.setResolution(deviceInfo.getResolution());
        msgBean.setSessionId(EZFMApplication.getInstance().getTempData().getSession());
        msgBean.setUserName(EZFMApplication.getInstance().getTempData().getNickname());
        msgBean.setUserPic(EZFMApplication.getInstance().getTempData().getAvatar());
        msgBean.setVersion("10.3.0");
        msgBean.setContent(content);
        Gson gson = new Gson();
        String json = gson.toJson(msgBean);
        // Gson serializes the bean, which is posted as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitClient.getInstance().newStringApi().postMessageJson(body).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String string) {
                        handleSendResult(string);
                    }

                    // On status "100200" it records a statistic with type "4", hides the keyboard,
                    // completes the comment mission and closes the screen; any other status shows
                    // the server's msg text, and unparsable JSON is only printed.
                    public void handleSendResult(String result) {
                        try {
                            JSONObject data = new JSONObject(result);
                            if ("100200".equals(data.optString("status"))) {
                                StatisticsUtils.recordProgramPlay(MoreMsgActivity.this, title, episodeId, episodeId, origin, "4");
                                sent = true;
                                KeyboardUtils2.hideKeyboard(MoreMsgActivity.this);
                                EZFMApplication.getInstance().completeMission(EventNames.commentEvent, null);
                                MoreMsgActivity.this.finish();
                            } else {
                                String msg = data.optString("msg");
                                ToastUtils.showToast(MoreMsgActivity.this, msg);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows a network error snackbar on the root layout.
                        Snackbar.make(rootLayout, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rejects text that is empty after trimming, such as "   ", with a toast.
     */
    private boolean isContentValid(String content) {
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showToast(this, "留言不能为空");
            return false;
        }

        return true;
    }

    /**
     * On ACTION_DOWN it hides the keyboard if the press is outside the focused EditText, then
     * dispatches normally; other actions go first to the window and then to onTouchEvent, the same
     * order Activity uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideInput(v, event)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    if (v != null) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Only an EditText counts; any other view returns false. Bounds come from getLocationInWindow
     * with strict comparisons, so for a field at left 20, top 300, sized 400 by 80, a press is
     * inside only when 20 < x < 420 and 300 < y < 380, and a press exactly on an edge counts as
     * outside.
     */
    public boolean isTouchOutsideInput(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();


            boolean isOutside;
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                isOutside = false;
            } else {
                isOutside = true;
            }

            return isOutside;
        }
        return false;
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }
}
