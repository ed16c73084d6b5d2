/*
 * Callback that receives a SetDatastoreServiceMsg dispatched to it by accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetDatastoreServiceMsg$Handler extends EventHandler {
  void handle(SetDatastoreServiceMsg message);
}
