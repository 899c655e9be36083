package cn.calsavia.easyfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServer;

/**
 * The app's start, under Robolectric as its host (not a test: surefire runs it only when named).
 * It starts the stub backend and points the app's hosts at it, starts the manifest's launcher
 * activity as Android would, lets it run (categories, splash ad, timed jump) into the screen it
 * opens, prints that screen with its view tree, and writes target/screenshots/launch.png. The host
 * creates, starts and binds the app's services as a device does (Playback.hostServices) and
 * clears none of the app's data; everything else is the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer stub = StubServer.startForApp();
        try {
            Playback.hostServices();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(intent);
            while (true) {
                Intent next = null;
                for (int wait = 0; wait < 100 && next == null; wait++) {
                    Playback.advance(100);
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null) {
                    break;
                }
                System.out.println("[app] " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                activity = start(next);
            }
            System.out.println("[app] screen reached: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "");
            screenshot(activity.getWindow().getDecorView(), new File("target/screenshots/launch.png"));
        } finally {
            stub.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println("[app] " + indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] screenshot: " + file.getPath());
    }
}
