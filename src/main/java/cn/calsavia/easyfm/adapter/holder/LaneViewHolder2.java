/*
 * Shows one lane entry with a circular image, a title and an optional date, and reports taps on
 * the row's click area with its current adapter position. The click handler is set once in the
 * constructor, and bind only updates the content.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.LaneDataEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

public class LaneViewHolder2 extends RecyclerView.ViewHolder {

    private ImageView laneImage, moreTimeIcon;
    private TextView titleText, timeText;

    public static LaneViewHolder2 create(View itemView, ItemClickListener itemClickListener) {
        return new LaneViewHolder2(itemView, itemClickListener);
    }

    private LaneViewHolder2(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        if (itemClickListener != null) {
            ((ConstraintLayout) itemView.findViewById(R.id.click_view)).setOnClickListener(v -> onItemClick(itemClickListener, v));
        }
        laneImage = itemView.findViewById(R.id.imageView);
        titleText = itemView.findViewById(R.id.text_title);
        timeText = (TextView) itemView.findViewById(R.id.text_time);
        moreTimeIcon = (ImageView) itemView.findViewById(R.id.image_more_time);
    }

    private void onItemClick(ItemClickListener itemClickListener, View view) {
        // The position is read when tapped, so it can differ from the bound position after list
        // changes, or be NO_POSITION if the row is gone.
        itemClickListener.onClick(view, getAdapterPosition());
    }



    public void bind(LaneDataEntity item) {
        ImageLoaderUtils.loadCircleImage(item.getPicurl(), laneImage);
        titleText.setText(item.getTitle());
        // A date made only of digits is not shown
        if (TextUtils.isDigitsOnly(item.getDate())) {
            moreTimeIcon.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
        } else {
            moreTimeIcon.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(item.getDate());
        }
    }


}
