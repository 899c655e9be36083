/*
 * Shows downloaded episodes in a RecyclerView and lets the user play, select or delete them.
 * bindHolder colours each row from the bean's delete, new and read flags and builds the time text.
 * It also wires three actions: a tap, a tap on the selection area and a long press. A tap opens
 * VideoActivity for video-like URLs, or otherwise hands the whole list and the tapped index to the
 * activity's audio service. Playing audio clears the item's new flag in the database on an IO
 * thread, then redraws the row on the main thread. A confirmed long press deletes the cached
 * download and removes its row.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.VideoActivity;
import cn.calsavia.easyfm.adapter.holder.MoreProgramViewHolder;
import cn.calsavia.easyfm.cache.CacheCleaner;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.utils.DialogUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.LiveDetailConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadedAdapter2 extends RecyclerView.Adapter {

    /**
     * Backing list; the list-taking constructor and setItems keep the caller's list by reference,
     * and getItems returns that same instance.
     */
    private List<MoreDetailBean> items = new ArrayList<>();
    private DownloadedAdapter2.OnItemClickListener itemClickListener;
    private DownloadedAdapter2.OnDeleteListener deleteListener;
    private DownloadedAdapter2.OnSelectListener selectListener;
    private String mType = "1";
    private MainActivity activity;
    /**
     * Both flags are passed to every holder's swipe on bind; setEditMode redraws all rows, while
     * setSelectAll only stores the flag, which shows on the next bind.
     */
    private boolean editMode = false;
    private boolean selectAll = false;
    private MoreDetailDao downloadDbHelper;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MoreProgramViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DownloadedAdapter2(MainActivity activity) {
        this.activity = activity;
    }

    public DownloadedAdapter2(MainActivity activity, List<MoreDetailBean> items) {
        this.activity = activity;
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

    public MoreProgramViewHolder createHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded_list, parent, false);
        downloadDbHelper = new MoreDetailDao(parent.getContext());
        return new MoreProgramViewHolder(itemView);
    }

    public void bindHolder(final MoreProgramViewHolder holder, final int position) {
        // Colours are set on every bind because a recycled holder keeps whatever its previous row
        // applied.
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorPrimary));
        holder.itemLayout.setBackgroundColor(holder.itemLayout.getResources().getColor(R.color.colorPrimaryDark));
        holder.swipe(editMode, selectAll);
        // The bean's delete flag doubles as the selection mark shown by the icon.
        if (items.get(position).isDelete()) {
            holder.deleteIcon.setImageResource(R.mipmap.icon_download_selected);
        } else {
            holder.deleteIcon.setImageResource(R.mipmap.icon_download_select);
        }
        // Only newItem == 1 shows the badge; any other value hides it.
        if (items.get(position).getNewItem() == 1) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        // Read items (hasRead == 1) get white text; all others use the grey colour.
        if (items.get(position).getHasRead() == 1) {
            holder.infoView.setTextColor(Color.WHITE);
            holder.statusView.setTextColor(Color.WHITE);
        } else {
            holder.infoView.setTextColor(holder.itemView.getResources().getColor(R.color.textColorCCC));
            holder.statusView.setTextColor(holder.itemView.getResources().getColor(R.color.textColorCCC));
        }
        // Toggles the selection flag, redraws just this row, then tells the select listener if one
        // is set.
        holder.deleteLayout.setOnClickListener(v -> {
            if (items.get(position).isDelete()) {
                items.get(position).setDelete(false);
            } else {
                items.get(position).setDelete(true);
            }
            notifyItemChanged(position);
            if (selectListener != null) {
                selectListener.onSelect();
            }
        });
        holder.statusView.setText(items.get(position).getInfo());
        holder.infoView.setText(items.get(position).getTitle());

        // A time that already contains " | " is shown as is. Otherwise a null or empty time shows
        // only the day, and any other time is joined after the day. For example, day "Mon" and
        // time "08:00" give "Mon | 08:00".
        if (items.get(position).getTime() != null  && items.get(position).getTime().contains(" | ")) {
            holder.timeView.setText(items.get(position).getTime());
        } else {
            holder.timeView.setText(TextUtils.isEmpty(items.get(position).getTime()) ?  items.get(position).getDay() :  items.get(position).getDay() + " | " + items.get(position).getTime());
        }
        holder.itemView.setOnClickListener(v -> {
            // The extension test is a substring match anywhere in the URL. A match starts
            // VideoActivity with the URL, the title and the serialized bean under "bean". Anything
            // else is played as audio through the hosting MainActivity.
            if (items.get(position).getMediaUrl().contains(".mp4") || items.get(position).getMediaUrl().contains(".3gp") || items.get(position).getMediaUrl().contains(".flv") || items.get(position).getMediaUrl().contains(".mov")) {
                Intent intent = new Intent(holder.itemView.getContext(), VideoActivity.class);
                intent.putExtra("url", items.get(position).getMediaUrl());
                intent.putExtra("title", items.get(position).getTitle());
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", items.get(position));
                intent.putExtras(bundle);
                holder.itemView.getContext().startActivity(intent);
            } else {
                MainActivity context = (MainActivity) holder.itemView.getContext();
                playAudio(items, context, position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            // On confirm, clearOne removes the cached file by download id and posts the delete
            // event through its callback. The row is then removed, and an empty list sends the
            // activity back. Returning true consumes the long press.
            DialogUtils.showDialog(holder.itemView.getContext(), null, holder.itemView.getContext().getString(R.string.delete_episode_message, items.get(position).getTitle()), holder.itemView.getContext().getString(R.string.label_confirm_delete), holder.itemView.getContext().getString(R.string.label_cancel), () -> {
                new CacheCleaner(holder.itemView.getContext()).clearOne(items.get(position).getDownloadId(), DownloadedAdapter2::postDeleteEvent);
                items.remove(position);
                notifyItemRemoved(position);
                // Rows after the removed one are rebound because their listeners captured their
                // position at bind time. For example, removing row 2 of 6 rebinds positions 2 to
                // 4.
                notifyItemRangeChanged(position, items.size() - position);
                if (getItemCount() <= 0) {
                    activity.onBackPressed();
                }
            }, DownloadedAdapter2::doNothing);


            return true;
        });
        ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programIcon);
    }

    /**
     * Completion callback for clearOne; posts the plain string "downloaded_del" on the default
     * EventBus.
     */
    private static void postDeleteEvent() {
        EventBus.getDefault().post("downloaded_del");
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

    public void setOnItemClickListener(DownloadedAdapter2.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnDeleteListener(DownloadedAdapter2.OnDeleteListener onDeleteListener) {
        deleteListener = onDeleteListener;
    }

    public void setOnSelectListener(DownloadedAdapter2.OnSelectListener onSelectListener) {
        selectListener = onSelectListener;
    }

    public interface OnItemClickListener {
        void onItemClick();

    }

    public interface OnDeleteListener {
        void delete(List<MoreDetailBean> items);
    }

    public interface OnSelectListener {
        void onSelect();
    }

    /**
     * A null list or an index past the end does nothing. Otherwise the service receives the whole
     * converted list with the start index. The database write then runs on an IO thread, and
     * onComplete, delivered on the main thread, clears the in-memory new flag and redraws the row.
     * onError is empty, so a failed write leaves the badge shown.
     */
    private void playAudio(List<MoreDetailBean> items, final MainActivity context, final int index) {
        if (items == null || index >= items.size()) return;
        context.getAudioService().playList(LiveDetailConverter.fromMoreDetails(items), index);
        Observable.create((ObservableOnSubscribe<String>) e -> {
            markAsRead(context, items, index, e);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String o) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                items.get(index).setNewItem(0);
                notifyItemChanged(index);
            }
        });
    }

    /**
     * Loads the stored bean by the list item's download id, clears its new flag and saves it. It
     * then completes the emitter, which triggers onComplete in playAudio.
     */
    private static void markAsRead(MainActivity context, List items, int index, ObservableEmitter e) {
        final MoreDetailDao dao = new MoreDetailDao(context.getApplicationContext());
        MoreDetailBean item = dao.findByDownloadId(((MoreDetailBean) items.get(index)).getDownloadId());
        item.setNewItem(0);
        dao.save(item);
        e.onComplete();
    }

    /**
     * Cancel action for the delete dialog.
     */
    private static void doNothing() {
        //do nothing
    }
}
