// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties.hot;

public abstract class ConfigurationProperty {

    final String fKey;
    final Object fDefault;

    protected ConfigurationProperty(String key, Object defaultValue) {
        fKey = key;
        fDefault = defaultValue;
    }

    protected abstract Object parse(String value);

    /** Called with the new value whenever the property changes. */
    public abstract void set(Object newValue);
}
