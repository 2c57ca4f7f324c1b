// Stand-in for androidx.core's Pools (Google's Maven only, not served): the synchronized object pool
// that Fresco's decoders (imagepipeline, imagepipeline-base) keep their decode buffers in.
package androidx.core.util;

public final class Pools {
    public static class SynchronizedPool<T> {
        private final Object[] pool;
        private int size;

        public SynchronizedPool(int maxPoolSize) {
            // Size 0 isn't rejected, unlike androidx, which throws IllegalArgumentException.
            pool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (size == 0) return null;
            T instance = (T) pool[--size];
            pool[size] = null;
            return instance;
        }

        public synchronized boolean release(T instance) {
            for (int i = 0; i < size; i++) {
                if (pool[i] == instance) throw new IllegalStateException("Already in the pool!");
            }
            if (size == pool.length) return false;
            pool[size++] = instance;
            return true;
        }
    }
}
