/*
 * Builds data sources that read media through a shared SimpleCache and write fetched data into it.
 * Each createDataSource call returns a new CacheDataSource over the same cache, with a fresh
 * upstream source from the supplied factory.
 */
package cn.calsavia.easyfm.service;

import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class CacheDataSourceFactory implements DataSource.Factory {

    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Cache reads use a FileDataSource, and writes use a CacheDataSink with a fragment size of
        // 104857600 bytes. FLAG_BLOCK_ON_CACHE waits when another reader holds the span, and
        // FLAG_IGNORE_CACHE_ON_ERROR falls back to upstream after a cache error.
        return new CacheDataSource(
                cache,
                upstreamFactory.createDataSource(),
                new FileDataSource(),
                new CacheDataSink(cache, 104857600L),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                null);
    }
}
