package com.elrorio.inet.message;

/**
 * Text transfers with the line end the server announces itself (the "newline"
 * extension of SFTP version 4 and later); without it, the one set on the client.
 */
public class CompressedState extends TransferState {
    private static final String NEWLINE_EXTENSION = "newline";

    public CompressedState(FileTransferClient client) {
        super(client);
    }

    public int getMode() {
        return MODE_SERVER_TEXT;
    }

    protected String getRemoteLineEnd() {
        String newline = ((ProtocolSession) FileTransferClient.getSessionOf(client)).getExtensionAsString(NEWLINE_EXTENSION);
        return newline != null ? newline : FileTransferClient.getBasePathOf(client);
    }
}
