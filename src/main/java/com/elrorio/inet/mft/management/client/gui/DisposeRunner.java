/*
 * Wraps firing an ApplicationDisposedEvent for the given application as a Runnable, so the event
 * is raised only when run() is called.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDisposedEvent;

class DisposeRunner
    implements Runnable {

  final GuiClientApplication application;

  DisposeRunner(GuiClientApplication application) {
    super();
    this.application = application;
  }

  public void run() {
    new ApplicationDisposedEvent(application).fire();
  }
}
