package com.elrorio.inet;

/**
 * Handler of {@link KeyStoreEvent}; see {@link CommandEventHandler}.
 */
public interface KeyStoreHandler extends CommandEventHandler {
}
