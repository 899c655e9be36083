/*
 * Lists downloads that are not yet finished, read from MoreDetailDao on an IO thread and handed to
 * DownloadingAdapter on the main thread. onCreate creates the DAO, initContent wires the views and
 * ties swipe-to-refresh to initData, and showDownloads fills the list and attaches a
 * DownloadListener whose callbacks switch the start/pause-all button between its two looks.
 * onClick reads the button's current text to choose between pausing and resuming everything on the
 * activity's download service. Clearing the list pauses and clears the service, deletes the cached
 * data for each pending task through CacheCleaner, and only then empties the adapter and posts an
 * EventBus event.
 */
package cn.calsavia.easyfm.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DownloadingAdapter;
import cn.calsavia.easyfm.cache.CacheCleaner;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.listener.PlaybackListener;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载中界面
 */
public class DownloadingFragment extends BaseFragment implements View.OnClickListener {

    private TextView clearAllText;
    private TextView startAllText;
    private DownloadingAdapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * Created in onCreate; loadDownloads and deleteAllDownloads both query it, so it must exist
     * before either runs.
     */
    private MoreDetailDao downloadRepository;
    /**
     * Written on the IO thread by loadDownloads and holds the most recently loaded list.
     */
    private List<MoreDetailBean> downloadList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Optional; when set, it is told each time any download reports completion, and when null
     * nothing is told.
     */
    private PlaybackListener finishCallback;

    public DownloadingFragment() {
        // Required empty public constructor
    }

    public static DownloadingFragment newInstance() {
        DownloadingFragment fragment = new DownloadingFragment();
        return fragment;
    }

    @Override
    public void initContent(View view) {
        clearAllText = view.findViewById(R.id.tv_clear_all);
        startAllText = view.findViewById(R.id.tv_start_all);
        RecyclerView rv = view.findViewById(R.id.rv_downloading_detile);
        emptyLayout = view.findViewById(R.id.rl_downloading_no_data);
        refreshLayout = view.findViewById(R.id.refresh);
        //初始化下载列表container
        adapter = new DownloadingAdapter(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);

        clearAllText.setOnClickListener(this);
        startAllText.setOnClickListener(this);

        // A pull to refresh reruns the whole load, and the spinner is turned off again in
        // showDownloads or onError.
        refreshLayout.setOnRefreshListener(this::initData);
    }

    @Override
    public int getResId() {
        return R.layout.fragment_downloading;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is built here rather than in initContent so it exists before any load uses it.
        downloadRepository = new MoreDetailDao(activity);
    }

