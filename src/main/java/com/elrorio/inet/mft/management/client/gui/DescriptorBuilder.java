package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks every bound DescriptorTypeListener for an editor of a new service descriptor of the given class
 * and collects all the editors they offer.
 */
public class DescriptorBuilder extends AbstractEvent {

  private final String name;

  private final Class descriptorClass;

  private final List<ServiceEditor> results = new ArrayList<ServiceEditor>();

  public DescriptorBuilder(EventContext eventcontext, String name, Class descriptorClass) {
    super(eventcontext);
    Assert.notNull(name);
    this.name = name;
    Assert.notNull(descriptorClass);
    this.descriptorClass = descriptorClass;
  }

  public String getName() {
    return name;
  }

  public Class getDescriptorClass() {
    return descriptorClass;
  }

  public void setResult(ServiceEditor editor) {
    Assert.notNull(editor);
    results.add(editor);
  }

  public ServiceEditor[] getDescriptors() {
    return results.toArray(new ServiceEditor[results.size()]);
  }

  public DescriptorBuilder build() {
    iterateHandlers();
    return this;
  }

  @Override
  protected void accept(EventHandler eventhandler) {
    ((DescriptorTypeListener) eventhandler).handle(this);
  }
}
