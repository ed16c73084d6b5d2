/*
 * Action that pushes the domain configuration held by a DomainConfigPanel to the server. It runs
 * its checks in order: panel validity, whether the edition allows every service descriptor class,
 * and ServiceStartupCheck readiness. Any failed check returns without changes. It then runs
 * ServiceConfigurationTask with the panel's descriptors and configurations, calls applyChanges on
 * the panel and finally launchIfNeeded. Any throwable raised after the validity check is reported
 * through an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ApplyConfigurationAction extends ContextAction
{
	private final DomainConfigPanel target;
    
    /**
     * keys[0] and keys[1] name and describe the action; notifyInvalid passes keys[3] and then
     * keys[2] to Notification.
     */
    private static final String[] keys = new String[] {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")),
        decode(toChars(""))
    };
        
    public ApplyConfigurationAction(EventContext context, DomainConfigPanel target)
	{
		super(context, keys[0], keys[1]);
		Assert.notNull(target);
		this.target = target;
	}

    public void actionPerformed(ActionEvent arg)
    {
        // An invalid panel returns silently, before the try block, so nothing is reported here.
        if (!target.isConfigurationValid())
        {
            return;
        }
        try
        {
            if (!validateDescriptors())
            {
                return;
            }
            ServiceStartupCheck check = new ServiceStartupCheck(context, target.getDomain());
            // A check that is not ready stops before any task runs.
            if (!check.isReady())
            {
                return;
            }
            ServiceDescriptor[] descriptors = target.getServiceDescriptors();
            Configuration[] configurations = target.getConfigurations();
            ServiceConfigurationTask task = new ServiceConfigurationTask(
                context, 
                target.getDomain(),
                descriptors, configurations);
            // The task runs before applyChanges, so the panel commits its changes only if execute
            // does not throw.
            task.execute();
            target.applyChanges();
            // Launching happens last, after the configuration has been applied.
            check.launchIfNeeded();
        }
        catch (final Throwable e)
        {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean validateDescriptors() throws Throwable
    {
        NetworkInfoProvider edition = NetworkInfoProvider.getInstance(context);
        ServiceDescriptor[] descriptors = target.getServiceDescriptors();
        for (int i = 0; i < descriptors.length; i++)
        {
            ServiceDescriptor descriptor = descriptors[i];
            // The loop stops at the first disallowed descriptor class, shows one notification and
            // leaves later descriptors unchecked.
            if (!edition.isAllowed(descriptor.getClass()))
            {
                notifyInvalid(descriptor.toString(), edition.getLicense().getProductName());
                return false;
            }
        }
        return true;
    }

    private void notifyInvalid(String disabledservice, String allowedEditions)
	{
        // The notification arguments are the service's toString() and the licensed product name,
        // in that order.
        Object[] args = new Object[] {disabledservice, allowedEditions};
        new Notification(context, keys[3], keys[2], 0).show(args);
	}

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // A single-character input gets an extra XOR here before decode runs.
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask cycles every five positions, and the same array is rewritten in place.
            switch (i % 5)
            {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
