/*
 * Runnable that disposes the given ServerApplication when run, so disposal can be handed to a
 * thread or executor.
 */
package com.elrorio.inet.mft.management.server;

class ServerApplicationRunner implements Runnable {

    final ServerApplication application;

    ServerApplicationRunner(ServerApplication application) {
        this.application = application;
    }

    public void run() {
        application.dispose();
    }
}
