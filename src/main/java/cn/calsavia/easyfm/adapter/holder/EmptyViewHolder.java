/*
 * Holds a row view that needs no binding, such as a placeholder shown when a list is empty.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {



    private EmptyViewHolder(View itemView) {
        super(itemView);
    }

    public static EmptyViewHolder create(View itemView) {
        return new EmptyViewHolder(itemView);
    }


}
