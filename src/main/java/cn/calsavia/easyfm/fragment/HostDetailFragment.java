/*
 * Shows one host's page: the host id from the arguments is sent to the API, and a successful
 * response fills an image pager with a dot indicator, an avatar, an info text, a two-column
 * program grid, an optional inline video and an optional row linking to the host's weibo page.
 * newInstance stores the name and id, onCreate reads them, initContent finds the views and creates
 * the share dialog and rotation helper, and initData makes the request. The response's data is
 * kept in hostDetail, which the share listener needs before it will share anything. Video pause,
 * resume and release follow the fragment lifecycle, and they act on the full-window player while
 * one exists.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.adapter.ImagePagerAdapter;
import cn.calsavia.easyfm.adapter.ProgramListAdapter2;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.entity.HostBean;
import cn.calsavia.easyfm.entity.HostDetailBeanHole;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.view.CircleNavigator;
import cn.calsavia.easyfm.view.MyVideoPlayer;
import cn.calsavia.easyfm.view.SimpleVideoCallback;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class HostDetailFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate; both must use the same strings.
     */
    private static final String HOST_NAME_KEY = "hostName";
    private static final String HOST_ID_KEY = "hostId";

    private String hostName;
    private String hostId;
    private RecyclerView programList;
    private ProgramListAdapter2 programAdapter;
    private TextView hostInfoText, weiboText;
    private MagicIndicator indicator;
    private ViewPager imagePager;
    private ImageView weiboIcon;
    private LinearLayout weiboLayout;
    private LinearLayout weiboTitleLayout;
    /**
     * Null until a response with status 1 arrives; the share listener returns early while it is
     * null.
     */
    private HostDetailBeanHole hostDetail;
    private MyVideoPlayer videoPlayer;
    /**
     * Created disabled in initContent; onLockClick enables it while the player is unlocked, and
     * onQuitFullscreen uses it to return to portrait.
     */
    private OrientationUtils orientationUtils;
    private LinearLayout shareButton;
    private ShareDialog shareDialog;

    public HostDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The title doubles as the toolbar title through getTitle, and the id is the key for the
     * host-detail request.
     */
    public static HostDetailFragment newInstance(String title, String id) {
        HostDetailFragment fragment = new HostDetailFragment();
        Bundle args = new Bundle();
        args.putString(HOST_NAME_KEY, title);
        args.putString(HOST_ID_KEY, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_hosts;
    }


    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    public void initContent(View view) {
        hostInfoText = view.findViewById(R.id.tv_host_info);
        programList = view.findViewById(R.id.rv_host_program);
        weiboIcon = view.findViewById(R.id.iv_weibo);
        weiboText = (TextView) view.findViewById(R.id.tv_weibo);
        weiboLayout = view.findViewById(R.id.ll_weibo);
        indicator = view.findViewById(R.id.indicator);
        imagePager = view.findViewById(R.id.topViewPager);
        videoPlayer = view.findViewById(R.id.jc_host);
        weiboTitleLayout = view.findViewById(R.id.view_host_wei_bo_title);
        shareButton = view.findViewById(R.id.button_share);
        // Both scroll directions are turned off and nested scrolling is disabled below, so the
        // grid lays out every program at full height and the surrounding layout does the
        // scrolling.
        programList.setLayoutManager(new GridLayoutManager(activity, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        programList.setNestedScrollingEnabled(false);
        // The share listener field is already assigned when the fragment is constructed, so it can
        // be passed in here.
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(shareListener);
        shareButton.setOnClickListener(this::onShareClick);
        //初始化横竖屏切换类（inita video switch model）
        orientationUtils = new OrientationUtils(activity, videoPlayer);
        // Automatic rotation starts off and is only turned on by the lock callback wired in
        // setupVideoPlayer.
        orientationUtils.setEnable(false);
    }

    private void onShareClick(View v) {
        shareDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hostName = getArguments().getString(HOST_NAME_KEY);
            hostId = getArguments().getString(HOST_ID_KEY);
        }
    }

    @Override
    public void initData() {
        //loading
        showLoading(true);
        // A new adapter on each call, including retries, so programs from an earlier response are
        // not kept.
        programAdapter = new ProgramListAdapter2();
        programList.setAdapter(programAdapter);
        RetrofitClient.getInstance()
                .newGsonApi()
                .getHostDetail(hostId)
                .compose(this.bindToLifecycle())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<HostBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(HostBean hostBean) {
                        // The response can arrive after the fragment has been detached, when
                        // touching views or resources would fail, so it is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // A missing body or any status other than 1 leaves the page unfilled;
                        // onComplete still hides the loading view.
                        if (hostBean == null || hostBean.getStatus() != 1) {
                            return;
                        }
                        hostDetail = hostBean.getData();
                        // With no images the pager is hidden; otherwise it gets one page per
                        // image.
                        if (hostBean.getData().getImages() == null || hostBean.getData().getImages().size() == 0) {
                            imagePager.setVisibility(View.GONE);
                        } else {
                            imagePager.setAdapter(new ImagePagerAdapter(hostBean.getData().getImages()));
                            CircleNavigator circleNavigator = new CircleNavigator(activity);
                            circleNavigator.setCircleCount(hostBean.getData().getImages().size());
                            circleNavigator.setNormalCircleColor(Color.BLACK);
                            circleNavigator.setSelectedCircleColor(ContextCompat.getColor(activity, R.color.colorAccent));
                            // Tapping a dot jumps the pager to that image.
                            circleNavigator.setCircleClickListener(index -> setCurrentPage(index));
                            // The dots are attached only for two or more images, so a single image
                            // shows no indicator.
                            if (hostBean.getData().getImages().size() > 1) {
                                indicator.setNavigator(circleNavigator);
                                ViewPagerHelper.bind(indicator, imagePager);
                            }
                        }
                        ImageLoaderUtils.loadImage(hostBean.getData().getImageUrl(), weiboIcon);
                        hostInfoText.setText(hostBean.getData().getInfo());
                        weiboText.setText(hostBean.getData().getName());
                        // The programs go to the adapter created at the start of this call.
                        programAdapter.setPrograms(hostBean.getData().getPrograms());

                        // The video player is set up only after the text fields are filled; an
                        // empty video url hides it.
                        setupVideoPlayer(hostBean.getData().getVideoUrl(),
                                hostBean.getData().getName(),hostBean.getData().getImageUrl());

                        //weibo
                        weiboLayout.setOnClickListener(view -> openWeibo(hostBean, view));
                        // The click handler is set in every case, but the row and its title are
                        // made visible only when the link is non-empty and contains "http";
                        // otherwise they keep the visibility the layout gives them.
                        if (!TextUtils.isEmpty(hostBean.getData().getWeibo()) && hostBean.getData().getWeibo().contains("http")) {
                            weiboTitleLayout.setVisibility(View.VISIBLE);
                            weiboLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    private void setCurrentPage(int index) {
                        imagePager.setCurrentItem(index);
                    }

                    private void openWeibo(HostBean hostBean, View view) {
                        // An empty link opens nothing.
                        if (TextUtils.isEmpty(hostBean.getData().getWeibo())) {
                            return;
                        }
                        // The link is opened inside the app's CommonWebView under the "url" extra.
                        Intent intent = new Intent(activity, CommonWebView.class);
                        intent.putExtra("url", hostBean.getData().getWeibo());
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isAdded()) {
                            return;
                        }
                        // Shows the network error view; its retry goes through onNetRetry, which
                        // calls initData again.
                        setNetErrorVisible(true);
                        showLoading(false);
                    }

                    @Override
                    public void onComplete() {
                        if (!isAdded()) {
                            return;
                        }
                        setNetErrorVisible(false);
                        showLoading(false);
                    }
                });
    }

    /**
     * An empty url hides the player; any other url configures it with the host name as title and
     * starts playback right away.
     */
    private void setupVideoPlayer(String vidioUrl, String name,String headUrl) {
        if (TextUtils.isEmpty(vidioUrl)) {
            videoPlayer.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setUp(vidioUrl, false, name);
            // Touch gestures are enabled both inline and in full screen.
            videoPlayer.setIsTouchWiget(true);
            videoPlayer.setIsTouchWigetFull(true);
            videoPlayer.setShowFullAnimation(false);
            videoPlayer.setVideoAllCallBack(new SimpleVideoCallback() {
                @Override
                public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, objects);
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    // Leaving full screen puts the screen back to portrait through the rotation
                    // helper.
                    super.onQuitFullscreen(url, objects);
                    if (orientationUtils != null) {
                        orientationUtils.backToProtVideo();
                    }
                }
            });
            // Locking the player switches automatic rotation off, unlocking switches it back on.
            videoPlayer.setLockClickListener((view, lock) -> onLockClick(view, lock));
            videoPlayer.getBackButton().setOnClickListener(v -> onBackClick(v));
            videoPlayer.startPlayLogic();
        }
    }

    private void onLockClick(View view, boolean lock) {
        if (orientationUtils != null) {
            // The helper is enabled exactly when the player is not locked.
            orientationUtils.setEnable(!lock);
        }
    }

    private void onBackClick(View v) {
        // Releases whichever player is active, the full-window one if present, and hides the
        // inline player so it stays gone until the next initData.
        getActivePlayer().release();
        videoPlayer.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player handles the new configuration itself using the shared rotation helper.
        videoPlayer.onConfigurationChanged(activity, newConfig, orientationUtils, true, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped when initContent has not set up the player.
        if (videoPlayer != null) {
            getActivePlayer().onVideoPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            getActivePlayer().onVideoResume();
        }
    }

    @Override
    public void onDestroyView() {
        // A full-window copy is taken out first, so the inline player is the one released.
        GSYVideoManager.backFromWindowFull(activity);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        super.onDestroyView();
    }

    /**
     * While the player is in full window a separate player object is showing, so lifecycle calls
     * go to it; otherwise they go to the inline player.
     */
    private GSYVideoPlayer getActivePlayer() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return  videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    @Override
    protected String getTitle() {
        return hostName;
    }

    @Override
    protected void onNetRetry() {
        super.onNetRetry();
        initData();
    }

    /**
     * Needs hostDetail, so taps before a successful response do nothing. Item 0 gets a longer
     * title built from the host name in brackets and the info text, any other item a short title
     * from the name; the url is built from hostId, the image falls back to a default when the host
     * has none, and the thumbnail is the launcher icon's bitmap. activity.share receives the item
     * index to choose where the content goes.
     */
    private final ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int item) {
            if (hostDetail == null) {
                return;
            }
            com.mitano.social.model.ShareContent shareContent = new com.mitano.social.model.ShareContent();
            if (item == 0) {
                shareContent.setTitle("【"+hostName+"】" + hostDetail.getInfo()+"(分享自@RadioApp)");
            } else {
                shareContent.setTitle(hostName + " | RadioApp");
            }
            shareContent.setDescription(hostDetail.getInfo());
            shareContent.setUrl("http://share.example/hosts/detail?hostId=" + hostId);
            if (TextUtils.isEmpty(hostDetail.getImageUrl())) {
                shareContent.setImageUrl("http://static.example/template/share/logo.png");
            } else {
                shareContent.setImageUrl(hostDetail.getImageUrl());
            }
            if (getResources().getDrawable(R.mipmap.ic_launcher) != null) {
                // The launcher icon is cast to BitmapDrawable to get a bitmap, so the resource
                // must be a bitmap.
                shareContent.setThumbnail(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap());
            }
            activity.share(item, shareContent);
        }
    };
}
