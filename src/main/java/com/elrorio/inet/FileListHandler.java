/*
 * Answers data events with batches of file information. handle binds this object as the
 * connection's DataEvent handler and registers the three codecs it replies with. onData then looks
 * up a BatchedFileTransfer stored in the session attributes and sends back the next batch, a
 * completion code or a failure code for the event's request id.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

public class FileListHandler extends AbstractAccountHandler implements DataVisitor {

  private static final MessageCodec4[] codecs = new MessageCodec4[]{
    new RecordCodec(), new ItemsEventCodec(), new IndexedCommandCodec()
  };

  /**
   * The bind and the codec registration both happen here, so replies can be encoded before the
   * first data event arrives.
   */
  public void handle(ConnectionEvent2 event) {
    ServiceContext connection = event.getConnection();
    connection.bind(DataEvent.class, this);
    registerAll(connection, codecs);
  }

  /**
   * The event data keys the stored transfer. A null batch means the transfer is exhausted and
   * sends code 1. Any Throwable, including a failed cast, sends code 4. The event is marked
   * handled in every case.
   */
  public void onData(DataEvent event) {
    ServiceContext connection = event.getConnection();
    try {
      BatchedFileTransfer transfer = (BatchedFileTransfer) SessionAttributes.loadValue(
              event.getData(),
              connection
      );
      FileInfo[] list = transfer.nextBatch();
      if (list != null) {
        sendFileList(connection, event.getRequestId(), list);
      } else {
        sendOk(connection, event.getRequestId());
      }

    } catch (Throwable e) {
      sendFailure(connection, event.getRequestId());

    } finally {
      event.setHandled();
    }
  }

  /**
   * Wraps each FileInfo in an EncodedFileEntry, keeping the same order, and sends them all as one
   * ItemsEvent.
   */
  protected void sendFileList(ServiceContext connection, long requestId, FileInfo[] fileList) {
    EncodedFileEntry[] list = new EncodedFileEntry[fileList.length];
    for (int i = 0; i < list.length; i++) {
      list[i] = new EncodedFileEntry(fileList[i]);
    }

    new ItemsEvent(connection, requestId, list).execute();
  }

  protected void sendOk(ServiceContext connection, long requestId) {
    new IndexedCommand(connection, requestId, 1).execute();
  }

  protected void sendFailure(ServiceContext connection, long requestId) {
    new IndexedCommand(connection, requestId, 4).execute();
  }
}
