package cn.calsavia.easyfm.service;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/**
 * Decides when the player keeps loading and when playback may start. It compares the buffered
 * duration with time thresholds and compares the allocator's getTotalBytesAllocated() with a byte
 * target.
 */
public class BufferLoadControl implements LoadControl {

  public static final int DEFAULT_MIN_BUFFER_MS = 25000;

  public static final int DEFAULT_MAX_BUFFER_MS = 60000;

  public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 2500;

  public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

  public static final int DEFAULT_TARGET_BUFFER_BYTES = C.LENGTH_UNSET;

  public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;

  public static final int DEFAULT_BACK_BUFFER_DURATION_MS = 0;

  public static final boolean DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME = false;

  public static final int VIDEO_BUFFER_SIZE = 32768000;

  public static final int AUDIO_BUFFER_SIZE = 3538944;

  public static final int TEXT_BUFFER_SIZE = 131072;

  public static final int METADATA_BUFFER_SIZE = 131072;

  public static final int CAMERA_MOTION_BUFFER_SIZE = 131072;

  /**
   * 32768000 + 3538944 + 131072 = 36438016 bytes. This size is used for renderers of type
   * C.TRACK_TYPE_DEFAULT.
   */
  public static final int DEFAULT_BUFFER_SIZE =
          VIDEO_BUFFER_SIZE + AUDIO_BUFFER_SIZE + TEXT_BUFFER_SIZE;

  private final DefaultAllocator allocator;

  private final long minBufferAudioUs;

  private final long minBufferVideoUs;

  private final long maxBufferUs;

  private final long bufferForPlaybackUs;

  private final long bufferForPlaybackAfterRebufferUs;

  private final int targetBufferBytes;

  private final boolean prioritizeTimeOverSizeThresholds;

  private final long backBufferDurationUs;

  private final boolean retainBackBufferFromKeyframe;

  private int targetBufferSize;

  private boolean isBuffering;

  /**
   * Set in onTracksSelected. When a video track is selected, the minimum buffer switches to
   * minBufferVideoUs.
   */
  private boolean videoTrackSelected;

