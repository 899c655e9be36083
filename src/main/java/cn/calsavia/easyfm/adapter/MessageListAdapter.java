/*
 * Shows a list of MessageEntity rows in a RecyclerView, with two behaviours chosen by editMode.
 * Out of edit mode, a tap routes by the message's type string to an OnAirFragment2 or MoreFragment
 * inside the host MainActivity, or starts GoodsActivity. In edit mode, a tap opens ChatActivity
 * and a long press offers deletion through the server. Every tap also stores a newest-notification
 * time in preferences and then calls the optional ChangeListener. The adapter keeps its own list,
 * filled by setMessages or addMessages, and all binding reads from it by position.
 */
package cn.calsavia.easyfm.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.ChatActivity;
import cn.calsavia.easyfm.activity.GoodsActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.MessageViewHolder2;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.MessageEntity;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageListAdapter extends RecyclerView.Adapter {
    private List<MessageEntity> messages = new ArrayList<>();
    private MainActivity activity;
    private boolean showPlay;
    /**
     * When true, taps open the chat screen and long presses offer deletion; when false, taps
     * navigate by type and long presses do nothing. It starts false and can be flipped at any time
     * through setEditMode.
     */
    private boolean editMode;
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * One instance is shared by every holder, so it looks up the message by the position passed on
     * each call.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            String notificationTime;
            if (editMode) {
                // Type "2" messages open no chat screen, yet the tap still records the
                // private-letter time below.
                if (!messages.get(position).getType().equals("2")) {
                    Intent intent = new Intent(view.getContext(), ChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("message", messages.get(position));
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                }
                notificationTime = "notificationPrivateNewestTime";
            } else {
                String type = messages.get(position).getType();
                String episodeId = messages.get(position).getEpisodeID();
                String programId = messages.get(position).getProgramID();

                // Each branch pairs a type with a fixed first argument for OnAirFragment2 and a
                // source tag. Episode and selection types key on episodeId, while recommend,
                // moreProgram and commodity key on programId; each of these is skipped when its id
                // is empty. The fragment tag is "onAir" plus the id, e.g. "onAir42" for id 42. A
                // type that matches no branch navigates nowhere but still updates the time below.
                if ("ezfmEpisode".equals(type) && !TextUtils.isEmpty(episodeId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("1", episodeId, "1", "from_his");
                    activity.showFragment(fragment, "onAir"+episodeId);
                } else if ("otherEpisode".equals(type) && !TextUtils.isEmpty(episodeId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("5", episodeId, "1", "from_rec_his");
                    activity.showFragment(fragment, "onAir"+episodeId);
                } else if ("ezfmSelection".equals(type) && !TextUtils.isEmpty(episodeId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("2", episodeId, "1", "from_selection");
                    activity.showFragment(fragment, "onAir" + episodeId);
                } else if ("otherSelection".equals(type) && !TextUtils.isEmpty(episodeId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("6", episodeId, "1", "from_rec_sel");
                    activity.showFragment(fragment, "onAir"+episodeId);
                } else if ("ezfmProgram".equals(type)) {
                    activity.showFragment(
                            MoreFragment.newInstance(
                                    "history",
                                    messages.get(position).getTitle(),
                                    programId
                            )
                    );
                } else if ("otherProgram".equals(type)) {
                    activity.showFragment(
                            MoreFragment.newInstance(
                                    "ezfm_rec_history",
                                    messages.get(position).getTitle(),
                                    programId
                            )
                    );
                } else if ("recommend".equals(type) && !TextUtils.isEmpty(programId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("3", programId, "1", "from_recommended");
                    activity.showFragment(fragment, "onAir"+programId);
                } else if ("moreProgram".equals(type) && !TextUtils.isEmpty(programId)) {
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("4", programId, "1", "from_more");
                    activity.showFragment(fragment, "onAir"+programId);
                } else if ("commodity".equals(type) && !TextUtils.isEmpty(programId)) {
                    Intent intent = new Intent(activity, GoodsActivity.class);
                    intent.putExtra("goodsId", programId);
                    activity.startActivity(intent);
                } else if ("live".equals(type)) {
                    // Live ignores both ids and always uses id "0" with the tag "onAir0".
                    OnAirFragment2 fragment = OnAirFragment2.newInstance("oth", "0","","from_all_onAir");
                    activity.showFragment(fragment, "onAir0");
                }
                notificationTime = "notificationNewestTime";
            }
            // Stores the current time plus one second under the key chosen above: the private key
            // after an edit-mode tap, the general key otherwise. For example, a tap at 1,000,000
            // ms stores 1,001,000.
            Date now = new Date();
            PreferenceUtils.putLong2(view.getContext(), notificationTime, now.getTime() + 1000);
            // Call the change listener if set
            if (changeListener != null) {
                changeListener.onChange();
            }
        }
    };
    private ChangeListener changeListener;
    /**
     * A long press delegates to showDeleteDialog, which acts only in edit mode.
     */
    private ItemClickListener longClickListener = (view, position) -> showDeleteDialog(view, position);
    public MessageListAdapter(MainActivity activity) {
        this.activity = activity;
        this.showPlay = true;
        this.editMode = false;
    }

    /**
     * Copies the given items into the adapter's own list, replacing the old ones, and redraws
     * every row; the caller's list object is not kept.
     */
    public void setMessages(List<MessageEntity> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing items and redraws all rows, not just the new range.
     */
    public void addMessages(List<MessageEntity> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list itself, not a copy, so a caller that changes it must notify
     * the adapter.
     */
    public List<MessageEntity> getMessages() {
        return messages;
    }

    /**
     * Get message at specified position
     * @param position Position of the message
     * @return MessageEntity at the given position, or null if position is invalid
     */
    public MessageEntity getMessageAt(int position) {
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    public void setOnChangeListener(ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setShowPlay(boolean showPlay) {
        this.showPlay = showPlay;
    }

    @Override
    public MessageViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        // Every holder is built here with the same two listeners, which is why onBindViewHolder
        // can cast to MessageViewHolder2.
        return MessageViewHolder2.create(view, itemClickListener, longClickListener);
    }

    public void bindViewHolder(MessageViewHolder2 holder, int position) {
        MessageEntity message = messages.get(position);
        // showPlay is read at bind time, so setShowPlay only affects rows bound after the call.
        holder.bindMessage(message, showPlay);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MessageViewHolder2) holder, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Nothing happens outside edit mode. On confirm, the message id and the current session go to
     * deletePrivateLetter. Only status "100200" removes the row, while any response with a body
     * shows its server message as a toast, and a failure shows the exception message.
     */
    private void showDeleteDialog(View view, int position) {
        if (editMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(R.string.sure_del);
            builder.setPositiveButton(R.string.label_confirm, (dialog, which) -> RetrofitClient.getInstance().newGsonApi().
                    deletePrivateLetter(messages.get(position).getId(), EZFMApplication.getInstance().getTempData().getSession())
                    .enqueue(new Callback<ApiResponse>() {
                        // Captured when the callback is built, as confirm is pressed, so the
                        // removal below looks up that same message with indexOf even if rows moved
                        // during the request. If the message is gone, index is -1 and nothing is
                        // removed.
                        private final MessageEntity target = messages.get(position);

                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            if (response.body() != null) {
                                System.out.println(response.body().toString());
                                if (response.body().getStatus().equals("100200")) {
                                    //删除成功
                                    int index = messages.indexOf(target);
                                    if (index >= 0) {
                                        messages.remove(index);
                                        // Only the removed row is notified, so the list animates
                                        // that one change instead of redrawing everything.
                                        notifyItemRemoved(index);
                                    }
                                }
                                ToastUtils.showToast(view.getContext(), response.body().getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            ToastUtils.showToast(view.getContext(), t.getMessage());
                        }
                    }));
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Fired after every tap in either mode, whatever the message type and whether or not any
     * navigation happened.
     */
    public interface ChangeListener {
        void onChange();
    }
}
