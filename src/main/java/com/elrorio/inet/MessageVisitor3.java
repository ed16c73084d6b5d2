package com.elrorio.inet;

/**
 * Callback interface that message classes such as ChannelOpenConfirmation call from accept, one
 * method per concrete message type.
 */
public interface MessageVisitor3 {
  void visitPacket(Message message);
  void visitRequest(GlobalRequest request);
  void visitReply(HeartbeatMessage reply);
  void visitNotice(DataPacket notice);
  void visitChannelData(RequestInfo data);
  void visitChannelOpenConfirmation(ChannelOpenConfirmation confirm);
  void visitChannelClose(ChannelOpenFailure close);
  void visitSequenced(long sequenceNumber, Message message);
}
