/*
 * Lists the user's favorite songs from the server in a pull-to-refresh list. An empty-state view
 * replaces the list when there are no songs or the request fails. The list loads once when the
 * view is created and again on each pull-down. The host pager page drives editing through
 * isInEditMode, enableEditMode and setEditing, which read or set the list adapter's checkable and
 * edit flags.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.FavoriteAdapter;
import cn.calsavia.easyfm.entity.GetSongFavoriteResponse;
import cn.calsavia.easyfm.http.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFavoriteSongFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private FavoriteAdapter adapter;
    /**
     * Shown instead of the list when there is nothing to show.
     */
    private RelativeLayout emptyView;

    public static MyFavoriteSongFragment newInstance() {
        return new MyFavoriteSongFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_favorite_song, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.rl_collection_no_data);

        adapter = new FavoriteAdapter();
        adapter.setDeleteListener(deleteCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_purple, android.R.color.holo_orange_light, android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        refreshLayout.setOnRefreshListener(this::initData);
        // The first load starts as soon as the view exists, without showing the refresh spinner.
        initData();
    }

    private void initData() {
        // Retrofit's enqueue runs the call in the background and, on Android, delivers the
        // callback on the main thread, so the views are updated directly.
        RetrofitClient.getInstance().newGsonApi()
                .getFavoriteSongList(EZFMApplication.getInstance().getTempData().getSession())
                .enqueue(new Callback<GetSongFavoriteResponse>() {
                    @Override
                    public void onResponse(Call<GetSongFavoriteResponse> call,
                                           Response<GetSongFavoriteResponse> response) {
                        // Only a non-null body with at least one item shows the list. A null body,
                        // null data or zero items switch to the empty view.
                        if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            adapter.setFavorites(response.body().getData());
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetSongFavoriteResponse> call, Throwable t) {
                        // A failed call is shown the same way as an empty result.
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * False until the view, and with it the adapter, has been created.
     */
    public boolean isInEditMode() {
        return adapter != null && adapter.isEditMode();
    }

    /**
     * Controls whether rows can be checked, separately from the edit flag that setEditing sets.
     */
    public void enableEditMode(boolean enable) {
        if (adapter != null) {
            adapter.setCheckable(enable);
        }
    }

    public void setEditing(boolean checked) {
        if (adapter != null) {
            adapter.setEditMode(checked);
        }
    }

    public interface OnDeleteCallback{
        void onDelete();
    }

    /**
     * Defaults to a no-op and is passed to the adapter in onViewCreated.
     */
    private OnDeleteCallback deleteCallback = ()->{};
}
