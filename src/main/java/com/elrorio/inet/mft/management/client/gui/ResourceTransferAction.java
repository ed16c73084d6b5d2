/*
 * Lets the user pick a resource in a ResourceSelectionDialog, transfer it to a fixed target
 * location, and then record it in the shared ResourceList. The same dialog is shown repeatedly
 * until the user cancels, picks nothing, or a transfer succeeds. A pick already in the list is
 * reported, and unless ClientOptions.allowDuplicates is set the user is asked again. Each transfer
 * is preceded by a check that the network license allows resource services, and failures surface
 * as notifications or fired ErrorEvents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

final class ResourceTransferAction extends ContextAction {

  private final ResourceList resourceSelection;
  private final String target;

  /**
   * Six keys used by position: 4 and 5 name and describe the action, 0 and 1 belong to the
   * duplicate notice, and 2 and 3 to the license notice.
   */
  private static final String[] labels =
    {decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

  public ResourceTransferAction(EventContext context, String targetLocation, ResourceList resources) {
    super(context, labels[4], labels[5]);
    Assert.notNull(targetLocation);
    target = targetLocation;
    Assert.notNull(resources);
    resourceSelection = resources;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    // The option is read once per activation, so a change while the loop runs takes effect on the
    // next press.
    boolean allowDuplicates = ClientOptions.allowDuplicates;
    ResourceSelectionDialog dialog = new ResourceSelectionDialog(context);
    // the dialog is shown again until it is canceled or a resource is added
    while (!runSelectionDialog(dialog)) {
      // Closing the dialog without a chosen resource ends the action just like canceling it.
      ResourceDescriptor descriptor = dialog.getResource();
      if (descriptor == null) {
        return;
      }

      if (resourceSelection.contains(descriptor)) {
        new Notification(context, labels[1], labels[0], 0).show(descriptor);
        // Example: with allowDuplicates false, a repeated pick shows the notice and reopens the
        // dialog; with it true, the notice is shown and the transfer goes ahead anyway.
        if (!allowDuplicates) {
          continue;
        }
      }

      // If either the license check or the transfer fails, the loop reopens the same dialog
      // instance so the user can try again; the list is only updated after a successful transfer.
      if (isResourceService() && transferResource(descriptor)) {
        resourceSelection.add(descriptor);
        return;
      }
    }
  }

  private boolean runSelectionDialog(ResourceSelectionDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Any Throwable from the task is fired as an ErrorEvent and turned into false, so the caller
   * never sees the exception.
   */
  private boolean transferResource(ResourceDescriptor descriptor) {
    try {
      new DescriptorTask(context, target, descriptor).runAndWait();
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
      return false;
    }
    return true;
  }

  private boolean isResourceService() {
    try {
      NetworkInfoProvider infoProvider = NetworkInfoProvider.getInstance(context);
      if (infoProvider.isAllowed(ResourceServiceDescriptor.class)) {
        return true;
      }

      // The licensed product name is passed as the notice's argument.
      new Notification(context, labels[3], labels[2], 0).show(infoProvider.getLicense().getProductName());
      return false;
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
      return false;
    }
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 55);
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 81 : i % 5 == 1 ? 34 : i % 5 == 2 ? 80 : i % 5 == 3 ? 86 : 55));
    }
    return new String(chars).intern();
  }
}
