/*
 * Event handler callback that receives a TargetedCommand result.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler3 extends EventHandler {
  void onResult(TargetedCommand command);
}
