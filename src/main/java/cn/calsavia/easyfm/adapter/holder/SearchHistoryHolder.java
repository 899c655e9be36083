/*
 * Holds the single text view of a search history row, found once at construction and set through
 * the public field.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class SearchHistoryHolder extends RecyclerView.ViewHolder {

	public TextView historyText;

	public SearchHistoryHolder(View itemView) {
		super(itemView);
		historyText = itemView.findViewById(R.id.tv_search_history);
	}
}
