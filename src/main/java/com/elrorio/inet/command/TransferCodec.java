package com.elrorio.inet.command;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the data of a transfer between two streams in a transfer mode (binary, text, compressed),
 * reporting progress to a {@link TransferListener}.
 */
public interface TransferCodec {

    /** Copies local data from in to the transfer stream out. */
    void encode(InputStream in, OutputStream out, TransferListener listener);

    /** Copies transfer data from in to the local stream out. */
    void decode(InputStream in, OutputStream out, TransferListener listener);
}
