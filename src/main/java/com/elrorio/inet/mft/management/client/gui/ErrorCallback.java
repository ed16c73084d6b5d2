package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.operation.Operation;

/**
 * Error listener for operations.
 */
public interface ErrorCallback {

    /**
     * Called on error during execution of <i>operation</i>.
     *
     * @param operation operation which produced the error
     * @param e         occurred exception
     */
    void onError(Operation operation, Exception e);
}
