package com.elrorio.inet;

public class AccountPanel extends AbstractAccountHandler implements ResultHandler2 {
    private static final MessageCodec4[] serializers = new MessageCodec4[] {
        new CompositeCodec2(),
        new IndexedCommandCodec()
    };
  
    /**
     * Bind this handler to the session and
     * register the codecs.
     */
    public void handle(ConnectionEvent2 evt) {
        ServiceContext inetSession = evt.getConnection();
        inetSession.bind(BlockEvent.class, this);
        registerAll(inetSession, serializers);
    }

    /**
     * Write the block's payload at its offset into the stored file.
     */
    public void handleBlock(BlockEvent evt){
        ServiceContext inetSession = evt.getContext();
        try{
            VfsFileChannel file = (VfsFileChannel)SessionAttributes.loadValue(evt.getHeader(), inetSession);
            file.writeChunk(evt.getOffset(), evt.getPayload());
            // Send success response to client.
            replyOk(inetSession, evt.getRequestId()); 
        }catch(Throwable t){
            replyError(inetSession, evt.getRequestId());
        }finally{
            evt.setHandled();
        }
    }

    protected void replyOk(ServiceContext inetSession, long seq) {
        IndexedCommand ret = new IndexedCommand(inetSession, seq, 0);
        ret.execute();
    }

    protected void replyError(ServiceContext inetSession, long seq){
        IndexedCommand ret = new IndexedCommand(inetSession, seq, 4);
        ret.execute();
    }
}
