/*
 * Shows a single tip line whose text switches between the recognizing-music message and the
 * not-available message.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class TipHolder extends RecyclerView.ViewHolder {
	private TextView tipText;

	private TipHolder(View itemView) {
		super(itemView);
		tipText = itemView.findViewById(R.id.textView_tip);
	}

	public static TipHolder create(View itemView) {
		return new TipHolder(itemView);
	}

	/**
	 * False does not clear the tip. It shows the same not-available label that MediaItemHolder
	 * uses for a zero play count.
	 */
	public void bindRecognizing(boolean recognizing) {
		if (recognizing) {
			tipText.setText(R.string.label_recognizing_music);
		} else {
			tipText.setText(R.string.label_playlist_not_available);
		}
	}

}
