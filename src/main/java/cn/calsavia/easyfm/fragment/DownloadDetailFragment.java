/*
 * Shows the downloaded items of one program, picked by baseId and type, or the downloads with no
 * program when baseId is empty, and lets the user play them, reverse their order and delete a
 * selection. initData reads the list from MoreDetailDao on an io thread and gives it to the
 * adapter on the main thread, or closes the screen when the list is empty. The delete flag on each
 * MoreDetailBean is the selection state shared by the select-all button, refreshSelectAllButton
 * and the delete action. After a delete, and when the fragment is destroyed, it posts
 * "downloaded_del" on EventBus, and it listens for EventBus messages only between onStart and
 * onStop.
 */
package cn.calsavia.easyfm.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DownloadedAdapter2;
import cn.calsavia.easyfm.cache.CacheCleaner;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Keys under which newInstance stores the arguments that onCreate reads back.
     */
    private static final String argIdKey = "arg_id";
    private static final String argTypeKey = "arg_type";

    private TextView playAllView;
    private TextView sortView;
    private TextView editView;
    /**
     * Visible outside edit mode: tapping editView hides it and shows stateBar2, and tapping
     * cancelView does the reverse.
     */
    private LinearLayout stateBar1;
    private TextView selectAllView;
    private TextView cancelView;
    private TextView deleteView;
    private LinearLayout stateBar2;
    private DownloadedAdapter2 adapter;

    private String baseId;
    private String type;
    private boolean editMode;
    private MoreDetailDao dbManager;

    /**
     * True while the list is in the order the DAO returns it. initData reverses each fresh load
     * when this is false, so a reload keeps the order the user chose.
     */
    private boolean sortNewestFirst = true;

    /**
     * An empty or null baseId makes emitDownloads load the downloads that have no program instead
     * of one program's downloads.
     */
    public static DownloadDetailFragment newInstance(String baseId, String type) {
        DownloadDetailFragment fragment = new DownloadDetailFragment();
        Bundle args = new Bundle();
        args.putString(argTypeKey, type);
        args.putString(argIdKey, baseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dbManager is only created when arguments are present, so the fragment has to be built
        // through newInstance before initData runs.
        if (getArguments() != null) {
            baseId = getArguments().getString(argIdKey);
            type = getArguments().getString(argTypeKey);
            dbManager = new MoreDetailDao(activity);
        }
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void initContent(View v) {
        playAllView = v.findViewById(R.id.tv_play_all);
        sortView = v.findViewById(R.id.tv_sort);
        editView = v.findViewById(R.id.tv_edit);
        stateBar1 = v.findViewById(R.id.ll_state_bar_1);
        RecyclerView recyclerView = v.findViewById(R.id.rv_downloaded_detail);
        selectAllView = v.findViewById(R.id.tv_select_all);
        cancelView = v.findViewById(R.id.tv_cancel);
        deleteView = v.findViewById(R.id.tv_delete);
        stateBar2 = v.findViewById(R.id.ll_state_bar_2);

        adapter = new DownloadedAdapter2(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Each time an item's mark changes, this recomputes whether the button offers select all
        // or cancel.
        adapter.setOnSelectListener(this::refreshSelectAllButton);
    }

    /**
     * unchecked counts items not marked for deletion. While any item is unmarked the button offers
     * select all. When all are marked, or the list is empty, it offers cancel.
     */
    private void refreshSelectAllButton() {
        List<MoreDetailBean> beans = adapter.getItems();
        int unchecked = 0;
        for (int i = 0; i < beans.size(); i++) {
            MoreDetailBean bean = beans.get(i);
            if (!bean.isDelete()) unchecked += 1;
        }
        if (unchecked > 0) showSelectAllIcon();
        else showCancelSelectIcon();
    }

    @Override
    public void initData() {
        //read from db
        Observable<List<MoreDetailBean>> observable = Observable.create(this::emitDownloads);
        // The DAO query runs on an io thread, and the result comes back on the main thread, where
        // the adapter and activity may be touched.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<List<MoreDetailBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<MoreDetailBean> list) {
                        if (list.size() > 0) {
                            // Keep the chosen order across reloads; the loaded list is newest first.
                            if (!sortNewestFirst) Collections.reverse(list);
                            adapter.setItems(list);
                        } else {
                            // An empty result, for example after the last item was deleted, leaves
                            // the screen.
                            activity.onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Listeners are set again on every reload, which only replaces the same listener on each
        // view.
        playAllView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        editView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    /**
     * Emits a single list and never calls onComplete. It runs on the io thread chosen in initData.
     */
    private void emitDownloads(ObservableEmitter<List<MoreDetailBean>> emitter) {
        List<MoreDetailBean> list;
        if (TextUtils.isEmpty(baseId)) list = dbManager.getStandaloneDownloaded();
        else list = dbManager.findDownloadedByBase(baseId, type);
        emitter.onNext(list);
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.mydownload);
    }

    @Override
    public int getResId() {
        return R.layout.fragment_downloaded_detail;
    }

    @Override
    public void onClick(View v) {
        if (v == playAllView) {
            // Works on a copy so that filtering leaves the displayed list alone. Only entries
            // whose media URL contains ".mp3", ignoring case, stay: "/d/a.MP3" is kept, while
            // "/d/b.mp4" and an empty URL are dropped.
            List<MoreDetailBean> listAll = new ArrayList<MoreDetailBean>(adapter.getItems());
            Iterator<MoreDetailBean> itr = listAll.iterator();
            while(itr.hasNext()) {
                MoreDetailBean bean = itr.next();
                if(TextUtils.isEmpty(bean.getMediaUrl()))
                    itr.remove();
                else if(!bean.getMediaUrl().toLowerCase().contains(".mp3"))
                    itr.remove();
            }

            if (listAll.size() > 0) {
                // If the service's current playlist already contains every filtered item, the user
                // gets a toast, the list goes to setPlayList, and the method returns without
                // calling playList. Otherwise playback starts at index 0.
                if(activity.getAudioService().getPlayList() != null) {
                    //if currently playing
                    List<LiveDetailEntity> liveList = LiveDetailConverter.toLiveDetails(listAll);
                    if(activity.getAudioService().getPlayList().containsAll(liveList)) {
                        ToastUtils.showToast(activity, getString(R.string.list_playing));
                        activity.getAudioService().setPlayList(liveList);
                        return;
                    }
                }
                activity.getAudioService().playList(LiveDetailConverter.fromMoreDetails(listAll), 0);
            }
        } else if (v == sortView) {
            // The label is set to the order being switched to before the flag flips. Reversing the
            // adapter's own list in place changes what is shown without a reload.
            if (sortNewestFirst)
                sortView.setText(R.string.sort_oldest_to_newest);
            else
                sortView.setText(R.string.sort_newest_to_oldest);
            sortNewestFirst = !sortNewestFirst;

            Collections.reverse(adapter.getItems());
            adapter.notifyDataSetChanged();
        } else if (v == editView) {
            // Entering edit mode starts with nothing marked.
            adapter.setSelectAll(false);
            adapter.setEditMode(true);
            stateBar2.setVisibility(View.VISIBLE);
            stateBar1.setVisibility(View.GONE);
        } else if (v == cancelView) {
            adapter.setSelectAll(false);
            adapter.setEditMode(false);
            stateBar2.setVisibility(View.GONE);
            stateBar1.setVisibility(View.VISIBLE);
            // cancel() also clears every item's mark and resets the select-all button, so the next
            // edit session starts clean.
            cancel();
        } else if (v == deleteView) {
            // Collects the download ids of the marked items. If none are marked, a toast is shown
            // instead of the confirm dialog.
            List<String> list = new ArrayList<>();
            List<MoreDetailBean> listAll = new ArrayList<MoreDetailBean>(adapter.getItems());
            for (MoreDetailBean b : listAll) {
                if (b.isDelete()) {
                    String downloadId = b.getDownloadId();
                    list.add(downloadId);
                }
            }
            if (list.size() > 0) {
                DialogUtils.showDialog(activity, null,
                        getString(R.string.label_confirm_delete),
                        getString(R.string.label_delete),
                        getString(R.string.label_cancel),
                        ()->deleteItems(list),
                        DownloadDetailFragment::onDeleteCancelled);
            } else {
                ToastUtils.showToastRes(activity, R.string.delete_empty_select);
            }
        } else if (v == selectAllView) {
            // The button's current text decides the action: the select-all text marks everything,
            // and any other text unmarks everything.
            if (selectAllView.getText().equals(getString(R.string.select_all))) {
                select();
            } else {
                cancel();
            }
        }
    }

    private static void onDeleteCancelled() {

    }

    private void deleteItems(List<String> list) {
        // CacheCleaner removes the entries by download id and then calls reloadAfterDelete.
        new CacheCleaner(activity.getApplicationContext()).clearList(list, this::reloadAfterDelete);
    }

    private void reloadAfterDelete() {
        // Reloads this list, and "downloaded_del" makes DownloadedFragment rebuild its grouped
        // list too.
        initData();
        EventBus.getDefault().post("downloaded_del");
    }

    private void showSelectAllIcon() {
        selectAllView.setText(R.string.select_all);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_download_select);
        // setCompoundDrawables draws with the bounds it is given, so the bounds are set to the
        // drawable's own minimum size first. The 10dp padding is converted to pixels for this
        // screen.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        selectAllView.setCompoundDrawables(drawable, null, null, null);
        selectAllView.setCompoundDrawablePadding(DisplayUtils.dp2px(activity, 10.0F));
    }

    private void showCancelSelectIcon() {
        selectAllView.setText(R.string.cancel_select_all);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_download_selected);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        selectAllView.setCompoundDrawables(drawable, null, null, null);
        selectAllView.setCompoundDrawablePadding(DisplayUtils.dp2px(activity, 10.0F));
    }

    /**
     * Marks every item for deletion and switches the button to cancel. notifyDataSetChanged
     * redraws every row with its new mark.
     */
    private void select() {
        showCancelSelectIcon();
        for (MoreDetailBean b : adapter.getItems()) {
            b.setDelete(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void cancel() {
        showSelectAllIcon();
        for (MoreDetailBean b : adapter.getItems()) {
            b.setDelete(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the new-item flags runs on an io thread with no observeOn, so onComplete posts
        // "downloaded_del" from that thread. Subscribers declared with ThreadMode.MAIN still
        // receive it on the main thread.
        Observable.create(this::markAllRead)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post("downloaded_del");
                    }
                })
        ;
    }

    private void markAllRead(ObservableEmitter<String> emitter) {
        // Uses its own DAO instance. It sets newItem to 0 on every row for this baseId and type,
        // saves each row, then completes without emitting anything.
        MoreDetailDao moreDetailDao = new MoreDetailDao(activity);
        List<MoreDetailBean> list = moreDetailDao.findByBaseAndType(baseId, type);
        for (MoreDetailBean bean : list) {
            bean.setNewItem(0);
            moreDetailDao.save(bean);
        }
        emitter.onComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events only reach this fragment while it is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(String msg) {
        // Only "downloaded_play" reloads here. The "downloaded_del" that this fragment posts
        // itself is ignored.
        if ("downloaded_play".equals(msg)) {
            initData();
        }
    }
}
