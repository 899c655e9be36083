/*
 * Lists downloaded items and handles taps and deletes on them. An item with an empty baseId is a
 * single episode, and one with a baseId is a column; bindHolder, onItemClick and onItemLongClick
 * each branch on this. Tapping an episode plays audio through the MainActivity audio service or
 * opens VideoActivity for video, then marks the record read in the database on an io thread and
 * posts "downloaded_del" on EventBus. Tapping a column opens DownloadDetailFragment instead. A
 * long press asks for confirmation, then clears the files through CacheCleaner, drops the row and
 * reports the remaining list to the DeleteListener. The click paths cast the row's context to
 * MainActivity, so the list has to be hosted there.
 */
package cn.calsavia.easyfm.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.calsavia.easyfm.adapter.holder.DownloadedViewHolder;
import cn.calsavia.easyfm.cache.CacheCleaner;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.DownloadedBean;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.fragment.DownloadDetailFragment;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter of Downloaded page.
 */
public class DownloadedAdapter extends RecyclerView.Adapter {
    /**
     * setData replaces this with the caller's own list, so removals on delete also change that
     * list.
     */
    List<DownloadedBean> items = new ArrayList<>();
    /**
     * Optional. When set, it receives the shortened list after each confirmed delete.
     */
    private DeleteListener listener;

    public interface DeleteListener {
        void delete(List<DownloadedBean> items);
    }

