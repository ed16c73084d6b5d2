package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Invoked when such packet as ProtocolCommand is received.
 */
public interface MessageHandler3 extends EventHandler {
  void handle4(ProtocolCommand command);
}
