/*
 * Runs the library screen, where the user switches between three top tabs: recent plays, downloads
 * and favorites. Each tab has its own sub tabs, and all of them share one RecyclerView, one
 * empty-state layout and one loading overlay. A click sets currentTab and subTab and then calls a
 * load method. Local lists are read from DAOs on an RxJava io thread and drawn on the main thread,
 * while favorites come from Retrofit calls whose callbacks update the views. Favorite episodes,
 * shows and others are paged twenty at a time, driven by a scroll listener. bindView must run
 * before any load, because it finds the views and creates the DAOs.
 */
package cn.calsavia.easyfm.fragment.library;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DownloadedAdapter;
import cn.calsavia.easyfm.adapter.DownloadingAdapter;
import cn.calsavia.easyfm.adapter.FavoriteAdapter;
import cn.calsavia.easyfm.adapter.HistoryAdapter;
import cn.calsavia.easyfm.adapter.MoreListAdapter2;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.DownloadedDao;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.DownloadedBean;
import cn.calsavia.easyfm.entity.FavoriteListResponse;
import cn.calsavia.easyfm.entity.GetSongFavoriteResponse;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.fragment.SettingsFragment2;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.utils.FileSizeUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for every button wired in bindView, and onClick tells the buttons
 * apart by comparing view references.
 */
public class LibraryFragment extends FragmentPresenter implements View.OnClickListener {
    private TextView recentlyPlayButton;
    private TextView downloadButton;
    private TextView favoriteButton;
    private ImageView userButton;
    private TextView editButton;

    private TextView recentlyAudioButton;
    private TextView recentlyVideoButton;

    private TextView downloadedButton;
    private TextView downloadingButton;

    private TextView favoriteEpisodesButton;
    private TextView favoriteShowsButton;
    private TextView favoriteSongButton;
    private TextView favoriteOthersButton;

    private LinearLayout recentlyPlayedView;
    private LinearLayout downloadView;
    private LinearLayout favoriteView;

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private ImageView emptyImageView;
    private TextView emptyText;
    private FrameLayout loadingView;

    private HistoryDao recentlyPlayedDao;
    private MoreDetailDao downloadDao;
    private MoreListAdapter2 favoriteAdapter;
    private HistoryAdapter playHistoryAdapter;
    private DownloadedAdapter downloadedAdapter;
    private DownloadingAdapter downloadingAdapter;
    /**
     * Supplies the context for colors, DAOs and adapters, and gives access to the audio service
     * and to fragment navigation.
     */
    private final MainActivity mainActivity;
    private FavoriteAdapter favoriteSongAdapter;
    private cn.calsavia.easyfm.fragment.screen.LibraryFragment parentFragment;

    /**
     * Top tab: 0 is recent plays, 1 is downloads and 2 is favorites. refreshDownloaded reads this
     * value to decide whether a reload is allowed.
     */
    private int currentTab = 0;
    /**
     * Meaning depends on the tab. Recent: 0 audio, 1 video. Downloads: 0 downloaded, 1
     * downloading. Favorites: 0 episodes, 1 shows, 2 others, 3 songs. Values 0 to 2 are also sent
     * to the server as the favorite list type.
     */
    private int subTab = 0;
    /**
     * One-based page of the paged favorites list. Each favorites sub tab click resets it to 1, the
     * scroll listener raises it, and a failed later page lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Gates the scroll listener. It is true only for favorite episodes, shows and others, and it
     * is cleared when a later page comes back empty so scrolling stops sending requests.
     */
    private boolean loadMoreEnabled;

    public LibraryFragment(MainActivity mainActivity, cn.calsavia.easyfm.fragment.screen.LibraryFragment parentFragment) {
        this.mainActivity = mainActivity;
        this.parentFragment = parentFragment;
        // Starts false, so scrolling before favorites is opened never requests a page.
        this.loadMoreEnabled = false;
    }

