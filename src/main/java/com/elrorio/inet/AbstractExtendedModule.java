package com.elrorio.inet;

/**
 * Base of the SFTP REALPATH handlers: answers a path with the one name of its absolute form in the
 * account's file system, or with the failure status its subclass sends.
 */
public abstract class AbstractExtendedModule extends AbstractAccountHandler implements BinaryPayloadEventHandler {

    public void visit(BinaryPayloadEvent request) {
        ServiceContext context = request.getContext();
        try {
            String path = getVfsRoot(context).resolve(request.getText()).getPath();
            FileAttributes2 none = new FileAttributes2(null, null, null, null, null, null, null);
            new ItemsEvent(context, request.getRequestId(),
                    new EncodedFileEntry[]{new EncodedFileEntry(path, path, none)}).execute();
        } catch (Throwable t) {
            sendRequest(context, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    /**
     * Sends the failure answer to the request with the given id.
     */
    protected abstract void sendRequest(ServiceContext context, long requestId);
}
