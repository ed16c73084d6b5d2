package com.elrorio.inet;

/**
 * Visitor of the SSH transport-layer messages that arrive outside a key exchange;
 * each method answers whether the message was handled.
 */
public interface PacketVisitor {

    boolean visitHeartbeat(HeartbeatPacket heartbeat);

    boolean visitNoop(NoopPacket noop);

    boolean visitRequest(DisplayMessage request);

    boolean visitReject(KexInitPacket reject);

    boolean visitError(DataMessage2 error);

    boolean visitPacket(Message packet);
}
