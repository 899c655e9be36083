/*
 * Runs a tipping screen for a broadcast: shows the program's hosts, lets the user pick a preset or
 * typed amount, and starts a WeChat payment for it. The program details come either whole from the
 * arguments or, given only an id and type, from a network call that then fills the same views
 * through bindProgramData. The preset buttons and the amount field share rewardAmount, counted in
 * hundredths of the entered unit, and each keeps the other cleared. onClick settles the final
 * amount, submitReward posts the order, launchWeChatPay hands the signed reply to the WeChat SDK,
 * and onResume reads the shared pay result when the screen comes back.
 */
package cn.calsavia.easyfm.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.OnAirBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own preset buttons and its reward button, so onCheckedChanged and onClick compare
 * the incoming view against the fields to tell which control fired.
 */
public class RewardFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private FrameLayout mainContainer;
    /* 打赏成功提示View */
    private LinearLayout successView;
    /**
     * Second and third host slots; they are hidden when the program has fewer hosts or no host
     * list at all.
     */
    private LinearLayout host2Layout, host3Layout;
    private CircleImageView hostAvatar1, hostAvatar2, hostAvatar3;
    private TextView programNameView, programDurationView, hostName1View, hostName2View, hostName3View;
    /**
     * Six preset amounts whose suffix matches the whole units they stand for; onCheckedChanged
     * stores each one times 100 in rewardAmount.
     */
    private RadioButton radioButton1, radioButton2, radioButton5,
            radioButton8, radioButton10, radioButton20;
    /**
     * Free amount entry; amountWatcher clamps it into 1..1000 and clears the presets while it
     * holds text.
     */
    private EditText customAmountInput;
    private Button rewardButton;

    /* 节目ID */
    private String id;
    /**
     * Set from the arguments in onCreate but not read anywhere else in this class; the on-screen
     * titles come from programDetail.
     */
    private String title;
    /**
     * Section type passed in by both factories; it goes to the detail request and, through
     * StringUtils.toSectionName, becomes the order type in submitReward.
     */
    private String mType;
    /* 节目详情 */
    private OnAirDetailBean programDetail;

    /* 用户选中的打赏金额 */
    private int rewardAmount;

    public RewardFragment() {
        // Required empty public constructor
    }

    /**
     * Use when the full details are already loaded; the bean is carried as a Serializable under
     * "onAir", so initContent can bind at once without a request.
     */
    public static RewardFragment newInstance(OnAirDetailBean programDetail, String type) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        args.putSerializable("onAir", programDetail);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use when only the identifiers are known; with no "onAir" argument, onCreate reads id and
     * title from here and initContent falls back to requestProgramData.
     */
    public static RewardFragment newInstanceWithIds(String id, String title, String type) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both factories always set arguments, so getArguments() is non-null for fragments built
        // through them; "onAir" is absent for the id-only path and yields null.
        programDetail = (OnAirDetailBean) getArguments().getSerializable("onAir");
        mType = getArguments().getString("type");

        if (programDetail == null) {
            id = getArguments().getString("id");
            title = getArguments().getString("title");
            // An id and a type are both needed to fetch details and to place an order, so the
            // fragment backs out when either is empty.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(mType)) {
                activity.onBackPressed();
            }
        } else {
            id = programDetail.getId();
            title = programDetail.getTitle();
        }
    }

    @Override
    public void initContent(View contentView) {
        mainContainer = contentView.findViewById(R.id.rewardMainContainer);
        successView = contentView.findViewById(R.id.view_reward_success);
        host2Layout = contentView.findViewById(R.id.view_host_2);
        host3Layout = contentView.findViewById(R.id.view_host_3);
        hostAvatar1 = contentView.findViewById(R.id.avatar_host_1);
        hostAvatar2 = contentView.findViewById(R.id.avatar_host_2);
        hostAvatar3 = contentView.findViewById(R.id.avatar_host_3);
        programNameView = contentView.findViewById(R.id.textProgramName);
        programDurationView = contentView.findViewById(R.id.textProgramDuration);
        hostName1View = contentView.findViewById(R.id.text_host_name_1);
        hostName2View = contentView.findViewById(R.id.text_host_name_2);
        hostName3View = contentView.findViewById(R.id.text_host_name_3);
        radioButton1 = contentView.findViewById(R.id.radioButton1);
        radioButton2 = contentView.findViewById(R.id.radioButton2);
        radioButton5 = contentView.findViewById(R.id.radioButton5);
        radioButton8 = contentView.findViewById(R.id.radioButton8);
        radioButton10 = contentView.findViewById(R.id.radioButton10);
        radioButton20 = contentView.findViewById(R.id.radioButton20);
        customAmountInput = contentView.findViewById(R.id.edit_custom_figure);
        rewardButton = contentView.findViewById(R.id.button_reward);

        radioButton1.setOnCheckedChangeListener(this);
        radioButton2.setOnCheckedChangeListener(this);
        radioButton5.setOnCheckedChangeListener(this);
        radioButton8.setOnCheckedChangeListener(this);
        radioButton10.setOnCheckedChangeListener(this);
        radioButton20.setOnCheckedChangeListener(this);
        customAmountInput.addTextChangedListener(amountWatcher);

        rewardButton.setOnClickListener(this);

        // Chooses between binding the passed details right away and loading them first; both
        // routes end in bindProgramData.
        if (programDetail != null) {
            bindProgramData();
        } else {
            requestProgramData();
        }
    }

    private void bindProgramData() {
        // Stays true when the details carry a host list; the no-host branch flips it so the
        // headline shows getProgramTitle instead of getTitle.
        boolean isProgram = true;
        if (programDetail.getHosts() != null && programDetail.getHosts().size() > 0) {
            // Caps the shown hosts at three because the layout has only three slots; 5 hosts give
            // hostCount 3, and 2 hosts give 2.
            int hostCount = programDetail.getHosts().size() > 2 ? 3 : programDetail.getHosts().size();
            if (hostCount == 1) {
                host2Layout.setVisibility(View.GONE);
                host3Layout.setVisibility(View.GONE);
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(0).getHostUrl())
                        .into(hostAvatar1);
                hostName1View.setText(programDetail.getHosts().get(0).getHostName());
            } else if (hostCount == 2) {
                host3Layout.setVisibility(View.GONE);
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(0).getHostUrl())
                        .into(hostAvatar1);
                hostName1View.setText(programDetail.getHosts().get(0).getHostName());
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(1).getHostUrl())
                        .into(hostAvatar2);
                hostName2View.setText(programDetail.getHosts().get(1).getHostName());
            } else if (hostCount == 3) {
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(0).getHostUrl())
                        .into(hostAvatar1);
                hostName1View.setText(programDetail.getHosts().get(0).getHostName());
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(1).getHostUrl())
                        .into(hostAvatar2);
                hostName2View.setText(programDetail.getHosts().get(1).getHostName());
                Glide.with(EZFMApplication.getInstance())
                        .load(programDetail.getHosts().get(2).getHostUrl())
                        .into(hostAvatar3);
                hostName3View.setText(programDetail.getHosts().get(2).getHostName());
            }
        } else {
            // With no hosts the first slot shows the program's own image and title in place of a
            // host.
            isProgram = false;
            Glide.with(EZFMApplication.getInstance())
                    .load(programDetail.getProgramUrl())
                    .into(hostAvatar1);

            hostName1View.setText(programDetail.getTitle());
            host2Layout.setVisibility(View.GONE);
            host3Layout.setVisibility(View.GONE);
        }
        if (isProgram) {
            programNameView.setText(programDetail.getTitle());
        } else {
            programNameView.setText(programDetail.getProgramTitle());
        }
        // Shows a "start - stop" line only when both times are present, for example "08:00 -
        // 09:00"; otherwise the line is hidden.
        if (!TextUtils.isEmpty(programDetail.getStartTime()) && !TextUtils.isEmpty(programDetail.getStopTime())) {
            programDurationView.setText(String.format("%s - %s", programDetail.getStartTime(), programDetail.getStopTime()));
        } else {
            programDurationView.setVisibility(View.GONE);
        }
    }

    private void requestProgramData() {
        // Loads the details with the program id, type and the session kept in the application's
        // temp data; the lifecycle binding ties the request to this fragment's lifecycle.
        RetrofitClient.getInstance().newGsonApi().updateOnAirStatus(id, mType, EZFMApplication.getInstance().getTempData().getSession())
                .compose(bindToLifecycle()) // 转换生命周期
                .subscribeOn(Schedulers.io()) //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程去处理请求结果
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The API returns Object, so the reply is cast to OnAirBean; a reply
                        // without data leaves the views as the layout set them.
                        OnAirBean programData = (OnAirBean) o;
                        if (programData != null && programData.getData() != null) {
                            // Stores the loaded details before binding, since bindProgramData
                            // reads only the programDetail field.
                            programDetail = programData.getData();
                            bindProgramData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pay result is shared through the application's temp data; 0 reveals successView, -1
        // and -2 show a short notice, and any other value does nothing.
        if (EZFMApplication.getInstance().getTempData().getWeChatPayResult() == 0) {
            successView.setVisibility(View.VISIBLE);
            // Resets the shared result to 100, a value none of these branches handles, so the same
            // outcome is not reported again on the next resume.
            EZFMApplication.getInstance().getTempData().setWeChatPayResult(100);
        } else if (EZFMApplication.getInstance().getTempData().getWeChatPayResult() == -1) {
            Snackbar.make(mainContainer, R.string.notify_pay_unknown_error, Snackbar.LENGTH_SHORT).show();
            EZFMApplication.getInstance().getTempData().setWeChatPayResult(100);
        } else if (EZFMApplication.getInstance().getTempData().getWeChatPayResult() == -2) {
            Snackbar.make(mainContainer, R.string.notify_pay_cancel, Snackbar.LENGTH_SHORT).show();
            EZFMApplication.getInstance().getTempData().setWeChatPayResult(100);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_reward);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_reward_host;
    }

    @Override
    public void initData() {
        // Default amount of 100 hundredths, the same value the first preset button sets.
        rewardAmount = 100;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the six buttons mutually exclusive by hand, then clears the typed amount and
        // stores the preset's value in hundredths. Calls with isChecked false match no branch, so
        // the unchecks this method and amountWatcher make do not loop back.
        if (buttonView == radioButton1 && isChecked) {
            radioButton2.setChecked(false);
            radioButton5.setChecked(false);
            radioButton8.setChecked(false);
            radioButton10.setChecked(false);
            radioButton20.setChecked(false);
            // Clearing the field fires amountWatcher with empty text, which its length check
            // skips, so the button just checked stays checked.
            customAmountInput.setText(null);
            rewardAmount = 100;
        } else if (buttonView == radioButton2 && isChecked) {
            radioButton1.setChecked(false);
            radioButton5.setChecked(false);
            radioButton8.setChecked(false);
            radioButton10.setChecked(false);
            radioButton20.setChecked(false);
            customAmountInput.setText(null);
            rewardAmount = 200;
        } else if (buttonView == radioButton5 && isChecked) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton8.setChecked(false);
            radioButton10.setChecked(false);
            radioButton20.setChecked(false);
            customAmountInput.setText(null);
            rewardAmount = 500;
        } else if (buttonView == radioButton8 && isChecked) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton5.setChecked(false);
            radioButton10.setChecked(false);
            radioButton20.setChecked(false);
            customAmountInput.setText(null);
            rewardAmount = 800;
        } else if (buttonView == radioButton10 && isChecked) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton5.setChecked(false);
            radioButton8.setChecked(false);
            radioButton20.setChecked(false);
            customAmountInput.setText(null);
            rewardAmount = 1000;
        } else if (buttonView == radioButton20 && isChecked) {
            radioButton1.setChecked(false);
            radioButton2.setChecked(false);
            radioButton5.setChecked(false);
            radioButton8.setChecked(false);
            radioButton10.setChecked(false);
            customAmountInput.setText(null);
            rewardAmount = 2000;
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing into the field clears every preset so the typed amount is the only selection
            // shown.
            if (s.length() > 0 && !s.toString().isEmpty()) {
                radioButton1.setChecked(false);
                radioButton2.setChecked(false);
                radioButton5.setChecked(false);
                radioButton8.setChecked(false);
                radioButton10.setChecked(false);
                radioButton20.setChecked(false);

                double value;
                // Text that is not a number, such as a lone ".", is left as typed without
                // clamping; onClick treats "." as no amount.
                try {
                    value = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Clamps the typed amount into 1..1000: "0" becomes "1" and "2500" becomes "1000".
                // Setting the text runs this watcher again, but the new value is in range, so it
                // stops there.
                if (value <= 0) {
                    customAmountInput.setText("1");
                } else if (value > 1000) {
                    customAmountInput.setText("1000");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View view) {
        if (view == rewardButton) {
            String customAmount = customAmountInput.getText().toString();
            if (!TextUtils.isEmpty(customAmount) && !".".equals(customAmount)) {
                // Typed text wins over any checked button (a lone decimal point is no amount). The
                // entry is in whole units and the order wants hundredths. The cast truncates, so
                // "12.5" becomes 1250 and "2.345" becomes 234.
                rewardAmount = (int) (Float.parseFloat(customAmount) * 100);
            } else {
                // With no typed amount and no preset checked, the first preset is selected so an
                // order is never sent without a chosen amount.
                if (!radioButton1.isChecked() &&
                        !radioButton2.isChecked() &&
                        !radioButton5.isChecked() &&
                        !radioButton8.isChecked() &&
                        !radioButton10.isChecked() &&
                        !radioButton20.isChecked()) {
                    radioButton1.setChecked(true);
                    rewardAmount = 100;
                }
            }
            // At this point rewardAmount holds either the typed value or the checked preset's
            // value, in hundredths.
            submitReward();
        }
    }

    /* 提交打赏 */
    private void submitReward() {
        // Order type used when no section type was supplied; otherwise the type is converted by
        // StringUtils.toSectionName.
        String type = "ezfm";
        if (!TextUtils.isEmpty(mType)) {
            type = StringUtils.toSectionName(mType);
        }
        // Shows a waiting notice right away, because the order call and the WeChat hand-off take a
        // moment.
        Snackbar.make(mainContainer, R.string.label_waiting, Snackbar.LENGTH_SHORT).show();
        // Sends the order with the type, program id, amount in hundredths as text, and the
        // session, nickname and avatar kept in the application's temp data. The reply is a raw
        // string that is parsed as JSON in onNext.
        RetrofitClient.getInstance().newStringApi().payOrder(
                type,
                id,
                String.valueOf(rewardAmount),
                EZFMApplication.getInstance().getTempData().getSession(),
                EZFMApplication.getInstance().getTempData().getNickname(),
                EZFMApplication.getInstance().getTempData().getAvatar())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The string API returns Object, so the reply is cast to String; text that
                        // is not valid JSON is only logged and no payment starts.
                        String singPayDataString = (String) o;
                        try {
                            JSONObject json = new JSONObject(singPayDataString);
                            launchWeChatPay(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only printed; the user sees no message beyond the earlier
                        // waiting notice.
                        System.out.println("onError>>" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                    }
                });
    }

    private void launchWeChatPay(JSONObject json) {
        // Only a "100200" status carries the signed payment fields; any other reply shows the
        // server's "message" text instead.
        if ("100200".equals(json.optString("status"))) {
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            // These values come from the order reply and must be passed to the SDK exactly as
            // returned, since the sign covers them.
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            // "Sign=WXPay" is the fixed package value the WeChat SDK takes for app payments.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            //调起微信支付
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
            // Hands the request to WeChat; the outcome is not returned here but read from the
            // shared pay result in onResume when this screen is shown again.
            api.sendReq(req);
        } else {
            Snackbar.make(mainContainer, json.optString("message"), Snackbar.LENGTH_SHORT).show();
        }
    }
}
