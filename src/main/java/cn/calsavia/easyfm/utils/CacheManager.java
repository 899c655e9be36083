/*
 * Process-wide singleton. get checks the memory map first, then reads the disk copy and keeps it
 * in memory; put writes to both. Both methods are synchronized on the instance, so within the
 * process a read never overlaps a write.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last server responses by key, so a screen can show them before its request returns.
 * Values are held in memory and, when Serializable, also in the cache directory so that they
 * outlive the process.
 */
public class CacheManager {
    private static CacheManager instance;

    private final File dir;
    private final Map<String, Object> memory = new HashMap<>();

    private CacheManager(Context context) {
        // Files sit in a data subfolder of the cache directory, so CacheUtil.clearCache removes
        // them, while memory keeps its copies until the process ends.
        dir = new File(context.getCacheDir(), "data");
    }

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an activity.
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A value that fails to write to disk stays cached in memory only.
     */
    public synchronized void put(String key, Object value) {
        memory.put(key, value);
        // The key is used directly as a file name, so a key that contains a slash names a
        // subfolder.
        File file = new File(dir, key);
        if (!(value instanceof Serializable)) {
            // Deletes any older disk copy, so a later cold start cannot return a stale value for
            // this key.
            file.delete();
            return;
        }
        // The directory is created on the first write.
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed so a later read does not fail on it.
            file.delete();
        }
    }

    /**
     * Returns null when nothing is stored under key or the stored copy cannot be read.
     */
    public synchronized Object get(String key) {
        // Uses containsKey rather than a null check, so a stored null comes back from memory
        // without touching disk.
        if (memory.containsKey(key)) {
            return memory.get(key);
        }
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            // Kept in memory, so the file is read only once per process.
            memory.put(key, value);
            return value;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
