package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Matches the descriptor of the domain whose triggers the action edits.
 */
final class DomainNameMatcher extends UnaryPredicate<DomainDescriptor> {

  private final EditTriggerAction action;

  DomainNameMatcher(EditTriggerAction action) {
    this.action = action;
  }

  @Override
  public boolean evaluate(DomainDescriptor descriptor) {
    return descriptor.getName().equals(EditTriggerAction.getDomainName(action));
  }
}
