package com.elrorio.util;

import java.io.PrintStream;

/**
 * A simple logger that prints the messages of its level and above to a stream.
 */
public class Logger {

    /**
     * Message levels, from the most detailed; {@link #OFF} prints nothing.
     */
    public enum Level {
        FINEST, FINER, FINE, INFO, WARNING, ERROR, OFF
    }

    private volatile Level level;
    private final PrintStream stream;

    public Logger(PrintStream stream) {
        this(Level.INFO, stream);
    }

    public Logger(Level level, PrintStream stream) {
        Assert.notNull(level);
        Assert.notNull(stream);
        this.level = level;
        this.stream = stream;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void fine(String message) {
        log(Level.FINE, message);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void error(String message) {
        log(Level.ERROR, message);
    }

    /**
     * Prints the message if the level is enabled.
     */
    public void log(Level messageLevel, String message) {
        if (level != Level.OFF && messageLevel.compareTo(level) >= 0) {
            stream.println(message);
            stream.flush();
        }
    }

    /**
     * Closes the stream unless it is the standard output or error.
     */
    public void close() {
        if (stream != System.out && stream != System.err) {
            stream.close();
        }
    }

}
