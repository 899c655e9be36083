/*
 * Drives the write-external-storage permission flow for MainActivity. requestStoragePermission
 * does one of three things: it reports a grant that already exists, it hands the activity a
 * rationale request, or it asks the system directly. The activity must forward its permission
 * results to onRequestPermissionsResult, and a grant is reported only for REQUEST_CODE.
 */
package cn.calsavia.easyfm.activity;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_CODE = 0;

    private StoragePermissionHelper() {
    }

    static void requestStoragePermission(MainActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.onStoragePermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            // The activity decides when to show the rationale; calling proceed on the request
            // object then raises the system prompt with the same code.
            activity.showStorageRationale(new StoragePermissionRequest(activity));
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE);
        }
    }

    /**
     * Calls back only when the code matches and verifyPermissions accepts the results; a denial
     * produces no callback at all.
     */
    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE && PermissionUtils.verifyPermissions(grantResults)) {
            activity.onStoragePermissionGranted();
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so that a pending rationale prompt does not keep the activity alive; proceed
         * does nothing once the activity is collected.
         */
        private final WeakReference<MainActivity> activityRef;

        private StoragePermissionRequest(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_CODE);
        }

        /**
         * Declining the rationale leaves the permission unrequested and triggers no callback.
         */
        @Override
        public void cancel() {
        }
    }
}
