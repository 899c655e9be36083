/*
 * Shows one paged episode list for a program, or the user's favorites or downloads, chosen by the
 * type string given to newInstance. onCreate reads the arguments. initContent binds the views and
 * maps the type to the adapter settings and the list type, list key and category sent with each
 * request. initData, reload, pull-to-refresh and network retry all go through refresh, which
 * resets page to 1 and calls loadData. loadData reads downloads from the local store; for every
 * other type it fetches one server page and fills the header, ad, favorite state, info text and
 * episode-page grid. The fields page, hasMore, ascending and moreBean are shared by the loading,
 * paging, sorting and play paths.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.adapter.EpisodeAdapter;
import cn.calsavia.easyfm.adapter.MoreListAdapter;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import com.mitano.social.model.ShareContent;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更多列表
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Type strings passed to newInstance under ARG_MORE. initContent maps each one to an adapter
     * type and request category, and getTitle, hasMenuButton, playList and onEvent branch on them.
     */
    public static final String TYPE_HISTORY = "history";
    public static final String TYPE_SELECTION = "selection";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_MORE = "more";
    private static final String ARG_TITLE = "title";
    private static final String ARG_PROGRAM_ID = "programId";
    /**
     * The collection and download screens hide the program header and buttons. They show an edit
     * menu instead of paging by category.
     */
    private static final String TYPE_COLLECTION = "mycollection";// 我的收藏
    private static final String TYPE_DOWNLOAD = "mydownload";// 我的下载
    /**
     * Both rec types contain "rec", so onClick sends favorite type 8 for them instead of 7. Only
     * rec history builds a share link with a different origin value.
     */
    public static final String TYPE_REC_HISTORY = "ezfm_rec_history";
    public static final String TYPE_REC_SELECTION = "ezfm_rec_selection";
    private RelativeLayout container;
    private com.ethanhua.skeleton.SkeletonScreen skeletonScreen;
    private LinearLayout headerAllLayout;
    private TextView moreTitleView;
    private ExpandableTextView mediaInfoView;
    private RecyclerView recyclerView;
    private ImageView orderButton;
    private RelativeLayout collectionEmptyView;
    private RelativeLayout downloadEmptyView;
    /**
     * 1-based page sent with each request. It is raised before a load-more fetch and lowered again
     * by onError if that fetch fails. onPageSelected sets it from the episode grid.
     */
    private int page = 1;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private MoreListAdapter adapter;
    private String type;
    private String mTitle = "";
    private String programId = "";
    /**
     * Stays -1 until initContent maps a program type to 1, 2, 5 or 6. The collection type keeps
     * -1, and that value is what fetchMoreByPath receives for it.
     */
    private int category = -1;
    /**
     * Holds the latest server response. The share listener and the error toast read it, so it is
     * null until the first response arrives.
     */
    private MoreBean moreBean;
    private ImageView titleImage;
    /**
     * 1 when the program is a favorite, 0 otherwise, and it decides between save and delete in
     * onClick. It is set from each response and after a successful save or delete.
     */
    private int isFavorite = 0;
    /**
     * Id that the delete request needs. It is set only when a response reports isFavorite 1.
     */
    private String favoriteId;
    private ImageView collectionImage;
    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView adTextView;
    private TextView programCountView;
    private ShareDialog shareDialog;
    private ImageView programArrow;
    /**
     * Path parts for fetchMoreByPath. Program types use program/historyList and the collection
     * uses favorite/list. Downloads keep the empty defaults because loadData never calls the
     * server for them.
     */
    private String listType = "";
    private String listKey = "";
    /**
     * Cleared when a response has status 3 and never set back in this fragment. While false,
     * play-all shows a snackbar instead of playing.
     */
    private boolean canPlay = true;
    /**
     * Gates paging in onNestedScroll. It is cleared when a load-more page comes back empty and set
     * again when a first page has items.
     */
    private boolean hasMore = true;
    /**
     * Sent as 0 when true and 1 when false. The order button flips it.
     */
    private boolean ascending = true;
    /**
     * Grid of episode pages that the program count view swaps into the same RecyclerView. Tapping
     * a cell calls onPageSelected.
     */
    private EpisodeAdapter gridAdapter;
    private ItemClickListener pageListener = this::onPageSelected;
    /**
     * Store for downloaded items. It is created only when the fragment has arguments.
     */
    private MoreDetailDao dataLoader;
    /**
     * Loads the logo as a bitmap before sharing so the share carries a thumbnail. The callback
     * runs only after the image is ready, which is why the content is built inside
     * onResourceReady.
     */
    private ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int type) {
            // With no response yet, or no logo URL, the share is dropped without feedback.
            if (moreBean == null || TextUtils.isEmpty(moreBean.getLogoUrl())) {
                return;
            }

            Glide.with(EZFMApplication.getInstance()).asBitmap().load(moreBean.getLogoUrl())
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            ShareContent shareData = new ShareContent();
                            // The decoded logo is passed through ImageCropper to become the share
                            // thumbnail.
                            shareData.setThumbnail(ImageCropper.squareThumbnail(resource, 120));

                            // Default title for every share type. Type 0 then overwrites it with a
                            // title that embeds the program info; both branches use the info as
                            // the description.
                            shareData.setTitle(String.format("%s | Wavecast", mTitle));
                            if (type == 0) {
                                shareData.setTitle(String.format("【%s】%s(@Wavecast)", mTitle, moreBean.getInfo()));
                                shareData.setDescription(moreBean.getInfo());
                            } else {
                                shareData.setDescription(moreBean.getInfo());
                            }

                            // This is the fragment's screen type, not the share type parameter
                            // that shadows the name here. Only rec history gets the link with the
                            // other origin; every other screen type gets the second form.
                            if (MoreFragment.this.type.equals(TYPE_REC_HISTORY)) {
                                shareData.setUrl(String.format("http://wavecast.example/shows/detail?programId=%s&origin=other", programId));
                            } else {
                                shareData.setUrl(String.format("http://wavecast.example/shows/detail?programId=%s&origin=ezfm", programId));
                            }
                            shareData.setImageUrl(moreBean.getLogoUrl());
                            // Hands the share type and the finished content to the activity to
                            // perform the share.
                            activity.share(type, shareData);
                        }
                    });
        }
    };

    /**
     * Puts type, title and program id into the arguments so they survive fragment recreation.
     */
    public static MoreFragment newInstance(String type, String title, String programId) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MORE, type);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_PROGRAM_ID, programId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads back the arguments. Without them, type stays null and matches none of the type
     * constants, and dataLoader is not created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_MORE);
            mTitle = getArguments().getString(ARG_TITLE);
            programId = getArguments().getString(ARG_PROGRAM_ID);
            dataLoader = new MoreDetailDao(activity);
        }
    }

    /**
     * Binds the views, sizes the header and ad from the stored screen width, and configures the
     * adapter for the screen type. It wires the click, refresh and scroll listeners, then shows a
     * skeleton that loadData hides.
     */
    @Override
    public void initContent(View view) {
        container = view.findViewById(R.id.container);
        recyclerView = view.findViewById(R.id.xrv_more);
        collectionEmptyView = view.findViewById(R.id.rl_collection_no_data);
        downloadEmptyView = view.findViewById(R.id.rl_download_no_data);
        refreshLayout = view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        RelativeLayout headerLayout = view.findViewById(R.id.rl_header);
        TextView buttonPlay = view.findViewById(R.id.button_play_all);
        buttonPlay.setOnClickListener(this);
        titleImage = view.findViewById(R.id.iv_title);
        moreTitleView = view.findViewById(R.id.tv_more_title);
        headerAllLayout = view.findViewById(R.id.ll_header_all);
        mediaInfoView = view.findViewById(R.id.text_view_media_info);
        adLayout = view.findViewById(R.id.view_ad);
        adImage = view.findViewById(R.id.imageView_ad);
        adTextView = view.findViewById(R.id.textView_ad);
        NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        // The ad image spans the stored width at a 3:1 ratio; a width of 1080 gives a height of
        // 360.
        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        adLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        adLayoutParams.height = adLayoutParams.width / 3;
        adImage.setLayoutParams(adLayoutParams);
        programCountView = view.findViewById(R.id.text_program_count);
        programCountView.setOnClickListener(this);
        programArrow = view.findViewById(R.id.image_program_arrow);
        orderButton = view.findViewById(R.id.button_order);
        orderButton.setOnClickListener(this);
        LinearLayout collectionButton = view.findViewById(R.id.button_collection);
        LinearLayout shareButton = view.findViewById(R.id.button_share);
        collectionImage = view.findViewById(R.id.imageView_collection);
        LinearLayout buttonsLayout = view.findViewById(R.id.view_container_button);
        // The header height uses integer math, width / 3 * 2. A width of 1080 gives 720, while
        // 1000 gives 333 * 2 = 666.
        ViewGroup.LayoutParams headerLayoutParams = headerLayout.getLayoutParams();
        headerLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        headerLayoutParams.height = headerLayoutParams.width / 3 * 2;
        headerLayout.setLayoutParams(headerLayoutParams);
        // The title image takes the header's height, computed from the header width, so it fills
        // the header exactly.
        RelativeLayout.LayoutParams titleImageLayoutParams = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
        titleImageLayoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        titleImageLayoutParams.height = headerLayoutParams.width / 3 * 2;
        titleImage.setLayoutParams(titleImageLayoutParams);
        //实例化适配器
        adapter = new MoreListAdapter(activity);
        adapter.setFragmentListener(this);
        // Any scroll movement of the list leaves the adapter's edit mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                adapter.setEditMode(false);
            }
        });
        // With nested scrolling off, the outer NestedScrollView does the scrolling. Paging is
        // therefore detected in onNestedScroll rather than through this RecyclerView's own scroll
        // position.
        recyclerView.setNestedScrollingEnabled(false);
        // Program types share the more list type and program/historyList paths. They differ only
        // in the adapter type and category code, 1, 2, 5 or 6.
        if (TYPE_HISTORY.equals(type)) {
            adapter.setListType("more");
            adapter.setType("1");
            category = 1;
            listType = "program";
            listKey = "historyList";
        } else if (TYPE_SELECTION.equals(type)) {
            adapter.setListType("more");
            adapter.setType("2");
            category = 2;
            listType = "program";
            listKey = "historyList";
        } else if (TYPE_COLLECTION.equals(type)) {
            adapter.setListType(type);
            // The delete listener receives the list left after a deletion and shows the empty view
            // once it is empty.
            adapter.setDeleteListener(list -> MoreFragment.this.checkCollectionEmpty(list));
            listType = "favorite";
            listKey = "list";
            // Gives the toolbar menu text an edit label that toggles select mode.
            showMenuText().setText(getString(R.string.edit));
            showMenuText().setOnClickListener(this::onCollectionEditClick);
        } else if (TYPE_DOWNLOAD.equals(type)) {
            adapter.setListType(type);
            adapter.setDeleteListener(list -> MoreFragment.this.checkDownloadEmpty(list));
            showMenuText().setText(getString(R.string.edit));
            showMenuText().setOnClickListener(this::onDownloadEditClick);
        } else if (TYPE_REC_HISTORY.equals(type)) {
            adapter.setListType("more");
            adapter.setType("5");
            category = 5;
            listType = "program";
            listKey = "historyList";
        } else if (TYPE_REC_SELECTION.equals(type)) {
            adapter.setListType("more");
            adapter.setType("6");
            category = 6;
            listType = "program";
            listKey = "historyList";
        }
        collectionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Lists of the user's own items have no program header, play-all or favorite and share
        // buttons.
        if (TYPE_COLLECTION.equals(type) || TYPE_DOWNLOAD.equals(type)) {
            headerLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
        refreshLayout.setOnRefreshListener(this::refresh);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(shareListener);
        gridAdapter = new EpisodeAdapter(pageListener);
        // The scroll-change listener needs API 23. On older devices, scrolling never loads further
        // pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(this::onNestedScroll);
        }
        // Bound over the container and shown until loadData or one of its callbacks calls hide.
        skeletonScreen = com.ethanhua.skeleton.Skeleton.bind(container)
                .load(R.layout.skeleton_playback)
                .color(R.color.shimmer_color)
                .angle(30)
                .show();
    }

    /**
     * Only shows the empty view. onNext hides it again when a page with items arrives.
     */
    private void checkCollectionEmpty(List list) {
        if (list.size() == 0) {
            collectionEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tap sets edit mode and flips select mode, with the menu label switching between edit
     * and finish. Scrolling the list clears edit mode again.
     */
    private void onCollectionEditClick(View v) {
        adapter.setEditMode(true);
        if (adapter.isSelectMode()) {
            showMenuText().setText(getString(R.string.edit));
            adapter.setSelectMode(false);
        } else {
            showMenuText().setText(R.string.finish);
            adapter.setSelectMode(true);
        }
    }

    /**
     * Counterpart of checkCollectionEmpty for the download empty view.
     */
    private void checkDownloadEmpty(List list) {
        if (list.size() == 0) {
            downloadEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same toggle as onCollectionEditClick, used for the download list.
     */
    private void onDownloadEditClick(View v) {
        adapter.setEditMode(true);
        if (adapter.isSelectMode()) {
            showMenuText().setText(getString(R.string.edit));
            adapter.setSelectMode(false);
        } else {
            showMenuText().setText(R.string.finish);
            adapter.setSelectMode(true);
        }
    }

    /**
     * Loads the next page when the scroll view reaches its bottom while moving down and the list's
     * last item is laid out.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void onNestedScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!hasMore) {
            return;
        }

        if (v != null) {
            // While the episode grid is shown, scrolling must not page the episode list.
            if (recyclerView.getAdapter() != adapter) {
                return;
            }

            View child = v.getChildAt(v.getChildCount() - 1);
            if (child != null) {
                // The bottom is reached when scrollY is at least the child height minus the
                // viewport height. For example, content of 3000 and a viewport of 1800 trigger at
                // 1200. The scrollY > oldScrollY test limits this to downward scrolls.
                if ((scrollY >= (child.getMeasuredHeight() - v.getMeasuredHeight())) && scrollY > oldScrollY) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // For example, 10 children laid out from position 0 out of 10 items gives 10
                    // >= 10, so the next page is requested.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Raised before the request so loadData sends the new page number; onError
                        // lowers it if the fetch fails.
                        page++;
                        loadData(true);
                    }
                }
            }
        }
    }


    /**
     * The first load on entry is the same as a pull-to-refresh.
     */
    @Override
    public void initData() {
        refresh();
    }

    @Override
    public void reload() {
        refresh();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    /**
     * Program types leave the toolbar title empty. Collection and download use string resources,
     * and any other non-null type string is shown as it is.
     */
    @Override
    protected String getTitle() {
        if (TYPE_HISTORY.equals(type)) {
            return "";
        } else if (TYPE_SELECTION.equals(type)) {
            return "";
        } else if (TYPE_COLLECTION.equals(type)) {
            return getString(R.string.mycollection);
        } else if (TYPE_DOWNLOAD.equals(type)) {
            return getString(R.string.mydownload);
        } else if (TYPE_REC_HISTORY.equals(type)) {
            return "";
        } else if (TYPE_REC_SELECTION.equals(type)) {
            return "";
        }

        return type;
    }

    /**
     * Only program lists show the menu button; the collection and download screens use the edit
     * menu text instead.
     */
    @Override
    public boolean hasMenuButton() {
        return !TYPE_COLLECTION.equals(type) && !TYPE_DOWNLOAD.equals(type);
    }

    /**
     * Going back to page 1 with isLoadMore false makes loadData replace the items rather than
     * append them.
     */
    private void refresh() {
        page = 1;
        loadData(false);
    }

    /**
     * Downloads come straight from the local store. Every other type makes one server request
     * whose result arrives on the main thread. isLoadMore chooses append over replace, and decides
     * what an empty or failed page does to hasMore and page.
     */
    private void loadData(boolean isLoadMore) {
        if (TYPE_DOWNLOAD.equals(type)) {
            // No network is used here, so the spinner and skeleton stop at once. An empty store
            // only shows the empty view and leaves the adapter's current items in place.
            List<MoreDetailBean> downloads = dataLoader.getAll();
            refreshLayout.setRefreshing(false);
            skeletonScreen.hide();
            if (downloads == null || downloads.size() == 0) {
                downloadEmptyView.setVisibility(View.VISIBLE);
                return;
            }
            headerAllLayout.setVisibility(View.VISIBLE);
            adapter.setItems(downloads);
            return;
        }
        // The session is read at call time, and ascending is sent as 0 with descending as 1.
        RetrofitClient.getInstance().newGsonApi().fetchMoreByPath(listType, listKey, category, programId, page, EZFMApplication.getInstance().getTempData().getSession(), ascending ? 0 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MoreBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(MoreBean response) {
                        // Stored before the isAdded check, so the share listener and the error
                        // toast see this response even when the views are gone.
                        moreBean = response;
                        if (!isAdded()) return;
                        if (moreBean != null) {
                            // Status 1 and 3 count as success, and 3 also disables playing. Any
                            // other status shows the error state and toasts the server's message.
                            if (moreBean.getStatus() != 1 && moreBean.getStatus() != 3) {
                                setNetErrorVisible(true);
                                activity.runOnUiThread(this::showErrorToast);
                            } else {
                                setNetErrorVisible(false);
                                if (moreBean.getStatus() == 3) {
                                    canPlay = false;
                                }
                                headerAllLayout.setVisibility(View.VISIBLE);
                                ImageLoaderUtils.loadImage(moreBean.getLogoUrl(), titleImage);
                                // The passed title is shown with HTML entities unescaped.
                                moreTitleView.setText(StringUtils.unescapeHtml(mTitle));
                                // An empty page returns here, before the ad, favorite, info and
                                // count blocks run: a first page empties the list, a later one ends
                                // the paging. Only the collection screen shows an empty view for it.
                                if (moreBean.getData().size() == 0) {
                                    if (TYPE_COLLECTION.equals(type)) {
                                        collectionEmptyView.setVisibility(View.VISIBLE);
                                    }
                                    if (isLoadMore) {
                                        hasMore = false;
                                    } else {
                                        adapter.setItems(moreBean.getData());
                                    }
                                    skeletonScreen.hide();
                                    return;
                                }
                                // The ad views only change when the response has an ad image.
                                // Without one, whatever ad state was set earlier stays.
                                if (!TextUtils.isEmpty(moreBean.getAdImageUrl())) {
                                    adLayout.setVisibility(View.VISIBLE);
                                    ImageLoaderUtils.loadImage(moreBean.getAdImageUrl(), adImage);
                                    if (!TextUtils.isEmpty(moreBean.getAdInfoUrl())) {
                                        String adUrl = moreBean.getAdInfoUrl();
                                        // adUrl is captured here, so a tap routes this response's
                                        // URL through DeepLinkRouter.
                                        adLayout.setOnClickListener(v -> {
                                            openDeepLink(adUrl, v);
                                        });
                                    }
                                    // The sign value isAD shows the ad label; anything else hides
                                    // it.
                                    if ("isAD".equals(moreBean.getSign())) {
                                        adTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        adTextView.setVisibility(View.GONE);
                                    }
                                }
                                // Reached only with a non-empty page. A first page replaces the
                                // list and re-enables paging, and a later page is appended.
                                if (moreBean.getData() != null && moreBean.getData().size() > 0) {
                                    collectionEmptyView.setVisibility(View.GONE);
                                    if (!isLoadMore) {
                                        adapter.setItems(moreBean.getData());
                                        hasMore = true;
                                    } else {
                                        adapter.appendItems(moreBean.getData());
                                    }
                                    // The adapter receives the page number of the data it now
                                    // holds.
                                    adapter.setSourceType(page);
                                } else if (isLoadMore) {
                                    hasMore = false;
                                }
                                // The favorite icon and favoriteId are set only for isFavorite 1.
                                // A 0 here leaves the icon unchanged; only a successful delete
                                // resets it.
                                isFavorite = moreBean.getIsFavorite();
                                if (isFavorite == 1) {
                                    collectionImage.setImageResource(R.mipmap.icon_favorited_white);
                                    favoriteId = moreBean.getFavoriteId();
                                }
                                if (!TextUtils.isEmpty(moreBean.getInfo())) {
                                    mediaInfoView.setText(moreBean.getInfo().trim());
                                }
                                // A non-zero total shows the count, arrow and order button. It
                                // also rebuilds the episode grid from the page size, total pages,
                                // total size and current page.
                                if (moreBean.getTotalSize() != 0) {
                                    programCountView.setVisibility(View.VISIBLE);
                                    programCountView.setText(getString(R.string.program_total_count, moreBean.getTotalSize()));
                                    programArrow.setVisibility(View.VISIBLE);
                                    gridAdapter.buildEpisodes(moreBean.getPageSize(), moreBean.getTotalPage(), moreBean.getTotalSize(), page);
                                    orderButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            setNetErrorVisible(true);
                        }
                        // Hidden on every path through onNext except a detached fragment,
                        // including an error status or a null response.
                        skeletonScreen.hide();
                    }

                    // Parses the ad URL and hands it to DeepLinkRouter together with the activity.
                    private void openDeepLink(String url, View v) {
                        Uri uri = Uri.parse(url);
                        DeepLinkRouter.handleUri(activity, uri);
                    }

                    // Shows the message carried by the failed response.
                    private void showErrorToast() {
                        ToastUtils.showToast(activity, moreBean.getMessage());
                    }

                    // page is rolled back before the isAdded check, so the counter stays right
                    // even without views. For example, a failed page 3 returns page to 2, so the
                    // next scroll asks for 3 again.
                    @Override
                    public void onError(Throwable e) {
                        if (isLoadMore) {
                            page--;
                        }
                        if (!isAdded()) return;
                        setNetErrorVisible(true);
                        refreshLayout.setRefreshing(false);
                        skeletonScreen.hide();
                    }

                    // The refresh spinner stops here on success and in onError on failure.
                    @Override
                    public void onComplete() {
                        if (!isAdded()) return;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Handles play-all, favorite toggle, share, sort order and the list/grid switch. The Wi-Fi
     * reminder and the login check can interrupt the first two.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_play_all:
                if (!canPlay) {
                    Snackbar.make(container, R.string.label_not_allow_because_copyright, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // The Wi-Fi check runs only when nothing is playing and the screen is not
                // downloads; every other path plays from index 0 at once.
                if (!activity.getAudioService().isPlaying() && !TYPE_DOWNLOAD.equals(type)) {
                    // The dialog appears only when the reminder preference is on, the device is
                    // off Wi-Fi and the activity flag still allows it. The flag is cleared on
                    // first show, so later taps play directly.
                    boolean wifiRemind = PreferenceUtils.getBoolean2(activity, "wifi", false);
                    if (wifiRemind) {
                        if (!NetworkUtils.isWifiConnected(activity)) {
                            if (activity.isShowWifiDialog()) {
                                activity.setShowWifiDialog(false);
                                // Confirming plays and turns the reminder preference off, while
                                // cancelling does nothing.
                                DialogUtils.showDialog(activity, null, getString(R.string.not_wifi_state),
                                        getString(R.string.do_not_remind), getString(R.string.label_cancel),
                                        this::playAnyway,
                                        MoreFragment::doNothing);
                            } else {
                                playList(0);
                            }
                        } else {
                            playList(0);
                        }
                    } else {
                        playList(0);
                    }
                } else {
                    playList(0);
                }
                break;
            case R.id.button_collection:
                // Favorites need a logged-in session, so guests are sent to sign in first.
                if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                    startActivity(new Intent(activity, SignInActivity.class));
                    return;
                }
                // Favorite type sent to the server: 8 for types containing rec, 7 for the rest.
                int listType = 7;
                if (type.contains("rec")) {
                    listType = 8;
                }

                // isFavorite from the last response or toggle picks between save and delete.
                if (isFavorite == 0) {
                    // Errors are ignored, and a non-success status shows the server message in a
                    // snackbar.
                    RetrofitClient.getInstance().newGsonApi().saveFavorite(EZFMApplication.getInstance().getTempData().getSession(), programId, String.valueOf(listType))
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<FavoriteBean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(FavoriteBean response) {
                                    if (response != null) {
                                        if (response.getStatus() == 1) {
                                            // Posting like makes any collection screen reload.
                                            EventBus.getDefault().post("like");
                                            isFavorite = 1;
                                            collectionImage.setImageResource(R.mipmap.icon_favorited_white);
                                            // Reloading fetches the response that carries
                                            // favoriteId, which a later delete depends on.
                                            refresh();
                                        } else {
                                            Snackbar.make(container, response.getMessage(), Snackbar.LENGTH_SHORT).show();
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
                } else {
                    // Uses the favoriteId stored from the last response that reported a favorite.
                    RetrofitClient.getInstance().newGsonApi().deleteFavoriteObservable(EZFMApplication.getInstance().getTempData().getSession(), favoriteId)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<NoDataBean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(NoDataBean response) {
                                    if (response != null) {
                                        if (response.getStatus() == 1) {
                                            // Posting unlike makes any collection screen reload.
                                            // The icon switches back to unfavorited only here.
                                            EventBus.getDefault().post("unlike");
                                            isFavorite = 0;
                                            collectionImage.setImageResource(R.mipmap.icon_unfavorite_white);
                                        } else {
                                            Snackbar.make(container, response.getMessage(), Snackbar.LENGTH_SHORT).show();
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
                break;
            case R.id.button_share:
                shareDialog.show();
                break;
            // Flips the sort and reloads from page 1, replacing the list.
            case R.id.button_order:
                ascending = !ascending;
                page = 1;
                loadData(false);
                break;
            case R.id.text_program_count:
                // Switches between the episode list and a 4-column page grid, with the arrow
                // pointing down for the list and up for the grid.
                if (recyclerView.getAdapter() == gridAdapter) {
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    programArrow.setImageResource(R.mipmap.icon_arrow_down);
                } else {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(gridAdapter);
                    programArrow.setImageResource(R.mipmap.icon_arrow_up);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog confirm action: plays from the start and turns off the Wi-Fi reminder so it is not
     * asked again.
     */
    private void playAnyway() {
        playList(0);
        PreferenceUtils.putBoolean2(activity, "wifi", false);
    }

    /**
     * 直接播放列表
     */
    public void playList(int index) {
        // On the download screen, dataLoader's downloaded items are played instead of the
        // adapter's items.
        List<MoreDetailBean> shows = adapter.getItems();
        if (TYPE_DOWNLOAD.equals(type)) {
            shows = dataLoader.getDownloaded();
        }
        // The copy keeps removals away from the adapter's list. The beans themselves are shared,
        // so the setters below also change the adapter's items.
        List<MoreDetailBean> list = new ArrayList<>(shows);
        boolean startFromDetail = true;
        int position = 0;
        // Drops unplayable items, with position counting original slots. A removal before index
        // lowers index by one, and a removal where position equals index clears startFromDetail.
        // For example, index 3 with slots 1 and 5 removed ends as 2.
        for (Iterator<MoreDetailBean> it = list.iterator(); it.hasNext(); ) {
            MoreDetailBean bean = it.next();
            if (TYPE_COLLECTION.equals(type)) {
                bean.setIsFavorite("1");
                bean.setFavoriteId(bean.getId());
            }
            // Items without a media URL are removed first.
            if (TextUtils.isEmpty(bean.getMediaUrl())) {
                it.remove();
                if (index <= position) {
                    if (index == position) {
                        startFromDetail = false;
                    }
                } else {
                    index--;
                }
                position++;
                continue;
            }
            // An item with a URL is kept when that URL contains .mp3 in any letter case, or when
            // its category id is 0.
            if (!bean.getMediaUrl().toLowerCase().contains(".mp3")
                    && !"0".equals(bean.getCategoryId())) {
                it.remove();
                if (index <= position) {
                    if (index == position) {
                        startFromDetail = false;
                    }
                } else {
                    index--;
                }
                position++;
                continue;
            }
            position++;
        }
        // When the requested item was removed, nothing plays and no toast is shown.
        if (!startFromDetail) {
            return;
        }
        // Program types stamp their type code and the program id onto each item. Collection and
        // download items are left unchanged.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TYPE_HISTORY.equals(type)) {
                    list.get(i).setProgramType("1");
                    list.get(i).setBaseId(programId);
                } else if (TYPE_SELECTION.equals(type)) {
                    list.get(i).setProgramType("2");
                    list.get(i).setBaseId(programId);
                } else if (TYPE_REC_HISTORY.equals(type)) {
                    list.get(i).setProgramType("5");
                    list.get(i).setBaseId(programId);
                } else if (TYPE_REC_SELECTION.equals(type)) {
                    list.get(i).setProgramType("6");
                    list.get(i).setBaseId(programId);
                }
            }
        }
        // The playable items are converted into the entity type that the audio service plays.
        List<LiveDetailEntity> lives = LiveDetailConverter.toLiveDetails(list);
        if (lives.size() > 0) {
            // When the service already holds these items at the same position, a playing service
            // gets the list replaced with a toast and a paused one resumes. Otherwise playback
            // starts at index.
            if (activity.getAudioService().getPlayList() != null && activity.getAudioService().getPlayList().containsAll(lives)
                    && index == activity.getAudioService().getPlayPosition()) {
                if (activity.getAudioService().isPlaying()) {
                    ToastUtils.showToast(activity, getString(R.string.list_playing));
                    activity.getAudioService().setPlayList(lives);
                } else {
                    activity.getAudioService().play();
                }
            } else {
                // A fresh list starts at the adjusted index, and the page, category, program id
                // and sort are handed to the service.
                activity.getAudioService().playList(lives, index);
                activity.getAudioService().setOnDemand(false);
                activity.getAudioService().setHistoryParams(page, category, programId, ascending);
            }
        } else {
            // Shown when filtering left nothing playable.
            ToastUtils.showToast(activity, getString(R.string.no_play));
        }
    }

    /**
     * Applies the same filtering and type stamping as playList, without the index bookkeeping, and
     * returns the converted list.
     */
    private List<LiveDetailEntity> toLiveDetails(List<MoreDetailBean> list) {
        List<MoreDetailBean> shows = list;
        if (TYPE_DOWNLOAD.equals(type)) {
            shows = dataLoader.getDownloaded();
        }
        List<MoreDetailBean> liveDetails = new ArrayList<>(shows);
        for (Iterator<MoreDetailBean> it = liveDetails.iterator(); it.hasNext(); ) {
            MoreDetailBean bean = it.next();
            if (TYPE_COLLECTION.equals(type)) {
                bean.setIsFavorite("1");
                bean.setFavoriteId(bean.getId());
            }
            if (TextUtils.isEmpty(bean.getMediaUrl())) {
                it.remove();
                continue;
            }
            if (!bean.getMediaUrl().toLowerCase().contains(".mp3")
                    && !"0".equals(bean.getCategoryId())) {
                it.remove();
            }
        }
        if (liveDetails.size() > 0) {
            for (int i = 0; i < liveDetails.size(); i++) {
                if (TYPE_HISTORY.equals(type)) {
                    liveDetails.get(i).setProgramType("1");
                    liveDetails.get(i).setBaseId(programId);
                } else if (TYPE_SELECTION.equals(type)) {
                    liveDetails.get(i).setProgramType("2");
                    liveDetails.get(i).setBaseId(programId);
                } else if (TYPE_REC_HISTORY.equals(type)) {
                    liveDetails.get(i).setProgramType("5");
                    liveDetails.get(i).setBaseId(programId);
                } else if (TYPE_REC_SELECTION.equals(type)) {
                    liveDetails.get(i).setProgramType("6");
                    liveDetails.get(i).setBaseId(programId);
                }
            }
        }
        return LiveDetailConverter.toLiveDetails(liveDetails);
    }

    /**
     * After the base retry handling, reloads from page 1.
     */
    @Override
    protected void onNetRetry() {
        super.onNetRetry();
        refresh();
    }

    /**
     * like and unlike reload a collection screen. start redraws the rows of program lists,
     * finishedDownload redraws a collection list, and more is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        if ("like".equals(action)) {
            if (TYPE_COLLECTION.equals(type)) {
                refresh();
            }
        } else if ("unlike".equals(action)) {
            if (TYPE_COLLECTION.equals(type)) {
                refresh();
            }
        } else if ("start".equals(action)) {
            if (TYPE_HISTORY.equals(type) || TYPE_SELECTION.equals(type)
                    || TYPE_REC_HISTORY.equals(type) || TYPE_REC_SELECTION.equals(type)) {
                adapter.notifyDataSetChanged();
            }
        } else if ("more".equals(action)) {
        } else if ("finishedDownload".equals(action)) {
            if (TYPE_COLLECTION.equals(type)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered here and unregistered in onStop, so events arrive only while started. EventBus
     * throws on a second register, so the two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters before the fragment stops, matching onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Layout that initContent binds its views from.
     */
    @Override
    public int getResId() {
        return R.layout.fragment_more;
    }

    /**
     * Grid cells are 0-based while pages are 1-based, so cell 0 loads page 1. The list view is
     * restored, and the chosen page replaces its items.
     */
    private void onPageSelected(View v, int page) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        this.page = page + 1;
        loadData(false);
        programArrow.setImageResource(R.mipmap.icon_arrow_down);
    }

    /**
     * Redraws the rows on return, for example after playback changed elsewhere; the null check
     * covers a resume before initContent.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancel action for the Wi-Fi dialog.
     */
    private static void doNothing() {}
}
