package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for building {@link Pools.Pool} implementations that implement {@link
 * FactoryPools.Poolable}.
 */
public final class FactoryPools {
  private static final String TAG = "FactoryPools";
  private static final int DEFAULT_POOL_SIZE = 20;
  /**
   * Shared by every pool built without a resetter. It holds no state, so one instance serves all
   * element types.
   */
  private static final Resetter<Object> NOOP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
          // Do nothing.
        }
      };

  private FactoryPools() {}

  /**
   * Create a thread unsafe pool that creates a default number of objects up to the given maximum
   * and uses the given factory to allocate new instances as necessary.
   *
   * <p>Using a pool used by more than one thread without additional synchronization can result in
   * the pool handing the same instance out to two separate callers.
   *
   * @param size The maximum number of instances to hold in the cache.
   * @param factory The factory to use to generate new instances.
   *
   *     创建一个最大数量的最大设定值的默认数量的线程不安全池，并在必要时使用给定的工厂来分配新实例。
   *     在没有额外同步的情况下，如果多个线程使用的池会导致将同一个实例处理给两个不同的调用者。
   */
  public static <T extends Poolable> Pools.Pool<T> createPool(
      int size,
      @NonNull Factory<T> factory) {
    // SimplePool has no locking, so this pool must stay on one thread or be guarded by the caller.
    return wrapPool(new Pools.SimplePool<T>(size), factory);
  }

  /**
   * Create a thread safe pool that creates an unlimited number of objects and uses the given
   * factory to allocate new instances as necessary.
   *
   * @param factory The factory to use to generate new instances.
   * @param <T> The type of object to store in the pool that implements {@link Poolable}.
   *
   *  创建一个线程安全池，创建无限数量的对象，并根据需要使用给定工厂来分配新的实例。
   */
  public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(
      int size,
      @NonNull Factory<T> factory) {
    // size caps how many released instances are kept, not how many can exist. Acquire on an empty
    // pool still creates a new one.
    return wrapPool(new Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a list pool created by {@link #createListPool(int)} with the default size.
   */
  public static <T> Pools.Pool<List<T>> createDefaultListPool() {
    return createListPool(DEFAULT_POOL_SIZE);
  }

  /**
   * A thread safe pool that creates an unlimited number of {@link java.util.ArrayList}s.
   *
   * @param <T> The type of object stored in the list.
   *
   *            创建一个线程安全池，创建无限数量的List.
   */
  public static <T> Pools.Pool<List<T>> createListPool(int size) {
    final Pools.Pool<List<T>> pool = new Pools.SynchronizedPool<List<T>>(size);
    final Factory<List<T>> factory =
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        };
    // Clearing on release means the next caller gets an empty list, which keeps the capacity it
    // grew to.
    final Resetter<List<T>> resetter =
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            object.clear();
          }
        };
    return wrapPool(pool, factory, resetter);
  }

  private static <T extends Poolable> Pools.Pool<T> wrapPool(
      Pools.Pool<T> pool,
      Factory<T> factory) {
    return wrapPool(pool, factory, FactoryPools.<T>getNoOpResetter());
  }

  private static <T> Pools.Pool<T> wrapPool(
      Pools.Pool<T> pool,
      Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  /**
   * The cast holds for any T because the shared resetter never touches its argument.
   */
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> getNoOpResetter() {
    return (Resetter<T>) NOOP_RESETTER;
  }

  /**
   * An interface that can be used to cooperate with {@link FactoryPools}.
   */
  public interface Poolable {
    /**
     * Returns a StateVerifier for asserting that state is never accessed after release into the
     * pool.
     */
    @NonNull
    StateVerifier getStateVerifier();
  }

  /**
   * Allocates new instances for {@link FactoryPools}.
   *
   * @param <T> The type of object to be allocated.
   */
  public interface Factory<T> {
    /**
     * Called only when the backing pool is empty. It must return a fresh instance each time, or
     * the pool would hand out one object twice.
     */
    T create();
  }

  /**
   * Resets state before it is returned to the pool from {@link FactoryPools}.
   *
   * @param <T> The type of object that must be reset.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /**
   * Fills misses from the factory and resets instances on the way back in. Thread safety is
   * whatever the backing pool provides.
   */
  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    FactoryPool(
        @NonNull Pools.Pool<T> pool,
        @NonNull Factory<T> factory,
        @NonNull Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    /**
     * 从池子中取出
     */
    @Override
    public T acquire() {
      // An empty pool returns null, and that miss is filled by the factory instead of being passed
      // to the caller.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
          Log.v(TAG, "Created new " + result.getClass());
        }
      }
      // Cleared after acquisition so the new owner passes throwIfRecycled, whether the instance is
      // new or reused.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
      }
      return result;
    }

    /**
     * 重置后放回池子
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean release(@NonNull T instance) {
      // Marked recycled before reset, so later access through the verifier throws even if the
      // backing pool does not keep the instance.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
      }
      resetter.reset(instance);
      // Returns false when the backing pool is full. The instance is then dropped, already reset
      // and marked recycled.
      return pool.release(instance);
    }
  }
}
