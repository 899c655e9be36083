/*
 * Runs the user-platform facade from the application instance against the stub server, waiting for
 * each callback with await. Standard output is teed into log for the whole class because the stub
 * prints the SMS codes it sends there. smsCode reads the latest code for a phone from that log, so
 * sendPinCode must have replied before register asks for the code. One test signs up by phone and
 * then logs in with the right and a wrong password; the other signs up by email and round-trips a
 * Chinese nickname.
 */
package com.mitano.userplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.model.BasicResultEntity;
import com.mitano.userplatform.model.LoginResponseCode;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.SimpleResultEntity;
import com.mitano.userplatform.model.UserInfoResponseCode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/** The facade against the stub platform: every request and reply goes through the AES protocol. */
@RunWith(RobolectricTestRunner.class)
public class UserPlatformTest {
    /**
     * Never cleared within the class, so earlier codes stay in it and smsCode takes the last
     * match.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static PrintStream stdout;
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @BeforeClass
    public static void teeOutput() {
        stdout = System.out;
        // Autoflush is on, so each printed line reaches both the console and log.
        System.setOut(new PrintStream(new TeeStream(stdout, log), true));
    }

    @AfterClass
    public static void restoreOutput() {
        // Puts back the original stream so later classes print normally.
        System.setOut(stdout);
    }

    @Test
    public void phoneSignUpWithTheTextedCodeThenSignInOnlyWithTheRightPassword() throws Exception {
        UserPlatform platform = EZFMApplication.getInstance().getUserPlatform();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The code is sent for sign-up; register below reads it from the log.
        BasicResultEntity sent = await(cb -> platform.sendPinCode(activity, "13800138000", PinType.SignUp, cb));
        assertEquals("0", sent.getState());
        // Registers with the password that the first login below uses.
        SignUpResultEntity signUp = await(cb -> platform.register(activity, "13800138000", "abc12345", smsCode("13800138000"), cb));
        assertEquals("0", signUp.getState());

        LoginResponseCode login = await(cb -> platform.login(activity, "13800138000", "abc12345", cb));
        assertEquals("0", login.getState());
        assertFalse(login.getSession().isEmpty());
        LoginResponseCode refused = await(cb -> platform.login(activity, "13800138000", "abc99999", cb));
        assertEquals("15", refused.getState());
        assertNull(refused.getSession());
    }

    @Test
    public void chineseNicknameIsStoredAsTypedAndReadBack() throws Exception {
        UserPlatform platform = EZFMApplication.getInstance().getUserPlatform();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Signs up with an email as the username and an empty code; no code step is needed on this
        // path.
        SignUpResultEntity signUp = await(cb -> platform.register(activity, "li.ming@mail.example.cn", "abc12345", "", cb));
        String session = signUp.getSession();

        // A nickname mixing Chinese characters and ASCII must come back exactly as sent.
        SimpleResultEntity renamed = await(cb -> platform.updateNickname(activity, session, "李明FM", cb));
        assertEquals("0", renamed.getState());
        UserInfoResponseCode info = await(cb -> platform.getUserInfo(activity, session, cb));
        assertEquals("李明FM", info.getUserInfo().getNickname());
        assertEquals("li.ming@mail.example.cn", info.getUserInfo().getUsername());
    }

    /** Runs call and waits (Playback.waitIsOver) for what it hands its callback. */
    @SuppressWarnings("unchecked")
    private <T> T await(Consumer<ResultCallback<T>> call) throws Exception {
        // The callback may run on any thread. Success adds {value} and failure adds {null, error},
        // so the array length tells them apart even when the value is null.
        BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                results.add(new Object[]{t});
            }

            @Override
            public void onError(Throwable e) {
                results.add(new Object[]{null, e});
            }
        });
        // Each pass idles the main looper so callbacks posted there run, then waits up to 100 ms
        // of real time for a result.
        for (long start = System.nanoTime(); !Playback.waitIsOver(start); ) {
            ShadowLooper.idleMainLooper();
            Object[] result = results.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                // A failure reply fails the test with the callback's error as the cause.
                if (result.length > 1) {
                    throw new AssertionError((Throwable) result[1]);
                }
                return (T) result[0];
            }
        }
        throw new AssertionError("no reply");
    }

    /** The code in the last "[stub] SMS to phone code ..." line of the server's log. */
    private static String smsCode(String phone) {
        // The code is six digits after the phone's own line in the stub's log.
        Matcher m = Pattern.compile("\\[stub] SMS to " + phone + " code (\\d{6})").matcher(log.toString());
        String code = null;
        // Keeps the last match, the most recent code sent to that phone.
        while (m.find()) {
            code = m.group(1);
        }
        assertTrue("no SMS to " + phone, code != null);
        return code;
    }

    /**
     * Copies each byte to both streams. Only single-byte write is overridden, so array writes go
     * byte by byte through OutputStream's default.
     */
    private static class TeeStream extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }
    }
}
