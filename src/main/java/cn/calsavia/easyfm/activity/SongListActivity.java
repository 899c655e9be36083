/*
 * Shows the song history of one program or stream, chosen by the "id" extra, in a RecyclerView,
 * and returns a tapped song to the caller as a playback progress fraction. loadSongList fetches
 * the list on every onResume and marks one song as playing: the last one for live content, or for
 * an episode the song that covers currentPlayingPosition. For live content (isMainLive or onAir),
 * initView also starts a Timer that polls the currently recognized song each minute and passes it
 * through the shared temp data to appendRecognizedSong, which adds it at the end. onDestroy
 * cancels the Timer and its task.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.SongListAdapter;
import cn.calsavia.easyfm.entity.MonitoringFirstBean;
import cn.calsavia.easyfm.entity.MonitoringHistoryBean;
import cn.calsavia.easyfm.entity.Song;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.TextListener;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongListActivity extends BaseActivity {

    private FrameLayout wholeView;
    private SongListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * progressCallback reads the start time from this. For example, "Show | 08:00 - 10:00" keeps "
     * 08:00 - 10:00" after the first "|", becomes "08:00-10:00" once the spaces are removed, and
     * gives "08:00" before the first "-".
     */
    private String subTitle;


    @Override
    public String getTitleText() {
        return getString(R.string.label_song_list);
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_song_list;
    }

    @Override
    public void initData() {
    }

    /**
     * Used as the history query id, as the poll id when not main live, and as the "id" put on the
     * returned intent.
     */
    private String id;
    private boolean onAir;
    private boolean isMainLive;
    /**
     * Measured in milliseconds, like the parsed times. 0 means the extra was absent, and
     * progressCallback then falls back to 3,000,000 ms.
     */
    private long duration;
    private ProgressBar progressBar;

    @Override
    public void initView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        wholeView = findViewById(R.id.whole_view);
        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        String title = getIntent().getStringExtra("title");
        subTitle = getIntent().getStringExtra("subTitle");
        String time = getIntent().getStringExtra("time");
        id = getIntent().getStringExtra("id");

        onAir = getIntent().getBooleanExtra("isOnAir", false);
        isMainLive = getIntent().getBooleanExtra("mainLive", false);

        duration = getIntent().getLongExtra("duration", 0);
        allowPlay = getIntent().getBooleanExtra("allowPlay", true);

        // The first argument is true for live content, the same condition that starts polling
        // below.
        adapter = new SongListAdapter(isMainLive || onAir, title ,subTitle, time, allowPlay, progressCallback);
        recyclerView.setAdapter(adapter);

        if (isMainLive || onAir) {
            startRecognizePolling();
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" text into (chosen time of day - start time) / duration and
     * returns it as "chooseProgress" with RESULT_OK. For example, 08:30:00 with a start of 08:00
     * and no duration gives 1,800,000 / 3,000,000 = 0.6. If any parse fails, the exception is only
     * logged and the screen stays open.
     */
    private TextListener progressCallback = new TextListener() {
        @Override
        public void onText(String text) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            try {
                Date chosenDate = dateFormat.parse(text);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
                String chosenTime = format.format(chosenDate);
                // Formatting to HH:mm:ss and parsing that back drops the date, so this value and
                // startTime are counted from the same base day and can be subtracted.
                Date chosenDateDuration = format.parse(chosenTime);

                long startTime;
                // Without a " - " in the subtitle, the start time is taken from the first song
                // instead.
                if (subTitle != null && !TextUtils.isEmpty(subTitle) && subTitle.contains(" - ")) {
                    String s;
                    if (subTitle.contains("|")) {
                        s = subTitle.split("\\|")[1];
                    } else {
                        s = subTitle;
                    }
                    s = s.replace(" ", "");
                    String startTimeStr = s.split("-")[0];

                    startTime = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(startTimeStr).getTime();
                } else {
                    // Uses the part after the first space of the first song's time, parsed as
                    // HH:mm:ss; a blank time gives a start of 0.
                    startTime = TextUtils.isEmpty(adapter.getSong(0).getTime()) ? 0 : format.parse(adapter.getSong(0).getTime().split(" ")[1]).getTime();
                }

                // 3000 * 1000 = 3,000,000 ms is the fallback when no duration was passed.
                float durationF = duration == 0 ? 3000 * 1000 : duration;

                float chosenProgressF = ((float) chosenDateDuration.getTime() - (float) startTime) / durationF;

                Intent intent = getIntent();
                intent.putExtra("chooseProgress", chosenProgressF);
                intent.putExtra("id", id);

                setResult(RESULT_OK, intent);

                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Acts only on live content and only when a recognized song is waiting in temp data. The song
     * is appended when the last listed song has no usable time (0) or is older, and, if the list
     * is not empty, when its title differs from the last title.
     */
    public void appendRecognizedSong() {
        if (isMainLive || onAir) {
            if (EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong() != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                try {
                    Date  recognizeDate = format.parse(EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong().getTime());

                    long lastSongTime = ((adapter.getSong(adapter.getSongCount() - 1) == null ||
                                    TextUtils.isEmpty(adapter.getSong(adapter.getSongCount() - 1).getTime())) ? 0
                                    : format.parse(adapter.getSong(adapter.getSongCount() - 1).getTime()).getTime());

                    if (lastSongTime == 0L || recognizeDate.getTime() > lastSongTime) {
                        if (adapter.getSongCount() > 0) {
                            if (!adapter.getSong(adapter.getSongCount() - 1).getTitle().equals(EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong().getTitle())) {
                                EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong().setPlaying(true);
                                adapter.addSong(EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong());
                                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        } else {
                            EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong().setPlaying(true);
                            adapter.addSong(EZFMApplication.getInstance().getTempData().getCurrentRecognizeSong());
                            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }

                    // The shared song is cleared whether or not it was appended, so each poll
                    // result is looked at once; an exception earlier in the block skips this.
                    EZFMApplication.getInstance().getTempData().setCurrentRecognizeSong(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume fetches the history again, and setSongs replaces the whole list.
        loadSongList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Queries "stream" history when onAir and "episode" history otherwise, with the session from
     * temp data. A null body leaves the progress bar showing, and an empty list leaves the adapter
     * as it was.
     */
    private void loadSongList() {
        Call<MonitoringHistoryBean> getSongListCall = RetrofitClient
                .getInstance()
                .newGsonApi()
                .getMonitoringHistory(id, onAir ? "stream" : "episode", EZFMApplication.getInstance().getTempData().getSession());
        getSongListCall.enqueue(new Callback<MonitoringHistoryBean>() {
            @Override
            public void onResponse(Call<MonitoringHistoryBean> call, Response<MonitoringHistoryBean> response) {
                if (response.body() != null) {
                    List<Song> songs = response.body().getData();

                    progressBar.setVisibility(View.GONE);

                    if (songs != null && songs.size() > 0) {
                        // Offset in ms from the first song's time. For example, with a first song
                        // at 10:00:00, a position of 600000 and songs at 10:00, 10:05 and 10:12,
                        // the target is 10:10. The loop stops at index 2, the first song later
                        // than the target, and marks index 1. A target at or after the last song
                        // marks the last one, and a position of 0 or another playingId marks none.
                        long currentPlayingPosition = getIntent().getLongExtra("currentPlayingPosition", 0);
                        String playingId = getIntent().getStringExtra("currentPlayingId");

                        int smoothPosition = 0;

                        if (isMainLive || onAir) {
                            songs.get(songs.size() - 1).setPlaying(true);
                        } else {
                            if (playingId.equals(id)) {
                                if (currentPlayingPosition != 0) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                                    try {
                                        if ((format.parse(songs.get(0).getTime()).getTime() + currentPlayingPosition) < (format.parse(songs.get(songs.size() - 1).getTime()).getTime())) {
                                            for (int i = 0; i < songs.size(); i++) {
                                                if ((format.parse(songs.get(0).getTime()).getTime() + currentPlayingPosition) < (format.parse(songs.get(i).getTime()).getTime())) {
                                                    if (i != 0) {
                                                        smoothPosition = i - 1;
                                                        songs.get(smoothPosition).setPlaying(true);
                                                    } else {
                                                        songs.get(0).setPlaying(true);
                                                    }
                                                    break;
                                                }
                                            }
                                        } else {
                                            smoothPosition = songs.size() - 1;
                                            songs.get(songs.size() - 1).setPlaying(true);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        adapter.setSongs(songs);
                        if (isMainLive || onAir) {
                            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                        } else {
                            // Scrolls two rows past the playing song's index, so index 1 scrolls
                            // to position 3.
                            layoutManager.scrollToPosition(smoothPosition + 2);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MonitoringHistoryBean> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(wholeView, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private boolean allowPlay;
    /**
     * Schedules the poll to run first after 1000 ms and then every 1000 * 60 = 60000 ms. Main live
     * asks for "0" and other live content for id. Only a response with a non-empty title becomes a
     * Song.
     */
    private void startRecognizePolling() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                RetrofitClient
                        .getInstance()
                        .newGsonApi()
                        .getMonitoringFirst(isMainLive ? "0" : id)
                        .enqueue(new Callback<MonitoringFirstBean>() {
                            @Override
                            public void onResponse(Call<MonitoringFirstBean> call, Response<MonitoringFirstBean> response) {
                                if (response.body() != null && !TextUtils.isEmpty(response.body().getTitle())) {
                                    Song song = new Song();
                                    song.setTitle(response.body().getTitle());
                                    song.setArtists(response.body().getArtists());
                                    song.setAlbum(response.body().getAlbum());
                                    song.setTime(response.body().getTime());

                                    // Handed over through temp data; appendRecognizedSong reads it
                                    // back and clears it.
                                    EZFMApplication.getInstance().getTempData().setCurrentRecognizeSong(song);
                                    appendRecognizedSong();
                                }
                            }

                            @Override
                            public void onFailure(Call<MonitoringFirstBean> call, Throwable t) {
                            }
                        });
            }
        };
        timer.schedule(timerTask, 1000, 1000 * 60);
    }
}
