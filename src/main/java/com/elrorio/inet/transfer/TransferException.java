/*
 * IOException subtype that only passes an optional message to its superclass.
 */
package com.elrorio.inet.transfer;

import java.io.IOException;

public final class TransferException
        extends IOException
{

  public TransferException()
  {
    super();
  }


  public TransferException(String s)
  {
    super(s);
  }
}
