/*
 * Caches a media row's title, host, time and play-count views and fills them through one of two
 * bind methods. Each text field is hidden with GONE when its value is null or empty and shown
 * otherwise, so a recycled row never keeps stale text in a visible slot. bindCompact always hides
 * host and time and shows only title and play count.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class MediaItemHolder extends RecyclerView.ViewHolder {

	private TextView titleText;
	private TextView hostText;
	private TextView timeText;
	private TextView playCountText;

	private MediaItemHolder(View itemView) {
		super(itemView);
		titleText = itemView.findViewById(R.id.textView_media_title);
		hostText = itemView.findViewById(R.id.textView_media_host);
		timeText = itemView.findViewById(R.id.textView_media_time);
		playCountText = itemView.findViewById(R.id.textView_play_count);
	}

	public static MediaItemHolder create(View itemView) {
		return new MediaItemHolder(itemView);
	}

	/**
	 * A play count of 0 shows the not-available label instead of a number. Any other value,
	 * negative ones included, goes into the formatted already-played string.
	 */
	public void bind(String title, String host, String time, int playCount) {
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
			// The selected state lets a title set to marquee ellipsizing scroll; without it a
			// marquee TextView stays still.
			titleText.setSelected(true);
			titleText.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(host)) {
			hostText.setVisibility(View.GONE);
		} else {
			hostText.setVisibility(View.VISIBLE);
			hostText.setText(host);
		}
		if (TextUtils.isEmpty(time)) {
			timeText.setVisibility(View.GONE);
		} else {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(time);
		}
		if (playCount == 0) {
			playCountText.setText(R.string.label_playlist_not_available);
		} else {
			playCountText.setText(playCountText.getContext().getString(R.string.label_already_play_with, playCount));
		}
	}

	public void bindCompact(String title, String host, int playCount) {
		if (TextUtils.isEmpty(title)) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
			titleText.setSelected(true);
			titleText.setVisibility(View.VISIBLE);
		}

		hostText.setVisibility(View.GONE);
		timeText.setVisibility(View.GONE);

		if (playCount == 0) {
			playCountText.setText(R.string.label_playlist_not_available);
		} else {
			playCountText.setText(playCountText.getContext().getString(R.string.label_already_play_with, playCount));
		}
	}
}
