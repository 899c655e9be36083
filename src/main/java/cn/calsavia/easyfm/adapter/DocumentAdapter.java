/*
 * Shows a document as a header row followed by one row per paragraph, with one paragraph
 * highlighted. Adapter position 0 is the title and host header, and position n shows paragraph
 * n-1. For that reason getItemCount is one more than the paragraph count, and the view type is 0
 * for the header and 1 otherwise. The highlight is kept on the ParagraphEntity objects themselves,
 * and setSelectedIndex moves it while tracking the chosen paragraph in selectedIndex.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.TextColorHolder;
import cn.calsavia.easyfm.adapter.holder.TitleHostHolder;
import cn.calsavia.easyfm.entity.ParagraphEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to store the paragraphs of livedetail.
 */
public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ParagraphEntity> items = new ArrayList<>();
    private int selectedIndex = 0;
    private String title = "";
    private String host = "";

    /**
     * An empty list is ignored and the old paragraphs are kept. autoFirstSelected highlights
     * paragraph 0 but does not change selectedIndex.
     */
    public void setItems(List<ParagraphEntity> list, boolean autoFirstSelected) {
        if (list.size() > 0) {
            items.clear();
            items.addAll(list);
            if (autoFirstSelected)
                items.get(0).setHighlight(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Resets only the index; the highlight flags on the paragraphs stay as they are.
     */
    public void clearSelection() {
        selectedIndex = 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The index counts paragraphs, not adapter rows, so paragraph 2 is shown at position 3. An
     * index equal to the current one or out of range is ignored; for example, after
     * clearSelection, setSelectedIndex(0) does nothing.
     */
    public void setSelectedIndex(int index) {
        if (index != selectedIndex && index >= 0 && index < items.size()) {
            for (ParagraphEntity item : items) {
                item.setHighlight(false);
            }
            items.get(index).setHighlight(true);
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    /**
     * No notify call is made here, so the header shows the new text only when row 0 is next bound.
     */
    public void setHeader(String title, String host) {
        this.host = host;
        this.title = title;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.item_document_head, parent, false);
            return TitleHostHolder.create(layout);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.item_document_paragraph, parent, false);
            return TextColorHolder.create(layout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position 0 is the header, paragraphs follow it
        if (holder instanceof TextColorHolder) {
            ((TextColorHolder) holder).bind(items.get(position - 1));
        } else if (holder instanceof TitleHostHolder) {
            ((TitleHostHolder) holder).setTitleAndHost(title, host);
        }
    }
}
