/*
 * Hands out one lazily created SimpleCache in the media_cache folder under the app's cache
 * directory, evicting least recently used data above 50 MiB.
 */
package cn.calsavia.easyfm.service;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class CacheProvider {

    private static SimpleCache cache;

    public static SimpleCache getCache(Context context) {
        // Later calls return the same instance and ignore their context, so only the first
        // caller's cache directory is used.
        if (cache == null) {
            final long ALL_CACHE_SIZE = 50 * 1024 * 1024;
            LeastRecentlyUsedCacheEvictor cacheEvictor = new LeastRecentlyUsedCacheEvictor(ALL_CACHE_SIZE);
            cache = new SimpleCache(new File(context.getCacheDir(), "media_cache"), cacheEvictor);
        }
        return cache;
    }
}
