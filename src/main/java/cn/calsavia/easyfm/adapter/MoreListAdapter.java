/*
 * Binds program rows for a RecyclerView in one of four display modes chosen by listType, with each
 * mode setting its own colors, play highlight, download indicator or delete action in
 * onBindViewHolder. The rows come from the items list, which setItems replaces and appendItems
 * extends. Both call refreshClickState first, which flags items whose program id matches a stored
 * click record, so rows the user has opened render greyed. A row tap records a click and opens a
 * detail fragment chosen by the item's program type, falling back to mType. Delete actions confirm
 * through a dialog, then either call the remote favorite-delete API or remove the local download
 * files and DAO record, and hand the remaining list to DeleteListener. Binding casts the row's
 * context to MainActivity to reach the audio and download services, so the adapter must be hosted
 * by that activity.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder;
import cn.calsavia.easyfm.dao.FootprintDao;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.CollectionItem;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.fragment.BaseFragment;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter extends RecyclerView.Adapter<ProgramViewHolder> {

    /**
     * The listType values compared in onBindViewHolder; any other value, including the default
     * null, skips mode styling and binds only the shared text, time, tap handler and image.
     */
    public static final String ONAIR_TYPE = "onair";
    public static final String MORE_TYPE = "more";
    public static final String MY_COLLECTION_TYPE = "mycollection";
    public static final String MY_DOWNLOAD_TYPE = "mydownload";

    /**
     * Backing list: setItems and the two-argument constructor keep the caller's list object
     * itself, so removals done here by the delete handlers also change the caller's list.
     */
    private List<MoreDetailBean> items;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    /**
     * Only checked for being a MoreFragment; in that case the play button of MORE_TYPE rows calls
     * its playList with the row position.
     */
    private BaseFragment fragmentListener;
    private String listType;

    /**
     * Fallback program type: onRowClick uses it when an item has none, and outside download mode a
     * value of "2" or "6" makes the time line show day and length.
     */
    private String mType = "1";
    /**
     * Both flags are passed to holder.setOpen for collection and download rows only.
     */
    private boolean selectMode = false;
    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does not notify the adapter, so the new mode appears only as rows are next bound;
     * setSelectMode by contrast rebinds every row.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Holds the click records that refreshClickState reads and onRowClick writes, keyed by program
     * id.
     */
    private FootprintDao collectionDao;
    /**
     * Reports whether a media item finished downloading and stores the download records that
     * deleteLocal removes.
     */
    private MoreDetailDao downloadDao;
    /**
     * Passed through unchanged to OnAirFragment2.newInstanceWithBeans when a row is opened.
     */
    private int sourceType;

    /**
     * Starts from an empty list, so appendItems can add to it straight away.
     */
    public MoreListAdapter(Context context) {
        items = new ArrayList<>();
        downloadDao = new MoreDetailDao(context);
        collectionDao = new FootprintDao(context);
    }

    /**
     * collectionDao has to exist before refreshClickState runs, because that method reads it to
     * flag already-clicked items in the supplied list.
     */
    public MoreListAdapter(Context context, List<MoreDetailBean> items) {
        collectionDao = new FootprintDao(context);
        this.items = items;
        refreshClickState();
        downloadDao = new MoreDetailDao(context);
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setFragmentListener(BaseFragment fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * The insertion range starts at the old size: with 10 rows and 5 appended, positions 10 to 14
     * are reported. refreshClickState rescans the whole list, not only the new items.
     */
    public void appendItems(List<MoreDetailBean> items) {
        int pos = this.items.size();
        this.items.addAll(items);
        refreshClickState();
        if (MY_COLLECTION_TYPE.equals(listType)) {
            notifyItemRangeInserted(pos, items.size());
        } else {
            notifyItemRangeInserted(pos, items.size());
        }
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the list is replaced, click
     * flags are applied, and every row is rebound.
     */
    public void setItems(List<MoreDetailBean> items) {
        if (items == null) {
            return;
        }
        this.items = items;
        refreshClickState();
        notifyDataSetChanged();
    }

    /**
     * Compares every stored click id with every item's program id, so the work grows with clicks
     * times items. Flags are only ever set to true here, never cleared.
     */
    private void refreshClickState() {
        if (items != null && items.size() > 0) {
            List<CollectionItem> allClicks = collectionDao.getAll();
            if (allClicks != null && allClicks.size() > 0) {
                for (CollectionItem collectionItems : allClicks) {
                    for (int i = 0; i < items.size(); i++) {
                        if (collectionItems.getId().equals(items.get(i).getProgramId())) {
                            items.get(i).setHasClick(true);
                        }
                    }
                }
            }
        }
    }

    public List<MoreDetailBean> getItems() {
        return items;
    }

    /**
     * Every row inflates the same layout; the view type argument is not used.
     */
    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建View
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more_item, parent, false);
        return ProgramViewHolder.create(itemView);
    }

    @Override
    public void onBindViewHolder(final ProgramViewHolder holder, final int position) {
        //设置View
        if (ONAIR_TYPE.equals(listType)) {
            // On-air rows invert the colors of the other modes: a dark outer background and a
            // primary inner layout.
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimaryDark));
            holder.moreItemLayout.setBackgroundColor(holder.moreItemLayout.getResources().getColor(R.color.colorPrimary));
        } else if (MORE_TYPE.equals(listType)) {
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
            holder.moreItemLayout.setBackgroundColor(holder.moreItemLayout.getResources().getColor(R.color.colorPrimaryDark));

            // Compares the row's media URL, program id and type with the audio service's current
            // source; the matching row gets the accent play background and the selected time icon.
            boolean isSelected = ((MainActivity) holder.itemView.getContext()).getAudioService()
                    .isSameSource(items.get(position).getMediaUrl(), items.get(position).getProgramId(), items.get(position).getProgramType());

            if (isSelected) {
                holder.playView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorAccent));
                holder.timeIcon.setImageResource(R.mipmap.icon_time_select);
            } else {
                holder.playView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimaryDark));
                holder.timeIcon.setImageResource(R.mipmap.icon_time);
            }

            holder.playTipIcon.setVisibility(View.VISIBLE);

            // playList receives the position captured at bind time.
            if (fragmentListener != null && fragmentListener instanceof MoreFragment) {
                holder.playButton.setOnClickListener(v -> onTimeSelectClick(position, v));
            }
        } else if (MY_COLLECTION_TYPE.equals(listType)) {
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
            holder.moreItemLayout.setBackgroundColor(holder.moreItemLayout.getResources().getColor(R.color.colorPrimaryDark));
            holder.setOpen(selectMode, editMode);
            // Types "7" and "8", which onRowClick routes to MoreFragment lists, get no download
            // indicator.
            if (!items.get(position).getProgramType().equals("7") && !items.get(position).getProgramType().equals("8")) {
                // The download service's live state overrides the stored state, then the DAO's
                // completion check overrides both, so a finished download shows as completed
                // whatever the service reports.
                MoreDetailBean activeDownload = ((MainActivity) holder.itemView.getContext()).getDownloadService().getMoreDetailBean(items.get(position).getMediaUrl());
                if (activeDownload != null) {
                    items.get(position).setDownloadState(activeDownload.getDownloadState());
                }
                boolean isFinish = downloadDao.isDownloaded(items.get(position).getMediaUrl(),
                        items.get(position).getProgramId(), items.get(position).getProgramType());
                if (isFinish) {
                    items.get(position).setDownloadState(DownloadStateCallback.STATE_COMPLETED);
                }
                holder.downloadTipLayout.setVisibility(View.VISIBLE);
                // State 0 and any state not listed show the plain download icon; a completed
                // download shows the finished icon; a running download shows the progress bar
                // instead of the icon.
                if (items.get(position).getDownloadState() == 0) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_really_download);
                } else if (items.get(position).getDownloadState() == DownloadStateCallback.STATE_COMPLETED) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_finished_download);
                } else if (items.get(position).getDownloadState() == DownloadStateCallback.STATE_DOWNLOADING) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.mipmap.icon_really_download);
                }
            } else {
                holder.downloadTipLayout.setVisibility(View.GONE);
            }

            // The handler captures the bind-time position; deleteRemote uses it only to pick the
            // item when the dialog is confirmed.
            holder.deleteLayout.setOnClickListener(v -> onDeleteClick(holder, position, v));
        } else if (MY_DOWNLOAD_TYPE.equals(listType)) {
            holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
            holder.moreItemLayout.setBackgroundColor(holder.moreItemLayout.getResources().getColor(R.color.colorPrimaryDark));
            holder.setOpen(selectMode, editMode);

            holder.deleteLayout.setOnClickListener(v -> onDownloadDeleteClick(holder, position, v));

            // A completed download hides the status text. States -1, stopped and waiting show red
            // text with the download_fail, pause and waiting strings. Any other state makes the
            // text visible without setting its content in this method.
            int downloadState = items.get(position).getDownloadState();
            if (downloadState == DownloadStateCallback.STATE_COMPLETED) {
                holder.downloadText.setVisibility(View.GONE);
            } else {
                holder.downloadText.setVisibility(View.VISIBLE);
                if (downloadState == -1) {
                    holder.downloadText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red2));
                    holder.downloadText.setText(R.string.download_fail);
                }
                if (downloadState == DownloadStateCallback.STATE_STOPPED) {
                    holder.downloadText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red2));
                    holder.downloadText.setText(R.string.pause);
                }
                if (downloadState == DownloadStateCallback.STATE_WAITING) {
                    holder.downloadText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red2));
                    holder.downloadText.setText(R.string.waiting);
                }
            }
        }

        // From here on, binding is the same for every mode.
        holder.subInfoText.setText(items.get(position).getInfo());
        holder.infoText.setText(items.get(position).getTitle());
        // A null or empty program title hides the title line entirely instead of leaving a blank
        // gap.
        if (TextUtils.isEmpty(items.get(position).getProgramTitle())) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(items.get(position).getProgramTitle());
        }

        // The title turns grey only when the item was clicked and is not the audio service's
        // current source; a clicked item that is now playing stays white.
        holder.infoText.setTextColor(items.get(position).isHasClick()
                && !((MainActivity) holder.itemView.getContext()).getAudioService()
                .isSameSource(items.get(position).getMediaUrl(),
                        items.get(position).getProgramId(),
                        items.get(position).getProgramType())
                ? ContextCompat.getColor(holder.infoText.getContext(),
                R.color.color_a3a3a3)
                : ContextCompat.getColor(holder.infoText.getContext(), R.color.white));

        // Download rows use a stored time that already contains " | " as it is. Otherwise the row
        // shows the day alone when the time is empty, and day + " | " + time when it is not. For
        // example, day "Mon" and time "08:00" give "Mon | 08:00".
        if (MY_DOWNLOAD_TYPE.equals(listType)) {
            if (items.get(position).getTime() != null && items.get(position).getTime().contains(" | ")) {
                holder.timeText.setText(items.get(position).getTime());
            } else {
                holder.timeText.setText(TextUtils.isEmpty(items.get(position).getTime()) ? items.get(position).getDay()
                        : (items.get(position).getDay() + " | " + items.get(position).getTime()));
            }
        } else {
            // Types "2" and "6" show day and length. Other types treat the placeholder "00:00 -
            // 00:00" like an empty time and show only the day.
            if ("2".equals(mType) || "6".equals(mType)) {
                holder.timeText.setText(String.format("%s | %s", items.get(position).getDay(), items.get(position).getLength()));
            } else {
                holder.timeText.setText(TextUtils.isEmpty(items.get(position).getTime()) || items.get(position).getTime().equals("00:00 - 00:00")
                        ? items.get(position).getDay() : (items.get(position).getDay() + " | " + items.get(position).getTime()));
            }
        }

        holder.clickView.setOnClickListener(v -> onRowClick(holder, position, v));

        // The image is loaded from the item's program URL into the row's image view.
        ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programImage);
    }

    /**
     * The cast holds because the play button listener is set only when fragmentListener is a
     * MoreFragment.
     */
    private void onTimeSelectClick(int position, View view) {
        ((MoreFragment) fragmentListener).playList(position);
    }

    /**
     * Shows a confirmation with the item title; only the positive button goes on to deleteRemote,
     * and the negative button just dismisses the dialog.
     */
    private void onDeleteClick(ProgramViewHolder holder, int position, View _v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
        builder.setTitle(R.string.del);
        builder.setMessage(String.format("%s？", items.get(position).getTitle()));
        builder.setPositiveButton(R.string.del, (dialogInterface, i) -> {
            deleteRemote(position, holder, dialogInterface, i);
        });
        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> {
            dismissDialog(dialogInterface, i);
        });
        builder.show();
    }

    /**
     * The item is captured when the delete is confirmed, so a row shift before the response
     * arrives does not change which item is removed. The request runs on the io scheduler and
     * results arrive on the main thread, so the list changes and adapter notifications happen on
     * the UI thread.
     */
    private void deleteRemote(int position, ProgramViewHolder holder, DialogInterface dialog, int which) {
        final MoreDetailBean item = items.get(position);
        RetrofitClient.getInstance().newGsonApi()
                .deleteFavoriteObservable(EZFMApplication.getInstance().getTempData().getSession(), item.getId())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // The observer is a raw type, so each emission is cast to NoDataBean here.
                handleResult((NoDataBean) o);
            }

            private void handleResult(NoDataBean noDataBean) {
                // A null body is treated like a network failure. Status 1 means success; any other
                // status shows the server's message.
                if (noDataBean != null) {
                    if (noDataBean.getStatus() == 1) {
                        // The index is looked up from the item captured when the delete was
                        // confirmed. After the removal, the count passed is the number of rows
                        // from that index to the end. For
                        // example, 5 rows with index 1 deleted leaves 4, so the count is 3.
                        // By identity: equals compares media URLs, which shows and live items lack.
                        int index = -1;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) == item) index = i;
                        }
                        // If the item is no longer in the list, nothing is removed, but the
                        // listener below still receives the list.
                        if (index >= 0) {
                            items.remove(index);
                            notifyItemRemoved(index);
                            // Rows after the removed one are rebound so that the positions their
                            // click handlers captured move down.
                            notifyItemRangeChanged(index, items.size() - index);
                        }
                        if (deleteListener != null) {
                            // The listener gets this adapter's own list after the removal, not a
                            // copy.
                            deleteListener.delete(items);
                        }
                    } else {
                        ToastUtils.showToast(holder.itemView.getContext(), noDataBean.getMessage());
                    }
                } else {
                    ToastUtils.showToast(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.net_error));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure in the stream shows the same generic network error toast.
                ToastUtils.showToast(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.net_error));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Cancel only closes the dialog, and the row is left untouched.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onDownloadDeleteClick(ProgramViewHolder holder, int position, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
        builder.setTitle(R.string.del);
        // This uses isCurrentStream, a different check from the isSameSource call used for
        // highlighting during binding.
        boolean isPlaying = ((MainActivity) holder.itemView.getContext()).getAudioService()
                .isCurrentStream(items.get(position).getMediaUrl(), items.get(position).getProgramId(),
                        items.get(position).getProgramType());
        // the download state is only looked up while the item is playing; 2 means finished
        if (isPlaying && DownloadStateCallback.STATE_COMPLETED == downloadDao.getDownloadState(items.get(position).getMediaUrl(),
                items.get(position).getProgramId(), items.get(position).getProgramType())) {
            // Only the message changes; confirming goes to deleteLocal either way.
            builder.setMessage(String.format("%s is playing, are you sure?", items.get(position).getTitle()));
        } else {
            builder.setMessage(String.format("%s?", items.get(position).getTitle()));
        }
        builder.setPositiveButton(R.string.del, (dialogInterface, i) -> {
            deleteLocal(holder, position, dialogInterface, i);
        });
        builder.setNegativeButton(R.string.label_cancel, (dialogInterface, i) -> {
            dismissDialogQuietly(dialogInterface, i);
        });
        builder.show();
    }

    /**
     * Stops the download task by media URL, then looks up the stored record by download id. It
     * deletes the file at the record's media path and the partial file named program id + last URL
     * segment + ".eztemp" in the external music directory, then deletes the record. For example,
     * id "12" and a URL ending in "a.mp3" give "12a.mp3.eztemp".
     */
    private void deleteLocal(ProgramViewHolder holder, int position, DialogInterface dialogInterface, int i) {
        try {
            ((MainActivity) holder.itemView.getContext()).getDownloadService().removeTask(items.get(position).getMediaUrl());
            MoreDetailBean detail = downloadDao.findByDownloadId(items.get(position).getDownloadId());
            if (detail != null) {
                // The stored record's media URL is treated as a local file path here.
                File file = new File(detail.getMediaUrl());
                if (file.exists()) {
                    file.delete();
                }
                String fileName = detail.getProgramId()
                        + StringUtils.getLastPathSegment(detail.getMediaUrl());
                String dirPath = holder.itemView.getContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath() + "/";
                File tempFile = new File(dirPath + fileName + ".eztemp");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            }
            downloadDao.deleteByDownloadId(items.get(position).getDownloadId());
        } catch (Exception e) {
            // Any failure during cleanup is printed and swallowed, and the row below is still
            // removed from the list.
            e.printStackTrace();
        }

        // Removes the row at its bind-time position, then rebinds the rows after it so their
        // captured positions shift. For example, 6 rows with position 2 removed leaves 5, so rows
        // 2 to 4 are rebound (a count of 3).
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
        if (deleteListener != null) {
            deleteListener.delete(items);
        }
    }

    private static void dismissDialogQuietly(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Notifies itemClickListener on every tap. Recording the click and opening a fragment happen
     * only when the row's context is a MainActivity.
     */
    private void onRowClick(ProgramViewHolder holder, int position, View itemView) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick();
        }
        if (holder.itemView.getContext() instanceof MainActivity) {
            if (!TextUtils.isEmpty(items.get(position).getProgramId())) {
                if (collectionDao != null) {
                    CollectionItem clickItem = new CollectionItem();
                    clickItem.setId(items.get(position).getProgramId());
                    // The click is saved before the flag is set. notifyItemChanged then rebinds
                    // the row so its title turns grey, unless the item is the current audio
                    // source.
                    collectionDao.save(clickItem);
                    items.get(position).setHasClick(true);

                    notifyItemChanged(position);
                }
            }

            try {
                // The item's own program type wins, and mType is used only when that type is null
                // or empty.
                String type = !TextUtils.isEmpty(items.get(position).getProgramType()) ? items.get(position).getProgramType() : mType;

                // Type "4" is handled before the switch with the "from_more" source tag. The
                // fragment tag is "onAir" + program id; for example, id "37" gives "onAir37".
                if (type.equals("4")) {
                    ((MainActivity) holder.itemView.getContext())
                            .showFragment(OnAirFragment2
                                    .newInstanceWithBeans(type,
                                            items.get(position).getProgramId(),
                                            "1",
                                            "from_more",
                                            items, sourceType), "onAir" + items.get(position).getProgramId());
                    return;
                }
                // Each playable type passes a different source tag along with the whole item list
                // and sourceType. Types "7" and "8" open MoreFragment lists, "9" opens
                // LaneDetailFragment by title, and unknown types fall to "from_his".
                switch (type) {
                    case "5":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(OnAirFragment2
                                        .newInstanceWithBeans(type,
                                                items.get(position).getProgramId(),
                                                "1",
                                                "from_rec_his",
                                                items, sourceType), "onAir" + items.get(position).getProgramId());
                        return;
                    case "6":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(OnAirFragment2
                                        .newInstanceWithBeans(type,
                                                items.get(position).getProgramId(),
                                                "1",
                                                "from_rec_sel",
                                                items, sourceType), "onAir" + items.get(position).getProgramId());
                        break;
                    case "7":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(MoreFragment
                                        .newInstance("history", items.get(position).getProgramTitle(), items.get(position).getProgramId()));
                        break;
                    case "8":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(MoreFragment.newInstance("ezfm_rec_history",
                                        items.get(position).getProgramTitle(), items.get(position).getProgramId()));
                        break;
                    case "9":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(LaneDetailFragment.newInstance(items.get(position).getTitle(), items.get(position).getProgramId()));
                        break;
                    case "2":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(OnAirFragment2
                                        .newInstanceWithBeans(type,
                                                items.get(position).getProgramId(),
                                                "1",
                                                "from_selection",
                                                items, sourceType), "onAir" + items.get(position).getProgramId());
                        break;
                    case "3":
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(OnAirFragment2
                                        .newInstanceWithBeans(type,
                                                items.get(position).getProgramId(),
                                                "1",
                                                "from_recommended",
                                                items, sourceType), "onAir" + items.get(position).getProgramId());
                        break;
                    default:
                        ((MainActivity) holder.itemView.getContext())
                                .showFragment(OnAirFragment2
                                        .newInstanceWithBeans(type,
                                                items.get(position).getProgramId(),
                                                "1",
                                                "from_his",
                                                items, sourceType), "onAir" + items.get(position).getProgramId());
                        break;
                }
            } catch (Exception e) {
                // Exceptions thrown while opening the fragment are printed and swallowed, and the
                // click recorded above is kept.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds every row so that each holder's setOpen sees the new mode at once.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Fired on every row tap before the click is recorded or any navigation happens, and carries
     * no row data.
     */
    public interface ItemClickListener {
        void onItemClick();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Called after a remote or local delete with the adapter's current list, which already lacks
     * the deleted item when it was found.
     */
    public interface DeleteListener {
        void delete(List<MoreDetailBean> items);
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
