package com.elrorio.inet;

/**
 * Base of the SFTP handlers that answer every <code>BinaryCommand</code> with the status its subclass sends.
 */
public abstract class AbstractChannelRequestHandler extends AbstractAccountHandler implements VisitBinaryCommandHandler {

    public void visitBinaryCommand(BinaryCommand request) {
        try {
            sendCloseMessage(request.getContext(), request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Sends the answer to the request with the given id.
     */
    protected abstract void sendCloseMessage(ServiceContext context, long requestId);
}
