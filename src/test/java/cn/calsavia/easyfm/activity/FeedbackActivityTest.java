/*
 * Walks the feedback form through its checks in order. With a bug type ticked but no text, submit
 * gives the empty-feedback prompt. With text but a malformed contact, it gives the illegal-contact
 * prompt. With a valid email, it sends to the stub server and closes with the server's thanks
 * toast.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void sendsFeedbackAndClosesOnTheServersThanks() throws Exception {
        EZFMApplication.getInstance().getTempData().login("feedback-session");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Screens.click(activity, R.id.checkBoxBug);
        Screens.type(activity, R.id.edit_contact, "not a contact");
        Screens.click(activity, R.id.button_submit);
        // The snackbar is read without waiting, so validation happens on the tap itself; the
        // empty-text check comes first even though a bad contact is already typed.
        assertEquals(activity.getString(R.string.prompt_empty_feedback), Screens.snackbar(activity));

        Screens.type(activity, R.id.editText, "播放时偶尔卡顿");
        Screens.click(activity, R.id.button_submit);
        // With text present, the malformed contact is now the reason for refusal.
        assertEquals(activity.getString(R.string.label_illegal_contact), Screens.snackbar(activity));

        Screens.type(activity, R.id.edit_contact, "listener@mail.example");
        Screens.click(activity, R.id.button_submit);
        // Only this submit reaches the server, so it waits for the screen to close before checking
        // the toast.
        Screens.waitUntil(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
