/*
 * Lists play-history entries followed by one delete-all button row, which appears only while the
 * list is non-empty. Both row types share one click listener, and onItemClick tells them apart by
 * position. An index past the entries opens a confirmation dialog; an entry index opens a screen
 * chosen by the entry's type string. Confirming deletes every stored entry of this adapter's
 * history type through HistoryDao, empties the list and calls the delete callback.
 */
package cn.calsavia.easyfm.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ClickViewHolder;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.fragment.PlayHistorySubFragment;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Media type handed to HistoryDao.deleteByMediaType when the user confirms clearing.
     */
    private int historyType;
    private static int TYPE_ITEM = 0;
    private static int TYPE_DELETE = 1;
    private List<HistoryEntity> items;
    private PlayHistorySubFragment.OnDeleteListener deleteCallback;

    public HistoryAdapter(int historyType) {
        items = new ArrayList<>();
        this.historyType = historyType;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen here.
     */
    public void setItems(List<HistoryEntity> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setDeleteCallback(PlayHistorySubFragment.OnDeleteListener callback) {
        this.deleteCallback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_more_item, parent, false);
            ProgramViewHolder holder = ProgramViewHolder.create(view);
            holder.setItemClickListener(clickListener);
            return holder;
        } else if (viewType == TYPE_DELETE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_delete_button, parent, false);
            return ClickViewHolder.create(view, clickListener);
        }
        return null;
    }

    private ItemClickListener clickListener = (view, position) -> onItemClick(view, position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only entry rows take data; the delete button row has nothing to bind.
        if (holder instanceof ProgramViewHolder) {
            ((ProgramViewHolder) holder).bindHistory(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 entries give 4 rows, the last being the delete button, while no entries
        // give no rows, so the button disappears as well.
        if (items.size() > 0) {
            return items.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0) {
            return TYPE_ITEM;
        } else {
            // The row right after the last entry, at position items.size(), is the delete button.
            if (position == items.size()) {
                return TYPE_DELETE;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    private void onItemClick(View view, int position) {
        // The delete button sits at items.size(), so its tap lands in this branch and asks for
        // confirmation before anything is removed.
        if (position >= items.size() || position < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(R.string.del);
            builder.setMessage(R.string.message_confirm_clear_history);
            builder.setPositiveButton(R.string.del, (dialog, which) -> onConfirmDelete(view, dialog, which));
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> onCancelDelete(dialog, which));
            builder.show();
        } else {
            try {
                // Each case builds a destination from the entry and has the hosting MainActivity
                // show it. Types "3", "5", "6" and "2" open OnAirFragment2 by episode id, each
                // with its own source label. "7" and "8" open MoreFragment, "9" opens
                // LaneDetailFragment by program id, and any other type opens OnAirFragment2 tagged
                // by program id. A context that is not a MainActivity, or any other exception, is
                // caught and only printed.
                switch (items.get(position).getType()) {
                    case "3":// 推荐节目点播
                        ((MainActivity) view.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getType(),
                                items.get(position).getEpisodeId(), "1", "from_recommended"), "onAir" + items.get(position).getEpisodeId());
                        break;
                    case "5":// 历史记录
                        ((MainActivity) view.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getType(),
                                items.get(position).getEpisodeId(), "1", "from_rec_his"), "onAir" + items.get(position).getEpisodeId());
                        break;
                    case "6":
                        ((MainActivity) view.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getType(),
                                items.get(position).getEpisodeId(), "1", "from_rec_sel"), "onAir" + items.get(position).getEpisodeId());
                        break;
                    case "2":// 特集
                        ((MainActivity) view.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getType(),
                                items.get(position).getEpisodeId(), "1", "from_selection"), "onAir" + items.get(position).getEpisodeId());
                        break;
                    case "7": // 历史记录
                        ((MainActivity) view.getContext()).showFragment(MoreFragment.newInstance("history", items.get(position).getProgramTitle(),
                                items.get(position).getEpisodeId()));
                        break;
                    case "8":
                        ((MainActivity) view.getContext()).showFragment(MoreFragment.newInstance("ezfm_rec_history", items.get(position).getProgramTitle(),
                                items.get(position).getEpisodeId()));
                        break;
                    case "9":
                        ((MainActivity) view.getContext()).showFragment(LaneDetailFragment.newInstance(items.get(position).getTitle(), items.get(position).getProgramId()));
                        break;
                    default:// 节目点播
                        ((MainActivity) view.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getType(),
                                items.get(position).getEpisodeId(), "1", "from_his"), "onAir" + items.get(position).getProgramId());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onConfirmDelete(View view, DialogInterface dialog, int which) {
        // The stored history is deleted before the in-memory list is cleared, so the screen and
        // the database both end up empty once the dialog closes.
        HistoryDao dao = new HistoryDao(view.getContext());
        dao.deleteByMediaType(historyType);
        items.clear();
        notifyDataSetChanged();
        if (deleteCallback != null) {
            deleteCallback.onDelete();
        }
    }

    /**
     * Cancel only closes the dialog; the list and the database stay as they were.
     */
    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
