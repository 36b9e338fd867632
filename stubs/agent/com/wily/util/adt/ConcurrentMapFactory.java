// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.adt;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ConcurrentMapFactory {

    public IWeakIdentityMap getConcurrentCappedWeakIdentityMap(String name) {
        return new WeakIdentityMap();
    }

    /** Keys are compared by identity and held weakly; an entry goes once its key is collected. */
    private static class WeakIdentityMap implements IWeakIdentityMap {

        private final Map<Key, Object> fEntries = new HashMap<Key, Object>();
        private final ReferenceQueue<Object> fCollected = new ReferenceQueue<Object>();

        public synchronized void putWeak(Object key, Object value) {
            expunge();
            fEntries.put(new Key(key, fCollected), value);
        }

        public synchronized Object getWeak(Object key) {
            expunge();
            return fEntries.get(new Key(key, null));
        }

        private void expunge() {
            for (Reference<?> ref; (ref = fCollected.poll()) != null;) {
                fEntries.remove(ref);
            }
        }
    }

    private static class Key extends WeakReference<Object> {

        private final int fHash;

        Key(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            fHash = System.identityHashCode(referent);
        }

        public int hashCode() {
            return fHash;
        }

        public boolean equals(Object other) {
            return other == this || (other instanceof Key && get() != null && get() == ((Key) other).get());
        }
    }
}
