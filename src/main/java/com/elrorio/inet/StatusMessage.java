/*
 * Object factory that reports version 2 through getVersion.
 */
package com.elrorio.inet;

public class StatusMessage extends StandardObjectFactory {

  private static final int TYPE_CODE = 2;

  @Override
  public int getVersion() {
    return TYPE_CODE;
  }
}
