package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * <p/>
 * Encapsulates the properties of a {@link ProtocolLogger} so that these may be shared across multiple instances.
 * 
 */
public class LoggerConfig {

    private volatile Logger.Level level = Logger.Level.OFF;

    private volatile PrintStream stream = System.out;

    /**
     * Returns the value of level.
     * 
     * @return level
     */
    public Logger.Level getLevel() {
        return level;
    }

    /**
     * Sets the value of level.
     * 
     * @param level
     *            New value to set
     */
    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }
    
    /**
     * @return the value of stream
     */
    public PrintStream getStream() {
        return stream;
    }

    /**
     * @param stream the value to set
     */
    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    /**
     * Creates a {@link ProtocolLogger} with the property values encapsulated by this <code>LoggerConfig</code>.
     * 
     * @return the <code>ProtocolLogger</code>
     */
    public ProtocolLogger createLogger() {
        return new ProtocolLogger(level, stream);
    }
}
