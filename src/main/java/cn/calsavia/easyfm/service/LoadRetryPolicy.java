/*
 * Tells ExoPlayer how to handle failed loads: which HTTP errors blacklist a resource, how long to
 * wait before retrying, and how many retries come before an error reaches the player. With the
 * no-argument constructor, the retry count depends on the data type; otherwise the given count
 * applies to every type.
 */
package cn.calsavia.easyfm.service;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

public class LoadRetryPolicy implements LoadErrorHandlingPolicy {

  /**
   * Default minimum number of times to retry loading prior to propagating the error.
   */
  public static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;

  /**
   * Minimum retry count used for data type 7 when no count was given.
   */
  public static final int ALTERNATE_MIN_LOADABLE_RETRY_COUNT = 6;

  /**
   * Duration for which to blacklist after a 404 or 410 response. Currently set to 60 s.
   */
  public static final long BLACKLIST_DURATION_MS = 60000L;

  /**
   * Marks that no count was given; passing -1 explicitly gets the same per-type behaviour.
   */
  private static final int UNSET_RETRY_COUNT = -1;

  private final int minLoadableRetryCount;

  public LoadRetryPolicy() {
    this(UNSET_RETRY_COUNT);
  }

  public LoadRetryPolicy(int minLoadableRetryCount) {
    this.minLoadableRetryCount = minLoadableRetryCount;
  }

  @Override
  public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception,
                int errorCount) {
    // Only 404 and 410 responses blacklist, for 60 s. Any other code or exception returns
    // C.TIME_UNSET, meaning no blacklisting.
    if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
      int responseCode = ((HttpDataSource.InvalidResponseCodeException) exception).responseCode;
      return (responseCode == 404 || responseCode == 410) ? BLACKLIST_DURATION_MS
              : C.TIME_UNSET;
    } else {
      return C.TIME_UNSET;
    }
  }

  @Override
  public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception,
                int errorCount) {
    // Parser errors return C.TIME_UNSET and are not retried. Other errors wait (errorCount - 1)
    // seconds, capped at 5 s. The first error retries at once, the third after 2000 ms, and the
    // sixth and later after 5000 ms.
    return (exception instanceof ParserException) ? C.TIME_UNSET
            : Math.min((errorCount - 1) * 1000, 5000);
  }

  @Override
  public int getMinimumLoadableRetryCount(int dataType) {
    if (minLoadableRetryCount == UNSET_RETRY_COUNT) {
      // Live progressive media gets 6 retries, and every other type gets 3.
      return dataType == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE
              ? ALTERNATE_MIN_LOADABLE_RETRY_COUNT : DEFAULT_MIN_LOADABLE_RETRY_COUNT;
    } else {
      return minLoadableRetryCount;
    }
  }

}
