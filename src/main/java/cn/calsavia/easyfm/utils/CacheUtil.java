/*
 * Reports the combined size of the internal and external cache directories through FileSizeUtils,
 * and empties them depth first.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Measures and clears the app's cache directories (internal, and external when mounted).
 */
public class CacheUtil {

    public static long getCacheSize(Context context) throws IOException {
        long size = FileSizeUtils.getDirectorySize(context.getCacheDir());
        File externalCacheDir = context.getExternalCacheDir();
        // The external cache is null when that storage is unavailable, and then only the internal
        // size counts.
        if (externalCacheDir != null) {
            size += FileSizeUtils.getDirectorySize(externalCacheDir);
        }
        return size;
    }

    /**
     * Deletes everything inside the cache directories; the directories themselves stay.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // Accepts null so that clearCache can pass getExternalCacheDir unchecked.
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete removes only empty directories; failed
                // deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
