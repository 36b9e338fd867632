// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties.hot;

import java.util.Properties;

/** Takes the property values from the agent profile. */
public class ConfigurationManager {

    private final Properties fProfile;

    public ConfigurationManager(Properties profile) {
        fProfile = profile;
    }

    /** Hands the property its profile value, parsed, or its default when the profile has none. */
    public void add(ConfigurationProperty property, boolean hot) {
        String value = fProfile.getProperty(property.fKey);
        Object parsed = property.fDefault;
        if (value != null) {
            try {
                parsed = property.parse(value.trim());
            } catch (NumberFormatException e) {
                // a malformed value leaves the default
            }
        }
        property.set(parsed);
    }
}
