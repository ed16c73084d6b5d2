/*
 * Wraps a name and an array of account templates as an event. fire() walks the registered handlers
 * through the inherited iteration, and accept hands this event to each handler's handle method.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplatesEvent
    extends AbstractEvent {
    public static boolean countEvents;

  private final String name;
  private final AccountTemplate[] templates;
  public static boolean suppressed;

  /**
   * A name that fails Assert.isValidString or a null template array is rejected before anything is
   * stored.
   */
  public AccountTemplatesEvent(EventContext context, String name, AccountTemplate[] templates) {
    super(context);
    Assert.isValidString(name);
    this.name = name;
    Assert.notNull(templates);
    this.templates = templates;
  }

  public String getName() {
    return name;
  }

  /**
   * The stored array itself is returned, so changes made through it are seen by every later
   * reader.
   */
  public AccountTemplate[] getTemplates() {
    return templates;
  }

  public void fire() {
    iterateHandlers();
  }

  protected void accept(EventHandler handler) {
    ((ComponentChangeHandler) handler).handle(this);
  }
}
