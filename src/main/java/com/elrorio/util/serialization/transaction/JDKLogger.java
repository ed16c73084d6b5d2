/*
 * Adapts the commons-transaction LoggerFacade interface onto one java.util.logging Logger, so a
 * FileResourceManager can log through JDK logging. Each log method hands its message, and its
 * throwable where there is one, to Logger.log at the matching Level. Each is...Enabled method asks
 * Logger.isLoggable about that same level. createLogger builds a fresh adapter from a category
 * name instead of reusing this adapter's logger.
 */
package com.elrorio.util.serialization.transaction;

import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.util.LoggerFacade;

/**
 * Bridges LoggerFacade to a java.util.logging Logger.
 */
public class JDKLogger implements LoggerFacade {
	private final Logger logger;

	/**
	 * Constructor.
	 */
	public JDKLogger(Logger logger) {
		// Checked once here because no method checks logger before dereferencing it.
		Assert.notNull(logger);
		this.logger = logger;
	}

	/**
	 * Constructor.
	 */
	public JDKLogger(String category) {
		// Logger.getLogger returns the logger registered under that name and creates it on first
		// use, so two adapters for one category share a Logger.
		this(Logger.getLogger(category));
	}

	/**
	 * @see LoggerFacade#createLogger(String) 
	 */
	public LoggerFacade createLogger(String category) {
		// Only the category picks the target here; this adapter's own logger plays no part.
		return new JDKLogger(category);
	}

	/**
	 * @see LoggerFacade#logInfo(String) 
	 */
	public void logInfo(String message) {
		logger.log(Level.INFO, message);
	}

	/**
	 * @see LoggerFacade#logFine(String) 
	 */
	public void logFine(String message) {
		// The facade's fine, finer and finest map one to one onto the JDK FINE, FINER and FINEST
		// levels.
		logger.log(Level.FINE, message);
	}

	/**
	 * @see LoggerFacade#isFineEnabled() 
	 */
	public boolean isFineEnabled() {
		// The answer follows the JDK logger's level and handlers, so callers can skip building
		// costly messages when it is false.
		return logger.isLoggable(Level.FINE);
	}

	/**
	 * @see LoggerFacade#logFiner(String) 
	 */
	public void logFiner(String message) {
		logger.log(Level.FINER, message);
	}

	/**
	 * @see LoggerFacade#isFinerEnabled() 
	 */
	public boolean isFinerEnabled() {
		return logger.isLoggable(Level.FINER);
	}

	/**
	 * @see LoggerFacade#logFinest(String) 
	 */
	public void logFinest(String message) {
		logger.log(Level.FINEST, message);
	}

	/**
	 * @see LoggerFacade#isFinestEnabled() 
	 */
	public boolean isFinestEnabled() {
		return logger.isLoggable(Level.FINEST);
	}

	/**
	 * @see LoggerFacade#logWarning(String) 
	 */
	public void logWarning(String message) {
		logger.log(Level.WARNING, message);
	}

	/**
	 * @see LoggerFacade#logWarning(String, Throwable) 
	 */
	public void logWarning(String message, Throwable thrown) {
		logger.log(Level.WARNING, message, thrown);
	}

	/**
	 * @see LoggerFacade#logSevere(String) 
	 */
	public void logSevere(String message) {
		logger.log(Level.SEVERE, message);
	}

	/**
	 * @see LoggerFacade#logSevere(String, Throwable) 
	 */
	public void logSevere(String message, Throwable thrown) {
		logger.log(Level.SEVERE, message, thrown);
	}
}
