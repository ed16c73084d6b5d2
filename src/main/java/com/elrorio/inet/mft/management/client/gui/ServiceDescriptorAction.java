/*
 * Starts the authentication service chosen in an AuthenticationServicePanel for that panel's
 * domain. An activation goes ahead only if the license permits the chosen descriptor's class, a
 * ServiceStartupCheck reports ready, and the panel still yields a descriptor. It then runs
 * ServiceStartTask4 to completion, commits the panel's selection and lets the check launch what it
 * needs. Any Throwable on this path is reported through an ErrorEvent instead of escaping.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceDescriptorAction extends ContextAction {

  private final AuthenticationServicePanel descriptorSource;
  /**
   * Indices 3 and 2 give the action's name and description; 0 and 1 give the title and message of
   * the unlicensed-service notice.
   */
  private static final String[] labels =
    {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
    };

  public ServiceDescriptorAction(EventContext context, AuthenticationServicePanel descSource) {
    super(context, labels[3], labels[2]);
    Assert.notNull(descSource);
    descriptorSource = descSource;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    try {
      if (!isSupported()) {
        return;
      } else {
        ServiceStartupCheck check = new ServiceStartupCheck(context, descriptorSource.getDomainName());
        if (!check.isReady()) {
          return;
        }

        // The descriptor is read from the panel again after isSupported has read it; a null here
        // ends the action without a message.
        ServiceDescriptor descriptor = descriptorSource.getServiceDescriptor();
        if (descriptor == null) {
          return;
        }

        new ServiceStartTask4(context, descriptorSource.getDomainName(), descriptor).startAndWait();
        // This is reached only after the start task has returned without throwing, so a failed
        // start leaves the panel selection uncommitted.
        descriptorSource.commitSelection();
        check.launchIfNeeded();
      }
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  private boolean isSupported() throws Throwable {
    NetworkInfoProvider infoProvider = NetworkInfoProvider.getInstance(context);
    ServiceDescriptor descriptor = descriptorSource.getServiceDescriptor();

    // Licensing is checked against the descriptor's runtime class, so each service type is allowed
    // or refused on its own. A refusal names both the service and the licensed product.
    if (!infoProvider.isAllowed(descriptor.getClass())) {
      showNotification(descriptor.toString(), infoProvider.getLicense().getProductName());
      return false;
    }

    return true;
  }

  private void showNotification(String serviceDescriptor, String errorMessage) {
    // Both values are passed as one argument array for the notice's message.
    new Notification(context, labels[0], labels[1]).show(new Object[]{serviceDescriptor, errorMessage});
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 127);
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 13 : i % 5 == 1 ? 19 : i % 5 == 2 ? 70 : i % 5 == 3 ? 56 : 127));
    }
    return new String(chars).intern();
  }
}
