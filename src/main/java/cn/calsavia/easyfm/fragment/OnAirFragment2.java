/*
 * Shows one audio or video episode and drives its playback, download, favorite, alarm, sharing,
 * comments and song list. onCreate reads the factory arguments (type, episode id, state, origin)
 * and initContent binds and sizes the views. onResume posts loadDetail, which either rebuilds the
 * episode from the offline database when there is no network or fetches it from the server, and
 * stores the result in onAirDetail. Click and event handlers all read that field, so onClick
 * ignores taps until a load has succeeded. Audio goes through the activity's audio service and
 * video through the embedded player, while EventBus string events keep the icons in step while the
 * fragment is started.
 */
package cn.calsavia.easyfm.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.MoreMsgActivity;
import cn.calsavia.easyfm.activity.PhotoViewActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.SongListActivity;
import cn.calsavia.easyfm.adapter.HostAdapter;
import cn.calsavia.easyfm.adapter.CommentAdapter;
import cn.calsavia.easyfm.adapter.MoreListAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dao.AlarmDao;
import cn.calsavia.easyfm.dao.AudioProgressDao;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.entity.AlarmBean;
import cn.calsavia.easyfm.entity.AudioProgressBean;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.MsgBean;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.entity.OnAirBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.service.DownloadService;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.FileSizeUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.view.MyVideoPlayer;
import cn.calsavia.easyfm.view.SimpleVideoCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mitano.social.model.ShareContent;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that a single onClick switch, keyed by view id, serves every
 * view that initContent or loadDetail registers with this fragment.
 */
