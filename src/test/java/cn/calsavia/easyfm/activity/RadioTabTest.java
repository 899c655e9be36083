/*
 * Drives the radio tab's comments, schedule and host reward from a MainActivity built over the
 * stub server. start() and stopMain() keep the controller and service in static fields, so
 * RadioPlaybackTest can reuse them. start waits until the panel shows the on-air title, which
 * signals that the tab's first loads are in. signIn registers a user through Screens and stores
 * the session in the app's temp data. Teardown logs out and destroys the activity and service. The
 * reward test builds WeChat's failure answer itself and checks that the stub's order stays unpaid.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.fragment.ProgramListFragment;
import cn.calsavia.easyfm.fragment.RewardFragment;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import cn.calsavia.easyfm.wxapi.WXPayEntryActivity;
import stubserver.StubServerRule;

/**
 * The radio tab's jobs from MainActivity: comments, the schedule and the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTabTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static so that the static start and stopMain, also used by RadioPlaybackTest, share one
     * controller and one service.
     */
    private static ActivityController<MainActivity> controller;
    private static AudioPlayerService service;

    static MainActivity start(Intent intent) {
        service = Playback.startService();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The on-air title in the header shows that the start has finished loading; it is polled
        // for up to 3000 ms.
        Playback.until("on-air programme", 3000, () -> "Morning English Live".equals(
                ((TextView) controller.get().findViewById(R.id.text_view_media_title)).getText().toString()));
        return controller.get();
    }

    private static void signIn(String user) throws InterruptedException {
        // Screens.register returns a session, which logs the app in under a display name; each
        // test passes its own number, so the two sign-ins are separate accounts.
        String session = Screens.register(user, "abc12345");
        EZFMApplication.getInstance().getTempData().login(session, "Dee", "", user);
    }

    @After
    public void stop() {
        // Logging out first means the next test starts signed out, whatever this one did.
        EZFMApplication.getInstance().getTempData().logout();
        stopMain();
    }

    static void stopMain() {
        // If a test fails before start, controller is still null and teardown is skipped; clearing
        // it afterwards keeps a second call harmless.
        if (controller != null) {
            controller.destroy();
            service.onDestroy();
        }
        controller = null;
    }

    @Test
    public void aCommentPostedOnTheRadioTabIsListedThereAndOnTheCommentsPage() throws Exception {
        signIn("13800000121");
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.button_show_comment).performClick();
        RecyclerView comments = main.findViewById(R.id.recyclerViewComment);
        // The stub holds two comments, and the adapter must exist and show both before anything is
        // posted.
        Playback.until("comments", 3000, () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);

        main.findViewById(R.id.button_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.commentContentET)).setText("Loving the live show");
        // The comment button opens a dialog with the text field and the post button; after
        // posting, the list must grow to three.
        dialog.findViewById(R.id.postButton).performClick();
        Playback.until("the post listed", 3000, () -> comments.getAdapter().getItemCount() == 3);
        // A short advance lets the rows bind before their texts are read.
        Playback.advance(200);
        assertTrue(Screens.texts(comments).contains("Loving the live show"));

        main.findViewById(R.id.button_show_more_comment).performClick();
        // The more-comments page is a separate activity that loads on its own, and it must show
        // the new post too.
        MoreMsgActivity page = Screens.next(main, MoreMsgActivity.class);
        RecyclerView list = page.findViewById(R.id.rv_msg_selection);
        Playback.until("the comments page", 3000, () -> Screens.texts(list).contains("Loving the live show"));
    }

    @Test
    public void aScheduleRowOpensItsProgramme() {
        MainActivity main = start(new Intent(app, MainActivity.class));
        main.findViewById(R.id.button_program_list).performClick();
        Playback.advance(600);
        // The schedule opens as a fragment tagged programList0; 600 ms lets the transaction and
        // its first request run.
        ProgramListFragment schedule = (ProgramListFragment) main.getSupportFragmentManager().findFragmentByTag("programList0");
        RecyclerView rows = schedule.requireView().findViewById(R.id.xrv_program_list);
        // The stub has a single programme, which covers the whole day.
        Playback.until("schedule rows", 3000, () -> rows.getChildCount() == 1);
        assertTrue(Screens.texts(rows).contains("00:00 - 23:59"));

        rows.getChildAt(0).findViewById(R.id.click_view).performClick();
        Playback.advance(600);
        // That row opens the programme page tagged onAir0, whose text must include the on-air
        // title.
        OnAirFragment2 programme = (OnAirFragment2) main.getSupportFragmentManager().findFragmentByTag("onAir0");
        Playback.until("the programme page", 3000, () -> Screens.texts(programme.requireView()).contains("Morning English Live"));
    }

    @Test
    public void aRewardEndsUnpaidWithNothingGranted() throws Exception {
        signIn("13800000122");
        MainActivity main = start(new Intent(app, MainActivity.class));
        // With no rewards yet, the empty view is shown.
        Playback.until("no one rewarded yet", 3000, () -> main.findViewById(R.id.view_no_one_reward).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.button_reward_host).performClick();
        Playback.advance(600);
        RewardFragment reward = (RewardFragment) main.getSupportFragmentManager().findFragmentByTag("rewardHost");
        // radioButton5 picks an amount, and the order the stub records for it has a totalFee of
        // 500.
        reward.requireView().findViewById(R.id.radioButton5).performClick();
        reward.requireView().findViewById(R.id.button_reward).performClick();
        Playback.until("an order", 3000, () -> stub.data().has("payOrders"));
        assertEquals("500", stub.data().getAsJsonArray("payOrders").get(0).getAsJsonObject().get("totalFee").getAsString());

        // WeChat is not here to pay; its answer, as it would come, is a failure.
        controller.pause();
        // The answer is built the way the WeChat SDK carries it: a PayResp with a failure code,
        // written into a bundle addressed to WXPayEntryActivity in this package and sent with
        // MMessageActV2, which starts that activity.
        PayResp answer = new PayResp();
        answer.errCode = PayResp.ErrCode.ERR_COMM;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The started intent is taken from the shadow and the entry activity is built from it, so
        // the activity reads the answer.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        controller.resume();
        Playback.advance(300);

        // Back on MainActivity, the failure shows as the unknown pay error in a snackbar, no
        // success view appears, and the stub's order stays unpaid.
        assertEquals(main.getString(R.string.notify_pay_unknown_error), Screens.snackbar(main));
        assertNotEquals(View.VISIBLE, reward.requireView().findViewById(R.id.view_reward_success).getVisibility());
        assertFalse(stub.data().getAsJsonArray("payOrders").get(0).getAsJsonObject().get("paid").getAsBoolean());
    }
}
