/*
 * Holds a single flag that records whether a pooled object is in use, written through setInUse.
 */
package app.pool;

/**
 * The pool state of a {@link FactoryPools.Poolable} object, set as it is acquired and released.
 */
public class PoolState {
    private boolean inUse;

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
