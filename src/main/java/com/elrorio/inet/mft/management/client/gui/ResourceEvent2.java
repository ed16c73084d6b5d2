/*
 * Event that collects resource descriptors for a named owner. dispatch passes it to each bound
 * handler as a ServiceEventHandler3 through handleUpdate, and a handler answers with
 * setDescriptors, which also marks the event handled. Before any answer, getDescriptors returns an
 * empty array. getDescriptorNames maps the descriptors to names through NameTransform.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent2 extends AbstractEvent
{
	private final String ownerName;
	private ResourceDescriptor[] descriptors;

	public ResourceEvent2(EventContext context, String ownerName)
	{
		super(context);
		Assert.notNull(ownerName);
		this.ownerName = ownerName;
	}

	public String getOwnerName()
	{
		return ownerName;
	}

	public ResourceDescriptor[] getDescriptors()
	{
		return descriptors != null ? descriptors : new ResourceDescriptor[0];
	}

	public String[] getDescriptorNames()
	{
		NameTransform function = new NameTransform(this);
		return Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(getDescriptors(), function)),
		    String.class);
	}

	/**
	 * Null is rejected, and a later handler's call replaces the descriptors set by an earlier one.
	 */
	public void setDescriptors(ResourceDescriptor[] descriptors)
	{
		Assert.notNull(descriptors);
		this.descriptors = descriptors;
		setHandled();
	}

	public ResourceEvent2 dispatch()
	{
		iterateHandlers();
		return this;
	}

	@Override
	protected void accept(EventHandler handler)
	{
		((ServiceEventHandler3) handler).handleUpdate(this);
	}
}
