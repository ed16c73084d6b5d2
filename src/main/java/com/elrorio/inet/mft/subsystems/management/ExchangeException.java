/*
 * Signals a failed management exchange as an IOException; the Throwable constructor copies the
 * cause's message and keeps the cause.
 */
package com.elrorio.inet.mft.subsystems.management;

import java.io.IOException;

/**
 * Thrown when a management exchange fails.
 */
public class ExchangeException extends IOException {


  public ExchangeException() {
  }


  public ExchangeException(String s) {
    super(s);
  }


  public ExchangeException(Throwable t) {
    super(t.getMessage());
    initCause(t);
  }


}
