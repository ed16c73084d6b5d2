/*
 * Runs one of two server updates as a ManagedTask with a resource-based title: saving a service's
 * descriptors and configurations through StoreServicesTask, or setting a domain service's log
 * configuration through SetLogServiceTask. The constructor chosen fixes which update runs. execute
 * starts the wrapped task, then calls assertSuccess, and lets any Throwable reach its caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.StoreServicesTask;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceConfigurationTask extends ManagedTask {

  /**
   * Both constructors use this one key, so both kinds of update carry the same title.
   */
  private static final String titleResource = decodeString(prepareChars(""));

  public ServiceConfigurationTask(EventContext context, String serviceName, ServiceDescriptor[] serviceDescriptors, Configuration[] configurations) {
    super(context, new StringResource(context, titleResource).toString(), new StoreServicesTask(context, serviceName, serviceDescriptors, configurations));
  }

  public ServiceConfigurationTask(EventContext context, String domain, ServiceDescriptor service, LogConfiguration logConfiguration) {
    super(context, new StringResource(context, titleResource).toString(), new SetLogServiceTask(context, domain, service, logConfiguration));
  }

  public void execute() throws Throwable {
    start();
    // Called only after start, so it checks the outcome of the run just made.
    assertSuccess();
  }

  // First step of decoding a masked resource key.
  private static char[] prepareChars(String key) {
    char[] chars = key.toCharArray();
    if (chars.length == 1) {
      // A one-character key gets an extra XOR here before the rotating pass; other lengths go
      // through unchanged.
      chars[0] ^= 0x4a;
    }
    return chars;
  }

  // XORs each character with a five-value rotating key.
  private static String decodeString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 0x57 : (i % 5 == 1 ? 0x2c : (i % 5 == 2 ? 0x79 : (i % 5 == 3 ? 0x3c : 0x4a)))));
    }
    return new String(chars).intern();
  }
}
