package com.elrorio.inet.message;

/**
 * Binary transfers: the bytes pass unchanged.
 */
public class BinaryState extends TransferState {

    public BinaryState(FileTransferClient client) {
        super(client);
    }

    public int getMode() {
        return MODE_BINARY;
    }

    protected String getRemoteLineEnd() {
        return null;
    }
}
