/*
 * Plays one video from a URL and title passed in the launching intent, with a full-screen window,
 * and saves the position to watch history each time the screen pauses. The player's fullscreen
 * button drives orientation handling, and its back button drives back navigation. The player
 * follows the activity's resume, pause and destroy. History is written only when the intent
 * carried a bean, which supplies the programme fields.
 */
package cn.calsavia.easyfm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.HistoryEntity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoActivity extends AppCompatActivity {
  private String url = "";
  private String title = "";
  private OrientationUtils orientationUtils;
  private StandardGSYVideoPlayer videoPlayer;
  private MoreDetailBean movieBean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video2);
    videoPlayer = findViewById(R.id.video_player);

    if (getIntent() != null) {
      // If these extras are absent, url and title are null and are passed to the player as they
      // are.
      url = getIntent().getStringExtra("url");
      title = getIntent().getStringExtra("title");

      movieBean = (MoreDetailBean) getIntent().getSerializableExtra("bean");

      startPlayback();
    }

    videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
    videoPlayer.getBackButton().setVisibility(View.VISIBLE);

    //实现全屏旋转
    orientationUtils = new OrientationUtils(this, videoPlayer);

    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
    );

    videoPlayer.getFullscreenButton().setOnClickListener((v) -> VideoActivity.this.onFullscreenClick(v));

    videoPlayer.getBackButton().setOnClickListener((v) -> VideoActivity.this.onBackClick(v));
  }

  private void onFullscreenClick(View v) {
    orientationUtils.resolveByClick();
  }

  private void onBackClick(View v) {
    onBackPressed();
  }

  private void startPlayback() {
    System.out.println(url);
    // Hands the url and title to the player and starts playback straight away, before the title,
    // back button and orientation helper are set up.
    videoPlayer.setUp(url, true, title);
    videoPlayer.startPlayLogic();
  }

  @Override
  protected void onResume() {
    super.onResume();
    videoPlayer.onVideoResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    videoPlayer.onVideoPause();
    // Saves on every pause, not only on exit, so the latest position is kept. Each save builds a
    // new entry with media type 1 and the current time. A failed save is only logged and does not
    // stop the pause.
    if (movieBean != null) {
      try {
        HistoryDao historyDao = new HistoryDao(EZFMApplication.getInstance());
        HistoryEntity episodeEntity = new HistoryEntity();
        episodeEntity.setTitle(movieBean.getTitle());
        episodeEntity.setEpisodeId(movieBean.getProgramId());
        episodeEntity.setType(movieBean.getProgramType());
        episodeEntity.setProgramTitle(movieBean.getProgramTitle());
        episodeEntity.setPlayMs(videoPlayer.getCurrentPositionWhenPlaying());
        episodeEntity.setDuration(videoPlayer.getDuration());
        episodeEntity.setInfo(movieBean.getInfo());
        episodeEntity.setImageUrl(movieBean.getProgramUrl());
        episodeEntity.setProgramId(movieBean.getBaseId());
        episodeEntity.setMediaType(1);
        episodeEntity.setHasDocument(0);
        episodeEntity.setRecordTime(System.currentTimeMillis());
        historyDao.save(episodeEntity);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases every player the manager holds, then the orientation listener created in onCreate.
    GSYVideoManager.releaseAllVideos();
    orientationUtils.releaseListener();
  }
}
