package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Hands the messages the server sends to one channel to its {@link AbstractSession}:
 * data to its input streams, window adjustments to its output, replies to its queue.
 */
public class MessageDispatcher implements MessageHandler4 {
    final AbstractSession session;
    private long received;

    protected MessageDispatcher(AbstractSession session) {
        Assert.notNull(session);
        this.session = session;
    }

    public void dispatch(Message message) {
        if (message instanceof VisitableMessage) {
            ((VisitableMessage) message).accept(this);
        } else {
            handle(message);
        }
    }

    public void handle(Message message) {
    }

    public void handle(ChannelDataMessage2 message) {
        byte[] data = message.getData();
        session.inputBuffer.append(data);
        adjustWindow(data.length);
    }

    public void handle(ChannelEofMessage message) {
        session.inputBuffer.close();
        session.pendingInput.close();
    }

    public void handle(ChannelData message) {
        byte[] data = message.getData();
        session.pendingInput.update(message.getDataTypeCode(), data);
        adjustWindow(data.length);
    }

    public void handle(FailureMessage message) {
        session.enqueueResponse(message);
    }

    public void handle(SessionMessage message) {
        if (message.wantReply()) {
            session.sendQuietly(new FailureMessage(session.getMaxPacketSize()));
        }
    }

    public void handle(ChannelMessage message) {
        session.enqueueResponse(message);
    }

    public void handle(TransportMessage message) {
        session.outputBuffer.addCredit(message.getBytesToAdd());
    }

    public void handle(DisconnectMessage message) {
        session.enqueueResponse(message);
        session.close();
    }

    /** Gives the server the window back once half of it has arrived. */
    private synchronized void adjustWindow(int length) {
        received += length;
        if (received >= session.getSettings().getSendBufferSize() / 2) {
            session.sendQuietly(new TransportMessage(session.getMaxPacketSize(), received));
            received = 0;
        }
    }
}
