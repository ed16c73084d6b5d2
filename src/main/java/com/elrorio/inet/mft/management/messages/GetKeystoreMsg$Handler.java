/*
 * GetKeystoreMsg.accept casts its EventHandler to this type and calls handle with the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public abstract interface GetKeystoreMsg$Handler
  extends EventHandler
 {

  public abstract void handle(GetKeystoreMsg paramGetKeystoreMsg);

}
