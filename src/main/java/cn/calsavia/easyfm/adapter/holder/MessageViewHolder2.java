/*
 * Binds one message row: title, time, content, an unread dot and a header block that only the
 * first item shows. Click and long-click both go through the same ItemClickListener interface, and
 * each passes the view and the adapter position. The listeners are attached once, when the holder
 * is created.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.MessageEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;

public class MessageViewHolder2 extends RecyclerView.ViewHolder {

    private TextView content;
    private TextView time;
    private TextView title;
    private View newTip;
    private FrameLayout titleContainer;

    private MessageViewHolder2(View view, ItemClickListener listener, ItemClickListener longClickListener) {
        super(view);
        content = view.findViewById(R.id.textView_content);
        time = view.findViewById(R.id.textView_time);
        title = view.findViewById(R.id.textView_title);
        newTip = view.findViewById(R.id.new_tip);
        titleContainer = view.findViewById(R.id.view_title);
        // A null listener leaves the row without that handler, so the caller can enable clicks and
        // long-clicks separately.
        if (listener != null) {
            view.findViewById(R.id.click_view).setOnClickListener(v -> onItemClick(listener, v));
        }
        if (longClickListener != null) {
            view.findViewById(R.id.click_view).setOnLongClickListener(v -> onItemLongClick(longClickListener, v));
        }

    }

    private void onItemClick(ItemClickListener listener, View v) {
        listener.onClick(v, getAdapterPosition());
    }

    /**
     * Returns true to consume the long press, so a plain click does not also fire when it ends.
     */
    private boolean onItemLongClick(ItemClickListener longClickListener, View v) {
        longClickListener.onClick(v, getAdapterPosition());
        return true;
    }

    public static MessageViewHolder2 create(View view, ItemClickListener listener, ItemClickListener longClickListener) {
        return new MessageViewHolder2(view, listener, longClickListener);
    }

    public void bindMessage(MessageEntity message, boolean firstItem) {
        title.setText(message.getTitle());
        time.setText(message.getTime());
        content.setText(message.getContent());
        // Visibility is set in both branches because the holder may be recycled from a row with
        // the other read state.
        if (message.isHasRead()) {
            newTip.setVisibility(View.GONE);
        } else {
            newTip.setVisibility(View.VISIBLE);
        }
        // The caller decides which row counts as first, and only that row shows the header block.
        titleContainer.setVisibility(firstItem ? View.VISIBLE : View.GONE);
    }
}
