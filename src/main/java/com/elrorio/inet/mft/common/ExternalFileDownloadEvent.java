package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ExternalFileDownloadEvent extends ExternalFileTransferEvent {

    public ExternalFileDownloadEvent(EventContext context, String serverIP, int serverPort, String localPath, String remotePath,
            long bytes, boolean attachment) {
        super(context, serverIP, serverPort, localPath, remotePath, bytes, attachment);
    }

    protected void accept(EventHandler handler) {
        ((ConnectionEventListener) handler).handle(this);
    }
}