    @Override
    public void initData() {
        // loadDownloads emits one list and does not call onComplete on the emitter, so
        // showDownloads is what stops the refresh spinner on success; bindToLifecycle disposes the
        // subscription with the fragment.
        Observable.create(e -> loadDownloads(e))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object json) {
                        // The Observer is raw, so each item arrives as Object and is cast back to
                        // the list type that loadDownloads emits.
                        showDownloads((List<MoreDetailBean>) json);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * An empty result clears the adapter, shows the empty view and returns early, so no
     * listeners are attached.
     */
    private void showDownloads(List<MoreDetailBean> data) {
        // The empty list is still passed to the adapter so rows from a previous load disappear.
        if (data.size() == 0) {
            adapter.setItems(data);
            emptyLayout.setVisibility(View.VISIBLE);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        adapter.setItems(data);
        // Every callback runs for any recording id; start and progress both show the pause button,
        // so the button reads "pause all" while anything is moving.
        adapter.setProgressListener(new DownloadListener() {
            @Override
            public void onStart(String recordingId) {
                showPauseButton();
            }

            @Override
            public void onPause(String recordingId) {
            }

            @Override
            public void onDownloadProgress(String recordingId, long totalSize,
                                           long downloadSize) {
                showPauseButton();
            }

            @Override
            public void onComplete(String recordingId) {
                // The empty view appears only if the adapter has no items left at the moment a
                // download completes.
                if (adapter.getItems().size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onError(String recordingId) {
            }

            @Override
            public void onCancel(String recordingId) {
                // A cancel flips the button back to "start all" even if other downloads are still
                // running.
                showStartButton();
            }
        });
        // The adapter hands back its remaining list after a delete, so removing the last row shows
        // the empty view.
        adapter.setOnDeleteListener(list -> updateEmptyState(list));
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only ever shows the empty view; it never hides it, which showDownloads does on a non-empty
     * load.
     */
    private void updateEmptyState(List list) {
        if (list.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the IO scheduler; its one emission is the list of downloads the DAO reports as not
     * downloaded.
     */
    private void loadDownloads(ObservableEmitter e) {
        downloadList = downloadRepository.getNotDownloaded();
        e.onNext(downloadList);
    }

    public void setFinishCallback(PlaybackListener finishCallback) {
        this.finishCallback = finishCallback;
    }

    @Override
    public void onClick(View view) {
        if (view == startAllText) {
            // The button keeps no separate state: its text decides the action, so the text set by
            // showPauseButton and showStartButton must match these string resources exactly.
            if (startAllText.getText().equals(getString(R.string.pause_all))) {
                showStartButton();
                activity.getDownloadService().pauseAll();
            } else {
                showPauseButton();
                activity.getDownloadService().resumeAll();
            }
            // Rows are redrawn so each one reflects the paused or resumed state.
            adapter.notifyDataSetChanged();
        } else if (view == clearAllText) {
            // Nothing is deleted until the user confirms; the cancel action does nothing.
            DialogUtils.showDialog(activity, null, getString(R.string.clear_list),
                    getString(R.string.label_confirm), getString(R.string.label_cancel),
                    () -> {
                        deleteAllDownloads();
                    }, () -> {
                        doNothing();
                    });
        }
    }

    private void deleteAllDownloads() {
        // Downloads are paused before the service's list is cleared.
        activity.getDownloadService().pauseAll();
        activity.getDownloadService().clearAll();
        // If the DAO returns null or an empty list, CacheCleaner is not called and onDeleteDone
        // never runs, so the adapter and empty view stay as they were.
        final List<MoreDetailBean> list = downloadRepository.getNotDownloaded();
        if (list != null && list.size() > 0) {
            final List taskIdList = new ArrayList<>();
            for (MoreDetailBean detailBean : list) {
                taskIdList.add(detailBean.getDownloadId());
            }
            // The ids collected are each bean's download id; onDeleteDone is passed as the
            // callback run once the clearing is done.
            new CacheCleaner(activity).clearList(taskIdList, this::onDeleteDone);
        }
    }

    private static void doNothing() {
    }

    private void onDeleteDone() {
        adapter.clearAll();
        // Other subscribers listening for this string event learn that downloads were removed.
        EventBus.getDefault().post("downloaded_del");
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showPauseButton() {
        startAllText.setText(R.string.pause_all);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_download_pause);
        // setCompoundDrawables draws a drawable at its bounds, so the bounds are set to the
        // intrinsic minimum size first, for example a 48x48 icon gets bounds 0,0,48,48.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        startAllText.setCompoundDrawables(drawable, null, null, null);
        startAllText.setCompoundDrawablePadding(DisplayUtils.dp2px(activity, 10.0F));
    }

    private void showStartButton() {
        startAllText.setText(R.string.start_all);
        // Same layout as showPauseButton, with the start icon and a 10dp gap between icon and
        // text.
        Drawable startAll = ContextCompat.getDrawable(activity, R.mipmap.icon_download_start);
        startAll.setBounds(0, 0, startAll.getMinimumWidth(), startAll.getMinimumHeight());
        startAllText.setCompoundDrawables(startAll, null, null, null);
        startAllText.setCompoundDrawablePadding(DisplayUtils.dp2px(activity, 10.0F));
    }

    @Override
    public void onDestroy() {
        // The listener is detached before the service drops its listeners, so no download
        // callback reaches this fragment after it is destroyed.
        adapter.setProgressListener(null);
        // Clears every listener the download service holds.
        activity.getDownloadService().clearListeners();
        super.onDestroy();
    }
}
