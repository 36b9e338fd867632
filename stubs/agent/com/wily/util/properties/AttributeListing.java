// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.properties;

/** The probe directive's tracer parameters; the extension reads none of them. */
public class AttributeListing {
}
