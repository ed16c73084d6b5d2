package com.elrorio.inet;

/**
 * A context that listens for the {@link NotifyEvent} of its enclosing context (service stop).
 */
public interface ContextEventListener extends NotifyEventListener {
}
