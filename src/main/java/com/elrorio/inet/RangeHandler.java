package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

/**
 * Receiving side of SCP: keeps the times line for the file or directory that follows
 * and acknowledges it.
 */
public final class RangeHandler extends MessageHandler {

    @Override
    public Class getMessageClass() {
        return RangeMessage.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession session) throws IOException {
        checkMessageType(message);
        session.setRange((RangeMessage) message);
        session.send(defaultMessage);
    }
}
