// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.util.HashSet;
import java.util.Set;

public abstract class StringSetConfigurationProperty extends ConfigurationProperty {

    public StringSetConfigurationProperty(String key, Set defaultValue, String description, String units, boolean hot,
            boolean visible, IModuleFeedbackChannel feedback, Module module, Object localizer) {
        super(key, defaultValue);
    }

    /** A fresh set of the comma-separated, trimmed, non-empty names. */
    protected Object parse(String value) {
        Set<String> names = new HashSet<String>();
        for (String name : value.split(",")) {
            if (name.trim().length() != 0) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
