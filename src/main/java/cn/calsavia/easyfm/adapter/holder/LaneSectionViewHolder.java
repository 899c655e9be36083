/*
 * Binds one section of a lane list: an optional title, a nested RecyclerView and a "more" button.
 * The layout manager for the nested list is chosen from the section's rows and style values. Items
 * go to a new LaneGridAdapter, trimmed to a preview when the section has a detail page. The "more"
 * button opens a LaneDetailFragment through the MainActivity passed at creation. A new layout
 * manager and adapter are built on each bind.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.LaneGridAdapter;
import cn.calsavia.easyfm.entity.LaneDataEntity;
import cn.calsavia.easyfm.entity.LaneInfoEntity;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;

import java.util.List;

public class LaneSectionViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView moreButton;
    private LinearLayout titleContainer;
    private View titleTip;
    private RecyclerView recyclerView;
    private View divider;
    /**
     * Held only so that onMoreClick can show the detail fragment.
     */
    private MainActivity activity;

    private LaneSectionViewHolder(View view, MainActivity activity) {
        super(view);
        title = (TextView) view.findViewById(R.id.text_title);
        moreButton = view.findViewById(R.id.button_more);
        titleContainer = view.findViewById(R.id.view_title);
        titleTip = view.findViewById(R.id.view_title_tip);
        recyclerView = view.findViewById(R.id.recyclerView);
        divider = view.findViewById(R.id.divide);
        this.activity = activity;
    }

    public static LaneSectionViewHolder create(View view, MainActivity activity) {
        return new LaneSectionViewHolder(view, activity);
    }

    public void bindSection(LaneInfoEntity item) {
        // A null or empty title hides both the title text and its tip marker. The else branch
        // makes them visible again, because a recycled holder may arrive hidden.
        if (TextUtils.isEmpty(item.getTitle())) {
            titleTip.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            titleTip.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
        }

        // Typed as LinearLayoutManager because GridLayoutManager extends it, so every branch can
        // assign to it.
        LinearLayoutManager layoutManager;
        // With one or two rows the section scrolls sideways. Style 1 gives a single-row list. Any
        // other style gives a grid with that many rows, so rows=2 and style=2 gives two rows that
        // scroll horizontally.
        if (item.getRows() == 2 || item.getRows() == 1){
            if (item.getStyle() == 1) {
                layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new GridLayoutManager(recyclerView.getContext(), item.getRows(), LinearLayoutManager.HORIZONTAL, false);
            }
        } else {
            // For any other rows value the grid scrolls vertically and uses style as its column
            // count. A style of zero or less falls back to 3 columns, so rows=0 and style=0 gives
            // three columns, and the span count is never below one.
            int style = item.getStyle();
            if (item.getStyle() <= 0) {
                style = 3;
            }
            layoutManager = new GridLayoutManager(recyclerView.getContext(), style, LinearLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // A null or empty data list skips creating and setting the adapter.
        if (item.getData() != null && item.getData().size() > 0) {
            LaneGridAdapter adapter = new LaneGridAdapter(item.getStyle(), item.getRows(), activity);
            recyclerView.setAdapter(adapter);
            List<LaneDataEntity> data = item.getData();
            // Only sections with a detail page are trimmed. Style 2 keeps at most 8 items, style 1
            // at most 3 and style 3 at most 10, so 12 items with style 2 show the first 8. subList
            // gives a view over the entity's list, not a copy.
            if (item.getHasDetail() == 1) {
                if (data.size() > 8 && item.getStyle() == 2) {
                    data = data.subList(0, 8);
                } else if (data.size() > 3 && item.getStyle() == 1) {
                    data = data.subList(0, 3);
                } else if (data.size() > 10 && item.getStyle() == 3) {
                    data = data.subList(0, 10);
                }
            }
            adapter.setLanes(data);
        }

        // The click listener captures the item bound now. A later bind replaces the listener, so a
        // recycled holder always opens its current section.
        if (item.getHasDetail() == 1) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v->onMoreClick(item,v));
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    private void onMoreClick(LaneInfoEntity item, View v) {
        // The detail fragment gets the section's title and id.
        activity.showFragment(LaneDetailFragment.newInstance(item.getTitle(),item.getId()));
    }
}
