package com.elrorio.inet;

/**
 * Event context of one service session (SSH/SFTP, FTP, HTTP, WebDAV, management link):
 * the connection context that its handlers, codecs and messages work in.
 * Its one implementation is {@link ConnectionContext2}.
 */
public interface ServiceContext extends ConnectionContext {
}
