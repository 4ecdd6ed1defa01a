package app.pool;

import android.support.v4.util.Pools;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for {@link Pools.Pool} pools whose instances are created on demand by a {@link Factory}
 * and reset by a {@link Resetter} before they are released back to the pool.
 */
public final class FactoryPools {
    /**
     * Shared by every pool that has no resetter of its own. reset ignores its argument, so one
     * instance serves any element type.
     */
    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // Do nothing.
        }
    };

    /**
     * An interface that can create a new instance of a class.
     *
     * @param <T> The type of class that can be created by this factory.
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * An interface to reset the state of a class before it enters a pool.
     *
     * @param <T> The type of the class whose state will be reset.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * An interface that allows access to {@link PoolState} for a {@link Poolable} object.
     */
    public interface Poolable {
        PoolState getState();
    }

    /**
     * Poolable types get the no-op resetter, so nothing is cleared on release beyond what callers
     * do themselves.
     */
    private static <T extends Poolable> Pools.Pool<T> addDefaultResetter(Pools.Pool<T> pool, Factory<T> factory) {
        return wrap(pool, factory, FactoryPools.<T>noOpResetter());
    }

    private static <T> Pools.Pool<T> wrap(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
        return new ResettingPool<T>(pool, factory, resetter);
    }

    /**
     * The unchecked cast cannot fail when used, because the shared resetter never reads or casts
     * the object it is given.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noOpResetter() {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * A {@link Pools.Pool} that resets and returns
     * instances using the given reset method and factory.
     *
     * @param <T> The type of object that this pool instantiates and resets.
     */
    private static final class ResettingPool<T> implements Pools.Pool<T> {
        private final Pools.Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        /**
         * Falls back to the factory whenever the wrapped pool's acquire() gives null, so this returns
         * null only if the factory does.
         */
        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                // The check keeps the message string from being built when verbose logging for
                // this tag is off.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            if (result instanceof Poolable) {
                ((Poolable) result).getState().setInUse(true /*isInUse*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof Poolable) {
                ((Poolable) instance).getState().setInUse(false /*isInUse*/);
            }
            // Reset runs before the instance is handed to the wrapped pool, so it happens even
            // when release(...) returns false and the instance is not kept.
            resetter.reset(instance);
            return pool.release(instance);
        }
    }

    /**
     * @param maxPoolSize The maximum number of instances the pool will hold. Any instances returned
     * to the pool in excess of this count will be evicted and made available for garbage
     * collection.
     * @see Pools.SimplePool
     */
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int maxPoolSize,
                                                                      Factory<T> factory) {
        return addDefaultResetter(new Pools.SimplePool<T>(maxPoolSize), factory);
    }

    /**
     * @param maxPoolSize The maximum number of instances the pool will hold. Any instances returned
     * to the pool in excess of this count will be evicted and made available for garbage
     * collection.
     * @see Pools.SynchronizedPool
     */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int maxPoolSize,
                                                                          Factory<T> factory) {
        return addDefaultResetter(new Pools.SynchronizedPool<T>(maxPoolSize), factory);
    }

    /**
     * Creates a new list pool with the default maximum pool size of 20.
     */
    public static <T> Pools.Pool<List<T>> createDefaultListPool() {
        return createListPool(20 /*maxPoolSize*/);
    }

    /**
     * Creates a new list pool with the given maximum pool size.
     *
     * @param maxPoolSize The maximum number of instances the pool will hold. Any instances returned
     * to the pool in excess of this count will be evicted and made available for garbage
     * collection.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int maxPoolSize) {
        // Lists are created only when the pool has none and are cleared on release, so callers
        // that release through this pool get back empty lists. ArrayList.clear keeps the backing
        // capacity for reuse.
        return wrap(new Pools.SynchronizedPool<List<T>>(maxPoolSize),
                new Factory<List<T>>() {
                    @Override public List<T> create() {
                        return new ArrayList<T>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override public void reset(List<T> object) {
                        object.clear();
                    }
                });
    }
}
