/*
 * Shows one paragraph of text in a row. The text is white when the entity is flagged as
 * highlighted and uses the textColorCCC color resource otherwise.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ParagraphEntity;

public class TextColorHolder extends RecyclerView.ViewHolder {

	private TextView textView;

	private TextColorHolder(View itemView) {
		super(itemView);
		textView = itemView.findViewById(R.id.textView);
	}

	public static TextColorHolder create(View itemView) {
		return new TextColorHolder(itemView);
	}

	public void bind(ParagraphEntity entity) {
		textView.setText(entity.getParagraph());
		// Both branches set a color, so a recycled row never keeps the highlight from the
		// paragraph it showed before.
		if (entity.isHighlight()) {
			textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.white));
		} else {
			textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.textColorCCC));
		}
	}
}
