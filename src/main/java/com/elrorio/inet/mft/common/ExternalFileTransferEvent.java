package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;

/**
 * A file sent to or fetched from an outside server (address, port, local and remote path, bytes, attachment);
 * the subclasses give the direction and the handler.
 */
public abstract class ExternalFileTransferEvent extends AbstractDomainEvent {

    private final String serverIP;
    private final int serverPort;
    private final String localPath;
    private final String remotePath;
    private final long bytes;
    private final boolean attachment;

    protected ExternalFileTransferEvent(EventContext context, String serverIP, int serverPort, String localPath, String remotePath,
            long bytes, boolean attachment) {
        super(context);
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.bytes = bytes;
        this.attachment = attachment;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public long getBytes() {
        return bytes;
    }

    public boolean isAttachment() {
        return attachment;
    }
}
