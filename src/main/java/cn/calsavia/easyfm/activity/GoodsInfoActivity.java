/*
 * Shows one exchangeable item, fetched by the "goodsId" intent extra, beside the signed-in user's
 * score, and lets the user go on to exchange it. initData requests the item on an IO thread and
 * passes the reply to bindGoods on the main thread, which fills the image pager, indicator and
 * texts and stores the item in goods. onResume calls refreshScore, which fetches the score with a
 * signed request and stores it in myScore. onClick reads both fields, so until both requests have
 * returned, goods is null or myScore is 0 and the exchange check fails.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ImagePagerAdapter2;
import cn.calsavia.easyfm.entity.ExchangeEntity;
import cn.calsavia.easyfm.entity.ExchangeResponseSigle;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.view.CircleNavigator;

import com.mitano.security.SecurityUtil;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodsInfoActivity
        extends BaseActivity implements View.OnClickListener {

    private LinearLayout wholeLayout;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private TextView goodsNameText;
    private TextView needScoreText;
    private TextView detailText;
    private Button exchangeButton;

    /**
     * Stays null until bindGoods gets a reply with code "100200" and non-null data; onClick treats
     * null the same as not having enough score.
     */
    private ExchangeEntity goods = null;
    /**
     * Written only by refreshScore and its callbacks; it is 0 when logged out, when the request
     * fails, or before the first reply arrives.
     */
    private int myScore = 0;
    private TextView myScoreText;

    @Override
    public String getTitleText() {
        return getString(R.string.label_goods_detail);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods;
    }

    @Override
    public void initView() {
        wholeLayout = findViewById(R.id.whole_view);
        viewPager = findViewById(R.id.topViewPager);
        indicator = findViewById(R.id.indicator);
        goodsNameText = findViewById(R.id.text_view_goods_name);
        needScoreText = findViewById(R.id.text_view_need_score);
        detailText = findViewById(R.id.text_view_detail);
        myScoreText = findViewById(R.id.text_view_score);
        exchangeButton = findViewById(R.id.button_exchange);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Without an id no request is made, so the texts stay empty and goods stays null.
        String goodsId = getIntent().getStringExtra("goodsId");
        if(TextUtils.isEmpty(goodsId)){
            return;
        }

        // subscribeOn moves the request to the IO scheduler and observeOn delivers onNext on the
        // main thread, which bindGoods needs because it touches views; an error leaves the page
        // unfilled.
        RetrofitClient.getInstance().newGsonBackupApi()
                .getExchangeCommodity(goodsId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ExchangeResponseSigle>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ExchangeResponseSigle sigle) {
                        bindGoods(sigle);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Ignores a null reply and any code other than "100200"; otherwise stores the item in goods
     * and binds its picture, name, needed score, detail and the current myScore.
     */
    public void bindGoods(ExchangeResponseSigle response) {
        if (response == null) {
            return;
        }

        if ("100200".equals(response.getCode())) {
            goods = response.getData();
            if (goods == null) {
                return;
            }

            // Only the item's single picture URL goes in, so the pager holds one page.
            List<String> url = new ArrayList<>();
            url.add(goods.getPicUrl());
            viewPager.setAdapter(new ImagePagerAdapter2(url));

                // One circle per URL; tapping a circle calls scrollToPage, and
                // ViewPagerHelper.bind keeps the selected circle in step with swipes.
                CircleNavigator navigator = new CircleNavigator(this);
                navigator.setCircleCount(url.size());
                navigator.setNormalCircleColor(Color.BLACK);
                navigator.setSelectedCircleColor(ContextCompat.getColor(this, R.color.colorAccent));
                navigator.setCircleClickListener((index)->{scrollToPage(index);});
                indicator.setNavigator(navigator);
                ViewPagerHelper.bind(indicator, viewPager);
                // With one URL, as built above, the indicator is hidden.
                if (url.size() <= 1) {
                    indicator.setVisibility(View.GONE);
                }

            goodsNameText.setText(goods.getName());
            needScoreText.setText(getString(R.string.label_score_with, goods.getNeedScore()));
            detailText.setText(goods.getDetail());
            // myScore may still be 0 here if refreshScore has not returned; its callback rewrites
            // this text when the score arrives.
            myScoreText.setText(getString(R.string.label_my_score_with_d, myScore));
        }
    }

    private void scrollToPage(int index){
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up a score that changed while another screen, such as
        // the sign-in or purchase screen started from onClick, was on top.
        refreshScore();
    }

    /**
     * When logged in, sends a signed request and shows the returned score; otherwise, or on
     * failure, shows 0.
     */
    public void refreshScore() {
        if(EZFMApplication.getInstance().getTempData().isLogin()){
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "ezfm");
            // The date is today in eight-digit year-month-day form; fixing the locale keeps the
            // digits and pattern independent of the device settings.
            params.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
            // The sign is computed over the map, so it must be added after sessionId, app and date
            // are in; the same values are then passed as separate arguments.
            params.put("sign", SecurityUtil.getSignForCredit(this, params));
            Call<String> getUserInfo = RetrofitClient.getInstance().newStringApi().getSignedStatus(
                    "https://credit.example/v1/user/getUserInfo"
                    , params.get("sessionId")
                    , "ezfm"
                    , params.get("date")
                    , params.get("sign")
            );
            getUserInfo.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        // Reads data.score, with optInt giving 0 when the key is absent; any
                        // exception while parsing is printed and leaves myScore and its text
                        // unchanged.
                        JSONObject json = new JSONObject(response.body());
                        JSONObject data = json.optJSONObject("data");
                        myScore = data.optInt("score");
                        myScoreText.setText(getString(R.string.label_my_score_with_d, myScore));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed request shows 0 rather than keeping an older score.
                    myScore = 0;
                    myScoreText.setText(getString(R.string.label_my_score_with_d, myScore));
                }
            });
        }else{
            myScore = 0;
            myScoreText.setText(getString(R.string.label_my_score_with_d, myScore));
        }


    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the exchange button is handled. A logged-out user is sent to sign in, and onResume
        // reloads the score on return.
        if(v == exchangeButton){
            if(!EZFMApplication.getInstance().getTempData().isLogin()){
                startActivity(new Intent(this, SignInActivity.class));
                return;
            }

            // For example, needScore 500 with myScore 300 shows the snackbar, while myScore 500
            // opens the purchase screen.
            if(goods == null || myScore < goods.getNeedScore()){
                Snackbar.make(wholeLayout, R.string.label_not_enough_score, Snackbar.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(this, PurchaseActivity.class);
                Bundle b = new Bundle();
                // The item is passed to PurchaseActivity as a Serializable under the key
                // "exchange".
                b.putSerializable("exchange", goods);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }
}
