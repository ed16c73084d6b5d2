package com.elrorio.inet;

import com.elrorio.inet.vfs.VfsFile;

/**
 * Class ListFilesHandler answers a path request with the attributes of the
 * resolved file, or with a status when it does not exist.
 * 
 */
public class ListFilesHandler extends AbstractAccountHandler implements ResultEventHandler {

  // Fields

  private static final MessageCodec4 codecs[] = {
    new SequencedPayloadCodec(), new RecordSerializer(), new IndexedCommandCodec()
  };

  // Constructors

  /**
   * Create a new ListFilesHandler object.
   */
  public ListFilesHandler() {}

  // Public

  /**
   * Bind this handler and register its codecs on the connection.
   * 
   * @param event a ConnectionEvent2 carrying the current connection.
   */
  public void handle(ConnectionEvent2 event) {
    ServiceContext context = event.getConnection();
    context.bind(InitBinding.class, this);
    registerAll(context, codecs);
  }

  /**
   * Resolve the requested path and send the result to the client.
   * 
   * @param request an InitBinding request carrying the path and request id.
   */
  public void handleResult(InitBinding request) {
    ServiceContext context = request.getContext();
    try {
      VfsFile file = getVfsRoot(context).resolve(request.getPath());
      if (file.exists()) {
        sendListing(context, request.getRequestId(), file);
      }
      else {
        sendAck(context, request.getRequestId());
      }
    }
    catch (Throwable t) {
      sendNack(context, request.getRequestId());
    }
    finally {
      request.setHandled();
    }
  }

  // Protected

  /**
   * Send the attributes of a file to the client.
   * 
   * @param context the current connection context.
   * @param requestId a long used to match the request and the response.
   * @param file the file whose attributes are sent.
   */
  protected void sendListing(ServiceContext context, long requestId, VfsFile file) {
    FileAttributes2 attributes = new FileAttributes2(file.asFileInfo());
    new TargetedCommand(context, requestId, attributes).execute();
  }

  /**
   * Send status 2 to the client.
   * 
   * @param context the current connection context.
   * @param requestId a long used to match the request and the response.
   */
  protected void sendAck(ServiceContext context, long requestId) {
    new IndexedCommand(context, requestId, 2).execute();
  }

  /**
   * Send status 4 to the client.
   * 
   * @param context the current connection context.
   * @param requestId a long used to match the request and the response.
   */
  protected void sendNack(ServiceContext context, long requestId) {
    new IndexedCommand(context, requestId, 4).execute();
  }

}
