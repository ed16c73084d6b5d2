package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Menu bar of the main window: the server and domain actions, then help and the about box.
 */
final class MenuBar extends JMenuBar {

    public MenuBar(MainWindow window) {
        EventContext context = window.getEventContext();

        JMenu server = new JMenu();
        server.add(new NewDomainAction(context, window));
        server.add(new RefreshDomainsAction(window));
        server.add(new ServerSettingsAction(context, window));
        server.add(new OpenAction(context, window));
        server.add(new ExportAction(context, window));
        add(server);

        JMenu help = new JMenu();
        help.add(new HelpAction(context));
        help.add(new AboutAction(window));
        add(help);
    }
}
