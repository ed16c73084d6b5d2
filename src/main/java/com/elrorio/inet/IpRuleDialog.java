package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * SFTP FSETSTAT (version 3): answers with version 3 status messages.
 */
public class IpRuleDialog extends FourthConnectionHandler {

    private static final MessageCodec4[] codecs = {new HandleSetStatCodec(), new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(HashedDataMessage.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendSuccess(ServiceContext context, long requestId) {
        new BinaryDataRequest(context, requestId, 0, "", "").execute();
    }

    @Override
    protected void sendFailure(ServiceContext context, long requestId, Throwable throwable) {
        if (throwable instanceof HandleException) {
            new BinaryDataRequest(context, requestId, 3, "", "").execute();
        } else {
            new BinaryDataRequest(context, requestId, 4, "", "").execute();
        }
    }
}
