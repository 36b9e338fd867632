// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.feedback;

public class Module {

    private final String fName;

    public Module(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return fName;
    }
}
