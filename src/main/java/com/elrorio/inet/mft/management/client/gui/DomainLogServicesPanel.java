/*
 * Builds the tree-item editor for one domain's logging services. It shows four tabs: a log service
 * selector, a syslog panel, a log configuration panel and an audit spinner panel, with start and
 * stop buttons below them. The constructor loads the domain's first database or file log service
 * descriptor and its syslog descriptor into the editors. commit copies the editors into the
 * descriptor fields and rollback loads those fields back, so the fields always hold the last
 * committed state. While bound to ServiceAccessEvent it refuses other requesters the committed log
 * service, and destroy removes that binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanel;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainLogServicesPanel extends IdentifiedTreeItem2 implements LogServiceProvider {

    private static final String iconPath;
    private static final Icon icon;
    private static final String titleKey;
    private static final String descriptionKey;
    private static final String messages[];

    static {
        // The messages array fills three slots: index 0 places the buttons panel, index 1 is
        // passed to the selector and index 2 becomes the access-denial message.
        String as[] = new String[3];
        iconPath = xorDecode(toXorChars(""));
        titleKey = xorDecode(toXorChars(""));
        descriptionKey = xorDecode(toXorChars(""));
        as[0] = xorDecode(toXorChars(""));
        as[1] = xorDecode(toXorChars(""));
        as[2] = xorDecode(toXorChars(""));
        messages = as;
        // The icon is loaded once for the class from the class loader resource at iconPath and is
        // shared by every instance.
        icon = new ImageIcon(DomainLogServicesPanel.class.getClassLoader().getResource(iconPath), "");
    }

    /**
     * The last committed log service descriptor. It is null when the domain has no database or
     * file log service, and is read by rollback and onServiceAccessRequest.
     */
    private ServiceDescriptor logServiceDescriptor;
    private ServiceDescriptor syslogDescriptor;
    private final ServiceEditorSelector logServicePanel;
    private final SyslogServicePanel syslogPanel;
    private final LogConfigurationPanel configPanel;
    private final SpinnerTextPanel auditPanel;
    private final Action startAction;
    private final Action stopAction;
    public static boolean debugEnabled;

    public DomainLogServicesPanel(EventContext eventcontext, DomainDescriptor domaindescriptor) throws Throwable {
        super(eventcontext, domaindescriptor.getName());
        // Both descriptors are looked up before the editors exist, so they can be loaded into them
        // further down.
        logServiceDescriptor = findLogServiceDescriptor(domaindescriptor);
        syslogDescriptor = domaindescriptor.findServiceDescriptor(SyslogServiceDescriptor.class);
        // The selector's choices come from a DescriptorBuilder for LogServiceDescriptor types
        // under this domain's name.
        logServicePanel = new ServiceEditorSelector(messages[1], (new StringResource(context, titleKey)).toString(), (new StringResource(context, descriptionKey)).toString(), (new DescriptorBuilder(context, domaindescriptor.getName(), LogServiceDescriptor.class)).build().getDescriptors(), true);
        logServicePanel.applyRecommendedBorder();
        syslogPanel = new SyslogServicePanel(context);
        configPanel = new LogConfigurationPanel(context, domaindescriptor.getConfigurations());
        auditPanel = new SpinnerTextPanel(context, domaindescriptor.getName());
        startAction = new StartAction(context, this);
        stopAction = new StopAction(context, this);
        // Each tab title is taken from its panel's toString.
        tabbedPane.addTab(logServicePanel.toString(), logServicePanel);
        tabbedPane.addTab(syslogPanel.toString(), syslogPanel);
        tabbedPane.addTab(configPanel.toString(), configPanel);
        tabbedPane.addTab(auditPanel.toString(), auditPanel);
        add(createButtonsPanel(), messages[0]);
        logServicePanel.setServiceDescriptor(logServiceDescriptor);
        syslogPanel.setServiceDescriptor(syslogDescriptor);
        // This binding must be matched by the unbind in destroy.
        context.bind(ServiceAccessEvent.class, this);
        // shared counter bumped while the static flag is set
        if (debugEnabled) {
            AbstractEvent.counter++;
        }
    }

    /**
     * Only the log service and syslog editors are validated; the configuration and audit tabs are
     * not checked.
     */
    public boolean isConfigurationCorrect() {
        return logServicePanel.isCorrect() && syslogPanel.isCorrect();
    }

    /**
     * Callers must handle null, which is returned whenever the selector reports an incorrect
     * entry.
     */
    public ServiceDescriptor getLogServiceDescriptor() {
        return logServicePanel.isCorrect() ? logServicePanel.getServiceDescriptor() : null;
    }

    public LogConfiguration getLogConfiguration() {
        return configPanel.getConfiguration();
    }

    public SyslogServiceDescriptor getSyslogServiceDescriptor() {
        // The cast relies on the syslog panel holding a SyslogServiceDescriptor.
        return syslogPanel.isCorrect() ? (SyslogServiceDescriptor)syslogPanel.getServiceDescriptor() : null;
    }

    /**
     * The editor contents become the new rollback baseline and the descriptor guarded against
     * other requesters. The audit panel is left out.
     */
    public void commit() {
        logServiceDescriptor = logServicePanel.getServiceDescriptor();
        syslogDescriptor = syslogPanel.getServiceDescriptor();
        configPanel.commit();
    }

    /**
     * Restores the editors from the committed fields and reloads the configuration panel, dropping
     * uncommitted edits.
     */
    public void rollback() {
        logServicePanel.setServiceDescriptor(logServiceDescriptor);
        syslogPanel.setServiceDescriptor(syslogDescriptor);
        configPanel.load();
    }

    public void onServiceAccessRequest(ServiceAccessEvent serviceaccessevent) {
        // Access is denied only when a committed descriptor exists, the requester is another
        // object and the descriptors are equal. For example, a second panel asking for this
        // domain's file log service is refused, while this panel's own request passes.
        if (logServiceDescriptor != null && this != serviceaccessevent.getRequester() && logServiceDescriptor.equals(serviceaccessevent.getServiceDescriptor())) {
            serviceaccessevent.setDenied(new PermissionException(messages[2]));
        }
    }

    /**
     * The popup reuses the button actions, so menu items and buttons share the same enabled state;
     * i and j are relative to component.
     */
    public void showMenu(Component component, int i, int j) {
        JPopupMenu jpopupmenu = new JPopupMenu();
        JMenuItem jmenuitem = new JMenuItem(startAction);
        // Style 0 is Font.PLAIN, which removes any bold or italic.
        jmenuitem.setFont(jmenuitem.getFont().deriveFont(0));
        jpopupmenu.add(jmenuitem);
        JMenuItem jmenuitem1 = new JMenuItem(stopAction);
        jmenuitem1.setFont(jmenuitem1.getFont().deriveFont(0));
        jpopupmenu.add(jmenuitem1);
        jpopupmenu.show(component, i, j);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return logServicePanel.toString();
    }

    @Override
    public void destroy() {
        // Unbinding first stops access events reaching a panel that is being torn down.
        context.unbind(ServiceAccessEvent.class, this);
        super.destroy();
    }

    private JPanel createButtonsPanel() {
        JButton ajbutton[] = new JButton[2];
        ajbutton[0] = new JButton(startAction);
        ajbutton[1] = new JButton(stopAction);
        JPanel jpanel = UITools.createButtonsPanel(ajbutton, 2);
        // A 12-pixel top gap separates the buttons from the tabs.
        jpanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jpanel;
    }

    private ServiceDescriptor findLogServiceDescriptor(DomainDescriptor domaindescriptor) {
        Class aclass[] = new Class[2];
        aclass[0] = DBLogServiceDescriptor.class;
        aclass[1] = FileLogServiceDescriptor.class;
        ServiceDescriptor aservicedescriptor[] = domaindescriptor.findServiceDescriptors(aclass);
        // The first match is taken, or null when the domain has neither kind.
        return aservicedescriptor.length <= 0 ? null : aservicedescriptor[0];
    }

    /**
     * XORs with 'x' only when the array has exactly one char; longer arrays are returned unchanged
     * for xorDecode. String.toCharArray gives a fresh array, so the source string is not altered.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 'x';
        }
        return ac;
    }

    // XORs each char with a key cycling over five values
    private static String xorDecode(char ac[]) {
        // Decodes in place, choosing the key by j % 5; for example, index 7 gives 7 % 5 = 2, so
        // key 42. The result is interned, so equal results share one instance.
        int i = ac.length;
        for (int j = 0; i > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 120;
                    break;
            }
            ac[j] = (char) (ac[j] ^ key);
        }

        return (new String(ac)).intern();
    }

}
