// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties.hot;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

public abstract class BooleanConfigurationProperty extends ConfigurationProperty {

    public BooleanConfigurationProperty(String key, boolean defaultValue, String description, boolean hot, boolean visible,
            IModuleFeedbackChannel feedback, Module module, Object localizer) {
        super(key, Boolean.valueOf(defaultValue));
    }

    protected Object parse(String value) {
        return Boolean.valueOf(value);
    }
}
