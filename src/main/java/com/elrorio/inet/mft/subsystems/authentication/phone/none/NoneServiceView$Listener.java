/*
 * Callback contract that a NoneServicePanel forwards to. onInit decides whether the panel applies
 * for a descriptor, and onSubmit performs the change and returns the resulting descriptor.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface NoneServiceView$Listener
{
  boolean onInit(NoneServiceView view, ServiceDescriptor oldDescriptor);

  ServiceDescriptor onSubmit(NoneServiceView view, EventContext context, String serviceName,
  								ServiceDescriptor oldDescriptor) throws Exception;
}
