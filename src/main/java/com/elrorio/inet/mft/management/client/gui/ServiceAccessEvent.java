package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the open pages whether a service may be added or started: a page denies a service that clashes with one it
 * holds (the same log service, a used address). The requester is the page asking, or null.
 */
public class ServiceAccessEvent extends PermissionRequest {

  private final ServiceDescriptor serviceDescriptor;

  private final Object requester;

  public ServiceAccessEvent(EventContext context, ServiceDescriptor serviceDescriptor, Object requester) {
    super(context);
    Assert.notNull(serviceDescriptor);
    this.serviceDescriptor = serviceDescriptor;
    this.requester = requester;
  }

  public ServiceDescriptor getServiceDescriptor() {
    return serviceDescriptor;
  }

  public Object getRequester() {
    return requester;
  }

  public void check() throws PermissionException {
    iterateHandlers();
    assertNotDenied();
  }

  @Override
  protected void accept(EventHandler eventhandler) {
    ((LogServiceProvider) eventhandler).onServiceAccessRequest(this);
  }
}
