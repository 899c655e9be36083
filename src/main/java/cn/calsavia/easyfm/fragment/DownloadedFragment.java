/*
 * Builds the top-level list of downloads. Downloaded rows that share a baseId and program type are
 * merged into one entry per program, and each row with no baseId becomes its own entry.
 * LoadDownloadsTask does the grouping and adds up file sizes in the background, and onPostExecute
 * gives the reversed list to the adapter or shows the empty view. A program's title, picture and
 * info come from DownloadedDao; when they are not stored, fetchDownloadedBean requests them from
 * the network, saves a successful reply and calls initData again. Pull-to-refresh and the
 * "downloaded_del" and "downloaded_play" EventBus messages also run the load again.
 */
package cn.calsavia.easyfm.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DownloadedAdapter;
import cn.calsavia.easyfm.dao.DownloadedDao;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.DownloadedBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.FileSizeUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFragment extends BaseFragment {

    private DownloadedAdapter downloadAdapter;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyView;

    public static DownloadedFragment newInstance() {
        DownloadedFragment fragment = new DownloadedFragment();
        return fragment;
    }

    @Override
    public void initData() {
        // Each call starts a new task, so a refresh and an event can overlap. Whichever task
        // finishes last sets the adapter data.
        new LoadDownloadsTask().execute();
    }

    /**
     * An inner class, so it reads the fragment's activity and calls fetchDownloadedBean from its
     * background thread.
     */
    class LoadDownloadsTask extends AsyncTask<Void, Integer, List<DownloadedBean>> {

        @Override
        protected List<DownloadedBean> doInBackground(Void... voids) {

            MoreDetailDao moreDetailDao = new MoreDetailDao(activity.getApplicationContext());
            List<MoreDetailBean> list = moreDetailDao.getDownloaded();

            List<DownloadedBean> showList = new ArrayList<>();

            List<MoreDetailBean> standalone = new ArrayList<MoreDetailBean>();
            // The key joins baseId and program type, for example base "42" with type "1" gives
            // "42-1". The map collapses many rows into one key per program, and only the keys are
            // read afterwards.
            Map<String, String> typeMap = new HashMap<String, String>();

            for (MoreDetailBean bean : list) {
                if(!TextUtils.isEmpty(bean.getBaseId())) {
                    typeMap.put(bean.getBaseId() + "-" + bean.getProgramType(), bean.getBaseId());
                }
                else {
                    standalone.add(bean);
                }
            }

            Set<String> keys = typeMap.keySet();
            for (String key : keys) {
                // Splitting on "-" gets the two parts back: "42-1" becomes ["42","1"].
                String[] keyParts = key.split("-");
                List<MoreDetailBean> mdList = moreDetailDao.findDownloadedByBase(keyParts[0], keyParts[1]);

                long size = 0;
                boolean isNewItem = false;
                boolean hasRead = false;
                boolean hasSong = false;
                // Size is the total length of each row's media file. The three flags are
                // overwritten on each pass, so they end up with the values of the last row in
                // mdList.
                for (MoreDetailBean detailBean : mdList) {
                    size += new File(detailBean.getMediaUrl()).length();
                    isNewItem = detailBean.getNewItem() == 1;
                    hasRead = detailBean.getHasRead() == 1;
                    hasSong = detailBean.getHasSong() == 1;
                }

                DownloadedBean bean = new DownloadedBean();
                bean.setBaseId(keyParts[0]);
                bean.setProgramType(keyParts[1]);
                bean.setNum(mdList.size());
                bean.setSize(FileSizeUtils.formatSize(size));
                // This returns null while its network request is still pending. In that case the
                // first row supplies the title, info and, from its program URL, the picture.
                DownloadedBean downloadedBean = fetchDownloadedBean(keyParts[0], keyParts[1]);
                if(downloadedBean != null) {
                    bean.setTitle(downloadedBean.getTitle());
                    bean.setPicUrl(downloadedBean.getPicUrl());
                    bean.setInfo(downloadedBean.getInfo());
                } else {
                    bean.setTitle(mdList.get(0).getTitle());
                    bean.setPicUrl(mdList.get(0).getProgramUrl());
                    bean.setInfo(mdList.get(0).getInfo());
                }

                // Type 0 marks a grouped program entry. Standalone entries below use 0 for audio
                // and 1 for video.
                bean.setType(0);
                bean.setNewItem(isNewItem);
                bean.setHasRead(hasRead);
                bean.setHasSong(hasSong);
                showList.add(bean);

            }

            if(standalone.size() > 0) {
                for(MoreDetailBean bean : standalone) {
                    // Rows with no media URL are left out of the list entirely.
                    if(!TextUtils.isEmpty(bean.getMediaUrl())) {
                        long size = new File(bean.getMediaUrl()).length();

                        int type = 0; //1=video file
                        // A plain substring check for these extensions in all-lowercase or
                        // all-uppercase: "a.mp4" and "A.MP4" give 1, but "a.Mp4" stays 0.
                        if(bean.getMediaUrl().contains(".mp4") || bean.getMediaUrl().contains(".MP4")
                                || bean.getMediaUrl().contains(".3gp") || bean.getMediaUrl().contains(".3GP")
                                || bean.getMediaUrl().contains(".flv") || bean.getMediaUrl().contains(".FLV")
                                || bean.getMediaUrl().contains(".rmvb") || bean.getMediaUrl().contains(".RMVB")
                                || bean.getMediaUrl().contains(".avi") || bean.getMediaUrl().contains(".AVI")
                                || bean.getMediaUrl().contains(".mov") || bean.getMediaUrl().contains(".MOV"))
                            type = 1;

                        boolean isNewItem = bean.getNewItem() == 1 ? true : false;
                        boolean hasRead = bean.getHasRead() == 1 ? true : false;
                        boolean hasSong = bean.getHasSong() == 1 ? true : false;

                        DownloadedBean downloadedBean = new DownloadedBean();
                        // An empty baseId and a count of 1 mark an entry that does not belong to a
                        // program.
                        downloadedBean.setBaseId("");
                        downloadedBean.setProgramType(bean.getProgramType());
                        downloadedBean.setNum(1);
                        downloadedBean.setType(type);
                        downloadedBean.setSize(FileSizeUtils.formatSize(size));
                        downloadedBean.setTitle(bean.getTitle());
                        downloadedBean.setPicUrl(bean.getProgramUrl());
                        downloadedBean.setInfo(bean.getInfo());
                        downloadedBean.setNewItem(isNewItem);
                        downloadedBean.setHasRead(hasRead);
                        downloadedBean.setDay(bean.getDay());
                        downloadedBean.setDownloadId(bean.getDownloadId());
                        downloadedBean.setProgramId(bean.getProgramId());
                        downloadedBean.setProgramUrl(bean.getProgramUrl());
                        downloadedBean.setFavoriteId(bean.getFavoriteId());
                        downloadedBean.setIsFavorite(bean.getIsFavorite());
                        downloadedBean.setMediaUrl(bean.getMediaUrl());
                        downloadedBean.setHasSong(hasSong);
                        showList.add(downloadedBean);
                    }
                }
            }

            return showList;
        }

        @Override
        protected void onPostExecute(List<DownloadedBean> list) {
            super.onPostExecute(list);

            // The task can finish after the fragment has been detached. Returning here avoids
            // touching views that are no longer in use.
            if (!DownloadedFragment.this.isAdded()) {
                return;
            }

            if (list != null && list.size() > 0) {
                emptyView.setVisibility(View.GONE);
                // Standalone entries were added after the grouped ones, so reversing puts them at
                // the top.
                Collections.reverse(list);
                downloadAdapter.setData(list);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                downloadAdapter.setData(new ArrayList<DownloadedBean>());
            }
            // Stops the refresh spinner on both branches, including when the list is empty.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called from doInBackground. It returns the stored bean right away, or starts a request and
     * returns null; the reply is handled later on the main thread.
     */
    private DownloadedBean fetchDownloadedBean(String baseId, String programType) {
        final DownloadedDao downloadedDao = new DownloadedDao(activity.getApplicationContext());
        DownloadedBean downloadedBean = downloadedDao.findByBaseIdAndType(baseId, programType);
        if(downloadedBean != null) return downloadedBean;

        String type = "other";
        // Program types "1" and "2" are requested as "ezfm", and every other type as "other".
        if("1".equals(programType) || "2".equals(programType)) type = "ezfm";
        RetrofitClient.getInstance().newGsonApi()
                .getDownloadedProgramObservable(baseId, type, "program")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .subscribe(new Observer<DownloadedBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DownloadedBean o) {
                        // Only a reply with status "100200" is stored. Its baseId and type are set
                        // from the request so the next initData finds it through
                        // findByBaseIdAndType.
                        if(o != null && "100200".equals(o.getStatus())) {
                            o.setBaseId(baseId);
                            o.setProgramType(programType);
                            downloadedDao.save(o);
                            initData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        return null;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void initContent(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.rv_downloaded);
        refreshLayout = v.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_purple,
                android.R.color.holo_orange_light, android.R.color.holo_green_light, android.R.color.holo_red_light);
        emptyView = v.findViewById(R.id.rl_download_no_data);
        downloadAdapter = new DownloadedAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(downloadAdapter);
        // Pull-to-refresh runs the whole load again.
        refreshLayout.setOnRefreshListener(this::initData);
        // The adapter passes the remaining list after it deletes an entry, so the empty view can
        // appear without a reload.
        downloadAdapter.setDeleteListener(this::updateEmptyView);
    }

    /**
     * This only ever shows the empty view. Hiding it again is done by onPostExecute on the next
     * load.
     */
    private void updateEmptyView(List<DownloadedBean> list) {
        if (list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResId() {
        return R.layout.fragment_downloaded;
    }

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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(String msg) {
        // A delete or a play in the detail screen changes counts and flags, so either message
        // rebuilds the list.
        if ("downloaded_del".equals(msg) || "downloaded_play".equals(msg)) {
            initData();
        }
    }
}
