package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.MessageListAdapter;
import cn.calsavia.easyfm.entity.MessageEntity;
import cn.calsavia.easyfm.entity.MessageListBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One message tab: pos 0 shows public messages, pos 1 private ones that need a session. Unread
 * marks come from a newest-seen time kept in preferences for each tab.
 */
public class NotificationFragment2 extends Fragment {
    private static final String POS_ARG_KEY = "pos"; // 0.公共消息 1.私有消息
    private int pos;
    private NotificationFragment callback;
    private FrameLayout wholeView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private MessageListAdapter adapter;
    private RelativeLayout noDataView;
    private TextView tipText;
    private boolean loading = false;
    /**
     * Any adapter change re-runs the same unread marking as a fresh page 1.
     */
    private MessageListAdapter.ChangeListener itemClickListener = this::markMessagesRead;
    private int pageNum;

    public static NotificationFragment2 newInstance(int arg) {
        NotificationFragment2 fragment = new NotificationFragment2();
        Bundle args = new Bundle();
        args.putInt(POS_ARG_KEY, arg);
        fragment.setArguments(args);
        return fragment;
    }

    public NotificationFragment2() {
    }

    public void setCallback(NotificationFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pos = getArguments().getInt(POS_ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    public void initData() {
        pageNum = 1;
        loadMessages();
    }

    public void initView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        wholeView = rootView.findViewById(R.id.whole_view);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        noDataView = rootView.findViewById(R.id.view_no_data);
        tipText = rootView.findViewById(R.id.textView_tip);
        MainActivity activity = (MainActivity) getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MessageListAdapter(activity);
        // Only the private tab allows edit mode.
        adapter.setEditMode(pos == 1);
        recyclerView.setAdapter(adapter);
        adapter.setOnChangeListener(itemClickListener);
        //设置刷新时动画的颜色
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this::initData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManger = recyclerView.getLayoutManager();
                if (layoutManger == null || layoutManger.getChildCount() <= 0) {
                    return;
                }
                int itemCount = layoutManger.getItemCount();
                int lastVisibleItemPosition = ((RecyclerView.LayoutParams) layoutManger.getChildAt(layoutManger.getChildCount() - 1).getLayoutParams()).getViewLayoutPosition();
                // Same load-more rule: the last attached child is the final item, nothing is
                // loading, and more than 4 items are shown.
                if (lastVisibleItemPosition == itemCount - 1 && !loading && adapter.getItemCount() > 4) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        pageNum++;
        loadMessages();
    }

    private void loadMessages() {
        loading = true;

        if (pos == 0) { // 公共消息
            RetrofitClient.getInstance().newGsonApi().getPrivateLetterMessages(pageNum, 20, "").enqueue(new Callback<MessageListBean>() {
                @Override
                public void onResponse(Call<MessageListBean> call, Response<MessageListBean> response) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    noDataView.setVisibility(View.GONE);
                    if (response.body() != null) {
                        if (pageNum == 1) {
                            // Page 1 replaces the list and marks unread messages. An empty page 1
                            // shows the no-message tip. Later pages are appended and not marked.
                            if (response.body().getData().size() > 0) {
                                adapter.setMessages(response.body().getData());
                                markMessagesRead();
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                tipText.setText(R.string.tip_no_message);
                            }
                        } else {
                            adapter.addMessages(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<MessageListBean> call, Throwable t) {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else { // 私有消息
            String session = EZFMApplication.getInstance().getTempData().getSession();
            // Without a session the private tab shows the empty view and sends no request.
            if (pos == 1 && TextUtils.isEmpty(session)) {
                noDataView.setVisibility(View.VISIBLE);
                return;
            }
            RetrofitClient.getInstance().newGsonApi().getPrivateLetterList(pageNum, 20, session).enqueue(new Callback<MessageListBean>() {
                @Override
                public void onResponse(Call<MessageListBean> call, Response<MessageListBean> response) {
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    noDataView.setVisibility(View.GONE);
                    if (response.body() != null) {
                        if (pageNum == 1) {
                            if (response.body().getData().size() > 0) {
                                adapter.setMessages(response.body().getData());
                                markMessagesRead();
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                tipText.setText(R.string.tip_no_message);
                            }
                        } else {
                            adapter.addMessages(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<MessageListBean> call, Throwable t) {
                    Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The key depends on the tab. On the first visit the stored time is 0, so item 0's time
     * becomes the baseline and nothing is marked. After that, messages newer than the baseline are
     * unread and the rest are read. Any unread message lights that tab's dot through callback, so
     * callback must be set by then. Example: baseline 1000 ms, a message at 1500 is unread and one
     * at 900 is read. Empty or unparsable times keep their old read state.
     */
    private void markMessagesRead() {
        if (adapter == null || adapter.getItemCount() <= 0 || getContext() == null)
            return;

        String keyName = pos == 1 ? "notificationPrivateNewestTime" : "notificationNewestTime";
        long lastTime = PreferenceUtils.getLong2(getContext(), keyName);
        //查看是否有新通知！
        boolean hasNewMessage = false;
        // A fixed locale makes parsing the same on every device. The device time zone still
        // applies.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (lastTime == 0) { //第一次进入通知界面，记录最新一条消息的时间
            if (adapter.getMessageAt(0) != null && !TextUtils.isEmpty(adapter.getMessageAt(0).getTime())) {
                try {
                    Date msgTime = formatter.parse(adapter.getMessageAt(0).getTime());
                    PreferenceUtils.putLong2(getContext(), keyName, msgTime.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } else {
            long newestTime = 0; //最新的刷新时间
            for (MessageEntity message : adapter.getMessages()) {
                if (!TextUtils.isEmpty(message.getTime())) {//有时间
                    try {
                        Date msgTime = formatter.parse(message.getTime());
                        if (msgTime.getTime() > newestTime) {
                            newestTime = msgTime.getTime();
                        }
                        if (msgTime.getTime() > lastTime) {
                            hasNewMessage = true;
                            message.setHasRead(false);
                        } else {
                            message.setHasRead(true);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (hasNewMessage) { //有新消息！
                if (pos == 0) {
                    callback.setLeftDotVisible(true);
                } else {
                    callback.setRightDotVisible(true);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Leaving stores the current time as the baseline, so everything shown now counts as read on
     * the next visit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            String keyName = pos == 1 ? "notificationPrivateNewestTime" : "notificationNewestTime";
            Date currentTime = new Date();
            PreferenceUtils.putLong2(getContext(), keyName, currentTime.getTime());
        }
    }
}
