/*
 * Tests both ways of resetting a password against the stub server: by phone, with the SMS code the
 * stub issued, and by email, with the password the stub mailed. Each test registers a user first,
 * fills in RetrievePasswordActivity, and waits for it to finish with its toast. It then proves the
 * new password by signing in through the user platform.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.mitano.userplatform.model.LoginResponseCode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.calsavia.easyfm.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    /**
     * The email extra picks the form: true opens the mail form, false the phone form.
     */
    private static RetrievePasswordActivity open(boolean email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetrievePasswordActivity.class)
                .putExtra("email", email);
        return Robolectric.buildActivity(RetrievePasswordActivity.class, intent).setup().get();
    }

    private static String signInState(String user, String password) throws InterruptedException {
        // Login needs an Activity, so a bare one is set up, and Screens.await turns the callback
        // into a returned result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResponseCode result = Screens.await(cb -> Screens.platform().login(activity, user, password, cb));
        // The tests compare this state with "0" after signing in with the new password.
        return result.getState();
    }

    @Test
    public void setsANewPasswordWithThePhoneCode() throws Exception {
        Screens.register("13800000021", "abc12345");
        RetrievePasswordActivity activity = open(false);
        Screens.type(activity, R.id.edit_phone, "13800000021");
        Screens.click(activity, R.id.button_send_auth_code);
        // The code is read from what the stub sent to this number after the send button was
        // pressed.
        Screens.type(activity, R.id.authCodeEt, Screens.smsCode("13800000021"));
        Screens.type(activity, R.id.passwordEt, "xyz98765");
        Screens.click(activity, R.id.button_retrieve);

        // The activity finishes once the reset has gone through.
        Screens.waitUntil(activity::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", signInState("13800000021", "xyz98765"));
    }

    @Test
    public void mailsANewPassword() throws Exception {
        Screens.register("reader@mail.example", "abc12345");
        RetrievePasswordActivity activity = open(true);
        Screens.type(activity, R.id.edit_email, "reader@mail.example");
        Screens.click(activity, R.id.button_retrieve);

        Screens.waitUntil(activity::isFinishing);
        assertEquals("重置密码邮件已发送", ShadowToast.getTextOfLatestToast());
        // The new password is the one the stub recorded as mailed to this address.
        assertEquals("0", signInState("reader@mail.example", Screens.mailedPassword("reader@mail.example")));
    }
}
