/*
 * Checks two parts of the episode page shown inside MainActivity: the history list of the
 * programme's other episodes, and the image viewer reached through the page's JavaScript bridge.
 * Each test edits the stub server's episodes data before opening the page, starts the audio
 * service, opens the page through open and destroys both in finally. The first test reorders the
 * episodes array so it holds a duplicate of the shown episode; the second gives the first episode
 * HTML containing two images.
 */
package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.MoreListAdapter;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * The episode page: its history (the programme's other episodes, without the one shown) and the
 * image viewer opened from its HTML.
 */
@RunWith(RobolectricTestRunner.class)
public class OnAirFragment2Test {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    @Test
    public void historyLeavesOutEveryCopyOfTheShownEpisode() {
        // The programme's episodes become 301, 302, 302 (a second copy), 303.
        JsonArray episodes = stub.data().getAsJsonArray("episodes");
        // deepCopy keeps the new mediaUrl from also changing the original second episode.
        JsonObject copy = episodes.get(1).getAsJsonObject().deepCopy();
        copy.addProperty("mediaUrl", "/media/audio/episode2-copy.wav");
        List<JsonObject> order = new ArrayList<>();
        // Copies out the current order so the duplicate can be inserted at index 2, right after
        // its original.
        for (int i = 0; i < episodes.size(); i++) {
            order.add(episodes.get(i).getAsJsonObject());
        }
        order.add(2, copy);
        // The array is emptied and refilled in place rather than replaced, so the stub's own data
        // object carries the new order.
        while (episodes.size() > 0) {
            episodes.remove(0);
        }
        order.forEach(episodes::add);

        AudioPlayerService service = Playback.startService();
        // 302 is the episode that now has two copies; both must be missing from the history.
        ActivityController<MainActivity> controller = open("302");
        try {
            RecyclerView history = controller.get().findViewById(R.id.rv_history_more);
            Playback.until("history", 5000, () -> history.getAdapter() != null);
            List<String> titles = new ArrayList<>();
            for (MoreDetailBean bean : ((MoreListAdapter) history.getAdapter()).getItems()) {
                titles.add(bean.getTitle());
            }
            // With both 302 rows left out, 301 and 303 remain, in array order.
            assertEquals(List.of("Episode 1", "Episode 3"), titles);
        } finally {
            controller.destroy();
            service.onDestroy();
        }
    }

    @Test
    public void tappedImageOpensTheViewerOverEachImageOnce() throws Exception {
        stub.data().getAsJsonArray("episodes").get(0).getAsJsonObject().addProperty("context",
                "<p><img src=\"http://img.example/a.png\"></p>\n<p><img src=\"http://img.example/b.png\"></p>");
        AudioPlayerService service = Playback.startService();
        ActivityController<MainActivity> controller = open("301");
        try {
            FrameLayout web = controller.get().findViewById(R.id.fl_web);
            Playback.until("page HTML", 5000, () -> web.getChildCount() > 0);
            // ImageClick is the name the page registers its bridge under, on the WebView it puts
            // inside fl_web.
            Object bridge = shadowOf((WebView) web.getChildAt(0)).getJavascriptInterface("ImageClick");
            // getMethod with setAccessible lets the test call the bridge the way the page's script
            // would, whatever the access of the bridge class.
            Method openImage = bridge.getClass().getMethod("openImage", String.class);
            openImage.setAccessible(true);
            openImage.invoke(bridge, "http://img.example/b.png");
            Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(List.of("http://img.example/a.png", "http://img.example/b.png"),
                    viewer.getExtras().getSerializable("images"));
            // Tapping the second image gives position 1; the list holds each image once, in page
            // order.
            assertEquals(1, viewer.getIntExtra("pos", -1));
        } finally {
            controller.destroy();
            service.onDestroy();
        }
    }

    /** MainActivity showing the page of this episode (type 1, on demand). */
    private static ActivityController<MainActivity> open(String episodeId) {
        // The other newInstance arguments are fixed as 1 and from_his; 100 ms of advance lets the
        // shown fragment attach before the test looks for its views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        controller.get().showFragment(OnAirFragment2.newInstance("1", episodeId, "1", "from_his"));
        Playback.advance(100);
        return controller;
    }
}
