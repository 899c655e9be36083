/*
 * Shows the points-exchange screen: a list of rewards plus the user's current score. Both are
 * fetched only while the user is logged in. Each request puts the session id, app name and a
 * yyyyMMdd date into a map, signs the map with SecurityUtil, and then passes those same values as
 * separate arguments to a Retrofit call. onResume calls refreshScore, so the score is fetched
 * again each time the screen returns to the foreground. The score is stored in the reward adapter
 * rather than in a view of its own.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ExchangeRewardAdapter;
import cn.calsavia.easyfm.entity.ExchangeResponse;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import com.mitano.security.SecurityUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 积分兑换页面
 */
public class ExchangeActivity extends BaseActivity{
    private RecyclerView exchangeList;
    private ImageView defaultBgImage;
    private ExchangeRewardAdapter adapter;
    private ProgressBar progressBar;

    @Override
    public boolean isNavigationBack(){
        return true;
    }

    @Override
    public int getLayoutId(){
        return R.layout.activity_exchange;
    }

    @Override
    public String getTitleText(){
        // The title is the fourth entry of the settings string array.
        return getResources().getStringArray(R.array.setting)[3];
    }

    @Override
    public void initView(){
        exchangeList = findViewById(R.id.xrv_exchange);
        defaultBgImage = findViewById(R.id.default_bg);
        progressBar = findViewById(R.id.progressBar);
        adapter = new ExchangeRewardAdapter();
        exchangeList.setLayoutManager(new LinearLayoutManager(this));
        exchangeList.setAdapter(adapter);
        exchangeList.setNestedScrollingEnabled(false);
        // The base activity's menu text becomes a link that opens the score instructions page.
        getMenuText().setTextSize(16);
        getMenuText().setText(R.string.score_explain);
        getMenuText().setOnClickListener(view -> openScoreInstruction(view));
    }

    private void openScoreInstruction(View view) {
        Intent intent=new Intent(this,ScoreInstructionActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshScore();
    }

    @Override
    public void initData(){
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "ezfm");
            // Prefers the date stored under "serviceTime" and falls back to the device date.
            // refreshScore always uses the device date.
            String currentTime = PreferenceUtils.getString2(this, "serviceTime");
            if (TextUtils.isEmpty(currentTime)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                currentTime =df.format(System.currentTimeMillis());
            }
            params.put("date", currentTime);
            // The signature is computed over the map after all three entries are in it, so any
            // parameter added after this line is not covered by the sign.
            params.put("sign", SecurityUtil.getSignForCredit(this, params));
            RetrofitClient.getInstance().newGsonBackupApi().getExchangeList(
                EZFMApplication.getInstance().getTempData().getSession(),
                "ezfm",
                params.get("date"),
                params.get("sign")).enqueue(new Callback<ExchangeResponse>(){
                    @Override
                    public void onResponse(Call<ExchangeResponse> call,Response<ExchangeResponse> response) {
                        // A null anywhere along body, data or purchases counts as no rewards and
                        // shows the fallback background instead. A non-null empty purchases list
                        // still shows the list.
                        if (response.body() == null || response.body().getData() == null || response.body().getData().getPurchases() == null) {
                            defaultBgImage.setVisibility(View.VISIBLE);
                            exchangeList.setVisibility(View.GONE);
                        } else {
                            defaultBgImage.setVisibility(View.GONE);
                            exchangeList.setVisibility(View.VISIBLE);
                            adapter.setData(response.body().getData().getPurchases());
                        }
                        // The progress bar is hidden on every outcome, whether success, empty or
                        // failure.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<ExchangeResponse> call,Throwable t) {
                        defaultBgImage.setVisibility(View.VISIBLE);
                        exchangeList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        }
    }

    /**
     * Fetches the score through the string API using a full URL, and passes the value found in the
     * reply's data object to the adapter. If the user is logged out or the call fails, the score
     * is set to 0.
     */
    public void refreshScore() {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "ezfm");
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String currentTime =df.format(System.currentTimeMillis());
            params.put("date", currentTime);
            params.put("sign", SecurityUtil.getSignForCredit(this, params));
            RetrofitClient.getInstance().newStringApi().getSignedStatus(
                    "https://points.example/v1/user/getUserInfo",
                    params.get("sessionId"),
                    "ezfm",
                    params.get("date"),
                    params.get("sign")).enqueue(new Callback<String>(){
                @Override
                public void onResponse(Call<String> call,Response<String> response) {
                    try {
                        // A null body or a reply without a "data" object throws inside this try.
                        // The exception is only printed, and the adapter keeps its previous score.
                        JSONObject result = new JSONObject(response.body());
                        JSONObject data = result.optJSONObject("data");
                        adapter.setScore(data.optLong("score"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call,Throwable t) {
                    adapter.setScore(0L);
                }
            });
        } else {
            adapter.setScore(0L);
        }
    }
}
