/*
 * Shows one goods category as a radio button in a selectable list and reports taps back with the
 * row's adapter position. A category with no stock stays disabled and unchecked whatever selection
 * state the caller passes in.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.GoodsCategoryEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private RadioButton radioButton;


    private CategoryViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        radioButton = itemView.findViewById(R.id.button_radio);
        if (itemClickListener != null) {
            // Attached only when a listener exists; without one the button can still be toggled
            // but nothing is reported.
            radioButton.setOnClickListener(v -> onItemClick(itemClickListener, v));
        }
    }

    private void onItemClick(ItemClickListener itemClickListener, View v) {
        // The position is read at tap time, so it reflects any inserts or removals since binding;
        // it can be NO_POSITION if the row is no longer in the adapter.
        itemClickListener.onClick(v, getAdapterPosition());
    }

    public static CategoryViewHolder create(View itemView, ItemClickListener itemClickListener) {
        return new CategoryViewHolder(itemView, itemClickListener);
    }

    /**
     * Shows the category; a category without stock is disabled and unchecked.
     *
     * @param data      the category
     * @param isChecked whether the category is selected
     */
    public void bind(GoodsCategoryEntity data, boolean isChecked) {
        radioButton.setText(data.getName());
        radioButton.setChecked(isChecked);

        // Zero and negative stock both take the else branch; for example, stock 0 with isChecked
        // true still ends up unchecked and disabled.
        if (data.getStock()>0){
            radioButton.setEnabled(true);
        }
        else {
            radioButton.setEnabled(false);
            radioButton.setChecked(false);
        }

    }


}
