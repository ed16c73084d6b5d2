package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter {
    final MainWindow owner;

    WindowClosingAdapter(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // ExitAction is run with the main window's context and a null event, so its
        // actionPerformed must not depend on the event argument.
        new ExitAction(MainWindow.getContext(owner)).actionPerformed(null);
    }
}
