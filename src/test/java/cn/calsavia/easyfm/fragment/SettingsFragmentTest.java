package cn.calsavia.easyfm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.Playback;
import stubserver.StubServerRule;

/** The settings page's version row asks the server for the latest version and downloads a newer one. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioPlayerService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void startMain() {
        service = Playback.startService();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    @After
    public void stopMain() {
        controller.destroy();
        service.onDestroy();
    }

    @Test
    public void theVersionRowSaysWhenUpToDateAndDownloadsANewerVersionForTheInstaller() throws Exception {
        SettingsFragment2 page = new SettingsFragment2();
        controller.get().showFragment(page);
        Playback.advance(600);
        SettingsFragment settings = (SettingsFragment) page.getChildFragmentManager().findFragmentById(R.id.container);

        settings.findPreference("version").performClick();
        Playback.until("up-to-date toast", 3000, () -> app.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        stub.data().getAsJsonObject("version").addProperty("currentCode", 1031);
        stub.data().getAsJsonObject("version").addProperty("message", "EasyFM 10.3.1");
        settings.findPreference("version").performClick();
        Playback.until("update dialog", 3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_new), shadowOf(dialog).getTitle().toString());
        assertEquals("EasyFM 10.3.1", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // 更新 downloads the data file's downloadUrl from the stub and hands the file to the installer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Playback.until("installer", 5000, () -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent install = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        try (InputStream file = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/download/easyfm-10.3.0.apk")), file.readAllBytes());
        }
    }
}
