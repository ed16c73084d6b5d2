package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.IOException;

/**
 * Starts the help viewer (HelpApplication) in a Java process of its own, with the client's class path, so
 * that the help window stays usable while the client shows modal dialogs.
 */
final class HelpLauncher {

    private final EventContext context;

    public HelpLauncher(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void run() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), HelpApplication.class.getName())
                .inheritIO()
                .start();
    }
}
