/*
 * Listener contract for messages whose type had no registered assembler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface ManagerMsgUnknown$Handler extends EventHandler {

    void handle(ManagerMsgUnknown messageUnknown);

}
