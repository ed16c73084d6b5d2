package com.elrorio.inet.ftp;

import java.io.IOException;

import javax.net.ssl.SSLSession;

/**
 * Checks the server of a TLS connection (its certificate or name) once.
 */
public interface HostVerifier
{
  boolean isVerified();

  /** Checks the session's peer; fails if it is not the server expected. */
  void verify(SSLSession session) throws IOException;
}
