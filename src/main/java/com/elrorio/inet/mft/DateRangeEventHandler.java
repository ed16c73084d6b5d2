package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * 
 * <p> Handles <code>DateRangeEvent</code>.
 * @see DateRangeEvent
 */
public interface DateRangeEventHandler extends EventHandler {
    
    /**
     * 
     * <p> Processes the date range event.
     * @param event date range event
     */
    void handleDateRange( DateRangeEvent event );

}
