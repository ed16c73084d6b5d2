/*
 * Mac backed by NullMac with no provider or algorithm name, initialised with a null key in the
 * constructor, where any InvalidKeyException is ignored.
 */
package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

public class NullMacWrapper extends Mac {

  public static boolean flag;
  
  public NullMacWrapper() {
    super(new NullMac(), null, null);
    try {
      init(null);
    }
    catch (InvalidKeyException e) {}
  }
}
