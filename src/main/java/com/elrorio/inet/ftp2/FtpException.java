package com.elrorio.inet.ftp2;

/**
 * Signals a failure of an FTP operation: an error reply or a failed connection or transfer.
 */
public class FtpException extends Exception {
    public FtpException(String s){
        super(s);
    }

    public FtpException(String s, Exception ex){
        super(s, ex);
    }
}
