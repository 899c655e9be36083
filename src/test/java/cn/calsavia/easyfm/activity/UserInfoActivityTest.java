/*
 * Tests UserInfoActivity against the stub server: renaming through the nickname dialog, and
 * picking, cropping and uploading an avatar. The test plays the picker and the cropper itself,
 * answering the activity's started-for-result intents with small PNG files it writes. It then
 * waits until Temp and the platform's profile agree on the new values. Each test registers its own
 * phone number, since the stub's accounts last for the whole class.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.Temp;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    private static UserInfoActivity openSignedIn(String phone) throws Exception {
        String session = Screens.register(phone, "abc12345");
        // Puts the new session into Temp directly, skipping the sign-in screen.
        EZFMApplication.getInstance().getTempData().login(session, "", "", phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    @Test
    public void changesTheNickname() throws Exception {
        UserInfoActivity activity = openSignedIn("13800000051");
        Screens.click(activity, R.id.changeNicknameButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is searched for its first EditText rather than looked up by id.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("夜听者");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Temp temp = EZFMApplication.getInstance().getTempData();
        // The new name reaches Temp only after the stub answers, hence the wait.
        Screens.waitUntil(() -> "夜听者".equals(temp.getNickname()));
        assertEquals("夜听者", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
        assertEquals("夜听者", Screens.profile(temp.getSession()).getNickname());
    }

    @Test
    public void showsThePhoneOfAPasswordAccountAndLoadsAnAvatarPickedAndCropped() throws Exception {
        Screens.register("13800000052", "abc12345");
        // Signs in through the screen, so Temp holds what a real password sign-in stores.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)).setup().get();
        Screens.type(signIn, R.id.edit_phone, "13800000052");
        Screens.type(signIn, R.id.passwordEt, "abc12345");
        Screens.click(signIn, R.id.button_sign_in);
        Screens.waitUntil(signIn::isFinishing);

        // Built without an intent, so it reads the signed-in user from Temp.
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView phone = activity.findViewById(R.id.textView_phone);
        // The phone text fills in once the profile request returns.
        Screens.waitUntil(() -> "13800000052".equals(phone.getText().toString()));
        ShadowActivity shadow = shadowOf(activity);
        Screens.click(activity, R.id.profile_image);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the chooser's second entry, which must start an ACTION_GET_CONTENT pick for a
        // result.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The file must hold a real image, so that the activity can read what was picked.
        File picked = image(new File(activity.getCacheDir(), "picked.png"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // The cropper's output location comes from the crop request. The test writes an image
        // there as if cropping had run.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(output.getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        Temp temp = EZFMApplication.getInstance().getTempData();
        // An avatar URL containing /avatar/ shows that the upload finished and Temp was updated.
        Screens.waitUntil(() -> temp.getAvatar() != null && temp.getAvatar().contains("/avatar/"));
        assertEquals(Screens.profile(temp.getSession()).getHeadiconURL(), temp.getAvatar());
        // A snackbar confirms the change; its text is not checked.
        assertTrue(Screens.snackbar(activity) != null);

        // Opened again, the page shows the avatar as the user platform now serves it.
        ImageView avatar = Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.profile_image);
        Screens.waitUntil(() -> avatar.getDrawable() != null);
    }

    /** Writes a small PNG to file. */
    private static File image(File file) throws Exception {
        // 8 by 8 pixels of solid blue is enough for a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, children in order. The first view of the given type wins, and null means
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
