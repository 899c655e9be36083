package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void checkInAddsItsPointsOnceADay() throws Exception {
        EZFMApplication.getInstance().getTempData().login("check-in-session");
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        TextView remain = checkIn.findViewById(R.id.text_remain_count);
        Screens.waitUntil(() -> remain.length() > 0 && EZFMApplication.getInstance().getTempData().getMissionsMap().containsKey("sign"));
        assertEquals(checkIn.getString(R.string.label_count, "3"), remain.getText().toString());

        Screens.click(checkIn, R.id.button_check_in);
        Screens.waitUntil(() -> "签到成功，积分+10".equals(Screens.snackbar(checkIn)));
        assertEquals(checkIn.getString(R.string.label_already_sign), ((TextView) checkIn.findViewById(R.id.text_check_in)).getText().toString());

        // The same day the page shows the check-in done, and the server refuses another.
        CheckInActivity again = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        Screens.waitUntil(() -> !again.findViewById(R.id.button_check_in).isClickable());
        assertEquals(again.getString(R.string.label_already_sign), ((TextView) again.findViewById(R.id.text_check_in)).getText().toString());
        Screens.click(again, R.id.button_check_in);
        Screens.waitUntil(() -> again.getString(R.string.already_check).equals(Screens.snackbar(again)));

        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        RecyclerView goods = shop.findViewById(R.id.xrv_exchange);
        TextView score = Screens.row(goods, 0).findViewById(R.id.text_view_score);
        Screens.waitUntil(() -> "10积分".equals(score.getText().toString()));
        score.performClick();
        ScoreDetailActivity detail = Screens.next(shop, ScoreDetailActivity.class);
        RecyclerView income = detail.findViewById(R.id.lv_score_list);
        assertEquals("签到", ((TextView) Screens.row(income, 0).findViewById(R.id.tv_income_name)).getText().toString());
        assertEquals("+10", ((TextView) Screens.row(income, 0).findViewById(R.id.tv_income_score)).getText().toString());
    }
}
