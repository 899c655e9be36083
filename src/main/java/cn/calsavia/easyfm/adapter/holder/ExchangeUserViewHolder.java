/*
 * Shows the signed-in user's avatar, nickname and point balance as a list header, with two tap
 * targets. Tapping the balance opens the score detail screen and passes the balance along; tapping
 * the history button opens the exchange record screen. Avatar and nickname come from the
 * application's shared temporary data, so only the score string comes from the caller.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.ExchangeRecordActivity;
import cn.calsavia.easyfm.activity.ScoreDetailActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ExchangeUserViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarImage;
    private TextView usernameText, scoreText, historyButton;

    private ExchangeUserViewHolder(View itemView) {
        super(itemView);
        usernameText = itemView.findViewById(R.id.tv_exchange_username);
        scoreText = itemView.findViewById(R.id.text_view_score);
        avatarImage = itemView.findViewById(R.id.civ_user_image);
        historyButton = itemView.findViewById(R.id.button_exchange_history);

    }

    public static ExchangeUserViewHolder create(View itemView) {
        return new ExchangeUserViewHolder(itemView);
    }

    /**
     * The score arrives as a string and is shown and passed on unchanged, formatted only into the
     * point_with resource.
     */
    public void bind(String score) {
        Glide.with(EZFMApplication.getInstance())
                .load(EZFMApplication.getInstance().getTempData().getAvatar())
                .apply(RequestOptions.circleCropTransform())
                .into(avatarImage);


        usernameText.setText(EZFMApplication.getInstance().getTempData().getNickname());
        scoreText.setText(scoreText.getContext().getString(R.string.point_with, score));

        // Rebound on every call so the detail screen receives the most recently bound score.
        scoreText.setOnClickListener(view -> onScoreClick(score, view));
        historyButton.setOnClickListener(this::onHistoryClick);
    }

    private void onScoreClick(String score, View view) {
        Intent intent = new Intent(scoreText.getContext(), ScoreDetailActivity.class);
        // The balance travels under the "score" extra key, which the detail screen must read with
        // the same key.
        intent.putExtra("score", score);
        scoreText.getContext().startActivity(intent);
    }

    private void onHistoryClick(View view) {
        // Started from the button's own context, so no activity reference needs to be held by the
        // holder.
        Intent intent = new Intent(historyButton.getContext(), ExchangeRecordActivity.class);
        historyButton.getContext().startActivity(intent);
    }


}
