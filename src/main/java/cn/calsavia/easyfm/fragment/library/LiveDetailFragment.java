/*
 * Drives the live-radio detail screen: a top media area with the program picture, play/pause and a
 * horizontal channel strip, an info/comment tab pair, action buttons, reward avatars, content
 * lanes, an ad and an optional HTML body. After bindView has found the views, initData calls
 * loadOnAirLives, which applies the cached on-air response first and then the network one through
 * applyOnAirData; picking another channel calls loadLiveDetail instead. Both loaders replace the
 * shared onAirDetail and type, and currentIndex selects an entry of onAirLives; click handlers,
 * player events and the share, comment and favorite calls all read that state. Most loaders are
 * Retrofit callbacks that write straight into views, so bindView must run before any of them.
 */
package cn.calsavia.easyfm.fragment.library;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.MoreMsgActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.SongListActivity;
import cn.calsavia.easyfm.adapter.ChannelAdapter;
import cn.calsavia.easyfm.adapter.CommentAdapter;
import cn.calsavia.easyfm.adapter.LaneListAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dialog.PostCommentDialog;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.entity.AdEntity;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.DevicesInfoBean;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.LaneEntity;
import cn.calsavia.easyfm.entity.LaneInfoEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MsgBean;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.entity.OnAirLiveEntity;
import cn.calsavia.easyfm.entity.OnAirResponse;
import cn.calsavia.easyfm.entity.SendMsgBean;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.DocumentFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.ProgramListFragment;
import cn.calsavia.easyfm.fragment.RewardFragment;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.DeviceInfoUtils;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mitano.social.model.ShareContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A screen presenter, not a framework Fragment subclass: the hosting MainActivity creates it,
 * passes it the inflated root through bindView, and forwards data, player and lifecycle calls to
 * its public methods.
 */
public class LiveDetailFragment extends FragmentPresenter implements View.OnClickListener {
    private MainActivity activity;
    private NestedScrollView rootView;
    private LinearLayout infoView;
    private LinearLayout commentView;
    private RelativeLayout topMediaLayout;
    private ImageView programPic;
    private ImageView playPauseButton;
    private TextView playTitle;
    private TextView playTime;
    private TextView showInfoButton;
    private TextView showCommentButton;
    private BaseTabFragment host;
    private LinearLayout rewardHostButton;
    private TextView mediaTitle;
    private ExpandableTextView mediaInfo;
    private ImageButton expandButton;
    private TextView mediaDay;
    private TextView programTitle;
    private RecyclerView commentList;
    private View infoTipLine;
    private View commentTipLine;
    private TextView showMoreCommentButton;
    private RecyclerView laneList;
    private LaneListAdapter laneAdapter;
    private LinearLayout programListButton;
    private LinearLayout playbackButton;
    private LinearLayout shareButton;
    private LinearLayout favoriteButton;
    private ShareDialog shareDialog;
    private PostCommentDialog commentDialog;
    private LinearLayout songListButton;
    private LinearLayout commentButton;
    /**
     * Channels shown in the strip, in strip order, so currentIndex indexes this list; it is
     * rebuilt by applyOnAirData whenever a non-empty on-air list arrives.
     */
    private List<OnAirLiveEntity> onAirLives = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    private LinearLayout hasRewardView;
    private LinearLayout noRewardView;
    private ImageView rewardAvatar1;
    private ImageView rewardAvatar2;
    private ImageView rewardAvatar3;
    private LinearLayout tabView;
    private LinearLayout documentButton;
    private LinearLayout subTitleView;
    private ImageView loginAvatar;
    private ImageView adImage;
    private RelativeLayout adView;
    private TextView adTip;
    private ImageView collectionIcon;
    private FrameLayout webContainer;
    /**
     * Content type of the current detail: "oth" after applyOnAirData and "4" after loadLiveDetail;
     * player source checks, reward, document and patron calls are keyed by it.
     */
    private String type = "oth";
    /**
     * Detail currently shown, null until the first cached or network result is applied; several
     * click branches return early or show an error while it is null.
     */
    private OnAirDetailBean onAirDetail;
    /**
     * False only for the three channel ids checked in onChannelSelected; it decides whether the
     * song-list button is visible.
     */
    private boolean showRecognize = true;
    private AdEntity adEntity;
    private WebView webView;
    /**
     * Lets the first "start" player event on the main channel trigger exactly one extra reload of
     * the on-air list.
     */
    private boolean first = true;
    /**
     * Category id used by loadLanes; bindView sets it from the cached category list.
     */
    private String liveCategoryId;
    /**
     * Time of the last successful network on-air load, compared hour by hour in refreshIfNewHour.
     */
    private Date lastRefreshDate;
    /**
     * Indexes onAirLives and starts at 0, the main on-air entry that applyOnAirData puts first.
     */
    private int currentIndex = 0;// 0-28频道中还是更多电台中
    /**
     * Mirrors the expandable info text's state so a channel switch can collapse it again.
     */
    private boolean pendingExpand = false;

    /**
     * Only stores its collaborators; no view exists yet, so initData and the loaders must wait
     * until bindView has run.
     */
    public LiveDetailFragment(MainActivity activity, BaseTabFragment host) {
        this.activity = activity;
        this.host = host;
        // Seeds the hourly check so refreshIfNewHour has a reference time before any network load
        // has succeeded.
        lastRefreshDate = new Date();
    }

