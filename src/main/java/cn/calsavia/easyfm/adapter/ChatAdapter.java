/*
 * Renders a chat as a mixed list in which each message's own type picks its row layout: left
 * bubble, right bubble or a time row. Chat rows share one click listener, and a click opens a
 * photo viewer. For that, openPhoto collects the picture URLs of all messages in list order and
 * hands them to PhotoViewActivity as "images", with the tapped message's place among them as
 * "pos". addChat appends one message and notifies only the new last row, while setChats replaces
 * everything.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.PhotoViewActivity;
import cn.calsavia.easyfm.adapter.holder.ChatViewHolder;
import cn.calsavia.easyfm.adapter.holder.TimeViewHolder;
import cn.calsavia.easyfm.entity.ChatMessage;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChatMessage> chats;

    private ItemClickListener itemClickListener = (v, pos) -> openPhoto(v, pos);

    public ChatAdapter() {
        chats = new ArrayList<>();
    }

    public void setChats(List<ChatMessage> chats) {
        this.chats.clear();
        this.chats.addAll(chats);
        notifyDataSetChanged();
    }

    public void addChat(ChatMessage chat) {
        this.chats.add(chat);
        // The new message is last, so after the add its index is size - 1.
        notifyItemInserted(chats.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns the message's type unchanged, so only the values 0, 1, -1 and 2
        // get a holder here; any other value falls through to the null return.
        if (viewType == 0) {
            return ChatViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_left, parent, false), itemClickListener);
        } else if (viewType == 1) {
            return ChatViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_right, parent, false), itemClickListener);
        } else if (viewType == -1) {
            return TimeViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_time, parent, false));
        } else if (viewType == 2) {
            return TimeViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_time, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, decides which bind runs, and both binds get the same
        // ChatMessage.
        if (holder instanceof ChatViewHolder) {
            ((ChatViewHolder) holder).bind(chats.get(position));
        } else if (holder instanceof TimeViewHolder) {
            ((TimeViewHolder) holder).bind(chats.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public int getItemViewType(int position) {
        return chats.get(position).getType();
    }

    /**
     * The gallery is built from every message with a non-empty picture URL, not only the visible
     * ones. index counts only those messages, so pic is a gallery index, not an adapter position.
     * For example, with [text, picA, text, picB] and a tap at pos 3, urls is [A, B] and pic is 1.
     * If the same URL appears twice, the later match wins. If the tapped message has no picture,
     * nothing matches and pic stays 0.
     */
    private void openPhoto(View view, int pos) {
        List<String> urls = new ArrayList<>();
        int index = 0;
        int pic = 0;
        for (ChatMessage chat : chats) {
            if (!TextUtils.isEmpty(chat.getPicUrl())) {
                urls.add(chat.getPicUrl());
                if (chat.getPicUrl().equals(chats.get(pos).getPicUrl())) {
                    pic = index;
                }
                index++;
            }
        }
        Intent intent = new Intent(view.getContext(), PhotoViewActivity.class);
        Bundle bundle = new Bundle();
        // The cast holds because urls is an ArrayList, which is Serializable.
        bundle.putSerializable("images", (Serializable) urls);
        bundle.putInt("pos", pic);
        intent.putExtras(bundle);
        view.getContext().startActivity(intent);
    }
}
