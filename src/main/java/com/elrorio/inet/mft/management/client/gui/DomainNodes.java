package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.PanelEvent;
import com.elrorio.inet.mft.ServiceHandler;
import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPresenter;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.inet.mft.subsystems.reporting.gui.ReportsPanel;
import com.elrorio.inet.mft.subsystems.reporting.gui.VisualReportsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Arrays;

import javax.swing.JComponent;

/**
 * The navigation tree nodes of one domain: its status node and the pages under it, the phone authentication page
 * (its subviews those that the panel factories give on PanelEvent) next to the authentication page.
 */
final class DomainNodes implements NavigationNodes {

    private final String domainName;
    private final StatisticsPanel statisticsPanel;
    private final DomainTreeItem domainItem;
    private final DomainConfigPanel configPanel;
    private final AuthenticationServicePanel authenticationPanel;
    private final PhoneAuthenticationPanel phonePanel;
    private final ServiceTabPanel datastorePanel;
    private final DomainLogServicesPanel logServicesPanel;
    private final ServiceLimitsPanel limitsPanel;
    private final IPAccessRulesPanel ipRulesPanel;
    private final DomainNode accountsNode;
    private final GroupsPanel groupsPanel;
    private final ResourcesPanel resourcesPanel;
    private final DirectoryMonitorPanel2 monitorsPanel;
    private final DomainTriggersPanel triggersPanel;
    private final PasswordServicePanel passwordPanel;
    private final ReportsPanel reportsPanel;

    public DomainNodes(EventContext context, DomainDescriptor descriptor, ClientModel model) throws Throwable {
        Assert.notNull(context);
        Assert.notNull(descriptor);
        domainName = descriptor.getName();
        statisticsPanel = new StatisticsPanel(context, domainName, model);
        domainItem = new DomainTreeItem(context, descriptor);
        configPanel = new DomainConfigPanel(context, descriptor);
        authenticationPanel = new AuthenticationServicePanel(context, descriptor);
        JComponent[] subviews = new PanelEvent(context).dispatch().getPanels();
        phonePanel = new PhoneAuthenticationPanel(new PhoneAuthenticationPresenter(context, domainName),
                descriptor.findServiceDescriptor(PFServiceDescriptor.class),
                Arrays.copyOf(subviews, subviews.length, ServiceHandler[].class));
        datastorePanel = new ServiceTabPanel(context, descriptor);
        logServicesPanel = new DomainLogServicesPanel(context, descriptor);
        limitsPanel = new ServiceLimitsPanel(context, descriptor);
        ipRulesPanel = new IPAccessRulesPanel(context, descriptor);
        accountsNode = new DomainNode(context, descriptor);
        groupsPanel = new GroupsPanel(context, descriptor);
        resourcesPanel = new ResourcesPanel(context, descriptor);
        monitorsPanel = new DirectoryMonitorPanel2(context, descriptor);
        triggersPanel = new DomainTriggersPanel(context, descriptor);
        passwordPanel = new PasswordServicePanel(context, descriptor);
        reportsPanel = new ReportsPanel(new VisualReportsPresenter(context, domainName));
        AccountTemplateServiceDescriptor templates = (AccountTemplateServiceDescriptor) descriptor.findServiceDescriptor(AccountTemplateServiceDescriptor.class);
        if (templates != null) {
            // the authentication editors offer the domain's account templates
            new AccountTemplatesEvent(context, domainName, templates.getTemplates()).fire();
        }
    }

    public String getDomainName() {
        return domainName;
    }

    public JComponent getTopNode() {
        return statisticsPanel;
    }

    public JComponent getFirstChildNode() {
        return domainItem;
    }

    public JComponent getSecondChildNode() {
        return configPanel;
    }

    public JComponent getThirdChildNode() {
        return authenticationPanel;
    }

    public JComponent getFifteenthChildNode() {
        return phonePanel;
    }

    public JComponent getFourthChildNode() {
        return datastorePanel;
    }

    public JComponent getFifthChildNode() {
        return logServicesPanel;
    }

    public JComponent getSixthChildNode() {
        return limitsPanel;
    }

    public JComponent getSeventhChildNode() {
        return ipRulesPanel;
    }

    public JComponent getEighthChildNode() {
        return accountsNode;
    }

    public JComponent getNinthChildNode() {
        return groupsPanel;
    }

    public JComponent getTenthChildNode() {
        return resourcesPanel;
    }

    public JComponent getEleventhChildNode() {
        return monitorsPanel;
    }

    public JComponent getTwelfthChildNode() {
        return triggersPanel;
    }

    public JComponent getThirteenthChildNode() {
        return passwordPanel;
    }

    public JComponent getFourteenthChildNode() {
        return reportsPanel.asJComponent();
    }

    public void destroy() {
        statisticsPanel.destroy();
        domainItem.destroy();
        configPanel.destroy();
        authenticationPanel.destroy();
        datastorePanel.destroy();
        logServicesPanel.destroy();
        limitsPanel.destroy();
        ipRulesPanel.destroy();
        accountsNode.destroy();
        groupsPanel.destroy();
        resourcesPanel.destroy();
        monitorsPanel.destroy();
        triggersPanel.destroy();
        passwordPanel.destroy();
    }
}
