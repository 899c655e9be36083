/*
 * Binds one program row from either an episode or a history record, and reveals a delete area by
 * scrolling the whole item view sideways. setOpen scrolls by the delete icon's measured width plus
 * 10 dp, either at once or through a 200 ms ValueAnimator. cancel stops any running animator
 * before a new one starts, so two animations never drive the scroll at the same time. Taps on the
 * main area reach an ItemClickListener only after setItemClickListener has been called.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Episode;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ProgramViewHolder extends RecyclerView.ViewHolder {

    public View playView;
    public TextView infoText;
    public TextView subInfoText;
    public TextView timeText;
    public TextView downloadText;
    public LinearLayout moreItemLayout;
    public LinearLayout deleteLayout;
    public RelativeLayout playButton;
    public View clickView;
    public ImageView programImage;
    public ImageView downloadIcon;
    public ImageView timeIcon;
    public RelativeLayout downloadTipLayout;
    public ProgressBar downloadProgressBar;
    private TextView playProgressText;
    public TextView titleText;
    public ImageView playTipIcon;


    /**
     * Measured width of the delete icon, which is the distance the row scrolls to expose the
     * delete area.
     */
    private int width;

    /**
     * Kept so cancel can stop an animation that is still running when setOpen is called again.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;


    private ProgramViewHolder(View itemView) {
        super(itemView);
        clickView = itemView.findViewById(R.id.click_view);
        clickView.setTag("click");
        programImage = itemView.findViewById(R.id.iv_more_program);
        timeText = itemView.findViewById(R.id.tv_more_time);
        infoText = itemView.findViewById(R.id.tv_more_info);
        moreItemLayout = itemView.findViewById(R.id.ll_more_item);
        ImageView deleteIcon = itemView.findViewById(R.id.iv_mycollection_delete);
        deleteLayout = itemView.findViewById(R.id.ll_mycollection_delete);
        downloadText = itemView.findViewById(R.id.tv_download);
        playView = itemView.findViewById(R.id.view_play);
        subInfoText = itemView.findViewById(R.id.tv_info);
        timeIcon = itemView.findViewById(R.id.iv_more_time);
        titleText = itemView.findViewById(R.id.text_view_title);
        downloadProgressBar = itemView.findViewById(R.id.progressBar_downloading);
        downloadTipLayout = itemView.findViewById(R.id.button_download_tip);
        downloadIcon = itemView.findViewById(R.id.icon_button_download);
        playProgressText = itemView.findViewById(R.id.textView_play_progress);
        playTipIcon = itemView.findViewById(R.id.play_tip);
        playButton = itemView.findViewById(R.id.button_play);
        playButton.setTag("play");

        // Measuring with spec 0, which is UNSPECIFIED, yields the icon's natural width before the
        // row is laid out.
        deleteIcon.measure(0, 0);
        width = deleteIcon.getMeasuredWidth();

        // Tints the indeterminate spinner with colorAccent; SRC_IN keeps the drawable's shape and
        // replaces its colour.
        downloadProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        if (itemClickListener != null) {
            // A null listener leaves clickView without a handler.
            clickView.setOnClickListener(v -> onItemClick(itemClickListener, v));
        }
    }

    private void onItemClick(ItemClickListener itemClickListener, View v) {
        itemClickListener.onClick(clickView, getAdapterPosition());
    }

    public static ProgramViewHolder create(View itemView) {
        return new ProgramViewHolder(itemView);
    }

    /**
     * When isAni is false the row jumps straight to its end position; when true it animates. The
     * open position is width plus 10 dp, so a 120 px icon with 10 dp equal to 30 px ends at 150.
     * The closed position is 0.
     */
    public void setOpen(boolean isOpen, boolean isAni) {
        if (!isAni) {
            if (isOpen) {
                itemView.scrollTo(width + DisplayUtils.dp2px(itemView.getContext(), 10f), 0);
            } else {
                itemView.scrollTo(0, 0);
            }
        } else if (isOpen) {
            cancel();
            showAnimator = ValueAnimator.ofFloat(0, 1);
            showAnimator.setDuration(200);
            showAnimator.addUpdateListener(animation -> onShowUpdate(animation));
            showAnimator.start();
        } else {
            cancel();
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(200);
            hideAnimator.addUpdateListener(animation -> onHideUpdate(animation));
            hideAnimator.start();
        }
    }

    /**
     * The scroll grows from 10 dp to width plus 10 dp as the value goes from 0 to 1. At 0.5, with
     * a width of 120 and 10 dp equal to 30 px, it is 60 + 30 = 90.
     */
    private void onShowUpdate(ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        itemView.scrollTo((int) (width * offset) + DisplayUtils.dp2px(itemView.getContext(), 10f), 0);
    }

    /**
     * The scroll falls from width to 0 with no 10 dp added, so it finishes at the same position as
     * scrollTo(0, 0).
     */
    private void onHideUpdate(ValueAnimator animation) {
        float offset = (float) animation.getAnimatedValue();
        itemView.scrollTo((int) (width * offset), 0);
    }

    private void cancel() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }


    /**
     * The title is always made visible for episodes. The time shows the date alone when there is
     * no show time, and otherwise "date | time".
     */
    public void bindProgram(Episode episode) {
        ImageLoaderUtils.loadImage(episode.getPicUrl(), programImage);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(episode.getTitle());
        infoText.setText(episode.getSubTitle());
        if (TextUtils.isEmpty(episode.getShowTime())) {
            timeText.setText(episode.getShowDate());
        } else {
            timeText.setText(String.format("%s | %s", episode.getShowDate(), episode.getShowTime()));
        }
    }


    /**
     * History rows hide the title when the program title is empty, and show the record time as a
     * year-month-day date.
     */
    public void bindHistory(HistoryEntity data) {
        ImageLoaderUtils.loadImage(data.getImageUrl(), programImage);
        if (!TextUtils.isEmpty(data.getProgramTitle())) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(data.getProgramTitle());
        } else {
            titleText.setVisibility(View.GONE);
        }
        infoText.setText(data.getTitle());
        subInfoText.setText(data.getInfo());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeText.setText(sdf.format(data.getRecordTime()));

        playProgressText.setVisibility(View.VISIBLE);

        // Minutes and seconds played are shown only when some of the program has been played, at
        // most 95% is done and more than 10 s remain. For example, 125000 ms played of 600000
        // gives a ratio of 0.21 with 475000 ms left, so 125 s becomes 2 min 5 s. When duration and
        // progress are both 0 the text is hidden. Anything else, such as 590000 of 600000 ms, is
        // labelled as finished.
        if (data.getDuration() > 0 && data.getPlayMs() > 0
                && (float) data.getPlayMs() / data.getDuration() <= 0.95
                && data.getDuration() - data.getPlayMs() > 10 * 1000) {
            int playSeconds = (int) data.getPlayMs() / 1000;
            int playMin = playSeconds / 60;
            int playSec = playSeconds - playMin * 60;
            playProgressText.setText(playProgressText.getContext().getString(R.string.played_, playMin, playSec));
            playProgressText.setVisibility(View.VISIBLE);
        } else if (data.getDuration() == 0 && data.getPlayMs() == 0) {
            playProgressText.setVisibility(View.GONE);
        } else {
            playProgressText.setText(R.string.label_play_finish);
            playProgressText.setVisibility(View.VISIBLE);
        }


    }

}
