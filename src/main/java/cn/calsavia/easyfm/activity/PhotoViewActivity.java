/*
 * Full-screen pager over a list of image sources passed in the intent, with the option to save the
 * current image to the gallery. onCreate reads the "images" list and the starting "pos" extra,
 * sets up the pager and the position/total counter, and finishes at once when no list was given.
 * The save button checks write-storage permission and shows PermissionDialog to request it when
 * missing. Otherwise Glide loads the current image as a bitmap, and saveBitmap writes it through
 * MediaStore on Android Q and later or as a file under the public DCIM directory before that, then
 * reports the result in a Snackbar.
 */
package cn.calsavia.easyfm.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.PhotoPagerAdapter;
import cn.calsavia.easyfm.view.PhotoViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class PhotoViewActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Request code sent with the storage permission request from PermissionDialog.
     */
    private static final int REQUEST_WRITE_STORAGE = 2341;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private RelativeLayout rootView;
    private ImageView closeButton;
    private ImageView saveButton;
    private PhotoViewPager viewPager;
    private TextView positionText, totalText;

    /**
     * Image sources from the "images" extra; stays null when the extra is missing, and the
     * activity then finishes.
     */
    private List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        viewPager = findViewById(R.id.viewPager);
        closeButton = findViewById(R.id.button_close);
        saveButton = findViewById(R.id.button_save);
        rootView = findViewById(R.id.whole_view);
        positionText = findViewById(R.id.text_current_position);
        totalText = findViewById(R.id.text_all_size);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (getIntent().getSerializableExtra("images") == null){
            // finish() does not end onCreate early; the else branch is what keeps the rest of
            // setup away from a null list.
            finish();
        }else {
            images = (List<String>) getIntent().getSerializableExtra("images");
            // pos defaults to 0 and is shown 1-based: pos 2 with 5 images shows 3 next to /5.
            int pos = getIntent().getIntExtra("pos",0);
            positionText.setText(String.valueOf(pos+1));
            totalText.setText(String.format(Locale.CHINA,"/%d", images.size()));
            PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(images);
            viewPager.setAdapter(photoPagerAdapter);
            viewPager.setCurrentItem(pos);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the counter 1-based as the user swipes, matching the initial value set
                    // above.
                    positionText.setText(String.valueOf(position + 1));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton){
            finish();
        }else if (v == saveButton){
            // Without permission the dialog is shown and this save is dropped; the user taps save
            // again after granting.
            if (!hasPermissions(PERMISSIONS)){
                new PermissionDialog().show(getFragmentManager(),"Request");
                return;
            }
            // The bounds check skips the save for an empty list or a current index past the end.
            if (images != null && images.size() > 0 && viewPager.getCurrentItem() < images.size()){
                // Glide delivers the bitmap asynchronously on the main thread, so saveBitmap runs
                // there; an IOException is only printed.
                Glide.with(this).asBitmap().load(images.get(viewPager.getCurrentItem())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            PhotoViewActivity.this.saveBitmap(resource);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private boolean hasPermissions(String[] permissions){
        for (String permission : permissions){
            if (ActivityCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    private void saveBitmap(@NonNull Bitmap bmp) throws IOException {
        OutputStream fos = null;
        // The name is EZFM_ followed by the millisecond clock, so saves made at different moments
        // get different names.
        String targetPath = "EZFM_"+System.currentTimeMillis()+".jpg";
        // From Android Q the image is inserted through MediaStore into DCIM/EZFM, with no direct
        // file path needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, targetPath);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/EZFM");
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        }else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + File.separator + "EZFM";
            File dir = new File(imagesDir);
            // mkdir creates only the last directory level, EZFM, inside the existing DCIM
            // directory.
            if(!dir.exists())
                dir.mkdir();
            File image = new File(imagesDir, targetPath);
            fos = new FileOutputStream(image);
        }
        // Quality 100 has no effect on lossless PNG; result records whether compression succeeded
        // and chooses the Snackbar message.
        boolean result = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
        Snackbar.make(rootView,getString(result ?
                        R.string.tip_image_saved :
                        R.string.tip_image_save_fail),Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Public and static so the framework can recreate it; confirming requests storage access and
     * cancelling finishes the host activity.
     */
    public static class PermissionDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.label_need_permissions)
                    .setPositiveButton(R.string.label_yes, this::onPositiveClick)
                    .setNegativeButton(R.string.label_cancel, this::onNegativeClick)
                    .create();
        }

        /**
         * The request goes through the host activity with REQUEST_WRITE_STORAGE as its code.
         */
        private void onPositiveClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(getActivity(),PERMISSIONS,REQUEST_WRITE_STORAGE);
        }

        /**
         * Cancelling closes the whole viewer, not only the dialog.
         */
        private void onNegativeClick(DialogInterface dialog, int which) {
            getActivity().finish();
        }
    }
}
