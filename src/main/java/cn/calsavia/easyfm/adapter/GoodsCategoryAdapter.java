/*
 * Shows a list of goods categories with one row marked as selected at a time. The constructor
 * builds one click listener that every view holder shares, and it routes taps to selectItem. That
 * method moves the selection only to categories with stock left. Each holder draws its marked
 * state from the position comparison in onBindViewHolder, and callers read the chosen row back
 * through getSelectedPosition.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.CategoryViewHolder;
import cn.calsavia.easyfm.entity.GoodsCategoryEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GoodsCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    private List<GoodsCategoryEntity> categories;
    /**
     * Index of the marked row. It starts at 0, and setCategories leaves it unchanged.
     */
    private int selectedPosition;

    public GoodsCategoryAdapter() {
        this.clickListener = (v, position) -> selectItem(v, position);
        this.categories = new ArrayList<>();
        this.selectedPosition = 0;
    }

    private ItemClickListener clickListener;

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * appear here until this method is called again.
     */
    public void setCategories(List<GoodsCategoryEntity> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CategoryViewHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goods_category, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(categories.get(position), position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Example: row 0 is selected and the user taps row 3, which has stock 5. Rows 0 and 3 are both
     * rebound, so the old row loses its mark and the new one gains it. A tap on a row with stock 0
     * keeps the selection and shows a short sold-out toast.
     */
    private void selectItem(View v, int position) {
        if (categories.get(position).getStock() > 0) {
            int old = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(old);
            notifyItemChanged(position);
        } else {
            Toast.makeText(v.getContext(), "您来晚了，这个太抢手，已经被抢光了", Toast.LENGTH_SHORT).show();
        }
    }
}