  /** Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class. */
  public BufferLoadControl() {
    // Uses a new DefaultAllocator with trimOnReset true and the default segment size, then the default durations.
    this(new DefaultAllocator(/* trimOnReset= */ true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
  }

  @Deprecated
  public BufferLoadControl(DefaultAllocator allocator) {
    // The fourth argument is minBufferVideoMs, so this path gives video a 60000 ms minimum and
    // audio a 25000 ms minimum.
    this(
            allocator,
            DEFAULT_MIN_BUFFER_MS,
            DEFAULT_MAX_BUFFER_MS,
            DEFAULT_MAX_BUFFER_MS,
            DEFAULT_BUFFER_FOR_PLAYBACK_MS,
            DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS,
            DEFAULT_TARGET_BUFFER_BYTES,
            DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS,
            DEFAULT_BACK_BUFFER_DURATION_MS,
            DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
  }

  @Deprecated
  public BufferLoadControl(DefaultAllocator allocator,
                           int minBufferMs,
                           int maxBufferMs,
                           int bufferForPlaybackMs,
                           int bufferForPlaybackAfterRebufferMs,
                           int targetBufferBytes,
                           boolean prioritizeTimeOverSizeThresholds) {
    // The same minimum applies to both audio and video here, and the back buffer settings use
    // their defaults.
    this(
            allocator,
            minBufferMs,
            minBufferMs,
            maxBufferMs,
            bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs,
            targetBufferBytes,
            prioritizeTimeOverSizeThresholds,
            DEFAULT_BACK_BUFFER_DURATION_MS,
            DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
  }

  /** @see Builder */
  protected BufferLoadControl(
          DefaultAllocator allocator,
          int minBufferAudioMs,
          int minBufferVideoMs,
          int maxBufferMs,
          int bufferForPlaybackMs,
          int bufferForPlaybackAfterRebufferMs,
          int targetBufferBytes,
          boolean prioritizeTimeOverSizeThresholds,
          int backBufferDurationMs,
          boolean retainBackBufferFromKeyframe) {
    // Required order, in ms: 0 <= bufferForPlayback* <= each minBuffer* <= maxBufferMs, and
    // backBufferDurationMs >= 0. The defaults pass, since 2500 and 5000 are both <= 25000 <=
    // 60000.
    assertGreaterOrEqual(
            bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
    assertGreaterOrEqual(
            bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
    assertGreaterOrEqual(
            minBufferAudioMs, bufferForPlaybackMs, "minBufferAudioMs", "bufferForPlaybackMs");
    assertGreaterOrEqual(
            minBufferVideoMs, bufferForPlaybackMs, "minBufferVideoMs", "bufferForPlaybackMs");
    assertGreaterOrEqual(
            minBufferAudioMs,
            bufferForPlaybackAfterRebufferMs,
            "minBufferAudioMs",
            "bufferForPlaybackAfterRebufferMs");
    assertGreaterOrEqual(
            minBufferVideoMs,
            bufferForPlaybackAfterRebufferMs,
            "minBufferVideoMs",
            "bufferForPlaybackAfterRebufferMs");
    assertGreaterOrEqual(maxBufferMs, minBufferAudioMs, "maxBufferMs", "minBufferAudioMs");
    assertGreaterOrEqual(maxBufferMs, minBufferVideoMs, "maxBufferMs", "minBufferVideoMs");
    assertGreaterOrEqual(
            backBufferDurationMs, 0, "backBufferDurationMs", "0");

    this.allocator = allocator;
    this.minBufferAudioUs = C.msToUs(minBufferAudioMs);
    this.minBufferVideoUs = C.msToUs(minBufferVideoMs);
    this.maxBufferUs = C.msToUs(maxBufferMs);
    this.bufferForPlaybackUs = C.msToUs(bufferForPlaybackMs);
    this.bufferForPlaybackAfterRebufferUs = C.msToUs(bufferForPlaybackAfterRebufferMs);
    this.targetBufferBytes = targetBufferBytes;
    this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
    this.backBufferDurationUs = C.msToUs(backBufferDurationMs);
    this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
  }

  /**
   * Keeps the allocator's contents. Only onStopped and onReleased also reset the allocator.
   */
  @Override
  public void onPrepared() {
    resetState(false);
  }

  /**
   * Runs when tracks are selected. An explicit targetBufferBytes wins; C.LENGTH_UNSET means the
   * target is summed from the selected tracks.
   */
  @Override
  public void onTracksSelected(
          Renderer[] renderers, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {
    videoTrackSelected = hasSelectedVideoTrack(renderers, trackSelections);
    targetBufferSize = targetBufferBytes == C.LENGTH_UNSET
            ? calculateTargetBufferSize(renderers, trackSelections) : targetBufferBytes;
    allocator.setTargetBufferSize(targetBufferSize);
  }

  @Override
  public void onStopped() {
    resetState(true);
  }

  @Override
  public void onReleased() {
    resetState(true);
  }

  @Override
  public Allocator getAllocator() {
    return allocator;
  }

  @Override
  public long getBackBufferDurationUs() {
    return backBufferDurationUs;
  }

  @Override
  public boolean retainBackBufferFromKeyframe() {
    return retainBackBufferFromKeyframe;
  }

  /**
   * Works as hysteresis. Below the minimum, loading starts. At or above maxBufferUs, or once the
   * byte target is reached, it stops. Between the two, isBuffering keeps its last value.
   */
  @Override
  public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs,
                                       float playbackSpeed) {
    boolean targetBufferReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
    long minBufferDurationUs = videoTrackSelected ? minBufferVideoUs : minBufferAudioUs;
    // Above normal speed the minimum is rescaled to media duration. It is capped at maxBufferUs so it
    // never exceeds the point where loading stops.
    if (playbackSpeed > 1) {
      long mediaDurationMinBufferUs =
              Util.getMediaDurationForPlayoutDuration(minBufferDurationUs, playbackSpeed);
      minBufferDurationUs = Math.min(mediaDurationMinBufferUs, maxBufferUs);
    }
    if (bufferedDurationUs < minBufferDurationUs) {
      // When time is prioritized, a buffer under the minimum keeps loading even if the byte target
      // is already reached.
      isBuffering = prioritizeTimeOverSizeThresholds || !targetBufferReached;
    } else if (bufferedDurationUs >= maxBufferUs || targetBufferReached) {
      isBuffering = false;
    }
    return isBuffering;
  }

  /**
   * Decides whether playback may start. A threshold of 0 or less starts at once. After a rebuffer
   * the longer threshold applies (5000 ms vs 2500 ms by default). The byte target counts only when
   * time is not prioritized.
   */
  @Override
  public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed,
                                     boolean rebuffering, long targetLiveOffsetUs) {
    long bufferedDurationBeforeInterruptUs =
            Util.getPlayoutDurationForMediaDuration(bufferedDurationUs, playbackSpeed);
    long minBufferDurationUs = rebuffering
            ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
    return minBufferDurationUs <= 0
            || bufferedDurationBeforeInterruptUs >= minBufferDurationUs
            || (!prioritizeTimeOverSizeThresholds
                && allocator.getTotalBytesAllocated() >= targetBufferSize);
  }

  /**
   * Sums the per-type sizes of renderers that have a selection; unselected renderers add nothing.
   * Audio alone gives 3538944, audio plus video gives 36306944, and no selection gives 0.
   */
  protected int calculateTargetBufferSize(Renderer[] renderers,
                                          ExoTrackSelection[] trackSelectionArray) {
    int targetBufferSize = 0;
    for (int i = 0; i < renderers.length; i++) {
      if (trackSelectionArray[i] != null) {
        targetBufferSize += getBufferSizeForTrackType(renderers[i].getTrackType());
      }
    }
    return targetBufferSize;
  }

  /**
   * A target of 0 makes any getTotalBytesAllocated() of at least 0 count as reached, until
   * onTracksSelected sets a new target.
   */
  private void resetState(boolean resetAllocator) {
    targetBufferSize = 0;
    isBuffering = false;
    if (resetAllocator) {
      allocator.reset();
    }
  }

  // Static utility methods.

  private static int getBufferSizeForTrackType(int trackType) {
    // Unknown track types throw IllegalArgumentException. When targetBufferBytes is unset, this
    // escapes from onTracksSelected.
    switch (trackType) {
      case C.TRACK_TYPE_DEFAULT:
        return DEFAULT_BUFFER_SIZE;
      case C.TRACK_TYPE_AUDIO:
        return AUDIO_BUFFER_SIZE;
      case C.TRACK_TYPE_VIDEO:
        return VIDEO_BUFFER_SIZE;
      case C.TRACK_TYPE_TEXT:
        return TEXT_BUFFER_SIZE;
      case C.TRACK_TYPE_METADATA:
        return METADATA_BUFFER_SIZE;
      case C.TRACK_TYPE_CAMERA_MOTION:
        return CAMERA_MOTION_BUFFER_SIZE;
      case C.TRACK_TYPE_NONE:
        return 0;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Returns true at the first video renderer with a non-null selection. Renderers and selections
   * are matched by index.
   */
  private static boolean hasSelectedVideoTrack(Renderer[] renderers,
                                               ExoTrackSelection[] trackSelectionArray) {
    for (int i = 0; i < renderers.length; i++) {
      if (renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO
              && trackSelectionArray[i] != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * The message names both sides, for example "minBufferAudioMs cannot be less than
   * bufferForPlaybackMs".
   */
  private static void assertGreaterOrEqual(int value1, int value2,
                                           String name1, String name2) {
    Assertions.checkArgument(value1 >= value2,
            name1 + " cannot be less than " + name2);
  }

  /**
   * Builder for {@link BufferLoadControl}.
   */
  public static final class Builder {

    /**
     * The fields start from the DEFAULT_* constants. The allocator stays null until build()
     * supplies a default.
     */
    private DefaultAllocator allocator;
    private int minBufferAudioMs;
    private int minBufferVideoMs;
    private int maxBufferMs;
    private int bufferForPlaybackMs;
    private int bufferForPlaybackAfterRebufferMs;
    private int targetBufferBytes;
    private boolean prioritizeTimeOverSizeThresholds;
    private int backBufferDurationMs;
    private boolean retainBackBufferFromKeyframe;

    /**
     * Set by build(). Every setter and build() check it, so one builder produces one instance.
     */
    private boolean built;

    public Builder() {
      allocator = null;
      minBufferAudioMs = DEFAULT_MIN_BUFFER_MS;
      // Video defaults to DEFAULT_MAX_BUFFER_MS (60000 ms), not DEFAULT_MIN_BUFFER_MS, which
      // matches the single-argument constructor.
      minBufferVideoMs = DEFAULT_MAX_BUFFER_MS;
      maxBufferMs = DEFAULT_MAX_BUFFER_MS;
      bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
      bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;
      targetBufferBytes = DEFAULT_TARGET_BUFFER_BYTES;
      prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
      backBufferDurationMs = DEFAULT_BACK_BUFFER_DURATION_MS;
      retainBackBufferFromKeyframe = DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME;
    }

    /**
     * Sets the {@link DefaultAllocator} that will be used by the {@link BufferLoadControl}.
     *
     * @param allocator The {@link DefaultAllocator}.
     * @return This builder, for convenience.
     * @throws IllegalStateException If {@link #build()} has already been called.
     */
    public Builder setAllocator(DefaultAllocator allocator) {
      Assertions.checkState(!built);
      this.allocator = allocator;
      return this;
    }

    /**
     * Applies one minimum to both audio and video. It checks the same ordering as the constructor,
     * and all checks run before any field is written.
     */
    public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
      Assertions.checkState(!built);
      assertGreaterOrEqual(bufferForPlaybackMs, 0, "bufferForPlaybackMs", "0");
      assertGreaterOrEqual(bufferForPlaybackAfterRebufferMs, 0, "bufferForPlaybackAfterRebufferMs", "0");
      assertGreaterOrEqual(minBufferMs, bufferForPlaybackMs, "minBufferMs", "bufferForPlaybackMs");
      assertGreaterOrEqual(minBufferMs, bufferForPlaybackAfterRebufferMs, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
      assertGreaterOrEqual(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
      this.minBufferAudioMs = minBufferMs;
      this.minBufferVideoMs = minBufferMs;
      this.maxBufferMs = maxBufferMs;
      this.bufferForPlaybackMs = bufferForPlaybackMs;
      this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
      return this;
    }

    /**
     * Sets the target buffer size in bytes. If set to {@link C#LENGTH_UNSET}, the target buffer
     * size will be calculated based on the selected tracks.
     *
     * @param targetBufferBytes The target buffer in bytes.
     * @return This builder, for convenience.
     * @throws IllegalStateException If {@link #build()} has already been called.
     */
    public Builder setTargetBufferBytes(int targetBufferBytes) {
      Assertions.checkState(!built);
      this.targetBufferBytes = targetBufferBytes;
      return this;
    }

    /**
     * Sets whether the load control prioritizes buffer time constraints over buffer size
     * constraints.
     *
     * @param prioritizeTimeOverSizeThresholds Whether the load control prioritizes buffer time
     *     constraints over buffer size constraints.
     * @return This builder, for convenience.
     * @throws IllegalStateException If {@link #build()} has already been called.
     */
    public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
      Assertions.checkState(!built);
      this.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
      return this;
    }

    /**
     * Sets the back buffer duration, and whether the back buffer is retained from the previous
     * keyframe.
     *
     * @param backBufferDurationMs The back buffer duration in milliseconds.
     * @param retainBackBufferFromKeyframe Whether the back buffer is retained from the previous
     *     keyframe.
     * @return This builder, for convenience.
     * @throws IllegalStateException If {@link #build()} has already been called.
     */
    public Builder setBackBuffer(int backBufferDurationMs, boolean retainBackBufferFromKeyframe) {
      Assertions.checkState(!built);
      assertGreaterOrEqual(backBufferDurationMs, 0, "backBufferDurationMs", "0");
      this.backBufferDurationMs = backBufferDurationMs;
      this.retainBackBufferFromKeyframe = retainBackBufferFromKeyframe;
      return this;
    }

    /**
     * Creates a {@link BufferLoadControl}.
     *
     * @return The created {@link BufferLoadControl}.
     * @throws IllegalStateException If this method has already been called.
     */
    public BufferLoadControl build() {
      Assertions.checkState(!built);
      built = true;
      // Created here so that a builder without a setAllocator call still gets an allocator.
      if (allocator == null) {
        allocator = new DefaultAllocator(/* trimOnReset= */ true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
      }
      return new BufferLoadControl(allocator, minBufferAudioMs, minBufferVideoMs, maxBufferMs,
              bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, targetBufferBytes,
              prioritizeTimeOverSizeThresholds, backBufferDurationMs, retainBackBufferFromKeyframe);
    }

  }

}
