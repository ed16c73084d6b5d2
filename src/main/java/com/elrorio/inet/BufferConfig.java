package com.elrorio.inet;

import com.elrorio.inet.d.AddressFilter;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Settings of an SSH client transport connection: the log level and stream of its protocol log, and
 * whether the key exchange checks the server's signature of the exchange hash.
 */
public class BufferConfig {

    private volatile Logger.Level level = Logger.Level.OFF;

    private volatile PrintStream stream = System.out;

    private volatile boolean encrypted = true;
    private volatile int timeout = 0;
    private volatile AddressFilter filter = new AllowAllAddressFilter();

    public Logger.Level getLevel() {
        return level;
    }

    public void setLevel(Logger.Level level) {
        Assert.notNull(level);
        this.level = level;
    }

    public PrintStream getStream() {
        return stream;
    }

    public void setStream(PrintStream stream) {
        Assert.notNull(stream);
        this.stream = stream;
    }

    /**
     * Whether the server's signature of the key exchange is checked.
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public AddressFilter getFilter() {
        return filter;
    }

    public void setFilter(AddressFilter filter) {
        Assert.notNull(filter);
        this.filter = filter;
    }

    /** The read time-out of an established connection in milliseconds, 0 for none. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
