/*
 * Looks up the nine views of a program row, including an overlay, an on-air label, an inner root
 * layout and a click area. It exposes them as public fields for the adapter to fill and to show or
 * hide.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class ProgramItemHolder extends RecyclerView.ViewHolder {

	public ImageView programImage;
	public TextView timeText;
	public TextView nameText;
	public TextView titleText;
	public TextView infoText;
	public View overlayView;
	public TextView onAirText;
	public LinearLayout rootLayout;
	public View clickView;

	/**
	 * Each lookup runs once per holder, so binding code reuses these references instead of
	 * searching the view tree for every row.
	 */
	public ProgramItemHolder(View itemView) {
		super(itemView);
		programImage = itemView.findViewById(R.id.iv_program);
		timeText = itemView.findViewById(R.id.text_view_time);
		nameText = itemView.findViewById(R.id.tv_title);
		titleText = itemView.findViewById(R.id.text_view_title);
		infoText = itemView.findViewById(R.id.tv_info);
		overlayView = itemView.findViewById(R.id.view_overly);
		onAirText = itemView.findViewById(R.id.tv_onair);
		rootLayout = itemView.findViewById(R.id.ll_root_inner);
		clickView = itemView.findViewById(R.id.click_view);
	}
}
