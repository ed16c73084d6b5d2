package com.elrorio.inet;

/**
 * Base of the SFTP CLOSE handlers: closes the file or directory the handle names (if it is open)
 * and answers the request as done.
 */
public abstract class AbstractEventHandler extends AbstractAccountHandler implements ByteArrayEventHandler {

    public void onEvent(ByteArrayEvent request) {
        ServiceContext context = request.getContext();
        try {
            ConnectionWatcher handle = SessionAttributes.removeValue(request.getData(), context);
            if (handle != null) {
                handle.unregister();
            }
        } catch (Throwable t) {
            // the handle is gone either way
        } finally {
            try {
                onSuccess(context, request.getRequestId());
            } finally {
                request.setHandled();
            }
        }
    }

    /**
     * Sends the answer to the request with the given id.
     */
    protected abstract void onSuccess(ServiceContext context, long requestId);
}
