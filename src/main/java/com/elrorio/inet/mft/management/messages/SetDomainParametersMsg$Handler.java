/*
 * Callback that receives a SetDomainParametersMsg dispatched to it by accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDomainParametersMsg$Handler extends EventHandler {
  void handle(SetDomainParametersMsg message);
}
