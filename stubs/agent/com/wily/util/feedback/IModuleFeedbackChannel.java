// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.util.feedback;

public interface IModuleFeedbackChannel {

    boolean isDebugEnabled(Module module);

    void debug(String message);

    void debug(Throwable throwable);

    void debug(Module module, String message);

    void debug(Module module, String message, Throwable throwable);

    void info(String message);

    void info(Module module, String message);

    void warn(String message);

    void warn(Module module, String message);

    void warn(Module module, String message, Throwable throwable);

    void error(String message);

    void error(Module module, String message);

    void error(Module module, String message, Throwable throwable);
}
