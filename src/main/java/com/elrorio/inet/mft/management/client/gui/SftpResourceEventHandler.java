/*
 * Supplies SFTP-specific pieces through events: an editor panel for an SFTP descriptor, a new
 * descriptor for a selected one, and an editable panel added to a ClientConfig. Descriptors of any
 * other type are left unanswered.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class SftpResourceEventHandler extends AbstractEventPanel
{
	public SftpResourceEventHandler(EventContext context)
	{
		super(context);
	}

	public void handle(ResourceDescriptorEvent event)
	{
		ResourceDescriptor resource = event.getDescriptor();
		if (resource instanceof SftpResourceDescriptor)
		{
			event.setResult(new SftpResourceDescriptorPanel(context,
			    loadAliases(), (SftpResourceDescriptor) resource));
		}
	}

	public void handleSelection(ResourceEvent event)
	{
		ResourceDescriptor descriptor = event.getDescriptor();
		if (descriptor instanceof SftpResourceDescriptor)
		{
			// Passes a new SftpResourceDescriptor constructed from the selected one, not the
			// selected instance itself.
			event.setResult(new SftpResourceDescriptor((SftpResourceDescriptor) descriptor));
		}
	}

	public void handleEvent(ClientConfig configEvent)
	{
		configEvent
		    .addEditor(new SftpResourceDescriptorPanel(context, loadAliases(), true));
	}
}
