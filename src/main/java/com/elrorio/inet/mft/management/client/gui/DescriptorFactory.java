/*
 * A managed task that loads the Configuration array. It first reads an attribute cached in the
 * client's service context. If that attribute is absent, it runs a GetConfigurationsTask and
 * caches the result there. Because load resets the configurations field to null first, load must
 * finish without throwing before getConfigurations or findConfiguration return anything.
 * findConfiguration searches with an Instance functor built from the given class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetConfigurationsTask;
import com.elrorio.inet.mft.management.client.ClientConnector;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

public final class DescriptorFactory extends ManagedTask {

  private static final String titleKey = xorDecode(toXorChars(""));
  private static final String attributeKey = xorDecode(toXorChars(""));

  private Configuration[] configurations;

  public DescriptorFactory(EventContext context) {
    super(context, new StringResource(context, titleKey).toString(), true, new GetConfigurationsTask(context));
  }

  public Configuration[] getConfigurations() {
    return configurations;
  }

  public Configuration findConfiguration(Class type) {
    return Algorithms.find(configurations, new Instance(type));
  }

  public DescriptorFactory load() throws Throwable {
    // Cleared first, so a failed load does not leave configurations from an earlier call in place.
    configurations = null;
    if (!loadFromClient()) {
      start();
      // Checked before the task result is read. A failure that propagates out of load leaves
      // configurations null and skips caching.
      assertSuccess();
      configurations = ((GetConfigurationsTask)task).getConfigurations();
      saveToClient();
    }
    return this;
  }

  /**
   * Returns false when no cached attribute exists or connecting throws HandleException. Either
   * case makes load fall back to running the task.
   */
  private boolean loadFromClient() {
    try {
      Configuration[] attribute = (Configuration[])new ClientConnector(getEventContext())
          .connect()
          .getServiceContext()
          .getAttribute(attributeKey);
      if (attribute == null){
        return false;
      }
      configurations = attribute;
      return true;
    }
    catch (HandleException e) {
      return false;
    }
  }

  /**
   * A failure to cache is only reported as an ErrorEvent. load still returns normally with the
   * configurations it just fetched.
   */
  private void saveToClient() {
    try {
      new ClientConnector(getEventContext())
          .connect()
          .getServiceContext()
          .setAttribute(attributeKey, configurations);
    }
    catch (HandleException e) {
      new ErrorEvent(context, e).fire();
    }
  }

  /**
   * Only a one-character array is changed here, XORed with 110.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=110;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5; for example,
    // index 5 wraps back to key 90.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 90;
        case 1: yield 27;
        case 2: yield 11;
        case 3: yield 62;
        case 4: yield 110;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
