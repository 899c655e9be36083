/*
 * Shows a favorite song row that can slide sideways to reveal a delete area. The constructor
 * measures the delete button once to get the slide distance and wires delete taps to an optional
 * listener. bind fills the text and a detail button that opens an info dialog. setSwipeOpen moves
 * the row by scrolling the item view, either at once or through a 200 ms animator. It cancels any
 * running animator first, so two animators never fight over the scroll position.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dialog.InfoDialog;
import cn.calsavia.easyfm.entity.FavoriteEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DisplayUtils;

public class SongSwipeHolder extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView subtitleText;
    private ImageView detailButton;
    private LinearLayout deleteView;
    private ItemClickListener listener;
    /**
     * Measured width of the delete button in pixels. It is the base distance for opening and
     * closing the swipe.
     */
    private int width;

    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;

    private SongSwipeHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        titleText = itemView.findViewById(R.id.textView_song_title);
        subtitleText = itemView.findViewById(R.id.textView_song_subtitle);
        detailButton = itemView.findViewById(R.id.button_detail);
        deleteView = itemView.findViewById(R.id.view_delete);

        this.listener = listener;
        ImageView deleteButton = itemView.findViewById(R.id.button_delete);
        // Measure specs of 0 mean UNSPECIFIED, so the button reports its natural width before any
        // layout pass has run.
        deleteButton.measure(0, 0);
        width = deleteButton.getMeasuredWidth();
        if (listener != null) {
            deleteView.setOnClickListener(view -> onDeleteClick(listener, view));
        }
    }

    private void onDeleteClick(ItemClickListener listener, View view) {
        listener.onClick(view, getAdapterPosition());
    }

    public static SongSwipeHolder create(View itemView, ItemClickListener listener) {
        return new SongSwipeHolder(itemView, listener);
    }

    public void bind(FavoriteEntity favoriteEntity) {
        titleText.setText(favoriteEntity.getTitle());
        // With both artist and album, the subtitle reads "artist - album". With only one of them,
        // it shows that one, and with neither the subtitle text is left unchanged.
        if (!TextUtils.isEmpty(favoriteEntity.getArtist()) && !TextUtils.isEmpty(favoriteEntity.getAlbum())) {
            subtitleText.setText(String.format("%s - %s", favoriteEntity.getArtist(), favoriteEntity.getAlbum()));
        } else {
            if (!TextUtils.isEmpty(favoriteEntity.getArtist())) {
                subtitleText.setText(favoriteEntity.getArtist());
            }
            if (!TextUtils.isEmpty(favoriteEntity.getAlbum())) {
                subtitleText.setText(favoriteEntity.getAlbum());
            }
        }
        // The click handler is replaced on each bind, so the dialog shows the entity bound most
        // recently.
        detailButton.setOnClickListener(view -> onDetailClick(favoriteEntity, view));
    }

    private void onDetailClick(FavoriteEntity favoriteEntity, View view) {
        InfoDialog dialog = new InfoDialog(detailButton.getContext(), true);
        dialog.setDialogTitle("歌曲信息");
        dialog.show();
        // The text is set after show() and is built with HTML line breaks and em-space entities
        // that align the three labels.
        dialog.setText("歌&emsp;曲：" + favoriteEntity.getTitle() + "<br/><br/>艺术家：" + favoriteEntity.getArtist() + "<br/>专&emsp;辑：" + favoriteEntity.getAlbum());

    }

    public void setSwipeOpen(boolean isOpen, boolean animated) {
        // Without animation, opening scrolls by the button width plus 10dp, and closing returns to
        // 0. For example, 240px + 30px at density 3 gives 270px.
        if (!animated) {
            if (isOpen) {
                itemView.scrollTo(width + DisplayUtils.dp2px(itemView.getContext(), 10.0F), 0);
            } else {
                itemView.scrollTo(0, 0);
            }
        } else {
            if (isOpen) {
                cancel();
                openAnimator = ValueAnimator.ofFloat(0, 1);
                openAnimator.setDuration(200);
                openAnimator.addUpdateListener(this::onOpenAnimationUpdate);
                openAnimator.start();
            } else {
                cancel();
                closeAnimator = ValueAnimator.ofFloat(1, 0);
                closeAnimator.setDuration(200);
                closeAnimator.addUpdateListener(this::onCloseAnimationUpdate);
                closeAnimator.start();
            }
        }
    }

    private void onOpenAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Each frame scrolls to the width times the animated fraction plus 10dp. The row therefore
        // starts 10dp out and ends at width + 10dp.
        itemView.scrollTo((int) (width * value) + DisplayUtils.dp2px(itemView.getContext(), 10.0F), 0);
    }

    private void onCloseAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Closing runs from the width down to 0, without the extra 10dp.
        int scrollTo = width;
        itemView.scrollTo((int) (scrollTo * value), 0);
    }

    private void cancel() {
        if (openAnimator != null) {
            openAnimator.cancel();
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
        }
    }
}
