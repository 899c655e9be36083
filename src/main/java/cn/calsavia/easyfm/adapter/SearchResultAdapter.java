/*
 * Shows search results as rows with a title, the length text and a program image, and opens a
 * screen for the tapped result. openProgram chooses by programType: types 1, 2, 3, 5 and 6 show
 * OnAirFragment2 with the type passed through and a source label per type, 7 and 8 show a
 * MoreFragment list, and 9 shows a LaneDetailFragment. The hosting activity comes from the row
 * view's context cast to MainActivity, so the list has to be shown inside that activity. A result
 * of any other type does nothing on click.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.SearchResultHolder;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private List<RecommendedDetailBean> items = new ArrayList<>();//datas

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchResultHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The inserted range starts at the old size; e.g. 8 rows plus 4 new ones notifies positions 8
     * to 11.
     */
    public void appendItems(List<RecommendedDetailBean> items){
        int size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    /**
     * Keeps the caller's list reference, so clear and appendItems change that same list.
     */
    public void setItems(List<RecommendedDetailBean> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void clear(){
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SearchResultHolder createHolder(final ViewGroup parent, int viewType) {
        return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_search_item, parent, false));
    }

    public void bindItem(SearchResultHolder holder, final int position) {
        holder.titleText.setText(items.get(position).getTitle());
        // The item's length value fills the source line of the row.
        holder.sourceText.setText(items.get(position).getLength());
        ImageLoaderUtils.loadImage(items.get(position).getProgramUrl(), holder.programImage);

        // The position captured at bind time is used on click to pick the result to open.
        View.OnClickListener listener = view -> openProgram(position, holder, view);
        holder.clickView.setOnClickListener(listener);
    }

    private void openProgram(int position, SearchResultHolder holder, View view) {
        // Types 1, 2, 3, 5 and 6 differ only in the source label passed to OnAirFragment2; each
        // tags the fragment "onAir" plus the program id.
        switch(items.get(position).getProgramType()) {
            case "1":
                ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getProgramType(),
                        items.get(position).getProgramId(), "1", "from_his"),
                        "onAir" + items.get(position).getProgramId());
                break;
            case "2":
                ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getProgramType(),
                        items.get(position).getProgramId(), "1", "from_selection"),
                        "onAir" + items.get(position).getProgramId());
                break;
            case "6":
                ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getProgramType(),
                        items.get(position).getProgramId(), "1", "from_rec_sel"),
                        "onAir" + items.get(position).getProgramId());
                break;
            case "3":
                ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getProgramType(),
                        items.get(position).getProgramId(), "1", "from_recommended"),
                        "onAir" + items.get(position).getProgramId());
                break;
            case "5":
                ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(items.get(position).getProgramType(),
                        items.get(position).getProgramId(), "1", "from_rec_his"),
                        "onAir" + items.get(position).getProgramId());
                break;
            // Types 7 and 8 open MoreFragment lists keyed by title and program id, labelled
            // "history" and "ezfm_rec_history", the same labels the grid adapter uses for
            // categories 100 and 200.
            case "7":
                ((MainActivity) holder.itemView.getContext()).showFragment(MoreFragment.newInstance("history", items.get(position).getTitle(), items.get(position).getProgramId()));
                break;
            case "8":
                ((MainActivity) holder.itemView.getContext()).showFragment(MoreFragment.newInstance("ezfm_rec_history", items.get(position).getTitle(), items.get(position).getProgramId()));
                break;
            // Type 9 opens LaneDetailFragment with the item's id rather than its program id;
            // unmatched types fall through the switch and nothing opens.
            case "9":
                ((MainActivity) holder.itemView.getContext()).showFragment(LaneDetailFragment.newInstance(items.get(position).getTitle(), items.get(position).getId()));
                break;
        }
    }
}
