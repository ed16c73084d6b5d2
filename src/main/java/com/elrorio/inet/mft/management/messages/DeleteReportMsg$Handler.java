/*
 * Receives each DeleteReportMsg that the message's accept method dispatches here.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteReportMsg$Handler extends EventHandler {
   void handle(DeleteReportMsg message);
}
