/*
 * Gives the account-screen tests one set of helpers over Robolectric and the stub server. type and
 * click act on an activity's views. waitUntil runs the main looper in step with real time until a
 * condition holds. Other helpers read a snackbar's text, a list row or the next started activity.
 * From class load on, all System.out output is copied into LOG; nextFromLog scans it for codes and
 * passwords the stub prints, and READ counts how many each pattern has already handed out. await
 * turns a callback-style user-platform call into a blocking one, and register and profile are
 * built on it.
 */
package cn.calsavia.easyfm.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitano.userplatform.UserPlatform;
import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.constant.PinType;
import com.mitano.userplatform.model.SignUpResultEntity;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.service.Playback;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Helpers for the account screens' tests: typing and clicking, waiting for the stub server's reply
 * on the main looper, reading a shown snackbar, and reading what the stub server logs as sent to
 * the user (SMS codes, reset e-mails).
 */
final class Screens {
    /**
     * Every byte written to System.out since this class loaded. It only grows, so readers rescan
     * it whole.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * For each regex, how many matches nextFromLog has already returned, so that each call hands
     * out the next one.
     */
    private static final Map<String, Integer> READ = new HashMap<>();

    static {
        // Keeps the real stream so output still reaches the console while it is being copied.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                // Locked here and in nextFromLog, so a read never sees the buffer while another
                // thread is printing into it.
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    private Screens() {
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so the screen's immediate reaction is
        // done before the next step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, its clock moving with real time as a device's does (a snackbar shows
     * only once the one before it has gone), until condition holds or the wait is over
     * (Playback.waitIsOver).
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long start = System.nanoTime();
        // The condition is checked before each idle step, so one that is already true costs no
        // waiting.
        while (!condition.getAsBoolean() && !Playback.waitIsOver(start)) {
            // Each round moves both the looper clock and real time by 20 ms. This keeps timed UI
            // work, such as queued snackbars, in step with replies arriving from the stub server.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checks once more, so a timeout fails with this message instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The text of the snackbar shown on activity, or null when none shows. */
    static String snackbar(Activity activity) {
        TextView text = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The text of every text view under view, one a line. */
    static String texts(View view) {
        // Pre-order: a TextView's own text comes before its children's. For example, a group
        // holding TextViews "A" and "B" gives "A\nB\n", and a tree with no text views gives an
        // empty string.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Depth-first search for a TextView with the given id. Children are walked from last to first,
     * so when several match, the one added most recently (drawn on top) wins.
     */
    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next SMS code the stub server sends to phone (each call waits for one not yet read). */
    static String smsCode(String phone) throws InterruptedException {
        // Pattern.quote makes every character of phone, such as +, match literally. Group 1
        // captures the digits of the code.
        return nextFromLog("\\[stub\\] SMS to " + Pattern.quote(phone) + " code (\\d+)");
    }

    /** The password in the next reset e-mail the stub server sends to email. */
    static String mailedPassword(String email) throws InterruptedException {
        // \S+ takes the password up to the first whitespace.
        return nextFromLog("\\[stub\\] E-mail to " + Pattern.quote(email) + ": your new password is (\\S+)");
    }

    private static String nextFromLog(String regex) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        // read is the index of the match to return: 0 the first time for this pattern, 1 the next
        // time, and so on.
        int read = READ.getOrDefault(regex, 0);
        List<String> found = new ArrayList<>();
        waitUntil(() -> {
            String log;
            synchronized (LOG) {
                log = new String(LOG.toByteArray(), StandardCharsets.UTF_8);
            }
            // The lambda reruns on each poll, so found is rebuilt from the whole log every time.
            found.clear();
            Matcher matcher = pattern.matcher(log);
            while (matcher.find()) {
                found.add(matcher.group(1));
            }
            // Example: with read at 1, the wait lasts until a second SMS for the same phone has
            // been logged.
            return found.size() > read;
        });
        // Counted only after the wait succeeds. A timeout throws first and leaves the count as it
        // was.
        READ.put(regex, read + 1);
        return found.get(read);
    }

    static UserPlatform platform() {
        return EZFMApplication.getInstance().getUserPlatform();
    }

    /** Runs a user-platform call and waits for its result; an error fails the test. */
    static <T> T await(Consumer<ResultCallback<T>> call) throws InterruptedException {
        // One-element arrays act as holders the anonymous callback can write to.
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result[0] = t;
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                // Any error is turned into an AssertionError thrown from inside the callback.
                throw new AssertionError(e);
            }
        });
        waitUntil(() -> done[0]);
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Registers phone (with the SMS code it gets) or, for an e-mail, just the address; returns the session. */
    static String register(String user, String password) throws InterruptedException {
        // A plain activity, once set up, is the context the platform calls are given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String code = "";
        // A user without @ is taken as a phone: it needs a sign-up PIN, which is read back from
        // the stub's log. An e-mail address registers with an empty PIN.
        if (!user.contains("@")) {
            await(cb -> platform().sendPinCode(activity, user, PinType.SignUp, cb));
            code = smsCode(user);
        }
        // Copied into a new local because code is assigned twice, and the lambda needs an
        // effectively final value.
        String pin = code;
        SignUpResultEntity result = await(cb -> platform().register(activity, user, password, pin, cb));
        // State "0" is taken as success. Otherwise the platform's message becomes the failure
        // text.
        assertEquals(result.getMessage(), "0", result.getState());
        return result.getSession();
    }

    /** The account's profile as the user platform has it for session. */
    static UserInfo2 profile(String session) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoResponseCode result = await(cb -> platform().getUserInfo(activity, session, cb));
        assertEquals(result.getMessage(), "0", result.getState());
        return result.getUserInfo();
    }

    /** The row at position of list, once the list holds it (laid out on a phone-sized screen). */
    static View row(RecyclerView list, int position) throws InterruptedException {
        waitUntil(() -> {
            // Measuring and laying out on every poll lets the list create view holders for items
            // that arrived since the last try. 480 by 1600 pixels is the screen size used.
            list.measure(0, 0);
            list.layout(0, 0, 480, 1600);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity started by the last tap on activity, as Android starts it. */
    static <T extends Activity> T next(Activity activity, Class<T> type) {
        // getNextStartedActivity consumes the intent, so a second call for the same tap returns a
        // later start or null.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the very intent that was started, so its extras reach it
        // as they would in the app.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
