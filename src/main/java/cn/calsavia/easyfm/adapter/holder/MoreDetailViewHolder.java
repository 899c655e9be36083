/*
 * Renders a program row that doubles as a download-progress row and can slide sideways to reveal a
 * delete icon. bind maps the item's download state to the icon and label through setDownloadState,
 * updateProgress or showIdleState, and builds the time line from the item's day and time. The
 * adapter can call those three methods directly when download events arrive, without a full
 * rebind. slide scrolls the whole item view either at once or through one of two animators, and
 * cancels any running one first.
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
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.DisplayUtils;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.text.DecimalFormat;

public class MoreDetailViewHolder extends RecyclerView.ViewHolder {
    public ImageView programImage;
    public TextView timeText, titleText;
    public LinearLayout itemLayout;
    public ImageView deleteIcon,downloadIcon,downloadDeleteIcon;
    public TextView downloadText,infoText;
    public TextView headerTitle;
    /**
     * The delete icon's measured width, taken once at construction and used as the slide distance.
     */
    private int width;

    /**
     * Kept as fields so a new slide can cancel an animation that is still running.
     */
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;

    public MoreDetailViewHolder(View itemView) {
        super(itemView);
        programImage = itemView.findViewById(R.id.iv_more_program);
        timeText = itemView.findViewById(R.id.tv_more_time);
        titleText = itemView.findViewById(R.id.tv_more_info);
        itemLayout = itemView.findViewById(R.id.ll_more_item);
        deleteIcon = itemView.findViewById(R.id.iv_mycollection_delete);
        downloadText=itemView.findViewById(R.id.tv_download);
        infoText=itemView.findViewById(R.id.tv_info);
        downloadIcon=itemView.findViewById(R.id.iv_downloading_start);
        downloadDeleteIcon=itemView.findViewById(R.id.iv_downloading_del);
        // Measuring with zero specs means unspecified size, which yields the icon's natural width
        // before any layout pass.
        deleteIcon.measure(0, 0);
        width = deleteIcon.getMeasuredWidth();
        headerTitle = itemView.findViewById(R.id.text_view_title);
    }

    public void bind(MoreDetailBean item) {
        int downloadState=item.getDownloadState();
        // A finished download hides the label; every other state shows it and picks an icon and
        // text.
        if(downloadState==DownloadStateCallback.STATE_COMPLETED){
            showIdleState();
        }else{
            downloadText.setVisibility(View.VISIBLE);
            // -1 is handled as the failure state, and any code not listed falls back to the
            // stopped display.
            if(downloadState==-1){
                setDownloadState(-1);
            }else if(downloadState==DownloadStateCallback.STATE_STOPPED){
                setDownloadState(DownloadStateCallback.STATE_STOPPED);
            }else if(downloadState==DownloadStateCallback.STATE_WAITING){
                setDownloadState(DownloadStateCallback.STATE_WAITING);
            }else if(downloadState==DownloadStateCallback.STATE_STARTING){
                setDownloadState(DownloadStateCallback.STATE_STARTING);
            }else if(downloadState==DownloadStateCallback.STATE_DOWNLOADING){
                // While downloading, the label shows a percentage instead of a fixed text.
                updateProgress(item.getMax(),item.getProgress());
            }else{
                setDownloadState(DownloadStateCallback.STATE_STOPPED);
            }
        }
        infoText.setText(item.getInfo());

        titleText.setText(item.getTitle());
        // A time that already contains the separator is shown as is; otherwise it is joined to the
        // day, e.g. day "Mon" and time "08:00" give "Mon | 08:00", and an empty time shows the day
        // alone.
        if(item.getTime()!=null&&item.getTime().contains(" | ")){
            timeText.setText(item.getTime());
        }else {
            String time = TextUtils.isEmpty(item.getTime()) ? item.getDay() : item.getDay() + " | " + item.getTime();
            timeText.setText(time);
        }
        ImageLoaderUtils.loadImage((item.getProgramUrl()), programImage);
    }


    public void updateProgress(long max, long progress){
        // Calls with no known total or a negative progress change nothing, so the label keeps its
        // previous text.
        if(progress>=0&&max>0){
            DecimalFormat numberFormat = new DecimalFormat("#");
            // The percentage is formatted with no decimals; for example, progress 512 of max 2048
            // shows "25%".
            String result = numberFormat.format((float)progress/(float)max*100)+"%";
            downloadText.setText(result);
            downloadIcon.setImageResource(R.mipmap.icon_download_pause);
        }
    }

    public void showIdleState(){
        // Only the icon and label change here; it does not touch the slide position.
        downloadIcon.setImageResource(R.mipmap.icon_download_start);
        downloadText.setVisibility(View.GONE);
    }

    // Shows the icon and label for a download state code; other codes leave the views unchanged.
    public void setDownloadState(int state){
        switch (state){
            case -1:
                downloadIcon.setImageResource(R.mipmap.icon_download_start);
                downloadText.setText(R.string.download_fail);
                break;
            case DownloadStateCallback.STATE_WAITING:
                downloadIcon.setImageResource(R.mipmap.icon_download_start);
                downloadText.setText(R.string.waiting);
                break;
            case DownloadStateCallback.STATE_STOPPED:
                downloadText.setText(R.string.pause);
                downloadIcon.setImageResource(R.mipmap.icon_download_start);
                break;
            case DownloadStateCallback.STATE_STARTING:
                downloadIcon.setImageResource(R.mipmap.icon_download_pause);
                downloadText.setText(R.string.starting);
                break;
        }

    }

    /**
     * Scrolls the item to reveal or hide the delete icon.
     *
     * @param isOpen    whether the delete icon is shown
     * @param isAnimate whether the scroll is animated
     */
    public void slide(boolean isOpen, boolean isAnimate) {
        if (!isAnimate) {
            if (isOpen) {
                // The open position adds 10dp of extra space past the icon's width.
                itemView.scrollTo(width + DisplayUtils.dp2px(itemView.getContext(), 10), 0);
            } else {
                itemView.scrollTo(0, 0);
            }
        } else {
            if (isOpen) {
                // Any running animator is stopped first so two animations never drive the scroll
                // position at once.
                cancelAnimators();
                showAnimator = ValueAnimator.ofFloat(0, 1f).setDuration(200);
                showAnimator.addUpdateListener(MoreDetailViewHolder.this::onSlideOpenUpdate);
                showAnimator.start();
            } else {
                cancelAnimators();
                hideAnimator = ValueAnimator.ofFloat(1f, 0).setDuration(200);
                hideAnimator.addUpdateListener(MoreDetailViewHolder.this::onSlideCloseUpdate);
                hideAnimator.start();
            }
        }
    }

    private void onSlideOpenUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // The scroll runs from 10dp up to the icon width plus 10dp as the value rises from 0 to 1.
        itemView.scrollTo((int) (width * value)+DisplayUtils.dp2px(itemView.getContext(), 10), 0);
    }

    private void onSlideCloseUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // This scroll has no 10dp term, running from the icon width down to 0 as the value falls
        // from 1 to 0.
        itemView.scrollTo((int) (width * value), 0);
    }

    private void cancelAnimators() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }


}
