package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Editor of a domain's HTTP (web client) service: whether plain HTTP and HTTPS are allowed
 * (HttpServicePanelFactory supplies it), as WebDavServicePanel is for WebDAV.
 */
final class ServicePanel
extends ContextPanel
implements ServiceEditor {
    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();
    private static final String title = "";
    private static final String httpLabel = "";
    private static final String httpsLabel = "";

    public ServicePanel(EventContext context) {
        super(context);
        this.httpCheckBox.setText(httpLabel);
        this.httpsCheckBox.setText(httpsLabel);
        this.initLayout();
    }

    public ServicePanel(EventContext context, HttpServiceDescriptor descriptor) {
        this(context);
        this.setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof HttpServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new HttpServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        HttpServiceDescriptor descriptor = (HttpServiceDescriptor)serviceDescriptor;
        this.httpCheckBox.setSelected(descriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(descriptor.getHttpsAllowed());
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        JPanel panel = new JPanel(new MigLayout("", "", ""));
        panel.add(this.httpCheckBox, "wrap");
        panel.add(this.httpsCheckBox, "wrap");
        this.add(new JScrollPane(panel), BorderLayout.CENTER);
        this.add(UITools.createButtonsPanel(new JButton[0], 2), BorderLayout.SOUTH);
    }
}
