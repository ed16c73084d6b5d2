/*
 * Callbacks for a change of parser, a change of log file, and a change of active state.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.EntryFormat;

public interface LogListener {

    void onParser(EntryFormat parser);

    void onLogFile(LogFile logFile);

    void onStateChanged(boolean active);
}
