package com.elrorio.inet.ftp2;

/**
 * Receives the {@link FtpEvent}s of an FTP client, one method per kind.
 */
public interface EventVisitor {
    void visit(ConnectingEvent event);

    void visit(ConnectionCheckEvent event);

    void visit(DisconnectingEvent event);

    void visit(SendCommandEvent event);

    void visit(ReplyEvent event);

    void visit(DirectoryChangedEvent event);

    void visit(MakeDirectoryEvent event);

    void visit(RemoveDirectoryEvent event);

    void visit(DeleteEvent event);

    void visit(RenameEvent event);

    void visit(ListEvent event);

    void visit(TransferProgressEvent event);

    void visit(UploadCompleteEvent event);

    void visit(DownloadCompleteEvent event);
}
