/*
 * Callback contract for handlers that receive a TextMessage4 download request through onDownload.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DownloadHandler extends EventHandler {
    void onDownload(TextMessage4 client);
}
