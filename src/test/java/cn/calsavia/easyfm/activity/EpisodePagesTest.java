/*
 * Each test gets a fresh audio service and a MainActivity bound to it, opens pages by handing
 * fragments to MainActivity.showFragment, and polls with Playback.until while the stub server
 * answers. The stub's data lives for the whole class through the class rule. For that reason each
 * signed-in test registers its own phone number, and favourites are read back from the stub's
 * data. stopMain logs out and tears down the activity and the service, so nothing carries into the
 * next test.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.DocumentFragment;
import cn.calsavia.easyfm.fragment.HostDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.fragment.SearchFragment;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import cn.calsavia.easyfm.service.PlayingAudioTrack;
import stubserver.StubServerRule;

/**
 * A programme's episodes through MainActivity: the programme page, the episode page with its
 * download, document and hosts, and the search page.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodePagesTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same service the activity binds to; tests read playback state from it directly.
     */
    private AudioPlayerService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startMain() {
        service = Playback.startService();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        activity = controller.get();
        // Binding completes after setup, so tests wait until MainActivity holds the service before
        // anything presses play.
        Playback.until("bound service", 1000, () -> activity.getAudioService() != null);
    }

    @After
    public void stopMain() {
        // Logging out first clears the session from the app's shared temp data, which outlives the
        // activity.
        EZFMApplication.getInstance().getTempData().logout();
        controller.destroy();
        // The service was started by Playback, not by the system, so it is destroyed here by
        // calling onDestroy directly.
        service.onDestroy();
    }

    /**
     * The PlayingAudioTrack shadow stands in for audio output; instrumenting the ExoPlayer and app
     * packages lets shadows apply to classes in them.
     */
    @Test
    @Config(shadows = PlayingAudioTrack.class, instrumentedPackages = {"com.google.android.exoplayer2", "cn.calsavia.easyfm"})
    public void episodeOpenedFromTheProgrammePagePlaysToItsEndAndTheNextStarts() {
        MoreFragment programme = show(MoreFragment.newInstance("history", "Morning English", "201"), "programme");
        RecyclerView rows = Playback.shown(programme.requireView(), R.id.xrv_more);
        // A holder at position 2 means all three rows have been bound.
        Playback.until("episode rows", 5000, () -> rows.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Row 1 is the second episode, which the service must then report as 302.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.click_view).performClick();
        View episode = loaded(page(OnAirFragment2.class));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.ll_download).getVisibility());
        episode.findViewById(R.id.iv_play_pause).performClick();
        Playback.until("Episode 2", 10000, () -> service.isPlaying() && "302".equals(service.getCurrentId()));
        // The test does nothing between these waits, so moving to 303 must happen on its own when
        // 302 ends.
        Playback.until("Episode 3 after the end of Episode 2", 10000, () -> service.isPlaying() && "303".equals(service.getCurrentId()));
    }

    @Test
    public void downloadFromTheEpisodePageFinishes() throws Exception {
        signIn("13800000031");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets up what the download may check: an active Wi-Fi connection, 100000 free and
        // available blocks reported for the music folder, and storage permission.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View page = openEpisode("303");
        View download = page.findViewById(R.id.ll_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        TextView label = page.findViewById(R.id.tv_download);
        // The label switches to the already_download text only when the download completes.
        Playback.until("finished download", 10000, () -> app.getString(R.string.already_download).equals(label.getText().toString()));
    }

    @Test
    public void documentOpensWithItsText() throws Exception {
        signIn("13800000032");
        View button = openEpisode("301").findViewById(R.id.button_media_document);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        View document = page(DocumentFragment.class).requireView();
        // Screens.texts gathers the page's visible texts; the document arrives asynchronously,
        // hence the poll.
        Playback.until("document text", 5000, () -> Screens.texts(document).contains("Today we talk about the weather"));
    }

    @Test
    public void hostPageOpensFromTheHostsRow() {
        RecyclerView hosts = openEpisode("301").findViewById(R.id.rv_host);
        Playback.until("hosts row", 5000, () -> hosts.findViewHolderForAdapterPosition(0) != null);
        assertTrue(Screens.texts(hosts).contains("Ann"));
        // The first host row is Ann; tapping it opens the host detail page.
        hosts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click_view).performClick();
        View host = page(HostDetailFragment.class).requireView();
        TextView info = host.findViewById(R.id.tv_host_info);
        Playback.until("host page", 5000, () -> info.getText().toString().startsWith("Ann presents"));
    }

    @Test
    public void programmeFavouriteIsSavedThenRemovedFromTheProgrammePage() throws Exception {
        signIn("13800000033");
        View page = show(MoreFragment.newInstance("history", "Morning English", "201"), "programme").requireView();
        RecyclerView rows = Playback.shown(page, R.id.xrv_more);
        Playback.until("episode rows", 5000, () -> rows.findViewHolderForAdapterPosition(0) != null);
        page.findViewById(R.id.button_collection).performClick();
        // favourites() is the stub's stored JSON as a string, so the match is on the serialized
        // programId field.
        Playback.until("programme saved", 3000, () -> favourites().contains("\"programId\":\"201\""));

        // Opened again, the page shows the programme saved, and a tap removes it.
        View again = show(MoreFragment.newInstance("history", "Morning English", "201"), "programmeAgain").requireView();
        ImageView icon = Playback.shown(again, R.id.imageView_collection);
        // The saved state shows only through which image resource the icon was created from, read
        // from its drawable shadow.
        Playback.until("saved icon", 5000, () -> icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_favorited_white);
        again.findViewById(R.id.button_collection).performClick();
        Playback.until("programme removed", 3000, () -> !favourites().contains("\"programId\":\"201\""));
        // A short advance lets the icon update after the removal before it is read.
        Playback.advance(100);
        assertEquals(R.mipmap.icon_unfavorite_white, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void commentButtonLeadsToAPostedCommentOnAnEpisodeWithNone() throws Exception {
        signIn("13800000034");
        View episode = openEpisode("302");
        // Episode 302 starts with no comments, so the comment list is hidden.
        assertEquals(View.GONE, episode.findViewById(R.id.ll_show_msg).getVisibility());
        View button = episode.findViewById(R.id.ll_msg);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Screens.next returns the activity that the episode page started, here the comments
        // screen.
        MoreMsgActivity comments = Screens.next(activity, MoreMsgActivity.class);
        comments.findViewById(R.id.tv_send_msg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.commentContentET)).setText("First to write on this one");
        dialog.findViewById(R.id.postButton).performClick();
        // The comments screen closes once the post succeeds.
        Playback.until("comment posted", 3000, comments::isFinishing);

        // Back on the episode page, it lists the comment.
        controller.pause().resume();
        // Cycling pause and resume above makes the episode page refresh; the list must then be
        // visible and contain the new comment.
        View listed = episode.findViewById(R.id.ll_show_msg);
        Playback.until("comment listed", 5000, () -> listed.getVisibility() == View.VISIBLE
                && Screens.texts(listed).contains("First to write on this one"));
    }

    @Test
    public void searchWithNoHitsAfterAHitListsNothing() {
        // Opened with an empty query so results come only from the searches typed below.
        SearchFragment search = show(SearchFragment.newInstance(""), "search");
        Playback.advance(600);
        EditText input = search.requireView().findViewById(R.id.et_search);
        RecyclerView results = search.requireView().findViewById(R.id.rv_search);
        input.setText("morning");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A first search with one hit makes the result list visible, so the next check sees it
        // hidden again, not merely never shown.
        Playback.until("a hit", 3000, () -> results.getAdapter().getItemCount() == 1 && results.getVisibility() == View.VISIBLE);
        input.setText("nothing like this");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView info = search.requireView().findViewById(R.id.tv_search_info);
        Playback.until("no hits", 3000, () -> app.getString(R.string.search_nothing).equals(info.getText().toString()));
        // On no hits the list is hidden, so the earlier hit does not remain on screen.
        assertEquals(View.GONE, results.getVisibility());
    }

    /**
     * Registers with a fixed password and signs in with the returned session; callers pass
     * different numbers because the stub keeps accounts for the whole class.
     */
    private void signIn(String phone) throws Exception {
        EZFMApplication.getInstance().getTempData().login(Screens.register(phone, "abc12345"));
    }

    /**
     * Returns an empty string when nothing was ever saved, so contains checks simply fail.
     */
    private static String favourites() {
        return stub.data().has("favorites") ? stub.data().getAsJsonArray("favorites").toString() : "";
    }

    private View openEpisode(String episodeId) {
        // Tagging by episode id gives each opened episode page its own tag.
        return loaded(show(OnAirFragment2.newInstance("1", episodeId, "1", "from_his"), "onAir" + episodeId));
    }

    /** The episode page's view once its detail has come. */
    private static View loaded(OnAirFragment2 episode) {
        TextView title = episode.requireView().findViewById(R.id.tv_play_title);
        Playback.until("episode detail", 5000, () -> title.getText().length() > 0);
        return episode.requireView();
    }

    private <T extends Fragment> T show(T fragment, String tag) {
        activity.showFragment(fragment, tag);
        // The advance lets the fragment transaction run, so the fragment has a view when it is
        // returned.
        Playback.advance(100);
        return fragment;
    }

    /** The page of this class that MainActivity shows last. */
    private <T extends Fragment> T page(Class<T> type) {
        // Lets pending transactions finish so the newly added page is among the fragments
        // searched.
        Playback.advance(100);
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        assertTrue("no " + type.getSimpleName(), found != null);
        return found;
    }
}
