/*
 * Exercises the library tab end to end under Robolectric: each test signs a user in, starts
 * MainActivity against a shared stub server and drives real views before checking both the screen
 * and the server's recorded data. The helpers start, libraryTab and settings give the common path
 * in: login, host setup, activity build, then tab or settings navigation, with Playback advancing
 * or polling between steps. The stub's JSON data is the shared state; tests mutate it to steer
 * server answers and read it to confirm what the app sent. The controller field ties each test's
 * activity to the @After teardown.
 */
package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.ChatActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.TabPagerAdapter;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.fragment.screen.LibraryFragment;
import cn.calsavia.easyfm.http.HostInterceptor;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/**
 * The library tab's jobs as a signed-in user runs them from MainActivity, with the host's part of
 * the start (Playback.hostServices): favourites, a download, letters, and the settings page's
 * update.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {
    /**
     * As a static class rule, one stub server is started for the whole class, so every test talks
     * to the same instance and its data.
     */
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    /**
     * Robolectric's application, used for system services, permissions, strings, files and the
     * content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and destroyed after each test; tests that recreate the activity also go through
     * it.
     */
    private ActivityController<MainActivity> controller;

    /** Selects the library tab (我的) and returns its view. */
    private static View libraryTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_bar)).getTabAt(3).select();
        // Lets the tab switch settle before the fragment manager is read, so the library fragment
        // and its view exist.
        Playback.advance(600);
        View tab = null;
        // Keeps the view of the last LibraryFragment in the list; the result stays null if none is
        // attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof LibraryFragment ? fragment.requireView() : tab;
        }
        return tab;
    }

    /**
     * Shared setup: the login must come first so MainActivity is created for a signed-in user, and
     * each test passes its own session name.
     */
    private MainActivity start(String session) throws Exception {
        EZFMApplication.getInstance().getTempData().login(session, "Reader", "", "13800000141");
        // Prepares the host side before the activity is built, so startup calls made in onCreate
        // meet it.
        Playback.hostServices();
        // setup() takes the activity through create, start and resume in one call.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Gives startup work time to finish before the test touches the activity.
        Playback.advance(1000);
        return controller.get();
    }

    @After
    public void stop() {
        // Tears down the activity each test built so the next test starts from a fresh
        // MainActivity.
        controller.destroy();
    }

    @Test
    public void favouritedEpisodeIsListedOnTheTabAndRemovedByEdit() throws Exception {
        MainActivity main = start("library-favourites");
        // Opens an episode detail page as the favourite's source; the wait below needs its title
        // filled, which shows the detail has loaded before the favourite button is pressed.
        OnAirFragment2 episode = OnAirFragment2.newInstance("1", "301", "1", "from_his");
        main.showFragment(episode);
        Playback.until("episode detail", 5000, () -> episode.getView() != null
                && ((TextView) episode.requireView().findViewById(R.id.tv_play_title)).length() > 0);
        main.findViewById(R.id.ll_collection).performClick();
        // Confirms on the server side that exactly one favourite was stored before leaving the
        // page.
        Playback.until("favourite saved", 3000, () -> stub.data().has("favorites") && stub.data().getAsJsonArray("favorites").size() == 1);
        // Pops the episode page so the tab bar is reachable again.
        main.onBackPressed();

        View tab = libraryTab(main);
        tab.findViewById(R.id.buttonFavorite).performClick();
        View loading = tab.findViewById(R.id.loadingView);
        // The shows' list comes first; a late answer would replace the episodes' list.
        Playback.until("favourite shows loaded", 3000, () -> loading.getVisibility() == View.GONE);
        // Switches from the shows' list to the episodes' list only after the shows' answer is in.
        tab.findViewById(R.id.buttonFavoriteEpisodes).performClick();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // Waits for both the adapter count and a bound child, since the row's text is read next.
        Playback.until("favourite listed", 3000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Episode 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_more_info)).getText().toString());

        tab.findViewById(R.id.buttonFavoriteEdit).performClick();
        // Lets edit mode lay out the delete controls on the row.
        Playback.advance(100);
        list.getChildAt(0).findViewById(R.id.ll_mycollection_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Playback.until("favourite removed", 3000, () -> list.getAdapter().getItemCount() == 0);
        // The removal must reach the server too, not just the list.
        assertEquals(0, stub.data().getAsJsonArray("favorites").size());
    }

    @Test
    public void downloadFromThePanelFinishesOnceStorageIsGrantedAndIsListedUnderItsProgramme() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network so the download is not held back for lack of a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers 100000 total, free and available blocks for the music directory, so storage
        // there reports room for the file.
        ShadowStatFs.registerStats(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), 100000, 100000, 100000);
        MainActivity main = start("library-download");
        // Plays one episode from index 0; the download panel acts on what is playing.
        main.getAudioService().playList(Playback.episodes(1), 0);
        Playback.until("playback", 5000, () -> main.getAudioService().isPlaying());

        // Triggers the download action, which first asks for storage permission.
        main.handleMenuAction();
        // The user allows the storage the app asks for.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // Answers with the same request code the activity used, so it treats this as the reply to
        // its own request.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The playing source URL doubles as the download id in the local table.
        String url = main.getAudioService().getDataSource();
        MoreDetailDao downloads = new MoreDetailDao(app);
        Playback.until("download", 10000, () -> downloads.findByDownloadId(url) != null
                && downloads.findByDownloadId(url).getDownloadState() == DownloadStateCallback.STATE_COMPLETED);
        MoreDetailBean saved = downloads.findByDownloadId(url);
        // Compares the server's bytes with the saved file, so a partial or wrong file fails even
        // when the state says completed.
        assertArrayEquals(new URL(url).openStream().readAllBytes(),
                Files.readAllBytes(new File(saved.getMediaUrl()).toPath()));

        // 我的 → 下载 → 已下载 lists it under its programme.
        View tab = libraryTab(main);
        tab.findViewById(R.id.buttonDownload).performClick();
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // Downloads are grouped by programme: one row titled with the programme, not the episode.
        Playback.until("programme row", 3000, () -> list.getChildCount() == 1 && "Morning English".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_downloaded_title)).getText().toString()));
        assertEquals(1, list.getAdapter().getItemCount());
        // The row's count text for a programme with one downloaded episode.
        assertEquals("共1集", ((TextView) list.getChildAt(0).findViewById(R.id.iv_downloaded_num)).getText().toString());
    }

    /** Opens the settings page from the library tab's user button. */
    private static SettingsFragment settings(MainActivity main) {
        // The user button opens the settings page; the wait lets it attach.
        libraryTab(main).findViewById(R.id.button_user).performClick();
        Playback.advance(1000);
        SettingsFragment settings = null;
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // SettingsFragment2 hosts the preference fragment in its container; the result stays
            // null if no such page is attached.
            settings = page instanceof SettingsFragment2 ? (SettingsFragment) page.getChildFragmentManager().findFragmentById(R.id.container) : settings;
        }
        return settings;
    }

    @Test
    public void settingsVersionRowSaysWhenUpToDateAndDownloadsANewerVersionForTheInstaller() throws Exception {
        MainActivity main = start("library-settings");
        SettingsFragment settings = settings(main);

        // With the stub's version data as it stands, a check must only toast that the app is
        // current and open no dialog.
        settings.findPreference("version").performClick();
        Playback.until("up-to-date toast", 3000, () -> app.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Raising the stub's current code to 1031 makes the next check find a newer version, whose
        // message the dialog must show verbatim.
        stub.data().getAsJsonObject("version").addProperty("currentCode", 1031);
        stub.data().getAsJsonObject("version").addProperty("message", "EasyFM 10.3.1");
        settings.findPreference("version").performClick();
        Playback.until("update dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_new), shadowOf(dialog).getTitle().toString());
        assertEquals("EasyFM 10.3.1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // 更新 downloads the data file's downloadUrl from the stub and hands the file to the installer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is launched for a result, so the test peeks at that queue rather than
        // plain started activities.
        Playback.until("installer", 5000, () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // Reads the handed-over file through the content resolver, as the installer would, and
        // compares it byte for byte with the stub's download file.
        try (InputStream file = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/download/easyfm-10.3.0.apk")), file.readAllBytes());
        }
    }

    @Test
    public void updateDownloadThatFailsAfterThePhoneIsTurnedSaysSo() throws Exception {
        // Keeps the stub's original code so it can be put back once the dialog is up, leaving
        // later checks seeing the stub's own value.
        JsonObject version = stub.data().getAsJsonObject("version");
        JsonElement currentCode = version.get("currentCode");
        version.addProperty("currentCode", 1031);
        MainActivity main = start("library-update-turned");
        settings(main).findPreference("version").performClick();
        Playback.until("update dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        version.add("currentCode", currentCode);

        // A slow server takes the download's request and holds it while the phone is turned; then
        // the connection drops.
        String server = System.getProperty(HostInterceptor.SERVER_PROPERTY);
        // A loopback socket on a free port with a backlog of 50 stands in as the download host.
        ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Socket held;
        try {
            // Routes the app's requests to the slow socket only for the button click; the finally
            // block restores the stub's address whatever happens.
            System.setProperty(HostInterceptor.SERVER_PROPERTY, "http://localhost:" + slow.getLocalPort());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Playback.advance(100);
            // Fails the test after 5000 ms instead of hanging if no request arrives.
            slow.setSoTimeout(5000);
            held = slow.accept();
            // Other requests may reach the socket first; each one whose first line does not name
            // an .apk is closed and the next connection accepted.
            while (!new BufferedReader(new InputStreamReader(held.getInputStream())).readLine().contains(".apk")) {
                held.close();
                held = slow.accept();
            }
        } finally {
            System.setProperty(HostInterceptor.SERVER_PROPERTY, server);
        }
        // Turns the phone while the download request is still held unanswered.
        controller.recreate();
        Playback.advance(1000);
        // Closing the listening socket and the held connection drops the download mid-way, which
        // must end in the update error toast.
        slow.close();
        held.close();
        Playback.until("failure toast", 5000, () -> app.getString(R.string.update_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void assistantPageIsGivenTheWholeNickname() throws Exception {
        MainActivity main = start("library-assistant");
        // Logs in again with a nickname holding an ampersand; if the app put it into the URL
        // unencoded, the userName parameter would read back as only the text before it, so the
        // whole name must survive.
        EZFMApplication.getInstance().getTempData().login("library-assistant", "Tom & Jerry", "", "13800000141");
        settings(main).findPreference("aiHelper").performClick();
        String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        assertEquals("Tom & Jerry", Uri.parse(url).getQueryParameter("userName"));
    }

    @Test
    public void imageLetterIsListedInItsConversation() throws Exception {
        MainActivity main = start("library-letters");
        // Opens the messages page; page 1 of its pager holds the letters list.
        NotificationFragment messages = NotificationFragment.newInstance(1);
        main.showFragment(messages);
        Playback.advance(1000);
        ViewPager pages = messages.requireView().findViewById(R.id.viewPager);
        RecyclerView letters = ((TabPagerAdapter) pages.getAdapter()).getFragment(1).requireView().findViewById(R.id.recyclerView);
        Playback.until("conversations", 3000, () -> letters.getChildCount() == 1);
        // Tapping the single conversation must start ChatActivity, whose intent is reused below.
        letters.getChildAt(0).findViewById(R.id.click_view).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        chat.findViewById(R.id.button_picture).performClick();
        File picture = new File(app.getCacheDir(), "picked.png");
        // A short byte array written to the cache stands in for the picked picture; its bytes are
        // compared at the end.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 0, (byte) 0xff, '-', '-'};
        Files.write(picture.toPath(), image);
        // Answers the picker the chat started with the file's URI, as a gallery would.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The sent picture brings the chat's list to two items.
        Playback.until("image sent", 3000, () -> ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);

        // A new ChatActivity from the same intent loads the conversation afresh, so the picture
        // must have been stored, not just shown.
        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        RecyclerView lines = reopened.findViewById(R.id.recyclerView);
        // The conversation's opening letter, a time tip and the picture, the user's (type 1) line.
        Playback.until("conversation", 3000, () -> lines.getAdapter().getItemCount() > 1
                && lines.getAdapter().getItemViewType(lines.getAdapter().getItemCount() - 1) == 1);
        // The stub records letters under the conversation's key; the first one's picture path is
        // read back.
        String picUrl = stub.data().getAsJsonObject("privateLetters").getAsJsonArray("library-letters/701")
                .get(0).getAsJsonObject().get("picUrl").getAsString();
        // The bytes served at that path must equal what the user picked.
        assertArrayEquals(image, new URL(stub.baseUrl() + picUrl).openStream().readAllBytes());
    }
}
