/*
 * Lists downloads still in progress and lets the user pause, resume or delete each one. On every
 * bind, a row takes its live state from the activity's download service by media URL, stores its
 * download id as the view tag, and registers a DownloadListener with the service for that URL.
 * Each callback acts only when the event id equals the holder's current tag. It then updates the
 * bean and the holder, and forwards progress, start, cancel and completion to the optional
 * progressListener. A finished download removes its row. The delete icon confirms, pauses the
 * task, clears its cache, removes the row and reports the remaining list to the delete listener.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.MoreDetailViewHolder;
import cn.calsavia.easyfm.cache.CacheCleaner;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.service.DownloadStateCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadingAdapter extends RecyclerView.Adapter {

    /**
     * Backing list; the list-taking constructor and setItems keep the caller's list by reference,
     * and getItems returns that same instance.
     */
    private List<MoreDetailBean> items = new ArrayList<>();
    DownloadingAdapter.OnItemClickListener itemClickListener;
    DownloadingAdapter.OnDeleteListener deleteListener;
    /**
     * Single listener that receives the progress, start, cancel and complete events forwarded from
     * any row; setProgressListener replaces it.
     */
    private DownloadListener progressListener;
    private String mType = "1";
    /**
     * Both flags are passed to every holder's slide on bind; setEditMode redraws all rows, while
     * setSelectAll only stores the flag, which shows on the next bind.
     */
    private boolean editMode = false;
    private boolean selectAll = false;
    private MoreDetailDao downloadDbHelper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MoreDetailViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Starts with the default empty list; this is the only place the dao is built.
     */
    public DownloadingAdapter(Context context) {
        downloadDbHelper = new MoreDetailDao(context);
    }

    public DownloadingAdapter(List<MoreDetailBean> items) {
        this.items = items;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * Appends at the end and notifies only the new range, e.g. 3 existing plus 2 added inserts
     * positions 3 and 4.
     */
    public void addItems(List<MoreDetailBean> items2) {
        int start = items.size();
        items.addAll(items2);
        notifyItemRangeInserted(start, items2.size());
    }

    /**
     * Empties the list in place, so a list handed in through setItems or the constructor is
     * emptied as well.
     */
    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
    }


    public void setType(String type) {
        mType = type;
    }

    /**
     * A null list is ignored and the current items stay; otherwise every row is rebound to the new
     * list.
     */
    public void setItems(List<MoreDetailBean> data) {
        if (data == null) {
            return;
        }

        items = data;
        notifyDataSetChanged();
    }

    public List<MoreDetailBean> getItems() {
        return items;
    }

    public MoreDetailViewHolder createHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloading_list, parent, false);
        return new MoreDetailViewHolder(itemView);
    }

    public void bindHolder(final MoreDetailViewHolder holder, final int position) {
        // A null entry leaves the holder untouched.
        if (items.get(position) == null) return;
        // Colours are reset on each bind because a recycled holder keeps the previous row's
        // settings.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
        holder.itemLayout.setBackgroundColor(holder.itemLayout.getResources().getColor(R.color.colorPrimaryDark));
        holder.slide(editMode, selectAll);

        // When the service knows the media URL, its state overrides the stored one, so the row
        // shows the live task. An unknown URL or an empty URL keeps the stored state.
        if (!TextUtils.isEmpty(items.get(position).getMediaUrl())) {
            MainActivity activity = (MainActivity) holder.itemView.getContext();
            MoreDetailBean item = activity.getDownloadService().getMoreDetailBean(items.get(position).getMediaUrl());
            if (item != null) {
                items.get(position).setDownloadState(item.getDownloadState());
            }
        }

        holder.bind(items.get(position));
        // The tag is overwritten on every rebind, so callbacks registered for an earlier row stop
        // matching this holder once it shows another download.
        holder.itemView.setTag(items.get(position).getDownloadId());
        // The program header appears only when the program title is non-empty.
        if (TextUtils.isEmpty(items.get(position).getProgramTitle())) {
            holder.headerTitle.setVisibility(View.GONE);
        } else {
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.headerTitle.setText(items.get(position).getProgramTitle());
        }

        ((MainActivity) holder.itemView.getContext()).getDownloadService().bindListener(new DownloadListener() {
            // Callbacks return early when the position they captured at bind time is past the list
            // end. Negative total or current values only swap the icon to pause. For example,
            // total 1000 and current 250 set the state to downloading, max to 1000 and progress to
            // 250, then forward the event.
            @Override
            public void onDownloadProgress(String id, long total, long current) {
                if (position >= items.size()) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    holder.downloadIcon.setImageResource(R.mipmap.icon_download_pause);
                    if (current >= 0 && total >= 0) {
                        items.get(position).setDownloadState(DownloadStateCallback.STATE_DOWNLOADING);
                        items.get(position).setMax(total);
                        items.get(position).setProgress(current);
                        holder.updateProgress(total, current);
                        if (progressListener != null) {
                            progressListener.onDownloadProgress(id, total, current);
                        }
                    }
                }
            }

            @Override
            public void onPause(String id) {
                if (position >= items.size() || position < 0) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    // A pause reports the waiting state; -1 (an error) has no name.
                    items.get(position).setDownloadState(DownloadStateCallback.STATE_WAITING);
                    holder.setDownloadState(DownloadStateCallback.STATE_WAITING);
                }
            }

            // An error is stored as state -1 on both the bean and the holder; it is not forwarded.
            @Override
            public void onError(String id) {
                if (position >= items.size() || position < 0) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    items.get(position).setDownloadState(-1);
                    holder.setDownloadState(-1);
                }
            }

            // A cancel marks the row stopped and is forwarded.
            @Override
            public void onCancel(String id) {
                if (position >= items.size() || position < 0) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    items.get(position).setDownloadState(DownloadStateCallback.STATE_STOPPED);
                    holder.setDownloadState(DownloadStateCallback.STATE_STOPPED);
                    if (progressListener != null) {
                        progressListener.onCancel(id);

                    }
                }
            }

            // A start marks the row starting and is forwarded.
            @Override
            public void onStart(String id) {
                if (position >= items.size() || position < 0) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    items.get(position).setDownloadState(DownloadStateCallback.STATE_STARTING);
                    holder.setDownloadState(DownloadStateCallback.STATE_STARTING);
                    if (progressListener != null) {
                        progressListener.onStart(id);

                    }
                }
            }

            // A finished download hides the progress text and removes the row at its captured
            // position. Later rows are rebound so their captured positions shift, and the event is
            // forwarded.
            @Override
            public void onComplete(String id) {
                if (position >= items.size() || position < 0) {
                    return;
                }
                if (id != null && id.equals(holder.itemView.getTag())) {
                    holder.downloadText.setVisibility(View.GONE);
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, items.size() - position);
                    if (progressListener != null) {
                        progressListener.onComplete(id);

                    }
                }
            }
        }, items.get(position).getMediaUrl());


        // Waiting or downloading tasks are paused; any other state starts the download. The redraw
        // re-reads the state from the service during bind.
        holder.downloadIcon.setOnClickListener(v -> {
            if (items.get(position).getDownloadState() == DownloadStateCallback.STATE_WAITING || items.get(position).getDownloadState() == DownloadStateCallback.STATE_DOWNLOADING) {
                ((MainActivity) holder.itemView.getContext()).getDownloadService().pauseTask(items.get(position).getDownloadId());
            } else {
                ((MainActivity) holder.itemView.getContext()).getDownloadService().startDownload(items.get(position), false);
            }
            notifyItemChanged(position);
        });
        holder.downloadDeleteIcon.setOnClickListener(v -> {
            // The bean is captured at click time and looked up again on confirm. The entry removed
            // is then the one shown in the dialog even if positions moved, and a bean already gone
            // does nothing.
            final MoreDetailBean bean = items.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(holder.itemView.getContext());
            builder.setTitle(R.string.del);
            builder.setMessage(items.get(position).getTitle() + "?");
            builder.setPositiveButton(R.string.del, (dialog, which) -> {
                int index = items.indexOf(bean);
                if (index < 0) {
                    return;
                }
                // Errors from pausing or clearing the cache are only printed, so the row is still
                // removed.
                try {
                    ((MainActivity) holder.itemView.getContext()).getDownloadService().pauseTask(bean.getDownloadId());
                    new CacheCleaner(holder.itemView.getContext()).clearOne(bean.getDownloadId(), DownloadingAdapter::postDeleteEvent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                items.remove(index);
                notifyItemRemoved(index);
                notifyItemRangeChanged(index, items.size() - index);
                // The listener receives the same list instance, already without the deleted bean.
                if (deleteListener != null) {
                    deleteListener.delete(items);
                }
            });

            // Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.label_cancel, DownloadingAdapter::dismissDialog);
            builder.show();
        });

    }

    /**
     * Completion callback for clearOne; posts the same "downloaded_del" string on the default
     * EventBus as DownloadedAdapter2.
     */
    private static void postDeleteEvent() {
        EventBus.getDefault().post("downloaded_del");
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setOnItemClickListener(DownloadingAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(DownloadingAdapter.OnDeleteListener onDeleteListener) {
        deleteListener = onDeleteListener;
    }

    public void setProgressListener(DownloadListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OnItemClickListener {
        void onItemClick();

    }

    public interface OnDeleteListener {
        void delete(List<MoreDetailBean> items);
    }
}
