/*
 * Lists past search terms as plain strings and lets the user rerun one with a tap. A tap copies
 * the term into the SearchFragment given to the constructor through setText and then calls its
 * search with the same string. The list can be replaced, appended to or emptied.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.SearchHistoryHolder;
import cn.calsavia.easyfm.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter{

    private List<String> items = new ArrayList<>();//datas
    private SearchFragment searchFragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchHistoryHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchHistoryAdapter(SearchFragment searchFragment){
        this.searchFragment = searchFragment;
    }

    public void appendItems(List<String> items){
        int size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    /**
     * Keeps the given list reference, so clear and appendItems later change that same list.
     */
    public void setItems(List<String> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties the current list in place rather than replacing it, so a list handed in through
     * setItems is emptied too.
     */
    public void clear(){
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SearchHistoryHolder createHolder(final ViewGroup parent, int viewType) {
        return new SearchHistoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_history, parent, false));
    }

    public void bindItem(SearchHistoryHolder holder, final int position) {
        holder.historyText.setText(items.get(position));

        // The position is fixed at bind time and used on click to look up the term.
        View.OnClickListener listener = view -> onItemClicked(position, view);
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * Fills the search field first, then runs the search for the same string.
     */
    private void onItemClicked(int position, View view) {
        searchFragment.setText(items.get(position));
        searchFragment.search(items.get(position));
    }
}
