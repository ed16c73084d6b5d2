package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * What DbAuthenticationServicePanel and LdapAuthenticationServicePanel share: the provider name, the account
 * template choice (a check box and the templates of AccountTemplatesEvent), the test button (ServiceInstallAction)
 * and the layout (the fields of the subclass and the template in a scroll pane, the test button below).
 */
abstract class TemplateAuthenticationPanel extends ContextPanel implements ServiceEditor, ComponentChangeHandler {
    private static final String title = "";
    private static final String templateLabelKey = "";

    private final String providerName;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton testButton;

    protected TemplateAuthenticationPanel(EventContext context, String providerName) {
        super(context);
        Assert.notNull(providerName);
        this.providerName = providerName;
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        testButton = new JButton(new ServiceInstallAction(this.context, this));
    }

    /**
     * Sets the texts, lays the panel out and listens for the account templates; the subclass constructor calls it
     * once its fields are made.
     */
    protected void init() {
        setTexts();
        templateCheckBox.setText(new StringResource(context, templateLabelKey).toString());
        layoutPanel();
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    protected abstract void setTexts();

    /** Adds the labels and fields of the subclass, each row ending with "wrap". */
    protected abstract void addFields(JPanel panel);

    /** Selects the template of the descriptor being edited, if there is one. */
    protected abstract void reselectTemplate();

    /** The name of the chosen account template, or null when none is chosen. */
    protected String getSelectedTemplate() {
        return templateCheckBox.isSelected() && templateComboBox.getSelectedItem() != null
                ? templateComboBox.getSelectedItem().toString() : null;
    }

    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    public void handle(AccountTemplatesEvent event) {
        if (!providerName.equals(event.getName())) {
            return;
        }
        templateComboBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        reselectTemplate();
    }

    @Override
    public String toString() {
        return title;
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", "[][grow,fill]", ""));
        addFields(panel);
        new EnablingController(templateCheckBox, templateComboBox);
        templateCheckBox.setSelected(true);
        panel.add(templateCheckBox);
        panel.add(templateComboBox, "wrap");
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {testButton}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    protected void selectTemplate(String templateName) {
        for (int i = 0, count = templateComboBox.getItemCount(); i < count; i++) {
            if (((AccountTemplate) templateComboBox.getItemAt(i)).getName().equals(templateName)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }
}
