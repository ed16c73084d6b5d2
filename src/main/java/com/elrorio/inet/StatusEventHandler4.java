/*
 * Handler contract for status notifications that carry an AbstractArgsCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler4 extends EventHandler {

    public void onStatus(AbstractArgsCommand paramArgsCommand);
}
