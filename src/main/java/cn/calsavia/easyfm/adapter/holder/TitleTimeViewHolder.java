/*
 * Holds the title and time text views of a simple row, looked up once so binding code can set them
 * directly.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class TitleTimeViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView timeText;

    public TitleTimeViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
        timeText = itemView.findViewById(R.id.text_view_time);
    }

}
