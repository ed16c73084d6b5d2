/*
 * IOException for this package that can carry a separate wrapped exception, read back through
 * getWrapped; it is not passed to super, so getCause does not return it.
 */
package com.elrorio.inet.message;

import java.io.IOException;

public class InetException extends IOException {
 protected Exception wrapped;
 
 public InetException(String message) {
  super(message);
 }
 
 public InetException(String message,Exception wrapped) {
  super(message);
  this.wrapped = wrapped;
 }
 
 public Exception getWrapped() {
  return wrapped;
 }

}
