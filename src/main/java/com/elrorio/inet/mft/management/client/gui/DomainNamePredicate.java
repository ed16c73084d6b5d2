package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Matches the descriptor of the domain a new trigger is added to (DeleteTriggerAction), as DomainNameMatcher does
 * for EditTriggerAction.
 */
final class DomainNamePredicate extends UnaryPredicate<DomainDescriptor> {
  private final DeleteTriggerAction action;

  DomainNamePredicate(DeleteTriggerAction action) {
    this.action = action;
  }

  @Override
  public boolean evaluate(DomainDescriptor descriptor) {
    return descriptor.getName().equals(DeleteTriggerAction.getKey(action));
  }
}
