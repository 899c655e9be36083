/*
 * Holds the three text views of an income row, found once in the constructor, as public fields
 * that the adapter fills when binding.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class IncomeHolder extends RecyclerView.ViewHolder {

	public TextView nameText;
	public TextView timeText;
	public TextView scoreText;

	public IncomeHolder(View itemView) {
		super(itemView);
		nameText = itemView.findViewById(R.id.tv_income_name);
		timeText = itemView.findViewById(R.id.tv_income_time);
		scoreText = itemView.findViewById(R.id.tv_income_score);
	}
}
