/*
 * Shows page-range choices for an episode list, such as "1~20", built by buildEpisodes from page
 * counts. Each row is bound by an EpisodeViewHolder, which receives the click listener given to
 * the constructor.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.EpisodeViewHolder;
import cn.calsavia.easyfm.entity.SelectableItem;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for episode list.
 */
public class EpisodeAdapter extends RecyclerView.Adapter {
    private List<SelectableItem> items = new ArrayList<>();
    private ItemClickListener listener;

    public EpisodeAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    public EpisodeViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(R.layout.item_episode, parent, false);
        return EpisodeViewHolder.create(layout, listener);
    }

    public void bindHolder(EpisodeViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds one item per page with its 1-based page number, a start~end label, and a selected
     * flag set on the page equal to currentPage, then replaces the list. A pageSize of 0 falls
     * back to 20. The last page's end is clamped to nums: pageSize 20, pages 3 and nums 45 give
     * "1~20", "21~40" and "41~45". A pages value of 0 gives an empty list.
     */
    public void buildEpisodes(int pageSize, int pages, int nums, int currentPage) {
        if (pageSize == 0) {
            pageSize = 20;
        }

        List<SelectableItem> list = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            SelectableItem item = new SelectableItem();
            item.setQuantity(i + 1);
            int start = i * pageSize + 1;
            int end = (i + 1) * pageSize;
            if (end > nums) {
                end = nums;
            }
            item.setLabel("" + start + "~" + end);
            item.setSelect((i + 1) == currentPage);
            list.add(item);
        }

        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EpisodeViewHolder)holder, position);
    }
}
