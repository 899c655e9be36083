/*
 * Caches the views of a recommended-content row as public fields that the adapter binds directly.
 * These are the program and category images, a more-play icon, the title, info and time text, and
 * a click area.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class RecommendedItemHolder extends RecyclerView.ViewHolder {

	public ImageView programImage;
	public TextView titleText;
	public TextView infoText;
	public ImageView categoryImage;
	public ImageView moreImage;
	public TextView timeText;
	public LinearLayout clickView;

	public RecommendedItemHolder(View itemView) {
		super(itemView);
		programImage = itemView.findViewById(R.id.iv_program);
		titleText = itemView.findViewById(R.id.tv_recommended_title);
		infoText = itemView.findViewById(R.id.tv_recommended_info);
		categoryImage = itemView.findViewById(R.id.iv_program_category);
		moreImage = itemView.findViewById(R.id.iv_more_play);
		timeText = itemView.findViewById(R.id.tv_recommended_time);
		// The result is assigned to a LinearLayout field, so the layout must use that id on a
		// LinearLayout or the assignment fails with a cast error.
		clickView = itemView.findViewById(R.id.click_view);
	}

}
