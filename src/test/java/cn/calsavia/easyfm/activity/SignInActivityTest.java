/*
 * Drives SignInActivity end to end against the stub server, which one ClassRule starts for the
 * whole class. Because accounts last across tests, every test that needs one registers its own
 * phone number. The sign-in paths covered are password, SMS code, sign-up by code, the third-party
 * buttons, a WeChat round trip played by the test, and a legacy account moved to a phone. Each
 * ends by waiting for the activity to finish, then checking Temp against the platform's own
 * profile. Bad input is checked through the snackbars it raises, and logout is checked directly on
 * the platform.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.mitano.userplatform.model.EmptyResultEntity;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Temp;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.wxapi.WXEntryActivity;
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
        // Comparing with a fresh profile fetch proves the stored session is live on the platform,
        // not just set locally.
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
        // The number signed in with is also saved in preferences under phone.
        assertEquals("13800000011", PreferenceUtils.getString2(activity, "phone"));
    }

    @Test
    public void signsInWithAnSmsCode() throws Exception {
        Screens.register("13800000012", "abc12345");
        SignInActivity activity = open();
        // Switches to the code-login form, which has its own phone and code fields.
        Screens.click(activity, R.id.button_switch_login);
        Screens.type(activity, R.id.edit_phone_for_login, "13800000012");
        Screens.click(activity, R.id.button_sendCode);
        // smsCode blocks until the stub has logged the code sent by the tap above.
        Screens.type(activity, R.id.edit_verifyCode, Screens.smsCode("13800000012"));
        Screens.click(activity, R.id.button_sign_in);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
    }

    @Test
    public void signsUpAnUnknownNumberWithItsSmsCode() throws Exception {
        SignInActivity activity = open();
        Screens.click(activity, R.id.button_switch_login);
        // For an unregistered number, the form offers sign-up and sign-in on the one button.
        assertEquals(activity.getString(R.string.login_and_register),
                ((TextView) activity.findViewById(R.id.button_sign_in)).getText().toString());
        Screens.type(activity, R.id.edit_phone_for_login, "13800000015");
        Screens.click(activity, R.id.button_sendCode);
        Screens.type(activity, R.id.edit_verifyCode, Screens.smsCode("13800000015"));
        Screens.click(activity, R.id.button_sign_in);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
        // The new account carries the number it signed up with.
        assertEquals("13800000015", Screens.profile(EZFMApplication.getInstance().getTempData().getSession()).getPhoneNumber());
    }

    @Test
    public void signsInWithQq() throws Exception {
        SignInActivity activity = open();
        // Nothing is typed: the button alone completes sign-in against the stub.
        Screens.click(activity, R.id.button_qq);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
        // Only the start of the nickname is fixed, so the check is a prefix match.
        assertTrue(EZFMApplication.getInstance().getTempData().getNickname().startsWith("QQ"));
    }

    @Test
    public void signsInWithWeibo() throws Exception {
        SignInActivity activity = open();
        Screens.click(activity, R.id.button_weibo);

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
        assertTrue(EZFMApplication.getInstance().getTempData().getNickname().startsWith("微博用户"));
    }

    /** The test plays the device's part: WeChat is installed, takes the request and answers the app. */
    @Test
    public void signsInWithWeChat() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE by reflection, so the fake package below
        // carries exactly that signature.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = MMessageActV2.MM_ENTRY_PACKAGE_NAME;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installing the package lets the SDK find WeChat on the device.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup();
        SignInActivity activity = controller.get();
        Screens.click(activity, R.id.button_wechat);
        // The tap must have started an activity in WeChat's package. Its extras hold the auth
        // request.
        Intent request = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MMessageActV2.MM_ENTRY_PACKAGE_NAME, request.getComponent().getPackageName());
        // Pausing and stopping puts the sign-in screen in the background, as when the user is in
        // WeChat.
        controller.pause().stop();

        SendAuth.Resp answer = new SendAuth.Resp();
        // A code unique to this run, so the stub sees a fresh authorisation each time.
        answer.code = "wx-code-" + System.nanoTime();
        // The answer must carry back the request's own state, read from the request's extras.
        answer.state = new SendAuth.Req(request.getExtras()).state;
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // The wrapped context reports WeChat's package name, so the answer is sent as if WeChat
        // had sent it.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        }, args);
        // The SDK delivers the answer by starting WXEntryActivity in this app. Setting it up runs
        // its handling, after which it must already be finishing.
        Intent delivered = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), delivered.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get().isFinishing());
        // Bringing the sign-in screen back to the front lets it act on the answer and finish.
        controller.restart().resume();

        Screens.waitUntil(activity::isFinishing);
        assertSignedIn();
        assertTrue(EZFMApplication.getInstance().getTempData().getNickname().startsWith("微信用户"));
    }

    @Test
    public void aLegacyAccountMovesToItsPhoneInBindingActivity() throws Exception {
        SignInActivity activity = open();
        // A user name rather than a phone: this legacy account signs in and is then sent on to
        // BindingActivity.
        Screens.type(activity, R.id.edit_phone, "oldlistener");
        Screens.type(activity, R.id.passwordEt, "listen2010");
        Screens.click(activity, R.id.button_sign_in);
        Screens.waitUntil(activity::isFinishing);
        BindingActivity bind = Screens.next(activity, BindingActivity.class);
        // BindingActivity opens filled with the phone the stub has on record for the account.
        assertEquals("13912340001", ((TextView) bind.findViewById(R.id.edit_phone)).getText().toString());
        Screens.click(bind, R.id.button_send_auth_code);
        Screens.type(bind, R.id.authCodeEt, Screens.smsCode("13912340001"));
        Screens.click(bind, R.id.button_sign_up);

        Screens.waitUntil(bind::isFinishing);
        assertSignedIn();
        // The account keeps its old name as its nickname after moving to the phone.
        assertEquals("oldlistener", EZFMApplication.getInstance().getTempData().getNickname());
        assertEquals("13912340001", Screens.profile(EZFMApplication.getInstance().getTempData().getSession()).getPhoneNumber());
    }

    @Test
    public void refusesEmptyFieldsAWrongPasswordAndAWrongCode() throws Exception {
        Screens.register("13800000013", "abc12345");
        SignInActivity activity = open();
        // Each empty or wrong field raises its own snackbar. expectSnackbar waits for each in
        // turn, since a snackbar shows only once the one before it has gone.
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.prompt_empty_email_or_phone));
        Screens.type(activity, R.id.edit_phone, "13800000013");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.prompt_empty_password));
        Screens.type(activity, R.id.passwordEt, "abc00000");
        Screens.click(activity, R.id.button_sign_in);
        // The account exists, but the password differs.
        expectSnackbar(activity, "用户名或密码错误");

        Screens.click(activity, R.id.button_switch_login);
        Screens.type(activity, R.id.edit_phone_for_login, "13800000013");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, activity.getString(R.string.tip_empty_verify_code));
        Screens.click(activity, R.id.button_sendCode);
        String code = Screens.smsCode("13800000013");
        // Always differs from the real code: 000001 when the code is 000000, otherwise 000000.
        Screens.type(activity, R.id.edit_verifyCode, code.equals("000000") ? "000001" : "000000");
        Screens.click(activity, R.id.button_sign_in);
        expectSnackbar(activity, "验证码错误");

        // After all the failures, the screen stays open and nobody is signed in.
        assertFalse(activity.isFinishing());
        assertFalse(EZFMApplication.getInstance().getTempData().isLogin());
    }

    @Test
    public void loggingOutThroughThePlatformEndsTheSession() throws Exception {
        String session = Screens.register("13800000014", "abc12345");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyResultEntity logout = Screens.await(cb -> Screens.platform().logout(activity, session, cb));
        // "0" is success, as in Screens.register.
        assertEquals("0", logout.getState());

        UserInfoResponseCode info = Screens.await(cb -> Screens.platform().getUserInfo(activity, session, cb));
        // A call with the ended session must now be answered with state 2 instead of success.
        assertEquals("2", info.getState());
    }

    private static void expectSnackbar(Activity activity, String text) throws InterruptedException {
        // Polls rather than reading once, since the snackbar appears only after the stub's reply.
        Screens.waitUntil(() -> text.equals(Screens.snackbar(activity)));
    }
}
