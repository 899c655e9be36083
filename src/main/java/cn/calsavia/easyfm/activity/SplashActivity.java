package cn.calsavia.easyfm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.SplashResponse;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.view.CountDownProgressView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends DefaultActivity {
    private RelativeLayout rootLayout;
    private ImageView splashImage;
    /**
     * Set only when the ad image is tapped; onResume reads it to go on to MainActivity once the
     * user comes back from the web page.
     */
    private boolean adClicked;
    /**
     * The pending jump and the Handler it was posted on stay null until scheduleJump runs, which
     * is why every removal checks both first.
     */
    private Runnable runnable;
    private Handler handler;
    private CountDownProgressView countDownView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        rootLayout = findViewById(R.id.rl_root);
        splashImage = findViewById(R.id.imageView_splash);
        countDownView = findViewById(R.id.countdownProgressView);
        // The skip button and the countdown view both come here; they are made visible only for an
        // ad with a positive duration.
        findViewById(R.id.buttonSkip).setOnClickListener(view -> onSkipClick(view));
        adClicked = false;
        // Starts the chain: the ad request waits for this reply, so the order is category list,
        // then ad, then jump.
        loadTopCategory();
        updateCopyright();
        countDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClick(view);
            }
        });
    }

    private void onSkipClick(View view) {
        // Cancels the timed jump so goToMain does not start MainActivity a second time.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        goToMain();
    }

    private void updateCopyright() {
        TextView copyrightText = rootLayout.findViewById(R.id.textView_copyright);
        // Fills the format argument with the current calendar year as text, so the label follows
        // the device clock.
        copyrightText.setText(getString(R.string.label_copyright_with_format,
                String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
    }

    private void loadTopCategory() {
        RetrofitClient.getInstance().newGsonApi().getClassificationList(
                EZFMApplication.getInstance().getTempData().getSession()
        ).enqueue(new Callback<DefaultResponse<List<CategoryEntity>>>() {
            @Override
            public void onResponse(
                    Call<DefaultResponse<List<CategoryEntity>>> call,
                    Response<DefaultResponse<List<CategoryEntity>>> response) {
                // The ad is requested before the body is checked, so the splash moves on even
                // without a body; a body's data is stored as it is, null included.
                loadSplashAd();
                if (response.body() != null) {
                    EZFMApplication.getInstance().getTempData().setTopCategory(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<DefaultResponse<List<CategoryEntity>>> call, Throwable t) {
                loadSplashAd();
            }
        });
    }

    /**
     * The window size in pixels is sent with the ad request. If either side reads as zero, no ad
     * is requested and MainActivity opens after one second. The width is kept as the screen width
     * the app lays out by.
     */
    private void loadSplashAd() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        int height = 0;
        if (windowManager != null) {
            width = windowManager.getDefaultDisplay().getWidth();
            height = windowManager.getDefaultDisplay().getHeight();
        }
        // Only a nonzero width overwrites the stored width.
        if (width != 0) {
            EZFMApplication.getInstance().getTempData().setWidth(width);
        }

        if (width == 0 || height == 0) {
            scheduleJump(1000);
            return;
        }

        RetrofitClient.getInstance().newGsonApi().getSplashInfo(width, height).enqueue(new Callback<SplashResponse>() {
            @Override
            public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response) {
                // An ad is shown only for status 1 with an image URL. Any other reply waits 700
                // ms, an image without a positive duration waits 500 ms, and a failed call waits
                // 500 ms.
                if (response.body() != null && response.body().getStatus() == 1
                        && response.body().getInfo() != null
                        && !TextUtils.isEmpty(response.body().getInfo().getImageUrl())) {
                    Glide.with(
                            EZFMApplication.getInstance()
                    ).load(response.body().getInfo().getImageUrl()).into(
                            splashImage
                    );
                    if (!TextUtils.isEmpty(response.body().getInfo().getLinkUrl())) {
                        final String url = response.body().getInfo().getLinkUrl();
                        // Without a link URL the image is not clickable.
                        splashImage.setOnClickListener(view -> openAdClick(url, view));
                    }
                    if (response.body().getInfo().getDuration() > 0) {
                        int delayMillis = response.body().getInfo().getDuration() * 1000;
                        scheduleJump(delayMillis);
                        countDownView.setVisibility(View.VISIBLE);
                        // When the delay is over a second, the countdown runs one second shorter
                        // than it: a duration of 5 gives a 5000 ms jump and a 4000 ms countdown,
                        // while a duration of 1 gives 1000 ms for both.
                        int countDownMillis = delayMillis > 1000 ? delayMillis - 1000 : delayMillis;
                        findViewById(R.id.buttonSkip).setVisibility(View.VISIBLE);
                        countDownView.setTimeMillis(countDownMillis);
                        countDownView.start();
                    } else {
                        scheduleJump(500);
                    }
                } else {
                    scheduleJump(700);
                }
            }

            private void openAdClick(String url, View view) {
                // The flag is set and the jump cancelled first, so the splash stays put while the
                // web page is open and onResume moves on afterwards.
                adClicked = true;

                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }

                Intent intent = new Intent(SplashActivity.this, CommonWebView.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<SplashResponse> call, Throwable t) {
                scheduleJump(500);
            }
        });
    }

    private void scheduleJump(int delayMillis) {
        // An answer that comes once the splash is left (Back, or skip) schedules nothing.
        if (isFinishing()) {
            return;
        }
        runnable = () -> goToMain();
        handler = new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing takes the splash off the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    /**
     * Requests the public IP location as JSON and stores the "query" field as the IP address and
     * "city" as the current city. optString turns missing fields into empty strings, and a parse
     * error or failed call stores nothing.
     */
    private void locateByIp() {
        new OkHttpClient().newCall(
                new Request.Builder().url("http://ip-api.com/json/?lang=zh-CN").method("GET", null).build()
        ).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    if (response.body() != null) {
                        String responseString = response.body().string();
                        JSONObject data = new JSONObject(responseString);
                        String ipAddress = data.optString("query");
                        String city = data.optString("city");
                        EZFMApplication.getInstance().getTempData().setIpAddress(ipAddress);
                        EZFMApplication.getInstance().getTempData().setCurrentCity(city);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs on first start, when adClicked is still false; it is true only after
        // returning from the ad's page, and then the splash leaves at once.
        if (adClicked) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a jump still pending when the activity is destroyed another way, such as Back,
        // so MainActivity is not opened afterwards.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }
}
