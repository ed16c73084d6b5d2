/*
 * GetFailoverServiceConfigurationMsg.accept casts its EventHandler to this type and calls handle
 * with itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public abstract interface GetFailoverServiceConfigurationMsg$Handler
  extends EventHandler
 {

  public abstract void handle(GetFailoverServiceConfigurationMsg paramGetFailoverServiceConfigurationMsg);

}
