package com.elrorio.inet.ftp2;

/**
 * Signals that the control connection to the FTP server failed while a command was
 * sent or a reply was read.
 */
public class FtpIOException extends FtpException {
    public FtpIOException(String s, Exception ex){
        super(s, ex);
    }
}
