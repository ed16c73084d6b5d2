package com.elrorio.inet.ftp2;

public class FtpErrorException extends FtpException{
  /**
   * Constructs an instance of the exception.
   */
  public FtpErrorException(String s){
    super(s);
  }

  /**
   * Constructs an instance of the exception.
   */
  public FtpErrorException(String s, Exception ex){
    super(s, ex);
  }
}
