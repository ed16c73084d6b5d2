package com.elrorio.inet;

/**
 * Base of the SFTP handlers that answer every <code>ByteArrayEvent</code> as done.
 */
public abstract class AbstractEventHandler extends AbstractAccountHandler implements ByteArrayEventHandler {

    public void onEvent(ByteArrayEvent request) {
        try {
            onSuccess(request.getContext(), request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Sends the answer to the request with the given id.
     */
    protected abstract void onSuccess(ServiceContext context, long requestId);
}
