/*
 * Runs the write-external-storage permission flow for OnAirFragment2 before addToDownload. If the
 * permission is held, the download is added at once. If the system wants a rationale, the fragment
 * gets a request object whose proceed asks for the permission. Otherwise the system is asked
 * directly with request code 1. The result handler calls addToDownload only for that code when
 * every permission was granted.
 */
package cn.calsavia.easyfm.fragment;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissionHelper {
    private static final int REQUEST_STORAGE = 1;
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private StoragePermissionHelper() {
    }

    static void requestStoragePermissionWithCheck(OnAirFragment2 target) {
        FragmentActivity activity = target.getActivity();
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            target.addToDownload();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showRationale(new StoragePermissionRequest(target));
        } else {
            target.requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }
    }

    static void onStoragePermissionResult(OnAirFragment2 target, int requestCode, int[] grantResults) {
        // A denial or a different request code does nothing.
        if (requestCode == REQUEST_STORAGE && PermissionUtils.verifyPermissions(grantResults)) {
            target.addToDownload();
        }
    }

    private static final class StoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale doesn't keep the fragment alive; proceed returns
         * quietly once it is gone.
         */
        private final WeakReference<OnAirFragment2> fragmentRef;

        private StoragePermissionRequest(OnAirFragment2 target) {
            fragmentRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            OnAirFragment2 target = fragmentRef.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(STORAGE_PERMISSIONS, REQUEST_STORAGE);
        }

        @Override
        public void cancel() {
        }
    }
}
