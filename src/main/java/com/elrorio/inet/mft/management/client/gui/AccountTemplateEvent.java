/*
 * Carries a template-name filter to the registered handlers and brings back the account templates
 * they supply. fire runs each handler through accept, which casts it to AccountTemplateHandler. A
 * handler answers by calling setTemplates, which marks the event handled. fire then asserts that
 * this happened and returns the event, so callers can chain getTemplates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountTemplateEvent extends AbstractEvent {

  public AccountTemplateEvent(EventContext context, String withNameLike) {
    super(context);
    Assert.notNull(withNameLike);
    name = withNameLike;
  }

  public String getName() {
    return name;
  }

  public AccountTemplate[] getTemplates() {
    return templates;
  }

  public void setTemplates(AccountTemplate[] newTemplates) {
    Assert.notNull(newTemplates);
    templates = newTemplates;
    setHandled();
  }

  public AccountTemplateEvent fire() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler handler) {
    ((AccountTemplateHandler) handler).handle(this);
  }

  private final String name;
  private AccountTemplate[] templates;

}
