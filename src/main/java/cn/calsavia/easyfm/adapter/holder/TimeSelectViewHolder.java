/*
 * Holds the time label and selection image of one time-choice row as public fields for an adapter
 * to set; it has no binding logic of its own.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class TimeSelectViewHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public ImageView selectView;
    public TimeSelectViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.text_view_time);
        selectView = itemView.findViewById(R.id.image_view_select);
    }

}
