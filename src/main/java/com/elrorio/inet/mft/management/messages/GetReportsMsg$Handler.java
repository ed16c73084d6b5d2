/*
 * Callback type that GetReportsMsg.accept casts a handler to before calling it.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetReportsMsg$Handler extends EventHandler {

    void handle(GetReportsMsg msg);

}