    @Override
    public void bindView(View rootView) {
        // Finds every view once and wires listeners, adapters and dialogs; the loaders and onClick
        // assume these fields are set, so this must run before initData.
        this.rootView = rootView.findViewById(R.id.root_view);
        infoView = rootView.findViewById(R.id.view_info);
        commentView = rootView.findViewById(R.id.view_comment);
        topMediaLayout = rootView.findViewById(R.id.rl_top_media);
        // Sizes the top media area to the stored screen width with a 3:2 ratio; integer division
        // runs first, so a width of 1000 gives 1000 / 3 = 333, then 333 * 2 = 666.
        ViewGroup.LayoutParams layoutParams = topMediaLayout.getLayoutParams();
        layoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        layoutParams.height = layoutParams.width / 3 * 2;
        topMediaLayout.setLayoutParams(layoutParams);
        programPic = rootView.findViewById(R.id.iv_program_pic);
        playPauseButton = rootView.findViewById(R.id.iv_play_pause);
        playTitle = rootView.findViewById(R.id.tv_play_title);
        playTime = rootView.findViewById(R.id.tv_play_time);
        RecyclerView channelView = rootView.findViewById(R.id.recyclerViewChannel);
        // Only the channel strip keeps nested scrolling; the comment and lane lists turn it off so
        // the outer NestedScrollView scrolls the page as one.
        channelView.setNestedScrollingEnabled(true);
        channelAdapter = new ChannelAdapter();
        // channelListener is a field initializer, so it is already assigned when bindView runs.
        channelAdapter.setOnItemClickListener(channelListener);
        channelView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        channelView.setAdapter(channelAdapter);
        showInfoButton = rootView.findViewById(R.id.button_show_info);
        showCommentButton = rootView.findViewById(R.id.button_show_comment);
        rewardHostButton = rootView.findViewById(R.id.button_reward_host);
        mediaTitle = rootView.findViewById(R.id.text_view_media_title);
        mediaInfo = rootView.findViewById(R.id.text_view_media_info);
        expandButton = rootView.findViewById(R.id.expand_collapse);
        // Records every expand or collapse of the info text in pendingExpand.
        mediaInfo.setOnExpandStateChangeListener(this::onExpandStateChanged);
        mediaDay = rootView.findViewById(R.id.tv_media_day);
        programTitle = rootView.findViewById(R.id.textView_program_title);
        commentList = rootView.findViewById(R.id.recyclerViewComment);
        commentList.setNestedScrollingEnabled(false);
        infoTipLine = rootView.findViewById(R.id.tip_line_info);
        commentTipLine = rootView.findViewById(R.id.tip_line_comment);
        showMoreCommentButton = rootView.findViewById(R.id.button_show_more_comment);
        laneList = rootView.findViewById(R.id.recyclerViewLane);
        laneList.setLayoutManager(new LinearLayoutManager(activity));
        programListButton = rootView.findViewById(R.id.button_program_list);
        playbackButton = rootView.findViewById(R.id.button_playback);
        shareButton = rootView.findViewById(R.id.button_share);
        favoriteButton = rootView.findViewById(R.id.button_favorite);
        songListButton = rootView.findViewById(R.id.button_music_list);
        commentButton = rootView.findViewById(R.id.button_comment);
        hasRewardView = rootView.findViewById(R.id.view_had_reward);
        noRewardView = rootView.findViewById(R.id.view_no_one_reward);
        rewardAvatar1 = rootView.findViewById(R.id.avatar_reward_user_1);
        rewardAvatar2 = rootView.findViewById(R.id.avatar_reward_user_2);
        rewardAvatar3 = rootView.findViewById(R.id.avatar_reward_user_3);
        tabView = rootView.findViewById(R.id.view_tab);
        documentButton = rootView.findViewById(R.id.button_media_document);
        subTitleView = rootView.findViewById(R.id.view_sub_title);
        loginAvatar = rootView.findViewById(R.id.image_login_user);
        laneList.setNestedScrollingEnabled(false);
        showInfoButton.setOnClickListener(this);
        showCommentButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        programListButton.setOnClickListener(this);
        playbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        songListButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        rewardHostButton.setOnClickListener(this);
        showMoreCommentButton.setOnClickListener(this);
        programTitle.setOnClickListener(this);
        documentButton.setOnClickListener(this);
        adImage = rootView.findViewById(R.id.image_ad);
        adView = rootView.findViewById(R.id.view_ad);
        adTip = rootView.findViewById(R.id.tip_ad);
        collectionIcon = rootView.findViewById(R.id.iv_collection);
        // Both dialogs are created once here and reused for every share and every comment post.
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(shareListener);
        commentDialog = new PostCommentDialog(activity);
        commentDialog.setListener(commentListener);
        webContainer = rootView.findViewById(R.id.webContainer);
        // adjust layout params for ad
        ViewGroup.LayoutParams adParams = adView.getLayoutParams();
        adParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        adParams.height = layoutParams.width / 3;
        adView.setLayoutParams(adParams);

        laneAdapter = new LaneListAdapter(activity);
        laneList.setAdapter(laneAdapter);

        // Default category id, overwritten by each category whose type is 1; with several matches
        // the last one wins, and with none or an empty list the default stays.
        List<CategoryEntity> categoryEntities = EZFMApplication.getInstance().getTempData().getCategoryEntities();
        liveCategoryId = "11";
        for (int i = 0; i < categoryEntities.size(); i++) {
            if (categoryEntities.get(i).getType() == 1) {
                liveCategoryId = String.valueOf(categoryEntities.get(i).getId());
            }
        }
    }


    /**
     * Listener for the expandable info text; it only stores the state, and onChannelSelected
     * clicks the expand button when it is still expanded.
     */
    private void onExpandStateChanged(TextView textView, boolean isExpanded) {
        pendingExpand = isExpanded;
    }

