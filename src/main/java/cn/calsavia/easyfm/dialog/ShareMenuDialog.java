/*
 * Bottom action menu for the current item. Its views are bound in the constructor, so the setters
 * that hide rows and swap icons and labels can be called before show(); each row tap becomes an
 * integer id for MenuListener, and every tap, cancel included, then closes the dialog. Setters
 * write straight to views and keep no state of their own, so the last call that touches a view
 * decides what it shows.
 */
package cn.calsavia.easyfm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;

/**
 * Bottom dialog with actions for the current item (share, favorite, download and more).
 */
public class ShareMenuDialog extends Dialog {

    private LinearLayout shareButton, commentButton, favoriteButton, supportButton,
            downloadButton, songListButton, speedControlButton, repeatOneButton, transcriptButton;
    private TextView textFavorite;
    private ImageView imageFavorite;
    private TextView textDownload;
    private ImageView imageDownload;
    private TextView textRepeat;
    private ImageView imageRepeat;
    private TextView textTitle;
    private MenuListener listener;
    /**
     * A field initializer runs before the constructor body, so this listener is already non-null
     * when initView hands it to every row in bindViews.
     */
    private View.OnClickListener clickListener = this::onItemClicked;

    public ShareMenuDialog(@NonNull Context context) {
        this(context, R.style.DialogTheme);
    }

    /**
     * Unlike the other bottom dialogs in this package this constructor is public, so callers may
     * pass their own theme.
     */
    public ShareMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        setCanceledOnTouchOutside(true);
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_function, null);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowManagerParams = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            View parent = window.getDecorView();
            parent.setPadding(0, 0, 0, 0);
            // Removing the decor padding and window background makes the width set below the
            // actual width of the menu.
            window.setBackgroundDrawable(null);
            windowManagerParams.width = EZFMApplication.getInstance().getTempData().getWidth();
            windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManagerParams.horizontalMargin = 0.0f;
            windowManagerParams.verticalMargin = 0.0f;
            window.setAttributes(windowManagerParams);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            // Views are bound only inside this branch; with no window every setter below would
            // meet null fields.
            bindViews(popupView);
        }
        setContentView(popupView);
    }

    private void bindViews(View parent) {
        shareButton = parent.findViewById(R.id.button_share);
        shareButton.setOnClickListener(clickListener);
        commentButton = parent.findViewById(R.id.button_comment);
        commentButton.setOnClickListener(clickListener);
        favoriteButton = parent.findViewById(R.id.button_favorite);
        favoriteButton.setOnClickListener(clickListener);
        supportButton = parent.findViewById(R.id.button_support);
        supportButton.setOnClickListener(clickListener);
        downloadButton = parent.findViewById(R.id.button_download);
        downloadButton.setOnClickListener(clickListener);
        songListButton = parent.findViewById(R.id.button_song_list);
        songListButton.setOnClickListener(clickListener);
        speedControlButton = parent.findViewById(R.id.button_speed_control);
        speedControlButton.setOnClickListener(clickListener);
        repeatOneButton = parent.findViewById(R.id.button_repeat_one);
        repeatOneButton.setOnClickListener(clickListener);
        transcriptButton = parent.findViewById(R.id.button_transcript);
        transcriptButton.setOnClickListener(clickListener);

        imageFavorite = parent.findViewById(R.id.image_favorite);
        textFavorite = parent.findViewById(R.id.text_favorite);
        imageDownload = parent.findViewById(R.id.image_download);
        textDownload = parent.findViewById(R.id.text_download);
        textRepeat = parent.findViewById(R.id.text_repeat);
        imageRepeat = parent.findViewById(R.id.image_repeat);
        textTitle = parent.findViewById(R.id.text_more_title);

        // Cancel shares the click listener; it matches no row in onItemClicked and so only
        // dismisses.
        parent.findViewById(R.id.button_cancel).setOnClickListener(clickListener);
    }

    public void setFavorite(boolean isFavorite) {
        // Icon and label change together so the row reflects the item's current favorite state.
        imageFavorite.setImageResource(isFavorite ? R.mipmap.favorited : R.mipmap.favorite);
        textFavorite.setText(isFavorite ? R.string.remove_favorite : R.string.add_favorite);
    }

    public void setDownloaded(boolean isDownloaded) {
        imageDownload.setImageResource(isDownloaded ? R.mipmap.downloaded : R.mipmap.download);
        textDownload.setText(isDownloaded ? R.string.already_download : R.string.download);
    }

    /**
     * Inverted: passing true hides the repeat-one row, false shows it.
     */
    public void setRepeatOneVisible(boolean isPlaying) {
        repeatOneButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    /**
     * Overwrites the label chosen by setDownloaded; a later setDownloaded call puts one of its
     * fixed labels back.
     */
    public void setDownloadText(String text) {
        textDownload.setText(text);
    }

    public void setDownloadVisible(boolean isVisible) {
        downloadButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setSongListVisible(boolean isVisible){
        songListButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setShareVisible(boolean isVisible) {
        shareButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the current item's title at the top of the menu.
     */
    public void setMoreTitle(String title) {
        textTitle.setText(title);
    }

    public void setTranscriptVisible(boolean isVisible){
        transcriptButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setRepeatOn(boolean isRepeatOn) {
        imageRepeat.setImageResource(isRepeatOn ? R.mipmap.repeated : R.mipmap.repeat);
        // Only the label's color changes, accent when on and white when off; its text stays the
        // same.
        textRepeat.setTextColor(ContextCompat.getColor(getContext(), isRepeatOn ? R.color.colorAccent : R.color.white));
    }

    /**
     * Ids: share 0, favorite 1, comment 2, support 3, download 4, song list 5, speed control 6,
     * repeat one 7, transcript 8. dismiss runs even without a listener or for a view matching no
     * row.
     */
    private void onItemClicked(View v) {
        if (listener != null) {
            if (v == shareButton) {
                listener.onClick(0);
            } else if (v == favoriteButton) {
                listener.onClick(1);
            } else if (v == commentButton) {
                listener.onClick(2);
            } else if (v == supportButton) {
                listener.onClick(3);
            } else if (v == downloadButton) {
                listener.onClick(4);
            } else if (v == songListButton) {
                listener.onClick(5);
            } else if (v == speedControlButton) {
                listener.onClick(6);
            } else if (v == repeatOneButton) {
                listener.onClick(7);
            } else if (v == transcriptButton){
                listener.onClick(8);
            }
        }
        dismiss();
    }

    /**
     * Receives the row id from onItemClicked; a cancel tap never reaches it.
     */
    public interface MenuListener {
        void onClick(int id);
    }

}
