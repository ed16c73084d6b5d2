package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface InfoProvider extends EventHandler {
  void provideMonitors(AccountsLookupEvent event);
}
