package pl.aprilapps.easyphotopicker;

import android.content.Context;

/**
 * Stand-in for EasyImage's configuration (pl.aprilapps.easyphotopicker, 1.x static API), which is
 * not served. The settings are kept in EasyImage's preferences until clearConfiguration.
 */
public class Configuration {
    private final Context context;

    Configuration(Context context) {
        this.context = context;
    }

    /**
     * Name of the folder under the public Pictures folder that copies go to.
     */
    public Configuration setImagesFolderName(String folderName) {
        EasyImage.prefs(context).edit().putString(EasyImage.KEY_FOLDER_NAME, folderName).apply();
        return this;
    }

    public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
        EasyImage.prefs(context).edit().putBoolean(EasyImage.KEY_COPY_TAKEN, copy).apply();
        return this;
    }

    public Configuration setCopyPickedImagesToPublicGalleryAppFolder(boolean copy) {
        EasyImage.prefs(context).edit().putBoolean(EasyImage.KEY_COPY_PICKED, copy).apply();
        return this;
    }

    public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
        EasyImage.prefs(context).edit().putBoolean(EasyImage.KEY_ALLOW_MULTIPLE, allowMultiple).apply();
        return this;
    }
}
