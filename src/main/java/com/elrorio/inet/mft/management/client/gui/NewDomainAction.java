/*
 * Runs the new-domain flow. It opens a setup wizard and builds a domain descriptor from the
 * entries, the required services, the licensed optional services and the loaded configurations.
 * The domain is then saved, reloaded by name, added to the client model and started through
 * DomainAction. buildDomain, validateServices, addAvailableServices and attachConfigurations form
 * the build step that actionPerformed runs after each accepted wizard pass. A rejected build shows
 * a notification and throws, which sends the user back into the same wizard until the domain is
 * stored or the wizard is cancelled. A running flag keeps a second call from starting the flow
 * while one is in progress.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

final class NewDomainAction extends ContextAction {

    private static final String TITLE;

    private static final String ERROR_TITLE;

    private static final String PERMISSION_MESSAGE;

    private static final String DUPLICATE_TITLE;

    private static final String WIZARD_TITLE;

    private static final String SERVICE_MESSAGE;

    private static final String FAILED_TITLE;

    /**
     * Shared descriptor instances for the optional services; addAvailableServices adds those whose
     * class the license allows, in this array's order.
     */
    private static final ServiceDescriptor[] SERVICE_DESCRIPTORS;

    /**
     * Entries 0 and 1 frame the domain name in the not-found message; entry 2 is the software
     * version set on the SFTP configuration.
     */
    private static final String[] MESSAGES;

    static {
        String[] messages = new String[3];
        ERROR_TITLE = decodeString(decodeChars(""));
        PERMISSION_MESSAGE = decodeString(decodeChars(""));
        DUPLICATE_TITLE = decodeString(decodeChars(""));
        WIZARD_TITLE = decodeString(decodeChars(""));
        SERVICE_MESSAGE = decodeString(decodeChars(""));
        TITLE = decodeString(decodeChars(""));
        FAILED_TITLE = decodeString(decodeChars(""));
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        MESSAGES = messages;
        SERVICE_DESCRIPTORS = new ServiceDescriptor[] {
            new StatisticsServiceDescriptor(), new ReportServiceDescriptor(), new ResourceServiceDescriptor(), new EventServiceDescriptor(), new AccountAuthenticationServiceDescriptor(), new IPAccessServiceDescriptor(), new DirectoryMonitorServiceDescriptor(), new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()
        };
    }

    private final ClientModel domainManager;

    /**
     * Read and written under this action's monitor; true while actionPerformed is inside the
     * wizard loop.
     */
    private boolean running;

    public NewDomainAction(EventContext context, ClientModel domainManager) {
        super(context, TITLE, WIZARD_TITLE);
        setAccelerator(78, 2);
        Assert.notNull(domainManager);
        this.domainManager = domainManager;
    }

    public synchronized void actionPerformed(ActionEvent event) {
        // Java monitors are reentrant, so a nested call on the same thread would pass
        // synchronized; this flag is what makes such a call return at once.
        if (running) {
            return;
        }
        running = true;
        try {
            NetworkInfoProvider policy = NetworkInfoProvider.getInstance(context);
            ServerSetupWizard wizard = new ServerSetupWizard(context);
            // The allowed list holds descriptor classes, which is why the later checks pass
            // getClass() to contains.
            List serviceDescriptors = Arrays.asList(policy.getAllowedServices());
            // Reopen the wizard until the domain is created or the user cancels
            while (!runWizard(wizard)) {
                try {
                    String version = policy.getLicense().getProductName();
                    // buildDomain throws after showing its own notification when the name already
                    // exists or a service is not allowed; the catch below then fires an ErrorEvent
                    // and the loop reopens the wizard.
                    DomainDescriptor domain = buildDomain(wizard, serviceDescriptors, version);
                    new DomainSaver(context, domain).save();
                    // The node added to the model is built from the descriptor loaded back from
                    // the domain list, not from the one assembled here.
                    DomainDescriptor domainDescriptor = findDomainDescriptor(domain.getName());
                    NavigationNodes nodes = domainManager.addDomain(domainDescriptor);
                    // This DomainAction never had updateText called, so its running flag is false;
                    // it goes straight to DomainStarter and then to the statistics view, with a
                    // null event.
                    new DomainAction(context, nodes.getDomainName()).actionPerformed(null);
                    return;
                } catch (Throwable exception) {
                    new ErrorEvent(context, exception, true).fire();
                }
            }
            return;
        } catch (Throwable exception1) {
            new ErrorEvent(context, exception1, true).fire();
            return;
        } finally {
            // Reset in finally so every exit, including cancel and errors outside the loop, lets
            // the action run again.
            running = false;
        }
    }

    private DomainDescriptor findDomainDescriptor(String domainName)
        throws Throwable
    {
        boolean batchMode = MainWindow.shortCircuit;
        // Loads the full domain list; if no name matches, an Exception naming the domain is thrown
        // and reaches the wizard loop's catch.
        DomainDescriptor[] domains = new DomainLoadTask(context).runAndCheck().getDomains();
        int i = 0;
        while (i < domains.length) {
            // domainName is the receiver of equals, so a null name throws NullPointerException
            // here.
            if (domainName.equals(domains[i].getName())) {
                return domains[i];
            }
            i++;
            if (batchMode) {
                break;
            }
        }
        throw new Exception(MESSAGES[1] + domainName + MESSAGES[0]);
    }

    private boolean runWizard(ServerSetupWizard wizard)
    {
        wizard.setVisible(true);
        wizard.dispose();
        // The cancel state is read from the wizard after it has been disposed.
        return wizard.isCanceled();
    }

    private DomainDescriptor buildDomain(ServerSetupWizard wizard, List serviceDescriptors, String version)
        throws Throwable
    {
        DomainDescriptor domain = wizard.getDomainDescriptor();
        // A name the client model already holds is rejected before any service is added.
        if (domainManager.containsDomain(domain.getName()))
        {
            showDuplicateError(domain.getName());
            // This Exception has no message; the user has already seen the duplicate notification.
            throw new Exception();
        }
        // Transport, datastore and log services always come from the wizard. validateServices then
        // checks every descriptor the domain holds at this point, including these three.
        domain.addServiceDescriptor(wizard.getTransportServiceDescriptor());
        domain.addServiceDescriptor(wizard.getDatastoreServiceDescriptor());
        domain.addServiceDescriptor(wizard.getLogServiceDescriptor());
        if (!validateServices(domain.getServiceDescriptors(), serviceDescriptors, version))
            throw new Exception();
        // Optional services are added after validation, so they are filtered only by license and
        // not checked with ServiceAccessEvent.
        addAvailableServices(domain, serviceDescriptors);
        attachConfigurations(domain);
        return domain;
    }

    private void showDuplicateError(String messageParam)
    {
        (new Notification(context, ERROR_TITLE, DUPLICATE_TITLE)).show(messageParam);
    }

    private boolean validateServices(ServiceDescriptor[] newDescriptors, List serviceDescriptors, String version)
    {
        boolean batchMode = MainWindow.shortCircuit;
        int i = 0;
        // Stops at the first rejected descriptor; if the second of three fails the permission
        // check, for example, the third is never examined and false is returned.
        while (i < newDescriptors.length)
        {
            ServiceDescriptor newDescriptor = newDescriptors[i];
            try
            {
                (new ServiceAccessEvent(context, newDescriptor, null)).check();
                // The message for an unlicensed service gets the service name and the licensed
                // product name, which is passed in as version.
                if (!serviceDescriptors.contains(newDescriptor.getClass()))
                {
                    (new Notification(context, ERROR_TITLE, SERVICE_MESSAGE)).show(new Object[] {
                        newDescriptor.toString(), version
                    });
                    return false;
                }
            }
            catch (PermissionException exception)
            {
                (new Notification(context, ERROR_TITLE, PERMISSION_MESSAGE)).show(newDescriptor);
                return false;
            }
            i++;
            if (batchMode)
                break;
        }

        return true;
    }

    private void addAvailableServices(DomainDescriptor domain, List serviceDescriptors)
    {
        boolean batchMode = MainWindow.shortCircuit;
        int i = 0;
        while (i < NewDomainAction.SERVICE_DESCRIPTORS.length)
        {
            ServiceDescriptor service = NewDomainAction.SERVICE_DESCRIPTORS[i];
            if (serviceDescriptors.contains(service.getClass()))
                domain.addServiceDescriptor(service);
            i++;
            if (batchMode)
                break;
        }

    }

    private void attachConfigurations(DomainDescriptor domain)
        throws Throwable
    {
        Configuration[] configurations = new DescriptorFactory(context).load().getConfigurations();
        // Picks the first configuration that is an SftpConfiguration; when find returns null, the
        // configurations are attached without that change.
        SftpConfiguration sftpConfiguration = (SftpConfiguration)Algorithms.find(configurations, new Instance(SftpConfiguration.class));
        if (sftpConfiguration != null)
            sftpConfiguration.setSoftwareVersion(MESSAGES[2]);
        domain.setConfigurations(configurations);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String src)
    {
        char[] dest = src.toCharArray();
        // Only a one-character input is altered, here by XOR with 70.
        if (dest.length == 1) {
            dest[0] ^= 70;
        }
        return dest;
    }

    // Second step: XORs each character with a key chosen by its position.
    private static String decodeString(char[] src)
    {
        int srcLength = src.length;
        for (int i = 0; i < srcLength; i++) {
            char orig = src[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 70;
                    break;
            }
            // Uses the keys 103, 26, 5, 55 and 70 by position; index 5, for example, wraps to 0
            // and uses 103, and the array is changed in place.
            src[i] = (char) (orig ^ key);
        }
        return new String(src).intern();
    }
}
