package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;

/**
 * The "add" button of a domain's monitors page (DirectoryMonitorPanel2): a new directory monitor is edited in a
 * DirectoryMonitorPanel (asked again while its name is taken), stored on the server (MonitorStartTask) and added to
 * the table; as EditMonitorAction, only where the licence allows directory monitors.
 */
final class DirectoryMonitorAction extends ContextAction {
    private static final String actionNameKey = "";
    private static final String descriptionKey = "";
    private static final String dialogTitleKey = "";
    private static final String existsTitleKey = "";
    private static final String existsMessageKey = "";
    private static final String notificationTitleKey = "";
    private static final String notificationMessageKey = "";

    private final String domainName;
    private final DirectoryMonitorTableModel monitors;

    public DirectoryMonitorAction(EventContext context, String domainName, DirectoryMonitorTableModel monitors) {
        super(context, actionNameKey, descriptionKey);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(monitors);
        this.monitors = monitors;
    }

    public void actionPerformed(ActionEvent ae) {
        if (!checkService()) {
            return;
        }
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context, domainName);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), panel, context);
        DirectoryMonitor monitor;
        while (true) {
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) {
                return;
            }
            monitor = panel.buildMonitor();
            if (!containsName(monitor.getName())) {
                break;
            }
            new Notification(context, existsTitleKey, existsMessageKey, 0).show(monitor.getName());
        }
        try {
            new MonitorStartTask(context, domainName, monitor).startAndAssert();
            monitors.addMonitor(monitor);
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
        }
    }

    private boolean containsName(String name) {
        DirectoryMonitor[] current = monitors.getMonitors();
        for (int i = 0; i < current.length; i++) {
            if (current[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkService() {
        try {
            NetworkInfoProvider accessPolicy = NetworkInfoProvider.getInstance(context);
            if (accessPolicy.isAllowed(DirectoryMonitorServiceDescriptor.class)) {
                return true;
            }
            new Notification(context, notificationTitleKey, notificationMessageKey).show(accessPolicy.getLicense().getProductName());
            return false;
        } catch (Throwable error) {
            new ErrorEvent(context, error, true).fire();
            return false;
        }
    }
}
