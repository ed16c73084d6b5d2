/*
 * Packet visitor whose return value tells whether a packet was accepted. Heartbeats and error
 * numbers are passed on to the shared session. Noop and request packets are accepted with no
 * action, while reject packets and any packet that is not a RecordFilter return false.
 */
package com.elrorio.inet;

public class SessionPacketVisitor implements PacketVisitor {

    /**
     * Package-private so subclasses and classes in the same package can reach the session.
     */
    final CompressionContext session;

    protected SessionPacketVisitor(CompressionContext session) {
        this.session = session;
    }

    public boolean visitHeartbeat(HeartbeatPacket heartbeat) {
        session.handleHeartbeat();
        return true;
    }

    public boolean visitNoop(NoopPacket noop) {
        return true;
    }

    public boolean visitRequest(DisplayMessage request) {
        return true;
    }

    public boolean visitReject(KexInitPacket reject) {
        return false;
    }

    public boolean visitError(DataMessage2 error) {
        try {
            // Any exception from the session is swallowed, and the error packet still counts as
            // handled.
            session.process(new MessageNumber(error.getNumber()));
        }
        catch (Exception ignored) {
        }
        return true;
    }

    public boolean visitPacket(Message packet) {
        // RecordFilter packets are sent back through their own accept, which picks the matching
        // visit method.
        if (packet instanceof RecordFilter) {
            RecordFilter filter = (RecordFilter)packet;
            return filter.accept(this);
        }
        else {
            return false;
        }
    }
}
