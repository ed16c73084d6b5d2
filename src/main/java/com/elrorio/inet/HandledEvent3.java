/*
 * An event whose fire runs the registered handlers and returns the same instance for chaining.
 * Each handler is reached as a HandledEventHandler through accept, and setHandled is made public
 * so that handlers can mark the event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class HandledEvent3 extends AbstractEvent {

  public HandledEvent3(EventContext context) {
    super(context);
  }

  public void setHandled() {
    super.setHandled();
  }

  public HandledEvent3 fire() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((HandledEventHandler)handler).handleEvent(this);
  }

}
