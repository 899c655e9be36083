/*
 * Exercises SignUpActivity against the stub server with two flows. A phone sign-up needs the SMS
 * code the stub logs. An e-mail sign-up needs none, but a repeat of it must be refused. Success
 * means the activity finishes with a session in Temp whose nickname matches the platform's
 * profile.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Temp;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    private static SignUpActivity open(boolean email) {
        // The email extra picks the form: true shows the e-mail field, false the phone and code
        // fields.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("email", email);
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    @Test
    public void signsUpByPhoneWithTheSmsCodeAndSignsIn() throws Exception {
        SignUpActivity activity = open(false);
        Screens.type(activity, R.id.edit_phone, "13800000001");
        Screens.click(activity, R.id.button_send_auth_code);
        Screens.type(activity, R.id.authCodeEt, Screens.smsCode("13800000001"));
        Screens.type(activity, R.id.passwordEt, "abc12345");
        Screens.click(activity, R.id.button_sign_up);

        Screens.waitUntil(activity::isFinishing);
        Temp temp = EZFMApplication.getInstance().getTempData();
        // A non-empty session shows that signing up also signed the user in.
        assertFalse(temp.getSession().isEmpty());
        assertEquals(Screens.profile(temp.getSession()).getNickname(), temp.getNickname());
    }

    @Test
    public void signsUpByEmailOnceAndRefusesTheSameAccountAgain() throws Exception {
        SignUpActivity activity = open(true);
        Screens.type(activity, R.id.edit_email, "listener@mail.example");
        Screens.type(activity, R.id.passwordEt, "abc12345");
        Screens.click(activity, R.id.button_sign_up);

        Screens.waitUntil(activity::isFinishing);
        Temp temp = EZFMApplication.getInstance().getTempData();
        assertFalse(temp.getSession().isEmpty());
        assertEquals(Screens.profile(temp.getSession()).getNickname(), temp.getNickname());

        // The stub keeps the first account for the rest of the class, so the same address must now
        // be rejected.
        SignUpActivity again = open(true);
        Screens.type(again, R.id.edit_email, "listener@mail.example");
        Screens.type(again, R.id.passwordEt, "abc12345");
        Screens.click(again, R.id.button_sign_up);

        // Waits for any snackbar, then checks that it is the duplicate-account message.
        Screens.waitUntil(() -> Screens.snackbar(again) != null);
        assertEquals("该用户名已存在", Screens.snackbar(again));
        assertFalse(again.isFinishing());
    }
}
