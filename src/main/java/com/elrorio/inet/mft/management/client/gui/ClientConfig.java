/*
 * An event that gathers ResourceEditor instances from its handlers. dispatch calls iterateHandlers
 * and returns this, so a caller can chain getEditors to read the editors added during dispatch.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig extends AbstractEvent {

  private final List editors = new ArrayList();
  public static boolean enabled;

  public ClientConfig(EventContext context) {
    super(context);
  }

  public ResourceEditor[] getEditors() {
    // Returns a new array on each call, so callers cannot change the internal list through it.
    return (ResourceEditor[])editors.toArray(new ResourceEditor[editors.size()]);
  }

  public void addEditor(ResourceEditor editor) {
    Assert.notNull(editor);
    editors.add(editor);
  }

  public ClientConfig dispatch() {
    iterateHandlers();
    return this;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((ExportEventHandler)handler).handleEvent(this);
  }

}
