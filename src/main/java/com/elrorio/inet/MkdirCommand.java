package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.IOException;

public final class MkdirCommand extends MessageHandler {

    @Override
    public Class getMessageClass() {
        return NoOpHandler.class;
    }

    @Override
    public void process(ProtocolMarker message, TransferSession sessionState) throws IOException {
        checkMessageType(message);
        sessionState.setBaseDir(sessionState.getBaseDir().getParentFile());
        sessionState.send(defaultMessage);
    }
}