public class OnAirFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Argument keys written by the two factory methods and read back in onCreate.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_PROGRAM_ID = "programId";
    private static final String KEY_FROM = "from";
    private static final String KEY_STATE = "state";
    private static final String KEY_RECOGNIZE = "recognize";
    private static final String KEY_BEANS = "beans";
    private static final String KEY_PAGE = "page";
    private ImageView programPic;
    private ImageView playPauseButton;
    private TextView playTitle;
    private TextView playTime;
    private TextView mediaTitle;
    private TextView mediaDay;
    private ExpandableTextView mediaInfo;
    private RelativeLayout onAirAdLayout;
    private ImageView onAirAdImage;
    private TextView historyMore;
    private RecyclerView historyRecycler;
    private RecyclerView hostRecycler; // 主播列表
    private LinearLayout historyLayout;
    private LinearLayout hostsLayout;
    private RelativeLayout topMediaLayout;
    private LinearLayout radioLayout;
    private RelativeLayout videoLayout;
    private MyVideoPlayer videoPlayer;
    private TextView videoTitle;
    private TextView videoTime;
    /**
     * Becomes true only in the player's onPrepared callback. releaseVideo, onConfigurationChanged
     * and onDestroyView check it, so they never act on a player whose source was never prepared.
     */
    private boolean videoPrepared;
    private OrientationUtils orientationUtils;
    private ImageView videoPic;
    private String programId = "";
    private ImageView collectionIcon;
    private ImageView alarmIcon;
    private TextView alarmText;
    private LinearLayout alarmLayout;
    private ImageView downloadIcon;
    private LinearLayout downloadLayout;
    private TextView downloadText;
    private LinearLayout mediaDocumentButton;
    private LinearLayout programListButton;
    /**
     * Starts as "0". Each server load replaces it with the detail's programState when that is
     * non-null, and the offline path forces it to "1". playCurrent, the alarm row, the document
     * button and the play icon all branch on this value.
     */
    private String programState = "0";
    // 记录初始的状态
    private String initialState = "0";
    /**
     * Starts as "1" but is overwritten from the arguments. It selects the share link, the playlist
     * source, the statistics category and the list that MoreFragment opens. The favorite call
     * sends "oth" as "1".
     */
    private String mType = "1";
    private String from = "", programName = "", programInfo = "";
    /**
     * Formatted media size from the size probe in loadDetail. The "download" event and the
     * listener's onPause reuse it instead of probing again, and it stays empty until a probe
     * succeeds.
     */
    private String downloadProgress = "";
    /**
     * pendingAutoPlay is set from outside and used up by the next successful load. allowPlay turns
     * false when the server answers status 3; it then blocks the play button and is passed to the
     * song list screen.
     */
    private boolean pendingAutoPlay, allowPlay = true;
    /**
     * Stays true until one server load succeeds. While it is true, failures show the full error
     * view; afterwards they only toast or do nothing, so content that is already shown stays in
     * place.
     */
    private boolean firstLoad = true;
    private FrameLayout webContainer;
    private boolean showRecognize;
    private WebView webView;
    /**
     * CSS put in front of the episode HTML before it is loaded. It caps image width at the WebView
     * width and sets the font size, line height and colors.
     */
    private String htmlStyle;
    /**
     * Set when a category "1" or "7" episode is rendered. onPause and recordHistory act only when
     * it is true.
     */
    private boolean isVideo;
    private LinearLayout rootLayout;
    private LinearLayout msgLayout;
    private RecyclerView msgRecycler;
    private TextView msgMore;
    private TextView adText;
    private LinearLayout recognizeButton;
    private LinearLayout showMsgLayout;
    private LinearLayout hadRewardView;
    private LinearLayout noOneRewardView;
    private ImageView rewardAvatar1, rewardAvatar2, rewardAvatar3;
    private TextView programTitleView;

    private MoreDetailDao offlineDb;
    private AlarmDao alarmDb;
    private ShareDialog shareDialog;
    private OnAirDetailBean onAirDetail;
    /**
     * List passed in through newInstanceWithBeans. When it is non-empty, playCurrent builds its
     * queue from it instead of the server's history or selection list, and page goes to
     * setHistoryParams with it.
     */
    private List<MoreDetailBean> historyBeans;
    private int page = 1;
    /**
     * Image sources taken from the episode HTML by parseImages. ImageJsBridge reads them to open
     * the photo viewer at the tapped image.
     */
    private List<String> images;
    /**
     * Exists only for the delayed recommended-read mission set up in onCreate. onDestroyView
     * cancels the runnable and clears both fields.
     */
    private Handler handler;
    private Runnable autoPlayRunnable;
    /**
     * ShareDialog calls onShare with the chosen target type. Each branch that uses the program
     * image loads it with Glide and calls activity.share inside the callback, so nothing is shared
     * when the image URL is empty or the image never arrives.
     */
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int type) {
            final ShareContent content = new ShareContent();
            // Category "6" is shared differently: type "4" shares a bonus-list link with the
            // program image, and every other type shares the app's own description and icon with
            // fixed links.
            if (onAirDetail != null && "6".equals(onAirDetail.getCategoryId())) {
                if ("4".equals(mType)) {
                    if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                        Glide.with(activity).asBitmap().load(onAirDetail.getProgramUrl()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The downloaded bitmap is cut to a square thumbnail of 120 for
                                // the share card. The image URL is also passed as a string for
                                // targets that load it themselves.
                                content.setThumbnail(ImageCropper.squareThumbnail(resource, 120));
                                content.setTitle(String.format("%s | RadioApp", programName));
                                // Target type 0 gets a longer title that puts the program name in
                                // brackets and appends the info text. Every other target gets the
                                // shorter "name | app" title, and both use the info as
                                // description.
                                if (type == 0) {
                                    content.setTitle(String.format("【%s】%s(分享自@RadioApp)", programName, programInfo));
                                    content.setDescription(programInfo);
                                } else {
                                    content.setDescription(programInfo);
                                }
                                content.setUrl("http://radio.example/bonus/list?programId=" + onAirDetail.getId());
                                content.setImageUrl(onAirDetail.getProgramUrl());
                                activity.share(type, content);
                            }
                        });
                    }
                } else {
                    // The launcher icon is cast to BitmapDrawable to use as the thumbnail, so this
                    // branch depends on that resource being a bitmap and not an adaptive or vector
                    // drawable.
                    if (getResources().getDrawable(R.mipmap.ic_launcher) != null) {
                        content.setThumbnail(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
                        content.setTitle("RadioApp");
                        if (type == 0) {
                            content.setTitle(getString(R.string.share_description) + "(分享自@RadioApp)");
                            content.setDescription(getString(R.string.share_description) + "(分享自@RadioApp)");
                        } else {
                            content.setDescription(getString(R.string.share_description));
                        }
                        content.setUrl("http://radio.example/");
                        content.setImageUrl("http://cdn.example/template/share/logo.png");
                        activity.share(type, content);
                    }
                }
            } else {
                if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                    Glide.with(activity).asBitmap().load(onAirDetail.getProgramUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            content.setThumbnail(ImageCropper.squareThumbnail(resource, 120));
                            // Chooses a music share or a link share by the media URL. A URL
                            // containing "mp3" or "m4a" is shared as music with the media URL
                            // attached; an empty URL or any other format, such as an m3u8 stream,
                            // becomes a plain link share.
                            if (TextUtils.isEmpty(onAirDetail.getMediaUrl()) || (!onAirDetail.getMediaUrl().contains("mp3") && !onAirDetail.getMediaUrl().contains("m4a"))) {
                                content.setTitle(String.format("%s | RadioApp", programName));
                                if (type == 0) {
                                    content.setTitle(String.format("【%s】%s(分享自@RadioApp)", programName, programInfo));
                                    content.setDescription(programInfo);
                                } else {
                                    content.setDescription(programInfo);
                                }
                            } else {
                                content.setMusic(true);
                                content.setMusicUrl(onAirDetail.getMediaUrl());
                                content.setTitle(String.format("%s | RadioApp", programName));
                                content.setDescription(programInfo);
                            }
                            // Picks the web page for the episode from mType. Types "1" and "5"
                            // both open the history page and differ only in the origin parameter,
                            // and any other type, such as "4" or "6", is passed through as the
                            // type parameter. buildShareText repeats this mapping.
                            switch (mType) {
                                case "1":
                                    content.setUrl("http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=history&origin=ezfm");
                                    break;
                                case "2":
                                    content.setUrl("http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=choice");
                                    break;
                                case "3":
                                    content.setUrl("http://radio.example/highlights/detail?programId=" + onAirDetail.getId());
                                    break;
                                case "5":
                                    content.setUrl("http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=history&origin=other");
                                    break;
                                default:
                                    content.setUrl("http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=" + mType + "&origin=ezfm");
                                    break;
                            }
                            content.setImageUrl(onAirDetail.getProgramUrl());
                            activity.share(type, content);
                        }
                    });
                }
            }
        }
    };

    /**
     * Builds the fragment without a preset playlist, so playCurrent falls back to the server's
     * history or selection list when it builds a queue.
     */
    public static OnAirFragment2 newInstance(String type, String programId, String state, String from) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putString(KEY_PROGRAM_ID, programId);
        args.putString(KEY_FROM, from);
        args.putString(KEY_STATE, state);
        args.putBoolean(KEY_RECOGNIZE, true);
        OnAirFragment2 fragment = new OnAirFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also carries the list the caller was showing and its page. The list is cast to Serializable,
     * so callers must pass a serializable List such as ArrayList or the cast throws.
     */
    public static OnAirFragment2 newInstanceWithBeans(String type, String programId, String state, String from, List<MoreDetailBean> beans, int page) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE, type);
        args.putString(KEY_PROGRAM_ID, programId);
        args.putString(KEY_FROM, from);
        args.putString(KEY_STATE, state);
        args.putBoolean(KEY_RECOGNIZE, true);
        args.putSerializable(KEY_BEANS, (Serializable) beans);
        args.putInt(KEY_PAGE, page);
        OnAirFragment2 fragment = new OnAirFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes effect only if called before the next successful load finishes. That load clears the
     * flag and schedules autoPlay once.
     */
    public void setPendingAutoPlay(boolean b) {
        pendingAutoPlay = b;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_on_air;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both DAOs are created here, before any view exists, because loadDetail and the click
        // handlers use them from the first load on.
        offlineDb = new MoreDetailDao(activity);
        alarmDb = new AlarmDao(activity);
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_TYPE);
            programId = getArguments().getString(KEY_PROGRAM_ID);
            from = getArguments().getString(KEY_FROM);
            initialState = getArguments().getString(KEY_STATE);
            // Hides song recognition for these three episode ids and for type "3". For any type
            // other than "4", a successful load later replaces this value with the server's
            // hasSong flag.
            showRecognize = !programId.equals("22") && !programId.equals("35") && !programId.equals("27") && !"3".equals(mType);
            // Type "3" opened from the recommended list reports the read-recommendation mission
            // after 5000 ms. onDestroyView removes the runnable, so leaving the screen within five
            // seconds means nothing is reported.
            if (mType.equals("3") && from.equals("from_recommended")) {
                handler = new Handler();
                autoPlayRunnable = () -> {
                    notifyRefresh();
                };
                handler.postDelayed(autoPlayRunnable, 5000);
            }
            // Restores the preset playlist and its page. Without it, page keeps its default of 1
            // and historyBeans stays null.
            if (getArguments().getSerializable("beans") != null) {
                historyBeans = (List<MoreDetailBean>) getArguments().getSerializable(KEY_BEANS);
                page = getArguments().getInt(KEY_PAGE);
            }
        }
    }

    /**
     * Reports completion of the read-recommendation mission to the application object, with no
     * extra data.
     */
    private static void notifyRefresh() {
        EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
    }

    @Override
    public void initData() {

    }

    /**
     * Called with the inflated layout. It binds the views, gives the media areas fixed sizes,
     * registers this fragment as click listener and builds the WebView. The WebView is only
     * attached to its container once loadDetail has HTML to show.
     */
    @Override
    public void initContent(View root) {
        programPic = root.findViewById(R.id.iv_program_pic);
        playPauseButton = root.findViewById(R.id.iv_play_pause);
        playTitle = root.findViewById(R.id.tv_play_title);
        playTime = root.findViewById(R.id.tv_play_time);
        mediaTitle = root.findViewById(R.id.text_view_media_title);
        mediaDay = root.findViewById(R.id.tv_media_day);
        mediaInfo = root.findViewById(R.id.text_view_media_info);
        onAirAdImage = root.findViewById(R.id.iv_onair_ad);
        LinearLayout shareLayout = root.findViewById(R.id.ll_share);
        LinearLayout collectionLayout = root.findViewById(R.id.ll_collection);
        onAirAdLayout = root.findViewById(R.id.rl_onair_ad);
        historyMore = root.findViewById(R.id.tv_history_more);
        historyRecycler = root.findViewById(R.id.rv_history_more);
        historyLayout = root.findViewById(R.id.ll_history);
        hostsLayout = root.findViewById(R.id.ll_hosts);

        hostRecycler = root.findViewById(R.id.rv_host);

        videoPlayer = root.findViewById(R.id.video);
        videoLayout = root.findViewById(R.id.rl_video);
        ImageView videoPlay = root.findViewById(R.id.iv_video_play);

        videoTime = root.findViewById(R.id.tv_video_time);
        videoTitle = root.findViewById(R.id.tv_video_title);
        videoPic = root.findViewById(R.id.iv_video_pic);

        radioLayout = root.findViewById(R.id.rl_radio);
        topMediaLayout = root.findViewById(R.id.rl_top_media);
        alarmLayout = root.findViewById(R.id.ll_alarm);

        downloadIcon = root.findViewById(R.id.image_view_download);
        downloadLayout = root.findViewById(R.id.ll_download);

        mediaDocumentButton = root.findViewById(R.id.button_media_document);
        programListButton = root.findViewById(R.id.button_program_list);

        downloadText = root.findViewById(R.id.tv_download);
        collectionIcon = root.findViewById(R.id.iv_collection);
        alarmIcon = root.findViewById(R.id.iv_alarm);
        alarmText = root.findViewById(R.id.tv_alarm);
        webContainer = root.findViewById(R.id.fl_web);
        rootLayout = root.findViewById(R.id.ll_root);
        msgLayout = root.findViewById(R.id.ll_msg);
        showMsgLayout = root.findViewById(R.id.ll_show_msg);
        msgRecycler = root.findViewById(R.id.rv_msg);
        msgMore = root.findViewById(R.id.tv_msg_more);
        adText = root.findViewById(R.id.tv_ad);
        LinearLayout rewardButton = root.findViewById(R.id.button_reward_host);
        hadRewardView = root.findViewById(R.id.view_had_reward);
        noOneRewardView = root.findViewById(R.id.view_no_one_reward);
        rewardAvatar1 = root.findViewById(R.id.avatar_reward_user_1);
        rewardAvatar2 = root.findViewById(R.id.avatar_reward_user_2);
        rewardAvatar3 = root.findViewById(R.id.avatar_reward_user_3);
        recognizeButton = root.findViewById(R.id.button_recognize);
        programTitleView = root.findViewById(R.id.textView_program_title);

        // Height is two thirds of the screen width using integer division before the
        // multiplication. For example, 1080 gives 1080/3=360, then 720. A width of 1000 gives
        // 333*2=666. The video area and the player below use the same rule.
        ViewGroup.LayoutParams topMediaParams = topMediaLayout.getLayoutParams();
        topMediaParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        topMediaParams.height = topMediaParams.width / 3 * 2;
        topMediaLayout.setLayoutParams(topMediaParams);

        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        videoLayoutParams.height = videoLayoutParams.width / 3 * 2;
        videoLayout.setLayoutParams(videoLayoutParams);

        ViewGroup.LayoutParams videoPlayerParams = videoPlayer.getLayoutParams();
        videoPlayerParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        videoPlayerParams.height = videoPlayerParams.width / 3 * 2;
        videoPlayer.setLayoutParams(videoPlayerParams);

        // Automatic rotation is turned off, so turning the device does not enter fullscreen. Only
        // the fullscreen button below rotates and enlarges the player.
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        orientationUtils.setEnable(false);
        orientationUtils.setRotateWithSystem(false);

        // The ad banner uses a 3:1 ratio, so a width of 1080 gives a height of 360.
        ViewGroup.LayoutParams adImageParams = onAirAdImage.getLayoutParams();
        adImageParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        adImageParams.height = adImageParams.width / 3;
        onAirAdImage.setLayoutParams(adImageParams);
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(shareListener);
        // Both recyclers are made unfocusable so that filling them later does not take focus away
        // from the rest of the page.
        historyRecycler.setFocusable(false);
        hostRecycler.setFocusable(false);
        historyMore.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        videoPlay.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        msgMore.setOnClickListener(this);
        mediaDocumentButton.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        programListButton.setOnClickListener(this);
        // The recognize listener is attached only when onCreate's rule allowed recognition. Later
        // loads change the button's visibility only.
        if (showRecognize) {
            recognizeButton.setOnClickListener(this);
            recognizeButton.setVisibility(View.VISIBLE);
        } else {
            recognizeButton.setVisibility(View.GONE);
        }
        rewardButton.setOnClickListener(this);
        // Built with the application context and a background matching the theme's primary color,
        // so it shows no white flash before its HTML loads.
        webView = new WebView(EZFMApplication.getInstance());
        webView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        htmlStyle = "<style type=\"text/css\">" +
                "img{max-width: 100%; width:auto; height: auto;}" +
                "body{font-size:100%;line-height:120%;background-color:#5b5c5d;color:#cccccc;}" +
                "</style>";
        // Routes link taps out of the WebView. Web links open in CommonWebView, "ezfm" links go to
        // DeepLinkRouter, and mailto links start ACTION_SENDTO. Returning true for every URL means
        // the WebView itself never leaves the episode HTML, and links with other schemes do
        // nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    Intent intent = new Intent(activity, CommonWebView.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (url.startsWith("ezfm")) {
                    Uri uri = Uri.parse(url);
                    DeepLinkRouter.handleUri(activity, uri);
                } else if (url.contains("mailto")) {
                    Uri uri = Uri.parse(url);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(sendIntent);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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
                builder.setPositiveButton("continue", (di, i) -> proceedSsl(handler, di, i));
                builder.setNegativeButton("cancel", (di, i) -> cancelSsl(handler, di, i));
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            private void proceedSsl(SslErrorHandler handler, DialogInterface di, int i) {
                handler.proceed();
            }

            private void cancelSsl(SslErrorHandler handler, DialogInterface di, int i) {
                handler.cancel();
            }

            // Runs the image-click script after every load, so images in freshly loaded HTML get
            // handlers too.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                injectImageClick();
            }
        });
        // Landscape videos are first rotated by OrientationUtils; vertical videos skip the
        // rotation. Both then open the full-window player.
        videoPlayer.getFullscreenButton().setOnClickListener(v -> {
            if (!videoPlayer.isVerticalVideo()) {
                orientationUtils.resolveByClick();
            }
            videoPlayer.startWindowFullscreen(activity, true, true);
        });
    }

    @Override
    public boolean hasToolbar() {
        return !"from_onAir".equals(from);
    }

    @Override
    protected void onNetRetry() {
        loadDetail();
    }

    @Override
    public void reload() {
        loadDetail();
    }

    /**
     * There are two paths. With no network and a downloaded copy, the episode is rebuilt from the
     * offline database. Otherwise the server is asked, even without a network, in which case
     * onError shows the error view on a first load.
     */
    private void loadDetail() {
        if (!NetworkUtils.isNetworkAvailable(activity) && offlineDb.isProgramDownloaded(programId, mType)) {
            rootLayout.setVisibility(View.VISIBLE);
            MoreDetailBean bean = offlineDb.findByProgram(programId, mType);
            if (bean == null) {
                return;
            }
            // State "1" is forced so that the play button goes through playCurrent's playlist
            // branch. Only the fields copied below are filled from the stored row.
            programState = "1";
            onAirDetail = new OnAirDetailBean();
            onAirDetail.setMediaUrl(bean.getMediaUrl());
            onAirDetail.setSort(bean.getSort());
            onAirDetail.setCategoryId(bean.getCategoryId());
            // An empty program id is replaced with "0" so that code using it never sees an empty
            // string.
            if (TextUtils.isEmpty(programId)) {
                onAirDetail.setProgramId("0");
            } else {
                onAirDetail.setProgramId(programId);
            }
            onAirDetail.setTitle(bean.getTitle());
            onAirDetail.setId(bean.getProgramId());
            onAirDetail.setHasSong(showRecognize ? 1 : 0);
            // Category "0" and any unknown category show the audio layout. Categories "1" and "7"
            // show the video area and set the player up with the stored media.
            if ("0".equals(bean.getCategoryId())) {
                videoLayout.setVisibility(View.GONE);
                topMediaLayout.setVisibility(View.VISIBLE);
                radioLayout.setVisibility(View.VISIBLE);
            } else if ("1".equals(bean.getCategoryId()) || "7".equals(bean.getCategoryId())) {
                videoLayout.setVisibility(View.VISIBLE);
                topMediaLayout.setVisibility(View.GONE);
                isVideo = true;
                playVideo(bean.getMediaUrl(), StringUtils.unescapeHtml(bean.getTitle()), bean.getProgramUrl());
            } else {
                videoLayout.setVisibility(View.GONE);
                topMediaLayout.setVisibility(View.VISIBLE);
                radioLayout.setVisibility(View.VISIBLE);
            }
            mediaTitle.setText(bean.getTitle());
            mediaDay.setText(bean.getDay());
            ImageLoaderUtils.loadImage(bean.getProgramUrl(), programPic);
            // The play icon shows pause only when the audio service is already playing this exact
            // media, id and type.
            if (activity.getAudioService() != null) {
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    playPauseButton.setImageResource(R.mipmap.icon_pause);
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }
            // This path runs only for downloaded programs, so the download row is shown as done
            // without checking further.
            downloadIcon.setImageResource(R.mipmap.downloaded);
            downloadText.setText(getString(R.string.already_download));
        } else {
            showLoading(true);
            // bindToLifecycle stops delivery once the fragment's lifecycle ends. The request runs
            // on the io scheduler and the result is handled on the main thread, where the views
            // are touched.
            RetrofitClient.getInstance().newGsonApi().
                    updateOnAirStatus(programId, mType, EZFMApplication.getInstance().getTempData().getSession())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<OnAirBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OnAirBean bean) {
                            // The response can arrive after the fragment has been removed.
                            // getString and the views need an attached fragment, so such responses
                            // are dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (bean == null) {
                                if (firstLoad) {
                                    setNetErrorVisible(true);
                                }
                                ToastUtils.showToast(activity, getString(R.string.net_error));
                                return;
                            }

                            // Status 1 and 3 render the episode, and 3 also blocks playing. Status
                            // 2 means the episode is gone. Any other status counts as a load
                            // error.
                            if (bean.getStatus() == 1 || bean.getStatus() == 3) {
                                if (bean.getStatus() == 3) {
                                    allowPlay = false;
                                }
                                rootLayout.setVisibility(View.VISIBLE);
                                setNetErrorVisible(false);
                                // The field is replaced before the null check. If data is null,
                                // onAirDetail becomes null and onClick ignores every tap until a
                                // later load succeeds.
                                onAirDetail = bean.getData();
                                if (onAirDetail == null) {
                                    ToastUtils.showToast(activity, getString(R.string.net_error));
                                    return;
                                }

                                // The messages request starts now, alongside the rest of this
                                // render, and fills its own section when it returns.
                                loadMessages();

                                firstLoad = false;
                                programName = onAirDetail.getTitle();
                                programInfo = onAirDetail.getInfo();
                                // A null category becomes "" and falls through to the default
                                // audio layout.
                                String categoryId = onAirDetail.getCategoryId() != null ? onAirDetail.getCategoryId() : "";
                                if ("0".equals(categoryId)) {
                                    videoLayout.setVisibility(View.GONE);
                                    topMediaLayout.setVisibility(View.VISIBLE);
                                    radioLayout.setVisibility(View.VISIBLE);
                                } else if ("1".equals(categoryId) || "7".equals(categoryId)) {
                                    videoLayout.setVisibility(View.VISIBLE);
                                    topMediaLayout.setVisibility(View.GONE);
                                    isVideo = true;
                                    playVideo(onAirDetail.getMediaUrl(), StringUtils.unescapeHtml(onAirDetail.getTitle()), onAirDetail.getProgramUrl());
                                } else if ("2".equals(categoryId)) {
                                    videoLayout.setVisibility(View.GONE);
                                    topMediaLayout.setVisibility(View.VISIBLE);
                                    radioLayout.setVisibility(View.GONE);
                                    mediaInfo.setVisibility(View.GONE);
                                    downloadLayout.setVisibility(View.GONE);
                                } else if ("6".equals(categoryId)) {
                                    videoLayout.setVisibility(View.GONE);
                                    topMediaLayout.setVisibility(View.VISIBLE);
                                    radioLayout.setVisibility(View.VISIBLE);
                                    downloadLayout.setVisibility(View.GONE);
                                    if (activity.getAudioService() != null && activity.getAudioService().isPlayerReady()) {
                                        if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                                            startPlayback(false);
                                        }
                                    }
                                } else {
                                    videoLayout.setVisibility(View.GONE);
                                    topMediaLayout.setVisibility(View.VISIBLE);
                                    radioLayout.setVisibility(View.VISIBLE);
                                }
                                // Downloads need canDownload other than 0 and a media URL. The
                                // programState checks below can still hide the row; for example,
                                // canDownload 1 with a URL but state "2" ends up hidden.
                                if (onAirDetail.getCanDownload() == 0) {
                                    downloadLayout.setVisibility(View.GONE);
                                } else {
                                    if (TextUtils.isEmpty(onAirDetail.getMediaUrl())) {
                                        downloadLayout.setVisibility(View.GONE);
                                    } else {
                                        downloadLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                if ("1".equals(onAirDetail.getMessageAuthorization())) {
                                    msgLayout.setVisibility(View.VISIBLE);
                                } else {
                                    msgLayout.setVisibility(View.GONE);
                                }

                                // The state is only replaced when the server sends one, so a
                                // missing value keeps the one from the previous load.
                                if (onAirDetail.getProgramState() != null) {
                                    programState = onAirDetail.getProgramState();
                                }
                                if ("0".equals(programState)) {
                                    downloadLayout.setVisibility(View.GONE);
                                } else if ("2".equals(programState)) {
                                    alarmLayout.setVisibility(View.VISIBLE);
                                    playPauseButton.setVisibility(View.GONE);
                                    downloadLayout.setVisibility(View.GONE);
                                    alarmLayout.setOnClickListener(OnAirFragment2.this);
                                    // 如果已经预约过了，显示预约图标
                                    if (alarmDb.findById(onAirDetail.getId()) != null) {
                                        alarmIcon.setImageResource(R.mipmap.icon_alarm_already);
                                        alarmText.setText(getString(R.string.already_alarm));
                                        alarmText.setTextColor(getResources().getColor(R.color.colorAccent));
                                    }
                                }

                                // The title is unescaped twice so that entities escaped twice come
                                // out as plain text. For example, "&amp;amp;" becomes "&amp;" and
                                // then "&". The media title and the playlist title use the same
                                // double pass.
                                playTitle.setText(StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())));
                                // For the stream that is already playing, state "0" shows a stop
                                // icon and other states show pause. Any other media shows play.
                                if (!TextUtils.isEmpty(onAirDetail.getMediaUrl())) {
                                    if (activity.getAudioService() != null) {
                                        if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                                            if ("0".equals(programState)) {
                                                playPauseButton.setImageResource(R.mipmap.icon_stop);
                                            } else {
                                                playPauseButton.setImageResource(R.mipmap.icon_pause);
                                            }
                                        } else {
                                            playPauseButton.setImageResource(R.mipmap.icon_play);
                                        }
                                    }
                                    // A downloaded episode shows as done. Otherwise the size probe
                                    // below runs, and the service's download state picks the label
                                    // once the size is known.
                                    if (offlineDb.isDownloaded(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                                        downloadIcon.setImageResource(R.mipmap.downloaded);
                                        downloadText.setText(getString(R.string.already_download));
                                    } else {
                                        // Opens a connection on the io scheduler to read the
                                        // content length. HttpURLConnection returns -1 when the
                                        // server sends none. On an exception nothing is emitted,
                                        // so the download label keeps its layout text.
                                        Single.<Integer>create(emitter -> {
                                            try {
                                                HttpURLConnection conn = (HttpURLConnection) new URL(onAirDetail.getMediaUrl()).openConnection();
                                                int length = conn.getContentLength();
                                                emitter.onSuccess(length);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(sizeStr -> {
                                                    // The size is cached before the isAdded check, so it
                                                    // is kept even if the fragment was removed while
                                                    // probing.
                                                    downloadProgress = FileSizeUtils.formatSize(sizeStr);
                                                    if (isAdded()) {
                                                        DownloadService service = activity.getDownloadService();
                                                        if (service != null) {
                                                            int state = service.getDownloadState(onAirDetail.getMediaUrl());
                                                            // The state codes from getDownloadState work as
                                                            // follows: 3 shows the waiting text with the size, 5
                                                            // or 1 attach the progress listener, and anything
                                                            // else shows the plain download text with the size.
                                                            if (state == DownloadStateCallback.STATE_WAITING) {
                                                                downloadText.setText(String.format("%s\n(%s)", getString(R.string.waiting), FileSizeUtils.formatSize(sizeStr)));
                                                            } else if (state == DownloadStateCallback.STATE_STARTING || state == DownloadStateCallback.STATE_DOWNLOADING) {
                                                                registerDownloadListener();
                                                            } else {
                                                                downloadText.setText(String.format("%s\n(%s)", getString(R.string.download), FileSizeUtils.formatSize(sizeStr)));
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    // Without a media URL there is nothing to play or download, so
                                    // the whole audio row is hidden.
                                    radioLayout.setVisibility(View.GONE);
                                }
                                ImageLoaderUtils.loadImage(onAirDetail.getProgramUrl(), programPic);
                                // JavaScript and the "ImageClick" bridge are set up before the
                                // HTML loads, because the script injected after the page finishes
                                // calls that bridge. The container check keeps repeated loads from
                                // adding the same WebView twice.
                                if (!TextUtils.isEmpty(onAirDetail.getContext())) {
                                    webView.getSettings().setJavaScriptEnabled(true);
                                    webView.addJavascriptInterface(new ImageJsBridge(activity), "ImageClick");
                                    webView.loadDataWithBaseURL("about:blank", htmlStyle + onAirDetail.getContext(), "text/html; charset=UTF-8", null, "about:blank");
                                    if (webContainer.getChildCount() == 0) {
                                        webContainer.addView(webView);
                                    }
                                }
                                // The same HTML is scanned for image sources, so the bridge can
                                // find the index of a tapped image.
                                if (!TextUtils.isEmpty(onAirDetail.getContext())) {
                                    parseImages(onAirDetail.getContext());
                                }
                                // Only the exact value "0" shows the empty favorite icon. Any
                                // other value, null included, shows it as favorited.
                                if ("0".equals(onAirDetail.getIsFavorite())) {
                                    collectionIcon.setImageResource(R.mipmap.favorite);
                                } else {
                                    collectionIcon.setImageResource(R.mipmap.favorited);
                                }
                                // Types "3", "2" and "6" show the episode length and record a
                                // statistics event on every load. Other types show "start - stop",
                                // for example "08:00 - 09:00", and hide the time view when either
                                // end is missing.
                                if ("3".equals(mType) || "2".equals(mType) || "6".equals(mType)) {
                                    playTime.setText(onAirDetail.getLength());
                                    StatisticsUtils.recordProgramPlay(getContext(), onAirDetail.getTitle(), onAirDetail.getCategoryId(), onAirDetail.getId(), mType, "1");
                                } else {
                                    if (!TextUtils.isEmpty(onAirDetail.getStartTime()) && !TextUtils.isEmpty(onAirDetail.getStopTime())) {
                                        playTime.setText(String.format("%s - %s", onAirDetail.getStartTime(), onAirDetail.getStopTime()));
                                    } else {
                                        playTime.setVisibility(View.GONE);
                                    }
                                }
                                mediaTitle.setText(StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())));
                                // When the episode belongs to a named program, the day is shown
                                // through the divider format and the program name becomes a link.
                                // The link is clickable only when the program id is present and
                                // canDownload is 1.
                                if (TextUtils.isEmpty(onAirDetail.getProgramTitle())) {
                                    mediaDay.setText(onAirDetail.getDay());
                                } else {
                                    mediaDay.setText(getString(R.string.string_with_divide, onAirDetail.getDay()));
                                    programTitleView.setText(onAirDetail.getProgramTitle());
                                    if (!TextUtils.isEmpty(onAirDetail.getProgramId()) && onAirDetail.getCanDownload() == 1) {
                                        programTitleView.setOnClickListener(OnAirFragment2.this);
                                        programTitleView.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
                                    } else {
                                        programTitleView.setClickable(false);
                                        programTitleView.setFocusable(false);
                                        programTitleView.setTextColor(ContextCompat.getColor(activity, R.color.color_a3a3a3));
                                    }
                                }
                                if (!TextUtils.isEmpty(onAirDetail.getInfo())) {
                                    mediaInfo.setText(onAirDetail.getInfo().trim());
                                }
                                // For type "4" the local recognition rule wins and is written into
                                // the detail, so that playSingle and the service see the same
                                // value. Other types follow the server's hasSong.
                                if (!mType.equals("4")) {
                                    showRecognize = onAirDetail.getHasSong() == 1;
                                    recognizeButton.setVisibility(showRecognize ? View.VISIBLE : View.GONE);
                                } else {
                                    onAirDetail.setHasSong(showRecognize ? 1 : 0);
                                }

                                programListButton.setVisibility(onAirDetail.getHasProgramList() == 1 ? View.VISIBLE : View.GONE);

                                // Hides entries whose programId equals the current episode id,
                                // then keeps at most three. For example, five entries with one
                                // match leave four, so three are shown and "more" stays visible;
                                // three or fewer left hide "more", and none left hides the
                                // section.
                                if (onAirDetail.getHistory() != null && onAirDetail.getHistory().size() > 0) {
                                    historyLayout.setVisibility(View.VISIBLE);
                                    //创建布局管理
                                    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(activity) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    historyRecycler.setLayoutManager(mLinearLayoutManager);
                                    historyRecycler.setNestedScrollingEnabled(false);
                                    List<MoreDetailBean> list = new ArrayList<>(onAirDetail.getHistory());
                                    for (int i = 0; i < onAirDetail.getHistory().size(); i++) {
                                        if (onAirDetail.getId() != null && onAirDetail.getId().equals(onAirDetail.getHistory().get(i).getProgramId())) {
                                            list.remove(onAirDetail.getHistory().get(i));
                                        }
                                    }
                                    if (list.size() == 0) {
                                        historyLayout.setVisibility(View.GONE);
                                    }
                                    if (list.size() > 3) {
                                        list = new ArrayList<>(list.subList(0, 3));
                                    } else {
                                        historyMore.setVisibility(View.GONE);
                                    }
                                    MoreListAdapter adapter = new MoreListAdapter(activity, list);
                                    adapter.setListType("onair");
                                    // Tapping a history item first releases the video player, so
                                    // the next episode does not open while this one keeps playing.
                                    adapter.setItemClickListener(() -> releaseVideo());
                                    // Items opened from the recommended-history origin are tagged
                                    // type "5"; every other origin uses type "1".
                                    if ("from_rec_his".equals(from)) {
                                        adapter.setType("5");
                                    } else {
                                        adapter.setType("1");
                                    }
                                    historyRecycler.setAdapter(adapter);
                                } else {
                                    historyLayout.setVisibility(View.GONE);
                                }
                                // The ad banner appears only when the ad has a target link. The
                                // small ad label appears only when the sign field is "isAD".
                                if (!TextUtils.isEmpty(onAirDetail.getAdInfoUrl())) {
                                    onAirAdLayout.setVisibility(View.VISIBLE);
                                    ImageLoaderUtils.loadImage(onAirDetail.getAdImageUrl(), onAirAdImage);
                                    onAirAdLayout.setOnClickListener(OnAirFragment2.this);
                                    if ("isAD".equals(onAirDetail.getSign())) {
                                        adText.setVisibility(View.VISIBLE);
                                    } else {
                                        adText.setVisibility(View.GONE);
                                    }
                                } else {
                                    onAirAdLayout.setVisibility(View.GONE);
                                }

                                if (onAirDetail.getHosts() != null && onAirDetail.getHosts().size() > 0) {
                                    //设置布局管理器
                                    hostRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
                                    hostRecycler.setNestedScrollingEnabled(false);
                                    //设置适配器
                                    hostRecycler.setAdapter(new HostAdapter(onAirDetail.getHosts(), 3));
                                } else {
                                    hostsLayout.setVisibility(View.GONE);
                                }
                                // A one-shot auto play that runs 100 ms later on the main thread,
                                // after this callback has finished filling the views.
                                if (pendingAutoPlay) {
                                    pendingAutoPlay = false;
                                    hostsLayout.postDelayed(() -> autoPlay(), 100);
                                }
                                if ("3".equals(initialState)) {
                                    initialState = "0";
                                    playPauseButton.performClick();
                                }

                                mediaDocumentButton.setVisibility(onAirDetail.getHasDocument() == 1 ? View.VISIBLE : View.GONE);
                            } else if (bean.getStatus() == 2) {
                                HistoryDao historyDb = new HistoryDao(getContext());
                                historyDb.deleteByEpisodeId(programId);
                                if (firstLoad) {
                                    setErrorTip(getString(R.string.tip_program_already_delete));

                                    setNetErrorVisible(true);
                                }
                            } else {
                                if (firstLoad) {
                                    setNetErrorVisible(true);
                                }
                            }
                            // After the status branch, whenever the detail has an id, the
                            // supporter list is fetched with a Retrofit callback. Its avatars fill
                            // the reward section, and an empty or missing "patrons" array shows
                            // the no-supporter view.
                            if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getId())) {
                                RetrofitClient.getInstance().newStringApi().getPatronInfo(StringUtils.toSectionName(mType), onAirDetail.getId())
                                        .enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                                if (response.body() != null) {
                                                    try {
                                                        JSONArray array = new JSONObject(response.body()).optJSONArray("patrons");
                                                        if (array != null && array.length() > 0) {
                                                            noOneRewardView.setVisibility(View.GONE);
                                                            hadRewardView.setVisibility(View.VISIBLE);
                                                            // One supporter hides the second and third avatar,
                                                            // and two hide the third. Three or more load only
                                                            // the first three, each cropped to a circle.
                                                            if (array.length() == 1) {
                                                                rewardAvatar2.setVisibility(View.GONE);
                                                                rewardAvatar3.setVisibility(View.GONE);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                                            } else if (array.length() == 2) {
                                                                rewardAvatar3.setVisibility(View.GONE);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                                            } else if (array.length() == 3) {
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(2).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar3);
                                                            } else {
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(0).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar1);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(1).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar2);
                                                                Glide.with(EZFMApplication.getInstance()).load(array.getJSONObject(2).optString("wechatUrl")).apply(RequestOptions.circleCropTransform()).into(rewardAvatar3);
                                                            }
                                                        } else {
                                                            noOneRewardView.setVisibility(View.VISIBLE);
                                                            hadRewardView.setVisibility(View.GONE);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                            }
                                        });
                            }
                            // If the audio service is playing this media URL, it is given the
                            // fresh detail, so the service's copy of favorite state and other
                            // fields matches the server.
                            if (onAirDetail != null) {
                                if (activity.getAudioService() != null && !TextUtils.isEmpty(activity.getAudioService().getDataSource())) {
                                    if (activity.getAudioService().getDataSource().equals(onAirDetail.getMediaUrl())) {
                                        activity.getAudioService().setOnAirDetail(onAirDetail);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (!isAdded()) {
                                return;
                            }
                            showLoading(false);
                            if (firstLoad) {
                                setNetErrorVisible(true);
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (!isAdded()) {
                                return;
                            }
                            showLoading(false);
                        }
                    });
        }
    }

    /**
     * Releases whichever player is active, full window or inline, but only once a source has been
     * prepared.
     */
    private void releaseVideo() {
        if (videoPrepared) {
            getPlayer().release();
        }
    }

    /**
     * Takes over a session stored since the in-memory one was read (e.g. a sign-in elsewhere).
     */
    private void checkSession() {
        String session = PreferenceUtils.getString2(activity, "session");
        if (!TextUtils.equals(session, EZFMApplication.getInstance().getTempData().getSession())) {
            EZFMApplication.getInstance().getTempData().login(session);
        }
    }

    /**
     * First prepares the episode without playing it. Playback starts only if the "auto" preference
     * is on and the player is not yet ready, and then through a simulated click on play so that
     * all play-button checks apply.
     */
    private void autoPlay() {
        if (activity.getAudioService() != null) {
            startPlayback(false);
            if (PreferenceUtils.getBoolean2(activity, "auto", false) && activity.getAudioService() != null
                    && !activity.getAudioService().isPlayerReady()) {
                playPauseButton.performClick();
            }
        }
    }

    /**
     * Maps the origin argument to a toolbar title. Several origins share one title, and unknown
     * origins use the base class title.
     */
    @Override
    protected String getTitle() {
        switch (from) {
            case "from_plist":
                return getString(R.string.easyfm);
            case "from_recommended":
                return getString(R.string.recommended);
            case "from_his":
            case "from_hostInfo":
            case "from_all":
                return getString(R.string.history);
            case "from_selection":
                return getString(R.string.selection);
            case "from_other":
            case "from_all_onAir":
                return getString(R.string.label_ezfm);
            case "from_more":
                return getString(R.string.label_bonus);
            default:
                return super.getTitle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (videoPrepared) {
            videoPlayer.onConfigurationChanged(activity, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // For video episodes, the watch position is queued for history first, then the active
        // player pauses.
        if (isVideo) {
            recordHistory();
            getPlayer().onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the episode after 300 ms, so changes made on other screens, such as
        // favorites or downloads, appear on return.
        new Handler().postDelayed(this::loadDetail,  300);
    }

    /**
     * Does nothing without a loaded detail. The text views show the raw title while the player
     * gets the unescaped one passed in. A downloaded episode plays the media path stored in the
     * offline row, and seeking is turned off for m3u8 sources.
     */
    private void playVideo(String url, String title, String coverUrl) {
        if (onAirDetail == null) {
            return;
        }
        videoTitle.setText(onAirDetail.getTitle());
        videoTime.setText(onAirDetail.getLength());
        ImageLoaderUtils.loadImage(coverUrl, videoPic);

        String playPath = url;
        if (offlineDb.isDownloaded(url, onAirDetail.getId(), mType)) {
            MoreDetailBean bean = offlineDb.findByProgram(onAirDetail.getId(), mType);
            playPath = bean.getMediaUrl();
        }
        videoPlayer.setSeekEnabled(!playPath.contains("m3u8"));

        //外部辅助的旋转，帮助全屏
        orientationUtils.setEnable(false);
        videoPlayer.setIsTouchWiget(true);
        //是否可以滑动调整
        videoPlayer.setIsTouchWigetFull(true);
        //显示全屏动画
        videoPlayer.setShowFullAnimation(false);
        // setUp below only loads the source. With start-after-prepared on, playback begins as soon
        // as startPlayLogic is called from the play button.
        videoPlayer.setStartAfterPrepared(true);
        videoPlayer.setVideoAllCallBack(new SimpleVideoCallback() {

            // Marks the player as prepared and shows it. From then on release and rotation
            // handling apply.
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                videoPrepared = true;
                videoPlayer.setVisibility(View.VISIBLE);
            }

            // Leaving fullscreen returns the screen to portrait through OrientationUtils.
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                //列表返回的样式判断
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }

        });
        videoPlayer.setLockClickListener((view, lock) -> {

        });
        videoPlayer.setUp(playPath, false, title);
        // The player's back button releases the active player and hides the inline view, leaving
        // the cover image visible.
        videoPlayer.getBackButton().setOnClickListener(view -> {
            getPlayer().release();
            videoPlayer.setVisibility(View.GONE);
        });
    }

    /**
     * Hands the storage permission answer to the dispatcher, which starts the waiting download
     * once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // StoragePermissionHelper receives the grant results here; the result is not handled in
        // this method.
        StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().post("more");
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (videoPrepared) {
            getPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        GSYVideoManager.backFromWindowFull(activity);

        if (handler != null && autoPlayRunnable != null) {
            handler.removeCallbacks(autoPlayRunnable);
            autoPlayRunnable = null;
            handler = null;
        }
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
     * One switch for every registered view. Nothing happens until a load has filled onAirDetail.
     */
    @Override
    public void onClick(View view) {
        if (onAirDetail == null) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_history_more:
                // Type "5" opens the recommended-history list and every other type opens the plain
                // history list, both for the parent program id and titled with the unescaped
                // episode title.
                if ("5".equals(mType)) {
                    MoreFragment fragment = MoreFragment.newInstance("ezfm_rec_history", StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())), onAirDetail.getProgramId());
                    activity.showFragment(fragment);
                } else {
                    MoreFragment fragment = MoreFragment.newInstance("history", StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())), onAirDetail.getProgramId());
                    activity.showFragment(fragment);
                }
                break;
            // Checks run in order: blocked episodes toast; downloaded episodes and an already
            // playing service go straight to playCurrent; otherwise the Wi-Fi preference may ask
            // first.
            case R.id.iv_play_pause:
                if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getMediaUrl())) {
                    if (!allowPlay) {
                        ToastUtils.showToast(activity, getString(R.string.not_allow_play));
                        return;
                    }
                    if (offlineDb.isDownloaded(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                        playCurrent();
                        return;
                    }
                    if (activity.getAudioService().isPlaying()) {
                        playCurrent();
                        return;
                    }
                    // The prompt shows once per activity because the flag is cleared before the
                    // dialog opens. For example, cancelling the prompt and then tapping play again
                    // plays at once on mobile data.
                    if (PreferenceUtils.getBoolean2(activity, "wifi", false)) { //需要弹窗提示
                        if (!NetworkUtils.isWifiConnected(activity)) { //没有连接wifi
                            if (activity.isShowWifiDialog()) {
                                activity.setShowWifiDialog(false);
                                DialogUtils.showDialog(activity, null, getString(R.string.not_wifi_state), getString(R.string.do_not_remind), getString(R.string.label_cancel), this::onWifiAllowed, OnAirFragment2::onWifiDismiss);
                                return;
                            }
                        }
                    }
                    playCurrent();
                }
                break;
            case R.id.iv_video_play:
                // Records a video-play event, then applies the same one-shot Wi-Fi prompt as
                // audio, pauses any audio that is playing and starts the video.
                if (onAirDetail != null) {
                    StatisticsUtils.recordProgramPlay(activity.getApplicationContext(), onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), mType, "1");
                }
                if (videoPlayer != null) {
                    if (PreferenceUtils.getBoolean2(activity, "wifi", false)) { //需要弹窗提示
                        if (!NetworkUtils.isWifiConnected(activity)) { //没有连接wifi
                            if (activity.isShowWifiDialog()) {
                                activity.setShowWifiDialog(false);
                                DialogUtils.showDialog(activity, null, getString(R.string.not_wifi_state), getString(R.string.do_not_remind), getString(R.string.label_cancel), this::onWifiPlayConfirm, OnAirFragment2::onWifiCancel);
                                return;
                            }
                        }
                    }
                    if (activity.getAudioService().isPlaying()) {
                        activity.getAudioService().pause();
                    }
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlayer.startPlayLogic();
                }
                break;
            case R.id.ll_collection:
                // Needs a network and a signed-in user. checkSession runs first so a sign-in saved
                // on another screen counts here.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(activity, getString(R.string.net_error));
                    return;
                }

                checkSession();
                if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                    startActivity(new Intent(activity, SignInActivity.class));
                    return;
                }
                if (onAirDetail == null) {
                    ToastUtils.showToast(activity, getString(R.string.collect_fail));
                } else {
                    // An existing favorite is deleted by its favorite id. A new one is saved with
                    // the episode id and the type, where "oth" is sent as "1".
                    if ("1".equals(onAirDetail.getIsFavorite())) {
                        RetrofitClient.getInstance().newGsonApi().deleteFavoriteObservable(EZFMApplication.getInstance().getTempData().getSession(), onAirDetail.getFavoriteId())
                                .compose(bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<NoDataBean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(NoDataBean bean) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (bean != null) {
                                            if (bean.getStatus() == 1) {
                                                // On success, "unlike" is broadcast and the icon,
                                                // the offline row, the service's copy when it holds
                                                // this source, and matching history and selection
                                                // entries are all set to "0".
                                                EventBus.getDefault().post("unlike");
                                                collectionIcon.setImageResource(R.mipmap.favorite);
                                                onAirDetail.setIsFavorite("0");
                                                offlineDb.updateFavorite(onAirDetail.getId(), mType, "", "0");
                                                if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                                                    activity.getAudioService().setIsFavorite("0");
                                                }
                                                if (onAirDetail.getHistory() != null && onAirDetail.getHistory().size() > 0) {
                                                    for (int i = 0; i < onAirDetail.getHistory().size(); i++) {
                                                        if (onAirDetail.getId().equals(onAirDetail.getHistory().get(i).getProgramId())) {
                                                            onAirDetail.getHistory().get(i).setIsFavorite("0");
                                                        }
                                                    }
                                                }
                                                if (onAirDetail.getSelection() != null && onAirDetail.getSelection().size() > 0) {
                                                    for (int i = 0; i < onAirDetail.getSelection().size(); i++) {
                                                        if (onAirDetail.getId().equals(onAirDetail.getSelection().get(i).getProgramId())) {
                                                            onAirDetail.getSelection().get(i).setIsFavorite("0");
                                                        }
                                                    }
                                                }
                                            } else {
                                                ToastUtils.showToast(activity, bean.getMessage());
                                            }
                                        } else {
                                            ToastUtils.showToast(activity, getString(R.string.collect_no_fail));
                                        }
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    } else {
                        String temp = "oth".equals(mType) ? "1" : mType;
                        StatisticsUtils.recordProgramPlay(activity.getApplicationContext(), onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), temp, "3");
                        RetrofitClient.getInstance().newGsonApi().saveFavorite(EZFMApplication.getInstance().getTempData().getSession(), onAirDetail.getId(), temp)
                                .compose(bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Observer<FavoriteBean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(FavoriteBean bean) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (bean != null) {
                                            if (bean.getStatus() == 1) {
                                                // "like" is broadcast before the service gets the
                                                // new favorite id, so this fragment's own handler
                                                // may read the old id. The setFavoriteId call just
                                                // below then stores the id from the response.
                                                EventBus.getDefault().post("like");
                                                collectionIcon.setImageResource(R.mipmap.favorited);
                                                onAirDetail.setIsFavorite("1");
                                                // The favorite id is spread to the offline row, the
                                                // service and the matching list entries only when
                                                // the response carries data. Without data, only the
                                                // icon and flag change.
                                                if (bean.getData() != null) {
                                                    onAirDetail.setFavoriteId(bean.getData().getId());
                                                    offlineDb.updateFavorite(onAirDetail.getId(), mType, bean.getData().getId(), "1");
                                                    if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                                                        activity.getAudioService().setFavoriteId(bean.getData().getId());
                                                        activity.getAudioService().setIsFavorite("1");
                                                    }
                                                    if (onAirDetail.getHistory() != null && onAirDetail.getHistory().size() > 0) {
                                                        for (int i = 0; i < onAirDetail.getHistory().size(); i++) {
                                                            if (onAirDetail.getId().equals(onAirDetail.getHistory().get(i).getProgramId())) {
                                                                onAirDetail.getHistory().get(i).setIsFavorite("1");
                                                                onAirDetail.getHistory().get(i).setFavoriteId(bean.getData().getId());
                                                            }
                                                        }
                                                    }
                                                    if (onAirDetail.getSelection() != null && onAirDetail.getSelection().size() > 0) {
                                                        for (int i = 0; i < onAirDetail.getSelection().size(); i++) {
                                                            if (onAirDetail.getId().equals(onAirDetail.getSelection().get(i).getProgramId())) {
                                                                onAirDetail.getSelection().get(i).setIsFavorite("1");
                                                                onAirDetail.getSelection().get(i).setFavoriteId(bean.getData().getId());
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                ToastUtils.showToast(activity, bean.getMessage());
                                            }
                                        } else {
                                            ToastUtils.showToast(activity, getString(R.string.collect_fail));
                                        }
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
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
                }
                break;
            case R.id.ll_share:
                shareDialog.show();
                break;
            case R.id.ll_download:
                // Download goes through StoragePermissionHelper, which checks storage permission
                // before a download starts.
                StoragePermissionHelper.requestStoragePermissionWithCheck(this);
                break;
            case R.id.ll_alarm:
                // A second tap removes an alarm that was already set. Otherwise the day and start
                // time are parsed as "yyyy-MM-dd HH:mm" in the China locale and handed to the
                // audio service. A parse failure is caught and nothing is scheduled.
                if (alarmDb.findById(onAirDetail.getId()) != null) {
                    activity.getAudioService().removeAlarm(onAirDetail.getId());
                    alarmIcon.setImageResource(R.mipmap.icon_alarm);
                    alarmText.setText(getString(R.string.do_alarm));
                    alarmText.setTextColor(Color.WHITE);
                } else {
                    if (onAirDetail == null || TextUtils.isEmpty(onAirDetail.getStartTime())) {
                        return;
                    }
                    try {
                        String dateStr = onAirDetail.getDay() + " " + onAirDetail.getStartTime();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        Date date = format.parse(dateStr);
                        if (activity.getAudioService() != null) {
                            AlarmBean bean = new AlarmBean();
                            bean.setId(onAirDetail.getId());
                            bean.setTime(date.getTime());
                            bean.setTitle(onAirDetail.getTitle());
                            activity.getAudioService().scheduleAlarm(bean);
                            alarmIcon.setImageResource(R.mipmap.icon_alarm_already);
                            alarmText.setText(getString(R.string.already_alarm));
                            alarmText.setTextColor(getResources().getColor(R.color.colorAccent));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.ll_msg:
                // Opens the full comment screen for this episode, which needs a signed-in user.
                // The time extra is the day alone, or "day start-stop" when a start time exists.
                if (onAirDetail == null) {
                    return;
                }
                if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                    startActivity(new Intent(activity, SignInActivity.class));
                    return;
                }

                intent = new Intent(activity, MoreMsgActivity.class);
                intent.putExtra("episodeId", onAirDetail.getId());
                intent.putExtra("origin", StringUtils.toSectionName(mType));
                intent.putExtra("title", onAirDetail.getTitle());
                intent.putExtra("time", TextUtils.isEmpty(onAirDetail.getStartTime()) ? onAirDetail.getDay() : onAirDetail.getDay() + " " + onAirDetail.getStartTime() + "-" + onAirDetail.getStopTime());
                intent.putExtra("from", "msg");
                activity.startActivity(intent);
                break;
            case R.id.tv_msg_more:
                // Same screen as the message row, with "more" as origin, and no sign-in check.
                if (onAirDetail == null) {
                    return;
                }
                intent = new Intent(activity, MoreMsgActivity.class);
                intent.putExtra("episodeId", onAirDetail.getId());
                intent.putExtra("origin", StringUtils.toSectionName(mType));
                intent.putExtra("title", onAirDetail.getTitle());
                intent.putExtra("time", TextUtils.isEmpty(onAirDetail.getStartTime()) ? onAirDetail.getDay() : onAirDetail.getDay() + " " + onAirDetail.getStartTime() + "-" + onAirDetail.getStopTime());
                intent.putExtra("from", "more");
                activity.startActivity(intent);
                break;
            case R.id.button_media_document:
                // Documents are refused while the state is "2" and need sign-in. Opening one also
                // records a statistics event with action "5".
                if (onAirDetail == null) {
                    return;
                }
                if ("2".equals(programState)) {
                    ToastUtils.showToastRes(getContext(), R.string.tip_document_not_available_program_not_start);
                    return;
                }
                if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                    ToastUtils.showToastRes(getContext(), R.string.need_login);
                    startActivity(new Intent(getContext(), SignInActivity.class));
                    return;
                }
                activity.showFragment(DocumentFragment.newInstance(mType, onAirDetail.getId(), onAirDetail.getTitle(), ""));
                StatisticsUtils.recordProgramPlay(activity, onAirDetail.getTitle(), onAirDetail.getProgramId(), onAirDetail.getId(), mType, "5");
                break;
            case R.id.rl_onair_ad:
                if (!TextUtils.isEmpty(onAirDetail.getAdInfoUrl())) {
                    Uri uri = Uri.parse(onAirDetail.getAdInfoUrl());
                    DeepLinkRouter.handleUri(activity, uri);
                }
                break;
            // The program list opens for the episode id, with its title and image.
            case R.id.button_program_list:
                activity.showFragment(ProgramListFragment.newInstance(onAirDetail.getId(), onAirDetail.getTitle(), onAirDetail.getProgramUrl()));
                break;
            case R.id.textView_program_title:
                // Maps the type to the list MoreFragment shows for the parent program: "2"
                // selection, "5" recommended history, "6" recommended selection, and "1" or
                // anything else history.
                String from;
                switch (mType) {
                    case "1":
                    default:
                        from = "history";
                        break;
                    case "2":
                        from = "selection";
                        break;
                    case "5":
                        from = "ezfm_rec_history";
                        break;
                    case "6":
                        from = "ezfm_rec_selection";
                        break;
                }
                MoreFragment fragment;
                fragment = MoreFragment.newInstance(from, onAirDetail.getProgramTitle(), onAirDetail.getProgramId());
                activity.showFragment(fragment);
                break;
            case R.id.button_recognize:
                if (onAirDetail == null) {
                    return;
                }
                // Counts as on air for state "0", except for type "oth". On air, the subtitle
                // lists the host names joined by spaces and the time line is "day | start - stop".
                // Otherwise that time text becomes the subtitle and the time line stays empty.
                boolean isOnAir = !mType.equals("oth") && programState.equals("0");
                String title = "";
                String time = "";
                if (isOnAir) {
                    if (onAirDetail.getHosts() != null && onAirDetail.getHosts().size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < onAirDetail.getHosts().size(); i++) {
                            builder.append(onAirDetail.getHosts().get(i).getHostName()).append(" ");
                        }
                        title = builder.toString();
                    }
                    if (!TextUtils.isEmpty(onAirDetail.getStartTime()) && !TextUtils.isEmpty(onAirDetail.getStopTime())) {
                        time = String.format("%s | %s - %s", onAirDetail.getDay(), onAirDetail.getStartTime(), onAirDetail.getStopTime());
                    }
                } else {
                    if (!TextUtils.isEmpty(onAirDetail.getStartTime()) && !TextUtils.isEmpty(onAirDetail.getStopTime())) {
                        title = String.format("%s | %s - %s", onAirDetail.getDay(), onAirDetail.getStartTime(), onAirDetail.getStopTime());
                    }
                }
                intent = new Intent(activity, SongListActivity.class);
                intent.putExtra("title", onAirDetail.getTitle());
                intent.putExtra("subTitle", title);
                intent.putExtra("isOnAir", isOnAir);
                // The song list screen gets the service's current position and id so it can relate
                // songs to what is playing, and is started for a result.
                intent.putExtra("mainLive", mType.equals("oth"));
                intent.putExtra("duration", 3000000L);
                intent.putExtra("currentPlayingPosition", activity.getAudioService().getCurrentPosition());
                intent.putExtra("currentPlayingId", activity.getAudioService().getCurrentId());
                intent.putExtra("time", time);
                intent.putExtra("id", onAirDetail.getId());
                intent.putExtra("allowPlay", allowPlay);
                activity.startActivityForResult(intent, 1470);
                break;
            case R.id.button_reward_host:
                // Signed-in users get the reward screen for this detail and type. Everyone else
                // sees the need-login toast and the sign-in screen.
                if (EZFMApplication.getInstance().getTempData().isLogin()) {
                    activity.showFragment(RewardFragment.newInstance(onAirDetail, mType));
                } else {
                    ToastUtils.showToastRes(getContext(), R.string.need_login);
                    startActivity(new Intent(getContext(), SignInActivity.class));
                }
                break;
        }
    }

    /**
     * The "do not remind" choice plays the episode and turns the Wi-Fi preference off, so later
     * taps never prompt again.
     */
    private void onWifiAllowed() {
        playCurrent();
        PreferenceUtils.putBoolean2(activity, "wifi", false);
    }

    /**
     * Cancelling only closes the dialog. The once-per-activity flag is already cleared, so the
     * next tap plays without asking.
     */
    private static void onWifiDismiss() {
    }

    /**
     * Same as onWifiAllowed for video: pauses any audio that is playing, turns the prompt
     * preference off and starts the video.
     */
    private void onWifiPlayConfirm() {
        if (activity.getAudioService().isPlaying()) {
            activity.getAudioService().pause();
        }
        PreferenceUtils.putBoolean2(activity, "wifi", false);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.startPlayLogic();
    }

    private static void onWifiCancel() {
    }

    /**
     * Tells the activity whether a song list exists, then branches on programState. State "1"
     * toggles pause or plays a queue, state "0" toggles pause or plays live, and any other state
     * plays nothing.
     */
    private void playCurrent() {
        activity.setHasSongList(showRecognize);
        switch (programState) {
            case "1":
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    activity.getAudioService().pause();
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                } else {
                    // Type "2" builds its queue from the preset list or the server's selection.
                    // Every other type uses the preset list or the server's history.
                    if ("2".equals(mType)) {
                        List<LiveDetailEntity> beans = new ArrayList<>();
                        int pos = -1;
                        List<MoreDetailBean> list = new ArrayList<>();
                        if (historyBeans != null && historyBeans.size() > 0) {
                            list.addAll(historyBeans);
                        } else {
                            if (onAirDetail.getSelection() != null && onAirDetail.getSelection().size() > 0) {
                                list.addAll(onAirDetail.getSelection());
                            }
                        }
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                LiveDetailEntity bean = new LiveDetailEntity();
                                bean.setTitle(list.get(i).getTitle());
                                bean.setAlbumUrl(list.get(i).getProgramUrl());
                                bean.setPlayTime(list.get(i).getTime());
                                bean.setRadioUrl(list.get(i).getMediaUrl());
                                bean.setPlayId(list.get(i).getProgramId());
                                bean.setProgramId(onAirDetail.getProgramId());
                                bean.setCanDownload(list.get(i).getCanDownload());
                                bean.setHasDocument(list.get(i).getHasDocument() == 1);
                                bean.setType(mType);
                                bean.setProgramTitle(list.get(i).getProgramTitle());
                                bean.setInfo(list.get(i).getDetail());
                                bean.setFavorateId(list.get(i).getFavoriteId());
                                bean.setIsFavorate(list.get(i).getIsFavorite());
                                bean.setShowMusicRecognize(list.get(i).getHasSong() == 1);

                                // The subtitle is the day alone when the time is empty or "00:00 -
                                // 00:00". Otherwise it is "day | time", for example day D with
                                // "08:00 - 09:00" giving "D | 08:00 - 09:00".
                                bean.setHosts(TextUtils.isEmpty(list.get(i).getTime()) || list.get(i).getTime().equals("00:00 - 00:00") ? list.get(i).getDay() : list.get(i).getDay() + " | " + list.get(i).getTime());
                                // The entry with the same media URL is the start position, and it
                                // takes document and song flags from the full detail. With no
                                // match, pos stays -1 and the episode plays alone. For example, a
                                // match at index 2 of 4 plays the four-item queue from the third
                                // entry.
                                if (onAirDetail.getMediaUrl().equals(list.get(i).getMediaUrl())) {
                                    pos = i;
                                    bean.setHasDocument(onAirDetail.getHasDocument() == 1);
                                    bean.setShowMusicRecognize(onAirDetail.getHasSong() == 1);
                                }
                                beans.add(bean);
                            }
                            if (pos == -1) { // 没有获取到精选
                                playSingle();
                            } else {
                                activity.getAudioService().playList(beans, pos);
                            }
                        } else {
                            playSingle();
                        }
                    } else {
                        List<LiveDetailEntity> beans = new ArrayList<>();
                        int pos = -1;
                        List<MoreDetailBean> list = new ArrayList<>();
                        if (historyBeans != null && historyBeans.size() > 0) {
                            list.addAll(historyBeans);
                        } else {
                            if (onAirDetail.getHistory() != null) {
                                list.addAll(onAirDetail.getHistory());
                            }
                        }
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                LiveDetailEntity bean = new LiveDetailEntity();
                                bean.setTitle(list.get(i).getTitle());
                                bean.setAlbumUrl(list.get(i).getProgramUrl());
                                bean.setPlayTime(list.get(i).getTime());
                                bean.setRadioUrl(list.get(i).getMediaUrl());
                                bean.setPlayId(list.get(i).getProgramId());
                                bean.setProgramId(onAirDetail.getProgramId());
                                bean.setInfo(list.get(i).getDetail());
                                bean.setCanDownload(list.get(i).getCanDownload());
                                bean.setProgramTitle(list.get(i).getProgramTitle());
                                bean.setHasDocument(list.get(i).getHasDocument() == 1);
                                bean.setFavorateId(list.get(i).getFavoriteId());
                                bean.setIsFavorate(list.get(i).getIsFavorite());
                                bean.setType(mType);
                                bean.setShowMusicRecognize(list.get(i).getHasSong() == 1);

                                bean.setHosts(TextUtils.isEmpty(list.get(i).getTime()) || list.get(i).getTime().equals("00:00 - 00:00") ? list.get(i).getDay() : list.get(i).getDay() + " | " + list.get(i).getTime());

                                if (onAirDetail.getMediaUrl().equals(list.get(i).getMediaUrl())) {
                                    pos = i;
                                    bean.setHasDocument(onAirDetail.getHasDocument() == 1);
                                    bean.setShowMusicRecognize(onAirDetail.getHasSong() == 1);
                                }
                                beans.add(bean);
                            }
                            if (pos == -1) { // 没有获取到历史
                                playSingle();
                            } else {
                                activity.getAudioService().playList(beans, pos);
                                // Only the history queue tells the service its page, numeric type
                                // and program id. This is the point where mType must hold a
                                // number, since Integer.parseInt throws on anything else.
                                activity.getAudioService().setHistoryParams(page, Integer.parseInt(mType), onAirDetail.getProgramId(), true);
                            }
                        } else {
                            playSingle();
                        }
                    }
                    // The pause icon is set for both queue and single playback. Below, the service
                    // is marked as not on-demand and given the episode id.
                    playPauseButton.setImageResource(R.mipmap.icon_pause);
                }
                activity.getAudioService().setOnDemand(false);
                if (onAirDetail != null) {
                    activity.getAudioService().setId(onAirDetail.getId());
                }
                break;
            case "0":
                // Live state: pause if this stream is current, otherwise start live playback with
                // the stop icon. The service is marked on-demand only for type "oth".
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    activity.getAudioService().pause();
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                } else {
                    startPlayback(true);
                }
                activity.getAudioService().setOnDemand(mType.equals("oth"));
                if (onAirDetail != null) {
                    activity.getAudioService().setId(onAirDetail.getId());
                }
                break;
        }
    }

    /**
     * Plays the loaded episode as a one-item queue. Its subtitle is the day, or "day | start -
     * stop" when a start time exists.
     */
    private void playSingle() {
        List<LiveDetailEntity> beans = new ArrayList<>();
        LiveDetailEntity bean = new LiveDetailEntity();
        bean.setTitle(StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())));
        bean.setAlbumUrl(onAirDetail.getProgramUrl());
        bean.setPlayTime(onAirDetail.getDay());
        bean.setRadioUrl(onAirDetail.getMediaUrl());
        bean.setProgramId(onAirDetail.getProgramId());
        bean.setPlayId(onAirDetail.getId());
        bean.setProgramTitle(onAirDetail.getProgramTitle());
        bean.setCanDownload(String.valueOf(onAirDetail.getCanDownload()));
        bean.setInfo(onAirDetail.getInfo());
        bean.setFavorateId(onAirDetail.getFavoriteId());
        bean.setIsFavorate(onAirDetail.getIsFavorite());
        bean.setHasDocument(onAirDetail.getHasDocument() == 1);
        bean.setType(mType);
        bean.setShowMusicRecognize(onAirDetail.getHasSong() == 1);

        bean.setHosts(TextUtils.isEmpty(onAirDetail.getStartTime()) ? onAirDetail.getDay() : onAirDetail.getDay() + " | " + onAirDetail.getStartTime() + " - " + onAirDetail.getStopTime());
        beans.add(bean);
        activity.getAudioService().playList(beans, 0);
    }

    /**
     * Stores a seek position for this media URL, then plays. A new record assumes a duration of
     * 350*1000 = 350000 ms, so a progress of 0.5 saves a position of 175000. An existing record
     * keeps its own duration.
     */
    public void saveProgress(float progress) {
        AudioProgressDao audioProgressDao = new AudioProgressDao(activity);
        AudioProgressBean bean = audioProgressDao.findByUrl(onAirDetail.getMediaUrl());
        if (bean == null) {
            bean = new AudioProgressBean();
            bean.setDuration(350 * 1000);
            bean.setFinish(false);
            bean.setUrl(onAirDetail.getMediaUrl());
            bean.setTime(0);
        }
        bean.setProgressPercentage(progress);
        bean.setShowRecognize(showRecognize);
        bean.setCurrent((long) (bean.getDuration() * progress));
        audioProgressDao.save(bean);
        playCurrent();
    }

    /**
     * Does nothing without a media URL. With shouldStop true the live stream starts at once and
     * shows the stop icon; with false the entity is only prepared in the service.
     */
    private void startPlayback(boolean shouldStop) {
        if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getMediaUrl())) {
            LiveDetailEntity liveDetailEntity = LiveDetailConverter.fromOnAirDetail(onAirDetail, mType);

            if (shouldStop) {
                activity.getAudioService().playLive(liveDetailEntity);
                playPauseButton.setImageResource(R.mipmap.icon_stop);
            } else {
                activity.getAudioService().prepareEntity(liveDetailEntity);
            }
        }
    }

    /**
     * Registered only between onStart and onStop, so player events sent while the fragment is
     * stopped are missed. onResume's reload then brings the icons up to date.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * All events arrive as strings on the main thread. "first" and "refresh" are handled for any
     * source; every later event is ignored unless the service's source is this episode's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(String event) {
        // "first" starts this episode's live stream when the state is "0".
        if ("first".equals(event) && "0".equals(programState)) {
            if (onAirDetail == null) {
                return;
            }
            LiveDetailEntity liveDetailEntity = LiveDetailConverter.fromOnAirDetail(onAirDetail, mType);
            activity.getAudioService().playLive(liveDetailEntity);
        }

        if ("refresh".equals(event)) {
            if (onAirDetail != null && onAirDetail.getMediaUrl() != null && activity.getAudioService() != null) { // 防止null
                if (activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    if ("0".equals(programState)) {
                        playPauseButton.setImageResource(R.mipmap.icon_stop);
                    } else {
                        playPauseButton.setImageResource(R.mipmap.icon_pause);
                    }
                } else {
                    playPauseButton.setImageResource(R.mipmap.icon_play);
                }
            }
        }

        // The source filter applies only when a media URL is known. Without a detail or URL, the
        // branches below run for every event.
        if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getMediaUrl())) {
            if (!activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                return;
            }
        }
        if ("start".equals(event)) {
            if ("1".equals(programState)) {
                playPauseButton.setImageResource(R.mipmap.icon_pause);
            } else {
                playPauseButton.setImageResource(R.mipmap.icon_stop);
            }
        } else if ("pause".equals(event)) {
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else if ("stop".equals(event)) {
            playPauseButton.setImageResource(R.mipmap.icon_play);
        } else if ("download".equals(event)) {
            if (onAirDetail != null) {
                if (offlineDb.isDownloaded(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    downloadIcon.setImageResource(R.mipmap.downloaded);
                    downloadText.setText(getString(R.string.already_download));
                } else {
                    DownloadService service = activity.getDownloadService();
                    if (service != null) {
                        int state = service.getDownloadState(onAirDetail.getMediaUrl());
                        if (state == DownloadStateCallback.STATE_WAITING) {
                            downloadText.setText(String.format("%s\n(%s)", getString(R.string.waiting), downloadProgress));
                        } else if (state == DownloadStateCallback.STATE_STARTING || state == DownloadStateCallback.STATE_DOWNLOADING) {
                            registerDownloadListener();
                        } else {
                            downloadText.setText(String.format("%s\n(%s)", getString(R.string.download), downloadProgress));
                        }
                    }
                }
            }
        } else if ("like".equals(event)) {
            if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                collectionIcon.setImageResource(R.mipmap.favorited);
                onAirDetail.setIsFavorite("1");
                onAirDetail.setFavoriteId(activity.getAudioService().getFavoriteId());
            }
        } else if ("unlike".equals(event)) {
            if (activity.getAudioService().isSameSource(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                collectionIcon.setImageResource(R.mipmap.favorite);
                onAirDetail.setIsFavorite("0");
            }
        } else if ("alarm".equals(event)) { // 预约的栏目，开始播放
            if ("0".equals(programState)) {
                if (onAirDetail == null) {
                    return;
                }
                if (!activity.getAudioService().isCurrentStream(onAirDetail.getMediaUrl(), onAirDetail.getId(), mType)) {
                    // 开播
                    playPauseButton.performClick();
                }
            }
        }
    }

    /**
     * Sign-in is required and opens in a new task. The episode is copied into a MoreDetailBean
     * whose programId is the episode id and whose baseId is the parent program id, handed to the
     * download service, and followed by the progress listener.
     */
    public void addToDownload() {
        if (!EZFMApplication.getInstance().getTempData().isLogin()) {
            Intent intent = new Intent(activity, SignInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        if (activity.getDownloadService() == null) {
            return;
        }
        if (onAirDetail == null) {
            return;
        }
        MoreDetailBean bean = new MoreDetailBean();
        bean.setTitle(StringUtils.unescapeHtml(StringUtils.unescapeHtml(onAirDetail.getTitle())));
        bean.setDay(onAirDetail.getDay());
        bean.setInfo(onAirDetail.getInfo());
        bean.setSort(onAirDetail.getSort());
        bean.setCategoryId(onAirDetail.getCategoryId());
        // The time field is "start - stop" when a start time exists, and otherwise empty.
        bean.setTime(TextUtils.isEmpty(onAirDetail.getStartTime()) ? "" : onAirDetail.getStartTime() + " - " + onAirDetail.getStopTime());
        bean.setProgramUrl(onAirDetail.getProgramUrl());
        bean.setProgramId(onAirDetail.getId());
        bean.setMediaUrl(onAirDetail.getMediaUrl());
        bean.setProgramTitle(onAirDetail.getProgramTitle());
        bean.setProgramType(mType);
        bean.setIsFavorite(onAirDetail.getIsFavorite());
        bean.setHasDocument(onAirDetail.getHasDocument());
        bean.setFavoriteId(onAirDetail.getFavoriteId());
        bean.setBaseId(onAirDetail.getProgramId());
        bean.setHasSong(onAirDetail.getHasSong());
        activity.getDownloadService().startDownload(bean, true);
        registerDownloadListener();
    }

    /**
     * Rationale dialog for the storage permission: confirming continues the permission request and
     * cancelling ends it.
     */
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.need_permission)
                .setPositiveButton(R.string.label_confirm, (dialog, button) -> onPermissionAllow(request, dialog, button))
                .setNegativeButton(R.string.label_cancel, (dialog, button) -> onPermissionDeny(request, dialog, button))
                .show();
    }

    private static void onPermissionAllow(PermissionRequest request, DialogInterface dialog, int button) {
        request.proceed();
    }

    private static void onPermissionDeny(PermissionRequest request, DialogInterface dialog, int button) {
        request.cancel();
    }

    /**
     * Listens for progress on this episode's media URL. Progress shows a downloading label, pause
     * shows the waiting label with the cached size, and completion shows the downloaded icon.
     * Events for other URLs and events after removal are ignored.
     */
    private void registerDownloadListener() {
        if (onAirDetail != null) {
            activity.getDownloadService().bindListener(new DownloadListener() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onDownloadProgress(String url, long total, long bytesRead) {
                    if (!isAdded()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(url) && url.equals(onAirDetail.getMediaUrl())) {
                        if (activity == null) {
                            return;
                        }
                        downloadIcon.setImageResource(R.mipmap.download);
                        downloadText.setText(R.string.downloading);
                    }
                }

                @Override
                public void onPause(String url) {
                    if (!isAdded()) {
                        return;
                    }
                    downloadText.setText(String.format("%s\n(%s)", getString(R.string.waiting), downloadProgress));
                }

                @Override
                public void onComplete(String url) {

                    if (!isAdded()) {
                        return;
                    }
                    if (onAirDetail != null && !TextUtils.isEmpty(url) && url.equals(onAirDetail.getMediaUrl())) {
                        if (activity == null) {
                            return;
                        }
                        downloadIcon.setImageResource(R.mipmap.downloaded);
                        downloadText.setText(R.string.already_download);
                    }
                }

                @Override
                public void onCancel(String url) {

                }

                @Override
                public void onError(String url) {

                }
            }, onAirDetail.getMediaUrl());
        }
    }

    /**
     * Asks for the first page of three messages. The section shows only for status "100200" with a
     * non-empty list, and "more" appears when more than two come back. Errors and other statuses
     * leave the section as it was.
     */
    private void loadMessages() {
        if (onAirDetail == null) {
            return;
        }
        RetrofitClient.getInstance().newGsonApi()
                .getMessages(StringUtils.toSectionName(mType), onAirDetail.getId(), EZFMApplication.getInstance().getTempData().getSession(), 1, 3)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MsgBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MsgBean bean) {
                        if (bean != null && "100200".equals(bean.getStatus())) {
                            List<MsgDetailBean> episodeMessage = bean.getEpisodeMessage();
                            if (episodeMessage != null && episodeMessage.size() > 0) {
                                showMsgLayout.setVisibility(View.VISIBLE);
                                if (episodeMessage.size() > 2) {
                                    msgMore.setVisibility(View.VISIBLE);
                                } else {
                                    msgMore.setVisibility(View.GONE);
                                }
                                CommentAdapter adapter = new CommentAdapter(null, null);
                                msgRecycler.setLayoutManager(new LinearLayoutManager(activity));
                                msgRecycler.setNestedScrollingEnabled(false);
                                msgRecycler.setAdapter(adapter);
                                adapter.setItems(bean.getEpisodeMessage());
                            } else {
                                showMsgLayout.setVisibility(View.GONE);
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

    /**
     * Runs only for signed-in users watching a video with a loaded detail. The history row is
     * written on the io scheduler.
     */
    private void recordHistory() {
        if (isVideo && onAirDetail != null && videoPlayer != null && EZFMApplication.getInstance().getTempData().isLogin()) {
            Observable.fromCallable((Callable<String>) this::writeHistory).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
        }
    }

    /**
     * Saves title, ids, position, duration and image as a media-type-1 history entry. It returns
     * "" because RxJava 2 treats null from fromCallable as an error. Failures are printed and
     * still return "".
     */
    private String writeHistory() {
        try {
            HistoryDao historyDao = new HistoryDao(EZFMApplication.getInstance());
            HistoryEntity entity = new HistoryEntity();
            entity.setTitle(onAirDetail.getTitle());
            entity.setEpisodeId(onAirDetail.getId());
            entity.setType(mType);
            entity.setProgramTitle(onAirDetail.getProgramTitle());
            entity.setPlayMs(videoPlayer.getCurrentPositionWhenPlaying());
            entity.setDuration(videoPlayer.getDuration());
            entity.setInfo(onAirDetail.getInfo());
            entity.setImageUrl(onAirDetail.getProgramUrl());
            entity.setProgramId(onAirDetail.getProgramId());
            entity.setMediaType(1);
            entity.setHasDocument(0);
            entity.setRecordTime(System.currentTimeMillis());
            historyDao.save(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * When the player is in full-window mode the separate full-window player is the active one.
     * Release and pause calls go through here so they reach it.
     */
    private GSYVideoPlayer getPlayer() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    /**
     * Builds share text from the program name and the same link rules as shareListener. Category
     * "6" with type "4" and no program image, or any other case that matches no rule, returns the
     * fixed fallback text.
     */
    private String buildShareText() {
        if (onAirDetail != null && "6".equals(onAirDetail.getCategoryId())) {
            if ("4".equals(mType)) {
                if (!TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                    return programName + " http://radio.example/bonus/list?programId=" + onAirDetail.getId();
                }
            } else if (getResources().getDrawable(R.mipmap.ic_launcher) != null) {
                return getString(R.string.share_description) + " http://radio.example/";
            }
        } else {
            if (onAirDetail != null && !TextUtils.isEmpty(onAirDetail.getProgramUrl())) {
                String prefix = programName + " ";
                switch (mType) {
                    case "1":
                        return prefix + "http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=history&origin=ezfm";
                    case "2":
                        return prefix + "http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=choice";
                    case "3":
                        return prefix + "http://radio.example/highlights/detail?programId=" + onAirDetail.getId();
                    case "5":
                        return prefix + "http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=history&origin=other";
                    default:
                        return prefix + "http://radio.example/schedule/detail?programId=" + onAirDetail.getId() + "&type=" + mType + "&origin=ezfm";
                }
            }
        }
        return "RadioApp";
    }

    /**
     * Gives every img element in the loaded page an onclick that passes its src to the bridge
     * registered as "ImageClick".
     */
    private void injectImageClick() {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()  " +
                "    {  " +
                "        window.ImageClick.openImage(this.src);  " +
                "    }  " +
                "}" +
                "})()");
    }

    /**
     * Object exposed to the page's JavaScript. openImage is the only method the page can call.
     */
    private class ImageJsBridge {
        private Context context;

        ImageJsBridge(Context cont) {
            this.context = cont;
        }

        /**
         * Opens the photo viewer with all parsed images, starting at the tapped one. A src that is
         * not in the list starts at 0, and an empty list opens nothing.
         */
        @JavascriptInterface
        public void openImage(String img) {
            if (images == null || images.size() <= 0) {
                return;
            }
            Intent intent = new Intent(context, PhotoViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("images", (Serializable) images);
            int pos = 0;
            for (int i = 0; i < images.size(); i++) {
                if (!TextUtils.isEmpty(images.get(i)) && images.get(i).equals(img)) {
                    pos = i;
                    break;
                }
            }
            bundle.putInt("pos", pos);
            intent.putExtras(bundle);
            historyLayout.getContext().startActivity(intent);
        }
    }

    /**
     * Rebuilds images from the HTML. The outer pattern finds img tags and the inner one captures
     * the src value up to a quote, ">" or whitespace. For example, an img tag with src="a.png"
     * yields "a.png", and an unquoted b.png yields "b.png". Sources containing "loading" are
     * skipped.
     */
    private void parseImages(String html) {
        images = new ArrayList<>();
        String img = "";
        Pattern p_image;
        Matcher m_image;
        String regEx_img = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(html);
        while (m_image.find()) {
            // 得到<img />数据
            img = img + "," + m_image.group();
            // 匹配<img>中的src数据
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(m_image.group());
            while (m.find()) {
                if (!Objects.requireNonNull(m.group(1)).contains("loading")) {
                    images.add(m.group(1));
                }
            }
        }
    }
}
