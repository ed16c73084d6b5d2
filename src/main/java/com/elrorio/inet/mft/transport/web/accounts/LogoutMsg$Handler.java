/*
 * Handler contract that LogoutMsg.accept casts to, so dispatch reaches handle(LogoutMsg).
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.util.event.EventHandler;

public interface LogoutMsg$Handler extends EventHandler {
    void handle(LogoutMsg msg);
}
