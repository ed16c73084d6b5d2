/*
 * On a ConnectionEvent2 it binds itself for ChannelAttribute events and registers three codecs on
 * the connection. Each ChannelAttribute event then reads a chunk from the file stored under the
 * event's handle. The reply is data, or status 1 when readChunk returns null, or status 4 on any
 * failure.
 */
package com.elrorio.inet;

public class ResponseHandler3 extends AbstractAccountHandler implements jo
{
    private static final MessageCodec4[] codecs = {
        new ChannelAttributeSerializer(),
        new DataCommandCodec(),
        new IndexedCommandCodec(),
    };

    public void handle(ConnectionEvent2 evt)
    {
        ServiceContext serviceContext = evt.getConnection();
        serviceContext.bind(ChannelAttribute.class, this);
        registerAll(serviceContext, codecs);
    }

    /**
     * The finally block marks the event handled even if sending the reply throws; a null chunk
     * leads to the status-1 reply rather than a data message.
     */
    public void handleCommand(ChannelAttribute evt)
    {
        ServiceContext ctx = evt.getConnection();
        try
        {
            VfsFileChannel file = (VfsFileChannel) SessionAttributes.loadValue(evt.getHandle(), ctx);
            byte[] buf = file.readChunk(evt.getOffset(), evt.getLength());
            if (buf != null)
                sendData(ctx, evt.getRequestId(), buf);
            else
                sendAck(ctx, evt.getRequestId());
        }
        catch (Throwable e)
        {
            sendNak(ctx, evt.getRequestId());
        }
        finally { evt.setHandled(); }
    }

    protected void sendData(ServiceContext ctx, long requestId, byte[] payload)
    {
        new DataCommand3(ctx, requestId, payload).send();
    }

    protected void sendAck(ServiceContext ctx, long requestId)
    {
        new IndexedCommand(ctx, requestId, 1).send();
    }

    protected void sendNak(ServiceContext ctx, long requestId)
    {
        new IndexedCommand(ctx, requestId, 4).send();
    }
}
