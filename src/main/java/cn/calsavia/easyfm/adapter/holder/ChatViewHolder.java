/*
 * Renders one chat message row. bind sets the sender name, loads a circular avatar into a Glide
 * target kept in avatarTarget, and shows either the text bubble or a picture, depending on whether
 * the message has a picture URL. The avatar target is cleared at the start of each bind so a
 * request still running for the previous message on this recycled row can no longer deliver into
 * it. Taps on the picture go to an optional listener with the adapter position.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ChatMessage;
import cn.calsavia.easyfm.listener.ItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ChatViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private ImageView imageView;
    private TextView contentView;
    private ImageView avatarView;
    private ImageView triangleView;
    /**
     * Target of the avatar request made by the latest bind; it is null until the first bind, and
     * is cleared and replaced on every later one.
     */
    private SimpleTarget<Bitmap> avatarTarget;

    private ChatViewHolder(View view, ItemClickListener listener) {
        super(view);
        avatarView = view.findViewById(R.id.avatar);
        imageView = view.findViewById(R.id.imageView);
        nameView = view.findViewById(R.id.text_username);
        triangleView = view.findViewById(R.id.triangle);
        contentView = view.findViewById(R.id.text_content);
        if (listener != null) {
            imageView.setOnClickListener(v -> notifyClick(listener, v));
        }
    }

    private void notifyClick(ItemClickListener listener, View v) {
        listener.onClick(v, getAdapterPosition());
    }

    public static ChatViewHolder create(View view, ItemClickListener listener) {
        return new ChatViewHolder(view, listener);
    }

    public void bind(ChatMessage chatMessage) {
        nameView.setText(chatMessage.getName());
        //加载头像
        Glide.with(EZFMApplication.getInstance()).clear(avatarTarget);
        // A cleared request's bitmap may go back to Glide's pool, so the row stops showing it.
        avatarView.setImageDrawable(null);
        // A null or empty avatar URL falls back to the app launcher icon, cropped to a circle the
        // same way as a downloaded avatar.
        if (TextUtils.isEmpty(chatMessage.getAvatar())) {
            avatarTarget = Glide.with(EZFMApplication.getInstance()).asBitmap().load(R.mipmap.ic_launcher)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The bitmap is wrapped in a rounded drawable instead of loading
                            // straight into the ImageView, so that setCircular can draw it as a
                            // circle.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(avatarView.getContext().getResources(), bitmap);
                            drawable.setCircular(true);
                            avatarView.setImageDrawable(drawable);
                        }
                    });
        } else {
            avatarTarget = Glide.with(EZFMApplication.getInstance()).asBitmap().load(chatMessage.getAvatar()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(avatarView.getContext().getResources(), bitmap);
                    drawable.setCircular(true);
                    avatarView.setImageDrawable(drawable);
                }
            });
        }

        //判断布局加载图片或文字
        contentView.setText(chatMessage.getContent());
        // An empty picture URL means a text message, so the picture is hidden and the bubble with
        // its triangle is shown. Otherwise the picture replaces the bubble, and the triangle turns
        // invisible but keeps its space in the layout.
        if (TextUtils.isEmpty(chatMessage.getPicUrl())) {
            imageView.setVisibility(View.GONE);
            triangleView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            triangleView.setVisibility(View.INVISIBLE);
            Glide.with(EZFMApplication.getInstance()).load(chatMessage.getPicUrl()).into(imageView);
            contentView.setVisibility(View.GONE);
        }
    }
}
