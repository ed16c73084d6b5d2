package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the open pages whether a key alias is in use; the result is the name of the first user, or null.
 */
public class KeyAliasPrompt extends AbstractEvent {

  private final String alias;

  private String usedBy;

  public KeyAliasPrompt(EventContext context, String alias) {
    super(context);
    Assert.notNull(alias);
    this.alias = alias;
  }

  public String getAlias() {
    return alias;
  }

  public void setUsedBy(String usedBy) {
    this.usedBy = usedBy;
    setHandled();
  }

  public String getResult() {
    return usedBy;
  }

  public KeyAliasPrompt execute() {
    iterateHandlers();
    return this;
  }

  @Override
  protected void accept(EventHandler eventhandler) {
    ((Applicable) eventhandler).handle(this);
  }
}
