package com.elrorio.util.event;

/**
 * A callback interface which receives an {@link Event} object.
 *
 * @see Event
 */
public interface EventHandler {
}
