/*
 * Base for tabbed panels with a single tab whose bordered, scrollable content is a StandardPanel.
 * addLabel and finish pass through to that panel, and the tab caption is the title resolved
 * through StringResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.ContentLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class TabPanel extends AbstractTabbedPanel {

    protected final String title;

    protected final StandardPanel panel;

    protected TabPanel(EventContext context, String title) {
        super(context);
        // title and panel must be set before addTab, because toString reads title and
        // createContentPane wraps panel; in the other order the scroll pane would hold null
        // instead of the panel.
        this.title = title;
        panel = new StandardPanel();
        panel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(toString(), createContentPane());
    }

    public void addLabel(String title, String source) {
        panel.addLabel(new ContentLabel(title, source));
    }

    public void finish() {
        panel.finish();
    }

    @Override
    public String toString() {
        // A new StringResource is built on each call, so the title is looked up again every time.
        return (new StringResource(context, title)).toString();
    }

    private JComponent createContentPane()
    {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(new JScrollPane(panel));
        contentPane.setBorder(UITools.createRecommendedBorder());
        return contentPane;
    }
}
