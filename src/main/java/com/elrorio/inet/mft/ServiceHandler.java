/*
 * Service contract: getName returns its name, init takes a ServiceDescriptor and reports success
 * as a boolean, and submit takes a context, a string and a descriptor and returns a descriptor or
 * throws MftException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface ServiceHandler {


    String getName();


    boolean init(ServiceDescriptor storage);


    ServiceDescriptor submit(EventContext event, String descriptor, ServiceDescriptor storage) throws MftException;
}
