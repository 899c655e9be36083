package cn.calsavia.easyfm.service;

import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.i;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.q;

public class CacheDataSourceFactory implements i.a {

    private final q cache;
    private final i.a upstreamFactory;

    public CacheDataSourceFactory(q cache, i.a upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    /**
     * Each call wraps a new upstream source. It blocks while the same cache span is locked
     * elsewhere and skips the cache after a cache error. It splits cache files at 100 MiB
     * (104857600 bytes).
     */
    @Override
    public i createDataSource() {
        return new CacheDataSource(
                cache,
                upstreamFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(cache, 104857600L),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }
}
