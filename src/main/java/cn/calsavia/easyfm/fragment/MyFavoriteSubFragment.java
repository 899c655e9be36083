/*
 * Shows one tab of the user's favorites as a list that pages in results from a server call, with
 * pull-to-refresh and load-more. The tab index pos comes from the fragment arguments and is sent
 * as the list type. Only tab 0 shows dates and a play-all button. Pages hold 20 items, and pageNum
 * is shared by the refresh, load-more and response handlers: it is reset to 1 on refresh,
 * increased on load-more and stepped back on failure. Play-all keeps the loaded downloadable mp3
 * items and hands them to the host activity's audio service, possibly after a non-wifi prompt.
 * Later pages also extend the service's playlist when that playlist already holds every playable
 * item loaded so far.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.MoreListAdapter2;
import cn.calsavia.easyfm.entity.FavoriteListResponse;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.view.RefreshFooterView;
import cn.calsavia.easyfm.view.RefreshHeaderView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFavoriteSubFragment extends Fragment {

    /**
     * Key under which newInstance stores the tab index and onCreate reads it back.
     */
    private static final String POS_ARG_KEY = "pos";
    /**
     * Tab index, also sent as the last argument of getFavoriteMyList; 0 turns on the date display
     * and the play-all button.
     */
    private int pos;

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private MoreListAdapter2 adapter;
    /**
     * 1-based number of the page last requested; the response callbacks read it to tell a first
     * page (replace) from a later one (append).
     */
    private int pageNum;

    /**
     * The index travels in the argument bundle rather than a constructor, so a fragment the system
     * recreates reads the same value in onCreate.
     */
    public static MyFavoriteSubFragment newInstance(int pos) {
        MyFavoriteSubFragment fragment = new MyFavoriteSubFragment();
        Bundle args = new Bundle();
        args.putInt(POS_ARG_KEY, pos);
        fragment.setArguments(args);
        return fragment;
    }

    public MyFavoriteSubFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments pos stays 0, so the fragment acts as the first tab.
        if (getArguments() != null) {
            pos = getArguments().getInt(POS_ARG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_favorite_sub, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts again from page 1, so its first response replaces the list rather
        // than appending to it.
        pageNum = 1;
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        noDataLayout = view.findViewById(R.id.rl_collection_no_data);
        LinearLayout buttonPlayAll = view.findViewById(R.id.button_play_all);

        recyclerView.setNestedScrollingEnabled(false);

        // The manager refuses scrolling in both directions and nested scrolling is off, so the
        // RecyclerView never scrolls on its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // 第一个栏目 单个节目使用带日期显示的列表item，其他栏目使用不带日期显示的列表item
        adapter = new MoreListAdapter2(getContext(), pos == 0);

        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setBottomView(new RefreshFooterView(getContext()));

        recyclerView.setAdapter(adapter);

        // Only tab 0 gets the play-all button; other tabs leave it in its layout state.
        if (pos == 0) {
            // 我的收藏 > 单个节目 第一个按钮 全部播放
            adapter.setShowDate(true);
            buttonPlayAll.setVisibility(View.VISIBLE);
            buttonPlayAll.setOnClickListener(this::onPlayAllClick);
        } else {
            adapter.setShowDate(false);
        }

        // Pulling down reloads from page 1; pulling up requests the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                initData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        loadPage();
    }

    /**
     * Acts only when hosted by MainActivity. The wifi prompt is considered only when nothing is
     * playing, the "wifi" preference is on, the device is not on wifi and the activity still
     * allows the dialog. The activity flag is cleared before the dialog shows, so it is not shown
     * again until that flag is set back. In every other case playback starts at once.
     */
    private void onPlayAllClick(View view) {
        if (getContext() instanceof MainActivity) {
            if (!((MainActivity) getContext()).getAudioService().isPlaying()) {
                //是否需要检查wifi
                boolean needCheck = PreferenceUtils.getBoolean2(getContext(), "wifi", false);
                if (needCheck) {
                    //是否是wifi环境
                    if (!NetworkUtils.isWifiConnected(getContext())) {
                        //是否进提醒弹框
                        if (((MainActivity) getContext()).isShowWifiDialog()) {
                            //设置不提醒
                            ((MainActivity) getContext()).setShowWifiDialog(false);

                            DialogUtils.showDialog(getContext(),
                                    null,
                                    getString(R.string.not_wifi_state),
                                    getString(R.string.do_not_remind),
                                    getString(R.string.label_cancel),
                                    this::playAllAndDisableWifiWarning, MyFavoriteSubFragment::noOp);
                            // Playback waits for the dialog: the confirm button plays, and cancel
                            // does nothing.
                            return;
                        }
                    }
                }
            }

            //自动播放

            playAllTracks();
        }
    }

    /**
     * Runs from the dialog's confirm button; it plays, then turns the wifi check off so later
     * clicks skip the prompt.
     */
    private void playAllAndDisableWifiWarning() {
        playAllTracks();
        PreferenceUtils.putBoolean2(getContext(), "wifi", false);
    }

    public void initData() {
        pageNum = 1;
        loadPage();
    }

    /**
     * onFailure undoes this increment, so a failed page is asked for again.
     */
    private void loadNextPage() {
        pageNum++;
        loadPage();
    }

    /**
     * Requests page pageNum of list type pos, 20 items, with the current session. The reply can
     * arrive after the view is gone, which is why refreshLayout and adapter are checked for null.
     */
    private void loadPage() {
        RetrofitClient.getInstance().newGsonApi().getFavoriteMyList(EZFMApplication.getInstance().getTempData().getSession(), pageNum, 20, pos)
                .enqueue(new Callback<FavoriteListResponse>() {
                    @Override
                    public void onResponse(Call<FavoriteListResponse> call, Response<FavoriteListResponse> response) {
                        // Any reply, even one without a body, hides the empty view and ends both
                        // animations before the contents are checked.
                        if (refreshLayout != null) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            refreshLayout.finishRefreshing();
                            refreshLayout.finishLoadmore();
                        }
                        if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0 && adapter != null) {
                            if (pageNum == 1) {
                                adapter.setItems(response.body().getData());
                            } else {
                                if (getContext() instanceof MainActivity) {
                                    if (((MainActivity) getContext()).getAudioService() != null && ((MainActivity) getContext()).getAudioService().getPlayList() != null) {
                                        List<LiveDetailEntity> playlist = ((MainActivity) getContext()).getAudioService().getPlayList();
                                        // The playable items already loaded are computed before
                                        // this page is appended. For example, if play-all queued
                                        // pages 1 and 2, the playlist contains them all and page
                                        // 3's playable items are appended to it. A playlist from
                                        // elsewhere is left alone. If no loaded item is playable,
                                        // the empty list is contained in any playlist, so the page
                                        // is appended too.
                                        if (playlist.containsAll(toPlayableEntities(adapter.getItems()))) {
                                            ((MainActivity) getContext()).getAudioService().appendPlayList(toPlayableEntities(response.body().getData()));
                                            ((MainActivity) getContext()).refreshPlayList();
                                        }
                                    }
                                }
                                adapter.appendItems(response.body().getData());
                            }
                        } else {
                            // An empty page 1 clears the list and shows the empty view. An empty
                            // later page keeps the current list.
                            if (adapter != null && response.body() != null && pageNum == 1) {
                                adapter.setItems(new ArrayList<>());
                            }
                            // When page 1 has no body, the items are not cleared, so the empty
                            // view appears only if the list was already empty.
                            if (adapter != null && adapter.getItems() != null && adapter.getItems().size() == 0 && pageNum == 1) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FavoriteListResponse> call, Throwable t) {
                        if (refreshLayout != null) {
                            // On failure the animations end and the list stays as it is; a failed
                            // later page is requested again on the next load-more.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefreshing();
                        }
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                });
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the adapter's delete controls; before the view exists it does nothing.
     */
    public void setEditMode(boolean state) {
        if (adapter != null) {
            adapter.setShowDelete(state);
        }
    }

    public void setAllChecked(boolean state) {
        if (adapter != null) {
            adapter.setSelectionMode(state);
        }
    }

    /**
     * False until the view has created the adapter.
     */
    public boolean isAllChecked() {
        return adapter != null && adapter.isSelectionMode();
    }

    /**
     * The service leaves on-demand mode and the activity enters list mode before the list is
     * checked, even when nothing ends up playing.
     */
    private void playAllTracks() {
        if (!(getContext() instanceof MainActivity)) {
            return;
        }
        ((MainActivity) getContext()).getAudioService().setOnDemand(false);
        ((MainActivity) getContext()).setListPlayMode(true);
        // 如果正在播放本栏目则toast，不调用播放
        List<LiveDetailEntity> entities = toPlayableEntities(adapter.getItems());
        if (entities.size() > 0) {
            // When the playlist already holds every entity, the list is not restarted; a toast
            // shows, and the service playlist is replaced with this list's entities.
            if (getContext() != null && ((MainActivity) getContext()).getAudioService().getPlayList() != null && ((MainActivity) getContext()).getAudioService().getPlayList().containsAll(entities)) {
                ToastUtils.showToast(getContext(), getString(R.string.list_playing));
                ((MainActivity) getContext()).getAudioService().setPlayList(entities);
                return;
            }
            ((MainActivity) getContext()).getAudioService().playList(entities, 0);
        } else {
            // Reached when no loaded item passes the filter.
            ToastUtils.showToast(getContext(), getString(R.string.no_play));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only tab 0 is redrawn on resume.
        if (pos == 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The copy holds the same bean objects, so marking each bean favorite with favoriteId set to
     * its id also changes the adapter's items, including beans removed below. A bean is kept only
     * if its mediaUrl contains ".mp3" in any case and canDownload is not "0". Example: "x.MP3"
     * with canDownload "1" is kept, while "x.m4a" or an empty URL is dropped.
     */
    private List<LiveDetailEntity> toPlayableEntities(List<MoreDetailBean> items) {
        List<MoreDetailBean> list = new ArrayList<>(items);
        for (Iterator<MoreDetailBean> iterator = list.iterator(); iterator.hasNext(); ) {
            MoreDetailBean bean = iterator.next();
            bean.setIsFavorite("1");
            bean.setFavoriteId(bean.getId());
            if (TextUtils.isEmpty(bean.getMediaUrl())) {
                iterator.remove();
            } else if (!bean.getMediaUrl().toLowerCase().contains(".mp3")) {
                iterator.remove();
            } else if (bean.getCanDownload().equals("0")) {
                iterator.remove();
            }
        }
        return LiveDetailConverter.toLiveDetails(list);
    }

    /**
     * Used as the dialog's cancel action.
     */
    private static void noOp() {
    }
}
