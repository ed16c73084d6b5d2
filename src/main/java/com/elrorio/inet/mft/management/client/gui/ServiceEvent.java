/*
 * Carries a service name and descriptor through the context's handlers, asking them to supply an
 * editor. dispatch runs the handlers, then asserts the event was handled, and returns the event so
 * the caller can read getResult.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends AbstractEvent {

  private final String name;

  private final ServiceDescriptor descriptor;

  /**
   * Stays null until a handler calls setResult.
   */
  private ServiceEditor result;

  public ServiceEvent(EventContext eventcontext, String name, ServiceDescriptor servicedescriptor) {
    super(eventcontext);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(servicedescriptor);
    descriptor = servicedescriptor;
  }

  public String getName() {
    return name;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public ServiceEditor getResult() {
    return result;
  }

  /**
   * Besides storing the editor, this marks the event handled, which is what the assertion in
   * dispatch checks.
   */
  public void setResult(ServiceEditor servicedescriptorpanel) {
    Assert.notNull(servicedescriptorpanel);
    result = servicedescriptorpanel;
    setHandled();
  }

  public ServiceEvent dispatch() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  /**
   * Every registered handler is cast to ActionEventHandler, so a handler of any other type throws
   * ClassCastException during dispatch.
   */
  @Override
  protected void accept(EventHandler eventhandler) {
    ((ActionEventHandler) eventhandler).handle(this);
  }
}
