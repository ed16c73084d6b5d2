/*
 * Receiver contract for IpAccessRulesEvent; the event casts each handler to this type before
 * calling onIpAccessRules.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IpAccessRulesHandler extends EventHandler {
    void onIpAccessRules(IpAccessRulesEvent event);
}
