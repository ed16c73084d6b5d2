/*
 * Callback that receives ReportCompletedEvent instances once a report has finished.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCompletedHandler extends EventHandler {

    void handle(ReportCompletedEvent event);
    
}
