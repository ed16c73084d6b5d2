/*
 * Event handler callback that receives a LongValueMessage status.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusHandler2 extends EventHandler {
  void onStatus(LongValueMessage status);
}
