package com.bumptech.glide.util.pool;

/** Class that provides interface to validate the state of objects. */
public abstract class StateVerifier {

  private static final boolean DEBUG = false;

  /**
   * Private constructor, so only the nested verifiers can extend this class.
   */
  private StateVerifier() {}

  /**
   * 是否被回收
   * Sets whether the object is recycled.
   */
  abstract void setRecycled(boolean isRecycled);

  /**
   * 异常判断
   * Throws an exception if the object has been recycled.
   */
  public abstract void throwIfRecycled();

  /**
   * Returns an instance of StateVerifier which will validate states if {@link #DEBUG} is true.
   *
   * 返回一个StateVerifier的实例，如果调试为真，它将验证状态
   */
  public static StateVerifier newInstance() {
    // DEBUG is constant false, so newInstance always returns the flag-only verifier.
    if (DEBUG) {
      return new DebugStateVerifier();
    } else {
      return new DefaultStateVerifier();
    }
  }

  private static class DefaultStateVerifier extends StateVerifier {
    /**
     * volatile so a release on one thread is seen by a check on another.
     */
    private volatile boolean isReleased;

    @Override
    public void setRecycled(boolean isRecycled) {
      this.isReleased = isRecycled;
    }

    @Override
    public void throwIfRecycled() {
      if (isReleased) {
        throw new IllegalStateException("Already released");
      }
    }
  }

  private static class DebugStateVerifier extends StateVerifier {
    private volatile RuntimeException recycledAtStackTraceException;

    @Override
    void setRecycled(boolean isRecycled) {
      if (isRecycled) {
        // Captures the stack of the releasing call. It becomes the cause of a later
        // IllegalStateException and shows where the release happened.
        recycledAtStackTraceException = new RuntimeException("Released");
      } else {
        recycledAtStackTraceException = null;
      }
    }

    @Override
    public void throwIfRecycled() {
      if (recycledAtStackTraceException != null) {
        throw new IllegalStateException("Already released", recycledAtStackTraceException);
      }
    }
  }
}
