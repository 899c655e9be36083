/*
 * Shows a time separator row in the chat list; bind displays the message's content when its type
 * is 2 and its time otherwise.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ChatMessage;

public class TimeViewHolder extends RecyclerView.ViewHolder {
    private TextView timeView;

    private TimeViewHolder(View view) {
        super(view);
        timeView = view.findViewById(R.id.text_time);
    }

    public static TimeViewHolder create(View view) {
        return new TimeViewHolder(view);
    }

    public void bind(ChatMessage message) {
        // For type 2 the content string is shown as is; any other type shows getTime().
        if (message.getType() == 2) {
            timeView.setText(message.getContent());
        } else {
            timeView.setText(message.getTime());
        }
    }
}
