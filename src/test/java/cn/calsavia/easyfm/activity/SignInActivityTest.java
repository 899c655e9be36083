package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.UserInfoResponseCode;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Temp;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    private static SignInActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class);
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /** Temp holds a session the platform knows, and the account's nickname. */
    private static void assertSignedIn() throws Exception {
        Temp temp = EZFMApplication.getInstance().getTempData();
        assertTrue(temp.isLogin());
        assertEquals(Screens.profile(temp.getSession()).getNickname(), temp.getNickname());
    }

    @Test
    public void signsInWithPhoneAndPassword() throws Exception {
        Screens.register("13800000011", "abc12345");
        SignInActivity activity = open();
        Screens.type(activity, R.id.edit_phone, "13800000011");
        Screens.type(activity, R.id.passwordEt, "abc12345");
        Screens.click(activity, R.id.button_sign_in);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
        assertEquals("13800000011", PreferenceUtils.getString2(activity, "phone"));
    }

    @Test
    public void signsInWithAnSmsCode() throws Exception {
        Screens.register("13800000012", "abc12345");
        SignInActivity activity = open();
        Screens.click(activity, R.id.button_switch_login);
        Screens.type(activity, R.id.edit_phone_for_login, "13800000012");
        Screens.click(activity, R.id.button_sendCode);
        Screens.type(activity, R.id.edit_verifyCode, Screens.smsCode("13800000012"));
        Screens.click(activity, R.id.button_sign_in);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAndAWrongCode() throws Exception {
        Screens.register("13800000013", "abc12345");
        SignInActivity activity = open();
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.prompt_empty_email_or_phone));
        Screens.type(activity, R.id.edit_phone, "13800000013");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.prompt_empty_password));
        Screens.type(activity, R.id.passwordEt, "abc00000");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, "用户名或密码错误");

        Screens.click(activity, R.id.button_switch_login);
        Screens.type(activity, R.id.edit_phone_for_login, "13800000013");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.tip_empty_verify_code));
        Screens.click(activity, R.id.button_sendCode);
        String code = Screens.smsCode("13800000013");
        Screens.type(activity, R.id.edit_verifyCode, code.equals("000000") ? "000001" : "000000");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, "验证码错误");

        assertFalse(activity.isFinishing());
        assertFalse(EZFMApplication.getInstance().getTempData().isLogin());
    }

    @Test
    public void loggingOutThroughThePlatformEndsTheSession() throws Exception {
        String session = Screens.register("13800000014", "abc12345");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyResultEntity logout = Screens.await(cb -> Screens.platform().logout(activity, session, cb));
        assertEquals("0", logout.getState());

        UserInfoResponseCode info = Screens.await(cb -> Screens.platform().getUserInfo(activity, session, cb));
        assertEquals("2", info.getState());
    }

    private static void expectSnackbar(Activity activity, String text) throws InterruptedException {
        Screens.waitUntil(() -> text.equals(Screens.snackbar(activity)));
    }
}
