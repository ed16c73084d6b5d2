package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp2.FtpException;

import java.net.Socket;

/**
 * The way an {@link FtpConnection} opens its data connections (to the server's passive address, or
 * by accepting the server's connection).
 */
public interface Transport
{
  /** Sends the data command and gives the data connection it uses. */
  Socket openDataSocket(String command) throws FtpException;

  void close();
}
