package com.elrorio.inet.ftp2;

/**
 * Told when a command that a {@link PrimaryCommandThread} or {@link SecondaryCommandThread} sends fails.
 */
public interface CommandErrorHandler {
    void handleError(FtpClient primary, FtpClient secondary, String command, Exception e);
}