    /**
     * Starts with a fresh channel list, then loads cached and network on-air data; bindView must
     * have run first.
     */
    public void initData() {
        onAirLives = new ArrayList<>();
        loadOnAirLives();
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields; adView is handled here only
     * once applyLanes has registered this class as its listener.
     */
    @Override
    public void onClick(View v) {
        // The two tab buttons swap the info and comment panels, their underline markers and their
        // text colors.
        if (v == showInfoButton) {
            infoView.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.GONE);
            infoTipLine.setVisibility(View.VISIBLE);
            commentTipLine.setVisibility(View.INVISIBLE);
            showInfoButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            showCommentButton.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
        } else if (v == showCommentButton) {
            infoView.setVisibility(View.GONE);
            commentView.setVisibility(View.VISIBLE);
            infoTipLine.setVisibility(View.INVISIBLE);
            commentTipLine.setVisibility(View.VISIBLE);
            showCommentButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            showInfoButton.setTextColor(ContextCompat.getColor(activity, R.color.textColorCCC));
        } else if (v == playPauseButton) {
            // play or pause
            if (!NetworkUtils.isWifiConnected(activity) && NetworkUtils.isNetworkAvailable(activity)) {
                if (PreferenceUtils.getBoolean2(activity, "wifi", false)) {
                    activity.setShowWifiDialog(false);
                    // The confirm button plays and clears the "wifi" flag through
                    // playAfterWifiConfirm, so the warning does not return; cancel does nothing.
                    DialogUtils.showDialog(activity,
                            null,
                            activity.getString(R.string.not_wifi_state),
                            activity.getString(R.string.do_not_remind),
                            activity.getString(R.string.label_cancel),
                            this::playAfterWifiConfirm,
                            LiveDetailFragment::noOp);
                } else {
                    togglePlayback();
                }
            } else {
                togglePlayback();
            }
        } else if (v == programListButton) {
            // go to program list page
            if (currentIndex == 0) {
                activity.showFragment(ProgramListFragment.newInstance("0", activity.getString(R.string.label_program_list), onAirDetail.getProgramUrl()), "programList" + 0);
            } else {
                activity.showFragment(ProgramListFragment.newInstance(onAirLives.get(currentIndex).getId(), onAirLives.get(currentIndex).getTitle(), onAirDetail.getProgramUrl()), "programList" + onAirLives.get(currentIndex).getId());
            }
        } else if (v == playbackButton) {
            // go to playback page
            if (!TextUtils.isEmpty(onAirDetail.getProgramId())) {
                activity.showFragment(MoreFragment.newInstance("history", onAirDetail.getProgramTitle(), onAirDetail.getProgramId()), "playback" + onAirDetail.getProgramId());
            }
        } else if (v == shareButton) {
            // show share dialog
            shareDialog.show();
        } else if (v == favoriteButton) {
            // Guests are sent to sign-in; a signed-in user with no detail yet gets a failure
            // toast.
            if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                // go to login page
                activity.startActivity(new Intent(activity, SignInActivity.class));
            } else {
                if (onAirDetail == null) {
                    ToastUtils.showToast(activity, activity.getString(R.string.collect_fail));
                    return;
                }
                // do favorite
                if ("1".equals(onAirDetail.getIsFavorite())) {
                    RetrofitClient.getInstance().newGsonApi().deleteFavoriteCall(EZFMApplication.getInstance().getTempData().getSession(), onAirDetail.getFavoriteId()).enqueue(new Callback<NoDataBean>() {
                        @Override
                        public void onResponse(Call<NoDataBean> call, Response<NoDataBean> response) {
                            // On delete success an "unlike" event is posted, the icon and detail
                            // are reset, and the player's flag is cleared only if it holds this
                            // same source.
                            if (response.body() != null) {
                                if (response.body().getStatus() == 1) {
                                    // 取消收藏
                                    EventBus.getDefault().post("unlike");
                                    collectionIcon.setImageResource(R.mipmap.favorite);
                                    onAirDetail.setIsFavorite("0");
                                    // 检查是否在播放
                                    if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                                        activity.getAudioService().setIsFavorite("0");
                                    }
                                } else {
                                    ToastUtils.showToast(activity, response.body().getMessage());
                                }
                            } else {
                                ToastUtils.showToast(activity, activity.getString(R.string.collect_no_fail));
                            }
                        }

                        @Override
                        public void onFailure(Call<NoDataBean> call, Throwable t) {
                        }
                    });
                } else { // 添加收藏
                    // Main on-air entry is saved as type "1" with the detail id; any other channel
                    // is saved as type "4" with the channel id.
                    String contentId = null;
                    String contentType = "1";
                    if (currentIndex == 0) {
                        // 正在播放
                        contentId = onAirDetail.getId();
                    } else {
                        contentId = onAirLives.get(currentIndex).getId();
                        contentType = "4";
                    }
                    // log: collect
                    if (currentIndex == 0) {
                        // Logs the favorite as action "3"; for other channels the channel id is
                        // passed as both program id and content id.
                        StatisticsUtils.recordProgramPlay(activity.getApplicationContext(), onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), contentType, "3");
                    } else {
                        StatisticsUtils.recordProgramPlay(activity.getApplicationContext(), onAirLives.get(currentIndex).getTitle(), onAirLives.get(currentIndex).getId(), onAirLives.get(currentIndex).getId(), contentType, "3");
                    }
                    RetrofitClient.getInstance().newGsonApi().saveFavoriteCall(EZFMApplication.getInstance().getTempData().getSession(), contentId, contentType).enqueue(new Callback<FavoriteBean>() {
                        @Override
                        public void onResponse(Call<FavoriteBean> call, Response<FavoriteBean> response) {
                            if (response.body() != null) {
                                if (response.body().getStatus() == 1) {
                                    EventBus.getDefault().post("like");
                                    collectionIcon.setImageResource(R.mipmap.favorited);
                                    onAirDetail.setIsFavorite("1");
                                    // favoriteId is stored only when the response carries data;
                                    // without it the detail reads "1" but keeps its old
                                    // favoriteId.
                                    if (response.body().getData() != null) {
                                        onAirDetail.setFavoriteId(response.body().getData().getId());
                                        // 检查是否在播放
                                        if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                                            activity.getAudioService().setFavoriteId(response.body().getData().getId());
                                            activity.getAudioService().setIsFavorite("1");
                                        }
                                    }

                                } else {
                                    ToastUtils.showToast(activity, response.body().getMessage());
                                }
                            } else {
                                ToastUtils.showToast(activity, activity.getString(R.string.collect_fail));
                            }
                        }

                        @Override
                        public void onFailure(Call<FavoriteBean> call, Throwable t) {
                            // Only the save call reports a network failure; the delete call's
                            // onFailure stays silent.
                            ToastUtils.showToast(activity, activity.getString(R.string.collect_fail));
                        }
                    });
                }
            }
        } else if (v == songListButton) {
            if (onAirDetail == null) {
                return;
            }
            String timeStr = "";
            String subTitle = "";
            // Host names are joined with a trailing space, so hosts A and B give "A B ".
            if (onAirDetail != null && onAirDetail.getHosts() != null && onAirDetail.getHosts().size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < onAirDetail.getHosts().size(); i++) {
                    builder.append(onAirDetail.getHosts().get(i).getHostName()).append(" ");
                }
                subTitle = builder.toString();
            }
            // Time line is filled only when both times exist, e.g. day "Mon" with 08:00 and 09:00
            // gives "Mon | 08:00 - 09:00"; otherwise it stays empty.
            if (!TextUtils.isEmpty(onAirDetail.getStartTime()) && !TextUtils.isEmpty(onAirDetail.getStopTime())) {
                timeStr = String.format("%s | %s - %s", onAirDetail.getDay(), onAirDetail.getStartTime(), onAirDetail.getStopTime());
            }
            // go to songList page
            Intent intent = new Intent(activity, SongListActivity.class);
            intent.putExtra("title", onAirDetail.getTitle());
            intent.putExtra("subTitle", subTitle);
            // isOnAir and mainLive are always opposite: isOnAir is true on other channels,
            // mainLive only on index 0.
            intent.putExtra("isOnAir", currentIndex != 0);
            intent.putExtra("mainLive", currentIndex == 0);
            intent.putExtra("duration", 3000000L);
            intent.putExtra("currentPlayingPosition", activity.getAudioService().getCurrentPosition());
            intent.putExtra("currentPlayingId", activity.getAudioService().getCurrentId());
            intent.putExtra("time", timeStr);
            intent.putExtra("id", onAirDetail.getId());
            intent.putExtra("allowPlay", false);
            // Started through the activity, so any result for this request code reaches
            // MainActivity rather than this class.
            activity.startActivityForResult(intent, 1470);
        } else if (v == adView) {
            // Ad tap is routed by DeepLinkRouter using the advert's info URL; with no advert
            // loaded nothing happens.
            if (adEntity != null) {
                Uri uri = Uri.parse(adEntity.getAdInfoUrl());
                DeepLinkRouter.handleUri(activity, uri);
            }
        } else if (v == commentButton) {
            // show post comment dialog
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                // Comment dialog opens with the keyboard for signed-in users; posting continues in
                // commentListener.
                commentDialog.show();
                commentDialog.showKeyboard();
            } else {
                activity.startActivity(new Intent(activity, SignInActivity.class));
            }
        } else if (v == showMoreCommentButton) {
            Intent intent = new Intent(activity, MoreMsgActivity.class);
            intent.putExtra("episodeId", onAirDetail.getId());
            intent.putExtra("origin", StringUtils.toSectionName(type));
            intent.putExtra("title", onAirDetail.getTitle());
            // Time extra is the day alone when there is no start time, otherwise "Mon 08:00-09:00"
            // for day Mon and times 08:00 and 09:00.
            intent.putExtra("time", TextUtils.isEmpty(onAirDetail.getStartTime()) ? onAirDetail.getDay() : onAirDetail.getDay() + " " + onAirDetail.getStartTime() + "-" + onAirDetail.getStopTime());
            // "ezfm" or "more" here matches the origin used by loadMessages and the comment post,
            // so the same message thread opens.
            if (currentIndex == 0) {
                intent.putExtra("from", "ezfm");
            } else {
                intent.putExtra("from", "more");
            }
            activity.startActivity(intent);
        } else if (v == rewardHostButton) {
            // go to host reward page
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                // open host reward page
                activity.showFragment(RewardFragment.newInstance(onAirDetail, type), "rewardHost");
            } else {
                ToastUtils.showToastRes(activity, R.string.need_login);
                activity.startActivity(new Intent(activity, SignInActivity.class));
            }
        } else if (v == programTitle) {
            // Program title opens playback history only when a program id exists and canDownload
            // is 1; its tag uses "playback:" unlike the playback button's "playback".
            if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getProgramId()) && onAirDetail.getCanDownload() == 1) {
                activity.showFragment(MoreFragment.newInstance("history", onAirDetail.getProgramTitle(), onAirDetail.getProgramId()), "playback:" + onAirDetail.getProgramId());
            }
        } else if (v == documentButton) {
            // Document page needs a detail and a signed-in user; opening it also logs action "5"
            // with the current type.
            if (onAirDetail == null) return;
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                // go to document page
                activity.showFragment(DocumentFragment.newInstance(type, onAirDetail.getId(), onAirDetail.getTitle(), ""), "document:" + onAirDetail.getId());
                // log: file entry click
                StatisticsUtils.recordProgramPlay(activity, onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), type, "5");
            } else {
                ToastUtils.showToastRes(activity, R.string.need_login);
                activity.startActivity(new Intent(activity, SignInActivity.class));
            }
        }
    }

    /**
     * Confirm action of the mobile-data dialog: plays, then clears the "wifi" flag so the dialog
     * is not shown again.
     */
    private void playAfterWifiConfirm() {
        togglePlayback();
        PreferenceUtils.putBoolean2(activity, "wifi", false);
    }

    /**
     * Bridges strip taps to onChannelSelected with the tapped index.
     */
    private final ChannelAdapter.ChannelClickListener channelListener = this::onChannelSelected;

    /**
     * Same index reloads nothing; index 0 reloads the whole on-air list, while any other index
     * fetches that channel's detail, and the player's on-demand flag is set to match.
     */
    private void onChannelSelected(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            if (currentIndex == 0) {
                // load to-day on-air programs
                loadOnAirLives();
                activity.getAudioService().setOnDemand(true);
            } else {
                loadLiveDetail();
                activity.getAudioService().setOnDemand(false);
            }
            // Song-list button is hidden for these three channel ids, the same ids loadLiveDetail
            // marks with hasSong 0.
            if (onAirLives.get(currentIndex).getId().equals("22") || onAirLives.get(currentIndex).getId().equals("27") || onAirLives.get(currentIndex).getId().equals("35")) {
                showRecognize = false;
            } else {
                showRecognize = true;
            }
            songListButton.setVisibility(showRecognize ? View.VISIBLE : View.GONE);
        }
        // Collapses the info text after a tap if it was left expanded, since performClick on the
        // expand button toggles it.
        if (pendingExpand) {
            expandButton.performClick();
        }
    }

    /**
     * Detaches the HTML web view before destroying it and drops the reference so a later
     * applyOnAirData builds a new one.
     */
    public void onDestroyView() {
        if (webContainer != null) {
            if (webContainer.getChildCount() > 0) {
                webContainer.removeAllViews();
            }
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Without a detail only an error snackbar is shown; otherwise the main entry uses the detail
     * id with type "oth" and other channels use the channel id with type "4".
     */
    private void togglePlayback() {
        if (onAirDetail == null) {
            Snackbar.make(rootView, R.string.error_play, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String mediaUrl = onAirDetail.getMediaUrl();
        String contentId = null;
        String contentType = null;
        if (currentIndex == 0) {
            // 正在播放
            contentId = onAirDetail.getId();
            contentType = "oth";
        } else {
            contentId = onAirLives.get(currentIndex).getId();
            contentType = "4";
        }
        // If the player already holds this exact stream the tap pauses it; any other source is
        // replaced by this page's stream.
        if (activity.getAudioService().isCurrentStream(mediaUrl, contentId, contentType)) {
            // 暂停播放
            activity.getAudioService().pause();
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else {
            // 开始或切换节目播放
            playLive(true);
        }
        // On-demand is true only for the main entry ("oth"), and the player's id is set whichever
        // branch ran.
        activity.getAudioService().setOnDemand(contentType.equals("oth"));
        activity.getAudioService().setId(contentId);
    }

    /**
     * Builds a player entity from the current detail with type "oth" or "4"; other channels take
     * their title from the strip entry, and play=false only hands the entity to the player without
     * starting it.
     */
    private void playLive(boolean play) {
        String playType = "oth";
        if (currentIndex != 0) {
            playType = "4";
        }
        LiveDetailEntity entity = LiveDetailConverter.fromOnAirDetail(onAirDetail, playType);
        if (currentIndex != 0) {
            entity.setTitle(onAirLives.get(currentIndex).getTitle());
        }
        if (play) {
            activity.getAudioService().playLive(entity);
            playPauseButton.setImageResource(R.mipmap.icon_stop);
        } else {
            activity.getAudioService().prepareEntity(entity);
        }
    }

    // do share
    private final ShareDialog.ShareListener shareListener = platform -> shareContent(platform);

    /**
     * Main entry shares fixed app text with the launcher icon as thumbnail, nothing being shared
     * if that drawable is missing; platform 0 gets a longer title.
     */
    private void shareContent(int platform) {
        ShareContent content = new ShareContent();
        if (currentIndex == 0) {
            if (ContextCompat.getDrawable(activity, R.mipmap.ic_launcher) != null) {
                content.setThumbnail(((BitmapDrawable) ContextCompat.getDrawable(activity, R.mipmap.ic_launcher)).getBitmap());
                content.setTitle(activity.getString(R.string.app_name));
                if (platform == 0) {
                    content.setTitle(activity.getString(R.string.share_description) + "(分享自@ExampleRadio)");
                    content.setDescription(activity.getString(R.string.share_description) + "(分享自@ExampleRadio)");
                } else {
                    content.setDescription(activity.getString(R.string.share_description));
                }
                content.setUrl("http://radio.example/");
                content.setImageUrl("http://media.example/template/share/logo.png");
                activity.share(platform, content);
            }
        } else {
            // Other channels share only after Glide has loaded the program picture, cropped to a
            // 120-pixel square thumbnail; with no picture URL nothing is shared.
            if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                Glide.with(activity).asBitmap().load(onAirDetail.getProgramUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        content.setThumbnail(ImageCropper.squareThumbnail(resource, 120));
                        content.setTitle(String.format("%s | ExampleRadio", onAirDetail.getTitle()));
                        if (platform == 0) {
                            content.setTitle(String.format("【%s】%s(分享自@ExampleRadio)", onAirDetail.getTitle(), onAirDetail.getInfo()));
                            content.setDescription(onAirDetail.getInfo());
                        } else {
                            content.setDescription(onAirDetail.getInfo());
                        }
                        // Share link carries the channel id as its programId query value.
                        content.setUrl("http://radio.example/bonus/list?programId=" + onAirDetail.getId());
                        content.setImageUrl(onAirDetail.getProgramUrl());
                        activity.share(platform, content);
                    }
                });
            }
        }
    }

    // do post
    private final PostCommentDialog.PostListener commentListener = new PostCommentDialog.PostListener() {
        @Override
        public void onPost(String content) {
            // Empty text only shows a toast and leaves the dialog open.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(activity, "您好像什么都没有填写呢");
            } else {
                // Comment body joins the episode id, the same origin as loadMessages, device
                // details from DeviceInfoUtils and the user's session, name and avatar, and is
                // sent as a JSON string built by Gson.
                SendMsgBean sendMsgBean = new SendMsgBean();
                sendMsgBean.setEpisodeId(onAirDetail.getId());
                if (currentIndex == 0) {
                    sendMsgBean.setOrigin("ezfm");
                } else {
                    sendMsgBean.setOrigin("more");
                }
                DevicesInfoBean devicesInfoBean = DeviceInfoUtils.createDeviceInfo(activity);
                sendMsgBean.setIdentification(devicesInfoBean.getIdentification());
                sendMsgBean.setModel(devicesInfoBean.getModel());
                sendMsgBean.setNetworkType(devicesInfoBean.getNetworkType());
                sendMsgBean.setPlatform(devicesInfoBean.getPlatform());
                sendMsgBean.setResolution(devicesInfoBean.getResolution());
                sendMsgBean.setSessionId(EZFMApplication.getInstance().getTempData().getSession());
                sendMsgBean.setUserName(EZFMApplication.getInstance().getTempData().getNickname());
                sendMsgBean.setUserPic(EZFMApplication.getInstance().getTempData().getAvatar());
                sendMsgBean.setVersion("10.3.0");
                sendMsgBean.setContent(content);
                String string = new Gson().toJson(sendMsgBean);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), string);
                // bindToLifecycle ties the request to the activity's lifecycle; the call runs on
                // the io scheduler and the reply is handled on the main thread.
                RetrofitClient.getInstance().newStringApi().postMessageJson(requestBody).compose(activity.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(Object o) {
                                handleSendResult((String) o);
                            }

                            // Reply is parsed as raw JSON; any other status shows the server's
                            // "msg" text as a toast.
                            public void handleSendResult(String o) {
                                try {
                                    JSONObject jsonObject = new JSONObject(o);
                                    String status = jsonObject.optString("status");
                                    // The string "100200" is the success status. On success the
                                    // keyboard is hidden, the comment mission is completed, a
                                    // type-"4" event is logged and the list is reloaded with the post.
                                    if ("100200".equals(status)) {
                                        // 键盘
                                        KeyboardUtils2.hideKeyboard(activity);
                                        // 任务完成
                                        EZFMApplication.getInstance().completeMission(EventNames.commentEvent, null);
                                        // 日志 留言
                                        StatisticsUtils.recordProgramPlay(activity, onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), sendMsgBean.getOrigin(), "4");
                                        loadMessages();
                                    } else {
                                        String msg = jsonObject.optString("msg");
                                        ToastUtils.showToast(activity, msg);
                                    }
                                } catch (JSONException e) {
                                    // An unparsable reply is only printed, and the dialog is still
                                    // dismissed below.
                                    e.printStackTrace();
                                }
                                // Dismissal runs for every parsed or unparsable reply, success or
                                // not; only onError leaves the dialog open.
                                commentDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network errors show a snackbar and keep the dialog open with its
                                // text.
                                Snackbar.make(rootView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    };

    /**
     * Cached data is drawn first for a fast screen and the network result then overwrites it; a
     * body without on-air data or a failure makes the host show its network-error state.
     */
    private void loadOnAirLives() {
        loadCachedOnAir();
        RetrofitClient.getInstance().newGsonApi().getOnAirLiveList(EZFMApplication.getInstance().getTempData().getSession()).enqueue(new Callback<OnAirResponse<List<OnAirLiveEntity>>>() {
            @Override
            public void onResponse(Call<OnAirResponse<List<OnAirLiveEntity>>> call, Response<OnAirResponse<List<OnAirLiveEntity>>> response) {
                if (response.body() != null && response.body().getOnair() != null) {
                    // Only successful network loads move the hourly reference time and refresh the
                    // "lives" cache entry that loadCachedOnAir reads.
                    lastRefreshDate = new Date();
                    applyOnAirData(response.body(), false);
                    EZFMApplication.getInstance().getTempData().getCache().put("lives", response.body());
                } else {
                    host.showNetError(true);
                }
            }

            @Override
            public void onFailure(Call<OnAirResponse<List<OnAirLiveEntity>>> call, Throwable t) {
                Snackbar.make(rootView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                host.showNetError(true);
            }
        });
    }

    /**
     * Lets the activity read the detail currently shown; it is null until the first result
     * arrives.
     */
    public OnAirDetailBean getOnAirDetail() {
        return onAirDetail;
    }

    /**
     * Returns "oth" or "4", whichever loader ran last.
     */
    public String getType() {
        return type;
    }

    /**
     * "first" plays the main live detail without any channel check, "refresh" only redraws the
     * button icon, and "alarm" starts this page's stream whatever the player holds (the player has
     * no source yet when MainActivity sends it). The other events are acted on only when there is
     * no detail or URL, or when the player's current media is this screen's content.
     */
    public void onPlayerEvent(String event) {
        // Builds the main entity without checking onAirDetail, so this event needs a loaded
        // detail.
        if ("first".equals(event)) {
            LiveDetailEntity liveDetailEntity = LiveDetailConverter.fromOnAirDetail(onAirDetail, "oth");
            activity.getAudioService().playLive(liveDetailEntity);
        }
        if ("refresh".equals(event)) {
            // Needs a detail, a media URL and a player before comparing streams.
            if (onAirDetail != null && onAirDetail.getMediaUrl() != null && activity.getAudioService() != null) {
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                    playPauseButton.setImageResource(R.mipmap.icon_stop);
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }
        }
        if ("alarm".equals(event)) {
            // 播放当场直播
            if (onAirDetail == null) {
                return;
            }
            // Clicks play only when the player is not already on this stream, so an alarm never
            // pauses it.
            if (!activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                playPauseButton.performClick();
            }
        }
        // Remaining events are handled only when there is no detail or URL, or the player's source
        // is this screen's content, so events from another source leave these icons alone.
        if (onAirDetail == null || TextUtils.isEmpty(onAirDetail.getMediaUrl()) || activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(),type)) {
            if ("start".equals(event)) {
                playPauseButton.setImageResource(R.mipmap.icon_stop);
                // 如果进入当场直播时，完成刷新
                if (currentIndex == 0 && first) {
                    loadOnAirLives();
                    first = false;
                }
            } else if ("pause".equals(event)) {
                playPauseButton.setImageResource(R.mipmap.icon_play);
            } else if ("stop".equals(event)) {
                playPauseButton.setImageResource(R.mipmap.icon_play);
            } else if ("like".equals(event)) {
                // Like/unlike sync the icon and detail flag from the player; the favorite id is
                // copied from the player's own state.
                if (onAirDetail != null && activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                    collectionIcon.setImageResource(R.mipmap.favorited);
                    onAirDetail.setIsFavorite("1");
                    onAirDetail.setFavoriteId(activity.getAudioService().getFavoriteId());
                }
            } else if ("unlike".equals(event)) {
                if (onAirDetail != null && activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                    collectionIcon.setImageResource(R.mipmap.favorite);
                    onAirDetail.setIsFavorite("0");
                }
            }
        }
    }

    /**
     * Loads the selected channel's detail; on success the page switches to type "4" and the
     * channel entry's title, stream URL and id replace the response's values.
     */
    private void loadLiveDetail() {
        RetrofitClient.getInstance().newGsonApi().getLiveDetail(onAirLives.get(currentIndex).getId(), EZFMApplication.getInstance().getTempData().getSession()).enqueue(new Callback<DefaultResponse<OnAirDetailBean>>() {
            @Override
            public void onResponse(Call<DefaultResponse<OnAirDetailBean>> call, Response<DefaultResponse<OnAirDetailBean>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    type = "4";
                    onAirDetail = response.body().getData();
                    onAirDetail.setProgramTitle(onAirLives.get(currentIndex).getTitle());
                    onAirDetail.setMediaUrl(onAirLives.get(currentIndex).getMediaUrl());
                    onAirDetail.setId(onAirLives.get(currentIndex).getId());
                    // hasSong is 0 for the three ids that onChannelSelected also excludes and 1
                    // otherwise.
                    onAirDetail.setHasSong(!onAirLives.get(currentIndex).getId().equals("22") && !onAirLives.get(currentIndex).getId().equals("27") && !onAirLives.get(currentIndex).getId().equals("35") ? 1 : 0);
                    ImageLoaderUtils.loadCircleImage(onAirDetail.getProgramUrl(), programPic);
                    playTitle.setText(onAirDetail.getTitle());
                    mediaTitle.setText(onAirDetail.getTitle());
                    mediaInfo.setText(onAirDetail.getInfo().trim());
                    mediaInfo.requestLayout();
                    programTitle.setText(onAirDetail.getProgramTitle());
                    programTitle.setTextColor(ContextCompat.getColor(activity, R.color.color_a3a3a3));
                    // Document and playback buttons are hidden on other channels, and the
                    // program-list button follows hasProgramList.
                    documentButton.setVisibility(View.GONE);
                    programListButton.setVisibility(onAirDetail.getHasProgramList() == 1 ? View.VISIBLE : View.GONE);
                    playbackButton.setVisibility(View.GONE);
                    // Song-list state is pushed to the activity only when the player's source is
                    // this channel's stream.
                    if (activity.getAudioService() != null && activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
                        activity.setHasSongList(onAirDetail.getHasSong() == 1);
                    }
                    // time
                    if (!TextUtils.isEmpty(onAirDetail.getStartTime()) && !TextUtils.isEmpty(onAirDetail.getStopTime())) {
                        // Times like "08:00:00" are cut to "08:00"; values with fewer than three
                        // parts, such as "08:00", pass unchanged.
                        String[] startTimeStr = onAirDetail.getStartTime().split(":");
                        String[] stopTimeStr = onAirDetail.getStopTime().split(":");
                        String startTime;
                        String stopTime;
                        if (startTimeStr.length >= 3) {
                            startTime = startTimeStr[0] + ":" + startTimeStr[1];
                        } else {
                            startTime = onAirDetail.getStartTime();
                        }
                        if (stopTimeStr.length >= 3) {
                            stopTime = stopTimeStr[0] + ":" + stopTimeStr[1];
                        } else {
                            stopTime = onAirDetail.getStopTime();
                        }
                        // Both times are written back only when the start time changed, so a start
                        // already in hours:minutes leaves a longer stop time stored as received.
                        if (!onAirDetail.getStartTime().equals(startTime)) {
                            onAirDetail.setStartTime(startTime);
                            onAirDetail.setStopTime(stopTime);
                        }
                        playTime.setText(String.format("%s - %s", startTime, stopTime));
                        playTime.setVisibility(View.VISIBLE);
                    } else {
                        playTime.setVisibility(View.GONE);
                    }
                    // favorite or not
                    if ("0".equals(onAirDetail.getIsFavorite())) {
                        collectionIcon.setImageResource(R.mipmap.favorite);
                    } else {
                        collectionIcon.setImageResource(R.mipmap.favorited);
                    }
                    // Other channels reload messages and patrons but not lanes, which stay from
                    // the main load.
                    loadMessages();
                    loadPatrons();
                    if (activity.getAudioService() != null) {
                        activity.runOnUiThread(this::updatePlayIcon);
                    }
                    // HTML body belongs to the main entry only, so it is removed and destroyed
                    // here.
                    if (webContainer.getChildCount() > 0) {
                        webContainer.removeAllViews();
                    }
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                } else {
                    // A body without data shows a snackbar; onFailure below shows nothing.
                    Snackbar.make(rootView, "No detail", Snackbar.LENGTH_SHORT).show();
                }
            }

            // Stop icon only while the player is playing and holds this channel's stream under the
            // channel id and current type.
            private void updatePlayIcon() {
                if (activity.getAudioService().isPlaying() && activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirLives.get(currentIndex).getId(), type)) {
                    playPauseButton.setImageResource(R.mipmap.icon_stop);
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse<OnAirDetailBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the first page of 20 messages for the main detail ("ezfm") or the selected channel
     * ("more").
     */
    private void loadMessages() {
        String origin = null;
        String episodeId = null;
        if (currentIndex == 0) {
            origin = "ezfm";
            episodeId = onAirDetail.getId();
        } else {
            origin = "more";
            episodeId = onAirLives.get(currentIndex).getId();
        }
        RetrofitClient.getInstance().newGsonApi().getMessagesCall(origin, episodeId, EZFMApplication.getInstance().getTempData().getSession(), 1, 20)
                .enqueue(new Callback<MsgBean>() {
                    @Override
                    public void onResponse(Call<MsgBean> call, Response<MsgBean> response) {
                        // Only status "100200" updates the list; other statuses and failures leave
                        // the old list in place.
                        if (response.body() != null && "100200".equals(response.body().getStatus())) {
                            List<MsgDetailBean> messages = response.body().getEpisodeMessage();
                            if (messages != null && messages.size() > 0) {
                                commentList.setVisibility(View.VISIBLE);
                                // More button appears when over two messages come back, e.g. 3
                                // messages shows it and 2 hides it.
                                if (messages.size() > 2) {
                                    showMoreCommentButton.setVisibility(View.VISIBLE);
                                } else {
                                    showMoreCommentButton.setVisibility(View.GONE);
                                }
                                // Each load builds a new adapter and layout manager, replacing the
                                // previous list.
                                CommentAdapter adapter = new CommentAdapter(null, null);
                                commentList.setLayoutManager(new LinearLayoutManager(activity));
                                commentList.setNestedScrollingEnabled(false);
                                commentList.setAdapter(adapter);
                                adapter.setItems(response.body().getEpisodeMessage());
                            } else {
                                commentList.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MsgBean> call, Throwable t) {

                    }
                });
    }

    /**
     * Loads lanes for liveCategoryId and caches the data as "liveLane" for loadCachedLanes.
     */
    private void loadLanes() {
        RetrofitClient.getInstance().newGsonApi().getClassificationDetail(liveCategoryId, EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<DefaultResponse<LaneEntity>>() {
                    @Override
                    public void onResponse(Call<DefaultResponse<LaneEntity>> call, Response<DefaultResponse<LaneEntity>> response) {
                        if (response.body() != null && response.body().getData() != null) {
                            applyLanes(response.body().getData());
                            EZFMApplication.getInstance().getTempData().getCache().put("liveLane", response.body().getData());
                        }
                    }

                    @Override
                    public void onFailure(Call<DefaultResponse<LaneEntity>> call, Throwable t) {

                    }
                });
    }

    /**
     * Asks for patrons by the section name derived from type and the detail id; the reply is
     * parsed as raw JSON.
     */
    private void loadPatrons() {
        RetrofitClient.getInstance().newStringApi().getPatronInfo(StringUtils.toSectionName(type), onAirDetail.getId())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                JSONArray jsonArray = jsonObject.optJSONArray("patrons");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    noRewardView.setVisibility(View.GONE);
                                    hasRewardView.setVisibility(View.VISIBLE);
                                    // One patron hides the second and third avatars, two hide the
                                    // third, three or more load only the first three.
                                    if (jsonArray.length() == 1) {
                                        rewardAvatar2.setVisibility(View.GONE);
                                        rewardAvatar3.setVisibility(View.GONE);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                    } else if (jsonArray.length() == 2) {
                                        rewardAvatar3.setVisibility(View.GONE);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                    } else if (jsonArray.length() == 3) {
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(2).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar3);
                                    } else {
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                        Glide.with(EZFMApplication.getInstance()).load(jsonArray.getJSONObject(2).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar3);
                                    }
                                } else {
                                    // No patrons array, or an empty one, switches to the
                                    // nobody-rewarded view; parse errors are only printed.
                                    noRewardView.setVisibility(View.VISIBLE);
                                    hasRewardView.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    /**
     * Reads the cached response on a new thread and applies it on the main thread as a cached
     * result.
     */
    private void loadCachedOnAir() {
        Observable.create(LiveDetailFragment::fetchCachedLives).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        // A missing cache makes the emitter pass null, which RxJava 2 rejects by
                        // calling onError, so an empty cache leaves the screen untouched.
                        handleOnAirResponse((OnAirResponse) value);
                    }

                    public void handleOnAirResponse(OnAirResponse<List<OnAirLiveEntity>> value) {
                        applyOnAirData(value, true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Emits whatever sits under "lives", including null, then completes.
     */
    private static void fetchCachedLives(ObservableEmitter emitter) {
        emitter.onNext((OnAirResponse<List<OnAirLiveEntity>>) EZFMApplication.getInstance().getTempData().getCache().get("lives"));
        emitter.onComplete();
    }

    /**
     * Shared by cached and network loads: marks the page as type "oth", fills every view from the
     * on-air detail, rebuilds the channel list and then loads its dependents.
     */
    private void applyOnAirData(OnAirResponse<List<OnAirLiveEntity>> response, boolean isCache) {
        host.showNetError(false);
        type = "oth";
        onAirDetail = response.getOnair();
        if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
            Glide.with(EZFMApplication.getInstance()).load(onAirDetail.getProgramUrl()).into(programPic);
        }
        // Playback button shows only when canDownload is 1.
        playbackButton.setVisibility(onAirDetail.getCanDownload() == 1 ? View.VISIBLE : View.GONE);
        playTitle.setText(onAirDetail.getProgramTitle());
        // Same trimming as loadLiveDetail, e.g. "09:30:00" becomes "09:30".
        String[] startTimeStr = onAirDetail.getStartTime().split(":");
        String[] stopTimeStr = onAirDetail.getStopTime().split(":");
        String startTime;
        String stopTime;
        if (startTimeStr.length >= 3) {
            startTime = startTimeStr[0] + ":" + startTimeStr[1];
        } else {
            startTime = onAirDetail.getStartTime();
        }
        if (stopTimeStr.length >= 3) {
            stopTime = stopTimeStr[0] + ":" + stopTimeStr[1];
        } else {
            stopTime = onAirDetail.getStopTime();
        }
        if (!onAirDetail.getStartTime().equals(startTime)) {
            onAirDetail.setStartTime(startTime);
            onAirDetail.setStopTime(stopTime);
        }
        playTime.setText(String.format("%s - %s", startTime, stopTime));
        playTime.setVisibility(View.VISIBLE);
        mediaInfo.setText(onAirDetail.getInfo().trim());
        mediaInfo.requestLayout();
        mediaTitle.setText(onAirDetail.getTitle());
        // Day label ends with " |" so it reads next to the title, e.g. "Mon |".
        mediaDay.setText(String.format("%s |", onAirDetail.getDay()));
        programTitle.setText(onAirDetail.getProgramTitle());
        programTitle.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        songListButton.setVisibility(onAirDetail.getHasSong() == 1 ? View.VISIBLE : View.GONE);
        if (activity.getAudioService() != null && activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
            activity.setHasSongList(onAirDetail.getHasSong() == 1);
        }
        List<OnAirLiveEntity> lives = response.getData();
        // Non-empty lists replace the channels; when the first entry is not the standard stream, a
        // fixed standard entry with id "0" goes in front, so index 0 holds that stream.
        if (lives.size() > 0) {
            onAirLives.clear();
            if (!lives.get(0).getMediaUrl().equals("http://stream.example/915.m3u8")) {
                // add standard live
                OnAirLiveEntity standard = new OnAirLiveEntity();
                standard.setTitle("ExampleRadio");
                standard.setId("0");
                standard.setMediaUrl("http://stream.example/915.m3u8");
                standard.setProgramUrl("http://images.example/image/1907/1562313083290.jpg");
                onAirLives.add(standard);
            }
            onAirLives.addAll(response.getData());
            // First channel is marked selected even when currentIndex points elsewhere.
            onAirLives.get(0).setSelected(true);
            channelAdapter.setChannels(onAirLives);
        }
        // Detail's stream URL is taken from the channel at currentIndex, which is the standard
        // stream when index 0 is selected.
        onAirDetail.setMediaUrl(onAirLives.get(currentIndex).getMediaUrl());
        documentButton.setVisibility(onAirDetail.getHasDocument() == 1 ? View.VISIBLE : View.GONE);
        programListButton.setVisibility(View.VISIBLE);
        if ("0".equals(onAirDetail.getIsFavorite())) {
            collectionIcon.setImageResource(R.mipmap.favorite);
        } else {
            collectionIcon.setImageResource(R.mipmap.favorited);
        }
        // Cached loads only redraw cached lanes; network loads fetch messages, lanes and patrons
        // fresh.
        if (isCache) {
            loadCachedLanes();
        } else {
            loadMessages();
            loadLanes();
            loadPatrons();
        }
        if (activity.getAudioService() != null) {
            activity.runOnUiThread(this::updatePlayButton);
        }
        // Player marked on-demand; when it is idle or already on the main stream the main entity
        // is prepared without playing, so the play button has a source.
        if (activity.getAudioService() != null) {
            activity.getAudioService().setOnDemand(true);
            if (activity.getAudioService().getDataSource().equals(onAirLives.get(0).getMediaUrl()) || TextUtils.isEmpty(activity.getAudioService().getDataSource())) {
                playLive(false);
            }
        }
        // Detail with HTML context gets a new web view that replaces any earlier one; it is built
        // with the application context and a style prefix that caps image width and sets text
        // colors.
        if (!TextUtils.isEmpty(onAirDetail.getContext())) {
            if (webView != null) {
                webContainer.removeView(webView);
                webView.destroy();
            }
            webView = new WebView(EZFMApplication.getInstance());
            webView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            String data = "<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}"
                    + "body{font-size:100%;line-height:120%;background-color:#484848;color:#cccccc;}"
                    + "</style>";
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link is intercepted: http(s) opens CommonWebView, "ezfm" links go to
                    // DeepLinkRouter, mailto opens a send-to intent, and returning true keeps the
                    // web view from navigating on its own.
                    if (url.startsWith("http")) {
                        Intent intent = new Intent(activity, CommonWebView.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    } else if (url.startsWith("ezfm")) {
                        Uri uri = Uri.parse(url);
                        DeepLinkRouter.handleUri(activity, uri);
                    } else if (url.contains("mailto")) { //处理邮件问题
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        activity.startActivity(intent);

                    }
                    return true;
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            // Loaded with an about:blank base URL and no base for relative links; the style block
            // is prepended to the content.
            webView.loadDataWithBaseURL("about:blank", data + onAirDetail.getContext(), "text/html; charset=UTF-8", null, "about:blank");
            // Adds the view only to an empty container, which the removal above provides when
            // replacing.
            if (webContainer.getChildCount() == 0) {
                webContainer.addView(webView);
            }
        }
    }

    /**
     * Stop icon only while the player plays this page's stream with the current id and type;
     * otherwise play.
     */
    private void updatePlayButton() {
        if (activity.getAudioService().isPlaying() && activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
            playPauseButton.setImageResource(R.mipmap.icon_stop);
        } else {
            playPauseButton.setImageResource(R.mipmap.icon_play);
        }
    }

    /**
     * Cached lanes are read on a new thread and applied on the main thread.
     */
    private void loadCachedLanes() {
        Observable.create(LiveDetailFragment::fetchCachedLanes).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object value) {
                        handleLaneEntity((LaneEntity) value);
                    }

                    public void handleLaneEntity(LaneEntity value) {
                        applyLanes(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Emits only when the cache holds a LaneEntity, so a missing or other entry just completes and
     * no lanes are drawn.
     */
    private static void fetchCachedLanes(ObservableEmitter emitter) {
        Object cache = EZFMApplication.getInstance().getTempData().getCache().get("liveLane");
        if (cache instanceof LaneEntity) {
            emitter.onNext((LaneEntity)cache);
        }
        emitter.onComplete();
    }

    /**
     * Lane order: a one-row style-1 recommend block if present, then server lanes, then a style-2
     * "Shows" block with rows 0 if programs exist.
     */
    private void applyLanes(LaneEntity value) {
        List<LaneInfoEntity> lanes = new ArrayList<>();
        if (value.getRecommend() != null && value.getRecommend().size() > 0) {
            LaneInfoEntity recommend = new LaneInfoEntity();
            recommend.setRows(1);
            recommend.setStyle(1);
            recommend.setData(value.getRecommend());
            lanes.add(recommend);
        }
        if (value.getLanes() != null && value.getLanes().size() > 0) {
            lanes.addAll(value.getLanes());
        }
        if (value.getPrograms() != null && value.getPrograms().size() > 0) {
            LaneInfoEntity recommend = new LaneInfoEntity();
            recommend.setRows(0);
            recommend.setStyle(2);
            recommend.setTitle("Shows");
            recommend.setData(value.getPrograms());
            lanes.add(recommend);
        }
        laneAdapter.setLanes(lanes);
        // Ad shows only when the advert has an info URL; its click listener is attached here, and
        // the "isAD" sign decides whether the ad tip is visible.
        if (value.getAdvert() != null && !TextUtils.isEmpty(value.getAdvert().getAdInfoUrl())) {
            adView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(value.getAdvert().getAdImageUrl(), adImage);
            adEntity = value.getAdvert();
            adView.setOnClickListener(this);
            if ("isAD".equals(value.getAdvert().getSign())) {
                adTip.setVisibility(View.VISIBLE);
            } else {
                adTip.setVisibility(View.GONE);
            }
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel action of the mobile-data dialog; it does nothing.
     */
    private static void noOp() {
    }

    /**
     * Reloads only when the hour of day differs from the last successful load, the main channel is
     * selected and the player is playing a live stream; e.g. 09:58 to 10:01 reloads, while 09:10
     * to 09:50 does not.
     */
    public void refreshIfNewHour() {
        Date now = new Date();
        int hour = lastRefreshDate.getHours();
        if (now.getHours() != hour && currentIndex == 0 && (activity.getAudioService().isLiveStream() && activity.getAudioService().isPlaying())) {
            loadOnAirLives();
        }
    }
}
