/*
 * Binds one song row: the title, an artist/album subtitle, the start time as hours and minutes,
 * the favorite icon, and play-state styling that depends on whether the list shows index numbers.
 * Tapping the favorite icon sends a delete or save request with the session from the application's
 * temp data, and updates both the Song and the icon on success; without a login it opens
 * SignInActivity instead. Row taps reach the listener only in lists without index numbers.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.entity.ApiResponse;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.Song;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout backgroundView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView playTipView;
    private ImageView favoriteView;
    private TextView startTimeView;
    private TextView positionView;
    private LinearLayout clickView;
    /**
     * Fixed at creation: it decides whether the number column and circle icon are used and whether
     * row taps are wired to the listener.
     */
    private boolean showIndex;
    private ItemClickListener listener;

    private SongViewHolder(View view, boolean showIndex, ItemClickListener listener) {
        super(view);
        titleView = view.findViewById(R.id.textView_song_title);
        subtitleView = view.findViewById(R.id.textView_song_subtitle);
        playTipView = view.findViewById(R.id.play_tip);
        startTimeView = view.findViewById(R.id.textView_song_start_time);
        backgroundView = view.findViewById(R.id.background_song);
        positionView = view.findViewById(R.id.textView_position);
        favoriteView = view.findViewById(R.id.button_favorite);
        clickView = view.findViewById(R.id.click_view);
        this.showIndex = showIndex;
        this.listener = listener;
    }

    public static SongViewHolder create(View view, boolean showIndex, ItemClickListener listener) {
        return new SongViewHolder(view, showIndex, listener);
    }

    public void bind(final Song song, final int position) {
        titleView.setText(song.getTitle());
        // When only one of artist and album is set, that one alone becomes the subtitle; when
        // neither is set, subtitleView is not written.
        if (!TextUtils.isEmpty(song.getArtist()) && !TextUtils.isEmpty(song.getAlbum())) {
            subtitleView.setText(String.format("%s - %s", song.getArtist(), song.getAlbum()));
        } else {
            if (!TextUtils.isEmpty(song.getArtist())) {
                subtitleView.setText(song.getArtist());
            }
            if (!TextUtils.isEmpty(song.getAlbum())) {
                subtitleView.setText(song.getAlbum());
            }
        }
        // The song time must match yyyy-MM-dd HH:mm:ss, so a time of day of 21:30:45 shows as
        // 21:30. A string that fails to parse is only logged, and the time view is not written.
        SimpleDateFormat standardDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            Date startTime = standardDateFormat.parse(song.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
            startTimeView.setText(simpleDateFormat.format(startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /** 是否被收藏 */
        if (song.getFavorite() == 1) {
            favoriteView.setImageResource(R.mipmap.icon_favorited_white);
        } else {
            favoriteView.setImageResource(R.mipmap.icon_unfavorite_white);
        }

        // In index mode the playing row hides its number and shows the playing icon, and other
        // rows show the number with a circle icon. Both modes use the accent colour for the
        // playing row and the primary colour otherwise.
        if (showIndex) {
            positionView.setText(String.valueOf(position));
            if (song.isPlaying()) {
                titleView.setSelected(true);
                subtitleView.setSelected(true);
                playTipView.setImageResource(R.mipmap.icon_playing);
                positionView.setVisibility(View.GONE);
                backgroundView.setBackgroundColor(ContextCompat.getColor(playTipView.getContext(), R.color.colorAccent));
            } else {
                titleView.setSelected(false);
                subtitleView.setSelected(false);
                playTipView.setImageResource(R.mipmap.icon_playlist_circle);
                positionView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundColor(ContextCompat.getColor(playTipView.getContext(), R.color.colorPrimary));
            }
        } else {
            positionView.setVisibility(View.GONE);
            if (song.isPlaying()) {
                titleView.setSelected(true);
                subtitleView.setSelected(true);
                playTipView.setImageResource(R.mipmap.icon_playlist_pause);
                positionView.setVisibility(View.GONE);
                backgroundView.setBackgroundColor(ContextCompat.getColor(playTipView.getContext(), R.color.colorAccent));
            } else {
                titleView.setSelected(false);
                subtitleView.setSelected(false);
                playTipView.setImageResource(R.mipmap.icon_playlist_play);
                positionView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundColor(ContextCompat.getColor(playTipView.getContext(), R.color.colorPrimary));
            }
        }

        // Set again on every bind, so the handler captures the song this recycled row shows now.
        favoriteView.setOnClickListener(v -> toggleFavorite(song, v));

        // showIndex and listener are fixed per holder, so a holder either wires its click area on
        // every bind or never does.
        if (!showIndex && listener != null) {
            clickView.setOnClickListener(v -> notifyClick(position, v));
        }
    }

    /** 点击事件 */
    private void toggleFavorite(Song song, View v) {
        // The login check comes first; without a login no request is sent and the sign-in screen
        // opens from the row's context.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            // A favorited song is removed by the favorite id stored by an earlier save; an
            // unfavorited one is saved by its song id.
            if (song.getFavorite() == 1) {
                RetrofitClient.getInstance().newGsonApi().deleteFavoriteSong(EZFMApplication.getInstance().getTempData().getSession(),
                        song.getFavoriteId()).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // The delete reply signals success with the status string "1", while the
                        // save reply below uses the number 1. Any other status leaves the song and
                        // icon as they were.
                        if (response.body() != null && response.body().getStatus().equals("1")) {
                            song.setFavorite(0);
                            favoriteView.setImageResource(R.mipmap.icon_unfavorite_white);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // A network failure only shows the error message in a toast; the song's
                        // favorite state is unchanged.
                        Toast.makeText(titleView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                RetrofitClient.getInstance().newGsonApi().saveFavoriteSong(EZFMApplication.getInstance().getTempData().getSession(),
                        song.getId()).enqueue(new Callback<FavoriteBean>() {
                    @Override
                    public void onResponse(Call<FavoriteBean> call, Response<FavoriteBean> response) {
                        if (response.body() != null && response.body().getStatus() == 1) {
                            song.setFavorite(1);
                            // The returned favorite id is stored on the song so that a later tap
                            // can delete this entry.
                            song.setFavoriteId(response.body().getData().getId());
                            favoriteView.setImageResource(R.mipmap.icon_favorited_white);
                        }
                    }

                    @Override
                    public void onFailure(Call<FavoriteBean> call, Throwable t) {
                        Toast.makeText(titleView.getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Intent intent = new Intent(titleView.getContext(), SignInActivity.class);
            titleView.getContext().startActivity(intent);
        }
    }

    private void notifyClick(int position, View view) {
        // The listener gets one less than the position passed to bind: a row bound with position 3
        // reports 2.
        listener.onClick(view, position - 1);
    }

}
