/*
 * Shows the signed-in user's avatar, nickname and a redemption count in a list header. The avatar
 * and nickname come from the application's shared temporary data rather than from the caller, so
 * only the count varies per bind.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ExchangeCountViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarImage;
    private TextView usernameText, countText;

    private ExchangeCountViewHolder(View itemView) {
        super(itemView);
        usernameText = itemView.findViewById(R.id.tv_exchange_username);
        countText = (TextView) itemView.findViewById(R.id.text_view_count);
        avatarImage = itemView.findViewById(R.id.civ_user_image);

    }

    public static ExchangeCountViewHolder create(View itemView) {
        return new ExchangeCountViewHolder(itemView);
    }

    /**
     * Each call reloads the avatar cropped to a circle and rereads the nickname, so changes to the
     * shared data show up on the next bind.
     */
    public void bind(int count) {
        Glide.with(EZFMApplication.getInstance())
                .load(EZFMApplication.getInstance().getTempData().getAvatar())
                .apply(RequestOptions.circleCropTransform())
                .into(avatarImage);

        usernameText.setText(EZFMApplication.getInstance().getTempData().getNickname());
        // The count is formatted into the redempt_count string resource as its argument.
        countText.setText(countText.getContext().getString(R.string.redempt_count, count));
    }

}
