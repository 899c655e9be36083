/*
 * Caches a search result row's image, title, source text and click area as public fields. This
 * holder adds no listeners, so content and click handling are left to the code that uses the
 * fields.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class SearchResultHolder extends RecyclerView.ViewHolder {

	public ImageView programImage;
	public TextView titleText;
	public TextView sourceText;
	public LinearLayout clickView;

	public SearchResultHolder(View itemView) {
		super(itemView);
		programImage = itemView.findViewById(R.id.iv_search_program);
		titleText = itemView.findViewById(R.id.tv_search_title);
		sourceText = itemView.findViewById(R.id.tv_search_source);
		clickView = itemView.findViewById(R.id.click_view);
	}

}
