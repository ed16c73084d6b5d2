/*
 * Reloads the domain list shown in a MainWindow. It resets progress, posts a started status,
 * clears the window's domains and checks the connection with ConnectionTask2. A failed connection
 * shows a notification and exits the process. Otherwise loadDomains fills the window and a
 * completed status is posted; a throwable is reported as an ErrorEvent and progress is reset.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;
import java.util.Arrays;

final class RefreshDomainsAction extends ContextAction
{
	private static final String nameKey = decode(toChars(""));
	private static final String tooltipKey = decode(toChars(""));
	private static final String exitMessageKey = decode(toChars(""));
	private static final String actionKey = decode(toChars(""));
	private static final String completedKey = decode(toChars(""));
	private static final String startedKey = decode(toChars(""));
	private static final String exitTitleKey = decode(toChars(""));
	/**
	 * The window whose domain list is cleared and refilled.
	 */
	private final MainWindow domains;

    public RefreshDomainsAction(MainWindow domains)
	{
        super(domains.getEventContext(), nameKey, tooltipKey);
        setAccelerator(67, 10);
        Assert.notNull(domains);
		this.domains = domains;
	}

	public void actionPerformed(ActionEvent event)
	{
        ProgressIndicator progressIndicator = new ProgressIndicator(context);
		progressIndicator.reset();
		StatusEvent statusEvent = new StatusEvent(context, new StringResource(context, startedKey).toString());
		statusEvent.fire();
        // Domains are cleared before the connection check, so a failed load leaves the window
        // empty.
        domains.removeAllDomains();
        ConnectionTask2 task = new ConnectionTask2(context);
        if (!task.succeeded())
        {
            // exitApplication ends the process, so the try block below only runs after a
            // successful connection.
            exitApplication();
        }

        try
		{
            loadDomains(domains);
			statusEvent = new StatusEvent(context, new StringResource(context, completedKey).toString());
			statusEvent.fire();
        }
		catch (Throwable throwable)
		{
			ErrorEvent errorEvent = new ErrorEvent(context, throwable, true);
			errorEvent.fire();
			// A fresh indicator is reset after a failure so that progress does not stay partly
			// shown.
			progressIndicator = new ProgressIndicator(context);
			progressIndicator.reset();
		}
	}

    /**
     * Adds the server's domains to the window, in name order.
     */
    static void loadDomains(MainWindow domains) throws Throwable
    {
        // Being static, this can be called with only a MainWindow, without an action instance.
        EventContext context = domains.getEventContext();
        // Called only for its effect before loading; the returned instance is not kept.
        NetworkInfoProvider.getInstance(context);
        KeystoreManager.load(context);
        DomainDescriptor[] descriptors = new DomainLoadTask(context).runAndCheck().getDomains();
        // Sorting uses the natural order of DomainDescriptor, which is the order in which domains
        // are added.
        Arrays.sort(descriptors);
        for (int i = 0; i < descriptors.length; i++)
        {
            domains.addDomain(descriptors[i]);
        }
    }

    private void exitApplication()
    {
        new Notification(context, exitTitleKey, exitMessageKey).show();
        // The process exits with status 0 right after the notification is shown.
        System.exit(0);
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Only a one-character input is XORed here.
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // Restores a string that is stored in scrambled form.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // Each character is XORed with a mask picked by its index modulo 5, and the result is
            // interned.
            switch (i % 5)
            {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
