/*
 * Shows the live radio screen: the main station's current programme, a horizontal strip of other
 * live channels, programme info, comments, supporter avatars, content lanes and an optional ad. It
 * also drives play, pause, favourite, share and comment actions against the activity's audio
 * service. loadOnAirData fills the shared onAirDetail for channel 0 and then calls loadComments,
 * loadLanes and loadRewards; picking another channel runs loadProgramDetail instead, which
 * replaces onAirDetail and switches type from "oth" to "4". currentIndex, type and onAirDetail are
 * the state that every click handler and EventBus callback reads, so one of the two loaders must
 * have set them before most buttons do anything. Player events arrive as plain strings over
 * EventBus between onStart and onStop and keep the play and favourite icons in step with the
 * service.
 */
package cn.calsavia.easyfm.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.MoreMsgActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.SongListActivity;
import cn.calsavia.easyfm.adapter.ChannelAdapter;
import cn.calsavia.easyfm.adapter.CommentAdapter;
import cn.calsavia.easyfm.adapter.LaneListAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dialog.AgreementDialog;
import cn.calsavia.easyfm.dialog.PostCommentDialog;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.entity.AdEntity;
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
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.DeviceInfoUtils;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkTypeUtils;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.http.RetrofitClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.mitano.social.model.ShareContent;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnAirFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Position of the selected channel in liveList. 0 always means the main station, because
     * loadOnAirData puts the main stream at index 0, either from the server list or by prepending
     * a fixed entry. Most branches choose ids, origins and type codes by testing this value
     * against 0.
     */
    private int currentIndex = 0;
    /**
     * Episode id taken from the fragment arguments. Only loadLanes reads this field; loadComments
     * and the favourite branch declare local variables with the same name that shadow it.
     */
    private String episodeId;
    private FrameLayout wholeView;
    private NestedScrollView rootView2;
    private RelativeLayout topMediaLayout;
    private ImageView programImage;
    private TextView playTitle;
    private ProgressBar progressBar;
    private TextView showInfoButton;
    private TextView showCommentButton;
    private ImageView playPauseButton;
    private LinearLayout programListButton;
    private LinearLayout playbackButton;
    private ChannelAdapter channelAdapter;
    private LinearLayout commentView;
    private LinearLayout infoView;
    private View infoTipLine;
    private View commentTipLine;
    private RecyclerView commentRecycler;
    private LaneListAdapter laneAdapter;
    private RecyclerView laneRecycler;
    /**
     * Channels shown in the strip. It is created in initData and refilled on each main-station
     * response that carries channels, so an index taken from currentIndex only means something
     * after the first successful load.
     */
    private List<OnAirLiveEntity> liveList;
    private TextView mediaTitle;
    private ExpandableTextView mediaInfo;
    /**
     * Section code for what is on screen: "oth" after loadOnAirData and "4" after
     * loadProgramDetail. It goes to the audio service's stream checks, to
     * StringUtils.toSectionName for rewards and the comment screen, and to RewardFragment and
     * DocumentFragment.
     */
    private String type = "oth";
    /**
     * Detail of the programme on screen. Each loader replaces it wholesale, and the time trimming
     * and favourite handlers change it in place. It stays null until the first successful
     * response, which several click branches test for.
     */
    private OnAirDetailBean onAirDetail;
    private TextView programTitleView;
    private LinearLayout shareButton;
    private LinearLayout favoriteButton;
    private LinearLayout musicListButton;
    private LinearLayout commentButton;
    private TextView showMoreCommentButton;
    private LinearLayout noRewardView;
    private LinearLayout hadRewardView;
    private ImageView rewardAvatar1;
    private ImageView rewardAvatar2;
    private ImageView rewardAvatar3;
    private LinearLayout rewardHostButton;
    private TextView mediaDay;
    private LinearLayout mediaDocumentButton;
    /**
     * Recomputed only on a channel switch: it is false for channel ids "22", "27" and "35" and
     * true otherwise, and it decides whether the music list button is shown.
     */
    private boolean showRecognize = true;
    private ImageView adImage;
    private RelativeLayout adView;
    private TextView adTip;
    private TextView playTime;
    private ImageView collectionIcon;
    private ShareDialog shareDialog;
    private PostCommentDialog commentDialog;
    private FrameLayout webContainer;
    private WebView webView;
    /**
     * True until the first "start" player event arrives while the main station is selected. That
     * event reloads the main data once and clears the flag, and only after that does onResume
     * refresh.
     */
    private boolean first = true;
    private LinearLayout tabView;
    private LinearLayout subTitleView;
    private ImageButton expandCollapseButton;
    /**
     * Mirrors the expand state of mediaInfo through its listener, so switchChannel knows when to
     * collapse the description.
     */
    private boolean autoExpand = false;
    private ImageView loginUserImage;
    /**
     * Advert from the last lanes response that had one; the ad view's click branch reads its info
     * URL.
     */
    private AdEntity adEntity;
    /**
     * Placeholder shown over the whole view at the end of initContent and hidden once the first
     * main-station request succeeds or fails.
     */
    private SkeletonScreen skeletonScreen;

    public OnAirFragment() {
    }

    /**
     * @return A new instance of fragment OnAirFragment.
     */
    public static OnAirFragment newInstance(String episodeId) {
        // The episode id travels in the arguments bundle under "id" so it survives re-creation,
        // and onCreate reads it back under the same key.
        OnAirFragment fragment = new OnAirFragment();
        Bundle args = new Bundle();
        args.putString("id", episodeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_new_on_air;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the no-arg constructor and not
        // through newInstance, which leaves episodeId null for loadLanes.
        if (getArguments() != null) {
            episodeId = getArguments().getString("id");
        }
    }

    @Override
    public void initContent(View v) {
        wholeView = v.findViewById(R.id.whole_view);
        rootView2 = v.findViewById(R.id.root_view);
        infoView = v.findViewById(R.id.view_info);
        commentView = v.findViewById(R.id.view_comment);
        topMediaLayout = v.findViewById(R.id.rl_top_media);
        // The top media area is sized from the screen width kept in the application's temp data,
        // at a 3:2 ratio. On ints the division runs before the multiplication, so a width of 1080
        // gives 1080 / 3 * 2 = 720 and a width of 1000 gives 333 * 2 = 666.
        ViewGroup.LayoutParams params = topMediaLayout.getLayoutParams();
        params.width = EZFMApplication.getInstance().getTempData().getWidth();
        params.height = params.width / 3 * 2;
        topMediaLayout.setLayoutParams(params);
        programImage = v.findViewById(R.id.iv_program_pic);
        playPauseButton = v.findViewById(R.id.iv_play_pause);
        playTitle = v.findViewById(R.id.tv_play_title);
        playTime = v.findViewById(R.id.tv_play_time);
        RecyclerView rvChannel = v.findViewById(R.id.recyclerViewChannel);
        // Channel clicks go to channelListener, which passes the clicked position to
        // switchChannel.
        rvChannel.setNestedScrollingEnabled(true);
        channelAdapter = new ChannelAdapter();
        channelAdapter.setOnItemClickListener(channelListener);
        rvChannel.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rvChannel.setAdapter(channelAdapter);
        showInfoButton = v.findViewById(R.id.button_show_info);
        showCommentButton = v.findViewById(R.id.button_show_comment);
        rewardHostButton = v.findViewById(R.id.button_reward_host);
        mediaTitle = v.findViewById(R.id.text_view_media_title);
        mediaInfo = v.findViewById(R.id.text_view_media_info);
        expandCollapseButton = v.findViewById(R.id.expand_collapse);
        mediaInfo.setOnExpandStateChangeListener((textView1, isExpanded) -> autoExpand = isExpanded);
        mediaDay = v.findViewById(R.id.tv_media_day);
        programTitleView = v.findViewById(R.id.textView_program_title);

        commentRecycler = v.findViewById(R.id.recyclerViewComment);
        // The comment and lane lists sit inside the NestedScrollView, so their own nested
        // scrolling is turned off and the outer view does the scrolling.
        commentRecycler.setNestedScrollingEnabled(false);

        infoTipLine = v.findViewById(R.id.tip_line_info);
        commentTipLine = v.findViewById(R.id.tip_line_comment);

        showMoreCommentButton = v.findViewById(R.id.button_show_more_comment);

        laneRecycler = v.findViewById(R.id.recyclerViewLane);
        laneRecycler.setLayoutManager(new LinearLayoutManager(activity));
        programListButton = v.findViewById(R.id.button_program_list);
        playbackButton = v.findViewById(R.id.button_playback);
        shareButton = v.findViewById(R.id.button_share);
        favoriteButton = v.findViewById(R.id.button_favorite);
        musicListButton = v.findViewById(R.id.button_music_list);
        commentButton = v.findViewById(R.id.button_comment);
        hadRewardView = v.findViewById(R.id.view_had_reward);
        noRewardView = v.findViewById(R.id.view_no_one_reward);
        rewardAvatar1 = v.findViewById(R.id.avatar_reward_user_1);
        rewardAvatar2 = v.findViewById(R.id.avatar_reward_user_2);
        rewardAvatar3 = v.findViewById(R.id.avatar_reward_user_3);

        tabView = v.findViewById(R.id.view_tab);
        mediaDocumentButton = v.findViewById(R.id.button_media_document);
        subTitleView = v.findViewById(R.id.view_sub_title);
        loginUserImage = v.findViewById(R.id.image_login_user);

        laneRecycler.setNestedScrollingEnabled(false);
        // All of these views share the fragment's onClick, which tells them apart by comparing
        // references. The ad view is missing here because loadLanes attaches its listener only
        // once an advert has been loaded.
        showInfoButton.setOnClickListener(this);
        showCommentButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        programListButton.setOnClickListener(this);
        playbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        musicListButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        rewardHostButton.setOnClickListener(this);
        showMoreCommentButton.setOnClickListener(this);
        programTitleView.setOnClickListener(this);
        mediaDocumentButton.setOnClickListener(this);
        adImage = v.findViewById(R.id.image_ad);
        adView = v.findViewById(R.id.view_ad);
        adTip = v.findViewById(R.id.tip_ad);
        collectionIcon = v.findViewById(R.id.iv_collection);

        // The share and comment dialogs are built once per view and reused. Their listeners are
        // the fields declared after switchChannel, which route to share and to the comment post
        // request.
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(laneListener);
        commentDialog = new PostCommentDialog(activity);
        commentDialog.setListener(commentListener);
        webContainer = v.findViewById(R.id.webContainer);

        // The ad banner reuses the same params variable and is sized at a third of the screen
        // width; for example, 1080 wide gives 360 high.
        params = adView.getLayoutParams();
        params.width = EZFMApplication.getInstance().getTempData().getWidth();
        params.height = params.width / 3;
        adView.setLayoutParams(params);

        progressBar = v.findViewById(R.id.progressBar);

        laneAdapter = new LaneListAdapter(activity);
        laneRecycler.setAdapter(laneAdapter);
        // The skeleton covers wholeView until the main-station request returns, because the real
        // views hold no content before then.
        skeletonScreen = Skeleton.bind(wholeView)
                .load(R.layout.skeleton_category)
                .color(R.color.shimmer_color)
                .angle(30)
                .show();
    }

    @Override
    public void initData() {
        // liveList is created before the request is sent, because the response callback clears and
        // appends to it and the channel adapter is handed this same list.
        liveList = new ArrayList<>();
        loadOnAirData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the first "start" event has already cleared first, the main station
        // is selected and the service's data source equals the displayed media URL, so coming back
        // to the screen re-reads the on-air programme. The avatar is reloaded on every resume so
        // that a sign-in or sign-out made elsewhere shows here.
        if (!first && currentIndex == 0 && activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
            loadOnAirData();
        }
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            Glide.with(EZFMApplication.getInstance())
                    .load(EZFMApplication.getInstance().getTempData().getAvatar())
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.mipmap.icon_default_user)
                    .into(loginUserImage);
        } else {
            Glide.with(EZFMApplication.getInstance())
                    .load(R.mipmap.icon_default_user)
                    .into(loginUserImage);
        }
    }

    private void showAgreementDialog() {
        // The dialog is skipped once the "KEY_AGREEMENT" preference reads true. This method never
        // writes that key, so the dialog is shown again after every main-station response until
        // the preference is set.
        if (PreferenceUtils.getBoolean2(activity, "KEY_AGREEMENT", false)) {
            return;
        }
        AgreementDialog agreementDialog = new AgreementDialog(activity);
        agreementDialog.setOnDismissListener(dialog -> dialog.dismiss());
        agreementDialog.show();
    }

    private void loadOnAirData() {
        // Each call sends a fresh request, and whichever response arrives last wins, since every
        // successful response overwrites onAirDetail. The progress bar stays visible until
        // onResponse or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().newGsonApi()
                .getOnAirLiveList(EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<OnAirResponse<List<OnAirLiveEntity>>>() {
                    @Override
                    public void onResponse(
                            Call<OnAirResponse<List<OnAirLiveEntity>>> call,
                            Response<OnAirResponse<List<OnAirLiveEntity>>> response
                    ) {
                        // A body without an onair object is handled like a transport failure and
                        // shows the network-error state. On Android, Retrofit delivers enqueue
                        // callbacks on the main thread, so views are updated directly.
                        if (response.body() != null && response.body().getOnair() != null) {
                            setNetErrorVisible(false);
                            // Resetting type to "oth" marks the screen as showing the main station
                            // again, which the stream checks, the reward lookup and the favourite
                            // handlers depend on.
                            type = "oth";
                            onAirDetail = response.body().getOnair();
                            if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                                Glide.with(EZFMApplication.getInstance())
                                        .load(onAirDetail.getProgramUrl())
                                        .into(programImage);
                            }
                            playTitle.setText(onAirDetail.getProgramTitle());

                            String startTime1 = onAirDetail.getStartTime();
                            String stopTime1 = onAirDetail.getStopTime();
                            // Times may carry seconds. A value with three or more colon-separated
                            // parts is cut to hours and minutes: "08:00:00" splits into 08, 00, 00
                            // and becomes "08:00", while "08:00" has two parts and is kept as it
                            // is.
                            String[] split = startTime1.split(":");
                            String[] split1 = stopTime1.split(":");

                            if (split.length >= 3) {
                                startTime1 = split[0] + ":" + split[1];
                            } else {
                                startTime1 = onAirDetail.getStartTime();
                            }
                            if (split1.length >= 3) {
                                stopTime1 = split1[0] + ":" + split1[1];
                            } else {
                                stopTime1 = onAirDetail.getStopTime();
                            }
                            // The trimmed times are written back only when the start time changed,
                            // so the song list and comment screens later read the short form. The
                            // stop time is written in the same step and is never checked on its
                            // own.
                            if (!onAirDetail.getStartTime().equals(startTime1)) {
                                onAirDetail.setStartTime(startTime1);
                                onAirDetail.setStopTime(stopTime1);
                            }

                            playTime.setText(String.format("%s - %s", startTime1, stopTime1));
                            playTime.setVisibility(View.VISIBLE);
                            mediaInfo.setText(onAirDetail.getInfo().trim());
                            mediaInfo.requestLayout();
                            mediaTitle.setText(onAirDetail.getTitle());
                            mediaDay.setText(String.format("%s |", onAirDetail.getDay()));

                            programTitleView.setText(onAirDetail.getProgramTitle());
                            programTitleView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                            // The music list button follows hasSong == 1. The activity's song-list
                            // flag is updated only when the service already holds this programme's
                            // URL, so the state of another stream is left alone.
                            musicListButton.setVisibility(onAirDetail.getHasSong() == 1 ? View.VISIBLE : View.GONE);
                            if (activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
                                activity.setHasSongList(onAirDetail.getHasSong() == 1);
                            }
                            List<OnAirLiveEntity> data1 = response.body().getData();
                            // When the server returns channels, the list is rebuilt. If the first
                            // one is not the main stream, a fixed main entry with id "0" is
                            // prepended, which keeps index 0 meaning the main station. The first
                            // entry is marked selected whatever currentIndex is, and an empty list
                            // leaves the previous channels in place.
                            if (data1.size() > 0) {
                                liveList.clear();
                                if (!data1.get(0).getMediaUrl().equals("http://stream.example/915.m3u8")) {
                                    OnAirLiveEntity liveItem = new OnAirLiveEntity();
                                    liveItem.setTitle("示例电台");
                                    liveItem.setId("0");
                                    liveItem.setMediaUrl("http://stream.example/915.m3u8");
                                    liveItem.setProgramUrl("http://res.example/image/1907/1562313083290.jpg");
                                    liveList.add(liveItem);
                                }
                                liveList.addAll(response.body().getData());
                                liveList.get(0).setSelected(true);
                                channelAdapter.setChannels(liveList);
                            }
                            // When currentIndex is in range, the detail's media URL is replaced by
                            // the selected channel entry's URL. With index 0 that is the main
                            // stream, so playback uses the list's URL rather than the one in the
                            // onair object.
                            if (currentIndex < liveList.size()) {
                                onAirDetail.setMediaUrl(liveList.get(currentIndex).getMediaUrl());
                            }

                            mediaDocumentButton.setVisibility(onAirDetail.getHasDocument() == 1 ? View.VISIBLE : View.GONE);

                            // Programme list and playback are always offered for the main station.
                            // loadProgramDetail hides playback and makes the programme list depend
                            // on hasProgramList.
                            programListButton.setVisibility(View.VISIBLE);
                            playbackButton.setVisibility(View.VISIBLE);

                            // Any value other than "0", including null, shows the favourited icon.
                            if ("0".equals(onAirDetail.getIsFavorite())) {
                                collectionIcon.setImageResource(R.mipmap.icon_unfavorite_white);
                            } else {
                                collectionIcon.setImageResource(R.mipmap.icon_favorited_white);
                            }
                            // Comments, lanes and rewards are fetched only after onAirDetail and
                            // type are set, since loadComments and loadRewards read both.
                            loadComments();
                            loadLanes();
                            loadRewards();

                            if (activity.getAudioService() != null) {
                                activity.runOnUiThread(() -> updatePlayIcon());
                            }

                            // The main station marks the service as on demand. The station is only
                            // prepared, not started, and only when the service has no source yet
                            // or already holds the first channel's URL, so opening the screen
                            // readies the play button without switching away from other audio.
                            if (activity.getAudioService() != null) {
                                activity.getAudioService().setOnDemand(true);
                                if ((!liveList.isEmpty() && activity.getAudioService().getDataSource().equals(liveList.get(0).getMediaUrl())) || TextUtils.isEmpty(activity.getAudioService().getDataSource())) {
                                    startPlayback(false);
                                }
                            }

                            // Programme HTML, when present, replaces any earlier WebView. The old
                            // one is detached and destroyed first, so only one instance lives in
                            // the container, and the new one is built on the application context
                            // rather than the activity.
                            if (!TextUtils.isEmpty(onAirDetail.getContext())) {
                                if (webView != null) {
                                    webContainer.removeAllViews();
                                    webView.destroy();
                                }
                                webView = new WebView(EZFMApplication.getInstance());
                                webView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                                // The style block is prepended to the HTML so that images shrink
                                // to the view width and the text uses the dark colours of the
                                // screen.
                                String css = "<style type=\"text/css\">"
                                        + "img{max-width: 100%; width:auto; height: auto;}"
                                        + "body{font-size:100%;line-height:120%;background-color:#484848;color:#cccccc;}"
                                        + "</style>";
                                webView.setWebViewClient(new WebViewClient() {

                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // The method always returns true, so links never navigate
                                        // inside this WebView. Links starting with "http" (which
                                        // also matches https) open CommonWebView, links starting
                                        // with "ezfm" go to DeepLinkRouter, mailto links open a
                                        // send intent, and any other link is dropped.
                                        if (url.startsWith("http")) {
                                            Intent it = new Intent(activity, CommonWebView.class);
                                            it.putExtra("url", url);
                                            startActivity(it);
                                        } else if (url.startsWith("ezfm")) {
                                            Uri uri = Uri.parse(url);
                                            DeepLinkRouter.handleUri(activity, uri);
                                        } else if (url.contains("mailto")) {
                                            Uri uri = Uri.parse(url); //邮箱
                                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                            startActivity(it);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public void onReceivedSslError(
                                            WebView view,
                                            SslErrorHandler handler,
                                            SslError error
                                    ) {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        String message = "SSL Certificate error.";
                                        switch (error.getPrimaryError()) {
                                            case SslError.SSL_UNTRUSTED:
                                                message = "The certificate authority is not trusted.";
                                                break;
                                            case SslError.SSL_EXPIRED:
                                                message = "The certificate has expired.";
                                                break;
                                            case SslError.SSL_IDMISMATCH:
                                                message = "The certificate Hostname mismatch.";
                                                break;
                                            case SslError.SSL_NOTYETVALID:
                                                message = "The certificate is not yet valid.";
                                                break;
                                        }
                                        message += " Do you want to continue anyway?";

                                        builder.setTitle("SSL Certificate Error");
                                        builder.setMessage(message);
                                        builder.setPositiveButton("continue", (dialog, which) -> proceedSsl(handler, dialog, which));
                                        builder.setNegativeButton("cancel", (dialog, which) -> cancelSsl(handler, dialog, which));
                                        final AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }

                                    private void proceedSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
                                        handler.proceed();
                                    }

                                    private void cancelSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }

                                    //每次WebView加载完成后，会调用这个方法。
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                    }
                                });

                                // The HTML is loaded as data with about:blank as both the base URL
                                // and the history URL, so the page has no site of its own.
                                webView.loadDataWithBaseURL("about:blank", css + onAirDetail.getContext(), "text/html; charset=UTF-8", null, "about:blank");
                                // The view is added only when the container is empty, which
                                // prevents a second copy; when an older WebView existed,
                                // removeAllViews above has already emptied the container.
                                if (webContainer.getChildCount() == 0) {
                                    webContainer.addView(webView);
                                }
                            }
                        } else {
                            setNetErrorVisible(true);
                        }
                        progressBar.setVisibility(View.GONE);
                        // On every response, success or not, the agreement dialog is posted 300 ms
                        // later and the skeleton is hidden. onFailure hides the skeleton but never
                        // schedules the dialog.
                        new Handler().postDelayed(() -> showAgreementDialog(), 300);
                        skeletonScreen.hide();
                    }

                    // Shows the stop icon only when the service is playing and its current stream
                    // matches this detail's URL and id and the type field; in every other case it
                    // shows the play icon.
                    private void updatePlayIcon() {
                        if (
                                activity.getAudioService().isPlaying() &&
                                        activity.getAudioService().isCurrentStream(
                                                onAirDetail.getMediaUrl(),
                                                onAirDetail.getId(),
                                                type
                                        )
                        ) {
                            playPauseButton.setImageResource(R.mipmap.icon_stop);
                        } else {
                            playPauseButton.setImageResource(R.mipmap.icon_play);
                        }
                    }

                    // Transport failures show a snackbar and the network-error state, and
                    // onAirDetail keeps whatever it held before.
                    @Override
                    public void onFailure(Call<OnAirResponse<List<OnAirLiveEntity>>> call, Throwable t) {
                        Snackbar.make(rootView2, R.string.net_error, BaseTransientBottomBar.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        setNetErrorVisible(true);
                        skeletonScreen.hide();
                    }
                });
    }

    /**
     * Called for channels other than index 0. It asks for the selected channel's detail by its id,
     * so liveList must already hold an entry at currentIndex.
     */
    private void loadProgramDetail() {
        progressBar.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().newGsonApi().getLiveDetail(
                liveList.get(currentIndex).getId(),
                EZFMApplication.getInstance().getTempData().getSession()
        ).enqueue(new Callback<DefaultResponse<OnAirDetailBean>>() {
            @Override
            public void onResponse(Call<DefaultResponse<OnAirDetailBean>> call, Response<DefaultResponse<OnAirDetailBean>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    // type "4" marks a non-main channel. The title, media URL and id come from the
                    // channel entry, not from the response, so stream checks, comments and
                    // favourites key on the channel itself. hasSong is 0 for ids "22", "27" and
                    // "35" and 1 otherwise, the same rule switchChannel uses for showRecognize.
                    type = "4";
                    onAirDetail = response.body().getData();
                    onAirDetail.setProgramTitle(liveList.get(currentIndex).getTitle());
                    onAirDetail.setMediaUrl(liveList.get(currentIndex).getMediaUrl());
                    onAirDetail.setId(liveList.get(currentIndex).getId());
                    onAirDetail.setHasSong(
                            !liveList.get(currentIndex).getId().equals("22") &&
                                    !liveList.get(currentIndex).getId().equals("27") &&
                                    !liveList.get(currentIndex).getId().equals("35") ? 1 : 0
                    );
                    ImageLoaderUtils.loadCircleImage(onAirDetail.getProgramUrl(), programImage);
                    playTitle.setText(onAirDetail.getTitle());

                    mediaTitle.setText(onAirDetail.getTitle());
                    mediaInfo.setText(onAirDetail.getInfo().trim());
                    mediaInfo.requestLayout();

                    programTitleView.setText(onAirDetail.getProgramTitle());
                    // Non-main channels show the programme title in grey, hide the document and
                    // playback buttons, and show the programme list only when hasProgramList is 1.
                    programTitleView.setTextColor(ContextCompat.getColor(activity, R.color.color_a3a3a3));

                    mediaDocumentButton.setVisibility(View.GONE);

                    programListButton.setVisibility(onAirDetail.getHasProgramList() == 1 ? View.VISIBLE : View.GONE);
                    playbackButton.setVisibility(View.GONE);
                    if (activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
                        activity.setHasSongList(onAirDetail.getHasSong() == 1);
                    }

                    // Unlike the main-station path, a missing start or stop time hides the time
                    // label instead of formatting it. Otherwise the same trimming applies; for
                    // example, "21:30:00" becomes "21:30".
                    if (TextUtils.isEmpty(onAirDetail.getStartTime()) || TextUtils.isEmpty(onAirDetail.getStopTime())) {
                        playTime.setVisibility(View.GONE);
                    } else {
                        String startTime2 = onAirDetail.getStartTime();
                        String stopTime2 = onAirDetail.getStopTime();
                        String[] split = startTime2.split(":");
                        String[] split1 = stopTime2.split(":");
                        if (split.length >= 3) {
                            startTime2 = split[0] + ":" + split[1];
                        } else {
                            startTime2 = onAirDetail.getStartTime();
                        }
                        if (split1.length >= 3) {
                            stopTime2 = split1[0] + ":" + split1[1];
                        } else {
                            stopTime2 = onAirDetail.getStopTime();
                        }
                        if (!onAirDetail.getStartTime().equals(startTime2)) {
                            onAirDetail.setStartTime(startTime2);
                            onAirDetail.setStopTime(stopTime2);
                        }
                        playTime.setText(String.format("%s - %s", startTime2, stopTime2));
                        playTime.setVisibility(View.VISIBLE);
                    }

                    if ("0".equals(onAirDetail.getIsFavorite())) {
                        collectionIcon.setImageResource(R.mipmap.icon_unfavorite_white);
                    } else {
                        collectionIcon.setImageResource(R.mipmap.icon_favorited_white);
                    }
                    // Lanes are not reloaded on a channel switch, because loadLanes is keyed on
                    // the episodeId argument; the lane list keeps the content from the last
                    // main-station load.
                    loadComments();
                    loadRewards();
                    if (activity.getAudioService() != null) {
                        activity.runOnUiThread(() -> updatePlayIcon());
                    }
                    // The main station's programme HTML is detached here but its WebView is not
                    // destroyed. The next main-station response or onDestroyView destroys it.
                    if (webContainer.getChildCount() > 0) {
                        webContainer.removeAllViews();
                    }
                } else {
                    // When the body has no data, a snackbar says the channel has no detail, and
                    // onAirDetail and type keep their previous values even though currentIndex
                    // already points at the new channel.
                    Snackbar.make(rootView2, "该直播没有详情", BaseTransientBottomBar.LENGTH_SHORT)
                            .show();
                }
                progressBar.setVisibility(View.GONE);
            }

            // Same check as the main-station version, except the id comes from the selected
            // channel entry. loadProgramDetail has already copied that id into onAirDetail, so the
            // two agree.
            private void updatePlayIcon() {
                if (activity.getAudioService().isPlaying() &&
                        activity.getAudioService().isCurrentStream(
                                onAirDetail.getMediaUrl(),
                                liveList.get(currentIndex).getId(),
                                type
                        )
                ) {
                    playPauseButton.setImageResource(R.mipmap.icon_stop);
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }

            // Failures only hide the progress bar; the screen keeps the previous detail.
            @Override
            public void onFailure(Call<DefaultResponse<OnAirDetailBean>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Comments are keyed differently per channel: the main station uses the detail id with origin
     * "ezfm", and other channels use the channel id with origin "more". Only the first page, 20
     * items, is fetched. The locals shadow the episodeId field.
     */
    private void loadComments() {
        String episodeId;
        String origin;
        if (currentIndex == 0) {
            episodeId = onAirDetail.getId();
            origin = "ezfm";
        } else {
            episodeId = liveList.get(currentIndex).getId();
            origin = "more";
        }
        RetrofitClient.getInstance().newGsonApi()
                .getMessages(
                        origin,
                        episodeId,
                        EZFMApplication.getInstance().getTempData().getSession(),
                        1,
                        20
                )
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MsgBean msgBean) {
                        // Only a status of "100200" is handled; any other status leaves the list
                        // as it was. More than two comments reveals the show-more button, so 3
                        // comments show it and 2 hide it.
                        if (msgBean != null && "100200".equals(msgBean.getStatus())) {
                            List<MsgDetailBean> list = msgBean.getEpisodeMessage();
                            if (list != null && list.size() > 0) {
                                commentRecycler.setVisibility(View.VISIBLE);
                                if (list.size() > 2) {
                                    showMoreCommentButton.setVisibility(View.VISIBLE);
                                } else {
                                    showMoreCommentButton.setVisibility(View.GONE);
                                }
                                // A new adapter and layout manager are set on every load, so old
                                // items are never mixed with new ones.
                                CommentAdapter adapter = new CommentAdapter(null, null);
                                commentRecycler.setLayoutManager(new LinearLayoutManager(activity));
                                commentRecycler.setNestedScrollingEnabled(false);
                                commentRecycler.setAdapter(adapter);
                                adapter.setItems(msgBean.getEpisodeMessage());
                            } else {
                                commentRecycler.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Errors only show a snackbar; the visible comments stay unchanged.
                    @Override
                    public void onError(Throwable e) {
                        Snackbar.make(rootView2, "获取评论失败", BaseTransientBottomBar.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Lanes are looked up by the episodeId argument, not by the selected channel, and only the
     * main-station path calls this method.
     */
    private void loadLanes() {
        RetrofitClient.getInstance().newGsonApi()
                .getClassificationDetail(
                        episodeId,
                        EZFMApplication.getInstance().getTempData().getSession()
                )
                .enqueue(new Callback<DefaultResponse<LaneEntity>>() {
                    @Override
                    public void onResponse(Call<DefaultResponse<LaneEntity>> call, Response<DefaultResponse<LaneEntity>> response) {
                        if (response.body() != null && response.body().getData() != null) {
                            // The adapter receives up to three kinds of rows in a fixed order. A
                            // recommend row (rows 1, style 1) comes first when recommendations
                            // exist, then the server's own lanes, then a programmes row (rows 0,
                            // style 2) with a fixed title. If all three sources are empty, the
                            // adapter gets an empty list.
                            List<LaneInfoEntity> datas = new ArrayList<>();
                            if (
                                    response.body().getData().getRecommend() != null &&
                                            response.body().getData().getRecommend().size() > 0
                            ) {
                                LaneInfoEntity rowLane = new LaneInfoEntity();
                                rowLane.setRows(1);
                                rowLane.setStyle(1);
                                rowLane.setData(response.body().getData().getRecommend());
                                datas.add(rowLane);
                            }
                            if (response.body().getData().getLanes() != null && response.body().getData().getLanes().size() > 0) {
                                datas.addAll(response.body().getData().getLanes());
                            }
                            if (response.body().getData().getPrograms() != null && response.body().getData().getPrograms().size() > 0) {
                                LaneInfoEntity rowLane1 = new LaneInfoEntity();
                                rowLane1.setRows(0);
                                rowLane1.setStyle(2);
                                rowLane1.setTitle("栏目");
                                rowLane1.setData(response.body().getData().getPrograms());
                                datas.add(rowLane1);
                            }
                            laneAdapter.setLanes(datas);
                            // The ad is shown only when an advert with a non-empty info URL
                            // exists. Its click listener is attached here, so the ad branch of
                            // onClick runs only after such a response has set adEntity. The small
                            // tip appears only when the sign equals "isAD".
                            if (response.body().getData().getAdvert() != null && !TextUtils.isEmpty(response.body().getData().getAdvert().getAdInfoUrl())) {
                                adView.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.loadImage(response.body().getData().getAdvert().getAdImageUrl(), adImage);
                                adEntity = response.body().getData().getAdvert();
                                adView.setOnClickListener(OnAirFragment.this);
                                if ("isAD".equals(response.body().getData().getAdvert().getSign())) {
                                    adTip.setVisibility(View.VISIBLE);
                                } else {
                                    adTip.setVisibility(View.GONE);
                                }
                            } else {
                                adView.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Failures are ignored, and the previous lanes and ad stay on screen.
                    @Override
                    public void onFailure(Call<DefaultResponse<LaneEntity>> call, Throwable t) {

                    }
                });
    }

    /**
     * Uses the string API and parses the body by hand. The section name is derived from type and
     * the id from onAirDetail, so this must run after a loader has set both for the current
     * detail.
     */
    private void loadRewards() {
        RetrofitClient.getInstance().newStringApi()
                .getPatronInfo(StringUtils.toSectionName(type), onAirDetail.getId())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.body() != null) {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response.body());
                                JSONArray array = json.optJSONArray("patrons");
                                // An empty or missing patrons array switches to the no-supporter
                                // view. One supporter hides avatars two and three, two supporters
                                // hide avatar three, and three or more fill all three slots, so
                                // five supporters show only the first three. Each avatar URL is
                                // read from a field of the patron object and cropped to a circle.
                                if (array != null && array.length() > 0) {
                                    noRewardView.setVisibility(View.GONE);
                                    hadRewardView.setVisibility(View.VISIBLE);
                                    if (array.length() == 1) {
                                        rewardAvatar2.setVisibility(View.GONE);
                                        rewardAvatar3.setVisibility(View.GONE);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(0).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar1);
                                    } else if (array.length() == 2) {
                                        rewardAvatar3.setVisibility(View.GONE);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(0).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(1).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar2);
                                    } else if (array.length() == 3) {
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(0).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(1).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar2);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(2).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar3);
                                    } else {
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(0).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar1);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(1).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar2);
                                        Glide.with(EZFMApplication.getInstance())
                                                .load(array.getJSONObject(2).optString("wechatUrl"))
                                                .apply(RequestOptions.circleCropTransform())
                                                .into(rewardAvatar3);
                                    }
                                } else {
                                    noRewardView.setVisibility(View.VISIBLE);
                                    hadRewardView.setVisibility(View.GONE);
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
     * One click handler serves every button, choosing the branch by comparing the clicked view
     * with each field.
     */
    @Override
    public void onClick(View v) {
        // The two tabs swap the info and comment panels. The inactive underline is made INVISIBLE
        // rather than GONE, so the tab row keeps its layout.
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
            // On mobile data with the "wifi" preference set, the user is asked first. Confirming
            // plays and clears the preference so the prompt does not come back, and cancelling
            // does nothing. In every other case the stream plays or pauses at once.
            if (NetworkUtils.isNetworkAvailable(activity) && NetworkTypeUtils.getNetworkType(activity) == ConnectivityManager.TYPE_MOBILE &&
                    PreferenceUtils.getBoolean2(activity, "wifi", false)) {
                activity.setShowWifiDialog(false);
                DialogUtils.showDialog(
                        activity,
                        null,
                        getString(R.string.not_wifi_state),
                        getString(R.string.do_not_remind),
                        getString(R.string.label_cancel),
                        () -> onWifiConfirmed(),
                        () -> noOp()
                );
            } else {
                playOrPause();
            }
        } else if (v == programListButton) {
            // The main station asks for programme list id "0" with a localised label; other
            // channels pass their own id and title. Both pass the detail's programme image.
            if (currentIndex == 0) {
                activity.showFragment(ProgramListFragment.newInstance("0", getString(R.string.label_program_list), onAirDetail.getProgramUrl()));
            } else {
                activity.showFragment(ProgramListFragment.newInstance(liveList.get(currentIndex).getId(), liveList.get(currentIndex).getTitle(), onAirDetail.getProgramUrl()));
            }
        } else if (v == playbackButton) {
            // Playback history opens only when the detail has a programme id.
            if (!TextUtils.isEmpty(onAirDetail.getProgramId())) {
                activity.showFragment(MoreFragment.newInstance("history", onAirDetail.getProgramTitle(), onAirDetail.getProgramId()));
            }
        } else if (v == shareButton) {
            shareDialog.show();
        } else if (v == favoriteButton) {
            // Requires sign-in and a loaded detail. The stored isFavorite string decides the
            // direction: "1" deletes by favoriteId, and any other value saves.
            if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                startActivity(new Intent(activity, SignInActivity.class));
                return;
            }
            if (onAirDetail == null) {
                ToastUtils.showToast(activity, getString(R.string.collect_fail));
                return;
            }
            if ("1".equals(onAirDetail.getIsFavorite())) {
                // subscribeOn takes effect on the source wherever it sits in the chain, so the
                // request runs on the io scheduler and results arrive on the main thread.
                RetrofitClient.getInstance().newGsonApi()
                        .deleteFavoriteObservable(
                                EZFMApplication.getInstance().getTempData().getSession(),
                                onAirDetail.getFavoriteId()
                        )
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<NoDataBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(NoDataBean noDataBean) {
                                // The result can arrive after the fragment is detached; the
                                // isAdded check then stops all UI and toast work.
                                if (!isAdded()) {
                                    return;
                                }
                                if (noDataBean != null) {
                                    // Status 1 is success here. The change is posted as "unlike"
                                    // over EventBus, which this fragment also receives in
                                    // onPlayerEvent. The service's own flag is cleared only when
                                    // it holds this same source.
                                    if (noDataBean.getStatus() == 1) {
                                        EventBus.getDefault().post("unlike");
                                        collectionIcon.setImageResource(R.mipmap.icon_unfavorite_white);
                                        onAirDetail.setIsFavorite("0");
                                        if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                                            activity.getAudioService().setIsFavorite("0");
                                        }
                                    } else {
                                        ToastUtils.showToast(activity, noDataBean.getMessage());
                                    }
                                } else {
                                    ToastUtils.showToast(activity, getString(R.string.collect_no_fail));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                // Saving uses origin "1" with the detail id for the main station, or origin "4"
                // with the channel id otherwise. A statistics record with action code "3" is
                // written before the request, whether or not the save succeeds.
                String episodeId, origin = "1";
                if (currentIndex == 0) {
                    episodeId = onAirDetail.getId();
                } else {
                    episodeId = liveList.get(currentIndex).getId();
                    origin = "4";
                }
                if (currentIndex == 0) {
                    StatisticsUtils.recordProgramPlay(
                            activity.getApplicationContext(),
                            onAirDetail.getTitle(),
                            onAirDetail.getProgramId(),
                            onAirDetail.getId(),
                            origin,
                            "3"
                    );
                } else {
                    StatisticsUtils.recordProgramPlay(
                            activity.getApplicationContext(),
                            liveList.get(currentIndex).getTitle(),
                            liveList.get(currentIndex).getId(),
                            liveList.get(currentIndex).getId(),
                            origin,
                            "3"
                    );
                }
                RetrofitClient.getInstance().newGsonApi()
                        .saveFavorite(
                                EZFMApplication.getInstance().getTempData().getSession(),
                                episodeId,
                                origin
                        )
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Observer<FavoriteBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(FavoriteBean favoriteBean) {
                                if (!isAdded()) {
                                    return;
                                }
                                // A status other than 1 shows the server message. On success the
                                // new favourite id is stored on the detail and, when the service
                                // holds the same source, on the service too, so a later delete
                                // from either side has an id to send.
                                if (favoriteBean != null) {
                                    if (favoriteBean.getStatus() != 1) {
                                        ToastUtils.showToast(activity, favoriteBean.getMessage());
                                    } else {
                                        EventBus.getDefault().post("like");
                                        collectionIcon.setImageResource(R.mipmap.icon_favorited_white);
                                        onAirDetail.setIsFavorite("1");
                                        if (favoriteBean.getData() != null) {
                                            onAirDetail.setFavoriteId(favoriteBean.getData().getId());
                                            if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                                                activity.getAudioService().setFavoriteId(favoriteBean.getData().getId());
                                                activity.getAudioService().setIsFavorite("1");
                                            }
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(activity, getString(R.string.collect_fail));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (!isAdded()) {
                                    return;
                                }
                                ToastUtils.showToast(activity, getString(R.string.collect_fail));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        } else if (v == musicListButton) {
            if (onAirDetail == null) {
                return;
            }
            // The subtitle joins host names with a space after each, so hosts A and B give "A B ".
            // The time line reads "day | start - stop" with the already trimmed times, and it
            // stays empty if either time is missing.
            String title = "";
            if (onAirDetail.getHosts() != null && onAirDetail.getHosts().size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < onAirDetail.getHosts().size(); i++) {
                    builder.append(onAirDetail.getHosts().get(i).getHostName());
                    builder.append(" ");
                }
                title = builder.toString();
            }
            String time = "";
            if (!TextUtils.isEmpty(onAirDetail.getStartTime()) &&
                    !TextUtils.isEmpty(onAirDetail.getStopTime())
            ) {
                time = String.format(
                        "%s | %s - %s",
                        onAirDetail.getDay(),
                        onAirDetail.getStartTime(),
                        onAirDetail.getStopTime()
                );
            }
            Intent songListIt = new Intent(activity, SongListActivity.class);
            songListIt.putExtra("title", onAirDetail.getTitle());
            songListIt.putExtra("subTitle", title);
            // isOnAir and mainLive are always opposites: a non-main channel sets isOnAir, and the
            // main station sets mainLive. The song list is opened for a result with allowPlay set
            // to false.
            songListIt.putExtra("isOnAir", currentIndex != 0);
            songListIt.putExtra("mainLive", currentIndex == 0);
            songListIt.putExtra("duration", 3000000L);
            songListIt.putExtra("currentPlayingPosition", activity.getAudioService().getCurrentPosition());
            songListIt.putExtra("currentPlayingId", activity.getAudioService().getCurrentId());
            songListIt.putExtra("time", time);
            songListIt.putExtra("id", onAirDetail.getId());
            songListIt.putExtra("allowPlay", false);
            activity.startActivityForResult(songListIt, 1470);
        } else if (v == adView) {
            // adEntity is set only by loadLanes, so clicks before an advert has been loaded do
            // nothing.
            if (adEntity != null) {
                Uri uri = Uri.parse(adEntity.getAdInfoUrl());
                DeepLinkRouter.handleUri(activity, uri);
            }
        } else if (v == commentButton) {
            // Posting needs sign-in; the dialog's post action is handled by commentListener.
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                commentDialog.show();
                commentDialog.showKeyboard();
            } else {
                startActivity(new Intent(activity, SignInActivity.class));
            }
        } else if (v == showMoreCommentButton) {
            // The time extra is the day alone when there is no start time, and otherwise "day
            // start-stop", for example "day 08:00-09:00". The "from" extra follows the same
            // main/other split as the comment origin.
            Intent intent = new Intent(activity, MoreMsgActivity.class);
            intent.putExtra("episodeId", onAirDetail.getId());
            intent.putExtra("origin", StringUtils.toSectionName(type));
            intent.putExtra("title", onAirDetail.getTitle());
            intent.putExtra(
                    "time",
                    TextUtils.isEmpty(onAirDetail.getStartTime()) ?
                            onAirDetail.getDay() :
                            onAirDetail.getDay() + " " + onAirDetail.getStartTime() + "-" + onAirDetail.getStopTime()
            );
            if (currentIndex == 0) {
                intent.putExtra("from", "ezfm");
            } else {
                intent.putExtra("from", "more");
            }
            activity.startActivity(intent);
        } else if (v == rewardHostButton) {
            // RewardFragment receives the detail and type exactly as they stand, so it reflects
            // whichever loader ran last.
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                activity.showFragment(RewardFragment.newInstance(onAirDetail, type));
            } else {
                ToastUtils.showToastRes(getContext(), R.string.need_login);
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        } else if (v == programTitleView) {
            if (!TextUtils.isEmpty(onAirDetail.getProgramId())) {
                activity.showFragment(MoreFragment.newInstance("history", onAirDetail.getProgramTitle(), onAirDetail.getProgramId()));
            }
        } else if (v == mediaDocumentButton) {
            // Opening the document needs a detail and sign-in. The statistics record uses action
            // code "5" and passes the current type as its origin.
            if (onAirDetail == null) {
                return;
            }
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                activity.showFragment(DocumentFragment.newInstance(type, onAirDetail.getId(), onAirDetail.getTitle(), ""));
                StatisticsUtils.recordProgramPlay(
                        activity,
                        onAirDetail.getTitle(),
                        onAirDetail.getProgramId(),
                        onAirDetail.getId(),
                        type,
                        "5"
                );
            } else {
                ToastUtils.showToastRes(getContext(), R.string.need_login);
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        }
    }

    private static void noOp() {
    }

    /**
     * Plays or pauses, then turns the "wifi" preference off so the mobile-data prompt is not shown
     * again.
     */
    private void onWifiConfirmed() {
        playOrPause();
        PreferenceUtils.putBoolean2(activity, "wifi", false);
    }

    /**
     * Selecting the current channel again skips the reload. Position 0 reloads the main station
     * and marks the service on demand; any other position loads that channel's detail and clears
     * the flag. On every call an expanded description is collapsed by clicking its toggle, so the
     * new text starts collapsed.
     */
    private void switchChannel(int position) {
        if (currentIndex != position) {
            currentIndex = position;
            if (position == 0) {
                loadOnAirData();
                activity.getAudioService().setOnDemand(true);
            } else {
                loadProgramDetail();
                activity.getAudioService().setOnDemand(false);
            }
            // Reads the id at the new index, so the position must lie within liveList; the result
            // only decides the music list button.
            showRecognize = !liveList.get(currentIndex).getId().equals("22") &&
                    !liveList.get(currentIndex).getId().equals("27") &&
                    !liveList.get(currentIndex).getId().equals("35");
            musicListButton.setVisibility(showRecognize ? View.VISIBLE : View.GONE);
        }

        if (autoExpand) {
            expandCollapseButton.performClick();
        }

    }

    /**
     * These listener fields are initialised when the fragment is constructed and refer to this
     * instance; initContent attaches them to the channel adapter and the two dialogs.
     */
    private ChannelAdapter.ChannelClickListener channelListener = position -> switchChannel(position);
    private ShareDialog.ShareListener laneListener = from -> share(from);
    private PostCommentDialog.PostListener commentListener = new PostCommentDialog.PostListener() {
        @Override
        public void onPost(String content) {
            // Empty input is rejected with a toast before any request is made. The message carries
            // the detail id, an origin of "ezfm" or "more" depending on the channel, device
            // details from DeviceInfoUtils, and the signed-in user's session, name and avatar, and
            // it is sent as a JSON body.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(activity, "您好像什么都没有填写呢");
                return;
            }
            SendMsgBean sendMsg = new SendMsgBean();
            sendMsg.setEpisodeId(onAirDetail.getId());
            if (currentIndex == 0) {
                sendMsg.setOrigin("ezfm");
            } else {
                sendMsg.setOrigin("more");
            }
            DevicesInfoBean deviceInfo = DeviceInfoUtils.createDeviceInfo(activity);
            sendMsg.setIdentification(deviceInfo.getIdentification());
            sendMsg.setModel(deviceInfo.getModel());
            sendMsg.setNetworkType(deviceInfo.getNetworkType());
            sendMsg.setPlatform(deviceInfo.getPlatform());
            sendMsg.setResolution(deviceInfo.getResolution());
            sendMsg.setSessionId(EZFMApplication.getInstance().getTempData().getSession());
            sendMsg.setUserName(EZFMApplication.getInstance().getTempData().getNickname());
            sendMsg.setUserPic(EZFMApplication.getInstance().getTempData().getAvatar());
            sendMsg.setVersion("10.3.0");
            sendMsg.setContent(content);
            String json = new Gson().toJson(sendMsg);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            RetrofitClient.getInstance().newStringApi()
                    .postMessageJson(body)
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String result) {
                            System.out.println(result);
                            try {
                                JSONObject object = new JSONObject(result);
                                // A status of "100200" counts as posted: the keyboard is hidden,
                                // the comment mission is completed and a statistics record with
                                // action code "4" is written. Any other status shows the server's
                                // msg field. The dialog closes in both cases and after a parse
                                // error, but stays open on a network error, and the comment list
                                // is not reloaded.
                                if ("100200".equals(object.optString("status"))) {
                                    KeyboardUtils2.hideKeyboard(activity);
                                    EZFMApplication.getInstance().completeMission(EventNames.commentEvent, null);
                                    StatisticsUtils.recordProgramPlay(
                                            activity,
                                            onAirDetail.getTitle(),
                                            onAirDetail.getProgramId(),
                                            onAirDetail.getId(),
                                            sendMsg.getOrigin(),
                                            "4"
                                    );
                                } else {
                                    String msg = object.optString("msg");
                                    ToastUtils.showToast(activity, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            commentDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Snackbar.make(rootView2, R.string.net_error, BaseTransientBottomBar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // EventBus registration follows onStart and onStop, so player events sent while the
        // fragment is stopped are never delivered; the icons catch up only on the next event or
        // load.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * "first" plays the current detail as the main station whatever channel is selected, and
     * "refresh" sets the icon from the service's current stream. Both are handled before the
     * source check below, so they run for any stream.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(String event) {
        if ("first".equals(event)) {
            LiveDetailEntity liveDetail = LiveDetailConverter.fromOnAirDetail(onAirDetail, "oth");
            activity.getAudioService().playLive(liveDetail);
        }

        if ("refresh".equals(event)) {
            if (onAirDetail != null && onAirDetail.getMediaUrl() != null && activity.getAudioService() != null) {
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                    playPauseButton.setImageResource(R.mipmap.icon_stop);
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }
        }

        // Once a detail with a media URL exists, every remaining event is ignored unless the
        // service's source is this detail, so events from other streams never flip this screen's
        // icons. While no detail is loaded, events still pass.
        if (onAirDetail != null) {
            if (
                    !TextUtils.isEmpty(onAirDetail.getMediaUrl()) &&
                            !activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)
            ) {
                return;
            }
        }

        if ("start".equals(event)) {
            playPauseButton.setImageResource(R.mipmap.icon_stop);
            // The first "start" on the main station triggers one reload and clears first, which
            // from then on lets onResume refresh.
            if (currentIndex == 0 && first) {
                loadOnAirData();
                first = false;
            }
        } else if ("pause".equals(event)) {
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else if ("stop".equals(event)) {
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else if ("like".equals(event)) {
            // These mirror a change made elsewhere for the same source, and "like" also copies the
            // service's favourite id so a later delete here has it. The favourite branch of
            // onClick posts the same strings, so its own changes come back here as well.
            if (onAirDetail != null && activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                collectionIcon.setImageResource(R.mipmap.icon_favorited_white);
                onAirDetail.setIsFavorite("1");
                onAirDetail.setFavoriteId(activity.getAudioService().getFavoriteId());
            }
        } else if ("unlike".equals(event)) {
            if (onAirDetail != null && activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                collectionIcon.setImageResource(R.mipmap.icon_unfavorite_white);
                onAirDetail.setIsFavorite("0");
            }
        } else if ("alarm".equals(event)) {
            if (onAirDetail == null) {
                return;
            }
            // An alarm starts playback through the normal button path, mobile-data prompt
            // included, only when this stream is not already current.
            if (!activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), type)) {
                playPauseButton.performClick();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached before it is destroyed and the field is nulled, so a later
        // main-station response builds a new one instead of touching the destroyed instance.
        if (webContainer != null && webContainer.getChildCount() > 0) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Pauses when this stream is current and starts it otherwise. The local type shadows the field
     * and is derived from currentIndex: "oth" with the detail id for the main station, "4" with
     * the channel id otherwise. After either branch, the service's on-demand flag and id are set
     * from these values.
     */
    private void playOrPause() {
        if (onAirDetail == null) {
            Snackbar.make(rootView2, R.string.error_play, BaseTransientBottomBar.LENGTH_SHORT).show();
            return;
        }
        String mediaUrl = onAirDetail.getMediaUrl();
        String id;
        String type;
        if (currentIndex == 0) {
            id = onAirDetail.getId();
            type = "oth";
        } else {
            id = liveList.get(currentIndex).getId();
            type = "4";
        }
        if (activity.getAudioService().isCurrentStream(mediaUrl, id, type)) {
            activity.getAudioService().pause();
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else {
            startPlayback(true);
        }
        activity.getAudioService().setOnDemand(type.equals("oth"));
        activity.getAudioService().setId(id);
    }

    /**
     * Builds the live entity from onAirDetail with the section code for the channel and takes the
     * title from the channel entry for non-main channels. needPlay true starts playback and shows
     * the stop icon; false only prepares the entity, which loadOnAirData uses when the screen
     * opens.
     */
    private void startPlayback(boolean needPlay) {
        LiveDetailEntity liveDetail = LiveDetailConverter.fromOnAirDetail(onAirDetail, currentIndex == 0 ? "oth" : "4");
        if (currentIndex != 0) {
            liveDetail.setTitle(liveList.get(currentIndex).getTitle());
        }
        if (needPlay) {
            activity.getAudioService().playLive(liveDetail);
            playPauseButton.setImageResource(R.mipmap.icon_stop);
        } else {
            activity.getAudioService().prepareEntity(liveDetail);
        }
    }

    /**
     * The main station shares fixed text, the app icon as thumbnail and a fixed link, and when
     * from is 0 both title and description get a credit suffix. Other channels load the programme
     * image first and share from the image callback, so nothing is shared when the programme URL
     * is empty or the image never loads.
     */
    private void share(int from) {
        final ShareContent content = new ShareContent();
        if (currentIndex == 0) {
            // The launcher icon is cast to BitmapDrawable to get the bitmap used as the thumbnail.
            if (getResources().getDrawable(R.mipmap.ic_launcher) != null) {
                content.setThumbnail(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                content.setTitle("示例电台DemoRadio");
                if (from == 0) {
                    content.setTitle(getString(R.string.share_description) + "(分享自@示例电台DemoRadio)");
                    content.setDescription(getString(R.string.share_description) + "(分享自@示例电台DemoRadio)");
                } else {
                    content.setDescription(getString(R.string.share_description));
                }
                content.setUrl("http://radio.example/");
                content.setImageUrl("http://cdn.example/template/share/logo.png");
                activity.share(from, content);
            }
        } else {
            if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                Glide.with(activity).asBitmap()
                        .load(onAirDetail.getProgramUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is cut to a 120-pixel square thumbnail. When from is 0 the
                        // title combines the programme title and info, and the shared link carries
                        // the detail id as its programId parameter.
                        content.setThumbnail(ImageCropper.squareThumbnail(resource, 120));
                        content.setTitle(String.format("%s | 示例电台DemoRadio", onAirDetail.getTitle()));
                        if (from == 0) {
                            content.setTitle(String.format("【%s】%s(分享自@示例电台DemoRadio)", onAirDetail.getTitle(), onAirDetail.getInfo()));
                            content.setDescription(onAirDetail.getInfo());
                        } else {
                            content.setDescription(onAirDetail.getInfo());
                        }
                        content.setUrl("http://radio.example/bonus/list?programId=" + onAirDetail.getId());
                        content.setImageUrl(onAirDetail.getProgramUrl());
                        activity.share(from, content);
                    }
                });
            }
        }
    }

    private String getShareText() {
        if ("4".equals(type)) {
            return liveList.get(currentIndex).getTitle() + " http://radio.example/bonus/list?programId=" + liveList.get(currentIndex).getId();
        } else {
            if (getResources().getDrawable(R.mipmap.ic_launcher) != null) {
                return getString(R.string.share_description) + " http://radio.example/";
            } else {
                return "DemoRadio";
            }

        }
    }
}