    @Override
    public void bindView(View view) {
        // Each clickable view below routes to onClick through this fragment.
        userButton = view.findViewById(R.id.button_user);
        userButton.setOnClickListener(this);

        recentlyPlayButton = view.findViewById(R.id.buttonRecentlyPlay);
        recentlyPlayButton.setOnClickListener(this);
        favoriteButton = view.findViewById(R.id.buttonFavorite);
        favoriteButton.setOnClickListener(this);
        downloadButton = view.findViewById(R.id.buttonDownload);
        downloadButton.setOnClickListener(this);
        recentlyAudioButton = view.findViewById(R.id.buttonRecentlyAudio);
        recentlyAudioButton.setOnClickListener(this);
        recentlyVideoButton = view.findViewById(R.id.buttonRecentlyVideo);
        recentlyVideoButton.setOnClickListener(this);
        downloadedButton = view.findViewById(R.id.buttonDownloaded);
        downloadedButton.setOnClickListener(this);
        downloadingButton = view.findViewById(R.id.buttonDownloading);
        downloadingButton.setOnClickListener(this);
        favoriteEpisodesButton = view.findViewById(R.id.buttonFavoriteEpisodes);
        favoriteEpisodesButton.setOnClickListener(this);
        favoriteShowsButton = view.findViewById(R.id.buttonFavoriteShows);
        favoriteShowsButton.setOnClickListener(this);
        favoriteSongButton = view.findViewById(R.id.buttonFavoriteSong);
        favoriteSongButton.setOnClickListener(this);
        favoriteOthersButton = view.findViewById(R.id.buttonFavoriteOthers);
        favoriteOthersButton.setOnClickListener(this);

        recentlyPlayedView = view.findViewById(R.id.view_recently_played);
        downloadView = view.findViewById(R.id.view_download);
        favoriteView = view.findViewById(R.id.view_favorite);

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyLayout = view.findViewById(R.id.emptyView);
        emptyImageView = view.findViewById(R.id.emptyImage);
        emptyText = view.findViewById(R.id.emptyText);
        loadingView = view.findViewById(R.id.loadingView);

        editButton = view.findViewById(R.id.buttonFavoriteEdit);
        editButton.setOnClickListener(this);

        // The DAOs are created here, so every load method depends on bindView having run first.
        recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        recentlyPlayedDao = new HistoryDao(mainActivity);
        downloadDao = new MoreDetailDao(mainActivity);

        // Loads the next favorites page when the list has been scrolled to its last row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling is ignored outside the paged favorite sub tabs and before any
                // favorites page has created an adapter.
                if (!loadMoreEnabled || favoriteAdapter == null) {
                    super.onScrolled(recyclerView, dx, dy);
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // With no rows laid out there is no last child to inspect.
                if (layoutManager == null || layoutManager.getChildCount() <= 0) return;
                int totalItemCount = layoutManager.getItemCount();
                // Takes the adapter position of the bottommost attached row. Example: with 20
                // items loaded and row 19 on screen, 19 equals 20 - 1, so the check below passes.
                int lastVisibleItemPosition = ((RecyclerView.LayoutParams) ((View) Objects.requireNonNull(layoutManager.getChildAt(layoutManager.getChildCount() - 1))).getLayoutParams()).getViewLayoutPosition();

                if (lastVisibleItemPosition != totalItemCount - 1) return;

                // A visible overlay means a request is already in flight, which stops repeated
                // scroll events from asking for the same page twice.
                if (loadingView.getVisibility() == View.VISIBLE) return;
                // A list of four or fewer items is treated as complete. With 20 items, pageNumber
                // goes from 1 to 2 and page 2 is requested for the current subTab.
                if (favoriteAdapter.getItemCount() > 4) {
                    pageNumber++;
                    loadFavorites(subTab);
                }
            }
        });
    }

    /**
     * Each branch paints the chosen button white and its siblings gray, shows the matching
     * container, sets loadMoreEnabled and the tab indexes, and then starts the matching load.
     */
    @Override
    public void onClick(View view) {
        //加载最近播放
        if (view == recentlyPlayButton) {
            recentlyPlayedView.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.GONE);
            favoriteView.setVisibility(View.GONE);

            recentlyAudioButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            recentlyVideoButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            recentlyPlayButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            downloadButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = false;

            // The recent tab always reopens on its first sub tab, and 0 is passed to the DAO as
            // the media type.
            currentTab = 0;
            subTab = 0;
            loadRecentlyPlayed(0);
        }
        //加载下载
        else if (view == downloadButton) {
            recentlyPlayedView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            favoriteView.setVisibility(View.GONE);

            downloadedButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            downloadingButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            recentlyPlayButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            downloadButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = false;

            // The download tab always reopens on the downloaded list, which is also the only state
            // in which refreshDownloaded reloads.
            currentTab = 1;
            subTab = 0;
            loadDownloaded();
        }
        //加载收藏
        else if (view == favoriteButton) {
            recentlyPlayedView.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            favoriteView.setVisibility(View.VISIBLE);

            favoriteShowsButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteEpisodesButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteSongButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteOthersButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            recentlyPlayButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            downloadButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));

            // The favorites tab opens on shows (type 1) at page 1 with paging on.
            loadMoreEnabled = true;

            currentTab = 2;
            subTab = 1;
            pageNumber = 1;

            loadFavorites(subTab);

            // Resets the label and leaves edit mode on whichever adapters exist from earlier
            // loads. loadFavorites replaces favoriteAdapter only when page 1 arrives, so these
            // calls act on the old instance.
            editButton.setText(R.string.edit);
            if (favoriteAdapter != null) {
                favoriteAdapter.setSelectionMode(false);
            }
            if (favoriteSongAdapter != null) {
                favoriteSongAdapter.setEditMode(false);
            }
        }

        //加载最近音频
        else if (view == recentlyAudioButton) {
            recentlyAudioButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            recentlyVideoButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = false;

            subTab = 0;
            loadRecentlyPlayed(0);
        }
        //加载最近视频
        else if (view == recentlyVideoButton) {
            recentlyAudioButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            recentlyVideoButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));

            loadMoreEnabled = false;

            // Media type 1 is passed to the DAO for this sub tab.
            subTab = 1;
            loadRecentlyPlayed(1);
        }
        //加载已下载
        else if (view == downloadedButton) {
            downloadedButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            downloadingButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = false;

            subTab = 0;
            loadDownloaded();
        }
        //加载正在下载
        else if (view == downloadingButton) {
            downloadedButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            downloadingButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));

            loadMoreEnabled = false;

            // Setting subTab to 1 here is what keeps a late refreshDownloaded from putting the
            // downloaded list over the downloading one.
            subTab = 1;
            loadDownloading();
        }

        //加载收藏节目
        else if (view == favoriteEpisodesButton) {
            favoriteEpisodesButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteShowsButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteSongButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteOthersButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = true;

            subTab = 0;
            pageNumber = 1;

            loadFavorites(subTab);

            editButton.setText(R.string.edit);
            if (favoriteAdapter != null) {
                favoriteAdapter.setSelectionMode(false);
            }
        }
        //加载收藏电台
        else if (view == favoriteShowsButton) {
            favoriteEpisodesButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteShowsButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteSongButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteOthersButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            loadMoreEnabled = true;

            subTab = 1;
            pageNumber = 1;

            loadFavorites(subTab);

            editButton.setText(R.string.edit);
            if (favoriteAdapter != null) {
                favoriteAdapter.setSelectionMode(false);
            }
        }
        //加载收藏单曲
        else if (view == favoriteSongButton) {
            favoriteEpisodesButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteShowsButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteSongButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));
            favoriteOthersButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));

            // Songs come from a single unpaged request, so paging is turned off. subTab 3 sends
            // later edit clicks to favoriteSongAdapter.
            loadMoreEnabled = false;
            subTab = 3;
            pageNumber = 1;

            loadFavoriteSongs();

            editButton.setText(R.string.edit);
            if (favoriteSongAdapter != null) {
                favoriteSongAdapter.setEditMode(false);
            }
        }
        //加载其他收藏
        else if (view == favoriteOthersButton) {
            favoriteEpisodesButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteShowsButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteSongButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.textColor999));
            favoriteOthersButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.white));

            loadMoreEnabled = true;
            // This sub tab sends type 2 to the favorites API.
            subTab = 2;
            pageNumber = 1;

            loadFavorites(subTab);

            editButton.setText(R.string.edit);
            if (favoriteAdapter != null) {
                favoriteAdapter.setSelectionMode(false);
            }
        } else if (view == editButton) {
            // On songs this toggles edit mode on favoriteSongAdapter; on every other sub tab it
            // toggles selection mode on favoriteAdapter. The label flips between edit and finish,
            // and nothing happens while the relevant adapter is still null.
            if (subTab == 3) {
                if (favoriteSongAdapter != null) {
                    if (favoriteSongAdapter.isEditMode()) {
                        favoriteSongAdapter.setEditMode(false);
                        editButton.setText(R.string.edit);
                    } else {
                        favoriteSongAdapter.setEditMode(true);
                        editButton.setText(R.string.finish);
                    }
                }
            } else {
                if (favoriteAdapter != null) {
                    if (favoriteAdapter.isSelectionMode()) {
                        favoriteAdapter.setSelectionMode(false);
                        editButton.setText(R.string.edit);
                    } else {
                        favoriteAdapter.setSelectionMode(true);
                        editButton.setText(R.string.finish);
                    }
                }
            }
        } else if (view == userButton) {
            // Settings is opened through the activity's fragment navigation.
            mainActivity.showFragment(new SettingsFragment2());
        }
    }

    /**
     * Requests favorite type 1 with whatever pageNumber currently holds, without changing
     * currentTab, subTab, loadMoreEnabled or the button colors.
     */
    public void showFavorites() {
        loadFavorites(1);
    }

    /**
     * Reloads only while the downloaded sub tab is on screen (currentTab 1, subTab 0), so a late
     * network callback cannot replace another tab's list.
     */
    public void refreshDownloaded() {
        if (subTab == 0 && currentTab == 1) {
            loadDownloaded();
        }
    }

    /**
     * A new empty adapter is attached before the query runs, so the old rows disappear at once.
     * The DAO read runs on the io scheduler and its result is delivered on the main thread.
     */
    private void loadRecentlyPlayed(int type) {
        loadingView.setVisibility(View.VISIBLE);
        playHistoryAdapter = new HistoryAdapter(type);
        recyclerView.setAdapter(playHistoryAdapter);
        Observable.fromCallable(() -> fetchRecentlyPlayed(type)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::showRecentlyPlayed);
    }

    /**
     * Reverses, in place, the list that getByMediaType returned, and that reversed order is what
     * the adapter shows.
     */
    private List fetchRecentlyPlayed(int type) {
        List<HistoryEntity> historyEntities = recentlyPlayedDao.getByMediaType(type);
        Collections.reverse(historyEntities);
        return historyEntities;
    }

    /**
     * On an empty result the new adapter stays empty and the no-history tip is shown. The overlay
     * is hidden in both cases.
     */
    private void showRecentlyPlayed(List historyEntities) {
        if (historyEntities.size() > 0) {
            playHistoryAdapter.setItems(historyEntities);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.tip_no_play_history);
            emptyImageView.setImageResource(R.mipmap.tip_no_history);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * queryDownloaded runs on the io thread and may also start server lookups through
     * loadProgramInfo.
     */
    private void loadDownloaded() {
        loadingView.setVisibility(View.VISIBLE);
        Observable.fromCallable(this::queryDownloaded).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::showDownloaded);
    }

    /**
     * Rows that have a base id are merged into one entry per base id and program type. Rows
     * without one each become their own entry.
     */
    private List queryDownloaded() {
        List<MoreDetailBean> downloadeds = downloadDao.getDownloaded();

        List datas = new ArrayList<>();
        List moreDetailBeans = new ArrayList();
        // Keys look like baseId-programType, for example baseId "12" with programType "1" gives
        // "12-1". Repeats collapse into one key, and only the keys are read later.
        Map<String, String> groupBy = new HashMap<>();

        //首先，提取 base 的 id
        for (MoreDetailBean moreDetailBean : downloadeds) {
            if (!TextUtils.isEmpty(moreDetailBean.getBaseId())) {
                groupBy.put(moreDetailBean.getBaseId() + "-" + moreDetailBean.getProgramType(), moreDetailBean.getBaseId());
            } else {
                moreDetailBeans.add(moreDetailBean);
            }
        }

        for (String baseId : groupBy.keySet()) {
            // Splitting the key on "-" recovers both parts, so "12-1" becomes ["12", "1"], and the
            // DAO then fetches every downloaded row of that group.
            String[] baseArgs = baseId.split("-");
            List<MoreDetailBean> group = downloadDao.findDownloadedByBase(baseArgs[0], baseArgs[1]);

            // Adds up the on-disk file lengths. File.length returns 0 for a missing file, so such
            // a file adds nothing to the total.
            long size = 0;
            boolean isNewItem = false;
            boolean hasRead = false;
            boolean hasSong = false;
            for (MoreDetailBean moreDetailBean : group) {
                long length = new File(moreDetailBean.getMediaUrl()).length();
                size += length;
                // These flags are overwritten on every pass, so the group entry takes the values
                // of the last bean in the group.
                isNewItem = moreDetailBean.getNewItem() == 1;
                hasRead = moreDetailBean.getHasRead() == 1;
                hasSong = moreDetailBean.getHasSong() == 1;
            }

            DownloadedBean result = new DownloadedBean();
            result.setBaseId(baseArgs[0]);
            result.setProgramType(baseArgs[1]);
            result.setNum(group.size());
            result.setSize(FileSizeUtils.formatSize(size));

            // Title, picture and info come from the cached program record when one exists.
            // Otherwise they come from the first bean, with its programUrl used as the picture.
            DownloadedBean loadProgramInfo = loadProgramInfo(baseArgs[0], baseArgs[1]);
            if (loadProgramInfo != null) {
                result.setTitle(loadProgramInfo.getTitle());
                result.setPicUrl(loadProgramInfo.getPicUrl());
                result.setInfo(loadProgramInfo.getInfo());
            } else {
                result.setTitle(group.get(0).getTitle());
                result.setPicUrl(group.get(0).getProgramUrl());
                result.setInfo(group.get(0).getInfo());
            }

            // Group entries are always type 0, whatever media they contain.
            result.setType(0);
            result.setNewItem(isNewItem);
            result.setHasRead(hasRead);
            result.setHasSong(hasSong);

            datas.add(result);
        }

        if (moreDetailBeans.size() > 0) {
            for (MoreDetailBean moreDetailBean : (List<MoreDetailBean>) moreDetailBeans) {
                // Rows without a media path are dropped from the list entirely.
                if (TextUtils.isEmpty(moreDetailBean.getMediaUrl())) {
                    continue;
                }
                long length = new File(moreDetailBean.getMediaUrl()).length();
                // Gives type 1 when the path contains one of these video extensions in all-lower
                // or all-upper case. For example "a.mp4" gives 1, "a.mp3" gives 0, and "a.Mp4"
                // gives 0 because mixed case is not listed.
                int type = moreDetailBean.getMediaUrl().contains(".mp4")
                        || moreDetailBean.getMediaUrl().contains(".MP4")
                        || moreDetailBean.getMediaUrl().contains(".3gp")
                        || moreDetailBean.getMediaUrl().contains(".3GP")
                        || moreDetailBean.getMediaUrl().contains(".flv")
                        || moreDetailBean.getMediaUrl().contains(".FLV")
                        || moreDetailBean.getMediaUrl().contains(".rmvb")
                        || moreDetailBean.getMediaUrl().contains(".RMVB")
                        || moreDetailBean.getMediaUrl().contains(".avi")
                        || moreDetailBean.getMediaUrl().contains(".AVI")
                        || moreDetailBean.getMediaUrl().contains(".mov")
                        || moreDetailBean.getMediaUrl().contains(".MOV") ? 1 : 0;
                boolean isNewItem = moreDetailBean.getNewItem() == 1;
                boolean hasRead = moreDetailBean.getHasRead() == 1;
                boolean hasSong = moreDetailBean.getHasSong() == 1;

                DownloadedBean result = new DownloadedBean();
                // An empty base id marks a single-file entry. Unlike a group entry, it carries the
                // download, program and favorite ids and the media path.
                result.setBaseId("");
                result.setProgramType(moreDetailBean.getProgramType());
                result.setNum(1);
                result.setType(type);
                result.setSize(FileSizeUtils.formatSize(length));
                result.setTitle(moreDetailBean.getTitle());
                result.setPicUrl(moreDetailBean.getProgramUrl());
                result.setInfo(moreDetailBean.getInfo());
                result.setNewItem(isNewItem);
                result.setHasRead(hasRead);
                result.setDay(moreDetailBean.getDay());

                result.setDownloadId(moreDetailBean.getDownloadId());
                result.setProgramId(moreDetailBean.getProgramId());
                result.setProgramUrl(moreDetailBean.getProgramUrl());
                result.setFavoriteId(moreDetailBean.getFavoriteId());
                result.setIsFavorite(moreDetailBean.getIsFavorite());
                result.setMediaUrl(moreDetailBean.getMediaUrl());
                result.setHasSong(hasSong);

                datas.add(result);
            }
        }
        // Group entries come first, in HashMap iteration order, followed by single files in DAO
        // order.
        return datas;
    }

    /**
     * A fresh adapter is attached on every load. Reversing in place puts the single files first,
     * starting with the last one, followed by the groups.
     */
    private void showDownloaded(List datas) {
        if (datas != null && datas.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            downloadedAdapter = new DownloadedAdapter();
            recyclerView.setAdapter(downloadedAdapter);

            Collections.reverse(datas);
            downloadedAdapter.setData(datas);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.tip_undownload);
            emptyImageView.setImageResource(R.mipmap.icon_downloaded_nodata);
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Called on the io thread from queryDownloaded. A cache hit returns the saved record. A miss
     * starts an async request and returns null at once, so the current load uses fallback data and
     * the reply is handled later.
     */
    private DownloadedBean loadProgramInfo(String baseId, String programType) {
        DownloadedDao downloadedDao = new DownloadedDao(mainActivity.getApplicationContext());
        DownloadedBean downloadedBean = downloadedDao.findByBaseIdAndType(baseId, programType);
        if (downloadedBean != null) return downloadedBean;

        String typeArg;
        // Program types "1" and "2" are sent as "ezfm"; any other value, null included, is sent as
        // "other".
        if ("1".equals(programType) || "2".equals(programType)) {
            typeArg = "ezfm";
        } else {
            typeArg = "other";
        }
        // Retrofit on Android delivers enqueue callbacks on the main thread by default, which is
        // what lets refreshDownloaded touch views from inside the callback.
        RetrofitClient.getInstance().newGsonApi()
                .getDownloadedProgram(baseId, typeArg, "program")
                .enqueue(new Callback<DownloadedBean>() {
                    @Override
                    public void onResponse(Call<DownloadedBean> call, Response<DownloadedBean> response) {
                        if (response.body() != null) {
                            // Only status "100200" counts as success. The response is tagged with
                            // the same baseId and programType used as the cache key, saved, and
                            // the downloaded list is reloaded if it is showing. That reload then
                            // finds the entry in the cache instead of requesting it again. Failures
                            // are ignored, so those groups keep the fallback data.
                            if ("100200".equals(response.body().getStatus())) {
                                response.body().setBaseId(baseId);
                                response.body().setProgramType(programType);
                                downloadedDao.save(response.body());

                                //更新界面数据
                                refreshDownloaded();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DownloadedBean> call, Throwable t) {

                    }
                });
        // Always null on a cache miss, including when the request later succeeds.
        return null;
    }

    /**
     * Same io-to-main pattern as the other local loads, reading rows that are not yet downloaded.
     */
    private void loadDownloading() {
        loadingView.setVisibility(View.VISIBLE);
        Observable.fromCallable(this::queryDownloading).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::showDownloading);
    }

    private List queryDownloading() {
        return downloadDao.getNotDownloaded();
    }

    private void showDownloading(List<MoreDetailBean> datas) {
        // The overlay is hidden before branching, so both outcomes leave it gone.
        loadingView.setVisibility(View.GONE);
        if (datas.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.empty_download);
            emptyImageView.setImageResource(R.mipmap.icon_download_nodata);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // A new adapter and new listeners are created on every load of this sub tab.
            downloadingAdapter = new DownloadingAdapter(mainActivity);
            recyclerView.setAdapter(downloadingAdapter);
            downloadingAdapter.setItems(datas);

            // Only onComplete acts. After a download finishes, it shows the empty state when the
            // adapter has no items left; the other callbacks do nothing here.
            downloadingAdapter.setProgressListener(new DownloadListener() {
                @Override
                public void onStart(String bt) {

                }

                @Override
                public void onDownloadProgress(String name, long totalSize, long downloadSize) {

                }

                @Override
                public void onPause(String bt) {

                }

                @Override
                public void onCancel(String bt) {

                }

                @Override
                public void onError(String bt) {

                }

                @Override
                public void onComplete(String uri) {
                    if (downloadingAdapter.getItems().size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setText(R.string.empty_download);
                        emptyImageView.setImageResource(R.mipmap.icon_download_nodata);
                    }
                }
            });

            // The delete listener passes the remaining items, so removing the last one shows the
            // empty state.
            downloadingAdapter.setOnDeleteListener(items -> updateEmptyState(items));
        }
    }

    /**
     * 更新空状态显示
     */
    private void updateEmptyState(List<MoreDetailBean> items) {
        // Only switches to the empty state. A non-empty list leaves the views as they are.
        if (items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.empty_download);
            emptyImageView.setImageResource(R.mipmap.icon_download_nodata);
        }
    }

    /**
     * 加载收藏的节目
     */
    private void loadFavorites(int subTab) {
        // Asks for page pageNumber, 20 items per page, using the stored session and the given
        // type. Page 1 replaces the adapter and later pages append to it. The parameter shadows
        // the field, and the scroll listener passes the field's value.
        loadingView.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().newGsonApi().getFavoriteMyList(EZFMApplication.getInstance().getTempData().getSession(), pageNumber, 20, subTab)
                .enqueue(new Callback<FavoriteListResponse>() {
                    @Override
                    public void onResponse(Call<FavoriteListResponse> call, Response<FavoriteListResponse> response) {
                        // A null body covers unsuccessful HTTP replies as well as missing data. An
                        // empty first page shows the empty tip. An empty later page ends paging,
                        // and pageNumber stays on that empty page.
                        if (response.body() == null || response.body().getData() == null || response.body().getData().size() <= 0) {
                            if (pageNumber == 1) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyImageView.setImageResource(R.mipmap.icon_collection_nodata);
                                emptyText.setText(R.string.tip_no_favorite);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                loadMoreEnabled = false;
                            }
                        } else {
                            if (pageNumber == 1) {
                                // A new adapter is created for each first page, so any earlier
                                // selection mode is dropped. The second argument is true only for
                                // episodes (type 0).
                                favoriteAdapter = new MoreListAdapter2(mainActivity, subTab == 0);
                                recyclerView.setAdapter(favoriteAdapter);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                favoriteAdapter.setItems(response.body().getData());
                            } else  {
                                // The player's list is checked against the playable items already
                                // on screen before this page is appended. When it holds all of
                                // them, this page's playable items are added to the player too and
                                // the activity refreshes its playlist.
                                if (mainActivity.getAudioService() != null && mainActivity.getAudioService().getPlayList() != null) {
                                    List<LiveDetailEntity> playList = mainActivity.getAudioService().getPlayList();
                                    if (playList.containsAll(filterFavoriteMp3(favoriteAdapter.getItems()))) {
                                        mainActivity.getAudioService().appendPlayList(filterFavoriteMp3(response.body().getData()));
                                        mainActivity.refreshPlayList();
                                    }
                                }
                                favoriteAdapter.appendItems(response.body().getData());
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<FavoriteListResponse> call, Throwable t) {
                        // A failed later page rolls pageNumber back so the next scroll retries the
                        // same page. Rows already shown stay in place.
                        if (pageNumber > 1) {
                            pageNumber--;
                            loadingView.setVisibility(View.GONE);
                            return;
                        }
                        // A failed first page shows the same empty tip as an empty reply.
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.mipmap.icon_collection_nodata);
                        emptyText.setText(R.string.tip_no_favorite);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 过滤收藏的音频节目
     */
    private List<LiveDetailEntity> filterFavoriteMp3(List<MoreDetailBean> data) {
        // Copying the list keeps removals away from the caller's list. The beans themselves are
        // not copied, so the two setters below change the caller's objects.
        List<MoreDetailBean> newData = new ArrayList<>(data);
        Iterator<MoreDetailBean> it = newData.iterator();
        while (it.hasNext()) {
            MoreDetailBean detailBean = it.next();
            // Every bean is marked favorite, with its own id as the favorite id, before filtering,
            // so beans removed below are marked as well.
            detailBean.setIsFavorite("1");
            detailBean.setFavoriteId(detailBean.getId());
            // Keeps beans whose media path contains ".mp3" in any case and whose canDownload is
            // not "0". For example "/a/B.MP3" with canDownload "1" is kept, while "x.m4a" is
            // removed.
            if (TextUtils.isEmpty(detailBean.getMediaUrl())) {
                it.remove();
            } else if (!detailBean.getMediaUrl().toLowerCase().contains(".mp3")) {
                it.remove();
            } else if (detailBean.getCanDownload().equals("0")) {
                it.remove();
            }
        }
        // The surviving beans are converted into the entity type the audio service's playlist
        // holds.
        return LiveDetailConverter.toLiveDetails(newData);
    }

    private void loadFavoriteSongs() {
        // A single unpaged request. Every successful, non-empty reply creates a new song adapter,
        // so edit mode always starts off after a load.
        loadingView.setVisibility(View.VISIBLE);
        RetrofitClient.getInstance().newGsonApi()
                .getFavoriteSongList(EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<GetSongFavoriteResponse>() {
                    @Override
                    public void onResponse(Call<GetSongFavoriteResponse> call, Response<GetSongFavoriteResponse> response) {
                        if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            favoriteSongAdapter = new FavoriteAdapter();
                            recyclerView.setAdapter(favoriteSongAdapter);
                            favoriteSongAdapter.setFavorites(response.body().getData());
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            emptyImageView.setImageResource(R.mipmap.icon_collection_nodata);
                            emptyText.setText(R.string.tip_no_favorite);
                            recyclerView.setVisibility(View.GONE);
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<GetSongFavoriteResponse> call, Throwable t) {
                        // A failed request shows the same empty tip as an empty reply.
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyImageView.setImageResource(R.mipmap.icon_collection_nodata);
                        emptyText.setText(R.string.tip_no_favorite);
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }
}
