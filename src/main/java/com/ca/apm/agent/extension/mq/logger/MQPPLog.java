/*
 * Gives the extension one log module, MQPP, and one feedback channel over a JDK logger. Every
 * channel method funnels into one private log method, which maps debug to FINE, info to INFO, warn
 * to WARNING and error to SEVERE. That method checks the level first and prefixes the module in
 * brackets when one is given.
 */
package com.ca.apm.agent.extension.mq.logger;

import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The extension's log module and feedback channel. The channel writes through java.util.logging
 * (logger "com.ca.apm.agent.extension.mq", debug at FINE), so it exists before any agent does:
 * static initializers ask for it when their classes load.
 */
public final class MQPPLog {

	private static final Module kModule = new Module("MQPP");
	private static final IModuleFeedbackChannel kLogger = new FeedbackChannel(Logger.getLogger("com.ca.apm.agent.extension.mq"));

	public static IModuleFeedbackChannel getLogger() {
		return kLogger;
	}

	public static Module getModule() {
		return kModule;
	}

	private static final class FeedbackChannel implements IModuleFeedbackChannel {

		private final Logger fLogger;

		FeedbackChannel(Logger logger) {
			fLogger = logger;
		}

		public boolean isDebugEnabled(Module module) {
			// The module argument is ignored; debug counts as on whenever the logger would publish
			// FINE records.
			return fLogger.isLoggable(Level.FINE);
		}

		public void debug(String message) {
			log(Level.FINE, null, message, null);
		}

		public void debug(Throwable throwable) {
			// An empty message, so the record carries only the throwable.
			log(Level.FINE, null, "", throwable);
		}

		public void debug(Module module, String message) {
			log(Level.FINE, module, message, null);
		}

		public void debug(Module module, String message, Throwable throwable) {
			log(Level.FINE, module, message, throwable);
		}

		public void info(String message) {
			log(Level.INFO, null, message, null);
		}

		public void info(Module module, String message) {
			log(Level.INFO, module, message, null);
		}

		public void warn(String message) {
			log(Level.WARNING, null, message, null);
		}

		public void warn(Module module, String message) {
			log(Level.WARNING, module, message, null);
		}

		public void warn(Module module, String message, Throwable throwable) {
			log(Level.WARNING, module, message, throwable);
		}

		public void error(String message) {
			log(Level.SEVERE, null, message, null);
		}

		public void error(Module module, String message) {
			log(Level.SEVERE, module, message, null);
		}

		public void error(Module module, String message, Throwable throwable) {
			log(Level.SEVERE, module, message, throwable);
		}

		// The stack trace is written at debug level only; other levels name the throwable.
		private void log(Level level, Module module, String message, Throwable throwable) {
			if (fLogger.isLoggable(level)) {
				// A module adds a prefix made from its string form in brackets; with a null module
				// the text is the message alone.
				String text = (module == null ? "" : "[" + module + "] ") + message;
				if (level == Level.FINE) {
					fLogger.log(level, text, throwable);
				} else {
					// Above FINE, the throwable is appended through its toString, so only its
					// class and message appear, without the stack.
					fLogger.log(level, throwable == null ? text : text + " " + throwable);
				}
			}
		}
	}
}