    public DownloadedViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(R.layout.item_downloaded, parent, false);
        return new DownloadedViewHolder(layout);
    }

    /**
     * An episode row shows its day in numView. A column row shows its episode count, using a
     * separate singular string when the count is 1.
     */
    public void bindHolder(DownloadedViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        if (TextUtils.isEmpty(items.get(position).getBaseId())) {
            holder.numView.setText(items.get(position).getDay());
        } else {
            if (items.get(position).getNum() == 1) {
                holder.numView.setText(holder.numView.getContext().getString(R.string.episode_total_count_1));
            } else {
                holder.numView.setText(holder.numView.getContext().getString(R.string.episode_total_count,
                        items.get(position).getNum()));
            }
        }
        holder.sizeView.setText(items.get(position).getSize());
        holder.infoView.setText(items.get(position).getInfo());

        /**
         * is new icon show
         */
        if (items.get(position).isNewItem()) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        ImageLoaderUtils.loadImage(items.get(position).getPicUrl(), holder.downloadedIcon);

        // Type 0 gets the audio icon, and any other type gets the video icon.
        if (items.get(position).getType() == 0) {
            holder.categoryIcon.setImageResource(R.mipmap.icon_download_audio);
        } else {
            holder.categoryIcon.setImageResource(R.mipmap.icon_download_video);
        }

        // Read items get white title and info text, and unread ones get the textColorCCC color.
        if (items.get(position).isHasRead()) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.infoView.setTextColor(Color.WHITE);
        } else {
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.textColorCCC));
            holder.infoView.setTextColor(holder.itemView.getResources().getColor(R.color.textColorCCC));
        }

        // Both listeners capture the position at bind time. This is why a delete also notifies the
        // rows after the removed one, so they are rebound with their new positions.
        holder.itemView.setOnClickListener((view) -> {
            onItemClick(position, holder, view);
        });

        holder.itemView.setOnLongClickListener((view) -> {
            return onItemLongClick(holder, position, view);
        });
    }

    private void onItemClick(int position, DownloadedViewHolder holder, View view) {
        if (TextUtils.isEmpty(items.get(position).getBaseId())) {
            // Type 0 is audio and goes to the audio service; every other type is launched as
            // video.
            if (items.get(position).getType() == 0) {
                playDownloaded(items.get(position), (MainActivity) holder.itemView.getContext());
            } else {
                // The play is recorded before VideoActivity starts, using the title, ids and
                // program type of this item.
                StatisticsUtils.recordProgramPlay(holder.itemView.getContext().getApplicationContext(),
                        items.get(position).getTitle(), items.get(position).getBaseId(),
                        items.get(position).getProgramId(), items.get(position).getProgramType(),
                        "1");
                ((MainActivity) holder.itemView.getContext()).beforeVideoPlay();
                Intent intent = new Intent(holder.itemView.getContext(), VideoActivity.class);
                intent.putExtra("url", items.get(position).getMediaUrl());
                intent.putExtra("title", items.get(position).getTitle());
                // VideoActivity gets the url and title as extras, plus a MoreDetailBean under
                // "bean"; hasSong is stored as 1 or 0.
                MoreDetailBean moreDetailBean = new MoreDetailBean();
                moreDetailBean.setTitle(items.get(position).getTitle());
                moreDetailBean.setProgramId(items.get(position).getProgramId());
                moreDetailBean.setProgramType(items.get(position).getProgramType());
                moreDetailBean.setBaseId(items.get(position).getBaseId());
                moreDetailBean.setMediaUrl(items.get(position).getMediaUrl());
                moreDetailBean.setProgramUrl(items.get(position).getProgramUrl());
                moreDetailBean.setInfo(items.get(position).getInfo());
                moreDetailBean.setHasSong(items.get(position).isHasSong()? 1 : 0);
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("bean", moreDetailBean);
                intent.putExtras(bundle1);
                holder.itemView.getContext().startActivity(intent);
            }
            // markRead does the database work on the io scheduler, and the observer runs on the
            // main thread. Only onComplete posts "downloaded_del", so if markRead throws, the
            // error goes to the empty onError and nothing is posted.
            Observable.<String>create((emitter) -> {
                markRead(holder, position, emitter);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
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
            });
        } else {
            ((MainActivity) holder.itemView.getContext()).showFragment(
                    DownloadDetailFragment.newInstance(items.get(position).getBaseId(),
                            items.get(position).getProgramType()));
            // Only the in-memory new flag is cleared here, and notifyItemChanged rebinds the row
            // to hide the new icon.
            items.get(position).setNewItem(false);
            notifyItemChanged(position);
        }
    }

    /**
     * Loads the stored MoreDetailBean by this item's downloadId, writes 0 to both its newItem and
     * hasRead fields, saves it, and completes the emitter, which fires the event in onItemClick's
     * observer.
     */
    private void markRead(DownloadedViewHolder holder, int position, ObservableEmitter<String> emitter) {
        MoreDetailDao moreDetailDao = new MoreDetailDao(holder.itemView.getContext());
        MoreDetailBean moreDetailBean = moreDetailDao.findByDownloadId(items.get(position).getDownloadId());
        moreDetailBean.setNewItem(0);
        moreDetailBean.setHasRead(0);
        moreDetailDao.save(moreDetailBean);
        emitter.onComplete();
    }

    /**
     * Returning true consumes the long press, so the normal click listener does not also fire.
     */
    private boolean onItemLongClick(DownloadedViewHolder holder, int position, View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(holder.itemView.getContext());
        if (TextUtils.isEmpty(items.get(position).getBaseId())) {
            dialogBuilder.setMessage(holder.itemView.getContext().getString(R.string.delete_episode_message,
                    items.get(position).getTitle()));
        } else {
            dialogBuilder.setMessage(holder.itemView.getContext().getString(R.string.delete_column_message,
                    items.get(position).getTitle()));
        }

        // Deletion happens only from the positive button; the negative button just closes the
        // dialog.
        dialogBuilder.setPositiveButton(R.string.label_delete, (dialog, which) -> {
            onDeleteConfirmed(position, holder, dialog, which);
        });
        dialogBuilder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            onCancel(dialog, which);
        });
        dialogBuilder.show();
        return true;
    }

    private static void onCancel(DialogInterface dialog, int which) {

    }

    /**
     * Episodes are cleared by downloadId with clearOne, and columns by baseId and program type
     * with clearRange. Each callback posts "downloaded_del", and the row is then removed from the
     * list.
     */
    private void onDeleteConfirmed(int position, DownloadedViewHolder holder, DialogInterface dialog, int id) {
        if (TextUtils.isEmpty(items.get(position).getBaseId())) {
            CacheCleaner cacheCleaner = new CacheCleaner(holder.itemView.getContext());
            cacheCleaner.clearOne(items.get(position).getDownloadId(),
                    DownloadedAdapter::notifyEpisodeDeleted);
        } else {
            CacheCleaner cacheCleaner = new CacheCleaner(holder.itemView.getContext());
            cacheCleaner.clearRange(items.get(position).getBaseId(),
                    items.get(position).getProgramType(),
                    DownloadedAdapter::notifyColumnDeleted);
        }
        // The rows after the removed one are refreshed as well. For example, deleting position 1
        // of 5 leaves 4 items and rebinds positions 1 to 3, so their click listeners pick up the
        // shifted positions.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
        dialog.dismiss();
        if (listener != null) {
            listener.delete(items);
        }
    }

    /**
     * Both callbacks post the same "downloaded_del" event, so receivers cannot tell an episode
     * delete from a column delete.
     */
    private static void notifyEpisodeDeleted() {
        EventBus.getDefault().post("downloaded_del");
    }

    private static void notifyColumnDeleted() {
        EventBus.getDefault().post("downloaded_del");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list is ignored. Otherwise the list object is kept as it is, not copied.
     */
    public void setData(List<DownloadedBean> list) {
        if (list == null)
            return;
        items = list;
        notifyDataSetChanged();
    }

    public void setDeleteListener(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DownloadedViewHolder)holder, position);
    }

    /**
     * Builds a one-entry playlist from the downloaded item and starts it at index 0 on the
     * activity's audio service. Null items and type 1 (video) items are skipped.
     */
    private void playDownloaded(DownloadedBean item, MainActivity mainActivity) {
        if (item == null) {
            return;
        }
        if (item.getType() != 1) {//1 video 0 audio
            List<LiveDetailEntity> list = new ArrayList<>();
            LiveDetailEntity detailEntity = new LiveDetailEntity();
            // The title is unescaped twice, so doubly escaped entities are decoded. Example:
            // "&amp;amp;" becomes "&".
            detailEntity.setTitle(StringUtils.unescapeHtml(
                    StringUtils.unescapeHtml(item.getTitle())));
            // Both playTime and hosts are filled from the item's day, and canDownload is set to
            // "1".
            detailEntity.setAlbumUrl(item.getProgramUrl());
            detailEntity.setPlayTime(item.getDay());
            detailEntity.setRadioUrl(item.getMediaUrl());
            detailEntity.setPlayId(item.getProgramId());
            detailEntity.setCanDownload("1");
            detailEntity.setInfo(item.getInfo());
            detailEntity.setFavorateId(item.getFavoriteId());
            detailEntity.setIsFavorate(item.getIsFavorite());
            detailEntity.setType(item.getProgramType());
            detailEntity.setHosts(item.getDay());
            detailEntity.setShowMusicRecognize(item.isHasSong());
            list.add(detailEntity);
            mainActivity.getAudioService().playList(list, 0);
        }
    }
}
