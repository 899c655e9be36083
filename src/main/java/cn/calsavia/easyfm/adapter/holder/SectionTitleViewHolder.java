/*
 * Binds a section header: its top title, plus a "more" button shown only when the entity asks for
 * it.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.LaneDisplayEntity;

public class SectionTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView moreButton;

    private SectionTitleViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.text_title);
        moreButton = view.findViewById(R.id.button_more);
    }

    public static SectionTitleViewHolder create(View view) {
        return new SectionTitleViewHolder(view);
    }

    public void bindTitle(LaneDisplayEntity item) {
        title.setText(item.getTopTitle());
        // Only visibility is set here. No click handler is attached to the button in this class.
        moreButton.setVisibility(item.isShowMore() ? View.VISIBLE : View.GONE);
    }
}
