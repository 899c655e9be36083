/*
 * Binds one message row: the user's question, an optional host reply, a like count and a delete
 * control. Taps on delete and like are forwarded to an ItemClickListener with the row's adapter
 * position. The constructor wires those listeners once, and bind only changes text and visibility,
 * so a recycled holder keeps its listeners. A delete passes through a confirmation dialog first,
 * while a like is forwarded at once.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DialogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    private View dividerView;
    private TextView userNameText;
    private TextView replyNameText;
    private TextView questionText;
    private TextView answerText;
    private TextView questionTimeText;
    private TextView answerTimeText;
    private ImageView avatarImage;
    private LinearLayout replyLayout;
    private TextView deleteText;
    private ImageView likeButton;
    private TextView likeCountText;

    private MessageViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        userNameText = itemView.findViewById(R.id.tv_msg_user);
        replyNameText = itemView.findViewById(R.id.tv_msg_host);
        questionText = itemView.findViewById(R.id.tv_msg_ask);
        answerText = itemView.findViewById(R.id.tv_msg_answer);
        questionTimeText = itemView.findViewById(R.id.tv_msg_ask_time);
        answerTimeText = itemView.findViewById(R.id.tv_msg_anser_time);
        avatarImage = itemView.findViewById(R.id.civ_user_image);
        replyLayout = itemView.findViewById(R.id.ll_reply);

        deleteText = itemView.findViewById(R.id.tv_msg_del);
        // The string tags travel with the view handed to onClick, giving the listener a way to
        // tell a delete from a like.
        deleteText.setTag("delete");
        dividerView = itemView.findViewById(R.id.divide);
        likeButton = itemView.findViewById(R.id.button_like);
        likeButton.setTag("like");
        likeCountText = itemView.findViewById(R.id.textView_like_num);
        // With a null listener no handlers are installed, so tapping delete or like does nothing.
        if (itemClickListener != null) {
            deleteText.setOnClickListener(v -> confirmDelete(itemView, itemClickListener, v));
            likeButton.setOnClickListener(v -> onLikeClick(itemClickListener, v));
        }

    }

    /**
     * Shows a confirmation dialog in the row's context. The first callback forwards the tap and
     * the second is empty, so only the first choice reaches the listener.
     */
    private void confirmDelete(View itemView, ItemClickListener itemClickListener, View v) {
        DialogUtils.showDialog(itemView.getContext(), "提示", "确认删除此留言吗？",
                "删除", "取消", () -> onDeleteConfirmed(itemClickListener, v), () -> {
                }
        );
    }

    private void onDeleteConfirmed(ItemClickListener itemClickListener, View v) {
        // The position is read when the user confirms, not when the dialog opened. RecyclerView
        // returns NO_POSITION (-1) if the row is no longer bound.
        itemClickListener.onClick(v, getAdapterPosition());
    }

    private void onLikeClick(ItemClickListener itemClickListener, View v) {
        // Passes likeButton, which is the same view as v because only likeButton carries this
        // handler.
        itemClickListener.onClick(likeButton, getAdapterPosition());
    }

    public static MessageViewHolder create(View itemView, ItemClickListener itemClickListener) {
        return new MessageViewHolder(itemView, itemClickListener);
    }

    public void bind(MsgDetailBean msg, boolean showDelete, boolean isLast) {
        userNameText.setText(msg.getUserName());
        questionText.setText(msg.getContent());
        questionTimeText.setText(msg.getCreateTime());
        // The avatar loads through the application context, shows the default user icon while
        // loading and on error, and is cropped to a circle.
        Glide.with(EZFMApplication.getInstance()).load(msg.getUserPic())
                .placeholder(R.mipmap.icon_default_user)
                .error(R.mipmap.icon_default_user)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarImage);

        // A null or empty reply hides the whole reply block. Otherwise all three reply fields are
        // rewritten, so a recycled row never keeps another message's reply.
        if (TextUtils.isEmpty(msg.getReplyContent())) {
            replyLayout.setVisibility(View.GONE);
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            replyNameText.setText(msg.getReplyName());
            answerText.setText(msg.getReplyContent());
            answerTimeText.setText(msg.getReplyTime());
        }

        // The divider appears under rows with a reply and under the last row; a middle row without
        // a reply has none.
        if (!TextUtils.isEmpty(msg.getReplyContent()) || isLast) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        if (showDelete) {
            deleteText.setVisibility(View.VISIBLE);
        } else {
            deleteText.setVisibility(View.GONE);
        }
        // A like count of 0 shows blank text instead of a zero; a count of 5 shows "5".
        if (msg.getDing() == 0) {
            likeCountText.setText("");
        } else {
            likeCountText.setText(String.valueOf(msg.getDing()));
        }
    }
}
