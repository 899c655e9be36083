/*
 * Walks a logged-in user through redeeming points for one item using three stacked panels: an
 * address form, an order confirmation and a success view, switched by visibility. initData reads
 * the item, the chosen category index, the delivery type and a starting score from the launching
 * intent, and initView may prefill the form from a saved address. showConfirmOrder validates the
 * form and moves to the confirmation panel, onBackPressed moves back, and the confirm button calls
 * submitExchange, which can save the address and then posts the signed exchange request. loadScore
 * runs on every resume and replaces the score with the server's value, or with 0.
 */
package cn.calsavia.easyfm.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.ExchangeEntity;
import cn.calsavia.easyfm.entity.IntegralAddressBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;
import cn.calsavia.easyfm.utils.KeyboardUtils2;
import cn.calsavia.easyfm.utils.TextSanitizer;

import com.mitano.security.MD5Util;
import com.mitano.security.SecurityUtil;
import com.mitano.userplatform.common.DeviceInfo;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 兑换界面
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Form inputs. submitExchange reads these fields directly, not the confirmation labels, so
     * their current text is what gets sent.
     */
    private EditText consigneeInput;
    private EditText contactInput;
    private EditText addressInput;

    private Button nextButton;
    /**
     * Read-only labels on the confirmation panel, filled by showConfirmOrder from the form inputs.
     */
    private TextView nameText;
    private TextView phoneText;
    private TextView addressText;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView needScoreText;
    private TextView detailText;
    private TextView myScoreText;
    private TextView goodsText;
    private TextView categoryText;
    private TextView scoreText;

    /**
     * Holds the real-goods or virtual-goods hint chosen in initData from the type extra.
     */
    private TextView tipText;

    private Button confirmButton;

    /**
     * Root view used as the Snackbar anchor for every message on this screen.
     */
    private FrameLayout wholeView;
    /**
     * The form, confirmation and success panels; moving between steps is done only by toggling
     * their visibility.
     */
    private LinearLayout orderConfirmLayout;
    private LinearLayout fillAddressLayout;
    private LinearLayout purchaseSuccessLayout;

    /**
     * Shown only for type 0. When checked and the self extra is 0, submitExchange uploads the
     * address before the exchange.
     */
    private CheckBox saveAddressCheckBox;
    private EditText remarkInput;

    //兑换的商品
    private ExchangeEntity exchange;
    //我的积分
    private int score = 0;
    //选择的哪个分类商品
    private int selectedCategoryIndex;
    /**
     * Address input row, hidden for virtual exchanges.
     */
    private LinearLayout addressLayout;

    //0：实物兑换 1：虚拟兑换
    private int type = 0;

    @Override
    public String getTitleText() {
        return getString(R.string.label_address);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase;
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void initView() {
        wholeView = findViewById(R.id.whole_view);
        consigneeInput = findViewById(R.id.editText_consignee);
        contactInput = findViewById(R.id.editText_contact);
        addressInput = findViewById(R.id.editText_address);
        nextButton = findViewById(R.id.button_next);
        nameText = findViewById(R.id.text_view_name);
        phoneText = findViewById(R.id.text_view_phone);
        addressText = findViewById(R.id.text_view_address);
        goodsImage = findViewById(R.id.imageView);
        goodsNameText = findViewById(R.id.text_view_goods_name);
        needScoreText = findViewById(R.id.text_view_need_score);
        detailText = findViewById(R.id.text_view_detail);
        myScoreText = findViewById(R.id.text_view_score);
        confirmButton = findViewById(R.id.button_confirm_purchase);
        fillAddressLayout = findViewById(R.id.view_fill_address);
        orderConfirmLayout = findViewById(R.id.view_order_confirm);
        purchaseSuccessLayout = findViewById(R.id.view_purchase_success);
        goodsText = findViewById(R.id.text_goods);
        categoryText = findViewById(R.id.text_goods_category);
        scoreText = findViewById(R.id.text_score);
        saveAddressCheckBox = findViewById(R.id.checkbox_save_address);
        remarkInput = findViewById(R.id.editText_remark);
        addressLayout = findViewById(R.id.view_address);
        tipText = findViewById(R.id.text_tip);

        confirmButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Done on the address keyboard acts like the next button, but it does not hide the
        // keyboard first.
        addressInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                showConfirmOrder();
                return true;
            }
            return false;
        });

        // Prefill runs only when logged in and the self extra is 0. The fields are copied only
        // when both the body and its data are non-null, and a failed request leaves the form as it
        // was.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            if (getIntent().getIntExtra("self", 0) == 0) {
                RetrofitClient.getInstance().newGsonBackupApi().getIntegralAddress(EZFMApplication.getInstance().getTempData().getSession(),
                        "YOUR_APP_ID").enqueue(new Callback<IntegralAddressBean>() {
                    @Override
                    public void onResponse(Call<IntegralAddressBean> call, Response<IntegralAddressBean> response) {
                        if (response.body() != null && response.body().getData() != null) {
                            consigneeInput.setText(response.body().getData().getName());
                            contactInput.setText(response.body().getData().getPhone());
                            addressInput.setText(response.body().getData().getAddress());
                        }
                    }

                    @Override
                    public void onFailure(Call<IntegralAddressBean> call, Throwable t) {

                    }
                });
            }
        }
    }

    @Override
    public void initData() {
        // Both extras default to 0 when absent. The score is replaced later by loadScore.
        score = getIntent().getIntExtra("score", 0);
        type = getIntent().getIntExtra("type", 0);
        // Item details are filled only when an exchange extra exists. Otherwise exchange stays
        // null and submitExchange does nothing.
        if (getIntent().getSerializableExtra("exchange") != null) {
            //获取上界面传过来的选择的商品，商品分类
            selectedCategoryIndex = getIntent().getIntExtra("selCat", 0);
            exchange = (ExchangeEntity) getIntent().getSerializableExtra("exchange");
            goodsNameText.setText(exchange.getName());
            // A non-zero discount score takes precedence on both labels. For example, need 500
            // with discount 300 shows 300, and need 500 with discount 0 shows 500.
            if (exchange.getDiscountScore() != 0) {
                needScoreText.setText(getString(R.string.label_score_with, exchange.getDiscountScore()));
                scoreText.setText(getString(R.string.label_score_with, exchange.getDiscountScore()));
            } else {
                needScoreText.setText(getString(R.string.label_score_with, exchange.getNeedScore()));
                scoreText.setText(getString(R.string.label_score_with, exchange.getNeedScore()));
            }
            detailText.setText(exchange.getDetail());
            myScoreText.setText(getString(R.string.label_my_score_with_d, score));
            goodsText.setText(exchange.getName());
            // The selected index must fall inside the category list. An empty list, or selCat 3
            // against a two-entry list, hides both labels instead of throwing.
            if (exchange.getCategory().size() > 0 && selectedCategoryIndex < exchange.getCategory().size()) {
                categoryText.setText(getString(R.string.goods_category_with, exchange.getCategory().get(selectedCategoryIndex).getName()));
                detailText.setText(getString(R.string.goods_category_with, exchange.getCategory().get(selectedCategoryIndex).getName()));
            } else {
                categoryText.setVisibility(View.GONE);
                detailText.setVisibility(View.GONE);
            }
            ImageLoaderUtils.loadImage(exchange.getPicUrl(), goodsImage);
        }
        // Any type other than 0 is treated as virtual. The address row, the save checkbox and the
        // confirmation address label are then hidden.
        if (type == 0) {
            addressLayout.setVisibility(View.VISIBLE);
            saveAddressCheckBox.setVisibility(View.VISIBLE);
            addressText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.tip_exchange_real);
        } else {
            addressLayout.setVisibility(View.GONE);
            saveAddressCheckBox.setVisibility(View.GONE);
            addressText.setVisibility(View.GONE);
            tipText.setText(R.string.tip_exchange_unreal);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the clicked view is matched by identity.
        if (view == confirmButton) {
            submitExchange();
        } else if (view == nextButton) {
            KeyboardUtils2.hideKeyboard(this);
            showConfirmOrder();
        }
    }

    /**
     * Checks name, then contact, then address, stopping at the first empty one with a Snackbar. An
     * empty address is rejected only for type 0, so virtual orders pass with a blank address.
     */
    private void showConfirmOrder() {
        String name = consigneeInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Snackbar.make(wholeView, R.string.label_empty_name, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String contact = contactInput.getText().toString();
        if (TextUtils.isEmpty(contact)) {
            Snackbar.make(wholeView, R.string.label_empty_contact, Snackbar.LENGTH_SHORT).show();
            return;
        }

        String address = addressInput.getText().toString();

        if (TextUtils.isEmpty(address)) {
            if (type == 0) {
                Snackbar.make(wholeView, R.string.label_empty_address, Snackbar.LENGTH_SHORT).show();
                return;
            }
        }


                // Copies the entered values into the confirmation panel. The address label is set
                // even when it is hidden for virtual goods.
                nameText.setText(name);
                phoneText.setText(contact);
                addressText.setText(address);

                // onBackPressed later checks this panel's visibility to decide whether to return
                // to the form or close the screen.
                fillAddressLayout.setVisibility(View.GONE);
                orderConfirmLayout.setVisibility(View.VISIBLE);
                setTitleText(getString(R.string.label_confirm_order));

    }

    @Override
    public void onBackPressed() {
        // Back from the confirmation panel returns to the form and restores the address title
        // instead of closing. From the form or the success panel, the screen closes.
        if (orderConfirmLayout.getVisibility() == View.VISIBLE) {
            orderConfirmLayout.setVisibility(View.GONE);
            fillAddressLayout.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.label_address));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the shown score current each time the screen comes back to the
        // foreground.
        loadScore();
    }

    /**
     * 获得我的积分
     */
    public void loadScore() {
        // The sign is computed from the map after sessionId, app and date are in it, so it must be
        // added last. The same values are then passed to the request as separate arguments.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            //更新积分
            //获取session和app
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "YOUR_APP_ID");
            //获取时间
            params.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
            params.put("sign", SecurityUtil.getSignForCredit(this, params));
            RetrofitClient.getInstance().newStringApi().getSignedStatus("https://points.example/v1/user/getUserInfo", params.get("sessionId"),
                    "YOUR_APP_ID", params.get("date"), params.get("sign")).enqueue(new Callback<String>() {

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    //有值则更新视图
                    try {
                        // A null body, a missing data object or invalid JSON throws and is caught,
                        // leaving the score unchanged. A missing score key reads as 0 through
                        // optInt.
                        JSONObject object = new JSONObject(response.body());
                        JSONObject dataObject = object.optJSONObject("data");
                        score = dataObject.optInt("score");
                        myScoreText.setText(getString(R.string.label_my_score_with_d, score));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // On a network failure the shown score drops to 0 rather than keeping the
                    // previous value.
                    score = 0;
                    myScoreText.setText(getString(R.string.label_my_score_with_d, score));
                }
            });
        } else {
            // Logged-out users see 0.
            score = 0;
            myScoreText.setText(getString(R.string.label_my_score_with_d, score));
        }
    }

    private void submitExchange() {
        // Does nothing when logged out or when no item was passed in.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            if (exchange != null) {
                //完善收货地址 参数
                String consignee = consigneeInput.getText().toString();
                String contact = contactInput.getText().toString();
                // Virtual exchanges send an empty address even if the address field has text.
                String address = "";
                if (type == 0) {
                    address = addressInput.getText().toString();
                }
                int self = getIntent().getIntExtra("self", 0);
                // The address save is fire-and-forget: its result is ignored, and the exchange
                // request below is sent without waiting for it.
                if (saveAddressCheckBox.isChecked() && self == 0) {
                    if (type == 0) {
                        //点击了保存按钮，需要在后台上传收货地址
                        FormBody body = new FormBody.Builder()
                                .add("sessionId", EZFMApplication.getInstance().getTempData().getSession())
                                .add("app", "YOUR_APP_ID")
                                .add("name", consignee)
                                .add("address", address)
                                .add("phone", contact)
                                .build();
                        RetrofitClient.getInstance().newStringBackupApi().cacheAddress(body).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {

                            }
                        });
                    }
                }
                //获取session和app
                Map<String, String> params = new HashMap<>();
                params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
                params.put("app", "YOUR_APP_ID");
                params.put("purchaseId", String.valueOf(exchange.getId()));
                //获取时间
                String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis());
                params.put("date", date);
                // The token is the MD5 of the current millis, the item id and the device UUID
                // concatenated, so it differs on every call.
                params.put("token", MD5Util.md5(System.currentTimeMillis() + String.valueOf(exchange.getId()) + DeviceInfo.getUuid()));
                // When the sign is computed, the map holds only sessionId, app, purchaseId, date
                // and token. categoryId, remark and isOneSelf are added afterwards, so they are
                // not in the map the sign is computed from.
                params.put("sign", SecurityUtil.getSignForCredit(this, params));
                // Uses the same bounds rule as initData. An empty or out-of-range category sends
                // categoryId 0.
                if (exchange.getCategory().size() > 0 && selectedCategoryIndex < exchange.getCategory().size()) {
                    params.put("categoryId", String.valueOf(exchange.getCategory().get(selectedCategoryIndex).getId()));
                } else {
                    params.put("categoryId", "0");
                }
                String remark = remarkInput.getText().toString();
                // A non-empty remark is passed through TextSanitizer.stripInvalidChars before
                // sending, and an empty one is sent as an empty string.
                if (!TextUtils.isEmpty(remark)) {
                    params.put("remark", TextSanitizer.stripInvalidChars(remark));
                } else params.put("remark", "");
                params.put("isOneSelf", String.valueOf(self));

                // Consignee, address and contact are passed as separate arguments, not through the
                // map.
                RetrofitClient.getInstance().newStringApi().submitPurchase("https://points.example/v1/commodity/exchange", params.get("sessionId"),
                        params.get("purchaseId"), consignee, address, contact, "YOUR_APP_ID", date, params.get("token"),
                        params.get("sign"), params.get("categoryId"), params.get("remark"), params.get("isOneSelf")).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        //有值则更新视图
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // The server's msg is shown for every response that parses, whether
                            // the exchange succeeded or not.
                            Snackbar.make(wholeView, object.optString("msg"), Snackbar.LENGTH_SHORT).show();
                            int code = object.optInt("code");
                            // Only this code switches to the success panel. Any other code leaves
                            // the confirmation panel showing.
                            if (code == 100201) { //兑换成功
                                //展示兑换成功界面
                                purchaseSuccessLayout.setVisibility(View.VISIBLE);
                                orderConfirmLayout.setVisibility(View.GONE);
                                fillAddressLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure shows a generic network error, and the current panel
                        // stays as it is.
                        Snackbar.make(wholeView, R.string.neterror, Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
