/*
 * Multi-step wizard that collects a domain descriptor and one service descriptor each for the
 * transport, log and datastore services. The domain step comes from a field initializer. Each
 * service step is a CompositeService built with a localized title, description and help text and
 * the descriptors that DescriptorBuilder returns for its descriptor class. The getters read each
 * step's current choice, and the window title reports the current step over the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

public final class ServerSetupWizard extends AbstractWizard
{

    public ServerSetupWizard(EventContext context)
    {
        // The title passed here is replaced by setTitle at the end of the constructor, once the
        // steps exist.
        super(null, "", context);
        int counter = GuiFlags.counter;
        // domainStep is already set, because field initializers run right after super returns and
        // use the context that super stored.
        addStep(domainStep);
        // Steps follow the order they are added: domain, transport, log, datastore.
        transportStep = new CompositeService(this.context, (new StringResource(this.context, transportTitle)).toString(), (new StringResource(this.context, transportDescription)).toString(), (new StringResource(this.context, transportHelp)).toString(), (new DescriptorBuilder(this.context, "", TransportServiceDescriptor.class)).build().getDescriptors(), true);
        addStep(transportStep);
        logStep = new CompositeService(this.context, (new StringResource(this.context, logTitle)).toString(), (new StringResource(this.context, logDescription)).toString(), (new StringResource(this.context, logHelp)).toString(), (new DescriptorBuilder(this.context, "", LogServiceDescriptor.class)).build().getDescriptors(), true);
        addStep(logStep);
        datastoreStep = new CompositeService(this.context, (new StringResource(this.context, datastoreTitle)).toString(), (new StringResource(this.context, datastoreDescription)).toString(), (new StringResource(this.context, datastoreHelp)).toString(), (new DescriptorBuilder(this.context, "", DatastoreServiceDescriptor.class)).build().getDescriptors(), true);
        addStep(datastoreStep);
        // Called after every addStep so that steps.size() includes the steps added above.
        setTitle(getTitle());
        if(AbstractEvent.dispatchDepth != 0)
        {
            counter++;
            GuiFlags.counter = counter;
        }
    }

    @Override
    public String getTitle()
    {
        // currentItem is zero-based, hence the +1. With only the four steps added here, the first
        // page passes 1 and 4 to the format.
        Object objects[] = {
            new Integer(currentItem + 1), new Integer(steps.size())
        };
        return (new StringResource(context, titleFormat)).toString(objects);
    }

    /**
     * Each getter reads its step when called, so the result reflects whatever that step holds at
     * that moment.
     */
    public DomainDescriptor getDomainDescriptor()
    {
        return domainStep.getDescriptor();
    }

    public ServiceDescriptor getTransportServiceDescriptor()
    {
        return transportStep.getServiceDescriptor();
    }

    public ServiceDescriptor getLogServiceDescriptor()
    {
        return logStep.getServiceDescriptor();
    }

    public ServiceDescriptor getDatastoreServiceDescriptor()
    {
        return datastoreStep.getServiceDescriptor();
    }

    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x18;
        return chars;
    }

    // Strings are stored XOR-encoded with a five-value rotating key.
    private static String decodeString(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 107;
                break;
            case 1:
                key = 122;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 4;
                break;
            default:
                key = 24;
                break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String titleFormat;
    private static final String transportTitle;
    private static final String transportDescription;
    private static final String transportHelp;
    private static final String logTitle;
    private static final String logDescription;
    private static final String logHelp;
    private static final String datastoreTitle;
    private static final String datastoreDescription;
    private static final String datastoreHelp;
    /**
     * Initialized before the constructor body runs, so addStep(domainStep) never sees null.
     */
    private final DomainPanel domainStep = new DomainPanel(context);
    private final CompositeService transportStep;
    private final CompositeService logStep;
    private final CompositeService datastoreStep;

    static 
    {
        logDescription = decodeString(decodeChars(""));
        transportDescription = decodeString(decodeChars(""));
        datastoreDescription = decodeString(decodeChars(""));
        transportTitle = decodeString(decodeChars(""));
        titleFormat = decodeString(decodeChars(""));
        transportHelp = decodeString(decodeChars(""));
        logTitle = decodeString(decodeChars(""));
        datastoreTitle = decodeString(decodeChars(""));
        logHelp = decodeString(decodeChars(""));
        datastoreHelp = decodeString(decodeChars(""));
    }
}
