package com.elrorio.inet;

/**
 * Base of the SFTP handlers that answer every <code>BinaryPayloadEvent</code> with the status its subclass sends.
 */
public abstract class AbstractExtendedModule extends AbstractAccountHandler implements BinaryPayloadEventHandler {

    public void visit(BinaryPayloadEvent request) {
        try {
            sendRequest(request.getContext(), request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Sends the answer to the request with the given id.
     */
    protected abstract void sendRequest(ServiceContext context, long requestId);
}
