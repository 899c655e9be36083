/*
 * Shows one exchangeable goods item: an image pager with a dot indicator, the name, the score
 * prices, the stock, category choices and an HTML description. From here the user opens an
 * exchange panel and moves on to PurchaseActivity. initView binds views and listeners, initData
 * fills the screen at once from intent extras, and every onResume refreshes the user's score over
 * the network before loading the goods detail again by id. That order lets the buy button's state
 * use the latest score. userScore, goods and consigneeType are shared between the network
 * callbacks and the click handlers. The confirm path checks score and stock again before
 * forwarding the goods, selected category, consignee choice and type as extras.
 */
package cn.calsavia.easyfm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.GoodsCategoryAdapter;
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

public class GoodsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout wholeView;
    private ViewPager viewPager;
    private TextView goodsNameTextView;
    private TextView needScoreTextView;
    private TextView scoreTextView;
    private TextView realScoreTextView;
    private TextView categoryTipTextView;
    private TextView stockTextView;
    /**
     * Last known score. It starts from the intent, is replaced by the server value, and is reset
     * to 0 when logged out or when the score request fails.
     */
    private int userScore;
    /**
     * Set first from the intent extra, then replaced by the server detail. The click handlers read
     * it, so a null value makes confirm refuse.
     */
    private ExchangeEntity goods;
    private Button exchangeButton, confirmButton;
    private LinearLayout exchangePanel;
    private RadioButton selfRadioButton, otherRadioButton;
    private RadioGroup consigneeRadioGroup;
    private MagicIndicator indicator;
    private ImageView closePanelImageView;
    private RecyclerView categoryRecyclerView;
    private GoodsCategoryAdapter categoryAdapter;
    private LinearLayout contentLayout;
    /**
     * Created at most once per activity, because loadGoodsDetail runs on every resume and would
     * otherwise add another WebView to contentLayout each time.
     */
    private WebView webView = null;
    /**
     * 0 for the user themself and 1 for someone else, set by the radio group and forwarded as the
     * "self" extra.
     */
    private int consigneeType = 0;
    /**
     * Copied from the intent in initData and passed unchanged to PurchaseActivity.
     */
    private int type = 0;

    @Override
    public String getTitleText() {
        return getString(R.string.label_goods_detail);
    }

    @Override
    public void initView() {
        wholeView = findViewById(R.id.whole_view);
        viewPager = findViewById(R.id.topViewPager);
        indicator = findViewById(R.id.indicator);
        goodsNameTextView = findViewById(R.id.text_view_goods_name);
        needScoreTextView = findViewById(R.id.text_view_need_score);
        scoreTextView = findViewById(R.id.text_view_score);
        exchangeButton = findViewById(R.id.button_exchange);
        exchangePanel = findViewById(R.id.panel_exchange);
        confirmButton = findViewById(R.id.button_confirm);
        realScoreTextView = findViewById(R.id.text_view_real_score);
        contentLayout = findViewById(R.id.view_content);
        categoryTipTextView = findViewById(R.id.tip_goods_category);
        stockTextView = findViewById(R.id.text_view_stock);
        // A stored width of 0 keeps the layout's own size. Otherwise the pager gets a 3:2 box,
        // dividing before multiplying: width 1080 gives 360 × 2 = 720, and width 1000 gives 333 ×
        // 2 = 666.
        if (EZFMApplication.getInstance().getTempData().getWidth() != 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            int width = EZFMApplication.getInstance().getTempData().getWidth();
            int height = width / 3 * 2;
            params.height = height;
            params.width = width;
            viewPager.setLayoutParams(params);
        }
        exchangeButton.setOnClickListener(this::onExchangeClick);
        selfRadioButton = findViewById(R.id.button_self);
        otherRadioButton = findViewById(R.id.button_other);
        consigneeRadioGroup = findViewById(R.id.radio_group_consignee);
        closePanelImageView = findViewById(R.id.button_close_panel);
        categoryRecyclerView = findViewById(R.id.recyclerView_goods_category);
        // Four category cells per row. Nested scrolling is off so the grid scrolls with the page
        // rather than on its own.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        categoryRecyclerView.setNestedScrollingEnabled(false);
        categoryAdapter = new GoodsCategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);

        // Taps on the exchange, close and confirm views all go to onClick, which tells them apart
        // by reference.
        exchangeButton.setOnClickListener(this);
        consigneeRadioGroup.setOnCheckedChangeListener(this::onConsigneeChanged);
        closePanelImageView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void onExchangeClick(View view) {
        if (goods != null && userScore >= goods.getNeedScore()) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("exchange", goods);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Snackbar.make(wholeView, R.string.label_not_enough_score, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void initData() {
        // Both extras default to 0 when absent. The score shown here is provisional until
        // refreshScore replaces it.
        userScore = getIntent().getIntExtra("score", 0);
        type = getIntent().getIntExtra("type", 0);
        scoreTextView.setText(getString(R.string.label_my_score_with_d, userScore));
        // Fills the screen from the intent's goods right away, before the network detail arrives,
        // so the page is not blank while loading.
        if (getIntent().getSerializableExtra("exchange") != null) {
            goods = (ExchangeEntity) getIntent().getSerializableExtra("exchange");
            List<String> images = new ArrayList<>();
            images.add(goods.getPicUrl());
            viewPager.setAdapter(new ImagePagerAdapter2(images));
            CircleNavigator navigator = new CircleNavigator(this);
            navigator.setCircleCount(images.size());
            int fillColor = Color.BLACK;
            navigator.setNormalCircleColor(fillColor);
            fillColor = ContextCompat.getColor(this, R.color.colorAccent);
            navigator.setSelectedCircleColor(fillColor);
            navigator.setCircleClickListener(position -> setCurrentPage(position));
            indicator.setNavigator(navigator);
            ViewPagerHelper.bind(indicator, viewPager);
            // With the single image added above this is always true, so the dots stay hidden.
            if (images.size() <= 1) {
                indicator.setVisibility(View.GONE);
            }
            goodsNameTextView.setText(goods.getName());
            needScoreTextView.setText(getString(R.string.label_score_with, goods.getNeedScore()));
            // The base score is shown struck through, as the crossed-out price.
            needScoreTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The score is refreshed first, and its callback then loads the detail. Hiding the panel
        // means a return from PurchaseActivity shows it closed.
        refreshScore();
        exchangePanel.setVisibility(View.GONE);
    }

    //加载商品详情页
    private void loadGoodsDetail() {
        // With no "goodsId" extra nothing is requested, and the screen keeps the data taken from
        // the intent.
        String id = getIntent().getStringExtra("goodsId");

        if (TextUtils.isEmpty(id)) {
            return;
        }
        // subscribeOn moves the request onto the io scheduler wherever it appears in the chain,
        // and observeOn delivers onNext on the main thread so views can be updated.
        RetrofitClient.getInstance().newGsonBackupApi().getExchangeCommodity(id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ExchangeResponseSigle>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ExchangeResponseSigle exchangeResponseSigle) {
                        // Only this exact code string is handled. Any other code changes nothing
                        // on screen and reports no error.
                        if ("100200".equals(exchangeResponseSigle.getCode())) {
                            // goods is replaced before the null check, so a reply without data
                            // leaves goods null and the confirm button then refuses.
                            goods = exchangeResponseSigle.getData();
                            if (goods == null) {
                                return;
                            }
                            List<String> images = new ArrayList<>();
                            images.add(goods.getPicUrl());
                            viewPager.setAdapter(new ImagePagerAdapter2(images));
                            CircleNavigator navigator = new CircleNavigator(GoodsActivity.this);
                            navigator.setCircleCount(images.size());
                            int fillColor = Color.BLACK;
                            navigator.setNormalCircleColor(fillColor);
                            fillColor = ContextCompat.getColor(GoodsActivity.this, R.color.colorAccent);
                            navigator.setSelectedCircleColor(fillColor);
                            navigator.setCircleClickListener(position -> setCurrentPage(position));
                            indicator.setNavigator(navigator);
                            ViewPagerHelper.bind(indicator, viewPager);
                            if (images.size() <= 1) {
                                indicator.setVisibility(View.GONE);
                            }
                            goodsNameTextView.setText(goods.getName());
                            // A non-zero discount shows both prices, the base one struck through.
                            // Example: need 500 and discount 300 shows 500 crossed out and 300 as
                            // the real price. Zero hides the base line and shows need as the real
                            // price.
                            if (goods.getDiscountScore() != 0) {
                                needScoreTextView.setText(getString(R.string.label_score_with, goods.getNeedScore()));
                                realScoreTextView.setText(getString(R.string.label_score_with, goods.getDiscountScore()));

                            } else {
                                needScoreTextView.setVisibility(View.GONE);
                                realScoreTextView.setText(getString(R.string.label_score_with, goods.getNeedScore()));
                            }
                            scoreTextView.setText(getString(R.string.label_my_score_with_d, userScore));
                            // With no categories the grid and its heading are hidden, and the
                            // adapter keeps whatever selection it had.
                            if (goods.getCategory() != null && goods.getCategory().size() > 0) {
                                categoryAdapter.setCategories(goods.getCategory());
                            } else {
                                categoryTipTextView.setVisibility(View.GONE);
                                categoryRecyclerView.setVisibility(View.GONE);
                            }
                            stockTextView.setText(getString(R.string.label_goods_stock_, goods.getStock()));
                            // An empty description creates no WebView. Once created, the WebView
                            // keeps the first content loaded, so later resumes do not reload it.
                            if (!TextUtils.isEmpty(goods.getContent()) && webView == null) {
                                webView = new WebView(GoodsActivity.this);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GoodsActivity.this);
                                        String message = "SSL Certificate error.";
                                        switch (error.getPrimaryError()) {
                                            case SslError.SSL_UNTRUSTED:
                                                message = "The certificate authority is not trusted.";
                                                break;
                                            case SslError.SSL_EXPIRED:
                                                message = "The certificate has expired.";
                                                break;
                                            case SslError.SSL_IDMISMATCH:
                                                message = "The certificate Hostname mismatch.";
                                                break;
                                            case SslError.SSL_NOTYETVALID:
                                                message = "The certificate is not yet valid.";
                                                break;
                                        }
                                        message += " Do you want to continue anyway?";
                                        builder.setTitle("SSL Certificate Error");
                                        builder.setMessage(message);
                                        builder.setPositiveButton("continue", (dialog, which) -> proceedSsl(handler, dialog, which));
                                        builder.setNegativeButton("cancel", (dialog, which) -> cancelSsl(handler, dialog, which));
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }

                                    private void proceedSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
                                        handler.proceed();
                                    }

                                    private void cancelSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }
                                });
                                // Prepended so images shrink to the view's width and the text fits
                                // the dark page colours.
                                String styleHtml = "<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}"
                                        + "body{font-size:80%;line-height:130%;background-color:#5b5c5d;color:#cccccc;}"
                                        + "</style>";
                                String blankUrl = "about:blank";
                                // about:blank serves as both base and history URL, so the content
                                // loads from the string with no host for relative links.
                                webView.loadDataWithBaseURL(blankUrl, styleHtml + goods.getContent(), "text/html; charset=UTF-8", null, blankUrl);
                                contentLayout.addView(webView);
                            }
                            //售空判断
                            if (goods.getStock() <= 0) {
                                exchangeButton.setEnabled(false);
                                exchangeButton.setText(getString(R.string.sold_out));
                            } else {
                                // The fee is the discount when non-zero, else the need. Example:
                                // discount 300, need 500 and score 350 gives fee 300, so the
                                // button is enabled. A score of 250 would show insufficient.
                                long fee = (goods.getDiscountScore() != 0) ? goods.getDiscountScore() : goods.getNeedScore();
                                if (userScore >= fee) {
                                    exchangeButton.setEnabled(true);
                                    exchangeButton.setText(R.string.label_exchange_now);
                                } else {
                                    exchangeButton.setEnabled(false);
                                    exchangeButton.setText(getString(R.string.insufficient));
                                }
                            }
                        }
                    }

                    private void setCurrentPage(int position) {
                        viewPager.setCurrentItem(position);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void refreshScore() {
        // Only a logged-in user has a session to ask the points service with.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "ezfm");
            // The date is an eight-digit year-month-day string formatted in the device's default
            // time zone.
            params.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
            // The signature is computed while the map holds only sessionId, app and date. The sign
            // entry is added afterwards, so it is not part of what is signed.
            params.put("sign", SecurityUtil.getSignForCredit(this, params));
            // Sends exactly the values that went into the signature, taken back from the map, with
            // "ezfm" matching the app entry.
            RetrofitClient.getInstance().newStringApi().getSignedStatus("https://points.example/v1/user/getUserInfo",
                    params.get("sessionId"),
                    "ezfm",
                    params.get("date"),
                    params.get("sign")).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    try {
                        // A null body or a missing data object makes this chain throw. The catch
                        // below then only logs it, and the detail is not loaded on that path.
                        JSONObject jsonObject = new JSONObject(response.body()).optJSONObject("data");
                        userScore = jsonObject.optInt("score");
                        scoreTextView.setText(getString(R.string.label_my_score_with_d, userScore));
                        // The detail is loaded only after the new score is known, so its sold-out
                        // and insufficient checks compare against the fresh value.
                        loadGoodsDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On network failure the score drops to 0 and the detail is not requested, so
                    // the screen keeps the intent data.
                    userScore = 0;
                    scoreTextView.setText(getString(R.string.label_my_score_with_d, 0));
                }
            });
        } else {
            // A logged-out user still gets the detail, but with score 0 the button shows
            // insufficient unless the fee is 0 or less.
            userScore = 0;
            scoreTextView.setText(getString(R.string.label_my_score_with_d, 0));
            loadGoodsDetail();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods;
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == exchangeButton) {
            // The panel slides up from the bottom. clearAnimation stops any slide still running
            // from a previous tap.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fragment_bottom_in);
            exchangePanel.clearAnimation();
            exchangePanel.setAnimation(animation);
            exchangePanel.setVisibility(View.VISIBLE);
        } else if (v == confirmButton) {
            // The fee is 0 when goods is null, but the null check below refuses that case anyway.
            // Otherwise the discount is used when non-zero, else the need.
            long fee = goods == null ? 0 : (goods.getDiscountScore() != 0) ? goods.getDiscountScore() : goods.getNeedScore();
            if (goods == null || userScore < fee) {
                Snackbar.make(wholeView, R.string.label_not_enough_score, Snackbar.LENGTH_SHORT).show();
                return;
            }
            // Stock is checked again here because the panel can be opened before the detail
            // arrives.
            if (goods.getStock() > 0) {
                Intent intent = new Intent(GoodsActivity.this, PurchaseActivity.class);
                Bundle bundle = new Bundle();
                // Forwards the adapter's selected category position, the consignee choice, the
                // type and the goods itself.
                bundle.putInt("selCat", categoryAdapter.getSelectedPosition());
                bundle.putInt("self", consigneeType);
                bundle.putInt("type", type);
                bundle.putSerializable("exchange", goods);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Snackbar.make(wholeView, R.string.tip_out_of_stock, Snackbar.LENGTH_SHORT).show();
            }
        } else if (v == closePanelImageView) {
            // Plays the slide-out animation and hides the panel. Its radio and category choices
            // are kept for the next opening.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fragment_bottom_out);
            exchangePanel.clearAnimation();
            exchangePanel.setAnimation(animation);
            exchangePanel.setVisibility(View.GONE);
        }
    }

    private void onConsigneeChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves consigneeType unchanged, and it starts at 0.
        if (checkedId == R.id.button_self) {
            consigneeType = 0;
        } else if (checkedId == R.id.button_other) {
            consigneeType = 1;
        }
    }
}
