/*
 * Drives the main player panel: it binds its buttons, the circular seek bar and the text fields,
 * and routes each click to the hosting MainActivity or its audio service. bindViews must run
 * first, because it finds every view, builds the share and "more" dialogs and attaches every
 * listener. The activity then pushes state in through the setters: setMax and setProgress store
 * the duration and current fields, which the seek-bar callbacks and updateTimeText use for live
 * streams. Favorites are saved or deleted through RxJava calls on the io scheduler with results
 * handled on the main thread, and loadOnAirInfo uses an enqueued Retrofit callback.
 */
package cn.calsavia.easyfm.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.activity.MoreMsgActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.SongListActivity;
import cn.calsavia.easyfm.activity.TimerActivity;
import cn.calsavia.easyfm.dialog.ShareDialog;
import cn.calsavia.easyfm.dialog.ShareMenuDialog;
import cn.calsavia.easyfm.entity.FavoriteBean;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.NoDataBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.entity.OnAirLiveEntity;
import cn.calsavia.easyfm.entity.OnAirResponse;
import cn.calsavia.easyfm.fragment.DocumentFragment;
import cn.calsavia.easyfm.fragment.RewardFragment;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.NetworkUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.TimeUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.utils.ViewUtils;
import cn.calsavia.easyfm.view.CircleSeekBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mitano.social.model.ShareContent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerControls implements View.OnClickListener {
    private ImageView backButton;
    private ImageView nextButton;
    private TextView titleText;
    private TextView hostsText;
    private TextView timeText;
    private LinearLayout sleepTimerButton;
    private LinearLayout favoriteButton;
    private LinearLayout shareButton;
    private LinearLayout songListButton;
    private LinearLayout moreButton;
    private LinearLayout speedButton;
    private ImageView favoriteImage;
    private ShareDialog shareDialog;
    private ShareMenuDialog moreDialog;
    private CircleSeekBar seekBar;
    private ImageButton rewind10sButton;
    private ImageButton forward10sButton;
    private ImageButton playPauseButton;
    private TextView loadingText;
    private RelativeLayout topBar;
    
    /**
     * Owning activity; every action here goes through it or the audio service it returns, so that
     * service can be null whenever the activity has none.
     */
    private MainActivity activity;
    /**
     * Position last pushed by setProgress, setPosition or a live-stream drag, truncated to int;
     * the live-stream branches of the seek bar and updateTimeText format this value instead of
     * asking the service.
     */
    private int current = 0;
    /**
     * Length last pushed by setMax or setPosition; it stays 0 until one of them runs, so the time
     * label shows a zero length until then.
     */
    private int duration = 0;

    /**
     * Only stores the activity; no view field is set until bindViews runs, so any setter called
     * earlier would hit a null view or dialog.
     */
    public PlayerControls(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up each control in the inflated player layout and then wires it; the view must contain
     * every id listed here or the later listener setup fails on a null view.
     */
    public void bindViews(View view) {
        hostsText = view.findViewById(R.id.tv_media_hosts);
        timeText = view.findViewById(R.id.tv_media_time);
        backButton = view.findViewById(R.id.iv_media_back);
        nextButton = view.findViewById(R.id.iv_media_next);
        titleText = view.findViewById(R.id.tv_media_title_2);
        sleepTimerButton = view.findViewById(R.id.button_sleep_timer);
        favoriteButton = view.findViewById(R.id.button_favorite);
        shareButton = view.findViewById(R.id.button_share);
        songListButton = view.findViewById(R.id.button_song_list);
        speedButton = view.findViewById(R.id.button_speed_control);
        moreButton = view.findViewById(R.id.button_more);
        favoriteImage = view.findViewById(R.id.image_favorite);
        seekBar = view.findViewById(R.id.circle_seek_bar);
        rewind10sButton = view.findViewById(R.id.button_10s_);
        forward10sButton = view.findViewById(R.id.button_10s);
        playPauseButton = view.findViewById(R.id.button_media_play_pause);
        loadingText = view.findViewById(R.id.text_view_loading);
        topBar = view.findViewById(R.id.top_bar);
        
        // Must follow the lookups above, since initListeners attaches listeners to the views just
        // found.
        initListeners();
    }

    /**
     * Builds both dialogs and attaches every listener; called only from bindViews, so the dialogs
     * exist from that point on.
     */
    private void initListeners() {
        // Clicks on the share dialog go to shareListener, which builds the share payload from the
        // audio service.
        shareDialog = new ShareDialog(activity);
        shareDialog.setListener(shareListener);
        
        moreDialog = new ShareMenuDialog(activity);
        moreDialog.setListener(moreListener);
        
        // Drag callbacks only change the time label and seek; the start callback does nothing.
        seekBar.setOnProgressListener(new CircleSeekBar.OnProgressListener() {
            @Override
            public void onProgressStart(float progress) {
            }

            @Override
            public void onProgressChanged(float progress) {
                // Every branch depends on the service, so without it a drag leaves the label as it
                // is.
                if (activity.getAudioService() != null) {
                    // A live stream shows the stored current and duration fields, so while
                    // dragging the label keeps the last pushed position rather than the finger
                    // position.
                    if (activity.getAudioService().isLiveStream()) {
                        SpannableString string = new SpannableString(TimeUtils.formatMinutesSeconds(current) + " | " + TimeUtils.formatMinutesSeconds(duration));
                        // Colours characters 0 to 6 (the first seven) in the accent colour; the
                        // span ends before index 7.
                        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        timeText.setText(string);
                    } else {
                        // On-demand audio shows the dragged progress against the service's own
                        // duration, so the label follows the finger as it moves.
                        SpannableString string = new SpannableString(TimeUtils.formatMinutesSeconds((long) progress) + " | " + TimeUtils.formatMinutesSeconds(activity.getAudioService().getDuration()));
                        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        timeText.setText(string);
                    }
                }
            }

            @Override
            public void onProgressEnd(float progress) {
                // Runs when the finger lifts; this is the only place a drag actually seeks.
                if (activity.getAudioService() != null) {
                    if (activity.getAudioService().isLiveStream()) {
                        // For a live stream the dragged value becomes the new current position
                        // before the label is redrawn and the activity is asked to seek.
                        current = (int) progress;
                        SpannableString string = new SpannableString(TimeUtils.formatMinutesSeconds(current) + " | " + TimeUtils.formatMinutesSeconds(duration));
                        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        timeText.setText(string);
                        // Live seeking is left entirely to the activity, using the stored
                        // duration.
                        activity.seekTo(current, duration);
                    } else {
                        // On-demand audio is sought on the service first; the activity is then
                        // told the new position as well.
                        activity.getAudioService().seekTo((int) progress);
                        SpannableString string = new SpannableString(TimeUtils.formatMinutesSeconds((long) progress) + " | " + TimeUtils.formatMinutesSeconds(activity.getAudioService().getDuration()));
                        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), 0, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        timeText.setText(string);
                        activity.seekTo((int) progress, duration);
                    }
                }
            }
        });
        // While the seek bar is held down, the skip and play/pause buttons and the activity's
        // sliding are switched off, so a drag can't be interrupted by another control or by
        // sliding the panel.
        seekBar.setOnPressDownListener(new CircleSeekBar.OnPressDownListener() {
            @Override
            public void onPressDown() {
                // Alpha 0.4 only dims the button; setEnabled(false) is what stops clicks.
                rewind10sButton.setAlpha(0.4f);
                rewind10sButton.setEnabled(false);
                forward10sButton.setAlpha(0.4f);
                forward10sButton.setEnabled(false);
                playPauseButton.setAlpha(0.4f);
                playPauseButton.setEnabled(false);
                activity.setSlideEnabled(false);
            }

            @Override
            public void onPressUp() {
                // Puts back exactly what onPressDown changed: full alpha, enabled buttons and
                // sliding.
                rewind10sButton.setAlpha(1f);
                rewind10sButton.setEnabled(true);
                forward10sButton.setAlpha(1f);
                forward10sButton.setEnabled(true);
                playPauseButton.setAlpha(1f);
                playPauseButton.setEnabled(true);
                activity.setSlideEnabled(true);
            }
        });
        // Dragging starts off; only setSeekEnabled(true) lets the user drag the bar.
        seekBar.setDraggable(false);

        // Every control below shares this object's onClick, which tells them apart by view id.
        playPauseButton.setOnClickListener(this);
        rewind10sButton.setOnClickListener(this);
        forward10sButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sleepTimerButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        songListButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        topBar.setOnClickListener(this);

        // Only the transport buttons get the touch effect; the LinearLayout buttons and the top
        // bar do not.
        ViewUtils.addTouchEffect(playPauseButton);
        ViewUtils.addTouchEffect(forward10sButton);
        ViewUtils.addTouchEffect(rewind10sButton);
        ViewUtils.addTouchEffect(backButton);
        ViewUtils.addTouchEffect(nextButton);
    }

    /**
     * Central click handler; the view id picks the action, and ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_media_play_pause:
                activity.togglePlayPause();
                break;
            // Skips by moving the seek bar 10000 progress units with animation; there is no direct
            // service seek in this branch.
            case R.id.button_10s:
                seekBar.setProgress(seekBar.getProgress() + 10000, true);
                break;
            // Same as the forward case with 10000 units taken away.
            case R.id.button_10s_:
                seekBar.setProgress(seekBar.getProgress() - 10000, true);
                break;
            // Previous and next go straight to the service; updateNavButtons makes these buttons
            // unclickable at the ends of a playlist.
            case R.id.iv_media_back:
                activity.getAudioService().playPrevious();
                break;
            case R.id.iv_media_next:
                activity.getAudioService().playNext();
                break;
            case R.id.button_sleep_timer:
                activity.startActivity(new Intent(activity, TimerActivity.class));
                break;
            // Favorite toggle goes through three guards in order: network, then login, then a
            // non-empty current id. Each failure shows a toast or opens sign-in and sends no
            // request.
            case R.id.button_favorite:
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(activity,activity.getString(R.string.neterror));
                } else {
                    if (!EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                    } else {
                        // Items with no current id can't be favourited, so a toast is shown
                        // instead.
                        if (TextUtils.isEmpty(activity.getAudioService().getCurrentId())) {
                            ToastUtils.showToast(activity,activity.getString(R.string.can_not_collection));
                        } else {
                            // The type sent to the save call is the service type, except "oth",
                            // which is sent as "1"; for example "oth" becomes "1" while "2" stays
                            // "2".
                            String type;
                            if ("oth".equals(activity.getAudioService().getType())) {
                                type = "1";
                            } else {
                                type = activity.getAudioService().getType();
                            }
                            // The string "1" from the service marks the item as already
                            // favourited, so the same button deletes it; any other value saves it.
                            if ("1".equals(activity.getAudioService().getIsFavorite())){
                                // Delete uses the stored favorite id; the call runs on the io
                                // scheduler and the observer runs on the main thread, so it can
                                // change views directly.
                                RetrofitClient.getInstance().newGsonApi().deleteFavoriteObservable(EZFMApplication.getInstance().getTempData().getSession(), activity.getAudioService().getFavoriteId())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new Observer<NoDataBean>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(NoDataBean v) {
                                                // A null body is shown as a generic failure; a non-1
                                                // status shows the server's own message.
                                                if (v != null){
                                                    // Status 1 means success: the icon, the service flag
                                                    // and the activity's copy all become "not
                                                    // favourite", with an empty id passed to the
                                                    // activity.
                                                    if (v.getStatus().intValue() == 1){
                                                        // Update UI
                                                        favoriteImage.setImageResource(R.mipmap.favorite);
                                                        activity.getAudioService().setIsFavorite("0");
                                                        activity.updateFavorite("","0");

                                                        // The string "unlike" is posted on the default
                                                        // EventBus so other subscribers can update their
                                                        // copies.
                                                        EventBus.getDefault().post("unlike");
                                                    } else {
                                                        ToastUtils.showToast(activity,v.getMessage());
                                                    }
                                                } else {
                                                    ToastUtils.showToast(activity,activity.getString(R.string.collect_no_fail));
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            } else {
                                // The save path records a statistics event with code "3" before
                                // the request is sent, so it is logged even if the save later
                                // fails.
                                StatisticsUtils.recordProgramPlay(activity, activity.getAudioService().getTitle(), activity.getAudioService().getProgramId(), activity.getAudioService().getCurrentId(), activity.getAudioService().getType(), "3");
                                // Sends the current id with the mapped type from above; the
                                // favorite id comes back in the response data.
                                RetrofitClient.getInstance().newGsonApi().saveFavorite(EZFMApplication.getInstance().getTempData().getSession(), activity.getAudioService().getCurrentId(), type)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new Observer<FavoriteBean>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }

                                            @Override
                                            public void onNext(FavoriteBean v) {
                                                // Same result handling as the delete call, but a
                                                // null body or network error shows collect_fail.
                                                if (v != null){
                                                    if (v.getStatus() == 1){
                                                        // Update UI
                                                        favoriteImage.setImageResource(R.mipmap.favorited);
                                                        // The service flag is set to "1" even when the
                                                        // response has no data, but the favorite id and the
                                                        // activity's copy are updated only when data is
                                                        // present.
                                                        activity.getAudioService().setIsFavorite("1");
                                                        // Set favorite ID if available
                                                        if (v.getData() != null) {
                                                            activity.getAudioService().setFavoriteId(v.getData().getId());
                                                            activity.updateFavorite(v.getData().getId(), "1");
                                                        }
                                                        
                                                        // The string "like" is posted on the default
                                                        // EventBus after a successful save.
                                                        EventBus.getDefault().post("like");
                                                    } else {
                                                        ToastUtils.showToast(activity,v.getMessage());
                                                    }
                                                } else {
                                                    ToastUtils.showToast(activity,activity.getString(R.string.collect_fail));
                                                }
                                            }

                                            // A network or parsing error shows the same failure
                                            // toast as a null body.
                                            @Override
                                            public void onError(Throwable e) {
                                                ToastUtils.showToast(activity,activity.getString(R.string.collect_fail));
                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        }
                    }
                }
                break;
            case R.id.button_share:
                shareDialog.show();
                break;
            // Opens the song list with the service's current state; the result comes back to the
            // activity under request code 1470.
            case R.id.button_song_list:
                Intent intent = new Intent(activity, SongListActivity.class);
                intent.putExtra("title", activity.getAudioService().getTitle());
                intent.putExtra("subTitle", activity.getAudioService().getInfo());

                // isOnAir is true only for a live stream that is not flagged on-demand; for
                // example live with on-demand set gives false.
                if (activity.getAudioService().isOnDemand() || !activity.getAudioService().isLiveStream()) {
                    intent.putExtra("isOnAir", false);
                } else {
                    intent.putExtra("isOnAir", true);
                }
                
                // The service's on-demand flag is passed under the name mainLive, and the current
                // id is sent under both currentPlayingId and id.
                intent.putExtra("duration", activity.getAudioService().getDuration());
                intent.putExtra("mainLive", activity.getAudioService().isOnDemand());
                intent.putExtra("currentPlayingPosition", activity.getAudioService().getCurrentPosition());
                intent.putExtra("currentPlayingId", activity.getAudioService().getCurrentId());
                intent.putExtra("time", activity.getAudioService().getTime());
                intent.putExtra("id", activity.getAudioService().getCurrentId());
                activity.startActivityForResult(intent, 1470);
                break;
            case R.id.button_more:
                moreDialog.show();
                break;
            // Speed picker: the service's current speed is matched against the five non-normal
            // options by exact float equality.
            case R.id.button_speed_control:
                final String[] items = new String[]{"0.50x", "0.75x", "Normal", "1.25x", "1.50x", "2x"};
                AlertDialog.Builder listDialog = new AlertDialog.Builder(activity);
                listDialog.setTitle(R.string.playback_speed);
                // Any speed not exactly one of 0.5, 0.75, 1.25, 1.5 or 2 (including 1.0)
                // pre-selects "Normal" at index 2.
                int checkedItem = 0;
                if (activity.getAudioService().getPlaybackSpeed() == 0.5f) {
                    checkedItem = 0;
                } else if (activity.getAudioService().getPlaybackSpeed() == 0.75f) {
                    checkedItem = 1;
                } else if (activity.getAudioService().getPlaybackSpeed() == 1.25f) {
                    checkedItem = 3;
                } else if (activity.getAudioService().getPlaybackSpeed() == 1.5f) {
                    checkedItem = 4;
                } else if (activity.getAudioService().getPlaybackSpeed() == 2f) {
                    checkedItem = 5;
                } else {
                    checkedItem = 2;
                }
                // Choosing an item applies it at once and closes the dialog, so there is no
                // confirm button.
                listDialog.setSingleChoiceItems(items, checkedItem, (dialog, which) -> setPlaybackSpeed(dialog, which));
                listDialog.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissDialog(dialog, which));
                listDialog.show();
                break;
            // Tapping the top bar collapses the player panel.
            case R.id.top_bar:
                activity.collapsePlayer();
                break;
        }
    }

    /**
     * Turns a list index from the speed dialog into a rate: 0→0.5, 1→0.75, 2→1.0, 3→1.25, 4→1.5,
     * 5→2.0; any other index keeps the default 1.0. The result goes to the service before the
     * dialog closes.
     */
    private void setPlaybackSpeed(DialogInterface dialog, int which) {
        float speed = 1.0f;
        switch (which) {
            case 0:
                speed = 0.5f;
                break;
            case 1:
                speed = 0.75f;
                break;
            case 2:
                speed = 1.0f;
                break;
            case 3:
                speed = 1.25f;
                break;
            case 4:
                speed = 1.5f;
                break;
            case 5:
                speed = 2.0f;
                break;
        }
        activity.getAudioService().setPlaybackSpeed(speed);
        dialog.dismiss();
    }

    /**
     * Cancel-button handler; it only closes the dialog and ignores which button was pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Builds the share payload in one of three ways, depending on whether the stream is live and
     * on its type, then hands it with the share type to activity.share. With no audio service,
     * nothing is shared.
     */
    private final ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {
        @Override
        public void onShare(int type) {
            // A fresh payload per share; the Glide branches fill it later in the image callback,
            // so share is only called after the picture has loaded.
            ShareContent mShareContent = new ShareContent();
            if (activity.getAudioService() != null) {
                if (activity.getAudioService().isLiveStream()) {
                    // A live item of type "4" is shared with its own picture, title and detail;
                    // every other live item is shared with the app icon and a fixed description.
                    if ("4".equals(activity.getAudioService().getType())) {
                        // With an empty picture URL this branch does nothing, so no share happens.
                        if (!TextUtils.isEmpty(activity.getAudioService().getPicUrl())) {
                            Glide.with(EZFMApplication.getInstance()).asBitmap().load(activity.getAudioService().getPicUrl()).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // The loaded picture is reduced by
                                    // ImageCropper.squareThumbnail with size argument 120 before
                                    // it becomes the thumbnail.
                                    mShareContent.setThumbnail(ImageCropper.squareThumbnail(bitmap, 120));
                                    mShareContent.setTitle(activity.getAudioService().getTitle() + " | " + "示例电台DemoRadio");
                                    // Share type 0 replaces the short "title | station" title with
                                    // a longer one built from title and detail.
                                    if (type == 0){
                                        mShareContent.setTitle("【" + activity.getAudioService().getTitle() + "】" + activity.getAudioService().getDetail() + "(分享自@示例电台DemoRadio)");
                                        mShareContent.setDescription(activity.getAudioService().getDetail());
                                    } else {
                                        mShareContent.setDescription(activity.getAudioService().getDetail());
                                    }

                                    // Links to the bonus list page for the current id.
                                    mShareContent.setUrl("http://radio.example/bonus/list?programId=" + activity.getAudioService().getCurrentId());
                                    mShareContent.setImageUrl(activity.getAudioService().getPicUrl());
                                    activity.share(type, mShareContent);
                                }
                            });
                        }
                    } else {
                        // The launcher icon is cast to BitmapDrawable to get a Bitmap; a null
                        // drawable skips the share.
                        if (ContextCompat.getDrawable(activity, R.mipmap.ic_launcher) != null) {
                            mShareContent.setThumbnail(((BitmapDrawable) ContextCompat.getDrawable(activity, R.mipmap.ic_launcher)).getBitmap());
                            mShareContent.setTitle("DemoRadio");
                            // For share type 0, the fixed description, with the attribution
                            // suffix, is used as both title and description.
                            if (type == 0){
                                mShareContent.setTitle(activity.getString(R.string.share_description) + "(分享自@示例电台DemoRadio)");
                                mShareContent.setDescription(activity.getString(R.string.share_description) + "(分享自@示例电台DemoRadio)");
                            } else {
                                mShareContent.setDescription(activity.getString(R.string.share_description));
                            }
                            mShareContent.setUrl("http://radio.example/");
                            mShareContent.setImageUrl("http://assets.example/template/share/logo.png");
                            activity.share(type, mShareContent);
                        }
                    }

                } else {
                    // Non-live items need a picture URL too; an empty one means no share.
                    if (!TextUtils.isEmpty(activity.getAudioService().getPicUrl())) {
                        Glide.with(EZFMApplication.getInstance()).asBitmap().load(activity.getAudioService().getPicUrl()).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                mShareContent.setThumbnail(ImageCropper.squareThumbnail(bitmap, 120));

                                // A data source containing "mp3" or "m4a" anywhere in the string
                                // is shared as music with its direct URL, and this path keeps the
                                // short title whatever the share type.
                                if (!TextUtils.isEmpty(activity.getAudioService().getDataSource()) && (activity.getAudioService().getDataSource().contains("mp3") || activity.getAudioService().getDataSource().contains("m4a"))) {
                                    mShareContent.setMusic(true);
                                    mShareContent.setMusicUrl(activity.getAudioService().getDataSource());
                                    mShareContent.setTitle(activity.getAudioService().getTitle() + " | " + "示例电台DemoRadio");
                                    mShareContent.setDescription(activity.getAudioService().getDetail());
                                } else {
                                    mShareContent.setTitle(activity.getAudioService().getTitle() + " | " + "示例电台DemoRadio");
                                    // Other sources use the long title only for share type 0, like
                                    // the live path.
                                    if(type == 0){
                                        mShareContent.setTitle("【" + activity.getAudioService().getTitle() + "】" + activity.getAudioService().getDetail() + "(分享自@示例电台DemoRadio)");
                                    }
                                    mShareContent.setDescription(activity.getAudioService().getDetail());
                                }

                                // The link depends on the service type: "1" and "5" give history
                                // links with different origins, "2" a choice link, "3" a
                                // highlights page, and any other type is put into the URL as it
                                // is.
                                final String type1 = activity.getAudioService().getType();
                                switch (type1) {
                                    case "1":
                                        mShareContent.setUrl("http://radio.example/schedule/detail?programId=" + activity.getAudioService().getCurrentId() + "&type=history&origin=ezfm");
                                        break;
                                    case "2":
                                        mShareContent.setUrl("http://radio.example/schedule/detail?programId=" + activity.getAudioService().getCurrentId() + "&type=choice&origin=ezfm");
                                        break;
                                    case "3":
                                        mShareContent.setUrl("http://radio.example/highlights/detail?programId=" + activity.getAudioService().getCurrentId());
                                        break;
                                    case "5":
                                        mShareContent.setUrl("http://radio.example/schedule/detail?programId=" + activity.getAudioService().getCurrentId() + "&type=history&origin=other");
                                        break;
                                    default:
                                        mShareContent.setUrl("http://radio.example/schedule/detail?programId=" + activity.getAudioService().getCurrentId() + "&type=" + activity.getAudioService().getType() + "&origin=ezfm");
                                        break;
                                }

                                mShareContent.setImageUrl(activity.getAudioService().getPicUrl());
                                activity.share(type, mShareContent);
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Handles items from the "more" menu by numeric id; ids not listed (for example 5) do nothing.
     */
    private ShareMenuDialog.MenuListener moreListener = new ShareMenuDialog.MenuListener() {
        @Override
        public void onClick(int vId) {
            switch (vId) {
                // Opens the details screen; from is "ezfm" when the service is flagged on-demand
                // and "more" otherwise.
                case 2:
                    Intent intent = new Intent(activity, MoreMsgActivity.class);
                    intent.putExtra("episodeId", activity.getAudioService().getCurrentId());
                    intent.putExtra("origin", StringUtils.toSectionName(activity.getAudioService().getType()));
                    intent.putExtra("title", activity.getAudioService().getTitle());
                    intent.putExtra("time", activity.getAudioService().getTime());
                    if (activity.getAudioService().isOnDemand()) {
                        intent.putExtra("from", "ezfm");
                    } else {
                        intent.putExtra("from", "more");
                    }
                    activity.startActivity(intent);
                    break;
                // Reward needs login: logged-in users get the panel collapsed and the reward
                // fragment shown, others get a toast and the sign-in screen.
                case 3:
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.collapsePlayer();
                        activity.showFragment(RewardFragment.newInstanceWithIds(activity.getAudioService().getCurrentId(), activity.getAudioService().getTitle(), activity.getAudioService().getType()));
                    } else {
                        ToastUtils.showToastRes(activity,R.string.need_login);
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                    }
                    break;
                // Hands the item off to the activity's handleMenuAction.
                case 4:
                    activity.handleMenuAction();
                    break;
                // Same speed picker as the speed button, but the lambdas call this listener's own
                // copies of setPlaybackSpeed and dismissDialog, which behave the same way.
                case 6:
                    final String[] items = new String[]{"0.50x", "0.75x", "Normal", "1.25x", "1.50x", "2x"};
                    AlertDialog.Builder listDialog = new AlertDialog.Builder(activity);
                    listDialog.setTitle(R.string.playback_speed);
                    int checkedItem = 0;
                    if (activity.getAudioService().getPlaybackSpeed() == 0.5f) {
                        checkedItem = 0;
                    } else if (activity.getAudioService().getPlaybackSpeed() == 0.75f) {
                        checkedItem = 1;
                    } else if (activity.getAudioService().getPlaybackSpeed() == 1.25f) {
                        checkedItem = 3;
                    } else if (activity.getAudioService().getPlaybackSpeed() == 1.5f) {
                        checkedItem = 4;
                    } else if (activity.getAudioService().getPlaybackSpeed() == 2f) {
                        checkedItem = 5;
                    } else {
                        checkedItem = 2;
                    }
                    listDialog.setSingleChoiceItems(items, checkedItem, (dialog, which) -> setPlaybackSpeed(dialog, which));
                    listDialog.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissDialog(dialog, which));
                    listDialog.show();
                    break;
                case 7:
                    // Flips the service's loop-current flag, then reads it back so the menu shows
                    // the value the service actually holds.
                    activity.getAudioService().setLoopCurrent(!activity.getAudioService().isLoopCurrent());
                    moreDialog.setRepeatOn(activity.getAudioService().isLoopCurrent());
                    break;
                // Transcript needs login; when shown, it also records a statistics event with code
                // "5" after the fragment opens.
                case 8:
                    if (EZFMApplication.getInstance().getTempData().isLogin()) {
                        activity.collapsePlayer();
                        activity.showFragment(DocumentFragment.newInstance(activity.getAudioService().getType(), activity.getAudioService().getCurrentId(), activity.getAudioService().getTitle(), ""));
                        StatisticsUtils.recordProgramPlay(activity, activity.getAudioService().getTitle(), activity.getAudioService().getProgramId(), activity.getAudioService().getCurrentId(), activity.getAudioService().getType(), "5");
                    } else {
                        activity.startActivity(new Intent(activity, SignInActivity.class));
                    }
                    break;
            }
        }

        // Same index-to-speed mapping as the outer class: indexes 0 to 5 map to 0.5 through 2.0,
        // and any other index gives 1.0.
        private void setPlaybackSpeed(DialogInterface dialog, int which) {
            float speed = 1.0f;
            switch (which) {
                case 0:
                    speed = 0.5f;
                    break;
                case 1:
                    speed = 0.75f;
                    break;
                case 2:
                    speed = 1.0f;
                    break;
                case 3:
                    speed = 1.25f;
                    break;
                case 4:
                    speed = 1.5f;
                    break;
                case 5:
                    speed = 2.0f;
                    break;
            }
            activity.getAudioService().setPlaybackSpeed(speed);
            dialog.dismiss();
        }

        private void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    // UI control methods
    public void setLoadingVisible(boolean visible) {
        // Uses GONE, not INVISIBLE, so the loading text takes no layout space while hidden.
        loadingText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The seek bar's own play state is updated too, so it and the button stay in step.
     */
    public void setPlayPauseState(boolean isPlaying) {
        seekBar.setPlayOrPause(isPlaying);
        // While playing, a live stream shows the stop icon and on-demand audio the pause icon;
        // when not playing, both show play.
        playPauseButton.setBackgroundResource(isPlaying ?
                (activity.getAudioService().isLiveStream() ? R.mipmap.icon_media_stop : R.mipmap.icon_media_pause) :
                R.mipmap.icon_media_play);
    }

    /**
     * Also stores the truncated value as current, which the live-stream label and updateTimeText
     * read later.
     */
    public void setProgress(float progress, boolean animated) {
        seekBar.setProgress(progress, animated);
        current = (int) progress;
    }

    /**
     * Also stores the truncated value as duration for the time label.
     */
    public void setMax(float max) {
        seekBar.setMax(max);
        duration = (int) max;
    }

    /**
     * The only way to turn on seek-bar dragging after bindViews switches it off.
     */
    public void setSeekEnabled(boolean enabled) {
        seekBar.setDraggable(enabled);
    }

    public void setTitle(String title) {
        titleText.setText(title);
        // Selecting the TextView is what lets a marquee-styled title scroll.
        titleText.setSelected(true);
    }

    public void setHosts(String hosts) {
        hostsText.setText(hosts);
    }

    /**
     * Sets the label from a plain string with no accent span, unlike updateTimeText.
     */
    public void setTimeText(String text) {
        timeText.setText(text);
    }

    /**
     * Rebuilds the label from the stored fields; this span covers characters 0 to 5 (ending before
     * index 6), one fewer than the seek-bar callbacks colour.
     */
    public void updateTimeText() {
        SpannableString string = new SpannableString(TimeUtils.formatMinutesSeconds(current) + " | " + TimeUtils.formatMinutesSeconds(duration));
        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAccent)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        timeText.setText(string);
    }

    /**
     * These four setters only forward to the "more" dialog, which exists once bindViews has run.
     */
    public void setDownloadVisible(boolean visible) {
        moreDialog.setDownloadVisible(visible);
    }

    public void setRepeatOn(boolean isOn) {
        moreDialog.setRepeatOn(isOn);
    }

    public void setDocumentVisible(boolean visible) {
        moreDialog.setTranscriptVisible(visible);
    }

    public void setShareVisible(boolean visible) {
        moreDialog.setShareVisible(visible);
    }

    /**
     * The song list, speed and timer buttons use GONE, so hiding them lets the rest of the row
     * take the space.
     */
    public void setSongListVisible(boolean visible) {
        songListButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSpeedVisible(boolean visible) {
        speedButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimerVisible(boolean visible) {
        sleepTimerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    public void setMoreTitle(String title) {
        moreDialog.setMoreTitle(title);
    }
    
    /**
     * Only swaps the icon; the service's favourite flag is left as it is.
     */
    public void setFavoriteState(boolean isFavorite) {
        favoriteImage.setImageResource(isFavorite ? R.mipmap.favorited : R.mipmap.favorite);
    }
    
    /**
     * Changes the control layout to suit live or on-demand playback; it does nothing without an
     * audio service.
     */
    public void updateControls() {
        if (activity.getAudioService() != null) {
            // The share entry in the menu follows the document flag, for live and on-demand alike.
            setShareVisible(activity.getAudioService().isHasDocument());
            // Live: skip buttons are GONE, but previous and next are INVISIBLE, so they still take
            // their space and the layout doesn't shift.
            if (activity.getAudioService().isLiveStream()) {
                forward10sButton.setVisibility(View.GONE);
                rewind10sButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                playPauseButton.setBackgroundResource(R.mipmap.icon_media_stop);
            } else {
                // The transcript entry is updated only for on-demand audio; for a live stream it
                // keeps its earlier state.
                setDocumentVisible(activity.getAudioService().isHasDocument());
                forward10sButton.setVisibility(View.VISIBLE);
                rewind10sButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                updateNavButtons();
                // The icon is set to pause without checking whether playback is running;
                // setPlayPauseState sets the icon from the actual state.
                playPauseButton.setBackgroundResource(R.mipmap.icon_media_pause);
            }
        }
    }
    
    /**
     * Greys out and disables previous or next at the playlist ends; for example, on the first of
     * several items only back is disabled.
     */
    public void updateNavButtons() {
        if (activity.getAudioService().isLast()) {
            nextButton.setImageResource(R.mipmap.icon_media_next_no);
            nextButton.setClickable(false);
            nextButton.setFocusable(false);
        } else {
            nextButton.setImageResource(R.mipmap.icon_media_next);
            nextButton.setClickable(true);
            nextButton.setFocusable(true);
        }
        
        if (activity.getAudioService().isFirst()) {
            backButton.setImageResource(R.mipmap.icon_media_back_no);
            backButton.setClickable(false);
            backButton.setFocusable(false);
        } else {
            backButton.setImageResource(R.mipmap.icon_media_back);
            backButton.setClickable(true);
            backButton.setFocusable(true);
        }
        
        // A single-item playlist disables both buttons, whatever the first and last checks above
        // found.
        if (activity.getAudioService().isSinglePlaylist()) {
            nextButton.setImageResource(R.mipmap.icon_media_next_no);
            nextButton.setClickable(false);
            nextButton.setFocusable(false);
            backButton.setImageResource(R.mipmap.icon_media_back_no);
            backButton.setClickable(false);
            backButton.setFocusable(false);
        }
    }

    /**
     * Makes all four skip and navigation buttons visible without changing their enabled state.
     */
    public void showSkipButtons() {
        forward10sButton.setVisibility(View.VISIBLE);
        rewind10sButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets both stored values without touching the seek bar, so the label changes only on the next
     * updateTimeText or live drag.
     */
    public void setPosition(int current, int duration) {
        this.current = current;
        this.duration = duration;
    }

    /**
     * Fetches the live on-air program and loads it into the service; runs only when the "auto"
     * preference is true, and sends no request otherwise.
     */
    public void loadOnAirInfo() {
        if (PreferenceUtils.getBoolean2(activity, "auto", false)) {
            // enqueue runs the call off the main thread and delivers the callback on it on
            // Android, so the views below can be changed there.
            RetrofitClient.getInstance().newGsonApi().getOnAirLiveList(EZFMApplication.getInstance().getTempData().getSession()).enqueue(new Callback<OnAirResponse<List<OnAirLiveEntity>>>() {
                @Override
                public void onResponse(Call<OnAirResponse<List<OnAirLiveEntity>>> call, Response<OnAirResponse<List<OnAirLiveEntity>>> response) {
                    // Without a body or an on-air entry the response is ignored.
                    if (response.body() != null && response.body().getOnair() != null) {
                        OnAirDetailBean onAirDetail = response.body().getOnair();
                        
                        // Times with three or more colon-separated parts are cut to the first two;
                        // for example "08:00:00" splits into three parts and becomes "08:00",
                        // while "08:00" is kept as it is.
                        String[] startTimes = onAirDetail.getStartTime().split(":");
                        String[] endTimes = onAirDetail.getStopTime().split(":");
                        String startTime = "";
                        String endTime = "";
                        
                        if (startTimes.length >= 3) {
                            startTime = startTimes[0] + ":" + startTimes[1];
                        } else {
                            startTime = onAirDetail.getStartTime();
                        }
                        // The media URL is set to a fixed stream address whatever the response
                        // held, before the later data-source comparison.
                        onAirDetail.setMediaUrl("http://stream.example/915.m3u8");
                        
                        if (endTimes.length >= 3) {
                            endTime = endTimes[0] + ":" + endTimes[1];
                        } else {
                            endTime = onAirDetail.getStopTime();
                        }
                        
                        // Both times are written back only when the start time was shortened; if
                        // the start already had two parts, a three-part stop time stays as it was.
                        if (!onAirDetail.getStartTime().equals(startTime)) {
                            onAirDetail.setStartTime(startTime);
                            onAirDetail.setStopTime(endTime);
                        }
                        
                        // hasSong equal to 1 shows the song list button; any other value hides it.
                        songListButton.setVisibility(onAirDetail.getHasSong() == 1 ? View.VISIBLE : View.GONE);
                        
                        // Update activity state
                        if (activity.getAudioService() != null && onAirDetail.getMediaUrl().equals(activity.getAudioService().getDataSource())) {
                            // The activity's song-list flag changes only when the service is
                            // already playing this exact stream URL.
                            activity.setHasSongList(onAirDetail.getHasSong() == 1);
                        }
                        
                        // Update audio service
                        if (activity.getAudioService() != null) {
                            // The service is flagged on-demand before the converted entity, tagged
                            // "oth", is prepared on it.
                            activity.getAudioService().setOnDemand(true);
                            LiveDetailEntity liveDetail = LiveDetailConverter.fromOnAirDetail(onAirDetail, "oth");
                            activity.getAudioService().prepareEntity(liveDetail);
                        }
                    }
                }

                // A failed request is ignored, so the current player state stays as it is.
                @Override
                public void onFailure(Call<OnAirResponse<List<OnAirLiveEntity>>> call, Throwable t) {
                }
            });
        }
    }
}
