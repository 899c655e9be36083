/*
 * Holds a title and a host text view and shows each one only when its string is non-empty.
 * Otherwise it hides the view with GONE, so the layout closes the gap.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class TitleHostHolder extends RecyclerView.ViewHolder {

	private TextView titleText;
	private TextView hostText;

	private TitleHostHolder(View itemView) {
		super(itemView);
		titleText = itemView.findViewById(R.id.text_view_title);
		hostText = itemView.findViewById(R.id.text_view_host);
	}

	public static TitleHostHolder create(View itemView) {
		return new TitleHostHolder(itemView);
	}

	/**
	 * TextUtils.isEmpty treats null and empty strings alike. Visibility is set in every branch, so
	 * a recycled row starts clean.
	 */
	public void setTitleAndHost(String title, String host) {
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(title);
		}
		if (TextUtils.isEmpty(host)) {
			hostText.setVisibility(View.GONE);
		} else {
			hostText.setVisibility(View.VISIBLE);
			hostText.setText(host);
		}
	}
}
