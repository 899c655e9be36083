/*
 * Shows comments in a RecyclerView, with one optional header row built from the title and time.
 * When the title is non-empty, every adapter position is one past its index in items, so click
 * handling, binding and the notifications after a delete or like each subtract or add one.
 * MessageViewHolder reports taps through the shared click listener: a view tagged "delete" removes
 * the comment on the server and one tagged "like" adds a like. Both change the local list only
 * after the server answers with status "100200".
 */
package cn.calsavia.easyfm.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.MessageViewHolder;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder3;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.MsgDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ItemClickListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String title;
    private List<MsgDetailBean> items = new ArrayList<>();
    private String time;
    /**
     * Passed to every comment row on bind; it stays false until enableAction is called, and only
     * rows bound after that call see the change.
     */
    private boolean allowAction;
    /**
     * Told after a successful delete so the owner can react to the shorter list; it may stay null.
     */
    private DataChangeListener listener;

    public interface DataChangeListener {
        void onDataChanged();
    }

    public CommentAdapter(String title, String time) {
        this.title = title;
        this.time = time;
        allowAction = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_title, parent, false);
            return ProgramViewHolder3.create(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return MessageViewHolder.create(view, clickListener);
        }
    }

    /**
     * Converts the adapter position to an items index by skipping the header slot, then acts on
     * the tapped view's tag. With a title, a tap at position 3 acts on items.get(2); any tag other
     * than "delete" or "like" does nothing.
     */
    private ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            if (!TextUtils.isEmpty(title)) position--;
            if (view.getTag().equals("delete")) {
                deleteComment(items.get(position).getId(), EZFMApplication.getInstance().getTempData().getSession(), position);
            } else if (view.getTag().equals("like")) {
                likeComment(view, position, items.get(position).getId());
            }
        }
    };

    /**
     * A null list is ignored; otherwise the given list itself becomes the backing list, so later
     * appends and deletes also change the caller's list.
     */
    public void setItems(List<MsgDetailBean> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<MsgDetailBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Shifts past the header so position indexes items; for the header row itself this gives
        // -1, which the header branch never reads.
        if (!TextUtils.isEmpty(title)) position--;
        if (holder instanceof MessageViewHolder) {
            // The divider is hidden on the last comment: with a title and 3 comments, adapter
            // position 3 becomes index 2, which equals getDataSize() - 1, so showLine is false.
            boolean showLine = position != (getDataSize() - 1);
            ((MessageViewHolder) holder).bind(items.get(position), allowAction, showLine);
        } else if (holder instanceof ProgramViewHolder3) {
            ((ProgramViewHolder3) holder).bindProgram(title, time);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0, the header, exists only at position 0 and only when a title is set; every other
        // position is a comment row of type 1.
        if (position == 0 && !TextUtils.isEmpty(title)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(title) ? items.size() : items.size() + 1;
    }

    public void enableAction() {
        allowAction = true;
    }

    /**
     * The item is captured before the request so the success handler can find it again with
     * indexOf. The request runs on an IO thread and its result arrives on the main thread, where
     * the list and the adapter notifications are touched. Errors are ignored and the list stays
     * unchanged.
     */
    private void deleteComment(String id, String session, final int position) {
        final MsgDetailBean item = items.get(position);
        RetrofitClient.getInstance().newStringApi().updateMessage(id, session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object response) {
                        // The string API delivers the raw body, which is parsed here as JSON; a
                        // parse failure is caught below and removes nothing.
                        String json = (String) response;
                        handleResult(json);
                    }

                    public void handleResult(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            String status = jsonObject.optString("status");
                            if ("100200".equals(status)) {
                                // The comment tapped is found again, as an earlier delete may have
                                // moved it; the removal is skipped if the list has been replaced.
                                int index = items.indexOf(item);
                                if (index >= 0) {
                                    items.remove(index);
                                    // With a title shown, the removed row sits one position lower:
                                    // deleting items index 0 notifies position 1.
                                    if (TextUtils.isEmpty(title)) {
                                        notifyItemRemoved(index);
                                    } else {
                                        notifyItemRemoved(index + 1);
                                    }
                                    notifyItemRangeChanged(index, items.size() - index);
                                    if (listener != null) {
                                        listener.onDataChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The server's message is toasted for any non-null body, whether or not it reports success.
     * Only status "100200" raises the like count locally and redraws that row, shifted by one when
     * there is a header. A network failure shows the generic error toast instead.
     */
    private void likeComment(final View view, final int position, String id) {
        final MsgDetailBean item = items.get(position);
        RetrofitClient.getInstance().newGsonApi().dingMessage(id, EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.body() != null) {
                            Toast.makeText(view.getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            if (response.body().getStatus().equals("100200")) {
                                int index = items.indexOf(item);
                                if (index >= 0) {
                                    item.setDing(item.getDing() + 1);
                                    if (TextUtils.isEmpty(title)) {
                                        notifyItemChanged(index);
                                    } else {
                                        notifyItemChanged(index + 1);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Toast.makeText(view.getContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setListener(DataChangeListener listener) {
        this.listener = listener;
    }

}
