/*
 * Changes a signed-in account's password in two passes. The first submit uses a confirmation that
 * differs from the new password and must stop at the mismatch prompt. The second corrects only the
 * confirmation and must close the screen. The new password is then proved by logging in through
 * the user platform with it.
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

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void changesThePasswordOnceTheNewOneIsConfirmed() throws Exception {
        String session = Screens.register("13800000031", "abc12345");
        EZFMApplication.getInstance().getTempData().login(session, "", "", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        Screens.type(activity, R.id.edit_old_password, "abc12345");
        Screens.type(activity, R.id.edit_new_password, "new12345");
        // The confirmation deliberately differs from the new password, so the first tap exercises
        // the mismatch path and nothing reaches the server.
        Screens.type(activity, R.id.edit_re_password, "new54321");
        Screens.click(activity, R.id.button_change);
        // The mismatch shows as a snackbar, polled until its text equals the prompt string.
        Screens.waitUntil(() -> activity.getString(R.string.prompt_password_not_match).equals(Screens.snackbar(activity)));

        // Only the confirmation is retyped; the old and new password fields keep what was typed
        // above.
        Screens.type(activity, R.id.edit_re_password, "new12345");
        Screens.click(activity, R.id.button_change);

        Screens.waitUntil(activity::isFinishing);
        // A bare activity is built only because the platform login call takes one as its context.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        LoginResponseCode login = Screens.await(cb -> Screens.platform().login(any, "13800000031", "new12345", cb));
        // State "0" is the login result this test accepts as success, which can only happen if the
        // server now holds the new password.
        assertEquals("0", login.getState());
    }
}
