/*
 * Holds one bonus row in a RecyclerView: the constructor looks up the day, score and
 * claimed-status views once, and bind fills them from a BonusInfo, switching the text, background
 * and enabled state on whether the bonus has been taken.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.BonusInfo;

public class BonusViewHolder extends RecyclerView.ViewHolder {
    private TextView dayView;
    private TextView scoreView;
    private TextView gotView;
    private LinearLayout containerView;

    private BonusViewHolder(View view) {
        super(view);
        dayView = view.findViewById(R.id.text_view_day_bonus);
        scoreView = view.findViewById(R.id.text_view_what_score);
        gotView = view.findViewById(R.id.text_view_is_got);
        containerView = view.findViewById(R.id.container_bonus);
    }

    public static BonusViewHolder create(View view) {
        return new BonusViewHolder(view);
    }

    public void bind(BonusInfo bonusInfo) {
        dayView.setText(dayView.getContext().getString(R.string.label_day_bonus_with, bonusInfo.getDay()));
        scoreView.setText(scoreView.getContext().getString(R.string.label_score_with, bonusInfo.getScore()));
        // Both branches set the text, background and enabled state, so a recycled row that last
        // showed a claimed bonus never keeps its blue styling when bound to an unclaimed one.
        if (bonusInfo.isGot()) {
            gotView.setText(R.string.label_already_got);
            containerView.setBackgroundResource(R.drawable.round_blue_big);
            gotView.setEnabled(true);
        } else {
            gotView.setText(R.string.label_not_got_yet);
            containerView.setBackgroundResource(R.drawable.round_grey_big);
            gotView.setEnabled(false);
        }
    }

}
