/*
 * Abstracts a text command link: send one command string, then read back one reply.
 */
package com.elrorio.inet.ftp2;

public interface CommandChannel {
    void send(String string) throws FtpException;
    String receive() throws FtpException;
}
