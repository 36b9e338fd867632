// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.adt;

public interface IWeakIdentityMap {

    void putWeak(Object key, Object value);

    Object getWeak(Object key);
}
