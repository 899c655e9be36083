/*
 * Exercises daily check-in and the paid make-up of a missed day against the stub server. Each test
 * signs in with its own session through open, which returns only once the remaining make-up count
 * and a named mission have loaded. The first test checks a check-in pays 10 points, that a page
 * rebuilt the same day shows it done and is refused again, and that the shop and score detail
 * record the points. The second earns points by check-in and a share, spends 15 making up
 * yesterday through the calendar's confirm dialog, and sees a checked day refused.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.view.MyCalendar;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CheckInActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void checkInAddsItsPointsOnceADay() throws Exception {
        CheckInActivity checkIn = open("check-in-session", "sign");
        // A new session starts with the label_count text formatted with 3 make-ups left.
        assertEquals(checkIn.getString(R.string.label_count, "3"), ((TextView) checkIn.findViewById(R.id.text_remain_count)).getText().toString());

        Screens.click(checkIn, R.id.button_check_in);
        Screens.waitUntil(() -> "签到成功，积分+10".equals(Screens.snackbar(checkIn)));
        // After a successful check-in the same page switches its label to the already-signed text.
        assertEquals(checkIn.getString(R.string.label_already_sign), ((TextView) checkIn.findViewById(R.id.text_check_in)).getText().toString());

        // The same day the page shows the check-in done, and the server refuses another.
        CheckInActivity again = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        // The new page loads today's state asynchronously; the button turns unclickable once it
        // learns today is done, so the label is read only after that.
        Screens.waitUntil(() -> !again.findViewById(R.id.button_check_in).isClickable());
        assertEquals(again.getString(R.string.label_already_sign), ((TextView) again.findViewById(R.id.text_check_in)).getText().toString());
        Screens.click(again, R.id.button_check_in);
        // Tapping again still reaches the server, whose refusal comes back as the already_check
        // snackbar.
        Screens.waitUntil(() -> again.getString(R.string.already_check).equals(Screens.snackbar(again)));

        // The shop's first row carries the point total, which should read exactly the 10 points
        // from the one check-in; tapping it opens the score detail.
        ExchangeActivity shop = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        RecyclerView goods = shop.findViewById(R.id.xrv_exchange);
        TextView score = Screens.row(goods, 0).findViewById(R.id.text_view_score);
        Screens.waitUntil(() -> "10积分".equals(score.getText().toString()));
        score.performClick();
        ScoreDetailActivity detail = Screens.next(shop, ScoreDetailActivity.class);
        RecyclerView income = detail.findViewById(R.id.lv_score_list);
        // Row 0 of the income list is the check-in's entry, named 签到 with +10.
        assertEquals("签到", ((TextView) Screens.row(income, 0).findViewById(R.id.tv_income_name)).getText().toString());
        assertEquals("+10", ((TextView) Screens.row(income, 0).findViewById(R.id.tv_income_score)).getText().toString());
    }

    @Test
    public void missedDayIsMadeUpForItsPointsAndACheckedDayIsRefused() throws Exception {
        // The share mission is awaited so it is present in the missions map before completeMission
        // is called for it below.
        CheckInActivity checkIn = open("make-up-session", "share");
        TextView remain = checkIn.findViewById(R.id.text_remain_count);
        // The make-up costs 15 points: today's check-in and a share earn them.
        Screens.click(checkIn, R.id.button_check_in);
        Screens.waitUntil(() -> "签到成功，积分+10".equals(Screens.snackbar(checkIn)));
        // A one-element array lets the anonymous callback set a flag that the polling lambda
        // reads, since captured locals must be effectively final.
        boolean[] shared = new boolean[1];
        EZFMApplication.getInstance().completeMission(EventNames.shareEvent, new StringCallback() {
            @Override
            public void onSuccess(String string) {
                shared[0] = true;
            }

            @Override
            public void onFail(String error) {
            }
        });
        // The share's points must be in before the make-up spends 15, or the spend could be
        // refused.
        Screens.waitUntil(() -> shared[0]);

        MyCalendar calendar = checkIn.findViewById(R.id.my_calendar);
        // BASIC_ISO_DATE gives yyyyMMdd, the form getDateString returns for each calendar cell.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        String missed = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // When today is the 1st, yesterday lies in the previous month, and tapAndConfirm turns the
        // calendar back to find it.
        tapAndConfirm(calendar, missed);
        Screens.waitUntil(() -> "补签成功，积分-15".equals(Screens.snackbar(checkIn)));
        // One make-up used leaves the remaining count at 2.
        Screens.waitUntil(() -> checkIn.getString(R.string.label_count, "2").equals(remain.getText().toString()));
        // The calendar shows this month: a day of it made up shows done.
        assertTrue(!missed.startsWith(today.substring(0, 6))
                || Integer.valueOf(R.drawable.calendar_focused).equals(calendar.getDayBgColorMap().get(missed)));

        // Today was checked in above, so a make-up for it is refused with the already-signed
        // message.
        tapAndConfirm(calendar, today);
        Screens.waitUntil(() -> "这一天已经签到过了".equals(Screens.snackbar(checkIn)));
    }

    /** Signs in as session and opens the check-in page once its make-ups left and that mission have come. */
    private static CheckInActivity open(String session, String mission) throws InterruptedException {
        // The one-argument login stores only the session in the app's shared temp data.
        EZFMApplication.getInstance().getTempData().login(session);
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        TextView remain = checkIn.findViewById(R.id.text_remain_count);
        // A non-empty count label means the make-up count has arrived; the mission key means the
        // missions list has too.
        Screens.waitUntil(() -> remain.length() > 0 && EZFMApplication.getInstance().getTempData().getMissionsMap().containsKey(mission));
        return checkIn;
    }

    /** Taps day (yyyyMMdd) on the calendar (its month, or the one before for a day before the 1st shown) and confirms the make-up. */
    private static void tapAndConfirm(MyCalendar calendar, String day) {
        // At most two months are searched: the shown month, then after previousMonth the one
        // before. A day in neither is never tapped, and the calendar is left two months back.
        for (int turn = 0; turn < 2; turn++) {
            // Child 1 of the current month view holds the week rows, each a ViewGroup of seven day
            // cells.
            ViewGroup rows = (ViewGroup) ((ViewGroup) calendar.getCurrentView()).getChildAt(1);
            for (int row = 0; row < rows.getChildCount(); row++) {
                for (int column = 0; column < 7; column++) {
                    // Cells are matched by their date string, not by grid position.
                    if (day.equals(calendar.getDateString(row, column))) {
                        ((ViewGroup) rows.getChildAt(row)).getChildAt(column).performClick();
                        // The confirm dialog is shown by posted work, so the main looper is idled
                        // before the latest dialog is fetched and confirmed.
                        ShadowLooper.idleMainLooper();
                        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                        return;
                    }
                }
            }
            // After this, getCurrentView returns the earlier month's page for the next pass.
            calendar.previousMonth();
        }
    }
}
