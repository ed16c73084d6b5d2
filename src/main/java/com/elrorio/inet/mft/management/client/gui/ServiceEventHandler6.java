/*
 * Registers itself on the event context for ServiceEvent and DescriptorBuilder events and answers
 * both with a FileStoreServicePanel: one filled from a file-store service descriptor, or an empty
 * one when building a datastore service descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ServiceEventHandler6 implements ActionEventHandler, DescriptorTypeListener {
    
	private final EventContext context;
	
    public static boolean flag;

	public ServiceEventHandler6(EventContext context) {
		Assert.notNull(context);
		this.context = context;
		this.context.bind(ServiceEvent.class, this);
		this.context.bind(DescriptorBuilder.class, this);
	}


	public void handle(ServiceEvent evnt) {
		ServiceDescriptor desc = evnt.getDescriptor();
		// Other descriptor types leave the result unset.
		if(desc instanceof FileStoreServiceDescriptor) {
			evnt.setResult(new FileStoreServicePanel(
				context,
				(FileStoreServiceDescriptor) desc
			));
		}
	}


	public void handle(DescriptorBuilder evnt) {
		Class boundType = evnt.getDescriptorClass();
		// Matches only DatastoreServiceDescriptor itself, not subclasses, because the check uses
		// equals on the class.
		if(DatastoreServiceDescriptor.class.equals(boundType)) {
			evnt.setResult(new FileStoreServicePanel(context));
		}
	}
	
}
