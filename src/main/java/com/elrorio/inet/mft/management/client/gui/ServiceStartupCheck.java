package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Confirmation;

/**
 * Checks the running status of a service and, after the user confirms, runs the startup actions
 * for it.
 */
public class ServiceStartupCheck 
{
    private final EventContext context;
    private final String name;
    private boolean ready;
    private boolean launch;
    private static final String confirmTitle = fromXorChars(toXorChars("")); 
    private static final String confirmMessage = fromXorChars(toXorChars(""));

    // Initialization.
    // --------------------------------------------------------------------------------------------
    
    /**
     * Creates a new <code>ServiceStartupCheck</code> for the service with the specified 
     * <code>name</code> using the supplied event <code>context</code>.
     * 
     * @param context is the event context.
     * @param name is the name of the service to check.
     * @throws java.lang.Throwable on error.
     */
    public ServiceStartupCheck(EventContext context, String name) throws Throwable
    {
        this.context = context;
        this.name = name;
        
        if (isServiceRunning())
        {
            if (confirmStart())
            {
                ready = true;
                startService();
                launch = true;
            }
        }
        else
        {
            ready = true;
        }
    }

    
    /**
     * Examines the ready flag.
     * 
     * @return the ready flag.
     */
    public boolean isReady()
    {
        return ready;
    }

    
    /**
     * Runs the follow-up action when the startup actions were performed.
     */
    public void launchIfNeeded()    
    {
        if (launch)
        {
            new DomainAction(context, name).actionPerformed(null);
        }
    }

    
    // Utility.
    // ---------------------------------------------------------------------------------------------

    private boolean isServiceRunning() throws Throwable
    {
        return new ServiceStatusQuery(context, name).execute().getStatistics().getStopDate() == null;
    }
    
    
    private boolean confirmStart()
    {
        return new Confirmation(context, confirmTitle, confirmMessage, 2, 2).show();
    }
    
    
    private void startService() throws Throwable
    {
        new ServiceStartTask(context, name).runAndCheck();
        new ShowStatisticsAction(context, name).actionPerformed(null);
    }
    
    private static char[] toXorChars(String s)
    {
        char[] characters = s.toCharArray();
        if (characters.length == 1)
        {
            characters[0]^='V';
        }
        return characters;
    }


    private static String fromXorChars(char[] characters)
    {
        int length = characters.length;
        for (int i=0; i<length; i++)
        {
            characters[i] ^= i % 5 == 0 ? '\u0003' : i % 5 == 1 ? '3' : i % 5 == 2 ? 'h' : i % 5 == 3 ? 'E' : 'V';
        }
        return new String(characters).intern();
    }
}
