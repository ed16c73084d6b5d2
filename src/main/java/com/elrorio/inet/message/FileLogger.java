package com.elrorio.inet.message;

import com.elrorio.util.Logger;

import java.io.PrintStream;

/**
 * Log of an SFTP session: the packets sent and received and the failures.
 */
public class FileLogger extends Logger {

    public FileLogger(Level level, PrintStream stream) {
        super(level, stream);
    }

    public void logOpened() {
        fine("SFTP session opened");
    }

    public void logClosed() {
        fine("SFTP session closed");
    }

    public void logSent(BaseResponse message) {
        fine("> " + message);
    }

    public void logReceived(BaseResponse message) {
        fine("< " + message);
    }

    public void error(Exception e) {
        error(String.valueOf(e));
    }
}
