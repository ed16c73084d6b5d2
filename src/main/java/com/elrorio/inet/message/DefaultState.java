package com.elrorio.inet.message;

/**
 * Text transfers: the line ends of this system become the line end set on the client
 * ({@link FileTransferClient#setBasePath(String)}) and back; none set, the bytes pass unchanged.
 */
public class DefaultState extends TransferState {

    public DefaultState(FileTransferClient client) {
        super(client);
    }

    public int getMode() {
        return MODE_TEXT;
    }

    protected String getRemoteLineEnd() {
        return FileTransferClient.getBasePathOf(client);
    }
}
