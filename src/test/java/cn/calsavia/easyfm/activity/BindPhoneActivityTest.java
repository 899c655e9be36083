/*
 * Drives the phone-binding screen as a signed-in user. It registers an account by email with the
 * stub server and puts the returned session into the app's shared temp data. It then types a phone
 * number and the SMS code issued for it, and taps bind. After the screen finishes, it checks the
 * success toast and, through the server's profile for that session, that the number is now on the
 * account.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void bindsAPhoneToTheAccountWithItsCode() throws Exception {
        String session = Screens.register("binder@mail.example", "abc12345");
        EZFMApplication.getInstance().getTempData().login(session, "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class);
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        Screens.type(activity, R.id.edit_phone_for_login, "13800000041");
        Screens.click(activity, R.id.button_sendCode);
        // The code is read back for this exact number, after the send-code tap has asked for one.
        Screens.type(activity, R.id.edit_verifyCode, Screens.smsCode("13800000041"));
        Screens.click(activity, R.id.button_bind);

        // Binding answers asynchronously, so the test waits for the screen to close before reading
        // the toast or the profile.
        Screens.waitUntil(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000041", Screens.profile(session).getPhoneNumber());
    }
}
