package com.elrorio.inet.command;

import java.util.EventListener;

/**
 * Follows the progress of a {@link TransferCodec}; may abort the transfer.
 */
public interface TransferListener extends EventListener {

    void dataTransferred(TransferCodec codec, long count, long total) throws TransferAbortException;

    void transferCompleted(TransferCodec codec, long total, Throwable error);
}
