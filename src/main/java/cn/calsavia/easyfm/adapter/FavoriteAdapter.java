/*
 * Lists favorite songs in swipeable rows and deletes a favorite on the server when a row's click
 * listener fires. The editMode and checkable flags are pushed into each row at bind time:
 * setEditMode redraws all rows, while setCheckable takes effect only when rows are next bound.
 * Deletion is asynchronous. When the response status is "1", the captured entry is removed at its
 * current index, that single removal is animated, and the optional OnDeleteCallback is told. A
 * failed call leaves the list as it was.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.SongSwipeHolder;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.FavoriteEntity;
import cn.calsavia.easyfm.fragment.MyFavoriteSongFragment;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAdapter extends RecyclerView.Adapter {

    private List<FavoriteEntity> favorites;

    private boolean editMode;

    private boolean checkable;

    private MyFavoriteSongFragment.OnDeleteCallback deleteListener;

    /**
     * Every row shares this listener, and pos is the position the row reports at click time.
     */
    private ItemClickListener itemClickListener = (view, pos) -> deleteFavorite(view, pos);

@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFavoriteHolder(parent, viewType);
        }

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindFavorite((SongSwipeHolder) holder, position);
        }

@Override
public int getItemCount() {
        return favorites.size();
        }

    public FavoriteAdapter() {
        favorites = new ArrayList<>();
    }

    public void setFavorites(List<FavoriteEntity> favorites) {
        this.favorites.clear();
        this.favorites.addAll(favorites);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * No notify here, so rows already on screen keep the old value until they are rebound.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setDeleteListener(MyFavoriteSongFragment.OnDeleteCallback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public SongSwipeHolder createFavoriteHolder(@NonNull ViewGroup parent, int viewType) {
        return SongSwipeHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_favorite, parent, false), itemClickListener);
    }

    public void bindFavorite(SongSwipeHolder holder, int position) {
        holder.bind(favorites.get(position));
        // Both flags are applied on every bind, so recycled rows always show the current mode.
        holder.setSwipeOpen(editMode, checkable);
    }

    /**
     * The session comes from the application's temp data at click time. The row's entry is
     * captured then and looked up again when the response arrives.
     */
    private void deleteFavorite(View view, int pos) {
        // pos must still be in range when the click arrives, or get throws.
        final FavoriteEntity favorite = favorites.get(pos);
        RetrofitClient.getInstance()
                .newGsonApi()
                .deleteFavoriteSong(EZFMApplication.getInstance().getTempData().getSession(),
                        favorite.getId())
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.body() != null) {
                            // The entry is found again by indexOf because rows may have moved or
                            // been removed while the request was in flight. indexOf matches by
                            // equals and returns the first match. A result of -1 means the entry
                            // is already gone, so nothing changes.
                            int index = favorites.indexOf(favorite);
                            if (response.body().getStatus().equals("1") && index >= 0) {
                                favorites.remove(index);
                                // A single-item removal keeps the other rows in place and animates
                                // just this one, unlike a full refresh.
                                notifyItemRemoved(index);
                                if (deleteListener != null) {
                                    deleteListener.onDelete();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {

                    }
                });
    }
}
