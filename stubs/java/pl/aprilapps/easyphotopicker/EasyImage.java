package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for EasyImage (pl.aprilapps.easyphotopicker, 1.x static API), which is not served: only
 * the members the app calls, doing the work with Android's own intents. openGallery picks with
 * ACTION_GET_CONTENT; openCamera captures with MediaStore.ACTION_IMAGE_CAPTURE into a cache file
 * shared through the app's FileProvider (authority: package name + ".easyphotopicker.fileprovider",
 * cache path "EasyImage/"). handleActivityResult copies picked content into cache files and hands
 * them to onImagesPicked; results of other requests are left alone.
 */
public class EasyImage {
    private static final int REQUEST_PICK_FROM_GALLERY = 0x3E01;
    private static final int REQUEST_TAKE_PICTURE = 0x3E02;

    static final String KEY_FOLDER_NAME = "folder_name";
    static final String KEY_COPY_TAKEN = "copy_taken_photos";
    static final String KEY_COPY_PICKED = "copy_picked_images";
    static final String KEY_ALLOW_MULTIPLE = "allow_multiple";
    private static final String KEY_TYPE = "type";
    private static final String KEY_LAST_CAMERA_PHOTO = "last_camera_photo";

    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pl.aprilapps.easyphotopicker", Context.MODE_PRIVATE);
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void clearConfiguration(Context context) {
        prefs(context).edit().remove(KEY_FOLDER_NAME).remove(KEY_COPY_TAKEN).remove(KEY_COPY_PICKED)
                .remove(KEY_ALLOW_MULTIPLE).apply();
    }

    /**
     * type comes back unchanged in the callbacks.
     */
    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, prefs(activity).getBoolean(KEY_ALLOW_MULTIPLE, false));
        prefs(activity).edit().putInt(KEY_TYPE, type).apply();
        activity.startActivityForResult(intent, REQUEST_PICK_FROM_GALLERY);
    }

    public static void openCamera(Activity activity, int type) {
        try {
            File photo = newCacheFile(activity, ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".easyphotopicker.fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            prefs(activity).edit().putInt(KEY_TYPE, type).putString(KEY_LAST_CAMERA_PHOTO, photo.getPath()).apply();
            activity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file the last camera capture was to write, or null when there is none.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_LAST_CAMERA_PHOTO, null);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_PICK_FROM_GALLERY && requestCode != REQUEST_TAKE_PICTURE) {
            return;
        }
        ImageSource source = requestCode == REQUEST_PICK_FROM_GALLERY ? ImageSource.GALLERY : ImageSource.CAMERA_IMAGE;
        int type = prefs(activity).getInt(KEY_TYPE, 0);
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            if (source == ImageSource.GALLERY) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        files.add(copyToCache(activity, clip.getItemAt(i).getUri()));
                    }
                } else {
                    files.add(copyToCache(activity, data.getData()));
                }
            } else {
                File photo = lastlyTakenButCanceledPhoto(activity);
                if (photo == null) {
                    throw new IOException("The camera wrote no photo");
                }
                files.add(photo);
            }
            String copyKey = source == ImageSource.GALLERY ? KEY_COPY_PICKED : KEY_COPY_TAKEN;
            if (prefs(activity).getBoolean(copyKey, false)) {
                // Copies on this thread before onImagesPicked runs, while EasyImage 1.x makes
                // these copies on a separate thread.
                copyToPublicGallery(activity, files);
            }
            callbacks.onImagesPicked(files, source, type);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static File newCacheFile(Context context, String extension) throws IOException {
        File dir = new File(context.getCacheDir(), "EasyImage");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return new File(dir, UUID.randomUUID() + extension);
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = newCacheFile(context, "." + (extension == null ? "jpg" : extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            copy(in, file);
        }
        return file;
    }

    /**
     * Copies into the public Pictures folder under the configured folder name; a copy that fails
     * leaves the picked files as they are.
     */
    private static void copyToPublicGallery(Context context, List<File> files) {
        String folder = prefs(context).getString(KEY_FOLDER_NAME, "EasyImage");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                if (dir.isDirectory() || dir.mkdirs()) {
                    copy(in, new File(dir, file.getName()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
