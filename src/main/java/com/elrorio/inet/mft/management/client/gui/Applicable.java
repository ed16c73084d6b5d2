/*
 * Declares a handler interface with one callback that receives a KeyAliasPrompt event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface Applicable extends EventHandler {
    void handle(KeyAliasPrompt keyAliasPrompt);
}
