// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

public abstract class IntegerConfigurationProperty extends ConfigurationProperty {

    public IntegerConfigurationProperty(String key, Integer defaultValue, String description, String units, boolean hot,
            boolean visible, IModuleFeedbackChannel feedback, Module module, Object localizer) {
        super(key, defaultValue);
    }

    protected Object parse(String value) {
        return Integer.valueOf(value);
    }
}
