package cn.calsavia.easyfm.service;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.o;
import com.google.android.exoplayer2.upstream.cache.q;

import java.io.File;

public class CacheProvider {

    private static q cache;

    /**
     * Created on the first call and shared afterwards; later calls ignore their context. The limit
     * is 50 MiB, which is 52428800 bytes.
     */
    public static q getCache(Context context) {
        if (cache == null) {
            final long ALL_CACHE_SIZE = 50 * 1024 * 1024;
            o cacheEvictor = new o(ALL_CACHE_SIZE);
            cache = new q(new File(context.getCacheDir(), "media_cache"), cacheEvictor);
        }
        return cache;
    }
}
